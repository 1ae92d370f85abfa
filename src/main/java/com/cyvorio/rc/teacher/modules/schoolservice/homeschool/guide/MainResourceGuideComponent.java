/*
 * Guide component for the main resource layout with anchor 2 and fit position 48, keeping
 * GuideComponent's default X and Y offsets because neither is overridden.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MainResourceGuideComponent extends GuideComponent {
	@Override
	public int getAnchor() {
		return 2;
	}

	@Override
	public int getFitPosition() {
		return 48;
	}

	@Override
	public View getView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.layout_guide_main_resource, null);
	}
}
