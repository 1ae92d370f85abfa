/*
 * A dialog that shows the share of parents who have bound, the number still unbound, and buttons
 * to share an invite link. Its fields are filled from the bundle given to onCreateView, and
 * onViewCreatedImpl then shows the rate and the count. Each share click first calls
 * loadDefaultData(2); onProcess, whatever type or action it receives, requests the invite-bind URL
 * for noticeId. The click then passes a ShareContent to the share service and logs a platform
 * group.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.RoundCornerProgressBar;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

public class NoticeTipDialog extends FrameDialog implements View.OnClickListener {

	@AttachViewId(R.id.share_weixin_btn)
	private View wxShareButton;
	@AttachViewId(R.id.share_qq_btn)
	private View qqShareButton;
	@AttachViewId(R.id.progress)
	private RoundCornerProgressBar progressBar;
	@AttachViewId(R.id.tv_progress)
	TextView progressText;
	@AttachViewId(R.id.tv_unbind_num)
	TextView unbindNumText;

	private ShareService shareService;

	private String shareTitle;//分享功能标题
	private String shareSubTitle;//分享子标题
	private String shareUrl;//分享地址

	private String noticeId;
	private int unbindParentNum;
	private int allParentNum;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setAnimationType(AnimType.ANIM_NONE);
		shareService = (ShareService) getActivityIn().getSystemService("service_share");
	}

	@Override
	public View onCreateView(Bundle savedInstanceState) {
		// The framework passes the dialog's arguments here, so the fields come from the caller.
		if (savedInstanceState != null) {
			noticeId = savedInstanceState.getString("notice_id");
			shareTitle = savedInstanceState.getString("share_title");
			shareSubTitle = savedInstanceState.getString("share_sub_title");
			shareUrl = savedInstanceState.getString("share_url");
			unbindParentNum = savedInstanceState.getInt("unbindParentNum");
			allParentNum = savedInstanceState.getInt("all_parent_num");
		}
		return View.inflate(getActivityIn(), R.layout.dialog_notice_tip, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		BoxLogUtils.logEvent("jxgt05");

		wxShareButton.setOnClickListener(this);
		qqShareButton.setOnClickListener(this);
		// The rate is bound parents over all parents, truncated: 20 parents with 5 unbound gives
		// 15/20*100 = 75, shown as "绑定率 75%". With zero parents the bar and its text stay as laid
		// out, but the unbound-count line below is still set.
		if (allParentNum > 0) {
			int progress = (int) ((allParentNum - unbindParentNum) * 1f / allParentNum * 100);
			progressBar.setProgress(progress);
			progressText.setText("绑定率 " + progress + "%");
		}
		unbindNumText.setText(unbindParentNum + "位家长未绑定");
	}

	@Override
	public void onPreAction(int type, int action) {

	}

	@Override
	public BaseObject onProcess(int type, int action, Object... objects) {
		// The type and action are ignored, so every load served here requests the same invite URL
		// for the current noticeId.
		String url = OnlineServices.getInviteBindUrl(noticeId);
		DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
		return dataAcquirer.get(url, new BaseObject());
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.share_weixin_btn:
				shareToPlatform(1);
				break;
			case R.id.share_qq_btn:
				shareToPlatform(3);
				break;
			default:
				break;
		}
	}

	private void shareToPlatform(int type) {
		loadDefaultData(2);

		ShareContent shareContent = new ShareContent();
		shareContent.title = shareTitle;
		shareContent.text = shareSubTitle;
		shareContent.titleUrl = shareUrl;
		shareContent.description = shareSubTitle;
		shareContent.imageUrl = getString(R.string.logo_url);
		shareContent.shareUrl = shareUrl;
		shareContent.siteName = getResources().getString(R.string.share_title);
		shareContent.siteUrl = "http://share.example";

		HashMap<String, String> map = new HashMap<>();

		// The log groups platforms: codes 1 and 2 log "1", and codes 3 and 4 log "2". Any other
		// code shares nothing and logs an empty map.
		if (type == 1) {
			map.put("type", 1 + "");
			shareService.shareToWechat(getActivity(), shareContent, null);
		} else if (type == 2) {
			map.put("type", 1 + "");
			shareService.shareToWechatMoments(getActivity(), shareContent, null);
		} else if (type == 3) {
			map.put("type", 2 + "");
			shareService.shareToQQ(getActivity(), shareContent, null);
		} else if (type == 4) {
			map.put("type", 2 + "");
			shareService.shareToQZone(getActivity(), shareContent, null);
		}

		BoxLogUtils.logEventWithParams("jxgt06", map, false);
	}

}
