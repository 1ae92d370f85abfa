/*
 * Lets a teacher search for other teachers by phone number or name and invite one into the class
 * given in the arguments. Typing enables the search button, which runs action 0 to search by the
 * typed text. onGet then fills the list, or, when nothing is found, shows an empty view whose
 * button opens a share dialog carrying the class code. Tapping a list item with pos 1 stores it in
 * selectedTeacher and runs action 1, which posts the invite. Both actions go through onProcess and
 * return to onGet, where action picks the branch.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineInviteTeacher;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter.InviteTeachersAdapter;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.HashMap;
import java.util.Random;

/**
 * 邀请老师
 */
public class InviteTeachersFragment extends BaseUIFragment<UIFragmentHelper> {

	/**
	 * The share dialog picks one of these at random as the share text.
	 */
	public static final String[] SHARE_TEXTS = {"我的学生都爱用小盒学生App提交练习，又快又准，推荐你试试",
			"我的学生都爱用小盒学生App提交练习，又快又准，推荐你试试",
			"我的学生都爱用小盒学生App提交练习，又快又准，推荐你试试"};

	/**
	 * 邀请的老师所教科目
	 */
	private String teacherSubject;

	@AttachViewId(R.id.invite_teachers_phone_edit)
	private ClearableEditText phoneEdit;

	@AttachViewId(R.id.invite_teachers_list)
	private ListView teacherList;

	@AttachViewId(R.id.retrieval_btn)
	private TextView inviteButton;

	/**
	 * 搜索框布局
	 */
	@AttachViewId(R.id.lookup_rl)
	private RelativeLayout lookupLayout;

	/**
	 * 分割线
	 */
	@AttachViewId(R.id.layout_devider)
	private View dividerView;

	private InviteTeachersAdapter adapter;

	/**
	 * Set just before action 1 starts. onProcess reads its teacherId and subject, so it must be
	 * non-null by then.
	 */
	private OnlineInviteTeacher.InviteTeacherInfo selectedTeacher;

	private ShareService shareService;

	private NewShareDialog shareDialog;

	/**
	 * Read from the arguments. Its classId is sent with the invite, and its classCode goes into
	 * the empty-view text and the share link.
	 */
	private ClassItem classItem;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// Keeps the keyboard hidden when the screen opens, and pans the window instead of resizing
		// it when the keyboard does appear.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Looked up by a custom service name and cast. The share callback below uses it for every
		// channel.
		shareService = (ShareService) getActivity().getSystemService("service_share");

		// 获取classItem数据
		classItem = (ClassItem) getArguments().getSerializable("class_info");

