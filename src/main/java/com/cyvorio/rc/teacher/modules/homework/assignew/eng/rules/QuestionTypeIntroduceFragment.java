/*
 * A static screen that sets a title and back button and inflates an introduction layout; it loads
 * no data and handles no input.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class QuestionTypeIntroduceFragment extends BaseUIFragment<UIFragmentHelper> {
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getBoxTitleBar().setTitle(getString(R.string.title_roles_introduce));
		getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
		return View.inflate(getActivity(), R.layout.fragment_question_type_introduce, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		// Adds nothing to the base behavior, so the layout is shown as inflated.
		super.onViewCreatedImpl(view, savedInstanceState);
	}
}
