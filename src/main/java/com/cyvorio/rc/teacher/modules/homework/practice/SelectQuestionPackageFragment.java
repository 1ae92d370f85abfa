/*
 * Shows the question packages available to a class for one practice mode, lets the teacher add
 * questions to a selection basket held by HomeworkService, and opens
 * PreviewAndEditQuestionFragment to review that basket. Mode 1 lists packages for the whole grade
 * book and lets the teacher switch books from the title bar. Other modes list one unit's packages,
 * using the unit title and id passed in by SelectUnitFragment. The package list is loaded through
 * the framework's onProcess/onGet pair. The preview button follows basket changes through a
 * listener registered on the service. Leaving the page, destroying the view or switching books can
 * clear the basket, depending on the mode and on hasChanges().
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageInfo;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnSectionBasketChangeListener;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * Description :   选择题包 UI层
 *              输入参数："class_item" --> 班级对象
 *                      "practice_type" --> 练习方式
 *                       "subject_type" --> 学科
 */
public class SelectQuestionPackageFragment extends BaseUIFragment<UIFragmentHelper> {

	/**
	 * Injected from the named system service. SelectUnitFragment binds the same name, so both
	 * fragments read and clear one basket and one default book through it.
	 */
	@SystemService("com.knownbox.wb.teacher_assign_task_service")
	HomeworkService homeworkService;

	@AttachViewId(R.id.lv_select_question_package_list)
	private ListView listView;
	@AttachViewId(R.id.tv_btn)
	private TextView previewButton;

	// 列表的适配器
	private SelectQuestionPackageAdapter adapter;
	// 选择的年级教材的弹框
	private PopupWindow bookPopupWindow;
    private CommonDialog switchBookDialog;//切换教材弹框
	private CommonDialog exitDialog;//退出提示弹框

	private ClassItem classItem;//班级对象
	/**
	 * Any value other than 1 is treated as unit mode, and only then are unit_title and unit_id
	 * read from the arguments.
	 */
	private int practiceType;//练习方式  1 为年级模式
	private String unitTitle;//单元标题
	private int unitId;//单元id
	private String subjectType;//学科

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// In grade mode unitId keeps its default of 0, so the request later sends it as the string
		// "0".
		if (getArguments() != null) {
			classItem = (ClassItem) getArguments().getSerializable("class_item");
			practiceType = getArguments().getInt("practice_type");
			subjectType = getArguments().getString("subject_type");
			if (practiceType != 1) {//年级模式没有标题
				unitTitle = getArguments().getString("unit_title");
				unitId = getArguments().getInt("unit_id");
			}
		}

		if (practiceType == 1) {//年级模式
			// The title starts as a placeholder and is replaced by "grade | book" only when a
			// default book exists. Both the title and its right icon open the book popup.
			getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon("年级教材列表", R.drawable.title_more_down, titleClickListener);
			getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setOnClickListener(titleClickListener);
			getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon().setPadding(0, 25, 50, 25);
			homeworkService.setSyncEnabled(false);
			BookItem defaultBookItem = homeworkService.getDefaultBook(subjectType);//获取默认教材
			// Without a default book, initCurrentBook is skipped and onProcess returns null for
			// every load.
			if (defaultBookItem != null) {
				getUIFragmentHelper().getBoxTitleBar().setTitleWithIcon(defaultBookItem.gradeName + " | " + defaultBookItem.bookName, R.drawable.title_more_down, titleClickListener);
				homeworkService.initCurrentBook(defaultBookItem);//初始化默认教材
			}
		} else {
			getUIFragmentHelper().getBoxTitleBar().setTitle(unitTitle);
		}
        getEmptyView().setTopMargin(UIUtils.dip2px(68.0F));
		return View.inflate(getContext(), R.layout.layout_select_question_package, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		//初始化预览按钮
		updatePreviewButton(homeworkService.getSelectedCount());

		//设置列表的适配器
		listView.setAdapter(adapter = new SelectQuestionPackageAdapter(getContext(), practiceType));

		//监听选题框中的数据的增减
		homeworkService.setOnSectionBasketChangeListener(new OnSectionBasketChangeListener() {
			// The button shows the sum of the two counts the service reports. For example, 2 and 3
			// display 共选5道题.
			@Override
			public void onSectionBasketChanged(int oldQuestionCount, int newQuestionCount) {
				//更新预览按钮
				updatePreviewButton(oldQuestionCount + newQuestionCount);
			}
		});
		//预览按钮点击的监听
		previewButton.setOnClickListener(previewClickListener);

		//加载网络数据
		loadDefaultData(1);
	}

