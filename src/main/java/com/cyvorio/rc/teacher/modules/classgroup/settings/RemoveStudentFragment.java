/*
 * Shows a class's students in a multi-choice list and removes the chosen ones from the class
 * through the server. The caller must set studentItems and classItem before the view is created,
 * because onViewCreatedImpl hands studentItems straight to the adapter. Each item click rebuilds
 * checkedStudents from the list's checked positions. The remove button opens a confirmation
 * dialog; confirming calls loadDefaultData(2), onProcess posts the selected ids, and onGet or
 * onFail handles the reply. On success the local rows, adapter items, selection and
 * classItem.studentCount are updated, other screens are notified, and the fragment closes once the
 * class has no students left.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentEvaluateFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.database.tables.StudentTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 移除学生
 */
public class RemoveStudentFragment extends BaseUIFragment<UIFragmentHelper> {

	/**
	 * Supplied by the caller; the adapter shows this list and removes entries from it on success.
	 */
	public List<StudentItem> studentItems;
	/**
	 * Shared with the caller. Its studentCount is decremented in place after a removal, and its
	 * classId keys both the request and the local deletes.
	 */
	public ClassItem classItem;
	private StudentListAdapter studentListAdapter;
	/**
	 * Mirrors the list's checked positions at the last click. onProcess and onGet both read it, so
	 * it must not change while a removal request is running.
	 */
	private List<StudentItem> checkedStudents = new ArrayList<StudentItem>();
	private View removeStudentButton;
	private TextView selectedCountText;
	private CommonDialog confirmDialog;
	private ListView listView;
	private StudentTable studentTable;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// The title bar is set up here, before inflation, unlike the other settings screens, which
		// do it in onViewCreatedImpl.
		getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getBoxTitleBar().setTitle("移除学生");
		View view = View.inflate(getActivity(), R.layout.fragment_remove_student, null);
		removeStudentButton = view.findViewById(R.id.remove_stu_btn);
		removeStudentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRemoveConfirmDialog();
			}
		});
		selectedCountText = (TextView) view.findViewById(R.id.selected_student_count_text);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		BoxEmptyView emptyView = new BoxEmptyView(getActivity());
		emptyView.setBaseUIFragment(this);
		emptyView.setEmptyContent(R.drawable.icon_empty_default, "当前班级下没有学生", "邀请学生们加入吧", null, null);
		((ViewGroup)listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		studentListAdapter = new StudentListAdapter(getActivity());
		listView.setAdapter(studentListAdapter);
		listView.setOnItemClickListener(itemClickListener);
		return view;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Fetched here for onGet, which deletes the removed students' local rows.
		studentTable = DataBaseManager.getInstance().getTable(StudentTable.class);
		studentListAdapter.setItems(studentItems);
	}

	private void showRemoveConfirmDialog() {
		// With nothing checked, the user only gets a hint and no dialog opens.
		if(checkedStudents.isEmpty()) {
			ToastUtil.showToast(getActivity(), "请选择要移除的学生");
		} else {
			confirmDialog = DialogUtils.showMessageDialogWithOption(getActivity(), "确认移除", "确认", "取消", "确认要从班级中移除吗？",
					R.drawable.dialog_top_warning, new DialogUtils.OnDialogListener() {
						@Override
						public void onDialogResult(final FrameDialog dialog, int rc) {
							// Only result 0 starts the removal. The dialog is dismissed for any
							// result.
							if (rc == 0) {
								loadDefaultData(2);
							}
							dialog.dismiss();
						}
					});
			// Shows the dialog only if it is not already visible.
			if(confirmDialog != null && !confirmDialog.isShown()) {
				confirmDialog.show(this);
			}
		}
	}



	@Override
	public BaseObject onProcess(int what, int type, Object... arg2) {
		// Joins the checked student ids with commas. For example, ids 11, 12 and 15 become
		// "11,12,15"; a single id gets no comma.
		String remove = "";
		for(int i = 0; i < checkedStudents.size(); ++i) {
			if(i > 0) {
				remove += ",";
			}
			remove += checkedStudents.get(i).studentId;
		}
		String url = OnlineServices.getRemoveStudentUrl();
		ArrayList<KeyValuePair> params = OnlineServices.removeStudentParams(remove, classItem.classId);
		BaseObject baseObject = new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
		return baseObject;
	}

	@Override
	public void onGet(int what, int type, BaseObject result, Object... arg2) {
		showContent();
		ToastUtil.showToast(getActivity(), "移除成功");
		// Each removed student is deleted from the local table by class id and student id, then
		// dropped from the adapter.
		for(StudentItem studentItem : checkedStudents) {
			studentTable.delete("class_id = ? and student_id = ?", new String[] { classItem.classId, studentItem.studentId });
			studentListAdapter.removeItem(studentItem);
		}
		selectedCountText.setText("0");
		// This must run before clear() below, or it would subtract 0. For example, a count of 5
		// with 2 removed becomes 3.
		classItem.studentCount -= checkedStudents.size();
		checkedStudents.clear();
		// The selection was just cleared, so this always hides the button.
		removeStudentButton.setVisibility(checkedStudents.isEmpty() ? View.GONE : View.VISIBLE);
		// Clears the checked positions. Otherwise, after rows are removed, the old positions would
		// mark different students as checked.
		listView.clearChoices();
		ActionUtils.notifyStudentRemoved(RemoveStudentFragment.this);
		// Closing depends on classItem.studentCount reaching 0, not on the adapter's item count.
		if(classItem.studentCount == 0) {
			finish();
		}
	}

	@Override
	public void onFail(int what, int type, BaseObject result, Object... arg2) {
		super.onFail(what, type, result, arg2);
		showContent();
		// Builds a readable message from the raw server result and its error description.
		String errorHint = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
		ToastUtil.showToast(getActivity(), errorHint);
	}

	private class StudentListAdapter extends SingleTypeAdapter<StudentItem> {

		/**
		 * Maps student id to remark name. It is loaded once when the adapter is built, so remarks
		 * changed later are not picked up.
		 */
		private Map<String, String> remarkMap;

		public StudentListAdapter(Context context) {
			super(context);
			remarkMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
		}

		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (contentView == null) {
				contentView = View.inflate(context, R.layout.layout_class_student_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.selectedIcon = (ImageView) contentView.findViewById(R.id.list_item_selected_icon);
				viewHolder.headPhotoImage = (ImageView) contentView.findViewById(R.id.list_item_student_headphoto_img);
				viewHolder.nameText = (TextView) contentView.findViewById(R.id.list_item_student_name_text);
				viewHolder.phoneText = (TextView) contentView.findViewById(R.id.item_tv_student_phone);
				viewHolder.dividerView = contentView.findViewById(R.id.list_item_devider);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)contentView.getTag();
			}
			// The check icon reflects the ListView's checked state by position, which is why the
			// click handler calls notifyDataSetChanged.
			viewHolder.selectedIcon.setSelected(listView.isItemChecked(position));
			StudentItem studentItem = getItem(position);
			ImageUtil.displayImage(studentItem.headPhoto, viewHolder.headPhotoImage, R.drawable.default_headphoto_img);
			// A non-empty remark is shown in place of the user name.
			if(TextUtils.isEmpty(remarkMap.get(studentItem.studentId))){
				viewHolder.nameText.setText(studentItem.userName);
			}else{
				viewHolder.nameText.setText(remarkMap.get(studentItem.studentId));
			}
			viewHolder.phoneText.setText(studentItem.mobile);
			// The last row hides its divider.
			viewHolder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
			return contentView;
		}

		class ViewHolder {
			ImageView selectedIcon;
			ImageView headPhotoImage;
			TextView nameText;
			TextView phoneText;
			View dividerView;
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// The array can hold false entries for positions that were unchecked, so only true
			// values are kept. For example, {0:true, 2:false, 3:true} gives the students at
			// positions 0 and 3.
			SparseBooleanArray students = listView.getCheckedItemPositions();
			if(students != null) {
				checkedStudents.clear();
				for(int idx = 0; idx < students.size(); ++idx) {
					if(students.valueAt(idx)) {
						checkedStudents.add((StudentItem)adapterView.getItemAtPosition(students.keyAt(idx)));
					}
				}
			}
			removeStudentButton.setVisibility(checkedStudents.isEmpty() ? View.GONE : View.VISIBLE);
			selectedCountText.setText(checkedStudents.size() + "");
			studentListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
		return new Class[] { StudentEvaluateFragment.class };
	}

	public String[] getFriendIds(Bundle arguments) {
		return new String[]{"ClassMember", "ClassContent"};
	}
}
