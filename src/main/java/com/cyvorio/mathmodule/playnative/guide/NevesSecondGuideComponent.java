package com.cyvorio.mathmodule.playnative.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

/**
 * Supplies the second tutorial overlay piece as a GuideComponent: it inflates
 * layout_neves_second_guide without a parent and returns fixed anchor, alignment and offset
 * constants. The fragment anchors it to its second guide view.
 */
public class NevesSecondGuideComponent extends GuideComponent {

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.layout_neves_second_guide, null);
	}
	
	@Override
	public int getAnchor() {
		return 4;
	}

	@Override
	public int getAlignment() {
		return 32;
	}

	@Override
	public int getOffsetX() {
		return 0;
	}

	@Override
	public int getOffsetY() {
		return -30;
	}
}
