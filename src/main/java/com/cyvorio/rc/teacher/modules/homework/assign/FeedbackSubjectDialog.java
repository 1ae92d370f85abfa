/*
 * Shows a two-panel feedback dialog: one panel holds a quit prompt or a completion message, the
 * other a grid of checkable feedback subjects. The argument bundle picks the starting mode in
 * `type` and supplies the book context sent upstream and the flags that gate event logging. From
 * the quit prompt, "goto" switches `type` to 2 and slides the option panel in from the right while
 * the other panel slides out. Confirming the options starts `loadData(11, 2)`. `onProcess` posts
 * the selected type ids, and `onGet` notifies the listener and dismisses when the raw result
 * matches.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineFeedbackSubjectInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.FeedbackSubjectAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackSubjectDialog extends FrameDialog implements View.OnClickListener {

	private LinearLayout optionPanel;
	private ImageView optionPanelIcon;
	private ImageView optionPanelClose;
	private TextView optionPanelTitle;
	private AccuracGridView optionPanelList;
	private TextView optionPanelConfirm;

	private LinearLayout otherPanel;
	private ImageView otherPanelClose;
	private TextView otherPanelTitle;
	private TextView otherPanelContent;
	private TextView otherPanelGoto;
	private TextView otherPanelDivider;
	private TextView otherPanelConfirm;

	// 1: quit prompt, 2: option panel, 3: feedback complete
	private int type;
	/**
	 * Called unconditionally from the confirm click and from `onGet`, so `setOnDialogListener`
	 * must run before the dialog can be clicked or a request can finish. The result passed is
	 * always 0.
	 */
	private OnDialogListener dialogListener;
	private FeedbackSubjectAdapter adapter;
	/**
	 * Set in `onAttach` in pixels and used as the slide distance. Because the animations are
	 * cached, the width read before the first `showPanel` is the one they keep.
	 */
	private int screenWidth;
	private Animation optionPanelSlideAnimation;
	private Animation otherPanelSlideAnimation;
	private Animation scaleAlphaInAnimation;
	private String teacherId;
	private String bookId;
	private String section;
	private String grade;
	private String category;
	private String difficulty;
	/**
	 * Picks the editing or the new-assignment set of action ids in the click and check-change
	 * logging.
	 */
	private boolean beingEdit;
	/**
	 * Gates every `logAction` call.
	 */
	private boolean doAssignHomeworkLog;
	/**
	 * Gates every `logActionWithParams` call and defaults to false when the key is absent.
	 */
	private boolean doLogForPackageReview;
	private ArrayList<OnlineFeedbackSubjectInfo.FeedbackSubjectInfo> feedbackSubjects;
	private String homeworkType;
	private boolean homeworkMathGenericOldFlow;
	private boolean dailyHomeworkOldZizhuFlow;
	private int assignType;
	private String source;


	@Override
	public View onCreateView(Bundle bundle) {
		// With no bundle every field keeps its default, so `type` stays 0 and `updatePanels`
		// changes no panel visibility.
		if (bundle != null) {
			type = bundle.getInt("type");
			// Taken from the current user rather than from the bundle, and later sent with the
			// unsatisfied-questions post.
			teacherId = Utils.getCurrentUser().userId;
			doAssignHomeworkLog = bundle.getBoolean("do_assign_homework_log");
			doLogForPackageReview = bundle.getBoolean("do_log_for_package_review",false);
			beingEdit = bundle.getBoolean("beingEdit");
			bookId = bundle.getString("bookId");
			section = bundle.getString("section");
			category = bundle.getString("category");
			grade = bundle.getString("grade");
			difficulty = bundle.getString("difficulty");
			homeworkType = bundle.getString("homework_type");
			homeworkMathGenericOldFlow = bundle.getBoolean("homework_math_generic_old_flow");
			dailyHomeworkOldZizhuFlow = bundle.getBoolean("daily_homework_type_old_zizhu");
			feedbackSubjects = (ArrayList<OnlineFeedbackSubjectInfo.FeedbackSubjectInfo>) bundle.getSerializable("list");
			assignType=bundle.getInt("assign_type");
            // Defaults to an empty string, so the `source` comparisons below simply fail instead
            // of comparing against null.
            source = bundle.getString("source", "");
		}
		return View.inflate(getActivityIn(), R.layout.dialog_layout_feedback_subject, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read at attach time, before `onViewCreatedImpl` builds the views and long before any
		// slide animation is created.
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public void onViewCreatedImpl(View view,Bundle savedInstanceState) {
		super.onViewCreatedImpl(view,savedInstanceState);
		initViews(view);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		// Cases that `break` fall through to `dismiss` and the type-based logging below. The goto
		// and both confirm cases return and leave the dialog open.
		switch (view.getId()) {
			case R.id.other_panel_close:
				if (TextUtils.equals("homework_type_math_generic_new", homeworkType)) {
					logEventWithPath("600162");
				}
				if (TextUtils.equals("source_assign_generic", source)) {
					// The daily flag wins over the math flag: if both are true, `hzxx226` is
					// logged, not `hzxx201`.
					if (homeworkMathGenericOldFlow || dailyHomeworkOldZizhuFlow) {
						if(dailyHomeworkOldZizhuFlow)
							BoxLogUtils.logEvent("hzxx226");
						else
							BoxLogUtils.logEvent("hzxx201");
					} else {
						BoxLogUtils.logEvent("hzxx251");
					}
				}
				break;
			case R.id.other_panel_goto:
				if (TextUtils.equals("homework_type_math_generic_new", homeworkType)) {
					logEventWithPath("600161");
					if ("source_assign_gather".equals(source))
						BoxLogUtils.logEvent("hzxx183");
				}
				if (TextUtils.equals("source_assign_generic", source)) {
					if (homeworkMathGenericOldFlow || dailyHomeworkOldZizhuFlow) {
						if (dailyHomeworkOldZizhuFlow) {
							BoxLogUtils.logEvent("hzxx225");
						} else {
							BoxLogUtils.logEvent("hzxx200");
						}
					} else {
						BoxLogUtils.logEvent("hzxx250");
					}
				}
				// The mode must change before `showPanel`, because `updatePanels` and the
				// animation choice both read `type`.
				type = 2;
				showPanel();
				UmengUtils.onEvent(UmengUtils.feedbackGotoClick);
				logAction("806");
				logActionWithParams("1087","danyuanfuxi","0");
				return;
			case R.id.other_panel_confirm:
				// Confirm acts only in the quit prompt (1) or the completion message (2 is the
				// option panel). It reports to the listener but does not dismiss here.
				if (1 != type && 3 != type)
					return;
				dialogListener.onResult(this, 0);
				if (1 == type) {
					if (TextUtils.equals("source_assign_generic", source)) {
						if (homeworkMathGenericOldFlow || dailyHomeworkOldZizhuFlow) {
							if (dailyHomeworkOldZizhuFlow) {
								BoxLogUtils.logEvent("hzxx224");
							} else {
								BoxLogUtils.logEvent("hzxx199");
							}
						} else {
							BoxLogUtils.logEvent("hzxx249");
						}
					}
					UmengUtils.onEvent(UmengUtils.feedbackQuitConfirmClick);
					logAction("804");
					logActionWithParams("1085","danyuanfuxi","0");
					if(assignType==2)
						BoxLogUtils.logEvent("hzxx182");
				}
				return;
			// Closing the option panel falls through to `dismiss` and is logged under the type 2
			// branch below.
			case R.id.option_panel_close:
				break;
			case R.id.option_panel_confirm:
				UmengUtils.onEvent(UmengUtils.bBzzyPreviewUnsatisfyConfirmClick);
				if (beingEdit)
					logAction("851");
				else
					logAction("820");
				logActionWithParams("1089","danyuanfuxi","0");
				// Request id 11 is the value `onGet` checks before reacting to the answer.
				loadData(11, 2);
				return;
			default:
				return;
		}
		// Logging after `dismiss` uses the mode at the moment of the click. The goto case changes
		// `type` only on its own returning path.
		dismiss();
		if (1 == type) {
			logAction("805");
			logActionWithParams("1086","danyuanfuxi","0");
			if ("source_assign_gather".equals(source))
				BoxLogUtils.logEvent("hzxx184");
		} else if (2 == type) {
			logAction(beingEdit ? "850" : "819");
			logActionWithParams("1088","danyuanfuxi","0");
		}
	}

	/**
	 * Creates each animation only once and reuses it on later calls.
	 */
	private void initAnimations() {
		if (optionPanelSlideAnimation == null) {
			// Moves a view a full width to the left from wherever its translation puts it. With a
			// width of 1080, the option panel, pre-offset to 1080, travels to 0, while the other
			// panel travels from 0 to -1080 and leaves the screen.
			optionPanelSlideAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
			optionPanelSlideAnimation.setDuration(300);
			optionPanelSlideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The translate animation does not move the view itself. On end, this call
					// hides the other panel and resets both translations to 0, so the option panel
					// stays where the animation left it.
					updatePanels(false);
				}
			});
		}
		if (otherPanelSlideAnimation == null) {
			otherPanelSlideAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
			otherPanelSlideAnimation.setDuration(300);
		}
		if (scaleAlphaInAnimation == null) {
			scaleAlphaInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.dialog_scale_alpha_in);
		}
	}

	private void showPanel() {
		// Called with true so neither panel is hidden while both animate. It also zeroes
		// translations, which is why the option panel's offset is set afterwards.
		updatePanels(true);
		initAnimations();
		// The quit prompt appears without any animation.
		if (1 == type)
			return;
		if (2 == type) {
			ViewCompat.setTranslationX(optionPanel, screenWidth);
			optionPanel.startAnimation(optionPanelSlideAnimation);
			otherPanel.startAnimation(otherPanelSlideAnimation);
		} else if (3 == type) {
			// The completion mode hides the option panel and shrinks it to zero scale, then
			// animates only the other panel in.
			optionPanel.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(optionPanel, View.GONE);
			ViewHelper.setScaleX(optionPanel, 0);
			ViewHelper.setScaleY(optionPanel, 0);
			otherPanel.startAnimation(scaleAlphaInAnimation);
		}
	}

	private void initViews(View view) {
		optionPanel = (LinearLayout) view.findViewById(R.id.option_panel);
		optionPanelIcon = (ImageView) view.findViewById(R.id._option_panelicon);
		// Rounds the decoded icon's corners with a 12dp radius before showing it.
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.fb_subject_option_panel_icon);
		optionPanelIcon.setImageBitmap(ImageUtil.roundBitmapCorners(icon, UIUtils.dip2px(12), 3));
		optionPanelClose = (ImageView) view.findViewById(R.id.option_panel_close);
		optionPanelTitle = (TextView) view.findViewById(R.id.option_panel_title);
		optionPanelList = (AccuracGridView) view.findViewById(R.id.option_panel_list);
		optionPanelConfirm = (TextView) view.findViewById(R.id.option_panel_confirm);
		otherPanel = (LinearLayout) view.findViewById(R.id.other_panel);
		otherPanelClose = (ImageView) view.findViewById(R.id.other_panel_close);
		otherPanelTitle = (TextView) view.findViewById(R.id.other_panel_title);
		otherPanelContent = (TextView) view.findViewById(R.id.other_panel_content);
		otherPanelGoto = (TextView) view.findViewById(R.id.other_panel_goto);
		otherPanelDivider = (TextView) view.findViewById(R.id.other_panel_divider);
		otherPanelConfirm = (TextView) view.findViewById(R.id.other_panel_confirm);
		adapter = new FeedbackSubjectAdapter(getActivity());
		// The list comes from the bundle's `"list"` entry and stays null when no bundle was given.
		adapter.setItems(feedbackSubjects);
		optionPanelList.setAdapter(adapter);
		// Applies the starting mode without animation, hiding whichever panel that mode does not
		// use.
		updatePanels(false);
		setListeners();
	}

	public void setListeners() {
		otherPanelGoto.setOnClickListener(this);
		otherPanelConfirm.setOnClickListener(this);
		otherPanelClose.setOnClickListener(this);
		optionPanelClose.setOnClickListener(this);
		optionPanelConfirm.setOnClickListener(this);
		adapter.setOnCheckedChangeListener(new FeedbackSubjectAdapter.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged2(int position, boolean isChecked) {
				// The option confirm button is enabled only while at least one subject is checked,
				// and its background swaps to match.
				if (adapter.hasCheckedItem())
				{
					optionPanelConfirm.setEnabled(true);
					optionPanelConfirm.setBackgroundResource(R.drawable.bg_btn_corner_23_blue_normal);
				}
				else
				{
					optionPanelConfirm.setEnabled(false);
					optionPanelConfirm.setBackgroundResource(R.drawable.bg_btn_corner_23_blue_normal_unable);
				}
				// Each typeId from "1" to "6" maps to four action ids: checked or unchecked, each
				// in editing or new mode. For example, typeId "3" checked while editing logs 842,
				// and unchecked in new mode logs 812. Any other typeId leaves the id empty.
				String type = ((OnlineFeedbackSubjectInfo.FeedbackSubjectInfo) adapter.getItem(position)).typeId;
				String ID = "";
				switch (type) {
					case "1":
						ID = isChecked ? (beingEdit ? "838" : "807") : (beingEdit ? "839" : "808");
						break;
					case "2":
						ID = isChecked ? (beingEdit ? "840" : "809") : (beingEdit ? "841" : "810");
						break;
					case "3":
						ID = isChecked ? (beingEdit ? "842" : "811") : (beingEdit ? "843" : "812");
						break;
					case "4":
						ID = isChecked ? (beingEdit ? "844" : "813") : (beingEdit ? "845" : "814");
						break;
					case "5":
						ID = isChecked ? (beingEdit ? "846" : "815") : (beingEdit ? "847" : "816");
						break;
					case "6":
						ID = isChecked ? (beingEdit ? "848" : "817") : (beingEdit ? "849" : "818");
						break;
				}
				logAction(ID);
			}
		});
	}

	/**
	 * When `fromAnimation` is true, the outgoing panel is left visible so it can still slide out.
	 * Touch-outside cancelling stays on except in option mode, where it is turned off.
	 */
	private void updatePanels(boolean fromAnimation) {
		setCanceledOnTouchOutside(true);
		if (1 == type) {
			if (!fromAnimation) {
				optionPanel.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(optionPanel, View.GONE);
			}
			otherPanel.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(otherPanel, View.VISIBLE);
			optionPanelClose.setVisibility(View.VISIBLE);
			otherPanelTitle.setText(R.string.subject_feedback_title_quit);
			otherPanelContent.setText(R.string.subject_feedback_quit_content);
			otherPanelGoto.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(otherPanelGoto, View.VISIBLE);
			otherPanelDivider.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(otherPanelDivider, View.VISIBLE);
		} else if (2 == type) {
			// Starting option mode clears any earlier checks, so each visit begins with nothing
			// selected.
			adapter.clearChecked();
			optionPanel.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(optionPanel, View.VISIBLE);
			setCanceledOnTouchOutside(false);
			if (!fromAnimation) {
				otherPanel.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(otherPanel, View.GONE);
			}
		} else if (3 == type) {
			otherPanel.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(otherPanel, View.VISIBLE);
			otherPanelTitle.setText(R.string.subject_feedback_title_complete);
			otherPanelContent.setText(R.string.subject_feedback_complete_content);
			if (!fromAnimation) {
				optionPanel.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(optionPanel, View.GONE);
			}
			otherPanelGoto.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(otherPanelGoto, View.GONE);
			otherPanelClose.setVisibility(View.INVISIBLE);
			otherPanelDivider.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(otherPanelDivider, View.GONE);
		}
		// Every call zeroes both translations, undoing any offset set before an animation.
		ViewCompat.setTranslationX(optionPanel, 0);
		ViewCompat.setTranslationX(otherPanel, 0);
	}

	public void setOnDialogListener(OnDialogListener listener) {
		dialogListener = listener;
	}

	public static interface OnDialogListener {

		public void onResult(FrameDialog dialog, int result);

	}

	@Override
	public BaseObject onProcess(int invalidQIDType, int invalidQIDType1, Object... objects) {
		// Joins the typeIds of the selected items in adapter order. For example, with items 1, 2
		// and 3 and only 1 and 3 selected, it builds "1,3". If nothing is selected, it sends an
		// empty string.
		String ids = "";
		if (adapter.getCount() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < adapter.getItems().size(); ++i) {
				if (adapter.getItem(i).isSelected()) {
					if (buffer.length() > 0) buffer.append(",");
					buffer.append(((OnlineFeedbackSubjectInfo.FeedbackSubjectInfo) adapter.getItem(i)).typeId);
				}
				// Rewritten on every pass, so after the loop it holds the full joined list.
				ids = buffer.toString();
			}
		}
		String url = OnlineServices.buildPostUnsatisfyQuestionsUrl();
		// Sends the teacher, book, section, grade, category, difficulty and the joined ids to the
		// unsatisfied-questions endpoint.
		return new DataAcquirer<BaseObject>().post(url, OnlineServices.createQuestionFilterParams(teacherId, bookId, section, grade, category, difficulty,ids), new BaseObject());
	}

	@Override
	public void onGet(int invalidQIDType, int invalidQIDType1, BaseObject baseObject) {
		super.onGet(invalidQIDType, invalidQIDType1, baseObject);
		// Only request 11 is handled here. For any other raw result the dialog stays open with the
		// option panel showing.
		if (11 == invalidQIDType) {
			if (TextUtils.equals(baseObject.getRawResult(), "99999")) {
				// Mode 3 is set before the listener runs, so anything it does with this dialog
				// sees the completed mode.
				type = 3;
				dialogListener.onResult(this, 0);
				dismiss();
				return;
			}
		}
	}

	/**
	 * Logs the action id only when `doAssignHomeworkLog` was set in the arguments.
	 */
	void logAction(String actionType)
	{
		if(doAssignHomeworkLog)
			BoxLogUtils.logEvent(actionType);
	}

	/**
	 * Logs under the assign-homework log with the given key and value, only when package-review
	 * logging was requested.
	 */
	private void logActionWithParams(String actionType,String key,String value){
		if(doLogForPackageReview)
			BoxLogUtils.AssignHomeworkLog.log(actionType,key,value);
	}

	private void logEventWithPath(String eventId){
		HashMap<String, String> hashMap = new HashMap<>();
		// The path parameter is "0" for the old math flow and "1" otherwise.
		hashMap.put("path",homeworkMathGenericOldFlow?"0":"1");
		BoxLogUtils.logEventWithParams(eventId, hashMap, false);
	}

}
