/*
 * Shows the result of sending a notice: how many parents got it, a ring with the share of bound
 * parents, and two share buttons. onCreateImpl reads the share text and the two parent counts from
 * the arguments. onViewCreatedImpl then fills the tips, animates the ring through setProgressData,
 * scales the content to fit the screen, and last sends IM messages for the published notices. A
 * click either closes the screen or builds a ShareContent, hands it to the share service and logs
 * the platform code.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.fs.bean.FSOnlinePublishResultInfo;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

@Scene("NoticeResultFragment")
public class NoticeResultFragment extends BaseUIFragment implements View.OnClickListener {

	@AttachViewId(R.id.iv_close)
	private ImageView mIvClose;
	@AttachViewId(R.id.tv_tip)
	private TextView mTvTip;
	@AttachViewId(R.id.tv_tip_2)
	private TextView mTvTip2;
	@AttachViewId(R.id.tv_tip_3)
	private TextView mTvTip3;
	@AttachViewId(R.id.progress)
	private ProgressCircleView mProgress;
	@AttachViewId(R.id.tv_progress)
	TextView mTvProgress;
	@AttachViewId(R.id.tv_percent)
	TextView mTvPercent;
	@AttachViewId(R.id.share_weixin_btn)
	private View mShareWX;
	@AttachViewId(R.id.share_qq_btn)
	private View mShareQQ;

	private ShareService mShareService;

	private String mShareTitle;//分享功能标题
	private String mShareSubTitle;//分享子标题
	private String mShareUrl;//分享地址

	private int mUnbindParentNum;//未绑定家长数量
	private int mBindParentNum;//已绑定家长数量

	public static final String UNBIND_PARENT_NUM = "unbindParentNum";
	public static final String BIND_PARENT_NUM = "bindParentNum";

	@Override
	@SuppressLint("WrongConstant")
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setAnimationType(AnimType.ANIM_NONE);
		// The share service is fetched once here and used later by shareToPlatform, so the share
		// buttons rely on onCreateImpl having run first.
		mShareService = (ShareService) getActivity().getSystemService("service_share");
		// Without arguments the share strings stay null and both counts stay 0, so the ring is not
		// animated and the second tip is left as the layout has it.
		if (getArguments() != null) {
			mShareTitle = getArguments().getString("share_title");
			mShareSubTitle = getArguments().getString("share_sub_title");
			mShareUrl = getArguments().getString("share_url");
			mUnbindParentNum = getArguments().getInt(UNBIND_PARENT_NUM);
			mBindParentNum = getArguments().getInt(BIND_PARENT_NUM);
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_notice_result, null);
	}

	@Override
	public void onViewCreatedImpl(final View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		mIvClose.setOnClickListener(this);
		mShareWX.setOnClickListener(this);
		mShareQQ.setOnClickListener(this);
		mTvTip.setText("已发送给 " + mBindParentNum + " 位家长");
		// The second tip appears only when some parents are unbound, and the span tints just the
		// number: with 12 unbound, the prefix "仍有 " is 3 characters long, so characters 3 to 5 are
		// colored.
		if (mUnbindParentNum > 0) {
			String number = mUnbindParentNum + "";
			String tip = "仍有 " + number + " 位家长无法收到提醒";
			SpannableString spannableString = new SpannableString(tip);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.color_d64f48));
			spannableString.setSpan(colorSpan, "仍有 ".length(), "仍有 ".length() + number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			mTvTip2.setText(spannableString);
			mTvTip2.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility((View) mTvTip2, View.VISIBLE);
		}
		mProgress.setProgressPaintCap(Paint.Cap.ROUND);
		// The ring reports each animation step, so the number counts up along with the ring
		// instead of jumping straight to the final percent.
		mProgress.setOnAnimationUpdateListener(new ProgressCircleView.OnAnimationUpdateListener() {
			@Override
			public void onProgressChanged(int percent) {
				mTvProgress.setText(percent + "");
			}
		});
		setProgressData();

		BoxLogUtils.logEvent("jxfx09");

		// The same span technique is used here: the color covers exactly the app name that follows
		// the fixed prefix.
		String tip3 = "仅当家长安装了" + "示例伴学APP" + "才能自动收到提醒";
		SpannableString spannableString = new SpannableString(tip3);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.default_blue));
		spannableString.setSpan(colorSpan, "仅当家长安装了".length(), "仅当家长安装了".length() + "示例伴学APP".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		mTvTip3.setText(spannableString);

		final View contentLayout = view.findViewById(R.id.rl_content);
		// This is posted so it runs after layout, when the content view has a real height. Scaling
		// only happens when that height is under 645dp in pixels: for example, a 1200px view
		// against 1290px gives a 0.93 scale on both axes, and taller screens keep full size.
		contentLayout.post(new Runnable() {
			@Override
			public void run() {
				float shrinkHeight = getContentView().getHeight() * 1.f / UIUtils.dip2px(645);
				if (shrinkHeight < 1f) {
					ViewHelper.setScaleX(contentLayout, shrinkHeight);
					ViewHelper.setScaleY(contentLayout, shrinkHeight);
				}
			}
		});

		// Sending comes after all UI setup, and its failures are caught inside, so it cannot stop
		// the view from showing.
		sendNoticeMessage();
	}

	/**
	 * Computes bound parents out of all parents, truncated by the int cast: 2 bound and 1 unbound
	 * gives 66.66, shown as 66. Above 30 the first color is used, otherwise the second, on both
	 * texts and the ring. The guard avoids dividing by zero when both counts are 0.
	 */
	private void setProgressData() {
		if (mBindParentNum > 0 || mUnbindParentNum > 0) {
			int progress = (int) (mBindParentNum * 1f / (mBindParentNum + mUnbindParentNum) * 100);
			int color = progress > 30 ? 0xffffe03f : 0xffff5178;
			mTvProgress.setTextColor(color);
			mTvPercent.setTextColor(color);
			mProgress.setProgressColor(color);
			mProgress.animateProgress(progress, 1000);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The platform codes passed on are 1 for the Wechat button and 3 for the QQ button,
		// matching the branches in shareToPlatform.
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				break;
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

	/**
	 * The subtitle fills both text and description, and the share URL fills both titleUrl and
	 * shareUrl. A code outside 1 to 4 shares nothing but is still logged.
	 */
	private void shareToPlatform(int type) {
		ShareContent shareContent = new ShareContent();
		shareContent.title = mShareTitle;
		shareContent.text = mShareSubTitle;
		shareContent.titleUrl = mShareUrl;
		shareContent.description = mShareSubTitle;
		shareContent.imageUrl = getString(R.string.logo_url);
		shareContent.shareUrl = mShareUrl;
		shareContent.siteName = getResources().getString(R.string.share_title);
		shareContent.siteUrl = "http://share.example";

		if (type == 1) {
			mShareService.shareToWechat(getActivity(), shareContent, null);
		} else if (type == 2) {
			mShareService.shareToWechatMoments(getActivity(), shareContent, null);
		} else if (type == 3) {
			mShareService.shareToQQ(getActivity(), shareContent, null);
		} else if (type == 4) {
			mShareService.shareToQZone(getActivity(), shareContent, null);
		}

		//统计
		HashMap<String, String> map = new HashMap<>();
		// Logs the raw platform code, unlike the dialog, which groups codes.
		map.put("type", type + "");
		BoxLogUtils.logEventWithParams("jxfx10", map, false);
	}

	/**
	 * 根据发布类型发送 IM 消息
	 */
	private void sendNoticeMessage() {
		// Runs only when the submit info has a non-empty noticeIds list. The publish type maps 3
		// to 6, 2 to 7 and 1 to 8, and any other type sends nothing. Any exception, including one
		// from a null arguments bundle, ends in the catch, which only prints the stack trace.
		try {
			IMHomeworkService imService = (IMHomeworkService) getSystemService("service_im_teacher");
			FSOnlinePublishResultInfo publishResultInfo = (FSOnlinePublishResultInfo) getArguments().getSerializable("friend_params_submit_info");
			if (publishResultInfo != null && publishResultInfo.noticeIds != null && publishResultInfo.noticeIds.size() > 0) {
				int type = getArguments().getInt("friend_params_publish_type");
				if (type == 3) {
					imService.sendHomeworkMessageToGroups(6,
							publishResultInfo.noticeIds, new ArrayList());
				} else if (type == 2) {
					imService.sendHomeworkMessageToGroups(7,
							publishResultInfo.noticeIds, new ArrayList());
				} else if (type == 1) {
					imService.sendHomeworkMessageToGroups(8,
							publishResultInfo.noticeIds, new ArrayList());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
