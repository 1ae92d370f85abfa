/*
 * Runs the full-screen audio play page for one section. It first gets a section list, either from
 * the server or from completed downloads, and hands it to PlayManager through startPlay to start,
 * continue or switch playback. It then fills the page from server page info. Requests go through
 * the framework's action callbacks: onProcess builds the request for each action code and onGet
 * applies the parsed result to the views. Listeners registered with PlayManager and
 * ListenDownloadManager feed status, progress, section-change and download events back to the
 * page, which drives the record arm, cover spin, buffering spinner and buttons from them.
 * mSectionId is the shared key that later requests, downloads and broadcasts all read or rewrite.
 */
package com.cyvorio.bukelistening.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.service.audio.listener.SeekCompleteListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.SceneManager;
import com.cyvorio.bukelistening.adapter.StudyStudentAdapterPlay;
import com.cyvorio.bukelistening.bean.OnlinePlayPageInfo;
import com.cyvorio.bukelistening.bean.OnlineSectionList;
import com.cyvorio.bukelistening.bean.OnlineShareUserInfo;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.database.ListenDownloadItem;
import com.cyvorio.bukelistening.dialog.PlayEndDialog;
import com.cyvorio.bukelistening.dialog.SectionListDialog;
import com.cyvorio.bukelistening.dialog.ShareToUserDialog;
import com.cyvorio.bukelistening.download.ListenDownloadManager;
import com.cyvorio.bukelistening.play.PlayManager;
import com.cyvorio.bukelistening.play.PlayStatusObserver;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.bukelistening.widgets.CourseDescriptionView;
import com.cyvorio.rc.commons.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.commons.widgets.HorizontalListView;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own View.OnClickListener and SeekBar.OnSeekBarChangeListener, so every control
 * wired in onViewCreatedImpl lands in onClick, which dispatches on view id, and a finished drag on
 * the progress bar lands in onStopTrackingTouch.
 */