	/**
	 * 更新预览按钮上显示的数字
	 * @param count 已选题目数
	 */
	private void updatePreviewButton(int count) {
		// A count of zero or below disables the button, so a tap cannot reach
		// previewClickListener.
		if (count > 0) {
			previewButton.setEnabled(true);
			previewButton.setText("共选" + count + "道题，点击预览");
		}else {
			previewButton.setText("请选择习题");
			previewButton.setEnabled(false);
		}
	}
	/**
	 * 请求题包列表，没有默认教材或班级时返回 null
	 */
	@Override
	public BaseObject onProcess(int loaderId, int action, Object... result) {
		BookItem defaultBookItem = homeworkService.getDefaultBook(subjectType);
		if (defaultBookItem != null && classItem != null) {
			// The book id comes from getDefaultBook at request time, and the unit id is passed as
			// text. A switch made through setCurrentBook only affects this request if it changes
			// what getDefaultBook returns.
			return generatePacketListTask(defaultBookItem.bookId, classItem.classId, String.valueOf(unitId), practiceType);
		}
		return null;
	}

	/**
	 * 网络请求结束之后返回数据的处理
	 */
	@Override
	public void onGet(int loaderId, int action, BaseObject responseObject, Object... result) {
		// Every response clears the new-package flag for this user and practice type before
		// rendering, so later loads in generatePacketListTask take the acquire branch.
		super.onGet(loaderId, action, responseObject, result);
		//清除有新题包的标记
		PreferencesController.putBoolean("practice_type_has_new" + Utils.getCurrentUserId() + practiceType, false);

		OnlinePackageInfo packageInfo = (OnlinePackageInfo) responseObject;
		// A null or empty list does not call setItems. The adapter keeps whatever rows it had, and
		// the empty view is shown.
		if (null != packageInfo.packageList && !packageInfo.packageList.isEmpty()) {
			adapter.setItems(packageInfo.packageList);
		} else {
			getUIFragmentHelper().getBoxEmptyView().showEmpty("题包为空");
		}
	}

