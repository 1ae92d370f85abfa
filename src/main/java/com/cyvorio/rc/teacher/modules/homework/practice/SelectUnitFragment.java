/*
 * Lists the units of the default grade book for one class and practice mode, and lets the teacher
 * switch books from the title bar. Picking a unit opens SelectQuestionPackageFragment in unit mode
 * for that unit. The unit list is fetched under loader id 0 and kept in uniInfo, which also maps a
 * tapped position back to its unit. Leaving the page may ask before clearing the HomeworkService
 * basket, and destroying the fragment always clears it.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePracticeUnitInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SelectUnitFragment extends BaseUIFragment<UIFragmentHelper> implements SelectUnitAdapter.OnItemSelectedListener {

	/**
	 * Same named service as SelectQuestionPackageFragment, so the basket filled on the package
	 * pages is the one cleared here.
	 */
	@SystemService("com.knownbox.wb.teacher_assign_task_service")
	private HomeworkService homeworkService;

	@AttachViewId(R.id.lv_select_unit_list)
	private ListView listView;

	private SelectUnitAdapter adapter;
	//班级对象
	private ClassItem classItem;
	//练习方式
	private int practiceType;
	//单元列表数据
	private OnlinePracticeUnitInfo uniInfo;
    //学科
    private String subjectType;

	private PopupWindow bookPopupWindow;
    private CommonDialog exitDialog;//退出提示弹框

	@Override
	public void onCreateImpl(Bundle arguments) {
		super.onCreateImpl(arguments);
		setSlideable(true);
		// subjectType is read in onCreateImpl, while the class and practice type are read in
		// onCreateViewImpl.
		if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		if (getArguments() != null) {
			classItem = (ClassItem) getArguments().getSerializable("class_item");
			practiceType = getArguments().getInt("practice_type");
		}
		getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon("年级教材列表", R.drawable.title_more_down, titleClickListener);
		getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setOnClickListener(titleClickListener);
		getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setPadding(0, 25, 50, 25);
		// When a default book exists, the title shows "grade | book" and the service's current
		// book is initialised from it.
		homeworkService.setSyncEnabled(false);
		BookItem defaultBookItem = homeworkService.getDefaultBook(subjectType);//获取默认教材
		if (defaultBookItem != null) {
			getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon(defaultBookItem.gradeName + " | " + defaultBookItem.bookName, R.drawable.title_more_down, titleClickListener);
			homeworkService.initCurrentBook(defaultBookItem);//初始化默认教材
		}
		return View.inflate(getContext(), R.layout.layout_select_unit, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		listView.setAdapter(adapter = new SelectUnitAdapter(getContext()));
		// This fragment receives unit taps through onUnitSelected.
		adapter.setOnItemSelectedListener(this);
		//发起查询单元列表任务。
		loadData(0, 1);

	}

	@Override
	public BaseObject onProcess(int loadId, int action, Object... result) {
		// Requires a class and a default book whose ids parse as integers, or the parse or the
		// book lookup throws. Other loader ids go to the superclass.
		if (loadId == 0) {
			String url = OnlineServices.getPracticeUnitListUrl(Integer.parseInt(classItem.classId), Integer.parseInt(homeworkService.getDefaultBook(subjectType).bookId), practiceType);
			return new DataAcquirer<OnlinePracticeUnitInfo>().get(url, new OnlinePracticeUnitInfo());
		}
		return super.onProcess(loadId, action, result);
	}

	@Override
	public void onGet(int loadId, int action, BaseObject responseObject, Object... result) {
		super.onGet(loadId, action, responseObject, result);
		uniInfo = (OnlinePracticeUnitInfo) responseObject;
		// A null unitList throws.
		adapter.setItems(uniInfo.unitList);
		// Only practice types 2 and 4 have an empty message. Any other type just shows an empty
		// list.
		if (uniInfo.unitList.size() <= 0) {
			if (practiceType == 2)
				getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, getString(R.string.review_leak_turnover_unit_empty));
			else if (practiceType == 4) {
				getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, getString(R.string.review_frequency_unit_empty));
			}
		}
	}

	/**
	 * 显示选择年级和教材的弹框
	 */
	private void showBookSelectPopup() {
		bookPopupWindow = DialogUtils.showSelectGradeBookPopup(getActivity(), subjectType, null,
				new SelectGradeBookLayout.OnBookSelectListener() {
					@Override
					public void onBookSelected(BookItem item) {
						BookItem defaultBook = homeworkService.getDefaultBook(subjectType);
						// Unlike the package page, switching books here never asks about the
						// basket. It sets the book, updates the title and reloads loader 0 with
						// action 2.
						if (!defaultBook.bookId.equals(item.bookId)) {
							homeworkService.setCurrentBook(item);//设置默认选中的教材
							getUIFragmentHelper().getBoxTitleBar().updateTitleAndIcon(item.gradeName + " | " + item.bookName,
									R.drawable.title_more_down);
							loadData(0, 2);
						}
						bookPopupWindow.dismiss();
					}

				}, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon()
								.setImageResource(R.drawable.title_more_down);
					}
				});
		if (!bookPopupWindow.isShowing()) {
			getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon()
					.setImageResource(R.drawable.title_more_up);
			DialogUtils.showPopupAsDropDown(getActivity(), bookPopupWindow, getUIFragmentHelper().getBoxTitleBar());
		}

	}

	@Override
	public void onUnitSelected(int position) {
		//点击统计
		UmengUtils.onEvent(UmengUtils.revisionChapterRange);
		// The position indexes uniInfo.unitList, the same list handed to the adapter in onGet, so
		// rows and units stay aligned until the next response.
		OnlinePracticeUnitInfo.UnitInfo unitInfo = uniInfo.unitList.get(position);
		String unitTitle = unitInfo.sectionName;
		Bundle bundle = new Bundle();
		bundle.putSerializable("class_item", classItem);
		bundle.putInt("practice_type", practiceType);
		// SelectQuestionPackageFragment reads unit_title and unit_id only when practice_type is
		// not 1.
		bundle.putString("unit_title", unitTitle);
		bundle.putInt("unit_id",unitInfo.sectionId);
		bundle.putString("subject_type",subjectType);
		SelectQuestionPackageFragment fragment = newFragment(getActivity(), SelectQuestionPackageFragment.class);
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	@Override
	public void finish() {
		// The exit dialog is shown only when hasChanges() is false and it is not already visible.
		// Otherwise the page finishes at once. Confirming clears the basket before calling the
		// superclass finish.
		exitDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
				"您有选择的习题，现在退出习题将清空，确认退出吗？", new DialogUtils.OnDialogListener() {
					@Override
					public void onDialogResult(FrameDialog dialog, int button) {
						if(button==0){
							homeworkService.refreshMathBasket();
							SelectUnitFragment.super.finish();
						}
						dialog.dismiss();
					}
				});
		if (!homeworkService.hasChanges() && exitDialog != null && !exitDialog.isShown()) {
			exitDialog.show(this);
		}else {
			super.finish();
		}
	}

	/**
	 * 设置标题上边的监听事件。
	 */
	private OnBaseClickListener titleClickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View view) {
			showBookSelectPopup();
		}
	};


	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// The basket is cleared on every destroy, whatever the practice type.
		homeworkService.refreshMathBasket();
		if (bookPopupWindow != null) {
			bookPopupWindow.dismiss();
			bookPopupWindow = null;
		}
		if (null != exitDialog) {
			exitDialog.dismiss();
			exitDialog = null;
		}
	}
}
