/*
 * Runnable that signals load start, builds a result from the recommend basket singleton on the
 * running thread, then posts that result to the listener on the UI thread.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;

public class RecommendQuestionLoadTask  implements Runnable{

	HomeworkService.OnLoadQuestionListener listener;
	HomeworkServiceImpl service;


	@Override
	public void run() {

		service.notifyLoadStart(listener);
		OnlineResultQuestion resultQuestion = RecommendHomeworkBasket.getInstance().buildResultQuestion();
		final OnlineResultQuestion result = resultQuestion;

		// notifyLoadStart runs even with a null listener; only the callback is skipped.
		if (listener != null) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onQuestionLoaded(result);
				}
			});
		}
	}

}
