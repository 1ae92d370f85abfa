/*
 * Plays one video package and lets the user pick its practice questions into a homework basket
 * held by HomeworkService, which other screens share. onCreateImpl reads the package item and
 * options from the arguments. onViewCreatedImpl builds a single IjkVideoView, the question list
 * and the bottom summary bar, then starts the load: onProcess fetches the package's questions and
 * onGet fills the list and starts playback. Row taps and select-all write to the basket, and the
 * basket's preview observer calls basketChangeListener to redraw the summary. The watch position
 * is saved in AppPreferences under a key built from the package id, and playVideo reads it back.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.video;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.video.ijkplayer.IjkVideoView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPkgInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPracticeInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.PreviewAndEditQuestionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnBasketChangeListener;
import com.cyvorio.rc.teacher.modules.homework.daily.MathQuestionPreviewAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.VideoCacheUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click handler for all its buttons and as the control action (full screen in and
 * out, back) for both video control views.
 */
public class VideoQuestionSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, IVideoViewControlView.IVideoViewControlAction {

    /**
     * Shows a header with the package's name, summary and select-all toggle, then one row per
     * loaded question from questionAdapter.
     */
    @AttachViewStrId("lv_videos")
    public ListView videoListView;
    /** 横屏视图 */
    @AttachViewStrId("fl_landscape")
    private View landscapeContainer;
    /**
     * Empty until enterFullScreen moves videoView into it; exitFullScreen moves it back to
     * portraitVideoHolder.
     */
    @AttachViewStrId("video_holder_landscape")
    private FrameLayout landscapeVideoHolder;
    @AttachViewStrId("video_control_landscape")
    private IVideoViewControlView landscapeControl;

    /** 竖屏视图 */
    @AttachViewStrId("rl_portrait")
    private View portraitLayout;
    @AttachViewStrId("iv_video_back_btn")
    private ImageView backButton;
    @AttachViewStrId("video_layout")
    private FrameLayout videoLayout;
    @AttachViewStrId("video_holder")
    private FrameLayout portraitVideoHolder;
    @AttachViewStrId("video_control")
    private IVideoViewControlView portraitControl;
    @AttachViewStrId("video_download")
    private VideoDowloadView downloadView;

    /**
     * Created once in onViewCreatedImpl and always attached to exactly one of the two holders;
     * both controls point at this same instance, so playback state carries over when the
     * orientation changes.
     */
    private IjkVideoView videoView;
    /**
     * Comes from the arguments and must be present: view setup, onProcess, playVideo and logEvent
     * all dereference it. Its selectedCount is changed here and handed back through
     * questionSelectListener when the view is destroyed.
     */
    private OnlineVideoPracticeInfo.VideoPackageItem videoPackageItem;
    /**
     * Set in onGet; select-all and the "all chosen" checks iterate its questions.
     */
    private OnlineVideoPkgInfo videoPkgInfo;
    private MathQuestionPreviewAdapter questionAdapter;
    /**
     * Looked up from the hosting activity by a custom service name, so the basket it holds
     * outlives this fragment.
     */
    private HomeworkService homeworkService;
    private String groupId;
    private String groupName;
    /** 作业来源 */
    private String source;
    // 每次最大选题数量
    private int maxQuestionCount;
    /** 是否题卡 */
    private boolean isGenericVideo;
    private int homeworkType;

    /**
     * Called once, from onDestroyViewImpl, with the package item whose selectedCount reflects the
     * picks made on this screen.
     */
    public interface OnQuestionSelectListener {
        public void onQuestionSelected(OnlineVideoPracticeInfo.VideoPackageItem videoPackageItem);
    }
    // 题目列表监听器
    private OnQuestionSelectListener questionSelectListener;

    // 是否全选
    private TextView selectAllView;

    private LinearLayout selectedCountContainer;
    protected TextView selectedSectionView;

    protected TextView spendTimeView;

    private RelativeLayout bottomLayout;
    private TextView nextButton;

    private ImageView sectionArrow;

    protected View shadowView;
    protected View sectionsPanel;

    /**
     * Translation Y values for sectionsPanel, recomputed by refreshSelectedCounts each time the
     * panel opens; isPanelExpanded records which one was last animated to.
     */
    private float panelShownY;
    private float panelHiddenY;
    private boolean isPanelExpanded;

