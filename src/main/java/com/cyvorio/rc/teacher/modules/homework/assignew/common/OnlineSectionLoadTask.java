/*
 * Runnable that fetches a book's section tree. On success it caches the result under bookId
 * followed by term (for example "b1" and "上" give "b1上"), sets the book's status to 1 and notifies
 * listeners. On failure it reports to the service's newSectionsListener.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.text.TextUtils;

import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfoNew;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;

public class OnlineSectionLoadTask  implements Runnable{

	/**
	 * book and service must be set before run, which dereferences both.
	 */
	BookItem book;
	HomeworkServiceImpl service;
	@Override
	public void run() {
		// 上册请求 1，其余请求 2
		String url = OnlineServices.getCharacterExerciseSectionsUrl(book.bookId, TextUtils.equals(book.term,"上")?1:2);
		DataAcquirer<OnlineSectionInfoNew> dataAcquirer = new DataAcquirer<OnlineSectionInfoNew>();
		OnlineSectionInfoNew oin = dataAcquirer.get(url, new OnlineSectionInfoNew());
		if (oin.isAvailable()) {
			service.cacheSectionInfoNew(book.bookId + book.term, oin);
			service.updateBookStatus(book, 1);
			service.notifySectionsLoaded(oin);
		} else {
			service.notifySectionsLoadFailed(service.newSectionsListener, oin);
		}
	}
}
