/*
 * Shows one video package, playing its video at the top and listing its questions below, so the
 * teacher can tick questions and save them into the shared homework selection. onProcess fetches
 * the question list for the selected classes and sections. onGet restores earlier ticks from the
 * homework service's cache, fills the adapter and starts playback. Tick changes from the adapter
 * callback or the select-all header keep the select-all state and the bottom counter in step. The
 * confirm button writes the ticked ids and their score sum back to the cache if the question limit
 * allows. One IjkVideoView moves between the portrait and landscape holders, each with its own
 * control view, and its playback position is stored in preferences per package.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPkgInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPracticeInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.adpter.MathGenericQuestionPreviewAdapter;
import com.cyvorio.rc.teacher.modules.homework.daily.video.IStatusChangeListener;
import com.cyvorio.rc.teacher.modules.homework.daily.video.IVideoViewControlView;
import com.cyvorio.rc.teacher.modules.homework.daily.video.OnVideoViewClickListener;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoDowloadView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.VideoCacheUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MathVideoSubQuestionSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, IVideoViewControlView.IVideoViewControlAction {

    @AttachViewStrId("lv_videos")
    public ListView videoList;

    @AttachViewStrId("fl_landscape")
    private View landscapeLayout;

    /**
     * Parent of the shared video view while the landscape layout is shown; enterFullScreen and
     * exitFullScreen move the view in and out of it.
     */
    @AttachViewStrId("video_holder_landscape")
    private FrameLayout landscapeVideoHolder;
    @AttachViewStrId("video_control_landscape")
    private IVideoViewControlView landscapeVideoControl;

    private ImageView backIcon;
    @AttachViewStrId("rl_portrait")
    private View portraitLayout;

    /**
     * Created in code rather than bound from the layout, so the same player can be re-parented
     * between the two holders and driven by both control views.
     */
    private IjkVideoView videoView;
    @AttachViewStrId("video_holder")
    private FrameLayout videoHolder;
    @AttachViewStrId("video_control")
    private IVideoViewControlView videoControl;

    @AttachViewStrId("video_download")
    private VideoDowloadView videoDownload;

    @AttachViewStrId("iv_video_back_btn")
    private ImageView videoBackButton;

    @AttachViewStrId("video_layout")
    private FrameLayout videoLayout;
    /**
     * Renders the question rows; the selection flags it shows live on the MultiQuestionInfo
     * objects of videoPkgInfo.questions.
     */
    private MathGenericQuestionPreviewAdapter previewAdapter;
    private TextView selectAllView;

    private OnlineVideoPracticeInfo.VideoPackageItem videoPackageItem;
    /**
     * Stays null until onGet runs; every method that walks questions (select all, counting, ids,
     * score) depends on it being set.
     */
    private OnlineVideoPkgInfo videoPkgInfo;
    private HomeworkService homeworkService;
    private RelativeLayout bottomLayout;
    private TextView sureText;
    private TextView selectNumText;
    //定义布置来源
    private String source;
    private String groupId;
    private String groupName;
    private boolean isGenericVideo;
    private int maxQuestionCount;
    private int homeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Arguments are read here, before the view exists, because onViewCreatedImpl dereferences
        // videoPackageItem right away.
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            videoPackageItem = (OnlineVideoPracticeInfo.VideoPackageItem) getArguments().getSerializable("video_package_item");
            groupId = getArguments().getString("group_id");
            groupName = getArguments().getString("group_name");
            source = getArguments().getString("source", "");
            isGenericVideo = getArguments().getBoolean("is_generic_video");
            homeworkType = getArguments().getInt("homework_type");
        }
        this.maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_video_question_select, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The single player is first parented to the portrait holder; both controls are bound to
        // it, landscape with zoom status OUT and portrait with IN, and both report to the same
        // statusChangeListener.
        videoView = new IjkVideoView(getActivity());
        videoHolder.addView(videoView);
        landscapeVideoControl.setVideoView(videoView);
        landscapeVideoControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.OUT);
        landscapeVideoControl.setControlAction(this);
        landscapeVideoControl.setOnStatusChangeListener(statusChangeListener);
        landscapeVideoControl.setup(videoPackageItem.packName);
        videoControl.setVideoView(videoView);
        videoControl.setZoomStatus(IVideoViewControlView.IVideoViewControlAction.Status.IN);
        videoControl.setControlAction(this);
        videoControl.setup(null);
        videoControl.setOnStatusChangeListener(statusChangeListener);
        videoControl.setOnVideoViewClickListener(videoViewClickListener);
        videoBackButton.setOnClickListener(this);
        // Sized after layout via a posted runnable, so the video area gets a 16:9 box from the
        // screen width.
        adjustVideoHeight();
        View headerView = View.inflate(getActivity(), R.layout.header_video_question_list, null);
        TextView videoName = (TextView) headerView.findViewById(R.id.video_pkg_name);
        TextView videoSumary = (TextView) headerView.findViewById(R.id.video_pkg_summary);
        TextView questionCount = (TextView) headerView.findViewById(R.id.question_count);
        selectAllView = (TextView) headerView.findViewById(R.id.tv_select_all);
        selectAllView.setSelected(false);
        selectAllView.setOnClickListener(this);
        videoName.setText(videoPackageItem.packName);
        videoSumary.setText(videoPackageItem.brief);
        questionCount.setText("共 " + videoPackageItem.questionCount + " 题");
        // The header carries the package name, summary, total count and the select-all toggle; it
        // is added before setAdapter, which older ListView versions require.
        videoList.addHeaderView(headerView);
        previewAdapter = new MathGenericQuestionPreviewAdapter(getActivity());
        previewAdapter.setPreviewMode(5);
        videoList.setAdapter(previewAdapter);
        previewAdapter.setSelectListener(questionSelectListener);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.mRlBottom);
        backIcon = (ImageView) view.findViewById(R.id.iv_video_back_btn);
        backIcon.setImageResource(R.drawable.icon_back);
        sureText = (TextView) view.findViewById(R.id.text_sure);
        selectNumText = (TextView) view.findViewById(R.id.text_select_question_num);

        sureText.setOnClickListener(this);

        // Kicks off the framework load; its result reaches onGet as the object built in onProcess.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int what, int resultType, Object... params) {
        // The questions of this package, for the chosen classes and sections (as the other tabs' packages).
        final String url = OnlineServices.getVideoQuestionListUrl(videoPackageItem.questionPackId,
                TextUtils.join(",", homeworkService.getSelectedClassIds()), homeworkService.getPreviewSectionIdsJson());
        // The response is parsed into an OnlineVideoPkgInfo seeded with the current package item.
        return new DataAcquirer<OnlineVideoPkgInfo>().get(url, new OnlineVideoPkgInfo(videoPackageItem));
    }

    @Override
    public void onGet(int what, int resultType, BaseObject result, Object... params) {
        super.onGet(what, resultType, result, params);
        videoPkgInfo = (OnlineVideoPkgInfo) result;
        // Flags are restored before setItems so the first render of the rows already shows the
        // saved ticks, and the select-all and counter updates read those same flags.
        restoreSelection();
        updateSelectAllState();
        updateSelectedCount();
        previewAdapter.setItems(videoPkgInfo.questions);
        playVideo();
    }

    private void restoreSelection() {
        // The cache is keyed by type 4 and the pack id as a string, the same key the confirm
        // button saves under.
        MathGenericCacheBean cacheBean = homeworkService.getCacheBean(4, ""+ videoPackageItem.questionPackId);
        Set<String> questions;
        if (cacheBean != null) {
            questions = cacheBean.questionIds;
        } else {
            // With nothing cached an empty set is used, so every question ends up unticked rather
            // than keeping flags from the response.
            questions = new HashSet<>(0);
        }
        for (MultiQuestionInfo info : videoPkgInfo.questions) {
            if (!questions.contains(info.questionId)) {
                info.isSelected = false;
            } else {
                info.isSelected = true;
            }
        }
    }

    private void updateSelectAllState() {
        // Starts true, so an empty question list also marks select-all as selected.
        boolean isSelectAll = true;
        for (MultiQuestionInfo info : videoPkgInfo.questions) {
            if (!info.isSelected) {
                isSelectAll = false;
                break;
            }
        }
        selectAllView.setSelected(isSelectAll);
        // The listener is set again on each update; it is the same fragment instance every time.
        selectAllView.setOnClickListener(this);
    }

    private List<String> getSelectedIds() {
        int size = videoPkgInfo.questions.size();
        // Ids keep the order of the question list, not the order in which they were ticked.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MultiQuestionInfo info = videoPkgInfo.questions.get(i);
            if (info.isSelected) {
                ids.add(info.questionId);
            }
        }
        return ids;
    }

    /**
     * Sums the score of the ticked questions only, e.g. ticked scores 2, 3 and 5 give 10; this
     * total is stored with the cache entry.
     */
    private int getSelectedScore() {
        int size = videoPkgInfo.questions.size();
        int score = 0;

        for (int i = 0; i < size; i++) {
            MultiQuestionInfo info = videoPkgInfo.questions.get(i);
            if (info.isSelected) {
                score += info.score;
            }
        }
        return score;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_video_back_btn:
                logEvent("600151", new HashMap<String, String>());
                finish();
                break;
            case R.id.text_sure:
                UserItem item = Utils.getCurrentUser();
                // The limit is 149 for userType 2 and 99 for any other user, less the math
                // questions already assigned.
                int assigned = homeworkService.getMathQuestionCount();
                int maxCount = item.userType == 2 ? 149 : 99;
                // The remaining room must be strictly greater than the size of the list the
                // service returns for this pack and the ticked ids. For example, a non-type-2 user
                // with 90 assigned has 9 left; a list of 9 fails and shows the toast, while 8
                // passes.
                if (maxCount - assigned > homeworkService.getGenericQuestions(4, "" + videoPackageItem.questionPackId, getSelectedIds()).size()) {
                    // The old entry for this pack is removed before saving, so the new ticks
                    // replace the earlier selection instead of merging with it.
                    homeworkService.removeGenericCache(4, "" + videoPackageItem.questionPackId);
                    homeworkService.saveCacheBean(4, "" + videoPackageItem.questionPackId,
                            getSelectedIds(), videoPackageItem.packName, getSelectedScore(), videoPackageItem.categoryId, videoPackageItem.categoryName);
                    finish();
                } else {
                    Toast.makeText(v.getContext(), "题量选太多啦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_select_all: {
                AnimUtils.pulseView(v);
                if("source_assign_gather".equals(source))
                {
                    BoxLogUtils.logEvent("hzxx179");
                }
                if(TextUtils.equals(source,"source_assign_generic"))
                {
                    BoxLogUtils.logEvent("hzxx246");
                }
                // The header's selected state is flipped first and then copied onto every
                // question, so the whole list follows the toggle regardless of earlier individual
                // ticks.
                selectAllView.setSelected(!selectAllView.isSelected());
                if (selectAllView.isSelected()) {
                    for (MultiQuestionInfo info : videoPkgInfo.questions) {
                        info.isSelected = true;
                    }
                    HashMap<String,String>map = new HashMap<>();
                    map.put("choose","1");
                    BoxLogUtils.logEventWithParams("hzxx776", map, false);
                    HashMap<String,String>eventMap = new HashMap<>();
                    eventMap.put("videoQuestions","1");
                    logEvent("600154",eventMap);
                } else {
                    for (MultiQuestionInfo info : videoPkgInfo.questions) {
                        info.isSelected = false;
                    }
                    HashMap<String,String> map = new HashMap<>();
                    map.put("choose","0");
                    BoxLogUtils.logEventWithParams("hzxx776", map, false);
                    HashMap<String,String>eventMap = new HashMap<>();
                    eventMap.put("videoQuestions","2");
                    logEvent("600154",eventMap);
                }
                // The rows read the flags on redraw, so the adapter must be told the data changed.
                previewAdapter.notifyDataSetChanged();
                updateSelectedCount();
                break;
            }
        }
    }

    /**
     * Called by the adapter when a single row is ticked or unticked; it reads info.isSelected as
     * the adapter hands it over, then recomputes select-all and the counter from the whole list.
     */
    MathGenericQuestionPreviewAdapter.OnQuestionSelectBtnClickListener questionSelectListener
            = new MathGenericQuestionPreviewAdapter.OnQuestionSelectBtnClickListener() {
        @Override
        public void onQuestionSelected(MultiQuestionInfo info) {
            if("source_assign_gather".equals(source))
            {
                BoxLogUtils.logEvent("hzxx179");
            }
            if(TextUtils.equals(source,"source_assign_generic"))
            {
                BoxLogUtils.logEvent("hzxx246");
            }
            if (info.isSelected){
                HashMap<String,String> map = new HashMap<>();
                map.put("choose","1");
                BoxLogUtils.logEventWithParams("hzxx785", map, false);
                HashMap<String,String>eventMap = new HashMap<>();
                eventMap.put("videoQuestions","1");
                logEvent("600155",eventMap);
            } else {
                HashMap<String ,String> map = new HashMap<>();
                map.put("choose","0");
                BoxLogUtils.logEventWithParams("hzxx785", map, false);
                HashMap<String,String>eventMap = new HashMap<>();
                eventMap.put("videoQuestions","2");
                logEvent("600155",eventMap);
            }
            updateSelectAllState();
            updateSelectedCount();
        }
    };


    @Override
    public void exitFullScreen() {
        landscapeLayout.setVisibility(View.GONE);
        portraitLayout.setVisibility(View.VISIBLE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The player is removed from its current parent before being added to the other, because
        // Android throws if a view with a parent is added again.
        landscapeVideoHolder.removeView(videoView);
        videoHolder.addView(videoView);
        videoControl.setVisibility(View.VISIBLE);
        videoControl.setVideoView(videoView);
        setFullScreenMode(false, landscapeVideoHolder);
    }

    @Override
    public void enterFullScreen() {
        landscapeLayout.setVisibility(View.VISIBLE);
        portraitLayout.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoHolder.removeView(videoView);
        landscapeVideoHolder.addView(videoView);
        landscapeVideoControl.setVisibility(View.VISIBLE);
        landscapeVideoControl.setVideoView(videoView);
        setFullScreenMode(true, landscapeVideoHolder);
    }

    @Override
    public void back() {
        exitFullScreen();
    }

    private void adjustVideoHeight() {

        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int width = UIUtils.getScreenWidth(getActivity());
                ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                // Height is 9/16 of the screen width, truncated, e.g. a width of 1080 gives 607.
                params.height = (int) (width * 9.0 / 16.0);
                params.width = width;
                videoLayout.setLayoutParams(params);
            }
        });
    }

    @Override
    public void setVisibleToUser(boolean bool) {
        // When hidden, only the control of the layout currently on screen is paused; portrait
        // visibility decides which one.
        if (!bool) {
            if (portraitLayout.getVisibility() == View.VISIBLE) {
                videoControl.pause();
            } else {
                landscapeVideoControl.pause();
            }
        }
        super.setVisibleToUser(bool);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            videoControl.resume();
        } else {
            // In landscape the resume is posted with a 100 ms delay instead of running at once.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    landscapeVideoControl.resume();
                }
            }, 100);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (portraitLayout.getVisibility() == View.VISIBLE) {
            videoControl.pause();
        } else {
            landscapeVideoControl.pause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Orientation goes back to portrait in case the view is torn down while in full screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (videoView != null) {
            // The position is read before the player is released, so playback resumes there the
            // next time this package is opened.
            AppPreferences.setValue("sp_video_watch_position_prefix_" + videoPackageItem.questionPackId, videoView.getCurrentPosition());
        }
        videoControl.release();
        landscapeVideoControl.release();
        videoView.release(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape is consumed to leave full screen; in portrait it falls through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && landscapeLayout.getVisibility() == View.VISIBLE) {
            exitFullScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private OnVideoViewClickListener videoViewClickListener = new OnVideoViewClickListener() {
        @Override
        public void onPlayClick() {
            // Clears the control's placeholder image once playback is requested.
            playVideo();
            videoControl.setDefaultImg(null);
            logEvent("600153", new HashMap<String, String>());
        }

        @Override
        public void onPauseClick() {
            if (videoView != null) {
                // Saving on pause gives a resume point even if the fragment is later destroyed
                // without a save.
                AppPreferences.setValue("sp_video_watch_position_prefix_" + videoPackageItem.questionPackId, videoView.getCurrentPosition());
            }
        }
    };

    private IStatusChangeListener statusChangeListener = new IStatusChangeListener() {
        @Override
        public void onSeek() {
            // A seek shows the download view in place of the portrait control until onPrepared
            // hides it.
            showDownloadView();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {
            onStatusIdle();
        }

        @Override
        public void onCompletion() {
            if (videoView != null) {
                // On completion the stored position is reset to 0, so the next playVideo starts
                // from the beginning instead of seeking to the end.
                AppPreferences.setValue("sp_video_watch_position_prefix_" + videoPackageItem.questionPackId, 0);
            }
            videoControl.resume();
        }

        @Override
        public void onPrepared() {
            hideDownloadView();
        }

        @Override
        public void onControlsVisibilityChanged(boolean mode) {

        }

        @Override
        public void onPlay() {

        }
    };

    private void showDownloadView() {
        videoControl.setVisibility(View.GONE);
        videoDownload.setVisibility(View.VISIBLE);
        videoDownload.startAnimation();
    }

    private void hideDownloadView() {
        videoDownload.setVisibility(View.GONE);
        videoControl.setVisibility(View.VISIBLE);
    }

    private void onStatusIdle() {
    }

    /**
     * Turns an empty cache lookup into null.
     */
    private String getCachedVideoPath() {
        String videoPath = VideoCacheUtil.getCachedUrl(videoPackageItem.videoUrl);
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        return videoPath;
    }

    private void playVideo() {
        // Plays without asking when the video is cached or the device is not on a mobile network;
        // otherwise a confirmation dialog is shown first.
        if (VideoCacheUtil.isCached(videoPackageItem.videoUrl) || !NetworkHelpers.isMobileNetwork(getActivity())) {
            videoView.setVideoPath(getCachedVideoPath());
            int position = AppPreferences.getInt("sp_video_watch_position_prefix_" + videoPackageItem.questionPackId, 0);
            // A stored position of 0 means nothing was saved, or the video was watched to the end,
            // so no seek is done.
            if (position != 0) {
                videoView.seekTo(position);
            }
            videoControl.play();
        } else {
            DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "当前网络为 2/3/4G，播放视频会耗费流量，是否继续?", new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int which) {
                    // Only button index 0 starts playback; any other choice just closes the
                    // dialog.
                    if (which == 0) {
                        videoView.setVideoPath(getCachedVideoPath());
                        int position = AppPreferences.getInt("sp_video_watch_position_prefix_" + videoPackageItem.questionPackId, 0);
                        if (position != 0) {
                            videoView.seekTo(position);
                        }
                        videoControl.play();
                    }
                    dialog.dismiss();
                }
            }).show(this);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFullScreenMode(boolean isFullScreen, View landscapeVideoHolder) {
        // The bottom action bar is hidden in full screen and shown again in portrait.
        bottomLayout.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        // Below Honeycomb, full screen is done with window flags, and both flags are cleared again
        // on exit; from Honeycomb on, the holder's system UI visibility is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (isFullScreen) {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().setAttributes(attrs);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        } else {
            int icon = isFullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN
                    : View.SYSTEM_UI_FLAG_VISIBLE;
            landscapeVideoHolder.setSystemUiVisibility(icon);
        }
    }

    protected void updateSelectedCount() {
        int count = 0;
        for (MultiQuestionInfo info : videoPkgInfo.questions) {
            if (info.isSelected) {
                count += 1;
            }
        }
        // With nothing ticked the bottom bar, confirm text and counter are disabled, so confirm
        // cannot save an empty selection.
        bottomLayout.setEnabled(count > 0);
        sureText.setEnabled(count > 0);
        selectNumText.setEnabled(count > 0);
        selectNumText.setText("已选 " + count + " 题");
    }

    public void logEvent(String activityId,HashMap<String, String> map) {
        // A null map is replaced here; a non-null map is changed in place, since videoType is
        // added to the caller's map.
        if (map == null) {
            map = new HashMap<>();
        }
        // videoType is "1" when source is empty, "2" when it equals "lele", and "0"
        // otherwise.
        String type = "0";
        if (TextUtils.isEmpty(videoPackageItem.source)) {
            type = "1";
        } else {
            if (TextUtils.equals("lele", videoPackageItem.source)) {
                type = "2";
            } else {
                type = "0";
            }
        }
        map.put("videoType", type);
        BoxLogUtils.logEventWithParams(activityId, map, false);
    }
}
