/*
 * Shows a guide overlay highlighting the type-4 tab title; fragment must be assigned before run,
 * and genericTabTitle is set only after the tabs are built.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math;

import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.modules.homework.guide.VideoTabGuideComponent;

class VideoTabGuideRunnable implements Runnable {
	MathOptDailyHomeworkFragment fragment;
	@Override
	public void run() {
		new GuideBuilder(fragment.getActivity())
				.setTargetView(fragment.genericTabTitle)
				.setAlpha(180)
				.setHighTargetCorner(5)
				.addComponent(new VideoTabGuideComponent())
				.show(fragment);
	}
}