@Scene("playAudioFragment")
public class PlayAudioFragment extends BaseUIFragment<CommonUIFragmentHelper> implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Tag for the section-change debug log only; the other log calls in this class pass literal
     * tags such as "Play" and "Resume".
     */
    private String LOG_TAG = PlayAudioFragment.class.getSimpleName();
    /**
     * Action codes passed to loadData and switched on in both onProcess and onGet. The page-info
     * request has no constant and is compared as the literal 0 in both methods, so a new action
     * must not reuse 0.
     */
    private static final int ACTION_GET_SECTION_LIST = 1;
    private static final int ACTION_GET_SHARE_USER = 2;
    private static final int ACTION_SET_COLLECTION = 3;
    private static final int ACTION_CANCEL_COLLECTION = 4;
    /**
     * These fields hold nothing until the framework binds them by the id strings in the
     * annotations; the earliest use in this class is in onViewCreatedImpl.
     */
    @AttachViewStrId("iv_play_page_back")
    ImageView mIvBack;
    @AttachViewStrId("iv_course_cover")
    ImageView mIvCourseCover;
    @AttachViewStrId("iv_section_cover")
    ImageView mIvSectionCover;
    @AttachViewStrId("iv_play_arm")
    ImageView mIvPlayArm;
    @AttachViewStrId("tv_play_title")
    TextView mTvPlayTitle;
    @AttachViewStrId("tv_current_time")
    TextView mTvCurrentTime;
    @AttachViewStrId("tv_total_time")
    TextView mTvTotalTime;
    @AttachViewStrId("tv_study_student_num")
    TextView mTvStudyStudentNum;
    @AttachViewStrId("iv_last_section")
    ImageView mIvLastSection;
    @AttachViewStrId("iv_play")
    ImageView mIvPlay;
    @AttachViewStrId("iv_next_section")
    ImageView mIvNextSection;
    @AttachViewStrId("tv_course_name")
    TextView mTvCourseName;
    @AttachViewStrId("tv_subscribe_number")
    TextView mTvSubscribeNumber;
    @AttachViewStrId("tv_unlock_course")
    TextView mTvUnlockCourse;
    @AttachViewStrId("iv_download")
    ImageView mIvDownload;
    @AttachViewStrId("iv_collection")
    ImageView mIvCollection;
    @AttachViewStrId("iv_goto_course_detail")
    ImageView mIvGotoCourseDetail;
    @AttachViewStrId("play_progress_bar")
    SeekBar mPlayProgressBar;
    @AttachViewStrId("iv_section_list")
    ImageView mIvSectionList;
    @AttachViewStrId("rl_bottom")
    private RelativeLayout mRlBottom;
    @AttachViewStrId("tv_share_to_classmate")
    TextView mTvGivingToClassmate;
    @AttachViewStrId("flv_des_container")
    private FrameLayout mFlvDesContainer;
    @AttachViewStrId("hlv_student_head_portrait")
    HorizontalListView mHlvStudentHeadPortrait;

    /**
     * Unlock area that fillViews shows when page info status is 2 or 0 and hides for any other
     * status.
     */
    @AttachViewStrId("rl_unlock_containter")
    RelativeLayout mRlUnlockContainer;
    /**
     * Background behind the lower controls; fillViews sets its height after layout from the
     * heights of the control, introduction and description containers.
     */
    @AttachViewStrId("bottom_bg")
    private View mBottomBg;
    @AttachViewStrId("rl_introdution_container")
    RelativeLayout mRlIntroductionContainer;

    @AttachViewStrId("ll_progress_bar")
    RelativeLayout mLlProgressBar;
    @AttachViewStrId("cv_course_introduction")
    private CourseDescriptionView mCvCourseDescription;
    /**
     * Spinner that is visible only between playBufferingAnimation and stopBufferingAnimation.
     */
    @AttachViewStrId("iv_buffering")
    ImageView mIvBuffering;
    /**
     * Loading overlay and its spinner take the download button's place while a download reports
     * speed or progress; see startLoadingAnimation and stopLoadingAnimation.
     */
    @AttachViewStrId("rl_loading")
    private RelativeLayout mRlvLoading;
    @AttachViewStrId("iv_loading")
    private ImageView mImgLoading;
    @AttachViewStrId("ll_play_control_container")
    private LinearLayout mLlPlayControlContainer;

    private ObjectAnimator mLoadingAnimator;
    /**
     * True from a startLoadingAnimation that actually starts until stopLoadingAnimation, so
     * repeated download callbacks do not build and start extra animators.
     */
    private boolean mIsLoadingPlaying = false;
    private StudyStudentAdapterPlay mStudyStudentAdapter;
    /**
     * Id of the section this page shows. It comes from the arguments and is later rewritten by
     * prev/next taps, PlayManager section changes and the section-changed broadcast. The download
     * listener key and every URL in onProcess read it at call time, so a change redirects all
     * later requests.
     */
    private String mSectionId;
    /**
     * Page info from the action 0 response; it stays null until that result arrives, which is why
     * the download and collection clicks check it before use.
     */
    private OnlinePlayPageInfo mOnlinePlayPageInfo;
    /**
     * Sections handed to PlayManager by startPlay; filled from the server list action, or from
     * completed downloads when the come-from argument is "2".
     */
    private List<Section> mSectionList;
    private PlayManager mPlayManager;
    /**
     * The arm animator is rebuilt on every start or stop; the cover animator is built once and
     * reused so its play time can be saved and restored.
     */
    private ObjectAnimator mArmRotationAnimator;
    private ObjectAnimator mCoverRotationAnimator;
    private ObjectAnimator mBufferingAnimator;
    /**
     * Play time of the cover animator saved by stopRotationAnimation; the next start jumps back to
     * it so the cover keeps its angle. 0 means start at 0 degrees. Example: with a 15000 ms turn,
     * a saved 7500 puts the cover half a turn in.
     */
    private long mCurrentAnimationTime;
    /**
     * Come-from argument; the only value tested is "2", which selects the downloaded-sections path
     * in onViewCreatedImpl.
     */
    private String mComFrom;
    /**
     * Last end dialog shown, kept so the pay-success broadcast in onFriendsDataChange can dismiss
     * it.
     */
    private PlayEndDialog mPlayEndDialog;

    /**
     * Download callbacks for this page's section. It is added in onGet when page info arrives and
     * removed in onDestroyImpl. Each non-empty callback posts its view work through
     * UiThreadHandler rather than touching views directly.
     */
    private ListenDownloadManager.DownStutsListener mDownStutsListener = new ListenDownloadManager.DownStutsListener() {
        @Override
        public String getKey() {
            // The key is mSectionId and the user id joined with no separator, read at each call:
            // section "12" and user "34" give "1234", so the key follows mSectionId when the
            // section changes.
            return mSectionId + BaseApp.getUserInfo().userId;
        }

        @Override
        public void onSpeedChanged(Task task, long downloaded, long total) {
            // Speed updates only make sure the loading spinner runs; startLoadingAnimation returns
            // early once it is running, so frequent updates cost little.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    startLoadingAnimation();
                }
            });
        }

        @Override
        public void onFinished(Task task, final int errorCode) {
            // Ends the loading state and restores the download button: errorCode 0 shows the
            // downloaded icon, and any other code puts the clickable download button back so the
            // user can retry.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopLoadingAnimation();
                    mIvDownload.setImageResource(errorCode == 0 ? R.drawable.has_download_icon
                            : R.drawable.download_btn_selector);
                }
            });
        }

        @Override
        public void onStatusChanged(Task task) {

        }

        @Override
        public void onProgress(Task task, long speed, long fileLen) {
            // Same effect as onSpeedChanged: keep the loading spinner running while bytes arrive.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    startLoadingAnimation();
                }
            });
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Pulls the section id and come-from value from the arguments; with no arguments both stay
        // null and the "2" branch in onViewCreatedImpl is not taken.
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSectionId = bundle.getString("bundle_args_section_id");
            mComFrom = bundle.getString("bundle_args_come_from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.play_page_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Hides the bottom mini player while the full play page is on screen; setVisibleToUser and
        // onDestroyImpl switch it back.
        BottomPlayerManager.getInstance(PlayAudioFragment.this).setPlayerVisibility(View.GONE);
        // The manager comes from getInstance, and every listener this page adds to it is removed
        // again in onDestroyViewImpl.
        mPlayManager = PlayManager.getInstance(getActivity());
        mPlayManager.addSeekCompleteListener(mSeekCompleteListener);
        mIvSectionList.setOnClickListener(this);
        mIvLastSection.setOnClickListener(this);
        mIvNextSection.setOnClickListener(this);
        mIvPlay.setOnClickListener(this);
        mIvDownload.setOnClickListener(this);
        mIvGotoCourseDetail.setOnClickListener(this);
        mTvUnlockCourse.setOnClickListener(this);
        mTvGivingToClassmate.setOnClickListener(this);
        mIvCollection.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mPlayProgressBar.setOnSeekBarChangeListener(this);
        mRlIntroductionContainer.setOnClickListener(this);
        mStudyStudentAdapter = new StudyStudentAdapterPlay(getContext());
        mHlvStudentHeadPortrait.setAdapter(mStudyStudentAdapter);
        // Progress bar and both time labels start at zero until the first progress callback
        // reports real values.
        mPlayProgressBar.setProgress(0);
        mTvCurrentTime.setText(DateUtil.formatMinutesSeconds(0));
        mTvTotalTime.setText(DateUtil.formatMinutesSeconds(0));

        // The status listener is registered before any play call below, so status events caused by
        // startPlay already reach the page.
        mPlayManager.getStatusObserver().addListener(mOnPlayStatusListener);
        // Come-from "2" plays straight from the completed downloads with no section-list request,
        // then calls loadDefaultData. Any other value first requests the section list, and onGet
        // starts playback when the list arrives.
        if ("2".equals(mComFrom)) {
            mSectionList = ListenDownloadManager.getCompletedSections();
            startPlay();
            loadDefaultData(2);
        } else {
            loadData(ACTION_GET_SECTION_LIST, 2);
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        if (action == 0) {
            // Action 0 fetches play page info for mSectionId; the section-list and share-user
            // actions below fetch the same way with their own URL and result type.
            return new DataAcquirer<OnlinePlayPageInfo>().acquire(OnlineServices.getPlayInfoUrl(mSectionId),
                    new OnlinePlayPageInfo(), 0);
        } else if (action == ACTION_GET_SECTION_LIST) {
            return new DataAcquirer<OnlineSectionList>().acquire(OnlineServices.getSectionListUrl(mSectionId),
                    new OnlineSectionList(), 0);
        } else if (action == ACTION_GET_SHARE_USER) {
            return new DataAcquirer<OnlineShareUserInfo>().acquire(OnlineServices.getShareUserUrl(mSectionId),
                    new OnlineShareUserInfo(), 0);
        } else if (action == ACTION_SET_COLLECTION) {
            // Setting and cancelling a collection post the same body, the JSON object from
            // getUmengService plus a sectionId field, and differ only in the URL.
            try {
                JSONObject jsonObject = OnlineServices.getUmengService();
                jsonObject.put("sectionId", mSectionId);
                return new DataAcquirer<BaseObject>().post(OnlineServices.setCollectionUrl(mSectionId), jsonObject.toString(), new BaseObject());
            } catch (JSONException e) {
                // A JSON error skips the post and falls through to the null return at the end.
                e.printStackTrace();
            }
        } else if (action == ACTION_CANCEL_COLLECTION) {
            try {
                JSONObject jsonObject = OnlineServices.getUmengService();
                jsonObject.put("sectionId", mSectionId);
                return new DataAcquirer<BaseObject>().post(OnlineServices.cancelCollectionUrl(mSectionId), jsonObject.toString(), new BaseObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... result) {
        super.onGet(action, type, baseObject, result);
        // Only non-null results are applied; each branch casts to the type its onProcess branch
        // built for the same action.
        if (baseObject != null) {
            if (action == 0) {
                // Page info is stored first, because fillViews, the click handlers and the dialogs
                // all read it from this field.
                mOnlinePlayPageInfo = (OnlinePlayPageInfo) baseObject;
                HashMap<String, String> statisticsCourse = new HashMap<>();
                statisticsCourse.put("courseid", mOnlinePlayPageInfo.courseId);
                statisticsCourse.put("sectionid", mOnlinePlayPageInfo.sectionId);
                // The page-view event carries course id, section id and hasbought, which is "1"
                // only for status 1 and "0" for every other status.
                if (mOnlinePlayPageInfo.status == 1) {
                    statisticsCourse.put("hasbought", "1");
                } else {
                    statisticsCourse.put("hasbought", "0");
                }
                BoxLogUtils.logEventWithParams("bktsj_bfym_pv", statisticsCourse, false);

                // Hands the returned sections' statuses to PlayManager; the prev/next handlers and
                // the completion listener later read status from PlayManager's sections.
                mPlayManager.updateSectionStatus(mOnlinePlayPageInfo.sections);
                // Download callbacks are added whenever page info arrives and removed in
                // onDestroyImpl.
                ListenDownloadManager.addListener(mDownStutsListener);
                fillViews();
            } else if (action == ACTION_GET_SECTION_LIST) {
                OnlineSectionList onlineSectionList = (OnlineSectionList) baseObject;
                if (onlineSectionList != null) {
                    // Playback starts as soon as the list arrives; loadDefaultData follows with
                    // ACTION_GET_SHARE_USER as its argument.
                    mSectionList = onlineSectionList.sections;
                    startPlay();
                    loadDefaultData(ACTION_GET_SHARE_USER);
                }
            } else if (action == ACTION_GET_SHARE_USER) {
                OnlineShareUserInfo onlineShareUserInfo = (OnlineShareUserInfo) baseObject;
                // Share-user info opens the share dialog directly, so each tap on the share text
                // ends in a new dialog.
                showShareUserDialog(onlineShareUserInfo);
            } else if (action == ACTION_SET_COLLECTION) {
                // Collection results update both the icon and the cached collected flag, so the
                // next tap on mIvCollection sends the opposite request. Only a successful set
                // shows a toast.
                mIvCollection.setImageResource(R.drawable.play_page_collect_icon);
                mOnlinePlayPageInfo.collected = true;
                ToastUtils.showShortToast(getContext(), "收藏成功");
            } else if (action == ACTION_CANCEL_COLLECTION) {
                mIvCollection.setImageResource(R.drawable.play_page_uncollect_icon);
                mOnlinePlayPageInfo.collected = false;
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject baseObject, Object... result) {
        super.onFail(action, type, baseObject, result);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        mPlayManager.removeSectionChangeListener(mOnSectionChangeListener);
        ListenDownloadManager.removeListener(mDownStutsListener);
        // Takes the last entry of getFragments as the top fragment. If it is a
        // CoursePaymentFragment the mini player stays hidden; otherwise it becomes visible again.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments.get(fragments.size() - 1) instanceof CoursePaymentFragment) {
            BottomPlayerManager.getInstance(PlayAudioFragment.this).setPlayerVisibility(View.GONE);
        } else {
            BottomPlayerManager.getInstance(PlayAudioFragment.this).setPlayerVisibility(View.VISIBLE);
        }
    }

    private void startPlay(String sectionName, String url) {
        if (mPlayManager.isPlaying()) {
            if (TextUtils.equals(mPlayManager.getCurrentSection().sectionId, mSectionId)) {
                LogUtil.d("Play", "fetchPosition");
                mPlayManager.fetchPosition();
                mIvPlay.setImageResource(R.drawable.pause_btn_selector);
            } else {
                LogUtil.d("Play", "change song");
                mPlayManager.setCurrentSection(new Section(mSectionId, sectionName, url));
                mPlayManager.play();
            }
        } else {
            LogUtil.d("Play", "start play");
            mPlayManager.setCurrentSection(new Section(mSectionId, sectionName, url));
            mPlayManager.play();
        }
    }

    /**
     * Zeroes the progress bar and labels before a prev/next switch, so the old section's position
     * does not stay on screen until the new one reports.
     */
    private void initPlay() {
        updateProgress(0, 0);
    }

    private void fillViews() {
        // Title formats the section number and name through the play_page_title string resource.
        mTvPlayTitle.setText(String.format(getString(R.string.play_page_title), mOnlinePlayPageInfo.sectionNumber, mOnlinePlayPageInfo.sectionName));
        // 115 dp converted to pixels and passed to RoundedBitmapDisplayer for the section cover.
        int round = UIUtils.dip2px(115);
        // Radio entries use fixed local images for both covers. Other entries load coverUrl,
        // rounded into the section cover and plain into the course cover, each with its own
        // default drawable passed in.
        if (mOnlinePlayPageInfo.radio) {
            mIvSectionCover.setImageResource(R.drawable.radio_cover_round);
        } else {
            ImageFetcher.getInstance().loadImage(mOnlinePlayPageInfo.coverUrl,
                    new RoundedBitmapDisplayer(mIvSectionCover, round),
                    R.drawable.play_page_section_cover_default_round);
        }
        mStudyStudentAdapter.setItems(mOnlinePlayPageInfo.students);
        mTvStudyStudentNum.setText(String.format(getString(R.string.study_student_num), mOnlinePlayPageInfo.listenCount));
        if (mOnlinePlayPageInfo.radio) {
            mIvCourseCover.setImageResource(R.drawable.radio_cover_default);
        } else {
            ImageFetcher.getInstance().loadImage(mOnlinePlayPageInfo.coverUrl,
                    mIvCourseCover,
                    R.drawable.play_page_section_cover_default);
        }
        mTvCourseName.setText(mOnlinePlayPageInfo.courseName);
        mTvSubscribeNumber.setText(String.format(getString(R.string.subscribe_num), mOnlinePlayPageInfo.subscribeCount));
        // Status 2 or 0 shows the unlock area, and any other value hides it. Each visibility
        // change here is also reported to VdsAgent with the same value.
        if (mOnlinePlayPageInfo.status == 2 || mOnlinePlayPageInfo.status == 0) {
            mRlUnlockContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mRlUnlockContainer, View.VISIBLE);
        } else {
            mRlUnlockContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mRlUnlockContainer, View.GONE);
        }

        // The icon follows the cached collected flag, which the collection results in onGet later
        // flip.
        if (mOnlinePlayPageInfo.collected) {
            mIvCollection.setImageResource(R.drawable.play_page_collect_icon);
        } else {
            mIvCollection.setImageResource(R.drawable.play_page_uncollect_icon);
        }

        // The share-to-classmate text appears only when page info allows sharing.
        if (mOnlinePlayPageInfo.canShare) {
            mTvGivingToClassmate.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mTvGivingToClassmate, View.VISIBLE);
        } else {
            mTvGivingToClassmate.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTvGivingToClassmate, View.GONE);
        }

        // An empty downloaded path means the section is not downloaded, so the download button is
        // offered; any path shows the downloaded icon.
        if (TextUtils.isEmpty(ListenDownloadManager.getDownloadedPath(mOnlinePlayPageInfo.sectionId))) {
            mIvDownload.setImageResource(R.drawable.download_btn_selector);
        } else {
            mIvDownload.setImageResource(R.drawable.has_download_icon);
        }

        // Tapping a classmate's head portrait logs events and opens that user's listen record. The
        // size check skips positions outside the current student list, for example after the list
        // shrank.
        mHlvStudentHeadPortrait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                HashMap<String, String> eventPramas = new HashMap<>();
                eventPramas.put("sectionid", mSectionId);
                BoxLogUtils.logEventWithParams("bfym_txdj_pv", eventPramas, false);

                // The same event name is logged twice: once with the section id and once below
                // with lujingid "3".
                BoxLogUtils.logEventWithParams("bktsj_txdj_pv", eventPramas, false);

                HashMap<String, String> statistics = new HashMap<>();
                statistics.put("lujingid", "3");
                BoxLogUtils.logEventWithParams("bktsj_txdj_pv", statistics, false);
                if (mOnlinePlayPageInfo.students.size() > 0 && position < mOnlinePlayPageInfo.students.size()) {
                    new SceneManager(PlayAudioFragment.this).showListenRecord(mOnlinePlayPageInfo.students.get(position).userId);
                }
            }
        });

        // The description area is shown only for a non-null, non-empty description list; otherwise
        // it is hidden, which the height calculation below also checks.
        if (mOnlinePlayPageInfo.courseDescriptions != null && mOnlinePlayPageInfo.courseDescriptions.size() > 0) {
            mFlvDesContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mFlvDesContainer, View.VISIBLE);
            mCvCourseDescription.setCourseInfo(mOnlinePlayPageInfo.courseDescriptions);
        } else {
            mFlvDesContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mFlvDesContainer, View.GONE);
        }
        // Each arrow is greyed and disabled when PlayManager returns no neighbour section; for
        // example, the first section has no previous, so its left arrow is off.
        Section nextSection = mPlayManager.getNextSection();
        Section previousSection = mPlayManager.getPreviousSection();
        if (nextSection == null) {
            mIvNextSection.setImageResource(R.drawable.next_section_icon_unclickable);
            mIvNextSection.setEnabled(false);
        } else {
            mIvNextSection.setImageResource(R.drawable.next_btn_selector);
            mIvNextSection.setEnabled(true);
        }
        if (previousSection == null) {
            mIvLastSection.setImageResource(R.drawable.previous_section_icon_unclickable);
            mIvLastSection.setEnabled(false);
        } else {
            mIvLastSection.setImageResource(R.drawable.previous_btn_selector);
            mIvLastSection.setEnabled(true);
        }

        // Posted instead of run inline, so the container heights are read later than this call;
        // read before layout they would be 0. Height is controls plus introduction plus 86 dp
        // minus 89 dp, so 3 dp less than their sum, plus the description height and 20 dp when
        // that area is visible. Example at density 2: controls 300 px, introduction 200 px, no
        // description gives 300 + 200 + 172 - 178 = 494 px.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) mBottomBg.getLayoutParams();
                bottomParams.height = mLlPlayControlContainer.getHeight() + mRlIntroductionContainer.getHeight() + UIUtils.dip2px(86) - UIUtils.dip2px(89);
                if(mFlvDesContainer.getVisibility() == View.VISIBLE){
                    bottomParams.height += mFlvDesContainer.getHeight() + UIUtils.dip2px(20);
                }
                bottomParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                mBottomBg.setLayoutParams(bottomParams);
            }
        });
    }

    private void startPlay() {
        // Looks up mSectionId in the list. With no match nothing is played, but initStatus still
        // syncs the controls and registers the listeners.
        for (Section section : mSectionList) {
            if (TextUtils.equals(section.sectionId, mSectionId)) {
                // Compares PlayManager's status and current section with this page's section.
                // Status 4 on the same section keeps playing and fetches the position. Status 5 on
                // the same section calls stop. A different section, or any other status, installs
                // this list and section and plays from the start.
                int playStatus = mPlayManager.getPlayStatus();
                // Stays null when PlayManager has no current section; TextUtils.equals then
                // reports it unequal to any non-null id, so the section is installed and played.
                String origSectionId = null;
                if(mPlayManager.getCurrentSection() != null){
                    origSectionId = mPlayManager.getCurrentSection().sectionId;
                }
                if (playStatus == 4) {
                    if (TextUtils.equals(origSectionId, mSectionId)) {
                        LogUtil.d("Play", "fetchPosition");
                        mPlayManager.fetchPosition();
                        mIvPlay.setImageResource(R.drawable.pause_btn_selector);
                    } else {
                        LogUtil.d("Play", "change song");
                        mPlayManager.setSectionList(mSectionList);
                        mPlayManager.setCurrentSection(section);
                        mPlayManager.play();
                    }
                } else if (playStatus == 5) {
                    if (TextUtils.equals(origSectionId, mSectionId)) {
                        LogUtil.d("Resume", "fetchPosition");
                        mPlayManager.stop();
                        mIvPlay.setImageResource(R.drawable.pause_btn_selector);
                    } else {
                        LogUtil.d("Play", "change song");
                        mPlayManager.setSectionList(mSectionList);
                        mPlayManager.setCurrentSection(section);
                        mPlayManager.play();
                    }
                } else {
                    LogUtil.d("Play", "start play");
                    mPlayManager.setSectionList(mSectionList);
                    mPlayManager.setCurrentSection(section);
                    mPlayManager.play();
                }
                // Only the first matching entry is used, even if the list repeats an id.
                break;
            }
        }

        // Runs after the play decision, so the controls show whatever status PlayManager reports
        // at this point.
        initStatus();
    }

    /**
     * Passes the section id from page info, not mSectionId, and the share info to
     * ShareToUserDialog through arguments, then slides it up from the bottom; page info must
     * already be loaded.
     */
    private void showShareUserDialog(OnlineShareUserInfo onlineShareUserInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_section_id", mOnlinePlayPageInfo.sectionId);
        bundle.putSerializable("bundle_args_share_user_info", onlineShareUserInfo);
        ShareToUserDialog shareToUserDialog = newFragment(getContext(), ShareToUserDialog.class);
        shareToUserDialog.setArguments(bundle);
        shareToUserDialog.setAnimationType(AnimType.BOTTOM_TO_TOP);
        showFragment(shareToUserDialog);
    }

    /**
     * Builds a new centred end dialog on each call, passing 10 dp to createCenterDialog. It fills
     * the dialog from page info and logs jstc_pv with lujingid "5"; the field keeps the latest
     * dialog for dismissal on payment success.
     */
    private void showPlayEndDialog() {
        mPlayEndDialog = FrameDialog.createCenterDialog(getActivity(),
                PlayEndDialog.class, UIUtils.dip2px(10));
        mPlayEndDialog.show(this);
        mPlayEndDialog.showPlayEndInfo(mOnlinePlayPageInfo);
        HashMap<String, String> statistics = new HashMap<>();
        statistics.put("lujingid", "5");
        BoxLogUtils.logEventWithParams("jstc_pv", statistics, false);
    }

    /**
     * If the fragment directly below this one is a SectionListDialog, this page finishes to return
     * to it instead of stacking a second list. An index of 0, or -1 when the page is not in the
     * list, skips the check and opens a new list dialog.
     */
    private void showSectionListDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        int index = fragments.indexOf(this);
        if (index > 0) {
            Fragment prevFragment = fragments.get(index - 1);
            if (prevFragment instanceof SectionListDialog) {
                finish();
                return;
            }
        }
        SectionListDialog sectionListDialog = newFragment(getContext(), SectionListDialog.class);
        sectionListDialog.setAnimationType(AnimType.BOTTOM_TO_TOP);
        showFragment(sectionListDialog);
    }

    /**
     * The seek bar uses the raw values narrowed to int, and the labels take whole seconds by
     * dividing by 1000. Example: progress 95000 and duration 300000 set max 300000 and progress
     * 95000, and pass 95 and 300 seconds to formatMinutesSeconds.
     */
    private void updateProgress(long progress, long duration) {
        mPlayProgressBar.setMax((int) duration);
        mPlayProgressBar.setProgress((int) progress);
        mTvCurrentTime.setText(DateUtil.formatMinutesSeconds((int) (progress / 1000)));
        mTvTotalTime.setText(DateUtil.formatMinutesSeconds((int) (duration / 1000)));

    }

    /**
     * Swings the arm from 0 to 10 degrees over 1 s around a pivot 55 dp by 17 dp into the arm
     * image, then 1 s later starts the endless linear cover spin at one turn per 15 s.
     */
    private void playRotationAnimation() {
        mArmRotationAnimator = ObjectAnimator.ofFloat(mIvPlayArm, "rotation", 0.0f, 10f);
        mIvPlayArm.setPivotX(UIUtils.dip2px(55));
        mIvPlayArm.setPivotY(UIUtils.dip2px(17));
        mArmRotationAnimator.setDuration(1000);
        mArmRotationAnimator.start();

        // Created once and reused across plays, so stopRotationAnimation can save its play time
        // and this method can restore it.
        if (mCoverRotationAnimator == null) {
            mCoverRotationAnimator = ObjectAnimator.ofFloat(mIvSectionCover, "rotation", 0f, 360.0f);
        }
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCoverRotationAnimator.setInterpolator(new LinearInterpolator());
                mCoverRotationAnimator.setDuration(15000);
                mCoverRotationAnimator.setRepeatCount(-1);
                mCoverRotationAnimator.setRepeatMode(-1);
                mCoverRotationAnimator.start();
                // setCurrentPlayTime after start jumps to the saved angle. Example: a saved 3750
                // ms puts the cover a quarter turn in. 0 leaves it at the start.
                if (mCurrentAnimationTime != 0) {
                    mCoverRotationAnimator.setCurrentPlayTime(mCurrentAnimationTime);
                }
            }
        }, 1000);
    }

    /**
     * Swings the arm back from 10 to 0 degrees over 1 s around the same pivot. After the same 1 s
     * delay it saves the cover's play time and cancels the spin, so the cover keeps turning while
     * the arm lifts.
     */
    private void stopRotationAnimation() {
        mArmRotationAnimator = ObjectAnimator.ofFloat(mIvPlayArm, "rotation", 10f, 0f);
        mIvPlayArm.setPivotX(UIUtils.dip2px(55));
        mIvPlayArm.setPivotY(UIUtils.dip2px(17));
        mArmRotationAnimator.setDuration(1000);
        mArmRotationAnimator.start();
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCoverRotationAnimator != null) {
                    mCurrentAnimationTime = mCoverRotationAnimator.getCurrentPlayTime();
                    mCoverRotationAnimator.cancel();
                }
            }
        }, 1000);
    }

    private void resumePlayRotationAnimation() {
        if (mCoverRotationAnimator != null) {
            mCoverRotationAnimator.start();
            mCoverRotationAnimator.setCurrentPlayTime(mCurrentAnimationTime);
        }
    }

    /**
     * Clears the saved time and cancels the spin, so the next play starts the cover from 0
     * degrees; called when a section completes.
     */
    private void resetPlayRotationAnimation() {
        mCurrentAnimationTime = 0;
        if (mCoverRotationAnimator != null) {
            mCoverRotationAnimator.cancel();
        }
    }

    /**
     * Shows the spinner and turns it once every 1.5 s without end, until stopBufferingAnimation
     * hides it.
     */
    private void playBufferingAnimation() {
        mIvBuffering.setVisibility(View.VISIBLE);
        // A new animator is built on each call; the one stored before is cancelled first, because
        // stopBufferingAnimation stops only the most recent one.
        if (mBufferingAnimator != null) {
            mBufferingAnimator.cancel();
        }
        mBufferingAnimator = ObjectAnimator.ofFloat(mIvBuffering, "rotation", 0f, 360.0f);
        mBufferingAnimator.setInterpolator(new LinearInterpolator());
        mBufferingAnimator.setDuration(1500);
        mBufferingAnimator.setRepeatCount(-1);
        mBufferingAnimator.setRepeatMode(-1);
        mBufferingAnimator.start();
    }

    /**
     * Hides the spinner and cancels the last animator; with no animator built yet only the
     * visibility changes.
     */
    private void stopBufferingAnimation() {
        mIvBuffering.setVisibility(View.GONE);
        if (mBufferingAnimator != null) {
            mBufferingAnimator.cancel();
        }
    }

    /**
     * Returns at once while the loading spinner already runs. Otherwise it hides the download
     * button, shows the loading overlay and turns the spinner once per 1.5 s without end.
     */
    private void startLoadingAnimation() {
        if (mIsLoadingPlaying) {
            return;
        }
        mRlvLoading.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mRlvLoading, View.VISIBLE);
        mIvDownload.setVisibility(View.GONE);
        // A new animator is built on each call that finds none running (mIsLoadingPlaying).
        mLoadingAnimator = ObjectAnimator.ofFloat(mImgLoading, "rotation", 0f, 360.0f);
        mLoadingAnimator.setInterpolator(new LinearInterpolator());
        mLoadingAnimator.setDuration(1500);
        mLoadingAnimator.setRepeatCount(-1);
        mLoadingAnimator.setRepeatMode(-1);
        mLoadingAnimator.start();
        mIsLoadingPlaying = true;
    }

    /**
     * Reverses startLoadingAnimation: the overlay is hidden, the download button comes back, the
     * animator is cancelled and the flag is cleared, so the next progress event starts a fresh
     * spinner.
     */
    private void stopLoadingAnimation() {
        mRlvLoading.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mRlvLoading, View.GONE);
        mIvDownload.setVisibility(View.VISIBLE);
        if (mLoadingAnimator != null) {
            mLoadingAnimator.cancel();
        }
        mIsLoadingPlaying = false;
    }

    /**
     * Makes the controls match PlayManager's current status. Status 2 lifts the arm and shows
     * buffering; status 4 starts the rotation, hides buffering and shows the pause icon; any other
     * status stops both and shows the play icon. It then registers the progress and section-change
     * listeners.
     */
    private void initStatus() {
        int status = mPlayManager.getPlayStatus();
        if (status == 2) {
            stopRotationAnimation();
            playBufferingAnimation();
        } else if (status == 4) {
            playRotationAnimation();
            stopBufferingAnimation();
            mIvPlay.setImageResource(R.drawable.pause_btn_selector);
        } else {
            stopRotationAnimation();
            stopBufferingAnimation();
            mIvPlay.setImageResource(R.drawable.play_btn_selector);
        }
        mPlayManager.addProgressListener(mProgressChangeListener);
        mPlayManager.addSectionChangeListener(mOnSectionChangeListener);
    }

    /**
     * Shown when the previous or next section has status 0. Cancel only dismisses. OK opens the
     * payment scene with the product details from page info and then dismisses. The close icon is
     * hidden.
     */
    private void showGuideToPayDialog() {
        final ExerciseBaseDialog guideDialog = FrameDialog.createCenterDialog(getActivity(),
                ExerciseBaseDialog.class, 0);
        guideDialog.setup(R.drawable.dialog_top_logo, R.drawable.bg_gray_btn,
                R.drawable.bg_blue_btn_normal,
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.white),
                "无法播放",
                "购买后可听所有内容哦", "取消", "确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        int id = view.getId();
                        if (id == R.id.btn_cancel) {
                            guideDialog.dismiss();
                        } else if (id == R.id.btn_ok) {
                            new SceneManager(PlayAudioFragment.this).openPayment(mOnlinePlayPageInfo.productType,
                                    mOnlinePlayPageInfo.courseId, mOnlinePlayPageInfo.productId,
                                    mOnlinePlayPageInfo.productTitle, mOnlinePlayPageInfo.productDesc,
                                    mOnlinePlayPageInfo.price);
                            guideDialog.dismiss();
                        }
                    }
                });
        guideDialog.setCloseVisibility(View.GONE);
        guideDialog.show(this);
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (isInited()) {
            if (visibleToUser)
                BottomPlayerManager.getInstance(PlayAudioFragment.this).setPlayerVisibility(View.GONE);
            else
                BottomPlayerManager.getInstance(PlayAudioFragment.this).setPlayerVisibility(View.VISIBLE);
        }
    }

    private void setPlayStatusChangeListener() {
        mPlayManager.getStatusObserver().addListener(new PlayStatusObserver.OnPlayStatusListener() {
            @Override
            public void onPause() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIvPlay.setEnabled(false);
                        stopRotationAnimation();
                        playBufferingAnimation();
                    }
                });
            }

            @Override
            public void onPlay() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIvPlay.setEnabled(true);
                        stopBufferingAnimation();
                        mIvPlay.setImageResource(R.drawable.pause_btn_selector);
                        playRotationAnimation();
                    }
                });
            }

            @Override
            public void onStop() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIvPlay.setEnabled(true);
                        mIvPlay.setImageResource(R.drawable.play_btn_selector);
                        stopRotationAnimation();
                    }
                });
            }

            @Override
            public void onComplete() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ((mPlayManager.getCurrentSection().status == 2)
                                || mPlayManager.getCurrentSection().status == 3) {
                            showPlayEndDialog();
                        }
                        mIvPlay.setEnabled(true);
                        mIvPlay.setImageResource(R.drawable.play_btn_selector);
                        resetPlayRotationAnimation();
                    }
                });
            }

            @Override
            public void onError() {

            }

            @Override
            public void onPrepared() {

            }
        });
    }

    /**
     * Set by onError and cleared after the next onComplete, so a completion that follows an error
     * skips the end dialog.
     */
    private boolean isError = false;
    /**
     * Status listener registered in onViewCreatedImpl and removed in onDestroyViewImpl. Every
     * callback except onError and onPrepared posts its view changes through UiThreadHandler.
     */
    PlayStatusObserver.OnPlayStatusListener mOnPlayStatusListener = new PlayStatusObserver.OnPlayStatusListener() {
        @Override
        public void onPause() {
            // Disables the play button and shows the buffering spinner until onPlay, onStop or
            // onComplete enables it again.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvPlay.setEnabled(false);
                    playBufferingAnimation();
                }
            });
        }

        @Override
        public void onPlay() {
            // Enables the button, drops the buffering spinner, shows the pause icon and starts arm
            // and cover rotation, resuming the cover at its saved time.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvPlay.setEnabled(true);
                    stopBufferingAnimation();
                    mIvPlay.setImageResource(R.drawable.pause_btn_selector);
                    playRotationAnimation();
                }
            });
        }

        @Override
        public void onError() {
            isError = true;
        }

        @Override
        public void onComplete() {
            // The end dialog appears only when the finished section's status in PlayManager is 2
            // or 3 and no error came first. Either way the button returns to play and the cover's
            // saved time is cleared, so replay starts the spin from 0 degrees.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (((mPlayManager.getCurrentSection().status == 2)
                            || mPlayManager.getCurrentSection().status == 3)
                            && !isError) {
                        showPlayEndDialog();
                    }
                    mIvPlay.setEnabled(true);
                    mIvPlay.setImageResource(R.drawable.play_btn_selector);
                    resetPlayRotationAnimation();
                    isError = false;
                }
            });
        }

        @Override
        public void onStop() {
            // Re-enables the button with the play icon and lifts the arm; the cover's angle is
            // saved for the next play.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIvPlay.setEnabled(true);
                    mIvPlay.setImageResource(R.drawable.play_btn_selector);
                    stopRotationAnimation();
                }
            });
        }

        @Override
        public void onPrepared() {

        }
    };
    /**
     * Forwards every progress report to updateProgress; registered in initStatus and removed in
     * onDestroyViewImpl.
     */
    private ProgressChangeListener mProgressChangeListener = new ProgressChangeListener() {
        @Override
        public void onProgressChange(long progress, long duration) {
            updateProgress(progress, duration);
        }
    };

    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int i) {
            switch (i) {
                case 2:
                    playBufferingAnimation();
                    break;
                case 4:
                    stopBufferingAnimation();
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIvPlay.setImageResource(R.drawable.pause_btn_selector);
                            playRotationAnimation();
                        }
                    });
                    break;
                case 5:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIvPlay.setImageResource(R.drawable.play_btn_selector);
                            stopRotationAnimation();
                        }
                    });
                    break;
                case 7:
                    if ((mPlayManager.getCurrentSection().status == 2)
                            || mPlayManager.getCurrentSection().status == 3) {
                        showPlayEndDialog();
                    }
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mIvPlay.setImageResource(R.drawable.play_btn_selector);
                            resetPlayRotationAnimation();
                        }
                    });
                    break;
            }
        }
    };


    private SeekCompleteListener mSeekCompleteListener = new SeekCompleteListener() {
        @Override
        public void onSeekComplete(long position) {

        }

        @Override
        public void onSeekResult(boolean b) {

        }
    };

    /**
     * When PlayManager moves to another section, the page adopts its id and calls loadDefaultData
     * with ACTION_GET_SHARE_USER, so later requests and download keys use the new section. A null
     * current section changes nothing.
     */
    private PlayManager.OnSectionChangeListener mOnSectionChangeListener = new PlayManager.OnSectionChangeListener() {
        @Override
        public void onSectionChanged() {
            Section section = mPlayManager.getCurrentSection();
            if(section != null){
                mSectionId = section.sectionId;
                // Index and name are joined with no separator: index 3 and name "Intro" log as
                // "3Intro".
                LogUtil.d(LOG_TAG, "onSectionChanage: " + mPlayManager.getCurrentIndex() + section.sectionName);
                loadDefaultData(ACTION_GET_SHARE_USER);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int process, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks only when the drag ends, never while it moves, using the bar's value, which is in the
     * units updateProgress set for max.
     */
    @Override
    @Instrumented
    public void onStopTrackingTouch(SeekBar seekBar) {
        VdsAgent.onStopTrackingTouch(this, seekBar);
        mPlayManager.seekTo(seekBar.getProgress());
    }

    /**
     * Dispatches on the clicked view's id; ids not listed below are ignored after the VdsAgent
     * report.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Download needs page info. It copies course, section and cover details into a download
        // item keyed by mSectionId and starts it; progress and the finished state then come back
        // through mDownStutsListener.
        if (id == R.id.iv_download) {
            if (mOnlinePlayPageInfo == null) {
                return;
            }
            HashMap<String, String> statisticsDown = new HashMap<>();
            statisticsDown.put("sectionid", mSectionId);
            BoxLogUtils.logEventWithParams("bfym_xz_pv", statisticsDown, false);
            ListenDownloadItem listenDownloadItem = new ListenDownloadItem();
            listenDownloadItem.sectionId = mSectionId;
            // The download URL is built from the section id and audio URL of the loaded page info.
            // This requires page info to be present.
            listenDownloadItem.audioUrl = StringUtils.buildSignedUrl(mOnlinePlayPageInfo.sectionId, mOnlinePlayPageInfo.audioUrl);
            listenDownloadItem.courseName = mOnlinePlayPageInfo.courseName;
            listenDownloadItem.studyCount = mOnlinePlayPageInfo.listenCount;
            listenDownloadItem.imgUrl = mOnlinePlayPageInfo.coverUrl;
            listenDownloadItem.sectionName = mOnlinePlayPageInfo.sectionName;
            listenDownloadItem.sectionNumber = mOnlinePlayPageInfo.sectionNumber;
            listenDownloadItem.buyStatus = mOnlinePlayPageInfo.status;
            ListenDownloadManager.startDownload(listenDownloadItem);
        } else if (id == R.id.iv_section_list) {
            HashMap<String, String> statisticsSectionList = new HashMap<>();
            statisticsSectionList.put("sectionid", mSectionId);
            BoxLogUtils.logEventWithParams("bfym_bflb_pv", statisticsSectionList, false);
            showSectionListDialog();
        } else if (id == R.id.iv_last_section) {
            Section section = mPlayManager.getPreviousSection();
            if (section != null) {
                HashMap<String, String> statistics = new HashMap<>();
                statistics.put("sectionid", section.sectionId);
                BoxLogUtils.logEventWithParams("bfym_sys_pv", statistics, false);
                if (section.status == 0) {
                    showGuideToPayDialog();
                } else {
                    mSectionId = section.sectionId;
                    initPlay();
                    mPlayManager.playPrevious();
                }
            }
        } else if (id == R.id.iv_next_section) {
            Section section = mPlayManager.getNextSection();
            if (section != null) {
                HashMap<String, String> statistics = new HashMap<>();
                statistics.put("sectionid", section.sectionId);
                BoxLogUtils.logEventWithParams("bfym_xys_pv", statistics, false);
                if (section.status == 0) {
                    showGuideToPayDialog();
                } else {
                    mSectionId = section.sectionId;
                    initPlay();
                    mPlayManager.playNext();
                }
            }
        } else if (id == R.id.iv_play) {
            // While playing, a tap pauses. When not playing, status 7 calls play and any other
            // status calls stop.
            if (mPlayManager.isPlaying()) {
                mPlayManager.pause();
            } else {
                if (mPlayManager.getPlayStatus() == 7) {
                    mPlayManager.play();
                } else {
                    mPlayManager.stop();
                }
            }
        } else if (id == R.id.tv_unlock_course) {
            HashMap<String, String> statistics = new HashMap<>();
            statistics.put("sectionid", mSectionId);
            BoxLogUtils.logEventWithParams("bfym_ljjs_pv", statistics, false);
            BoxLogUtils.logEventWithParams("bktsj_js_pv", null, false);
            new SceneManager(PlayAudioFragment.this).openPaymentFromSource(mOnlinePlayPageInfo.productType,
                    mOnlinePlayPageInfo.courseId, mOnlinePlayPageInfo.productId,
                    mOnlinePlayPageInfo.productTitle, mOnlinePlayPageInfo.productDesc,
                    mOnlinePlayPageInfo.price, "3");
        } else if (id == R.id.tv_share_to_classmate) {
            // Requests share-user info; onGet opens the share dialog with the result.
            BoxLogUtils.logEvent("bfym_yq");
            loadData(ACTION_GET_SHARE_USER, 2);
        } else if (id == R.id.iv_collection) {
            // Chooses set or cancel from the cached collected flag, which onGet flips on success;
            // without page info the tap is ignored.
            if (mOnlinePlayPageInfo != null) {
                if (!mOnlinePlayPageInfo.collected) {
                    loadData(ACTION_SET_COLLECTION, 2);
                } else {
                    loadData(ACTION_CANCEL_COLLECTION, 2);
                }
            }
        } else if (id == R.id.iv_goto_course_detail) {
            // If the fragment directly below is a CourseDetailFragment, this page finishes back to
            // it. Otherwise it opens the radio list for radio entries, or a new course detail page
            // with the course id and come-from "8".
            HashMap<String, String> statisticsSectionList = new HashMap<>();
            statisticsSectionList.put("sectionid", mSectionId);
            BoxLogUtils.logEventWithParams("bfym_xl_pv", statisticsSectionList, false);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            int index = fragments.indexOf(this);
            if (index > 0) {
                Fragment prevFragment = fragments.get(index - 1);
                if (prevFragment instanceof CourseDetailFragment) {
                    finish();
                    return;
                }
            }
            if (mOnlinePlayPageInfo.radio) {
                showFragment((BukeRadioListFragment) Fragment.instantiate(getActivity(),
                        BukeRadioListFragment.class.getName()));
            } else {
                CourseDetailFragment fragment;
                Bundle bundle = new Bundle();
                bundle.putString("bundle_args_course_id", mOnlinePlayPageInfo.courseId);
                bundle.putString("bundle_args_come_from", "8");
                fragment = (CourseDetailFragment) Fragment.instantiate(getActivity(),
                        CourseDetailFragment.class.getName());
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        } else if (id == R.id.iv_play_page_back) {
            finish();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mPlayManager != null) {
            mPlayManager.getStatusObserver().removeListener(mOnPlayStatusListener);
            mPlayManager.removeProgressListener(mProgressChangeListener);
            mPlayManager.removeSeekCompleteListener(mSeekCompleteListener);
            mPlayManager.removeSectionChangeListener(mOnSectionChangeListener);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (intent != null) {
            if (TextUtils.equals(intent.getStringExtra(ActionUtils.friendAction),
                    "com.cyvorio.rc.action_buke_listening_pay_success")) {
                loadDefaultData(1);
                if (mPlayEndDialog != null) {
                    mPlayEndDialog.dismiss();
                }
            }
            if (TextUtils.equals(intent.getStringExtra(ActionUtils.friendAction),
                    "com.cyvorio.rc.action_buke_listening_play_section_changed")) {
                mSectionId = intent.getStringExtra("bundle_args_section_id");
                loadData(ACTION_GET_SECTION_LIST, 2);
            }
        }
    }
}