    // 口算练习数
    private int oralPracticeCount;
    // 基础训练数
    private int basicTrainingCount;
    // 分步解题数
    private int stepSolveCount;
    // 视频精练数
    private int videoPracticeCount;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // The activity has to provide this service under this name; every basket read and write in
        // this fragment goes through the result.
        homeworkService = (HomeworkService) this.getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            videoPackageItem = (OnlineVideoPracticeInfo.VideoPackageItem) getArguments().getSerializable("video_package_item");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            // Defaults to an empty string, so the source comparisons below never see null from
            // this key.
            source = getArguments().getString("source", "");
            isGenericVideo = getArguments().getBoolean("is_generic_video");
            homeworkType = getArguments().getInt("homework_type");
        }

        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_video_question_select,
                null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The player is added to the portrait holder first, because the screen starts in portrait.
        videoView = new IjkVideoView(getActivity());
        portraitVideoHolder.addView(videoView);
        landscapeControl.setVideoView(videoView);
        // The two controls get opposite zoom statuses and both report back through this fragment's
        // IVideoViewControlAction methods; they share one status listener.
        landscapeControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        landscapeControl.setControlAction(this);
        landscapeControl.setOnStatusChangeListener(statusChangeListener);
        // Only the landscape control shows the package name; the portrait one gets no title.
        landscapeControl.setup(videoPackageItem.name);
        portraitControl.setVideoView(videoView);
        portraitControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.IN);
        portraitControl.setControlAction(this);
        portraitControl.setup(null);
        portraitControl.setOnStatusChangeListener(statusChangeListener);
        // Only the portrait control gets the play and pause click listener, so saving the position
        // on a pause click happens in portrait only.
        portraitControl.setOnVideoViewClickListener(videoViewClickListener);
        backButton.setOnClickListener(this);
        adjustVideoHeight();

        View header = View.inflate(getActivity(), R.layout.header_video_question_list,
                null);
        TextView videoTitleView = (TextView) header.findViewById(R.id.video_pkg_name);
        TextView videoSubtitleView = (TextView) header.findViewById(R.id.video_pkg_summary);
        TextView videoQuestionCountView = (TextView) header.findViewById(R.id.question_count);
        selectAllView = (TextView) header.findViewById(R.id.tv_select_all);
        selectAllView.setSelected(false);
        selectAllView.setOnClickListener(this);
        videoTitleView.setText(videoPackageItem.name);
        videoSubtitleView.setText(videoPackageItem.summary);
        // The count comes from the package item, not from the size of the list loaded later.
        videoQuestionCountView.setText("共 " + videoPackageItem.questionCount + " 题");
        videoListView.addHeaderView(header);
        questionAdapter = new MathQuestionPreviewAdapter(getActivity());
        questionAdapter.setMode(5);
        videoListView.setAdapter(questionAdapter);
        // Row selection toggles are routed to questionSelectBtnListener, which updates the basket.
        questionAdapter.setSelectListener(questionSelectBtnListener);

        TextView next = (TextView) view.findViewById(R.id.tv_btn_next);
        next.setText("浏览习题");
        next.setOnClickListener(this);

        selectedCountContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        selectedSectionView = (TextView) view.findViewById(R.id.tv_selected_section);
        // Tapping the selected-count area opens or closes the per-type breakdown panel.
        view.findViewById(R.id.rl_selected).setOnClickListener(this);
        spendTimeView = (TextView) view.findViewById(R.id.tv_spend_time);
        spendTimeView.setVisibility(View.VISIBLE);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        nextButton.setOnClickListener(this);
        view.findViewById(R.id.iv_icon_left).setVisibility(View.GONE);
        sectionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);
        shadowView = view.findViewById(R.id.bg_shadow);
        shadowView.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        sectionsPanel = view.findViewById(R.id.ll_selected_sections_panel);
        sectionArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);
        // The content height is read in a posted runnable because getHeight returns 0 until layout
        // has run; refreshSelectedCounts needs it to place the panel.
        final View contentView = getContentView();
        contentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = contentView.getHeight();
            }
        });
        // A 180 degree rotation marks the panel as closed; expandSectionPanel turns the arrow back
        // to 0.
        ViewHelper.setRotation(sectionArrow, 180f);
        // The bottom bar shows the basket's current totals before any change event arrives, and
        // the per-type counts are seeded so the panel is right on its first opening.
        updateSelectionSummary(homeworkService.getSelectedKeys().size(), homeworkService.getMathExpectedTime());
        countSelectedQuestions();
        // Removed again in onDestroyViewImpl so the shared observer stops calling this fragment
        // after its view is gone.
        homeworkService.getPreviewObserver().addListener(basketChangeListener);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... objects) {
        // The request carries the package id plus the basket's picked question ids and section ids
        // as JSON.
        String url = OnlineServices.getVideoPackageQuestionsUrl(videoPackageItem.packageId,
                 homeworkService.getPreviewSelectedIdsJson(),
                 homeworkService.getSelectedSectionIdsJson());
        DataAcquirer<OnlineVideoPkgInfo> acquirer = new DataAcquirer<OnlineVideoPkgInfo>();
        OnlineVideoPkgInfo onlineVideoPkgInfo = acquirer.get(url, new OnlineVideoPkgInfo(videoPackageItem));
        return onlineVideoPkgInfo;
    }

    @Override
    public void onGet(int type, int id, BaseObject baseObject, Object... objects) {
        super.onGet(type, id, baseObject, objects);
        // updateSelectAllState marks basket questions as selected before setItems, so the rows
        // first draw with the right state; playback starts only once data is in.
        videoPkgInfo = (OnlineVideoPkgInfo) baseObject;
        updateSelectAllState();
        questionAdapter.setItems(videoPkgInfo.questions);
        playVideo();
    }

    /**
     * Sets the select-all toggle and flags each basket question as selected. Example: of three
     * questions, two in the basket, the toggle is off and those two are flagged. It only ever sets
     * flags to true, and an empty question list leaves the toggle on.
     */
    private void updateSelectAllState() {
        Set<String> selectedQuestions = homeworkService.getPreviewAllIds();   // 获取该作业所有已选
        boolean isSelectAll = true; // 默认全选
        for (MultiQuestionInfo questionInfo : videoPkgInfo.questions) {
            if (!selectedQuestions.contains(questionInfo.questionId)) {
                isSelectAll = false;
            } else {
                questionInfo.selected = true;
            }
        }
        selectAllView.setSelected(isSelectAll);
        selectAllView.setOnClickListener(this);
    }

    /**
     * Counts the package's questions not yet in the basket. Example: ten questions with four
     * already picked gives 6; the select-all check adds this to the basket size.
     */
    private int countUnchosenQuestions() {
        Set<String> selectedQuestions = homeworkService.getPreviewAllIds();
        int count = 0;
        for (MultiQuestionInfo questionInfo : videoPkgInfo.questions) {
            if (!selectedQuestions.contains(questionInfo.questionId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Gets per-type counts after every basket change. Example: 2, 3, 0 and 5 give a total of 10
     * for the summary.
     */
    private OnBasketChangeListener basketChangeListener = new OnBasketChangeListener() {
        @Override
        public void onBasketChanged(int n, int pq, int rq, int bq, long spendTime) {
            oralPracticeCount = n;
            basicTrainingCount = pq;
            stepSolveCount = rq;
            videoPracticeCount = bq;
            updateSelectionSummary(n + pq + rq + bq, spendTime);
        }
    };

    /**
     * The adapter's selected flag on the question decides the direction: true adds it to the
     * basket and bumps the package's selectedCount, false removes it and lowers the count. The
     * select-all toggle is then re-evaluated.
     */
    MathQuestionPreviewAdapter.OnQuestionSelectBtnClickListener questionSelectBtnListener = new MathQuestionPreviewAdapter.OnQuestionSelectBtnClickListener() {
        @Override
        public void onSelect(MultiQuestionInfo questionInfo) {
            if ("source_assign_gather".equals(source)) {
                BoxLogUtils.logEvent("hzxx179");
            }
            if (TextUtils.equals(source, "source_assign_generic")) {
                BoxLogUtils.logEvent("hzxx246");
            }
            if (questionInfo.selected) {
                videoPackageItem.selectedCount += 1;
                homeworkService.addPreviewQuestion(5, questionInfo);
                HashMap<String, String> map = new HashMap<>();
                map.put("videoQuestions", "1");
                // The same event name is logged for both directions, with "1" for add and "2" for
                // remove.
                logEvent("600155", map);
            } else {
                videoPackageItem.selectedCount -= 1;
                homeworkService.removePreviewQuestion(5, questionInfo);
                HashMap<String, String> map = new HashMap<>();
                map.put("videoQuestions", "2");
                logEvent("600155", map);
            }
            updateSelectAllState();
        }
    };

    @Override
    @Instrumented
    public void onClick(View v) {
        // The analytics agent call runs first for every click, before the switch.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_video_back_btn:
                logEvent("600151", new HashMap<String, String>());
                finish();
                break;
            // Closes the panel if it is open, then opens the preview and edit screen with the
            // class info and source. Homework type and subject type are fixed values here.
            case R.id.tv_btn_next:
                BoxLogUtils.logEvent("600158");
                if (isPanelExpanded) {
                    collapseSectionPanel();
                }
                Bundle bundles = new Bundle();
                bundles.putString("group_id", groupId);
                bundles.putString("group_name", groupName);
                bundles.putString("homework_type", "homework_type_math_generic_new");
                bundles.putString("subject_type", "0");
                if (TextUtils.equals(source, "source_video")) {
                    BoxLogUtils.logEvent("hzxx278");
                }
                bundles.putString("source", source);
                bundles.putBoolean("is_generic_video", isGenericVideo);
                PreviewAndEditQuestionFragment previewAndEditQuestionFragment = newFragment(getActivity(),
                        PreviewAndEditQuestionFragment.class);
                previewAndEditQuestionFragment.setArguments(bundles);
                showFragment(previewAndEditQuestionFragment);
                break;
            case R.id.tv_select_all:
                AnimUtils.pulseView(v);
                if ("source_assign_gather".equals(source)) {
                    BoxLogUtils.logEvent("hzxx179");
                }
                if (TextUtils.equals(source, "source_assign_generic")) {
                    BoxLogUtils.logEvent("hzxx246");
                }
                // Blocks select-all when the basket plus the whole package would pass the cap,
                // e.g. 95 chosen plus 10 here against 100. Questions from this package already in
                // the basket are not counted again. Deselecting is never blocked.
                if (!selectAllView.isSelected() && (homeworkService.getSelectedKeys().size() + countUnchosenQuestions()) > maxQuestionCount) {
                    showOverLimitDialog();
                } else {
                    // The toggle flips first and its new state drives everything below: add every
                    // loaded question, or remove the package's ids, set selectedCount to the full
                    // count or zero, then mirror the flag on each row.
                    selectAllView.setSelected(!selectAllView.isSelected());
                    if (selectAllView.isSelected()) {
                        videoPackageItem.selectedCount = videoPackageItem.questionCount;
                        homeworkService.addQuestions(videoPkgInfo.questions, null);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("videoQuestions", "1");
                        logEvent("600154", map);
                    } else {
                        videoPackageItem.selectedCount = 0;
                        homeworkService.removeQuestions(videoPkgInfo.questionIds);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("videoQuestions", "2");
                        logEvent("600154", map);

                    }
                    for (MultiQuestionInfo questionInfo : videoPkgInfo.questions) {
                        questionInfo.selected = selectAllView.isSelected();
                    }
                    // The rows are redrawn because their flags changed outside the adapter.
                    questionAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.rl_selected:
                BoxLogUtils.logEvent("600156");
                if(isPanelExpanded){
                    collapseSectionPanel();
                }else{
                    expandSectionPanel();
                }
                break;
            // The close icon and the dimmed background both collapse the panel.
            case R.id.iv_close:
            case R.id.bg_shadow:
                collapseSectionPanel();
                break;
        }
    }

    /**
     * Leaves full screen by showing the portrait layout, forcing portrait orientation and moving
     * the player back into the portrait holder.
     */
    @Override
    public void exitFullScreen() {
        landscapeContainer.setVisibility(View.GONE);
        portraitLayout.setVisibility(View.VISIBLE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Switch view
        landscapeVideoHolder.removeView(videoView);
        portraitVideoHolder.addView(videoView);
        portraitControl.setVisibility(View.VISIBLE);
        portraitControl.setVideoView(videoView);
        // Shows the bottom bar and the system UI again.
        setFullscreenMode(false, landscapeVideoHolder);
    }

    @Override
    public void enterFullScreen() {
        landscapeContainer.setVisibility(View.VISIBLE);
        portraitLayout.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Switch view
        portraitVideoHolder.removeView(videoView);
        landscapeVideoHolder.addView(videoView);
        landscapeControl.setVisibility(View.VISIBLE);
        landscapeControl.setVideoView(videoView);
        setFullscreenMode(true, landscapeVideoHolder);
    }

    @Override
    public void back() {
        exitFullScreen();
    }

    /** 调整视频高度, 使用16:9的比例显示 */
    private void adjustVideoHeight() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int width = UIUtils.getScreenWidth(getActivity());
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                params.height = (int)(width * 9.0d / 16.0d);
                params.width = width;
                videoLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            if (portraitLayout.getVisibility() == View.VISIBLE) {
                portraitControl.pause();
            } else {
                landscapeControl.pause();
            }
        }
        super.setVisibleToUser(isVisibleToUser);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            portraitControl.resume();
        } else {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeControl.resume();
                }
            }, 100);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            portraitControl.pause();
        } else {
            landscapeControl.pause();
        }
    }

    /**
     * Forces portrait on the way out, saves the watch position, releases both controls and then
     * the player, reports the package back to the listener, and unregisters from the basket
     * observer.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (videoView != null) {
            AppPreferences.setValue("sp_video_watch_position_prefix_" + videoPackageItem.packageId, videoView.getCurrentPosition());
        }
        portraitControl.release();
        landscapeControl.release();
        videoView.release(true);
        if (questionSelectListener != null) {
            questionSelectListener.onQuestionSelected(videoPackageItem);
        }
        if (homeworkService != null) {
            homeworkService.getPreviewObserver().removeListener(basketChangeListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && landscapeContainer.getVisibility() == View.VISIBLE) {
            exitFullScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A play click reloads the video through playVideo, which seeks to the saved position; a pause
     * click saves the current position under the package's key.
     */
    private OnVideoViewClickListener videoViewClickListener = new OnVideoViewClickListener() {

        @Override
        public void onPlayClick() {
            playVideo();
            portraitControl.setDefaultImg(null);
            logEvent("600153", new HashMap<String, String>());
        }

        @Override
        public void onPauseClick() {
            if (videoView != null) {
                AppPreferences.setValue("sp_video_watch_position_prefix_" + videoPackageItem.packageId, videoView.getCurrentPosition());
            }
        }

    };

    /**
     * onPrepared hides the loading view and onSeek shows it. onCompletion resets the saved
     * position to 0, so the next play starts from the beginning.
     */
    private IStatusChangeListener statusChangeListener = new IStatusChangeListener() {

        @Override
        public void onPrepared() {
            hideDownloadView();
        }

        @Override
        public void onStop() {
            onPlaybackIdle();
        }

        @Override
        public void onCompletion() {
            if (videoView != null) {
                AppPreferences.setValue("sp_video_watch_position_prefix_" + videoPackageItem.packageId, 0);
            }
            portraitControl.resume();
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onControlsVisibilityChanged(boolean complete) {
        }

        @Override
        public void onSeek() {
            showDownloadView();
        }

        @Override
        public void onPlay() {
        }
    };

    /**
     * The loading view takes the portrait control's place while it animates; hideDownloadView
     * swaps them back.
     */
    private void showDownloadView() {
        portraitControl.setVisibility(View.GONE);
        downloadView.setVisibility(View.VISIBLE);
        downloadView.startAnimation();
    }

    private void hideDownloadView() {
        downloadView.setVisibility(View.GONE);
        portraitControl.setVisibility(View.VISIBLE);
    }
    private void onPlaybackIdle() {

    }

    /**
     * Returns whatever VideoCacheUtil gives for the video URL, or null when that is empty.
     */
    private String getCachedVideoPath() {
        String cachedVideoPath = VideoCacheUtil.getCachedUrl(videoPackageItem.videoUrl);
        return !TextUtils.isEmpty(cachedVideoPath) ? cachedVideoPath : null;
    }

    /**
     * On a mobile network with no cached copy, asks first: only a dialog result of 0 plays, and
     * any other result just closes the dialog. Otherwise it plays at once. Both paths set the
     * path, seek to the saved position if it is not 0, and start the portrait control.
     */
    private void playVideo() {
        // 未缓存且处于移动网络时先提示流量消耗
        if (!VideoCacheUtil.isCached(videoPackageItem.videoUrl)
                && NetworkHelpers.isMobileNetwork(getActivity())) {
            DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前网络为 2/3/4G，播放视频会耗费流量，是否继续?",
                            new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog targetDialog, int result) {
                                    if (result == 0) {
                                        videoView.setVideoPath(getCachedVideoPath());
                                        int position = AppPreferences.getInt("sp_video_watch_position_prefix_" + videoPackageItem.packageId, 0);
                                        if (position != 0) {
                                            videoView.seekTo(position);
                                        }
                                        portraitControl.play();
                                    }
                                    targetDialog.dismiss();
                                }
                            }).show(VideoQuestionSelectFragment.this);
        } else {
            videoView.setVideoPath(getCachedVideoPath());
            int position = AppPreferences.getInt("sp_video_watch_position_prefix_" + videoPackageItem.packageId, 0);
            if (position != 0) {
                videoView.seekTo(position);
            }
            portraitControl.play();
        }
    }

    /**
     * Hides the bottom bar in full screen. Below API 11 it sets window flags; from API 11 it sets
     * system UI flags on the view passed in.
     */
    @TargetApi(11)
    private void setFullscreenMode(boolean fullscenn, View actionview) {
        bottomLayout.setVisibility(fullscenn ? View.GONE : View.VISIBLE);
        if(android.os.Build.VERSION.SDK_INT < 11) {
            if (fullscenn) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes(); //控制activity全屏
                // OR sets only the full-screen bit; the branch below clears just that bit with AND
                // of its complement.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes(); //控制activity全屏
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            View decorview = fullscenn? actionview: actionview;
            int uioptions;
            if (fullscenn) {
                uioptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                uioptions = View.SYSTEM_UI_FLAG_VISIBLE;
            }
            decorview.setSystemUiVisibility(uioptions);
        }
    }

    // 刷新右下角已选数目面板
    protected void updateSelectionSummary(int totalCount, long spendTime) {
        videoListView.setPadding(0,0,0, totalCount > 0 ? getResources().getDimensionPixelOffset(R.dimen.bottom_panel_height) : 0);
        bottomLayout.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
        bottomLayout.setEnabled(totalCount > 0);
        nextButton.setEnabled(totalCount > 0);
        selectedSectionView.setEnabled(totalCount > 0);
        if (totalCount > 0) {
            String text = "已选 " + totalCount + " 道";
            SpannableString sp = new SpannableString(text);
            sp.setSpan(new StyleSpan(Typeface.BOLD), 3, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(1.3f), 3, text.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectedSectionView.setText(sp);
        }
        long spendMinutes;
        // Rounds milliseconds up to whole minutes, dropping seconds that are not whole. For
        // 120000, 120 s is an exact 2 minutes, giving 2. For 90000 it is 1 + 1 = 2. For 0 it is 0.
        // For 500 it is 0 + 1 = 1. For 60500 it is 1.
        if(spendTime/1000 % 60 == 0 && spendTime/1000/60>0) {
            spendMinutes = spendTime/1000/60;
        } else {
            spendMinutes = spendTime == 0 ? spendTime : (spendTime/1000/60 + 1);
        }
        spendTimeView.setText("预计" + spendMinutes + "分钟");

        sectionArrow.setVisibility(totalCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Only the four listed type labels are matched and other keys are ignored; a type missing from
     * the map keeps its previous count.
     */
    private void countSelectedQuestions() {
        // 统计每种类型的题目数量
        Map<String, Integer> typeCountMap = homeworkService.getPreviewCountsByType();
        Set<Map.Entry<String, Integer>> entrySet = typeCountMap.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            if (TextUtils.equals(entry.getKey(), "口算练习")) {
                oralPracticeCount = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "基础训练")) {
                basicTrainingCount = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "分步解题")) {
                stepSolveCount = entry.getValue();
            } else if (TextUtils.equals(entry.getKey(), "视频精练")) {
                videoPracticeCount = entry.getValue();
            }
        }
    }

    /**
     * Rebuilds the rows first so panelShownY fits the current number of types, then animates the
     * arrow, the shadow and the panel into place.
     */
    public void expandSectionPanel() {
        final ImageView arrow = sectionArrow;
        ViewCompat.animate(arrow).rotation(0);

        // 刷新已选分类面板 - 可优化
        refreshSelectedCounts();

        ViewCompat.animate(shadowView).alpha(1);
        ViewCompat.animate(sectionsPanel).translationY(panelShownY);
        isPanelExpanded = true;
    }

    /**
     * The panel is made invisible and the shadow GONE right away, while their animations are still
     * only starting.
     */
    public void collapseSectionPanel() {
        BoxLogUtils.logEvent("600157");
        sectionsPanel.setVisibility(View.INVISIBLE);
        ImageView arrow = sectionArrow;
        ViewCompat.animate(arrow).rotation(180);
        ViewCompat.animate(shadowView).alpha(0);

        ViewCompat.animate(sectionsPanel).translationY(panelHiddenY);
        isPanelExpanded = false;
        shadowView.setVisibility(View.GONE);
    }

    // 刷新当前已选类型
    protected void refreshSelectedCounts() {
        selectedCountContainer.removeAllViews();

        if (oralPracticeCount > 0) {
            View countItem = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView typeView = (TextView) countItem.findViewById(R.id.tv_type);
            typeView.setText("口算练习");
            TextView countView = (TextView) countItem.findViewById(R.id.tv_count);
            countView.setText("共 " + oralPracticeCount + " 道");
            selectedCountContainer.addView(countItem);
        }

        if (basicTrainingCount > 0) {
            View countItem = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView typeView = (TextView) countItem.findViewById(R.id.tv_type);
            typeView.setText("基础训练");
            TextView countView = (TextView) countItem.findViewById(R.id.tv_count);
            countView.setText("共 " + basicTrainingCount + " 道");
            selectedCountContainer.addView(countItem);
        }

        if (stepSolveCount > 0) {
            View countItem = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView typeView = (TextView) countItem.findViewById(R.id.tv_type);
            typeView.setText("分步解题");
            TextView countView = (TextView) countItem.findViewById(R.id.tv_count);
            countView.setText("共 " + stepSolveCount + " 道");
            selectedCountContainer.addView(countItem);
        }

        if (videoPracticeCount > 0) {
            View countItem = View.inflate(getContext(),
                    R.layout.preview_selected_question_count_item, null);
            TextView typeView = (TextView) countItem.findViewById(R.id.tv_type);
            typeView.setText("视频精练");
            TextView countView = (TextView) countItem.findViewById(R.id.tv_count);
            countView.setText("共 " + videoPracticeCount + " 道");
            selectedCountContainer.addView(countItem);
        }

        int selectedCountHeight = getResources().getDimensionPixelSize(R.dimen.selected_question_count_item_height);
        panelHiddenY = contentHeight - getResources().getDimensionPixelSize(R.dimen.bottom_panel_height);
        panelShownY = panelHiddenY - selectedCountContainer.getChildCount() * selectedCountHeight - getResources().getDimension(R.dimen.selected_section_dialog_head);
        ViewHelper.setTranslationY(sectionsPanel, panelHiddenY);
        ViewHelper.setAlpha(shadowView, 0);
        sectionsPanel.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Filled by the runnable posted in onViewCreatedImpl once the content view has been laid out;
     * 0 before that.
     */
    private int contentHeight;

    // 显示超出限制的对话框
    protected void showOverLimitDialog() {
        String msg;
        if (Utils.getCurrentUser().authenticationState == 2) {
            msg = String.format(getContext().getString(R.string.once_assign_work_out_certified), maxQuestionCount);
        } else {
            msg = String.format(getContext().getString(R.string.once_assign_work_out), maxQuestionCount);
        }
        DialogUtils.showMessageDialog(getContext(), "超出限制", "确定", null, msg,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog targetDialog, int result) {
                        targetDialog.dismiss();
                    }
                }).show(VideoQuestionSelectFragment.this);
    }

    public void setOnQuestionSelectListener(OnQuestionSelectListener onQuestionSelectListener) {
        this.questionSelectListener = onQuestionSelectListener;
    }

    /**
     * Adds a videoType to the caller's map, or to a new one if it is null: "1" when the package
     * has no sourceType, "2" for "lele", and "0" otherwise.
     */
    public void logEvent(String eventName, HashMap<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        // 按视频来源区分 videoType
        String type = "0";
        if (TextUtils.isEmpty(videoPackageItem.sourceType)) {
            type = "1";
        } else if (TextUtils.equals("lele", videoPackageItem.sourceType)) {
            type = "2";
        }
        map.put("videoType", type);
        BoxLogUtils.logEventWithParams(eventName, map, false);
    }
}
