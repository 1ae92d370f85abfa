/*
 * Lets the user edit a class name. The editor is pre-filled from the optional "class_name"
 * argument, capped at 10 characters and given a login-name input filter. The title bar's save
 * action checks that the length is between 2 and 10 before passing the trimmed text to the
 * listener registered through setNameModifiedListener. The fragment neither stores the name nor
 * closes itself, so a valid save with no listener set does nothing.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

/**
 * 修改班级名称
 */
public class ClassModifyNameFragment  extends BaseUIFragment<UIFragmentHelper> {

	private ClearableEditText classNameEdit;
	private OnNameModifyedListener nameModifiedListener;

	/**
	 * Callback that receives the validated, trimmed name; the registered listener alone decides
	 * what happens next.
	 */
	interface OnNameModifyedListener {
		void onNameModified(String className);
	}
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_modify_classname,null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getBoxTitleBar().setTitle("编辑班级名称");
		getUIFragmentHelper().getBoxTitleBar().setRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = classNameEdit.getText();
				// A null name, a single character or more than 10 characters shows the toast and
				// never reaches the listener.
				if(name == null || name.length() < 2 || name.length() > 10) {
					ToastUtil.showToast(getActivity(), "班级名称在2至10个字符之间");
				} else {
					if(nameModifiedListener != null) {
						nameModifiedListener.onNameModified(classNameEdit.getText().trim());
					}

				}
			}
		});
		getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(true);
		classNameEdit = (ClearableEditText) view.findViewById(R.id.classname_edit);
		classNameEdit.setHint("班级名称");
		classNameEdit.setBackgroundColor(Color.WHITE);
		// This cap matches the upper bound in the save check above.
		classNameEdit.setMaxLength(10);
		classNameEdit.addFilter(new ClearableEditText.UserNameLoginFilter());
		// With no arguments, or no "class_name" key, the editor keeps the text it was inflated
		// with.
		if(getArguments() != null) {
			if(getArguments().containsKey("class_name")) {
				String className = getArguments().getString("class_name");
				classNameEdit.getEditText().setText(className);
			}
		}
	}
	
	public void setNameModifiedListener(OnNameModifyedListener listener) {
		nameModifiedListener = listener;
	}
}
