/*
 * Lists candidate teachers so the class admin role can be handed to one of them. A caller fills
 * the public classItem and teacherList before the view is created, and onViewCreatedImpl shows
 * that list as it is, with paging off and refresh doing nothing. Tapping a row's transfer view
 * opens a confirm dialog, and confirming calls loadDefaultData with the teacher id. onProcess
 * posts the handover request, and onGet clears isAdmin on the class, saves it to the class table
 * and closes the fragments.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineTeacherInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class TransferManagerFragment extends ListFragment<UIFragmentHelper, OnlineTeacherInfo.TeacherItem>{
	
	/**
	 * Must be set before a transfer is confirmed, because onProcess and onGet both read its
	 * classId.
	 */
	public ClassItem classItem;
	/**
	 * Shown exactly as given, because nothing in this fragment reloads or pages the list.
	 */
	public List<OnlineTeacherInfo.TeacherItem> teacherList;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	protected SingleTypeAdapter<OnlineTeacherInfo.TeacherItem> buildListAdapter() {
		return new TeacherListAdapter(getActivity());
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getBoxTitleBar().setTitle("转让管理权");
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Pull-to-refresh only stops the spinner and fetches nothing.
            	swipeRefreshLayout.setRefreshing(false);
            }
        });
		setLoadMoreEnabled(false);
		listView.setLoadingFootVisible(false);
		// If teacherList is still null at this point, the adapter receives null.
		listAdapter.setItems(teacherList);
	}

	@Override
	public BaseObject onProcess(int type, int what, Object... params) {
		// The type is ignored, so every load this fragment triggers is a management transfer.
		// params[0] must be the teacher id String that the row dialog passes to loadDefaultData.
		String url = OnlineServices.getTransferManagerUrl();
		ArrayList<KeyValuePair> pairs = OnlineServices.buildCommonParams();
		pairs.add(new KeyValuePair("classId", classItem.classId));
		pairs.add(new KeyValuePair("toTeacherId", (String)params[0]));
		BaseObject info = new DataAcquirer<BaseObject>().post(url,pairs,new BaseObject());
		return info;
	}

	@Override
	public void onGet(int type, int what, BaseObject result, Object... params) {
		ToastUtil.showToast(getActivity(), "转让成功");
		// The class is changed in memory, and then its row with the matching class id is updated
		// in the class table, so the local record no longer marks this user as admin.
		classItem.isAdmin = false;
		DataBaseManager.getInstance().getTable(ClassTable.class).update(classItem, "classid = ?", new String[]{classItem.classId});
		removeAllFragment();
	}
	
	@Override
	public void onFail(int type, int what, BaseObject result, Object... params) {
		showContent();
		String message = ErrorManager.getInstance().getErrorHint(
				result.getRawResult(), result.getErrorDescription());
		ToastUtil.showToast(getActivity(), message);
	}

	@Override
	public List<OnlineTeacherInfo.TeacherItem> convertToList(BaseObject baseObject){
		// The cast needs the loaded object to be an OnlineTeacherInfo; the teachers list is
		// returned unchanged, even if it is null.
		OnlineTeacherInfo info = (OnlineTeacherInfo) baseObject;
		return info.teachers;
	}

	private class TeacherListAdapter extends SingleTypeAdapter<OnlineTeacherInfo.TeacherItem> {

		public TeacherListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused afterwards, with their child views cached in a
			// ViewHolder stored as the row's tag.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.layout_transfer_manager_list_item, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final OnlineTeacherInfo.TeacherItem teacherItem = (OnlineTeacherInfo.TeacherItem) getItem(position);
			ImageUtil.displayImage(teacherItem.headPhoto, viewHolder.headImg, R.drawable.default_headphoto_img);
			// Null names or mobiles clear the text, so a recycled row never keeps the previous
			// teacher's text.
			if(teacherItem.userName != null){
				viewHolder.nameText.setText(teacherItem.userName);
			} else {
				viewHolder.nameText.setText("");
			}
			if(teacherItem.mobile != null){
				viewHolder.mobileText.setText(teacherItem.mobile);
			} else {
				viewHolder.mobileText.setText("");
			}
			// Only a sex value of "2" shows the female icon; null and every other value show the
			// male icon.
			viewHolder.sexImg.setImageResource("2".equals(teacherItem.sex) ? R.drawable.icon_sex_female : R.drawable.icon_sex_male);
			// The cert label shows only when certStatus is 2, and it is hidden otherwise so that a
			// recycled row drops it.
			viewHolder.certText.setVisibility(teacherItem.certStatus == 2 ? View.VISIBLE : View.GONE);
			// The listener is set again on every bind so it captures this position's teacherItem
			// rather than one from an earlier use of the row.
			viewHolder.transferText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = "把班级管理权转让给" + teacherItem.userName + "<br/>确定转让吗?";
					DialogUtils.showMessageDialogWithOption(getActivity(), "转让管理权", "确定", "取消", message, R.drawable.dialog_top_transfer, new DialogUtils.OnDialogListener() {
						@Override
						public void onDialogResult(FrameDialog dialog, int which) {
							// Only the button at index 0 starts the transfer; the dialog is
							// dismissed for any choice.
							if(which==0){
								loadDefaultData(2,teacherItem.teacherId);
							}
							dialog.dismiss();
						}
					}).show(TransferManagerFragment.this);
				}
			});
			return convertView;
		}

		/**
		 * Holds the six child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			ImageView headImg;
			ImageView sexImg;
			TextView nameText;
			TextView mobileText;
			View certText;
			View transferText;

			public ViewHolder(View convertView) {
				headImg = (ImageView) convertView.findViewById(R.id.manager_list_headphoto_img);
				sexImg = (ImageView) convertView.findViewById(R.id.manager_list_sex_img);
				nameText = (TextView) convertView.findViewById(R.id.manager_list_name_text);
				mobileText = (TextView) convertView.findViewById(R.id.manager_list_mobile_text);
				certText = convertView.findViewById(R.id.manager_list_cert_text);
				transferText = convertView.findViewById(R.id.manager_list_transfer_text);
			}
		}
	}
}
