/*
 * Supplies the first tutorial overlay piece as a GuideComponent: it inflates
 * layout_neves_first_guide without a parent and returns fixed anchor, alignment and X/Y offset
 * constants. NevesQuestionGuideFragment anchors it to its first guide view.
 */
package com.cyvorio.mathmodule.playnative.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.mathmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class NevesFirstGuideComponent extends GuideComponent {

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.layout_neves_first_guide, null);
	}

	@Override
	public int getAnchor() {
		return 5;
	}

	@Override
	public int getAlignment() {
		return 96;
	}

	@Override
	public int getOffsetX() {
		return 100;
	}

	@Override
	public int getOffsetY() {
		return 300;
	}
}
