/*
 * Shows the outcome of one pinyin-planet challenge run, using the ThroughResultInfo passed in the
 * arguments under "submit_result". onCreateViewImpl reads that info. onViewCreatedImpl styles the
 * title bar, starts the falling-piece animation and wires the bottom button, then updateResultView
 * fills the text views from one of five variants chosen by getResultType. getResultType also
 * writes targetChallengeId, which the button later hands to sceneListener so the host can open
 * that challenge. The animation is stopped when the view is destroyed.
 */
package com.cyvorio.chmodule.playnative.homework.pinyinPlanet;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.utils.ChDateUtil;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.widgets.SnowFall;

public class PinyinPlanetResultFragment extends ChBaseUIFragment {
	@AttachViewStrId("tv_today_best")
	private TextView bestText;
	@AttachViewStrId("tv_right")
	private TextView rightText;
	@AttachViewStrId("tv_wrong")
	private TextView wrongText;
	@AttachViewStrId("tv_time")
	private TextView timeText;
	@AttachViewStrId("tv_title")
	private TextView titleText;
	@AttachViewStrId("tv_right_count")
	private TextView rightCountText;
	@AttachViewStrId("tv_describe")
	private TextView describeText;
	@AttachViewStrId("spill_flower_view")
	private SnowFall snowView;
	@AttachViewStrId("tv_goto_homework")
	private TextView gotoHomeworkText;
	/**
	 * Read from the arguments in onCreateViewImpl; getResultType fills in its targetChallengeId
	 * before the button can be tapped.
	 */
	private ThroughResultInfo resultInfo;
	/**
	 * Set by the creating fragment before this one is shown; while it is null the bottom button
	 * does nothing.
	 */
	public OpenSceneListener sceneListener;

	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);

	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		if (getArguments() != null) {
			resultInfo = (ThroughResultInfo) getArguments().getSerializable("submit_result");
		}
		return View.inflate(getActivity(), R.layout.layout_homework_pinyin_planet_result, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getUIFragmentHelper().getTitleBar().setTitle("比赛结果");
		getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
		getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));
		getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These eight drawables are the pieces the SnowFall view drops; the animation started next
		// is stopped in onDestroyViewImpl.
		snowView.setSnowRes(new int[] { R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8 });
		snowView.startSnow(4);
		gotoHomeworkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sceneListener != null) {
					// With a targetChallengeId of -1 the tap is ignored. Otherwise a new run
					// starts only while health points remain, and this screen closes so the new
					// scene replaces it.
					if (resultInfo.targetChallengeId != -1) {
						if (resultInfo.leftHealthPoint > 0) {
							sceneListener.onOpenScene(resultInfo.targetChallengeId + "");
							finish();
						} else {
							ToastUtils.showLongToast(getContext(), "体力不足，明天继续挑战吧");
						}

					}
				}
			}
		});
		// Runs after the listener is attached but before any tap can arrive, so getResultType has
		// set targetChallengeId by the time onClick reads it.
		updateResultView(resultInfo);
	}

	/**
	 * Sets title, right-count line, description and button label per result type. Cases 0 and 4
	 * hide the falling pieces and darken the title, while 1, 2 and 5 keep the animation. Only
	 * cases 0, 1 and 2 show the progress line counting runs above 12 correct out of 3.
	 */
	private void updateResultView(ThroughResultInfo info) {
		switch (getResultType(info)) {
		case 0:
			titleText.setText("再接再厉!");
			titleText.setTextColor(getResources().getColor(R.color.black_default));
			gotoHomeworkText.setText("再次挑战");
			snowView.setVisibility(View.GONE);
			Spanned panduolaDesView = Html.fromHtml("正确数(道):<font color='#ff7854'>" + info.rightCount + "</font>");
			rightCountText.setText(panduolaDesView);
			Spanned areadyPander = Html.fromHtml("正确数超过" + "12" + "道已达到 <font color='#ff7854'>" + info.channelTimes + "</font>/3");
			describeText.setText(areadyPander);
			break;
		case 1:
			titleText.setText("完成挑战!");
			gotoHomeworkText.setText("再次挑战");
			Spanned qiNaLanDesView = Html.fromHtml("正确数(道):<font color='#ff7854'>" + info.rightCount + "</font>");
			rightCountText.setText(qiNaLanDesView);
			Spanned areadyQinaLan = Html.fromHtml("正确数超过" + "12" + "道已达到 <font color='#ff7854'>" + info.channelTimes + "</font>/3");
			describeText.setText(areadyQinaLan);
			break;

		case 2:
			// next planet unlocked
			titleText.setText("恭喜！开启下一星球！");
			Spanned aiRuiDaDesView = Html.fromHtml("正确数(道):<font color='#ff7854'>" + info.rightCount + "</font>");
			rightCountText.setText(aiRuiDaDesView);
			// Unlocking the next planet shows the progress as a full 3/3 instead of reading
			// info.channelTimes.
			Spanned aiRuiDaArea = Html.fromHtml("正确数超过" + "12" + "道已达到 <font color='#ff7854'>" + 3 + "</font>/" + 3);
			describeText.setText(aiRuiDaArea);
			gotoHomeworkText.setText("挑战下一星球");
			break;

		case 4:
			titleText.setText("再接再厉!");
			titleText.setTextColor(getResources().getColor(R.color.black_default));
			Spanned daPuriDesView = Html.fromHtml("正确数(道):<font color='#ff7854'>" + info.rightCount + "</font>");
			rightCountText.setText(daPuriDesView);
			// Final-level results (cases 4 and 5) have no progress line, so the description is
			// cleared.
			Spanned areadyDaPuri = Html.fromHtml("");
			describeText.setText(areadyDaPuri);
			snowView.setVisibility(View.GONE);
			gotoHomeworkText.setText("再次挑战");
			break;

		case 5:
			titleText.setText("完成挑战!");
			Spanned secondDaTouDesView = Html.fromHtml("正确数(道):<font color='#ff7854'>" + info.rightCount + "</font>");
			rightCountText.setText(secondDaTouDesView);
			Spanned secondDaTou = Html.fromHtml("");
			describeText.setText(secondDaTou);
			gotoHomeworkText.setText("再次挑战");
			break;
		}

		bestText.setText("x " + info.todayBest);
		rightText.setText(info.rightCount + "");
		// The wrong count is derived as total minus right; for example, 20 questions with 14 right
		// shows 6.
		wrongText.setText(resultInfo.totalCount - info.rightCount + "");
		// spendTimeMillis is truncated to whole seconds before formatting, so 95,800 ms becomes
		// 95.
		timeText.setText(ChDateUtil.formatDurationUnits((int) (info.spendTimeMillis / 1000), 2));
	}

	// Picks the layout variant for updateResultView and the challenge opened by the retry button.
	private int getResultType(ThroughResultInfo info) {
		int resultIndex = -1;
		// Writes into the resultInfo field and defaults the target to the current challenge, so a
		// retry replays it; only an unlocked next challenge overrides it. The checks run in order:
		// a non-zero nextChannelId gives 2; gateLevel 3 gives 4 below 12 right and 5 at 12 or
		// more; otherwise passStatus 1 gives 1 and anything else gives 0. Example: nextChannelId
		// 0, gateLevel 3 and rightCount 12 give 5.
		resultInfo.targetChallengeId = resultInfo.nowChannelId;
		if (info.nextChannelId != 0) {
			resultIndex = 2;
			resultInfo.targetChallengeId = resultInfo.nextChannelId;
		} else {
			if (info.rightCount < 12 && info.gateLevel == 3) {
				resultIndex = 4;
			} else if (info.rightCount > 11 && info.gateLevel == 3) {
				resultIndex = 5;
			} else if (info.passStatus != 0) {
				if (info.passStatus == 1 && info.nextChannelId == 0) {
					resultIndex = 1;
				} else {
					resultIndex = 0;
				}
			} else {
				resultIndex = 0;
			}
		}

		return resultIndex;
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Stops the animation started in onViewCreatedImpl together with the view it runs in.
		snowView.stopSnow();
	}

	/**
	 * Implemented by the opener to start a challenge by id, which is passed as a decimal string.
	 */
	public interface OpenSceneListener {
		void onOpenScene(String challengeId);
	}
}
