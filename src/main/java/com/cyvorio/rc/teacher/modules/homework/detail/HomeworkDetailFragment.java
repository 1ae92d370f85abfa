/*
 * Shows a teacher the results of one assigned homework: a header with times, type label, animated
 * score and optional scanned-material summary, plus a pager of child pages such as the student
 * list, the question grid, the analysis page and the weak-question page. onCreateImpl reads the
 * homework item and flags from the arguments. onViewCreatedImpl builds the header and tabs, fills
 * the header from those arguments, then calls loadHomeworkData. That method picks one request id
 * from the question, subject and homework types. onProcess performs the request for that id, and
 * onGet copies the response into homeworkItem, redraws the header and replaces the pager pages.
 * Later requests come from the duplicate-name dialogs, the analysis load and the camera-permission
 * flow for classroom projection.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.playnative.dialog.EnNewCommonDialog;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.DuplicateNameItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMatchesResultInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineOcrAnalysisInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.dialog.DuplicateNameDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkListAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.ItemAdapter;
import com.cyvorio.rc.teacher.modules.homework.analyze.EnglishQuestionGridFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.QuestionGridFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.QuestionReadingStatisticsFragment;
import com.cyvorio.rc.teacher.modules.homework.analyze.QuestionWeakFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SingleTextFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.ProjectionGuideFragment;
import com.cyvorio.rc.teacher.modules.homework.guide.QuestionCellGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.guide.QuestionTabGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.matches.CreateMatchesFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.CreateSudokuFragment;
import com.cyvorio.rc.teacher.modules.homework.matches.CreateTwentyFourPointMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.review.AssignReviewHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrPicPreviewFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.HomeworkOcrOverviewAdapter;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.GradientDrawableBuilder;
import com.cyvorio.rc.teacher.widgets.GuideBubblePopupWindow;
import com.cyvorio.rc.teacher.widgets.headviewpager.MagicHeaderViewPager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses can adjust behaviour through the protected hooks: shouldShowQuestionGrid,
 * onHeaderViewReady, applyHomeworkInfo, applyEnglishHomeworkInfo, isSpecialHomework,
 * updateTabStyle, refreshHeaderInfo, setHomeworkTypeLabel and loadHomeworkData.
 */
public class HomeworkDetailFragment extends BaseUIFragment<UIFragmentHelper> {

	/**
	 * Both values come from the arguments and are passed on when the homework is assigned again.
	 * onGet overwrites groupName with the scanned material's group name when a response carries
	 * OCR data.
	 */
	protected String groupId;
	protected String groupName;
	/**
	 * Looked up by name in onCreateImpl. Its observer gets permissionListener in
	 * onViewCreatedImpl, and the listener is removed again in onDestroyViewImpl.
	 */
	private PermissionService permissionService;


	private View rightIconView;
	private TextView typeView;
	protected TextView totalQuestionsView;
	protected TextView rightRateView;
	private TextView timeView;
	private TextView descView;

	/**
	 * Comes from the "homework_detail" argument and is shared by almost every method here.
	 * Response handlers overwrite its fields, including questionType, so checks made after a load
	 * see the server's values. Most code dereferences it without a null check, so callers must
	 * supply it.
	 */
	OnlineHomeworkInfo.HomeworkItem homeworkItem;

	protected ItemAdapter pagerAdapter;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Stays -1 until initTabsArea sets it to 0. After that selectTab keeps it equal to the visible
	 * page, and switchTab uses it to skip a click on the tab that is already showing.
	 */
	private int currentTab = -1;
	/**
	 * The "homework_type" argument. It is separate from homeworkItem.homeworkType, and both take
	 * part in deciding whether the assign-again button is shown.
	 */
	private int homeworkType;

	private MagicHeaderViewPager headerViewPager;
	private TextView titleView;

	protected TextView assignAgainButton;
	protected TextView detailButton;
	protected View dividerView;

	private View noSubmitView;
	protected TextView reportRequireView;
	private TextView endTimeView;

	protected TextView rightDescView;

	// OCR图片, 全部统一下拉展开, 展开内容根据不同作业展示不同的内容
	// layout
	private LinearLayout ocrContentLayout;
	private LinearLayout ocrExpandedLayout;
	private LinearLayout knowledgePointLayout;
	// 文本
	private TextView ocrContentText;
	private TextView ocrDescText;
	private TextView ocrExpandedText;
	// 图片
	private ImageView ocrImageView;
	private ImageView ocrExpandedImage;
	private RecyclerView ocrListView;

	private View tabLeftView;
	private TextView tabRightView;

	private View weakTabLayout;

	private View tabWeakView;

	private View recommendTipView;

	private GuideBubblePopupWindow guidePopup;
	/**
	 * Toggled by each click on ocrExpandedLayout. It decides whether that click expands the
	 * scanned-material section or collapses it.
	 */
	private boolean isOcrExpanded = false;

	private RelativeLayout pcQrLayout;
	private ImageView pcQrImageView;
	private ImageView pcQrCloseView;

	/**
	 * Set by a duplicate-name dialog's confirm callback just before loadData(7) or loadData(8).
	 * The matching onProcess case reads it to build the request.
	 */
	private ArrayList<DuplicateNameItem> duplicateNameItems;
	private boolean isSummerVacation;

	/**
	 * Computed from the submit counts in onGet and copied into the analysis info when request 10
	 * returns. Request 10 is started after they are set.
	 */
	private int correctCount;
	private int wrongCount;
	private int unansweredCount;

	/**
	 * Holds "submitted/total", for example "18/40". It is logged with the knowledge-point count
	 * when the analysis result arrives.
	 */
	private String submissionRateText;
	/**
	 * Answer time in seconds from the last submit-info response. Reassigning a sudoku match rounds
	 * it up to whole minutes.
	 */
	private int sudokuSeconds;

	private HomeworkOcrOverviewAdapter ocrOverviewAdapter;
	/**
	 * Stays null until a response carries OCR data. The click handlers check for null, so they do
	 * nothing before that.
	 */
	private OnlineHomeworkSubmitInfo.OcrInfo ocrInfo = null;

	/**
	 * Read and written through the pager's isHeaderPinned and setHeaderPinned overrides. The OCR
	 * expand click and OCR data without a group set it to true.
	 */
	private boolean isHeaderPinned = false;
	/**
	 * One-shot flag so event 600251 is logged only the first time page 1 is shown for paper
	 * oral-calculation homework.
	 */
	private boolean shouldLogPage = true;

	/**
	 * These three fields are filled from the OCR info in onGet and sent with the share-report
	 * arguments when the detail button is clicked in share mode.
	 */
	private ArrayList<String> homeworkImageUrls;
	private String homeworkContent;
	private String homeworkPage;