	/**
	 * 显示选择年级和教材的弹框
	 */
	private void showBookSelectPopup() {
		// A new popup is built on each call. Picking the book whose id equals the default book's
		// id only dismisses it.
		bookPopupWindow = DialogUtils.showSelectGradeBookPopup(getActivity(), subjectType, null,
				new SelectGradeBookLayout.OnBookSelectListener() {
					@Override
					public void onBookSelected(BookItem item) {
						BookItem defaultBook = homeworkService.getDefaultBook(subjectType);
						if (!defaultBook.bookId.equals(item.bookId)) {
							// When hasChanges() is false, the switch waits for the confirm dialog.
							// When it is true, the basket is cleared, the book is switched, the
							// list reloads with action 2 and the title is updated at once.
							if (!homeworkService.hasChanges()) {//选题篮中有习题
								showSwitchBookDialog(item);
							} else {//没有选题
								homeworkService.refreshMathBasket();
								homeworkService.setCurrentBook(item);//设置默认选中的教材
								loadDefaultData(2);
								getUIFragmentHelper().getBoxTitleBar().updateTitleAndIcon(item.gradeName + " | " + item.bookName,
										R.drawable.title_more_down);
							}
						}
						// Dismissing fires the OnDismissListener below, which turns the title
						// arrow back down.
						bookPopupWindow.dismiss();
					}

				}, new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon()
								.setImageResource(R.drawable.title_more_down);
					}
				});
		// The arrow points up only while the popup is showing.
		if (!bookPopupWindow.isShowing()) {
			getUIFragmentHelper().getBoxTitleBar().getTitleRightIcon()
					.setImageResource(R.drawable.title_more_up);
			DialogUtils.showPopupAsDropDown(getActivity(), bookPopupWindow, getUIFragmentHelper().getBoxTitleBar());
		}
	}

	/**
	 * 显示切换教材重新加载数据的弹框
	 */
    private void showSwitchBookDialog(final BookItem book) {
	    // An earlier dialog that is still visible is closed first, so at most one switch dialog is
	    // on screen.
	    if(switchBookDialog != null && switchBookDialog.isShown()){
		    switchBookDialog.dismiss();
	    }
        switchBookDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "切换教材后将清空已选择题目？", new DialogUtils.OnDialogListener() {
			                @Override
			                public void onDialogResult(FrameDialog dialog, int button) {
				                // Button 0 is the confirm button; only it clears the basket with
				                // refreshMathBasket() and switches the book.
				                if (button==0){
					                homeworkService.refreshMathBasket();
					                homeworkService.setCurrentBook(book);//设置默认选中的教材
					                loadDefaultData(2);
					                getUIFragmentHelper().getBoxTitleBar().updateTitleAndIcon(book.gradeName + " | " + book.bookName,
							                R.drawable.title_more_down);
					                // The basket was just emptied, so the button is reset to its
					                // disabled state without waiting for the listener.
					                updatePreviewButton(0);
				                }
				                dialog.dismiss();
			                }
		                });
        // The dialog is only shown when hasChanges() is false and it is not already visible.
        if(!homeworkService.hasChanges() && switchBookDialog != null && !switchBookDialog.isShown()){
            switchBookDialog.show(this);
		}
    }


	@Override
	public void finish() {
		// The dialog is built on every call but shown only in grade mode when hasChanges() is
		// false. Confirming clears the basket and calls the superclass finish, which skips this
		// override. Cancelling keeps the page open.
		exitDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
				"您有选择的习题，现在退出习题将清空，确认退出吗？", new DialogUtils.OnDialogListener() {
			@Override
			public void onDialogResult(FrameDialog dialog, int button) {
				if(button==0){
					homeworkService.refreshMathBasket();
					SelectQuestionPackageFragment.super.finish();
				}
				dialog.dismiss();
			}
		});
		if (practiceType == 1 && !homeworkService.hasChanges() && exitDialog != null && !exitDialog.isShown()) {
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

	/**
	 * 预览按钮的监听
	 */
	private View.OnClickListener previewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// When hasChanges() is true, only a toast appears and no preview opens.
			if (homeworkService.hasChanges()) {
				ToastUtil.showToast(getActivity(), "出题框中没有习题");
			} else {
				//点击统计
				UmengUtils.onEvent(UmengUtils.homeworkAssignBasket);
				// This fragment's own arguments bundle is changed and passed on, so later reads of
				// getArguments() here also see these values, including subject_type "0".
				getArguments().putString("homework_type","homework_type_review");
				getArguments().putSerializable("class_item",classItem);
				getArguments().putInt("practice_type",practiceType);
				getArguments().putString("subject_type","0");
				PreviewAndEditQuestionFragment previewAndEditQuestionFragment = (PreviewAndEditQuestionFragment) Fragment.instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), getArguments());
				// When the preview page finishes, the package rows are redrawn.
				previewAndEditQuestionFragment.setOnPageFinishListener(new OnPageFinishListener() {
					@Override
					public void onPageFinish(String homeworkId, String homeworkItemId, String homeworkQuestionId) {
						adapter.notifyDataSetChanged();
					}
				});
				showFragment(previewAndEditQuestionFragment);
			}
		}
	};

	/**
	 * 生成题包列表的查询对象
	 * @param packetId  教材id
	 * @param subjectId  班级id
	 * @param unitId 单元id
	 * @param mode 练习方式
	 * @return 查询结果
	 */
	private BaseObject generatePacketListTask(String packetId, String subjectId, String unitId,int mode ) {
		String url;
		// Both branches build the same URL. The new-package flag only decides between
		// DataAcquirer.get and DataAcquirer.acquire.
		if (PreferencesController.getBoolean("practice_type_has_new" + Utils.getCurrentUserId()+practiceType,false)) {
			url = OnlineServices.getPracticePackageListUrl(packetId,subjectId,unitId,mode);
			return new DataAcquirer<OnlinePackageInfo>().get(url, new OnlinePackageInfo());
		} else {
			url = OnlineServices.getPracticePackageListUrl(packetId,subjectId,unitId,mode);
			return new DataAcquirer<OnlinePackageInfo>().acquire(url, new OnlinePackageInfo());
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Only grade mode clears the basket here. In unit mode the basket survives returning to
		// SelectUnitFragment, which clears it in its own onDestroyImpl.
		if (practiceType == 1)
			homeworkService.refreshMathBasket();
		// The popup and both dialogs are dismissed and dropped so none outlives the view.
		if (bookPopupWindow != null) {
			bookPopupWindow.dismiss();
			bookPopupWindow = null;
		}
		if (null != switchBookDialog) {
			switchBookDialog.dismiss();
			switchBookDialog = null;
		}
		if (null != exitDialog) {
			exitDialog.dismiss();
			exitDialog = null;
		}
	}
}
