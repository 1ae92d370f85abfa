/*
 * Lists the teachers of a class, and each row has a button that removes that teacher after
 * confirmation. The caller must set teacherItems and classItem before the view is created.
 * onViewCreatedImpl loads teacherItems straight into the adapter, turns pull-to-refresh into a
 * no-op and disables load-more, so the list shows only the given items. Confirming in a row calls
 * loadDefaultData(1, teacherId); onProcess then posts the class id with that teacher id. On
 * success the fragment shows a toast, notifies other screens and closes; on failure it shows an
 * error hint and keeps the list.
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
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineTeacherInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class RemoveTeacherFragment extends ListFragment<UIFragmentHelper, OnlineTeacherInfo.TeacherItem> {

	/**
	 * Supplied by the caller and shown as-is; the list is never fetched or re-read from the server
	 * here.
	 */
	public List<OnlineTeacherInfo.TeacherItem> teacherItems;
	public ClassItem classItem;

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
		getUIFragmentHelper().getBoxTitleBar().setTitle("移除老师");
		// Refreshing only stops the spinner, because nothing is reloaded.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
		setLoadMoreEnabled(false);
		// Load-more is off, so its footer is hidden as well.
		loadMoreListView.setLoadingFootVisible(false);
		listAdapter.setItems(teacherItems);
	}


	@Override
	public BaseObject onProcess(int what, int type, Object... arg2) {
		String url = OnlineServices.removeClassTeacherUrl();
		ArrayList<KeyValuePair> params = OnlineServices.buildCommonParams();
		params.add(new KeyValuePair("classId", classItem.classId));
		// arg2[0] must be the teacher id String passed to loadDefaultData. A call with no extra
		// argument would fail here with an index error.
		params.add(new KeyValuePair("teacherId", (String) arg2[0]));
		BaseObject baseObject = new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
		return baseObject;
	}

	@Override
	public void onGet(int what, int type, BaseObject result, Object... arg2) {
		ToastUtil.showToast(getActivity(), "移除成功");
		// Sends the same notification used after students are removed, then closes, so each visit
		// removes at most one teacher.
		ActionUtils.notifyStudentRemoved(RemoveTeacherFragment.this);
		finish();
	}

	@Override
	public void onFail(int what, int type, BaseObject result, Object... arg2) {
		showContent();
		String errorHint = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
		ToastUtil.showToast(getActivity(), errorHint);
	}

	/**
	 * Casts the result to OnlineTeacherInfo and returns its teachers list.
	 */
	@Override
	public List<OnlineTeacherInfo.TeacherItem> parseItems(BaseObject baseObject) {
		return ((OnlineTeacherInfo)baseObject).teachers;
	}

	private class TeacherListAdapter extends SingleTypeAdapter<OnlineTeacherInfo.TeacherItem> {

		public TeacherListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View contentView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			if (contentView == null) {
				// Reuses the transfer-manager row layout; the transfer button is relabelled and
				// recoloured below to act as the remove button.
				contentView = View.inflate(context, R.layout.layout_transfer_manager_list_item, null);
				viewHolder = new ViewHolder(contentView);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			final OnlineTeacherInfo.TeacherItem teacher = getItem(position);
			ImageUtil.displayImage(teacher.headPhoto, viewHolder.headPhotoImage, R.drawable.default_headphoto_img);
			// A recycled row has its name or phone cleared when these fields are
			// null.
			if(teacher.teacherName != null) {
				viewHolder.nameText.setText(teacher.teacherName);
			} else {
				viewHolder.nameText.setText("");
			}
			if(teacher.mobile != null) {
				viewHolder.mobileText.setText(teacher.mobile);
			} else {
				viewHolder.mobileText.setText("");
			}
			// Only the value "2" shows the female icon; any other value, including null, shows the
			// male icon.
			viewHolder.sexImage.setImageResource("2".equals(teacher.sex) ? R.drawable.icon_sex_female : R.drawable.icon_sex_male);
			// The certification label shows only when certStatus equals 2.
			viewHolder.certText.setVisibility(teacher.certStatus == 2 ? View.VISIBLE : View.GONE);
			viewHolder.transferText.setText("移除该老师");
			viewHolder.transferText.setBackgroundResource(R.drawable.bg_corner_5_red);
			// The listener is reset on every bind and captures this row's teacher, so a recycled
			// row always acts on the teacher it currently shows.
			viewHolder.transferText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String msg = "将" + teacher.teacherName + "老师移出班级<br/>确定移除吗?";
					DialogUtils.showMessageDialogWithOption(getActivity(), "移除老师", "确定", "取消", msg, R.drawable.dialog_top_warning, new DialogUtils.OnDialogListener() {
						@Override
						public void onDialogResult(FrameDialog dialog, int rc) {
							if(rc == 0) {
								loadDefaultData(1, teacher.teacherId);
							}
							dialog.dismiss();
						}
					}).show(RemoveTeacherFragment.this);
				}
			});
			return contentView;
		}

		class ViewHolder {
			ImageView headPhotoImage;
			ImageView sexImage;
			TextView nameText;
			TextView mobileText;
			TextView transferText;
			TextView certText;

			/**
			 * Looks up the row's views once, so recycled rows skip further findViewById calls.
			 */
			public ViewHolder(View contentView) {
				headPhotoImage = (ImageView) contentView.findViewById(R.id.manager_list_headphoto_img);
				sexImage = (ImageView) contentView.findViewById(R.id.manager_list_sex_img);
				nameText = (TextView) contentView.findViewById(R.id.manager_list_name_text);
				mobileText = (TextView) contentView.findViewById(R.id.manager_list_mobile_text);
				certText = (TextView) contentView.findViewById(R.id.manager_list_cert_text);
				transferText = (TextView) contentView.findViewById(R.id.manager_list_transfer_text);
			}
		}
	}

	public String[] getFriendIds(Bundle arguments) {
		return new String[]{"ClassMember", "ClassContent"};
	}
}