		// Optional. When it is null, the invite sends the selected teacher's own subject instead.
		teacherSubject = getArguments().getString("teacher_subject");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_invite_teachers, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getUIFragmentHelper().getBoxTitleBar().setTitle("邀请老师");
		// Stays disabled until the text watcher sees non-empty input.
		inviteButton.setEnabled(false);
		phoneEdit.addTextChangedListener(textWatcher);
		phoneEdit.setHint("输入手机号或姓名");
		adapter = new InviteTeachersAdapter(getActivity());
		teacherList.setAdapter(adapter);
		teacherList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter.setOnItemClickListener(itemClickListener);
		inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Action 0 is the search. For this action onProcess does not read the second
				// argument.
				loadData(0, 2);
			}
		});
	}

	@Override
	public void onGet(int action, int what, BaseObject data, Object... pDatas) {
		super.onGet(action, what, data, pDatas);
		if (action == 0) {
			OnlineInviteTeacher onlineInviteTeacher = (OnlineInviteTeacher) data;
			if (onlineInviteTeacher == null || onlineInviteTeacher.inviteTeachers == null
					|| onlineInviteTeacher.inviteTeachers.isEmpty()) {
				adapter.setItems(null);
				// Posted to a view so that it runs after layout, when the title bar and search box
				// have measured heights. The empty view's top margin is their sum plus one, which
				// places it just below the search box.
				dividerView.post(new Runnable() {
					@Override
					public void run() {
						getUIFragmentHelper().getBoxEmptyView().setTopMargin(getTitleBar().getMeasuredHeight()+ lookupLayout.getMeasuredHeight()+1);
						getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, String.format(getResources().getString(R.string.invite_teacher_hint)), String.format(getResources().getString(R.string.invite_teacher_desc), classItem.classCode), "分享班级邀请老师", new OnBaseClickListener() {
							@Override
							public void onBaseClick(View view) {
								BoxLogUtils.logEvent("bq1h");
								UmengUtils.onEvent(UmengUtils.classInviteTeacher);
								showShareDialog();
							}
						});
					}
				});
			} else {
				// An earlier search's empty layer would lie over the found teachers
				getUIFragmentHelper().getBoxEmptyView().setVisibility(View.GONE);
				adapter.setItems(onlineInviteTeacher.inviteTeachers);
			}
		} else if (action == 1) {
			// Tells StudentEvaluateFragment (see getFriendsTags) to refresh after a successful invite.
			notifyFriendsDataChange();
			ToastUtil.showToast(getActivity(), "邀请成功");
		}
	}

	@Override
	public BaseObject onProcess(int action, int what, Object... pDatas) {
		if (action == 0) {
			DataAcquirer<OnlineInviteTeacher> acquirer = new DataAcquirer<>();
			// Uses whatever the edit box holds at the moment onProcess runs.
			return acquirer.get(OnlineServices.getSearchTeacherUrl(phoneEdit.getText()),
					new OnlineInviteTeacher());
        } else if (action == 1) {
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
            // The subject from the arguments takes priority. For example, if teacher_subject was
            // absent from the arguments, the selected teacher's own subject is sent.
            return acquirer.post(OnlineServices.getInviteClassUrl(),
                    OnlineServices.buildClassTeacherParams(classItem.classId, selectedTeacher.teacherId, teacherSubject == null ? selectedTeacher.subject : teacherSubject),
                    new BaseObject());
        } else {
            // Any other action falls back to the base fragment.
            return super.onProcess(action, what, pDatas);
        }
	}

	@Override
	public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
		return new Class[]{StudentEvaluateFragment.class};
	}

	private void showShareDialog() {
		// A new dialog is built on every call, and it is shown only if it is not already on
		// screen.
		shareDialog = FrameDialog.createBottomDialog(this.getActivity(), NewShareDialog.class, 0, null);
		shareDialog.setOnShareDialogListener(shareDialogListener);
		shareDialog.setInviteMode(true);
		if (shareDialog != null && !shareDialog.isShown()) {
			shareDialog.show(this);
		}
	}

	private InviteTeachersAdapter.OnInviteTeachersItemClickListener itemClickListener = new InviteTeachersAdapter.OnInviteTeachersItemClickListener() {
		@Override
		public void onItemClick(int pos, OnlineInviteTeacher.InviteTeacherInfo pInviteTeacherInfo) {
			// Only pos 1 starts an invite; the adapter's other position values are ignored.
			if (pos == 1) {
				selectedTeacher = pInviteTeacherInfo;
                loadData(1, 2);
			}
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text enables the button, and clearing the box disables it again.
			if (TextUtils.isEmpty(phoneEdit.getText())) {
				inviteButton.setEnabled(false);
			} else {
				inviteButton.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};


	private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {

		@Override
		public void onShareResult(FrameDialog dialog, int id) {
			ShareContent shareContent = new ShareContent();
			// nextInt(10) gives 0 to 9, and % 3 folds that into a valid index. For example, 7
			// gives SHARE_TEXTS[1].
			int dx = new Random().nextInt(10);
			shareContent.text = SHARE_TEXTS[dx % 3];
			shareContent.description = getResources()
					.getString(R.string.share_to_invite_teacher_desc);

			shareContent.targetUrl = OnlineServices.inviteTeacherUrl(
					Utils.getCurrentUser().userId, classItem.classCode);
			shareContent.summary = getResources()
					.getString(R.string.share_to_invite_teacher_desc);
			shareContent.imageUrl = getString(R.string.logo_url);
			// The share link and the target link are the same invite URL, built from the current
			// user's id and the class code.
			shareContent.shareUrl = shareContent.targetUrl;
			shareContent.title = getResources().getString(R.string.share_title);
			shareContent.siteUrl = "http://share.example";

			String channel = "";
			// Ids 1 to 4 each set a channel event name. Id 5 shares without one, so channel stays
			// empty. Any other id shares nothing.
			if (id == 1) {
				channel = "bq1d";
				shareService.shareToWechat(getActivity(), shareContent, null);
			} else if (id == 2) {
				channel = "bq1e";
				shareService.shareToWechatMoments(getActivity(), shareContent, null);
			} else if (id == 3) {
				channel = "bq1f";
				shareService.shareToQQ(getActivity(), shareContent, null);
			} else if (id == 4) {
				channel = "bq1g";
				shareService.shareToQZone(getActivity(), shareContent, null);
			} else if (id == 5) {
				shareService.shareToDingding(getActivity(), shareContent, null);
			}

			HashMap<String, String> attruHashMap = new HashMap<>();
			// Whatever the id, the event is logged under the channel name with this fixed channel
			// parameter.
			attruHashMap.put("channel", "bq1h");
			BoxLogUtils.logEventWithParams(channel, attruHashMap,false);

			// The dialog is dismissed after every result, including ids that matched no channel.
			dialog.dismiss();
		}
	};
}