	/**
	 * Tracks the pages last given to pagerAdapter. finish and setVisibleToUser walk it to close
	 * the student list's tip popup. applyEnglishHomeworkInfo clears and refills this same list
	 * object.
	 */
	private List<BaseUIFragment> fragmentList = new ArrayList<BaseUIFragment>();

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// The service is fetched under the name "service_permission" and cast. The camera checks
		// in the projection flow go through it.
		permissionService = (PermissionService) getSystemService("service_permission");
		if (getArguments() != null) {
			homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("homework_detail");
			homeworkType = getArguments().getInt("homework_type");
			groupId = getArguments().getString("group_id");
			groupName = getArguments().getString("group_name");
			// Defaults to false when the key is absent. It hides the bottom buttons and the
			// assign-again button.
			isSummerVacation = getArguments().getBoolean("IS_SUMMER_VACATION_HOMEWORK", false);
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_homework_detail, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Registered before any click can request the camera permission, so the result reaches
		// permissionListener. onDestroyViewImpl undoes this.
		permissionService.getObserver().addListener(permissionListener);
		// The title is chosen from the argument data before any load. Paper oral calculation also
		// shows the class name as subtitle when one is present, and matches and sudoku get the
		// match-overview title.
		if (isPaperOralCalc()) {
			getUIFragmentHelper().getBoxTitleBar().setTitle("练习概览");
			if (!TextUtils.isEmpty(homeworkItem.className)) {
				getUIFragmentHelper().getBoxTitleBar().setSubTitle(homeworkItem.className);
			}
		} else if (isMatchesType() || isSudokuType()) {
			getUIFragmentHelper().getBoxTitleBar().setTitle("比赛概览");
		} else {
			getUIFragmentHelper().getBoxTitleBar().setTitle("练习概览");
		}
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		// Pull-to-refresh stays disabled. onGet still stops the spinner if it is running.
		refreshLayout.setEnabled(false);
		refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.blue_default));
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_root);

		// The child fragment manager ties the pages' lifecycle to this fragment.
		pagerAdapter = new ItemAdapter(getChildFragmentManager());
		// This anonymous subclass keeps the pinned state in the outer field, so the OCR handlers
		// and the pager read the same flag.
		headerViewPager = new MagicHeaderViewPager(getActivity()) {
			@Override
			public boolean isHeaderPinned() {
				return HomeworkDetailFragment.this.isHeaderPinned;
			}

			@Override
			public void setHeaderPinned(boolean pinned) {
				HomeworkDetailFragment.this.isHeaderPinned = pinned;
			}

			@Override
			protected void initTabsArea(LinearLayout frameLayout) {
				LinearLayout headerTabLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams tabCoverParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(55));
				LinearLayout headerTabView = (LinearLayout) View.inflate(getActivity(), R.layout.layout_homework_detail_tab, null);
				tabLeftView = headerTabView.findViewById(R.id.tab_l);
				tabRightView = (TextView) headerTabView.findViewById(R.id.tab_r);
				tabRightView.setText("答题统计");
				weakTabLayout = headerTabView.findViewById(R.id.ll_ch_weak);
				tabWeakView = headerTabView.findViewById(R.id.tab_w);
				recommendTipView = headerTabView.findViewById(R.id.tv_recommend);
				// The recommendation tip shows until the weak tab has been opened once. selectTab
				// case 2 saves the preference that hides it.
				if (PreferencesController.getBoolean("show_recommend_weak_question_tab", false))
					recommendTipView.setVisibility(View.GONE);
				else
					recommendTipView.setVisibility(View.VISIBLE);
				currentTab = 0;
				// Match homework hides the whole tab bar because its pager gets a single
				// student-list page.
				if (isMatchesType())
					headerTabLayout.setVisibility(View.GONE);
				// updateTabStyle runs here with the questionType from the arguments, before any
				// response has updated homeworkItem.
				updateTabStyle(((TextView) tabLeftView), tabRightView);
				tabLeftView.setSelected(true);
				tabRightView.setSelected(false);
				tabWeakView.setSelected(false);
				tabLeftView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
				tabRightView.setBackgroundColor(Color.parseColor("#f6f8fa"));
				tabWeakView.setBackgroundColor(Color.parseColor("#f6f8fa"));
				tabLeftView.setOnClickListener(tabClickListener);
				tabRightView.setOnClickListener(tabClickListener);
				tabWeakView.setOnClickListener(tabClickListener);
				// The container is attached to the frame first, then the inflated tabs fill it.
				// setTabsArea and setPagerSlidingTabStrip hand both views to the pager.
				frameLayout.addView(headerTabLayout, tabCoverParam);
				headerTabLayout.addView(headerTabView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				setTabsArea(headerTabLayout);
				setPagerSlidingTabStrip(headerTabView);
			}
		};
		// Keeps at most one page on each side of the current page alive.
		headerViewPager.setoffScreenPageLimit(1);
		headerViewPager.setPagerAdapter(pagerAdapter);
		layout.addView(headerViewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout headerLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_homework_detail_header, null);
		headerViewPager.addHeaderView(headerLayout);
		headerViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every page change, from a swipe or from switchTab, goes through selectTab, which
				// keeps currentTab and the tab colours in step with the pager.
				selectTab(position);
				if(isPaperOralCalc() && position == 1 && shouldLogPage) {
					BoxLogUtils.logEventWithParams("600251", null, true);
					shouldLogPage = false;
				}
			}
		});
		headerViewPager.setOnHeaderScrollListener(new MagicHeaderViewPager.OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(int top) {

			}
		});
		// The header views are looked up once here. refreshHeaderInfo and onGet rewrite them after
		// each load.
		knowledgePointLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_knowledge_point_layout);
		timeView = (TextView) headerLayout.findViewById(R.id.homework_detail_time);
		descView = (TextView) headerLayout.findViewById(R.id.homework_detail_desc);
		titleView = (TextView) headerLayout.findViewById(R.id.tv_homework_detail_title);
		typeView = (TextView) headerLayout.findViewById(R.id.homework_detail_type);
		totalQuestionsView = (TextView) headerLayout.findViewById(R.id.homework_detail_question_total);
		rightRateView = (TextView) headerLayout.findViewById(R.id.homework_detail_right_rate);
		rightIconView = headerLayout.findViewById(R.id.rl_homework_detail_right_icon);
		noSubmitView = headerLayout.findViewById(R.id.homework_detail_header_no_submit);
		reportRequireView = (TextView) headerLayout.findViewById(R.id.homework_report_require);
		endTimeView = (TextView) headerLayout.findViewById(R.id.homework_detail_end_time);
		rightDescView = (TextView) headerLayout.findViewById(R.id.homework_detail_right_desc);

		ocrContentLayout = (LinearLayout) headerLayout.findViewById(R.id.homework_ocr_content_layout);
		ocrContentText = (TextView) headerLayout.findViewById(R.id.tv_homework_ocr_content);
		ocrDescText = (TextView) headerLayout.findViewById(R.id.tv_homework_ocr_desc);
		ocrImageView = (ImageView) headerLayout.findViewById(R.id.ocr_homowork_img);
		ocrListView = (RecyclerView) headerLayout.findViewById(R.id.rv_ocr_list);
		ocrExpandedLayout = (LinearLayout) headerLayout.findViewById(R.id.ocr_expanded_layout);
		ocrExpandedText = (TextView) headerLayout.findViewById(R.id.ocr_expanded_tv);
		ocrExpandedImage = (ImageView) headerLayout.findViewById(R.id.ocr_expanded_img);

		pcQrLayout = (RelativeLayout) headerLayout.findViewById(R.id.rl_homework_detail_pc_qr);
		pcQrImageView = (ImageView) headerLayout.findViewById(R.id.iv_homework_detail_pc_qr);
		pcQrCloseView = (ImageView) headerLayout.findViewById(R.id.iv_homework_detail_pc_qr_quit);
		// The banner flags and URLs are stored per user id. The banner needs the show flag on, the
		// never-again flag off, and both URLs non-empty. If the show flag is off, the layout's own
		// visibility stays as it is.
		boolean showPcQrBanner = AppPreferences.getBoolean("SHOW_HOMEWORK_DETAIL_PC_QR_BANNER" + Utils.getCurrentUserId(), false);
		boolean notShowPcQrAnymore = AppPreferences.getBoolean("NOT_SHOW_HOMEWORK_DETAIL_PC_QR_BANNER_ANYMORE" + Utils.getCurrentUserId(), false);
		if (showPcQrBanner && !notShowPcQrAnymore) {
			String picUrl = AppPreferences.getString("PICURL_HOMEWORK_DETAIL_PC_QR_BANNER" + Utils.getCurrentUserId(), null);
			final String webUrl = AppPreferences.getString("WEBURL_HOMEWORK_DETAIL_PC_QR_BANNER" + Utils.getCurrentUserId(), null);
			if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(webUrl)) {
				pcQrLayout.setVisibility(View.VISIBLE);
				ImageUtil.displayImage(picUrl, pcQrImageView, R.drawable.default_campaign_bg);
				pcQrImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putString(WebFragment.WEBURL, webUrl);
						WebFragment wb = newFragment(getContext(), WebFragment.class);
						wb.setArguments(args);
						showFragment(wb);
					}
				});
				pcQrCloseView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pcQrLayout.setVisibility(View.GONE);
						// Closing the banner saves the never-again flag for this user, so later
						// screens skip the banner.
						AppPreferences.setValue("NOT_SHOW_HOMEWORK_DETAIL_PC_QR_BANNER_ANYMORE" + Utils.getCurrentUserId(), true);
					}
				});
			} else {
				pcQrLayout.setVisibility(View.GONE);
			}
		}

		ocrImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the first scanned image only when ocrInfo has a non-empty first URL.
				if (ocrInfo != null && ocrInfo.imageUrls != null && ocrInfo.imageUrls.size() > 0 && !TextUtils.isEmpty(ocrInfo.imageUrls.get(0)))
					openOcrPreview(ocrInfo.imageUrls.get(0));
			}
		});
		ocrExpandedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pinning happens on both expand and collapse clicks, so the pager keeps the
				// header in place while its height changes.
				isHeaderPinned = true;
				if (!isOcrExpanded) {
					isOcrExpanded = true;
					ocrExpandedImage.setImageResource(R.drawable.ocr_shrink_icon);
					ocrExpandedText.setText("收起");
					// When expanding, each part shows only if it has data. The content line needs
					// a groupId above 0, the description needs non-empty homeworkContent, and the
					// image grid needs a non-empty first image URL.
					if (ocrInfo != null) {
						if (ocrInfo.groupId > 0)
							ocrContentText.setVisibility(View.VISIBLE);
						else
							ocrContentText.setVisibility(View.GONE);
						if (TextUtils.isEmpty(ocrInfo.homeworkContent))
							ocrDescText.setVisibility(View.GONE);
						else
							ocrDescText.setVisibility(View.VISIBLE);
						if (ocrInfo.imageUrls != null && ocrInfo.imageUrls.size() > 0 && !TextUtils.isEmpty(ocrInfo.imageUrls.get(0)))
							ocrListView.setVisibility(View.VISIBLE);
						else
							ocrListView.setVisibility(View.GONE);
					} else {
						ocrListView.setVisibility(View.GONE);
						ocrDescText.setVisibility(View.GONE);
					}
				} else {
					isOcrExpanded = false;
					ocrExpandedImage.setImageResource(R.drawable.ocr_expanded_icon);
					ocrExpandedText.setText("展开");
					// Collapsing goes back to the summary line alone and hides the image grid and
					// the description.
					ocrContentText.setVisibility(View.VISIBLE);
					ocrListView.setVisibility(View.GONE);
					ocrDescText.setVisibility(View.GONE);
				}
			}
		});

		// Subclasses can bind extra header views here. It runs after the base views are bound and
		// before the first refreshHeaderInfo.
		onHeaderViewReady(headerLayout);

		// Subject "1" gets the range label. The next check needs subject "0", so at most one of
		// the two relabels applies.
		if (homeworkItem != null && "1".equals(homeworkItem.subjectType)) {
			titleView.setText("练习范围:");
		}

		if(homeworkItem != null && ("127".equals(homeworkItem.questionType) || "126".equals(homeworkItem.questionType)|| "30".equals(homeworkItem.questionType)) && "0".equals(homeworkItem.subjectType)) {
			titleView.setText("练习名称:");
		}

		View linearLayout=view.findViewById(R.id.ll_bottom_root);

		// Reading and summer-vacation homework hide the whole bottom bar, including the detail and
		// assign-again buttons.
		if (isReadingHomework() || isSummerHomework())
			linearLayout.setVisibility(View.GONE);
		else
			linearLayout.setVisibility(View.VISIBLE);

		dividerView = view.findViewById(R.id.divider);
		assignAgainButton = ((TextView) view.findViewById(R.id.btn_assign_again));
		detailButton = (TextView) view.findViewById(R.id.homework_detail_btn);
		detailButton.setOnClickListener(new View.OnClickListener() {
			// reportState 0 opens the share-notification page; any other state opens the report
			// web page. Both paths then log jz0105 with the user key as the map key and the
			// homework id as the value.
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<>();
				map.put("subject", homeworkItem.subjectType);
				map.put("homeworkType", "" + homeworkItem.homeworkType);
				if (homeworkItem.reportState == 0) {
					UmengUtils.onEvent(UmengUtils.SHARE_REPORT, map);
					BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.REPORT_CLICK, map, false);
					BoxLogUtils.logEvent("hzxx136");
					Bundle args = new Bundle();
					args.putString("homeworkId", homeworkItem.homeworkId);
					args.putString("subject_type", homeworkItem.subjectType);
					args.putBoolean("from_share_homework_notification", true);
					// groupName may already be the OCR group name from onGet. The image URLs,
					// content and page text are null until an OCR response has filled them.
					args.putString("homework_name", groupName);
					args.putSerializable("homework_img_url", homeworkImageUrls);
					args.putString("homework_content", homeworkContent);
					args.putString("homework_page", homeworkPage);
					// questionType "50" and "40" both send assign type 16, and "50" also sets
					// from_ocr_recommend_exercise. "126" sends 32 and "127" sends 31. The
					// comparisons don't overlap, so at most one block runs.
					if (TextUtils.equals("50", homeworkItem.questionType)){
						args.putInt("homework_assign_type", 16);
						args.putString("homework_type", "16");
						args.putBoolean("from_ocr_recommend_exercise", true);
					}

					if(TextUtils.equals("40",homeworkItem.questionType)){
						args.putInt("homework_assign_type", 16);
						args.putString("homework_type", "16");
					}

					if (TextUtils.equals("126", homeworkItem.questionType)){
						args.putInt("homework_assign_type", 32);//期中复习
					}
					if (TextUtils.equals("127", homeworkItem.questionType)){
						args.putInt("homework_assign_type", 31);//期末复习
					}
					HomeworkNotificationFragment htf = newFragment(getActivity(), HomeworkNotificationFragment.class);
					htf.setArguments(args);
					showFragment(htf);
				} else {
					map.put("dictationType", homeworkItem.questionType);
					BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.REPORT_CLICK, map, true);
					BoxLogUtils.logEventWithParams("600254", map, true);
					BoxLogUtils.logEvent("hzxx137");
					UmengUtils.onEvent(UmengUtils.VIEW_REPORT, map);
					// Sets the invite popup code by subject. onDestroyViewImpl later calls
					// fetchInvitePop on the same manager.
					showShareDialog();
					Bundle bundle = new Bundle();
					bundle.putString(WebFragment.TITLE, "练习报告");
					// The report URL is built from homeworkItem.reportId, which onGet refreshes
					// from each response.
					bundle.putString(WebFragment.WEBURL, OnlineServices.getHomeworkReportUrl(homeworkItem.reportId));
					WebFragment wb = newFragment(getActivity(), WebFragment.class);
					wb.setArguments(bundle);
					showFragment(wb);
					logEvent("hzxx093");
				}
				HashMap<String, String> map1 = new HashMap<>();
				map1.put(App.getUserInfo().userKey, homeworkItem.homeworkId);
				BoxLogUtils.logEventWithParams("jz0105", map1, false);
			}
		});
		// Only one branch of this chain runs. Example: argument type 2 with item type 0 fails the
		// third test because (2 == 4 || 0 != 0) is false, so the last branch wires the button.
		// With item type 1, both bracketed tests pass, and a non-match homework hides the button
		// and divider.
		if (TextUtils.equals("34", homeworkItem.questionType)) {
			View viewA = view.findViewById(R.id.btn_assign_again);
			viewA.setVisibility(View.GONE);
			View viewB = view.findViewById(R.id.divider);
			viewB.setVisibility(View.GONE);
		} else if (isSummerVacation) {
			View viewA = view.findViewById(R.id.btn_assign_again);
			viewA.setVisibility(View.GONE);
			View viewB = view.findViewById(R.id.divider);
			viewB.setVisibility(View.GONE);
		} else if (homeworkType != 1 && (homeworkType == 4 || homeworkItem.homeworkType != 0)
				&& (homeworkType == 4 || homeworkItem.homeworkType != 5)) {
			if (isMatchesType() || isSudokuType()) {
				View viewA = view.findViewById(R.id.btn_assign_again);
				viewA.setVisibility(View.VISIBLE);
				// For matches and sudoku the assign-again button takes the whole bar, so the
				// detail button and divider are hidden.
				view.findViewById(R.id.btn_assign_again).setOnClickListener(tabClickListener);
				View viewB = view.findViewById(R.id.divider);
				viewB.setVisibility(View.GONE);
				View viewC = view.findViewById(R.id.homework_detail_btn);
				viewC.setVisibility(View.GONE);
			} else {
				View viewA = view.findViewById(R.id.btn_assign_again);
				viewA.setVisibility(View.GONE);
				View viewB = view.findViewById(R.id.divider);
				viewB.setVisibility(View.GONE);
			}
		} else if (TextUtils.equals(homeworkItem.subjectType, "2") && homeworkType == 1) {
			View viewA = view.findViewById(R.id.btn_assign_again);
			viewA.setVisibility(View.GONE);
			View viewB = view.findViewById(R.id.divider);
			viewB.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.btn_assign_again).setOnClickListener(tabClickListener);
		}

		// 不支持再次布置的练习隐藏按钮
		if(!homeworkItem.canAssignAgain){
			View viewA = view.findViewById(R.id.btn_assign_again);
			viewA.setVisibility(View.GONE);
			View viewB = view.findViewById(R.id.divider);
			viewB.setVisibility(View.GONE);
		}

		// Fills the header from the argument data so something shows before the network answers.
		// The load that follows redraws it.
		refreshHeaderInfo();

		headerViewPager.setCurrentItem(0);
		loadHomeworkData();
	}

	/**
	 * Picks one request id. Order matters because the first match wins: a classic-poem
	 * questionType goes to 11 even when its subject is "1". The paper oral-calculation check comes
	 * after the subject checks, so it applies only to subjects other than "1" and "2".
	 * onFriendsDataChange also calls this to reload.
	 */
	protected void loadHomeworkData() {
		if (TextUtils.equals(homeworkItem.questionType, "1001")) {
			loadData(13, 1);
		} else if (TextUtils.equals(homeworkItem.questionType, "1002")) {
			loadData(12, 1);
		} else if (Utils.isClassicPoemType(homeworkItem.questionType) || TextUtils.equals(homeworkItem.questionType, "1003")) {
			loadData(11, 1);
		} else if (TextUtils.equals(homeworkItem.subjectType, "1")) {
			loadData(9, 1);
		} else if (TextUtils.equals(homeworkItem.subjectType, "2")) {
			if (TextUtils.equals(homeworkItem.questionType, "35")) {
				loadData(3, 1);
			} else if (TextUtils.equals(homeworkItem.questionType, "3006") || TextUtils.equals(homeworkItem.questionType, "3009")) {
				loadData(14, 2);
			} else {
				loadData(4, 2);
			}

		} else if (TextUtils.equals(homeworkItem.questionType, "39")) {
			loadData(5, 1);
		} else if (isPaperOralCalc()) {
			// 纸质口算加载6
			loadData(6, 1);
		} else if (isSudokuType()) {
			loadData(15, 1);
		} else if (isMatchesType()) {
			loadData(16, 1);
		} else {
			// 如果不是语文和英语作业, 请求1号接口
			loadData(1, 1);
		}
	}

	@Override
	public BaseObject onProcess(int id, int pageNum, Object... objects) {
		super.onProcess(id, pageNum, objects);
		switch (id) {
			case 1: {
				// Ids 3 and 9 use the same submit-info URL. Id 15 uses a differently named
				// builder.
				String url = OnlineServices.homeworkSubmitResultUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 3: {
				String url = OnlineServices.getSubjectSubmitInfoUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 4: {
				String url = OnlineServices.buildDailyHomeworkSubmitStatsUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineEnglishHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineEnglishHomeworkSubmitInfo());
			}
			case 5: {
				String url = OnlineServices.getExerciseSubmitInfoUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 6: {
				String url = OnlineServices.getPaperOralSubmitInfoUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 7: {
				String url = OnlineServices.getNoticeStudentUrl();
				// Posts the items the teacher confirmed in the dialog, together with the class id.
				ArrayList<KeyValuePair> params = OnlineServices.getNoticeStudentParams(duplicateNameItems, homeworkItem.classId);
				LogUtil.d("dev_log", "noticeStudentParams: " + params);
				DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.post(url, params, new BaseObject());
			}
			case 8: {
				String url = OnlineServices.getDeleteStudentUrl();
				StringBuilder builder = new StringBuilder();
				// Student ids are joined with commas, so the request gets one joined string. An
				// empty selection sends an empty string.
				for (DuplicateNameItem nameItem : duplicateNameItems) {
					// For example, items with student ids [3, 5] and [9] give "3,5,9". The comma
					// goes in only once the builder already holds text.
					for (Integer studentId : nameItem.studentIds) {
						builder.append(builder.length() > 0 ? "," : "").append(studentId);
					}
				}
				ArrayList<KeyValuePair> paramList = OnlineServices.getDeleteStudentParams(builder.toString(), homeworkItem.classId);
				DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.post(url, paramList, new BaseObject());
			}
			case 9: {
				String url = OnlineServices.getSubjectSubmitInfoUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 10: {
				// Analysis for paper oral calculation. onGet starts it from the submit-info
				// result, after the counts it needs are set.
				String url = OnlineServices.getOcrLearningAnalysisUrl("1", homeworkItem.homeworkId);
				DataAcquirer<OnlineOcrAnalysisInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineOcrAnalysisInfo());
			}
			case 11: {
				String url = OnlineServices.getPoemSubmitInfoUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 12: {
				String url = OnlineServices.classReadingResultUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineReadingHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				// The only request parsed into OnlineReadingHomeworkSubmitInfo. onGet case 12
				// casts to that type.
				return dataAcquirer.get(url, new OnlineReadingHomeworkSubmitInfo());
			}
			case 13: {
				String url = OnlineServices.personalReadingResultUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 14: {
				String url = OnlineServices.getDictationSubmitInfoUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineEnglishHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineEnglishHomeworkSubmitInfo());
			}
			case 15: {
				String url = OnlineServices.getHomeworkSubmitResultUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineHomeworkSubmitInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineHomeworkSubmitInfo());
			}
			case 16: {
				String url = OnlineServices.matchResultUrl(homeworkItem.homeworkId);
				DataAcquirer<OnlineMatchesResultInfo> dataAcquirer = new DataAcquirer<>();
				return dataAcquirer.get(url, new OnlineMatchesResultInfo());
			}
		}
		return null;
	}

	@Override
	public void onGet(int id, int pageNum, BaseObject result, Object... objects) {
		super.onGet(id, pageNum, result, objects);
		if (!isInited()) {
			return;
		}
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		switch (id) {
			// Each of these ids parses into OnlineHomeworkSubmitInfo, so they share one handler.
			case 1:
			case 3:
			case 5:
			case 6:
			case 9:
			case 11:
			case 15: {
				final OnlineHomeworkSubmitInfo info = (OnlineHomeworkSubmitInfo) result;

				sudokuSeconds = info.answerSeconds;

				// Overwrites homeworkItem, including questionType, and redraws the header.
				// isPaperOralCalc and the other checks below therefore use the server's values.
				updateHomeworkItem(result);

				if(info != null && info.ocrInfo != null){
					ocrInfo = info.ocrInfo;
					groupName = info.ocrInfo.groupName;
					homeworkContent = info.ocrInfo.homeworkContent;
					// Image URLs replace the earlier list only when the response has at least one.
					// Page numbers [12, 13] give "第12、13页".
					if(info.ocrInfo.imageUrls != null && info.ocrInfo.imageUrls.size() > 0)
						homeworkImageUrls = info.ocrInfo.imageUrls;
					if(ocrInfo.pageNumbers != null && ocrInfo.pageNumbers.size() > 0){
						StringBuffer pageBuffer = new StringBuffer();
						pageBuffer.append("第");
						int size = ocrInfo.pageNumbers.size();
						for (int i = 0; i < size; i++) {
							pageBuffer.append(ocrInfo.pageNumbers.get(i));
							if (i != size - 1)
								pageBuffer.append("、");
						}
						pageBuffer.append("页");
						homeworkPage = pageBuffer.toString();
					}
				}

				// Example: submitCount "30", totalCount "40" and allRightCount 18 give wrongCount
				// 12 and unansweredCount 10. If either string can't be parsed, the fields keep
				// their earlier values.
				correctCount = info.allRightCount;
				try {
					wrongCount = Integer.valueOf(info.submitCount) - correctCount;
					unansweredCount = Integer.valueOf(info.totalCount) - Integer.valueOf(info.submitCount);
				} catch (Exception e) {
				}
				List<BaseUIFragment> fragments = new ArrayList<>();
				homeworkItem.reportId = info.reportId;
				submissionRateText = info.submitCount + "/" + info.totalCount;
				animateScore(info.rightRate);
				// Each page gets a copy of this fragment's arguments plus the request id as
				// HomeWorkKind and the full response.
				Bundle args = new Bundle(
						getArguments());
				args.putInt("HomeWorkKind", id);
				args.putParcelable("online_homework_submit_info", info);
				HomeworkStudentListFragment homeworkStudentListFragment = newFragment(
						getActivity(), HomeworkStudentListFragment.class);
				homeworkStudentListFragment.setArguments(args);
				homeworkStudentListFragment.setAnimationType(AnimType.ANIM_NONE);
				QuestionGridFragment gridFragment = newFragment(getActivity(), QuestionGridFragment.class);
				gridFragment.setArguments(args);
				gridFragment.setAnimationType(AnimType.ANIM_NONE);
				fragments.add(homeworkStudentListFragment);
				logEvent("hzxx090");
				// Other homework gets the student list and, when the hook allows, the question
				// grid. Paper oral calculation gets the student list and an analysis page, then
				// loads request 10 to fill that page.
				if(!isPaperOralCalc()) {
					if(shouldShowQuestionGrid())
						fragments.add(gridFragment);
				} else {
					// noSubmitView is visible only when refreshHeaderInfo found no submissions.
					// The server's requirement text then replaces the default message.
					if (noSubmitView.getVisibility() == View.VISIBLE) {
						reportRequireView.setVisibility(View.VISIBLE);
						reportRequireView.setText(info.reportRequire);
					}
					HomeworkAnalysisFragment analysisFragment = newFragment(
							getActivity(), HomeworkAnalysisFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("homework_type", "" + homeworkItem.homeworkType);
					bundle.putString("homework_id", homeworkItem.homeworkId);
					bundle.putString("bundle_args_class_id", homeworkItem.classId);
					analysisFragment.setArguments(bundle);
					fragments.add(analysisFragment);
					loadData(10, 1);
					ocrExpandedImage.setImageResource(R.drawable.ocr_expanded_icon);
					ocrExpandedText.setText("展开");
					// The OCR header has two forms. With a group, it shows the book name and
					// pages. Without one, it shows the content text or an image count.
					if(info.ocrInfo != null){
						ocrListView.setVisibility(View.GONE);
						if(ocrInfo.groupId > 0){
							if(ocrInfo.pageNumbers != null && ocrInfo.pageNumbers.size() > 0) {
								StringBuffer buffer = new StringBuffer();
								// Example: group "Maths" with pages [12, 13] gives
								// "《Maths》第12、13页". With no page numbers it shows only "《Maths》".
								buffer.append("《" + ocrInfo.groupName + "》第");
								int size = ocrInfo.pageNumbers.size();
								for (int i = 0;i < size; i++) {
									buffer.append(ocrInfo.pageNumbers.get(i));
									if(i != size - 1)
										buffer.append("、");
								}
								buffer.append("页");
								ocrContentText.setText(buffer.toString());
							} else
								ocrContentText.setText("《" + ocrInfo.groupName + "》");
							// The description is prepared but stays hidden until the expand click
							// shows it.
							ocrDescText.setVisibility(View.GONE);
							if(!TextUtils.isEmpty(ocrInfo.homeworkContent))
								ocrDescText.setText(ocrInfo.homeworkContent);
							if(ocrInfo.imageUrls != null && ocrInfo.imageUrls.size() > 0){
								// A three-column grid of thumbnails. Tapping one previews the
								// image at the index the adapter stored under tag_second.
								GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
								ocrListView.setLayoutManager(layoutManager);
								ocrOverviewAdapter = new HomeworkOcrOverviewAdapter(getActivity(), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int index = (Integer) v.getTag(R.id.tag_second);
										String imagePath = (String) ocrOverviewAdapter.getItem(index);
										openOcrPreview(imagePath);
									}
								});
								ocrListView.setAdapter(ocrOverviewAdapter);
								ocrOverviewAdapter.setItems(ocrInfo.imageUrls);
							}
							// With nothing to expand (no content and no first image), the expand
							// control is hidden.
							if(TextUtils.isEmpty(ocrInfo.homeworkContent)
									&& (ocrInfo.imageUrls == null || ocrInfo.imageUrls.size() == 0 || TextUtils.isEmpty(ocrInfo.imageUrls.get(0))))
								ocrExpandedLayout.setVisibility(View.GONE);
						} else {
							// Material without a group pins the header.
							isHeaderPinned = true;
							if(ocrInfo.imageUrls != null && ocrInfo.imageUrls.size() > 0){
								GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
								ocrListView.setLayoutManager(layoutManager);
								ocrOverviewAdapter = new HomeworkOcrOverviewAdapter(getActivity(), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int index = (Integer) v.getTag(R.id.tag_second);
										String imagePath = (String) ocrOverviewAdapter.getItem(index);
										openOcrPreview(imagePath);
									}
								});
								ocrListView.setAdapter(ocrOverviewAdapter);
								ocrOverviewAdapter.setItems(ocrInfo.imageUrls);
							}
							// Example: empty content with 4 images gives "包含4张图片". Empty content
							// with no images leaves the text unchanged.
							if(TextUtils.isEmpty(ocrInfo.homeworkContent)) {
								if(ocrInfo.imageUrls != null && ocrInfo.imageUrls.size() > 0)
									ocrContentText.setText("包含" + ocrInfo.imageUrls.size() + "张图片");
							} else
								ocrContentText.setText(ocrInfo.homeworkContent);
							if(ocrInfo.imageUrls == null || ocrInfo.imageUrls.size() == 0 || TextUtils.isEmpty(ocrInfo.imageUrls.get(0))){
								ocrDescText.setVisibility(View.VISIBLE);
								// With no images, the expand control is worth showing only if the
								// description runs past one line. The line count exists only after
								// layout, so it is checked just before the next draw.
								ViewTreeObserver observer = ocrDescText.getViewTreeObserver();
								observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
									@Override
									public boolean onPreDraw() {
										// The listener removes itself so it runs once. Returning
										// false cancels that one draw pass, so the changed
										// visibilities show on the next frame.
										ocrDescText.getViewTreeObserver().removeOnPreDrawListener(this);
										if(ocrDescText.getLineCount() <= 1) {
											ocrDescText.setVisibility(View.GONE);
											ocrExpandedLayout.setVisibility(View.GONE);
										} else {
											ocrDescText.setVisibility(View.GONE);
											ocrExpandedLayout.setVisibility(View.VISIBLE);
										}
										return false;
									}
								});
								// The text is set after the listener is added but before the draw,
								// so getLineCount measures this content.
								ocrDescText.setText(ocrInfo.homeworkContent);
							} else {
								ocrDescText.setVisibility(View.GONE);
								ocrDescText.setText(ocrInfo.homeworkContent);
							}
						}
					}
				}
				// The weak-question page is added after the other pages, and the weak tab is shown
				// for it.
				if (info.weakQuestionInfo != null && info.weakQuestionInfo.questions.isEmpty() == false) {
					weakTabLayout.setVisibility(View.VISIBLE);
					QuestionWeakFragment questionWeakFragment = newFragment(getActivity(), QuestionWeakFragment.class);
					questionWeakFragment.setArguments(args);
					questionWeakFragment.setAnimationType(AnimType.ANIM_NONE);
					fragments.add(questionWeakFragment);
				}
				// Replaces all pager pages and keeps fragmentList pointing at the same list.
				pagerAdapter.setFragments(fragments);
				fragmentList = fragments;

				// Duplicate names come before confirm items. Confirming duplicates sends request
				// 8, which deletes the selected students. Confirming the other list sends request
				// 7, which notifies them.
				if (!info.duplicateItems.isEmpty()) {
					DuplicateNameDialog dialog = new DuplicateNameDialog(info.duplicateItems, 2);
					dialog.setConfirmClickListener(new DuplicateNameDialog.ConfirmClickListener() {
						@Override
						public void onConfirmClick(ArrayList<DuplicateNameItem> duplicateNameItems) {
							HomeworkDetailFragment.this.duplicateNameItems = duplicateNameItems;
							loadData(8, 2);
						}
					});
					dialog.show(getFragmentManager(), "");
				} else if (!info.confirmItems.isEmpty()) {
					DuplicateNameDialog dialog = new DuplicateNameDialog(info.confirmItems, 1);
					dialog.setConfirmClickListener(new DuplicateNameDialog.ConfirmClickListener() {
						@Override
						public void onConfirmClick(ArrayList<DuplicateNameItem> duplicateNameItems) {
							HomeworkDetailFragment.this.duplicateNameItems = duplicateNameItems;
							loadData(7, 2);
						}
					});
					dialog.show(getFragmentManager(), "");
				}
				break;
			}
			case 4:
			case 14: {
				// Dictation and daily English results have their own type and page set.
				applyEnglishHomeworkInfo(result);
				break;
			}
			case 7: {
				ToastUtil.showToast(getActivity(), "提示成功");
				break;
			}
			case 8: {
				ToastUtil.showToast(getActivity(), "删除成功");
				break;
			}
			case 10: {
				// Copies the counts computed from the submit info into the analysis result and
				// passes it to the friend fragments. getFriendsTags lists
				// HomeworkAnalysisFragment.
				final OnlineOcrAnalysisInfo info = ((OnlineOcrAnalysisInfo) result);
				Bundle args = new Bundle(getArguments());
				args.putString("friend_action", "friend_msg_action_for_analysis");
				info.correctCount = this.correctCount;
				info.wrongCount = this.wrongCount;
				info.unansweredCount = this.unansweredCount;
				args.putSerializable("online_ocr_analysis_info", info);
				notifyFriendsDataChange(args);
				final HashMap<String, String> eventMap = new HashMap<>();
				eventMap.put("knowNumber", "" + info.knowledgeCount);
				eventMap.put("submissionRate", submissionRateText);
				BoxLogUtils.logEventWithParams("600415", eventMap, false);
				break;
			}
			case 12: {
				List<BaseUIFragment> fragments = new ArrayList<>();
				final OnlineReadingHomeworkSubmitInfo readingSubmitInfo = (OnlineReadingHomeworkSubmitInfo) result;
				homeworkItem.reportId = readingSubmitInfo.reportId;
				// Reading results don't go through updateHomeworkItem. The question count comes
				// from the overview list size, and the header is redrawn here.
				homeworkItem.questionCount = readingSubmitInfo.overviewData.size();
				refreshHeaderInfo();
				animateScore(readingSubmitInfo.rightRate);
				Bundle args = new Bundle(getArguments());
				args.putSerializable("readingSubmitInfo", readingSubmitInfo);
				HomeworkStudentListFragment homeworkStudentListFragment = newFragment(getActivity(), HomeworkStudentListFragment.class);
				homeworkStudentListFragment.setArguments(args);
				homeworkStudentListFragment.setAnimationType(AnimType.ANIM_NONE);
				QuestionReadingStatisticsFragment readingStatisticsFragment = newFragment(getActivity(), QuestionReadingStatisticsFragment.class);
				readingStatisticsFragment.setArguments(args);
				readingStatisticsFragment.setAnimationType(AnimType.ANIM_NONE);
				fragments.add(homeworkStudentListFragment);
				fragments.add(readingStatisticsFragment);
				pagerAdapter.setFragments(fragments);
				fragmentList = fragments;
				logEvent("hzxx090");
				break;
			}
			case 13: {
				final OnlineHomeworkSubmitInfo submitInfo = (OnlineHomeworkSubmitInfo) result;
				updateHomeworkItem(result);
				homeworkItem.reportId = submitInfo.reportId;
				List<BaseUIFragment> fragments = new ArrayList<>();
				animateScore(submitInfo.rightRate);
				Bundle args = new Bundle(getArguments());
				args.putParcelable("online_homework_submit_info", submitInfo);
				HomeworkStudentListFragment homeworkStudentListFragment = newFragment(getActivity(), HomeworkStudentListFragment.class);
				homeworkStudentListFragment.setArguments(args);
				homeworkStudentListFragment.setAnimationType(AnimType.ANIM_NONE);
				fragments.add(homeworkStudentListFragment);
				// Personal reading has only the student list, so the right tab is hidden.
				tabRightView.setVisibility(View.GONE);
				pagerAdapter.setFragments(fragments);
				fragmentList = fragments;
				logEvent("hzxx090");
				break;
			}
			case 16: {
				final OnlineMatchesResultInfo info = (OnlineMatchesResultInfo) result;
				refreshHeaderInfo();
				applyHomeworkInfo(result);
				// Match results have no all-right count, so wrongCount equals submitCount.
				// Example: "25" submitted of "30" gives 25 wrong and 5 unanswered.
				correctCount = 0;
				try {
					wrongCount = Integer.valueOf(info.submitCount) - correctCount;
					unansweredCount = Integer.valueOf(info.totalCount) - Integer.valueOf(info.submitCount);
				} catch (Exception e) {
				}
				List<BaseUIFragment> fragments = new ArrayList<>();
				// Matches have no report, so the id is cleared. The response gets the homework id
				// before being passed to the student list.
				homeworkItem.reportId = "";
				info.homeworkId = homeworkItem.homeworkId;
				submissionRateText = info.submitCount + "/" + info.totalCount;
				animateScore(info.rightRate);
				Bundle args = new Bundle(getArguments());
				args.putInt("HomeWorkKind", id);
				args.putParcelable("online_homework_submit_info", info);
				HomeworkStudentListFragment homeworkStudentListFragment = newFragment(getActivity(), HomeworkStudentListFragment.class);
				homeworkStudentListFragment.setArguments(args);
				homeworkStudentListFragment.setAnimationType(AnimType.ANIM_NONE);
				fragments.add(homeworkStudentListFragment);
				logEvent("hzxx090");
				pagerAdapter.setFragments(fragments);
				fragmentList = fragments;
				break;
			}
		}
		// Runs after every result, including 7, 8 and 10. showQuestionTabGuide checks its own
		// preference, so the guide shows once per user.
		if(!isSpecialHomework() && id != 13 && id != 14) {
			showQuestionTabGuide();
		}
		// The bubble over the right tab shows while the per-user flag is true and only once per
		// fragment instance. Opening page 1 clears the flag.
		if(AppPreferences.getBoolean("show_offline_homework_guide" + Utils.getCurrentUserId(), true)
				&& isPaperOralCalc()
				&& guidePopup == null) {
			guidePopup = new GuideBubblePopupWindow(getActivity(), "新增学情分析，可以查看知识点掌握情况和错题统计啦！", R.drawable.bg_guide_popu);
			guidePopup.show(tabRightView, -UIUtils.dip2px(71f), 0);
		}
	}

	private void logEvent(String eventId) {
		// Logs only for subject "1" and adds the class id and questionType as parameters.
		if(TextUtils.equals(homeworkItem.subjectType, "1"))
			BoxLogUtils.logEventWithParams(eventId, BoxLogUtils.ChineseSubjectLog.buildParams(homeworkItem.classId, homeworkItem.questionType), false);
	}

	@Override
	public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arg) {
		return new Class[]{HomeworkAnalysisFragment.class};
	}

	/**
	 * Subclasses return false to leave the question grid out of the pager.
	 */
	protected boolean shouldShowQuestionGrid() {
		return true;
	}

	protected void onHeaderViewReady(View headerView) {

	}

	protected boolean isSpecialHomework() {
		// Special homework skips the question-tab guide in onGet.
		boolean isSpecial = isPaperOralCalc() || isNaturalSpelling();
		return isSpecial;
	}

	private boolean isNaturalSpelling() {
		if (homeworkItem == null) return false;
		return TextUtils.equals(homeworkItem.questionType, "3001");
	}

	/**
	 * Like the other type checks, this returns false for a null item, so the checks can run before
	 * arguments are read.
	 */
	private boolean isPaperOralCalc() {
		if (homeworkItem == null) return false;
		return TextUtils.equals(homeworkItem.questionType, "40");
	}

	/**
	 * Covers classic poems and the three reading codes 1001, 1002 and 1003. These hide the bottom
	 * bar and change the count unit in the header.
	 */
	private boolean isReadingHomework() {
        if (homeworkItem == null) return false;
        return Utils.isClassicPoemType(homeworkItem.questionType)
                || TextUtils.equals(homeworkItem.questionType, "1001")
                || TextUtils.equals(homeworkItem.questionType, "1002")
				|| TextUtils.equals(homeworkItem.questionType, "1003");

    }

    private boolean isSummerHomework() {
		// A null item gives false even when the summer-vacation argument was true.
		if (homeworkItem == null) return false;
		return isSummerVacation;
	}

    private boolean isClassOrPersonalReading() {
        if (homeworkItem == null) return false;
        return TextUtils.equals(homeworkItem.questionType, "1002")
                || TextUtils.equals(homeworkItem.questionType, "1001");
    }

	private boolean isMatchesType(){
		if(homeworkItem == null)
			return false;
		// These two checks test homeworkItem.homeworkType. The reassign switch for sudoku tests
		// questionType values.
		return homeworkItem.homeworkType == 2;
	}

	private boolean isSudokuType(){
		if(homeworkItem == null)
			return false;
		return homeworkItem.homeworkType == 3001;
	}

	/**
	 * Renames the right tab for paper oral calculation and hides it for questionType "3001" and
	 * "3009". It is called from initTabsArea only, so it sees the questionType from the arguments.
	 */
	protected void updateTabStyle(TextView tabLeftView, TextView tabRightView2) {
		if (isPaperOralCalc()) {
			tabRightView2.setText("学情分析");
		}
		if (TextUtils.equals("3001", homeworkItem.questionType)) {
			tabRightView2.setVisibility(View.GONE);
		}

		tabLeftView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
		tabRightView2.setBackgroundColor(Color.parseColor("#f6f8fa"));

		if (TextUtils.equals("3009", homeworkItem.questionType)) {
			tabRightView2.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the three tabs and the assign-again button, and dispatches on the clicked view's
	 * id.
	 */
	protected View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tab_l:
					switchTab(0);
					break;
				case R.id.tab_r:
					switchTab(1);
					break;
				case R.id.tab_w:
					switchTab(2);
					break;
				case R.id.btn_assign_again:
					BoxLogUtils.logEvent("hzxx135");
					// Homework types 0 and 1 and matches reassign through SelectClassFragment.
					// Sudoku types reopen the matching create page by questionType. Type 5 reopens
					// the review assignment.
					if (homeworkItem.homeworkType == 0 || homeworkItem.homeworkType == 1 || isMatchesType()) {
						HashMap<String, String> map = new HashMap<>();
						map.put("subject", homeworkItem.subjectType);
						map.put("homeworkType", "" + homeworkItem.homeworkType);
						map.put("questionType", homeworkItem.questionType);
						UmengUtils.onEvent(EventConsts.homeworkReassignClicked, map);
						BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.ASSIGN_AGAIN, map, false);
						// The create pages read these preferences. questionType "35" with homework
						// type 0 gets assign type 11, other type-0 homework gets 1, and the rest
						// get 2.
						PreferencesController.putInt("homework_type", 1);
						if(homeworkItem.homeworkType == 0){
							if ("35".equals(homeworkItem.questionType)) {//课前预习
								PreferencesController.putInt("homework_assign_type", 11);
							} else {
								PreferencesController.putInt("homework_assign_type", 1);
							}
						} else {
							PreferencesController.putInt("homework_assign_type", 2);
						}

						Bundle bundle = new Bundle();
						bundle.putBoolean("reuse", true);
						bundle.putString("homework_id", homeworkItem.homeworkId);
						bundle.putString("subject_type", homeworkItem.subjectType);
						bundle.putString("group_id", groupId);
						bundle.putString("group_name", groupName);
						bundle.putInt("homework_type", homeworkItem.homeworkType);
						bundle.putString("assigned_class_id", homeworkItem.classId);
						// The source tag stays null unless questionType is "3007" or a thirteen
						// code.
						String from = null;
						if ("3007".equals(homeworkItem.questionType))
							from = "homework_type_english_word_hero";
						else if (Utils.isThirteenCode(homeworkItem.questionType))
							from = "homework_type_reading";
						bundle.putString("from", from);
						bundle.putString("homework_type_homeworkquestiontype", homeworkItem.questionType);
						SelectClassFragment dialog = newFragment(getContext(), SelectClassFragment.class);
						dialog.setArguments(bundle);
						showFragment(dialog);
					} else if(isSudokuType()) {
						switch (homeworkItem.questionType){
							case "2001":
								Bundle bund2 = new Bundle();
								bund2.putInt("question_num", homeworkItem.questionCount);
								bund2.putString("assigned_class_id", homeworkItem.classId);
								bund2.putBoolean("is_from_reuse", true);
								bund2.putString("match_id", homeworkItem.homeworkId);
								CreateMatchesFragment createMatchesFragment = (CreateMatchesFragment) Fragment.instantiate(getActivity(), CreateMatchesFragment.class.getName(), bund2);
								showFragment(createMatchesFragment);
								break;
							case "2002":
								Bundle bund = new Bundle();
								bund.putInt("TWENTY_FOUR_POINT_QUESTION_NUM", homeworkItem.questionCount);
								bund.putString("TWENTY_FOUR_POINT_GRADE_NAME", homeworkItem.className);
								bund.putString("TWENTY_FOUR_POINT_SECTION_ID", homeworkItem.homeworkId);
								bund.putBoolean("is_from_reuse", true);
								CreateTwentyFourPointMatchFragment twentyFourPointMatchFragment = (CreateTwentyFourPointMatchFragment) Fragment.instantiate(getActivity(), CreateTwentyFourPointMatchFragment.class.getName(), bund);
								showFragment(twentyFourPointMatchFragment);
								break;
							case "2003":
								Bundle bundle1 = new Bundle();
								bundle1.putString("assigned_class_id", homeworkItem.classId);
								bundle1.putBoolean("is_from_reuse", true);
								bundle1.putString("match_id", homeworkItem.homeworkId);
								// Rounds the answer time up to whole minutes. Example: 130 seconds
								// gives 3 and 120 seconds gives 2.
								bundle1.putInt("Susoku_time", sudokuSeconds % 60 == 0
										? sudokuSeconds / 60 : sudokuSeconds / 60 + 1);
								CreateSudokuFragment createSudokuFragment = (CreateSudokuFragment) Fragment.instantiate(getActivity(), CreateSudokuFragment.class.getName(), bundle1);
								showFragment(createSudokuFragment);
								break;
						}
					} else if (homeworkItem.homeworkType == 5) {
						PreferencesController.putInt("homework_type", 3);
						PreferencesController.putInt("homework_assign_type", 3);

						// Writes into this fragment's own arguments bundle. Later copies made in
						// onGet with new Bundle(getArguments()) include these keys.
						getArguments().putString("homework_type", homeworkItem.questionType);
						getArguments().putString("subject_type", homeworkItem.subjectType);
						getArguments().putString("homework_id", homeworkItem.homeworkId);
						getArguments().putBoolean("reuse", true);
						getArguments().putString("assigned_class_id", homeworkItem.classId);
						getArguments().putInt("homework_assign_type", homeworkItem.homeworkType);
						showFragment((AssignReviewHomeworkFragment) Fragment.instantiate(getActivity(), AssignReviewHomeworkFragment.class.getName(), getArguments()));
					}
					logEvent("hzxx092");
					break;
			}
		}
	};

	/**
	 * Example: 10:00 to 11:00 today gives "今天 10:00 - 11:00". The same span on another day gives
	 * "11月3日 10:00 - 11:00". A span over midnight gives "11月3日 22:00 - 11月4日 01:00". Calendar
	 * months start at 0, hence the + 1.
	 */
	private String formatTimeRange(long startTimeInMillis, long endTimeInMillis) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(new Date(startTimeInMillis));
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(new Date(endTimeInMillis));

		// 判断起始时间是否在同一天
		boolean isSameDay = startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH)
				&& startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH)
				&& startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR);

		// 格式化时间
		if (isSameDay) {
			// 判断是否今天，如果是今天返回"今天 10:00 - 11:00"，否则返回"11月3日 10:00 - 11:00"
			Calendar nowCal = Calendar.getInstance();
			boolean isToday = startCal.get(Calendar.DAY_OF_MONTH) == nowCal.get(Calendar.DAY_OF_MONTH)
					&& startCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)
					&& startCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR);
			if (isToday) {
				return "今天 " + DateUtils.format(startTimeInMillis, "HH:mm") + " - " + DateUtils.format(endTimeInMillis, "HH:mm");
			} else {
				return (startCal.get(Calendar.MONTH) + 1) + "月" + startCal.get(Calendar.DAY_OF_MONTH) + "日 " + DateUtils.format(startTimeInMillis, "HH:mm")
						+ " - " + DateUtils.format(endTimeInMillis, "HH:mm");
			}
		} else {
			// 跨天返回"11月3日 10:00 - 11月4日 11:00"
			return (startCal.get(Calendar.MONTH) + 1) + "月" + startCal.get(Calendar.DAY_OF_MONTH) + "日 " + DateUtils.format(startTimeInMillis, "HH:mm")
					+ " - " + (endCal.get(Calendar.MONTH) + 1) + "月" + endCal.get(Calendar.DAY_OF_MONTH) + "日 " + DateUtils.format(endTimeInMillis, "HH:mm");
		}
	}

	/**
	 * Runs with the argument data and again after each response that updates homeworkItem, so it
	 * must tolerate both. The times are seconds, multiplied by 1000 for milliseconds.
	 */
	protected void refreshHeaderInfo() {
		// The match layout needs both a match homework type and a HomeworkMatchesItem. Otherwise
		// the normal assign and deadline lines are used.
		if (isMatchesType() && (homeworkItem instanceof OnlineHomeworkInfo.HomeworkMatchesItem)) {
			OnlineHomeworkInfo.HomeworkMatchesItem matchesItem = (OnlineHomeworkInfo.HomeworkMatchesItem) homeworkItem;
			timeView.setText("比赛时段：" + formatTimeRange(matchesItem.assignTime * 1000L, matchesItem.endTime * 1000L));
			String timeLimit = "答题限时：";
			if(matchesItem.answerTimeLimit > 0){
				// Whole minutes with integer division: a 150-second limit shows 2 minutes. Zero or
				// a negative value shows the unknown text.
				int minuteCount = matchesItem.answerTimeLimit / 60;
				timeLimit += minuteCount + "分钟";
			} else
				timeLimit += "未知";
			endTimeView.setText(timeLimit);
		} else {
			timeView.setText(DateUtils.formatDate(homeworkItem.assignTime * 1000L) + "  " + DateUtils.formatTime(homeworkItem.assignTime * 1000L) + " 布置");
			String endTimeString = "";
			// An endTime of -1 means there is no deadline. Otherwise the end state adds the ended
			// marker.
			if (homeworkItem.endTime == -1L) {
				endTimeString = "不限时间";
			} else {
				endTimeString = DateUtils.formatDate(homeworkItem.endTime * 1000L) + "  " + DateUtils.formatTime(homeworkItem.endTime * 1000L) + " 截止";
				if (homeworkItem.endState == 1)
					endTimeString += "(已截止)";
			}
			endTimeView.setText(endTimeString);
		}

		String subTitle = homeworkItem.className;
		// Long class names are cut before the bracket. For example, a 14-character prefix keeps
		// its first 11 characters plus "..." and the bracketed part stays whole.
		if (!TextUtils.isEmpty(subTitle) && subTitle.contains("(")) {
			String prefix = subTitle.substring(0, subTitle.indexOf("("));
			subTitle = (prefix.length() > 10 ? prefix.substring(0, 11) + "..." : prefix)
					+ subTitle.substring(subTitle.indexOf("("), subTitle.length());
		}
		getUIFragmentHelper().getBoxTitleBar().setSubTitleColored(subTitle, ContextCompat.getColor(getActivity(), R.color.color_333333));

		// The classroom-projection button appears for subject "0" when the pc_qr_code preference
		// is on, except for paper oral calculation and questionType "2003" and "2002".
		if (String.valueOf(homeworkItem.subjectType).equals("0") && PreferencesController.getBoolean("pc_qr_code", false) && !isPaperOralCalc() && !TextUtils.equals(homeworkItem.questionType, "2003") && !TextUtils.equals(homeworkItem.questionType, "2002")) {
			getUIFragmentHelper().getBoxTitleBar().setRightTextColor(0xFF00B1FF);
			String uid = "";
			// The user id falls back to the stored current user when the app holds no user info,
			// and stays empty if neither is there.
			if (BaseApp.getUserInfo() == null) {
				UserItem user = Utils.getCurrentUser();
				if (user != null)
					uid = user.userId;
			} else {
				uid = BaseApp.getUserInfo().userId;
			}
			if (AppPreferences.getBoolean("prefs_show_guide" + uid, true)) {
				getUIFragmentHelper().getBoxTitleBar().setRightMessageIcon(R.drawable.jian);
			}
			// Sudoku clears the icon that the guide flag may just have set.
			if(isSudokuType())
				getUIFragmentHelper().getBoxTitleBar().setRightMessageIcon(0);
			final String userId = uid;
			getUIFragmentHelper().getBoxTitleBar().setRightText("课堂讲题", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getUIFragmentHelper().getBoxTitleBar().hideRightMessageIcon();
					AppPreferences.setValue("prefs_show_guide" + userId, false);
					final int showProjectionTipCount = PreferencesController.getIntWithDefault("show_projection_tip_count" + userId, 0);
					UmengUtils.onEvent("b_pc_sweep_click");
					BoxLogUtils.logEvent("w13");
					BoxLogUtils.logEvent("hzxx132");
					// The first click opens the static homework web page and raises the count.
					// Later clicks check the camera permission before opening ProjectionFragment,
					// or request it and let permissionListener continue.
					if (showProjectionTipCount < 1) {
						PreferencesController.putInt("show_projection_tip_count" + userId, showProjectionTipCount + 1);
						Bundle args = new Bundle();
						args.putString(WebFragment.WEBURL, OnlineServices.getStaticHomeworkPageUrl(homeworkItem.homeworkId));
						WebFragment wb = newFragment(getContext(), WebFragment.class);
						wb.setArguments(args);
						showFragment(wb);
					} else {
						if (permissionService.checkPermission(HomeworkDetailFragment.this, Manifest.permission.CAMERA)) {
							Bundle args = new Bundle();
							args.putString("homework_id", homeworkItem.homeworkId);
							showFragment(ProjectionFragment.class, args);
						} else {
							permissionService.requestPermissions(HomeworkDetailFragment.this, new String[]{Manifest.permission.CAMERA});
						}
					}
				}
			});
		}
		descView.setText(homeworkItem.description);
		setHomeworkTypeLabel(typeView, homeworkItem);

		// Paper oral calculation shows the OCR section. Matches show neither section nor count.
		// Sudoku and the others show a count, and the others also show knowledge points.
		if (isPaperOralCalc()) {
			ocrContentLayout.setVisibility(View.VISIBLE);
			knowledgePointLayout.setVisibility(View.GONE);
			totalQuestionsView.setVisibility(View.GONE);
		} else if (isMatchesType()) {
			ocrContentLayout.setVisibility(View.GONE);
			knowledgePointLayout.setVisibility(View.GONE);
			totalQuestionsView.setVisibility(View.GONE);
		} else if (isSudokuType()){
			ocrContentLayout.setVisibility(View.GONE);
			knowledgePointLayout.setVisibility(View.GONE);
			totalQuestionsView.setVisibility(View.VISIBLE);
			totalQuestionsView.setText(homeworkItem.questionCount + "道");
		} else {
			ocrContentLayout.setVisibility(View.GONE);
			knowledgePointLayout.setVisibility(View.VISIBLE);
			totalQuestionsView.setVisibility(View.VISIBLE);
			// The unit follows the type. Class and personal reading count questionCount articles,
			// 1003 counts articleCount articles, other reading homework counts articleCount poems,
			// and everything else counts questions.
			if (isClassOrPersonalReading())
				totalQuestionsView.setText(homeworkItem.questionCount + "篇");
			else if (TextUtils.equals(homeworkItem.questionType, "1003"))
				totalQuestionsView.setText(homeworkItem.articleCount + "篇");
			else if (isReadingHomework())
				totalQuestionsView.setText(homeworkItem.articleCount + "首");
			else
				totalQuestionsView.setText(homeworkItem.questionCount + "道");
		}

		// With no submissions, the score icon is swapped for a message. The wording depends on
		// whether a deadline exists, and paper oral calculation hides it until onGet supplies
		// server text.
		if (homeworkItem.submitCount > 0) {
			rightIconView.setVisibility(View.VISIBLE);
			noSubmitView.setVisibility(View.GONE);
		} else {
			rightIconView.setVisibility(View.GONE);
			noSubmitView.setVisibility(View.VISIBLE);
			if(homeworkItem.endTime == -1L)
				reportRequireView.setText("提交率达80%或发布一天后可查看练习报告");
			else
				reportRequireView.setText("提交率达80%或截止后可查看练习报告");
			if(isPaperOralCalc())
				reportRequireView.setVisibility(View.GONE);
			else
				reportRequireView.setVisibility(View.VISIBLE);
		}

		if (homeworkItem.reportState == 0) {
			detailButton.setText(R.string.share_homework_report);
		} else {
			detailButton.setText(R.string.hw_detail_to_report);
		}
		// Dictation types "3006" and "3009" label the score as the submit rate, which
		// applyEnglishHomeworkInfo animates for "3009".
		if (TextUtils.equals(homeworkItem.questionType, "3006") || TextUtils.equals(homeworkItem.questionType, "3009")) {
			rightDescView.setText("提交率");
			reportRequireView.setVisibility(View.GONE);
		}
		// For these four question types the detail button and divider are hidden once reportState
		// is 1.
		if (TextUtils.equals(homeworkItem.questionType, "3006") || TextUtils.equals(homeworkItem.questionType, "3001") || TextUtils.equals(homeworkItem.questionType, "47") || TextUtils.equals(homeworkItem.questionType, "3009")) {
			if (homeworkItem.reportState == 1) {
				detailButton.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			} else {
				detailButton.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Holds the animation currently running, so a new result can stop the old count before
	 * starting its own.
	 */
	private ValueAnimator scoreAnimator;

	private void animateScore(final int score) {
		// Listeners are removed before cancel. Cancelling fires the end callback, which would
		// otherwise write the old score over the new one.
		if (scoreAnimator != null) {
			scoreAnimator.removeAllUpdateListeners();
			scoreAnimator.removeAllListeners();
			scoreAnimator.cancel();
		}
		scoreAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		// The duration scales with the score at 30 ms per point, so 100 runs for 3 s and 0
		// runs instantly. The animator and its listeners are built again on every call, so
		// each new result animates its own score and duration.
		scoreAnimator.setDuration(30 * score);
		scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float ratio = (Float) valueAnimator.getAnimatedValue();
				// Truncates toward zero: a score of 85 at ratio 0.5 shows 42. The end listener
				// writes the exact score.
				int curScore = (int) (score * ratio);
				rightRateView.setText(String.valueOf(curScore));
			}
		});
		scoreAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				rightRateView.setText("" + score);
			}
		});
		scoreAnimator.start();
	}

	/**
	 * The first matching branch sets the text. Codes without their own branch fall back to subject
	 * "2", then matches, then a default. The colour then follows subjectType, and unknown subjects
	 * get the subject "0" colour, before bindLabelStyle applies the list's label style.
	 */
	protected void setHomeworkTypeLabel(TextView target, OnlineHomeworkInfo.HomeworkItem data) {
		if ("2002".equals(data.questionType)) {
			target.setText("24点比赛");
		} else if ("2002".equals(data.questionType)) {
			target.setText("24点比赛");
		} else if ("127".equals(data.questionType)) {
			target.setText("期末复习");
		} else if ("126".equals(data.questionType)) {
			target.setText("期中复习");
		} else if ("30".equals(data.questionType)) {
			if ("0".equals(data.subjectType)) {
				target.setText("单元复习");
			} else {
				target.setText("复习巩固");
			}
		} else if ("0".equals(data.questionType)) {
			target.setText("口算练习");
		} else if ("1".equals(data.questionType)) {
			target.setText("基础训练");
		} else if ("5".equals(data.questionType)) {
			target.setText("智能练习");
		} else if ("10".equals(data.questionType)) {
			target.setText("字词练习");
		} else if ("11".equals(data.questionType)) {
			target.setText("拼音");
		} else if ("20".equals(data.questionType)) {
			target.setText("词汇");
		} else if ("21".equals(data.questionType)) {
			target.setText("听说练习");
		} else if ("22".equals(data.questionType)) {
			target.setText("句型");
		} else if ("23".equals(data.questionType)) {
			target.setText("朗读背诵");
		} else if ("24".equals(data.questionType)) {
			target.setText("朗读背诵");
		} else if ("31".equals(data.questionType)) {
			target.setText("专题训练");
		} else if ("12".equals(data.questionType)) {
			target.setText("诗词练习");
		} else if ("3".equals(data.questionType)) {
			target.setText("分步解题");
		} else if (Utils.isThirteenCode(data.questionType)) {
			target.setText("阅读练习");
		} else if ("14".equals(data.questionType)) {
			if (TextUtils.equals(data.subjectType, "2"))
				target.setText("随堂练");
			else
				target.setText("精选练习");
		} else if ("35".equals(data.questionType)) {
			target.setText("课前预习");
		} else if ("36".equals(data.questionType)) {
			target.setText("听说");
		} else if ("39".equals(data.questionType)) {
			target.setText("课后习题");
		} else if ("40".equals(data.questionType)) {
			target.setText("纸质口算");
		} else if ("306".equals(data.questionType)) {
			target.setText("期中复习");
		} else if ("307".equals(data.questionType)) {
			target.setText("期末复习");
		} else if ("305".equals(data.questionType)) {
			target.setText("单元小测");
		} else if ("40".equals(data.questionType)) {
			target.setText("纸质口算");
		} else if (TextUtils.equals("37", data.questionType)) {
			target.setText("强化训练");
		} else if ("18".equals(data.questionType)) {
			target.setText("视频精练");
		} else if (TextUtils.equals("34", data.questionType)) {
			target.setText("猜字谜");
		}else if ("18".equals(data.questionType)) {
			target.setText("视频精练");
		} else if ("50".equals(data.questionType)) {
			target.setText("口算练习");
		} else if (Utils.isClassicPoemType(data.questionType)) {
			target.setText("精选古诗");
		} else if ("3002".equals(data.questionType)) {
			target.setText("单元检测");
		} else if ("3003".equals(data.questionType)) {
			target.setText("期中检测");
		} else if ("3004".equals(data.questionType)) {
			target.setText("期末检测");
		} else if ("3001".equals(data.questionType)) {
			target.setText("自然拼读");
		} else if ("49".equals(data.questionType)) {
			target.setText("自由组题");
		} else if ("1002".equals(data.questionType)) {
			target.setText("班级阅读");
		} else if ("1001".equals(data.questionType)) {
			target.setText("个性阅读");
		} else if ("1055".equals(data.questionType)) {
			target.setText("能力调研");
		} else if ("3005".equals(data.questionType)) {
			target.setText("在线听写");
		} else if ("3006".equals(data.questionType) || "3009".equals(data.questionType)) {
			target.setText("纸质听写");
		} else if ("3007".equals(data.questionType)) {
			target.setText("单词英雄");
		} else if ("1003".equals(data.questionType)) {
			target.setText("文学园地");
		} else if ("46".equals(data.questionType)) {
			target.setText("假期练习");
		} else if ("64".equals(data.questionType)) {
			target.setText("假期练习");
		} else if ("1006".equals(data.questionType)) {
			target.setText("假期练习");
		} else if ("1281".equals(data.questionType)) {
			target.setText("期初检测");
		} else if ("1283".equals(data.questionType)) {
			target.setText("期中检测");
		} else if ("1282".equals(data.questionType)) {
			target.setText("课时练习");
		} else if ("1284".equals(data.questionType)) {
			target.setText("期末检测");
		} else if ("2003".equals(data.questionType)) {
			target.setText("数独比赛");
		} else if ("2001".equals(data.questionType)) {
			target.setText("口算比赛");
		} else if (TextUtils.equals(data.subjectType, "2")) {
			target.setText("课后巩固");
		} else if (isMatchesType()) {
			target.setText("口算比赛");
		} else {
			target.setText("综合训练");
		}
		switch (data.subjectType) {
			case "0":
				setRoundBackground(target, Color.rgb(0, 204, 191));
				break;
			case "1":
				setRoundBackground(target, Color.rgb(255, 130, 91));
				break;
			case "2":
				setRoundBackground(target, Color.rgb(210, 123, 213));
				break;
			case "10":
				setRoundBackground(target, Color.rgb(124, 117, 251));
				break;
			default:
				setRoundBackground(target, Color.rgb(0, 204, 191));
				break;
		}
		HomeworkListAdapter.bindLabelStyle(data.subjectType, data.questionType, target);
	}

	protected void setRoundBackground(View target, int color) {
		// A rounded 4 dp background in the given colour. setBackground is used from API 16 and
		// setBackgroundDrawable below it.
		GradientDrawable background = new GradientDrawableBuilder()
				.start(getContext())
				.setColor(color)
				.setCornerRadius((float) UIUtils.dip2px(4)).build();
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			target.setBackground(background);
		} else {
			target.setBackgroundDrawable(background);
		}
	}

	private void switchTab(int index) {
		// Skips the current tab. Otherwise the pager's page-change listener calls selectTab, so
		// this method does not change any styles itself.
		if (currentTab == index) {
			return;
		}
		headerViewPager.setCurrentItem(index);
	}

	/**
	 * Updates currentTab and the selected state and colours of all three tabs, and logs the tab
	 * event for subject "1" homework.
	 */
	private void selectTab(int index) {
		currentTab = index;
		switch (index) {
			case 0: {
				tabLeftView.setSelected(true);
				tabRightView.setSelected(false);
				tabWeakView.setSelected(false);
				tabLeftView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
				tabRightView.setBackgroundColor(Color.parseColor("#f6f8fa"));
				tabWeakView.setBackgroundColor(Color.parseColor("#f6f8fa"));
				logEvent("10026");
				break;
			}
			case 1: {
				tabLeftView.setSelected(false);
				tabRightView.setSelected(true);
				tabWeakView.setSelected(false);
				tabRightView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
				tabLeftView.setBackgroundColor(Color.parseColor("#f6f8fa"));
				// Page 1 can start the per-user question-cell guide and clears the
				// offline-homework bubble flag, so that bubble stops appearing.
				if(Utils.isNotThirteenCode(homeworkItem.questionType) && !TextUtils.equals(homeworkItem.questionType, "3006"))
                    showQuestionCellGuide();
				tabWeakView.setBackgroundColor(Color.parseColor("#f6f8fa"));
				if (AppPreferences.getBoolean("show_offline_homework_guide" + Utils.getCurrentUserId(), true))
					AppPreferences.setValue("show_offline_homework_guide" + Utils.getCurrentUserId(), false);
				logEvent("10025");
				break;
			}
			case 2: {
				tabLeftView.setSelected(false);
				tabRightView.setSelected(false);
				tabWeakView.setSelected(true);
                tabLeftView.setBackgroundColor(Color.parseColor("#f6f8fa"));
                tabRightView.setBackgroundColor(Color.parseColor("#f6f8fa"));
				tabWeakView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
				// Saving this preference hides the recommendation tip on later screens as well.
				PreferencesController.putBoolean("show_recommend_weak_question_tab", true);
				recommendTipView.setVisibility(View.GONE);
				logEvent("hzxx091");
				break;
			}
			default:
				break;
		}
	}

	private void showProjectionGuide() {
		TextView quitTv = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
		// Shows once per user, and only when the title bar's right text is the projection label.
		// guideListener calls it after the question-tab guide closes.
		if (TextUtils.equals("课堂讲题", quitTv.getText().toString()) && PreferencesController.getBoolean("show_projection_guide" + Utils.getCurrentUserId(), true)) {
			new GuideBuilder(getActivity()).setTargetView(quitTv).setAlpha(180).setHighTargetPadding(90).addComponent(new ProjectionGuideFragment()).show(this);
			PreferencesController.putBoolean("show_projection_guide" + Utils.getCurrentUserId(), false);
		}
	}

	protected void showQuestionTabGuide() {
		// The preference is saved immediately, while the guide itself is posted 300 ms later. The
		// guide is shifted 80 when the weak tab is visible.
		if (!PreferencesController.getBoolean("show_guide_question_tab" + Utils.getCurrentUserId(), false)) {
			UiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int weakTabOffset = 0;
					if (weakTabLayout.getVisibility() != View.GONE)
						weakTabOffset = 80;
					// The "guide_dismiss" tag makes guideListener chain the projection guide when
					// this guide closes.
					GuideBuilder builder = new GuideBuilder(getActivity()).setTargetView(tabRightView).setAlpha(180).setHighTargetPadding(1).addComponent(new QuestionTabGuideComponent(weakTabOffset)).setOnVisibleChangeListener(guideListener, "guide_dismiss");
					builder.show(HomeworkDetailFragment.this);
				}
			}, 300L);
			PreferencesController.putBoolean("show_guide_question_tab" + Utils.getCurrentUserId(), true);
		}
	}

	protected void showQuestionCellGuide() {
		if (!PreferencesController.getBoolean("show_guide_question_cell" + Utils.getCurrentUserId(), false)) {
			// Subject "0" returns before the preference is saved, so the check runs again on each
			// visit to page 1.
			if(TextUtils.equals("0", homeworkItem.subjectType))
				return;
			int[] location = new int[2];
			tabRightView.getLocationInWindow(location);
			int offset = 0;
			int rightOffset = 0;

			if (TextUtils.equals("2", homeworkItem.subjectType) && !TextUtils.equals(homeworkItem.questionType, "3005") && !TextUtils.equals(homeworkItem.questionType, "35") && !TextUtils.equals(homeworkItem.questionType, "3007"))
				offset = UIUtils.dip2px(40);
			if (TextUtils.equals("1", homeworkItem.subjectType)) {
				if(TextUtils.equals("1002", homeworkItem.questionType)) {//班级阅读作业单独处理
					offset = UIUtils.dip2px(118);
					rightOffset = UIUtils.dip2px(18);
				} else if(!Utils.isClassicPoemType(homeworkItem.questionType))
					offset = UIUtils.dip2px(40);
			}

			// At density 1 with the tab at y = 100, an English question type with the 40 offset
			// gives 100 + 55 + 60 + 40 - 5 = 250.
			final int guideViewY = location[1] + UIUtils.dip2px(55f) + UIUtils.dip2px(60f) + offset - UIUtils.dip2px(5f);
			int screenWidth = UIUtils.getScreenWidth(getActivity());
			// At density 1 and a 360-pixel-wide screen, (360 - 265) / 10 is 9 by integer division,
			// so x = 20 + 9 - 5 = 24. Class reading then subtracts 18 more.
			final int guideViewX = UIUtils.dip2px(20f) + (screenWidth - UIUtils.dip2px(265)) / 10 - UIUtils.dip2px(5f) - rightOffset;
			UiThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GuideBuilder builder = new GuideBuilder(getActivity())
							.setTargetRect(guideViewX, guideViewY, UIUtils.dip2px(55), UIUtils.dip2px(55)).setAlpha(180)
							.setHighTargetPadding(UIUtils.dip2px(30f))
							.addComponent(new QuestionCellGuideComponent(-guideViewX));
					builder.show(HomeworkDetailFragment.this);
				}
			}, 300L);
			PreferencesController.putBoolean("show_guide_question_cell" + Utils.getCurrentUserId(), true);
		}
	}

	private void showShareDialog() {
		// Subjects other than "0", "1" and "2" leave the invite code as it was.
		if ("1".equals(homeworkItem.subjectType)) {
			DialogManager.getInstance().setInvitePopCode("chineseShare");
		} else if ("2".equals(homeworkItem.subjectType)) {
			DialogManager.getInstance().setInvitePopCode("englishShare");
		} else if ("0".equals(homeworkItem.subjectType)) {
			DialogManager.getInstance().setInvitePopCode("mathShare");
		}
	}

	private GuideBuilder.OnVisibleChangeListener guideListener = new GuideBuilder.OnVisibleChangeListener() {
		@Override
		public void onDismiss(String tag) {
			// Only the question-tab guide's tag triggers the projection guide.
			switch (tag){
				case "guide_dismiss":
					showProjectionGuide();
					break;
			}
		}

		@Override
		public void onShown(String tag) {

		}
	};

	@Override
	public void onFriendsDataChange(Intent args) {
		// Reloads the data whenever a friend sends a change with extras, using the same id choice
		// as the first load.
		if (args.getExtras() != null) {
			loadHomeworkData();
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// The animator is cleared only in this branch. Otherwise the existing instance is replaced
		// on the next score update.
		if (scoreAnimator != null && scoreAnimator.isRunning()) {
			scoreAnimator.cancel();
			scoreAnimator = null;
		}
		// Matches the listener added in onViewCreatedImpl. Then the invite popup selected by
		// showShareDialog is fetched.
		permissionService.getObserver().removeListener(permissionListener);
		DialogManager.getInstance().fetchInvitePop();
	}

	/**
	 * Copies the submit info into the shared homeworkItem, then redraws the header and calls the
	 * subclass hook. submitCount must be numeric text here, because a NumberFormatException is not
	 * caught.
	 */
	private void updateHomeworkItem(BaseObject result) {
		OnlineHomeworkSubmitInfo info = (OnlineHomeworkSubmitInfo) result;
		homeworkItem.reportId = info.reportId;
		homeworkItem.className = info.className;
		homeworkItem.assignTime = info.assignTime;
		homeworkItem.questionCount = info.questionCount;
		homeworkItem.questionType = info.questionType;
		homeworkItem.endTime = info.endTime;
		homeworkItem.description = info.description;
		homeworkItem.reportState = info.reportState;
		homeworkItem.articleCount = info.articleCount;
		homeworkItem.submitCount = Integer.valueOf(info.submitCount);
		refreshHeaderInfo();
		applyHomeworkInfo(result);
	}

	// 供子类重写
	protected void applyHomeworkInfo(BaseObject result) {
	}


	/**
	 * Clears and refills the same list object held in fragmentList. Unlike updateHomeworkItem, it
	 * keeps the current questionType and report state.
	 */
	protected void applyEnglishHomeworkInfo(BaseObject result) {
		if(fragmentList != null && fragmentList.size() > 0)
			fragmentList.clear();
		OnlineEnglishHomeworkSubmitInfo info = (OnlineEnglishHomeworkSubmitInfo) result;
		homeworkItem.reportId = info.reportId;
		homeworkItem.className = info.className;
		homeworkItem.assignTime = info.assignTime;
		homeworkItem.questionCount = info.questionCount;
		homeworkItem.endTime = info.endTime;
		homeworkItem.description = info.description;
		homeworkItem.submitCount = Integer.valueOf(info.submitCount);
		refreshHeaderInfo();
		// "3009" shows the submit rate as the score. Other English types show the right rate.
		if(TextUtils.equals(homeworkItem.questionType, "3009"))
			animateScore(info.submitRate);
		else
			animateScore(info.rightRate);
		Bundle args = new Bundle(getArguments());
		args.putParcelable("online_homework_submit_info", info);
		HomeworkStudentListFragment homeworkStudentListFragment = newFragment(getActivity(), HomeworkStudentListFragment.class);
		homeworkStudentListFragment.setArguments(args);
		homeworkStudentListFragment.setAnimationType(AnimType.ANIM_NONE);
		fragmentList.add(homeworkStudentListFragment);
		// "3006" gets a text page fed with the whole response. "3009" gets only the student list
		// and hides the right tab. Other types get the English question grid.
		if (TextUtils.equals("3006", homeworkItem.questionType)) {
			SingleTextFragment textFragment = newFragment(getActivity(), SingleTextFragment.class);
			args.putSerializable("question", info);
			args.putString("homework_question_type", info.homeworkQuestionType);
			textFragment.setArguments(args);
			textFragment.setAnimationType(AnimType.ANIM_NONE);
			fragmentList.add(textFragment);
		} else if (TextUtils.equals("3009", homeworkItem.questionType)) {
			tabRightView.setVisibility(View.GONE);
		} else {
			EnglishQuestionGridFragment englishQuestionGridFragment = newFragment(getActivity(), EnglishQuestionGridFragment.class);
			englishQuestionGridFragment.setArguments(args);
			englishQuestionGridFragment.setAnimationType(AnimType.ANIM_NONE);
			fragmentList.add(englishQuestionGridFragment);
		}
		pagerAdapter.setFragments(fragmentList);
	}

	@Override
	public void finish() {
		if(guidePopup != null)
			guidePopup.dismiss();
		if(fragmentList != null && fragmentList.size() > 0){
			for (int i = 0; i < fragmentList.size(); i++) {
				BaseUIFragment uiFragment = fragmentList.get(i);
				if (uiFragment != null && uiFragment instanceof HomeworkStudentListFragment)
					((HomeworkStudentListFragment) uiFragment).dismissTipPopup();
			}
		}
		super.finish();
	}

	/**
	 * Opens a full preview of one image. Both the header thumbnail and the grid items use this
	 * path.
	 */
	private void openOcrPreview(String imagePath){
		OcrPicPreviewFragment picPreviewFragment = newFragment(getActivity(), OcrPicPreviewFragment.class);
		Bundle args = new Bundle();
		args.putString("image_path", imagePath);
		picPreviewFragment.setArguments(args);
		showFragment(picPreviewFragment);
	}

	@Override
	public void setVisibleToUser(boolean isVisibleToUser) {
		super.setVisibleToUser(isVisibleToUser);
		// When the screen is hidden, the student list's tip popups are closed as finish does, and
		// the pages themselves stay in place.
		if(!isVisibleToUser) {
			if(fragmentList != null && fragmentList.size() > 0) {
				for (int i = 0; i < fragmentList.size(); i++) {
					BaseUIFragment uiFragment = fragmentList.get(i);
					if (uiFragment != null && uiFragment instanceof HomeworkStudentListFragment)
						((HomeworkStudentListFragment) uiFragment).dismissTipPopup();
				}
			}
		}
	}

	private PermissionRequestListener permissionListener = new PermissionRequestListener() {
		@Override
		public void onDenied(String permission) {
			// A denied camera permission shows a one-button dialog that can't be dismissed by
			// touching outside. Button type 0 finishes this screen.
			if (permission.equals(Manifest.permission.CAMERA)) {
				EnNewCommonDialog dialog = EnDialogUtils.createEnNewCommonDialog(getActivity(), "", "相机权限被禁用了，请到手机设置-应用管理-小盒老师-权限管理-相机中，将相机的权限设置为允许", "确定", "", new CommonDialogUtils.OnDialogButtonClickListener() {
					@Override
					public void onButtonClick(FrameDialog dialog, int targetType) {
						if (targetType == 0) {
							finish();
						}
						dialog.dismiss();
					}
				});
				if (dialog != null) {
					dialog.setCanceledOnTouchOutside(false);
					dialog.hideCancelButton();
					dialog.show(HomeworkDetailFragment.this);
				}
			}
		}

		@Override
		public void onGranted(String permission) {
			// Reached after the request made by the projection button. It opens the same
			// ProjectionFragment as the already-granted path.
			if (permission.equals(Manifest.permission.CAMERA)) {
				try {
					Bundle args = new Bundle();
					args.putString("homework_id", homeworkItem.homeworkId);
					showFragment(ProjectionFragment.class, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onRationale(String permission) {
			// The rationale dialog closes this screen in every case. Button type 0 first opens the
			// app settings.
			if (permission.equals(Manifest.permission.CAMERA)) {
				CommonDialog dialog = DialogUtils.showMessageDialog(
						getActivity(), "权限提示", "去设置", "取消", "小盒家长想访问您的相机，该功能需上传图片才可使用", new DialogUtils.OnDialogListener() {
							@Override
							public void onDialogResult(com.cyvorio.rc.teacher.widgets.dialog.FrameDialog dialog, int buttonType) {
								dialog.dismiss();
								if (buttonType == 0) {
									permissionService.openAppSettings(HomeworkDetailFragment.this);
								}
								finish();
							}
						});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show(HomeworkDetailFragment.this);
			}
		}
	};
}
