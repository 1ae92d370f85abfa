package com.cyvorio.mathmodule.playnative.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

/**
 * Supplies the third tutorial overlay piece as a GuideComponent: it inflates
 * layout_neves_third_guide without a parent and returns fixed anchor, alignment and offset
 * constants. The fragment anchors it to the same second guide view as the second piece.
 */
public class NevesThirdGuideComponent extends GuideComponent {

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.layout_neves_third_guide, null);
	}
	
	@Override
	public int getAnchor() {
		return 2;
	}

	@Override
	public int getAlignment() {
		return 48;
	}

	@Override
	public int getOffsetX() {
		return -450;
	}

	@Override
	public int getOffsetY() {
		return 100;
	}
}
