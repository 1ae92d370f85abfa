/*
 * Shows one online course's detail screen and links it to the shared audio player. The fragment
 * reads a course id from its arguments, and loadDefaultData leads to onProcess, which fetches an
 * OnlineCourseInfo, and then to onGet, which binds it through refreshViews. PlayManager holds
 * playback state; a section-change listener and a play-status listener redraw the horizontal
 * section strip as playback moves, and both are removed in onDestroyImpl. A looping background
 * song and a one-shot entry clip go through the graded audio service under class-name keys, and
 * playBackSong starts or pauses them. Section taps, the start button and the introduction dialog
 * all end in showPlayFragment.
 */
package com.cyvorio.bukelistening.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.SceneManager;
import com.cyvorio.bukelistening.adapter.StudyStudentAdapterPlay;
import com.cyvorio.bukelistening.bean.OnlineCourseInfo;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.database.SectionItem;
import com.cyvorio.bukelistening.database.SectionTable;
import com.cyvorio.bukelistening.dialog.CoursePaymentDialog;
import com.cyvorio.bukelistening.play.PlayManager;
import com.cyvorio.bukelistening.play.PlayStatusObserver;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.HorizontalListView;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Course detail fragment tagged with the courseDetail scene name; it is its own click listener for
 * the back, start, unlock and introduction views.
 */
@Scene("courseDetail")
public class CourseDetailFragment extends BaseUIFragment<CommonUIFragmentHelper> implements View.OnClickListener {

    /**
     * The AttachViewStrId fields are bound by their id strings and are used from onViewCreatedImpl
     * onward; only mIvBack gets its click listener there, the other buttons get theirs in
     * refreshViews once course data exists.
     */
    @AttachViewStrId("iv_back")
    ImageView mIvBack;

    @AttachViewStrId("iv_course_cover")
    ImageView mIvCourseCover;

    @AttachViewStrId("tv_study_student_num")
    TextView mTvStudyStudentNum;

    @AttachViewStrId("hlv_student_head_portrait")
    HorizontalListView mHlvStudentHeadPortrait;

    @AttachViewStrId("rcl_course_list")
    RecyclerView mRclCourseList;

    @AttachViewStrId("tv_course_name")
    TextView mTvCourseName;

    @AttachViewStrId("tv_update_title")
    TextView mTvUpdateTitle;

    @AttachViewStrId("tv_begin_listen")
    TextView mTvBeginListen;

    @AttachViewStrId("tv_continue_listen")
    TextView mTvContinueListen;

    @AttachViewStrId("tv_unlock_course")
    TextView mTvUnlockCourse;

    @AttachViewStrId("iv_introduce")
    ImageView mIvIntroduce;

    /**
     * Null until the first non-null result reaches onGet; every listener that dereferences it is
     * attached in refreshViews, which only runs after it is set.
     */
    private OnlineCourseInfo mOnlineCourseInfo;
    private StudyStudentAdapterPlay mStudyStudentAdapter;
    private CourseListAdapter mCourseListAdapter;
    /**
     * Read in onCreateImpl and again in onViewCreatedImpl with an empty-string default; while it
     * is empty, onProcess fetches nothing for the course.
     */
    private String mCourseId;

    /**
     * Written by the section-change listener and by a row tap; the tap passes its section id on to
     * showPlayFragment.
     */
    private Section mCurrentPlaySeciton;
    /**
     * Once true, rows are highlighted from PlayManager's current section instead of
     * mLastPlaySection; the shown code only ever sets it to true, so it stays on for the rest of
     * the fragment's life.
     */
    private boolean mHasChangedSection;
    private AudioServiceGraded mAudioService;
    private PlayManager mPlayManager;
    /**
     * Defaults to true so onResumeImpl and playBackSong treat the screen as shown until
     * setVisibleToUser reports otherwise.
     */
    protected boolean isVisible = true;
    /**
     * Gates playBackSong so no background music starts before a course has been bound.
     */
    private boolean isDataLoaded = false;
    /**
     * The section the start button opens and the row highlighted before any section change; chosen
     * in refreshViews from local history, server flags or the first section.
     */
    private Section mLastPlaySection;
    private int mLastPlaySectionIndex;
    /**
     * Kept so onFriendsDataChange can dismiss the introduction dialog after a successful payment.
     */
    private CoursePaymentDialog mCoursePaymentDialog;

    private String come_from;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCourseId = bundle.getString("bundle_args_course_id");
        }
        mPlayManager = PlayManager.getInstance(getActivity());
        // Looks up the graded background audio service by its service name on the application
        // context and casts it.
        mAudioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.course_detail_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        mStudyStudentAdapter = new StudyStudentAdapterPlay(getContext());
        mHlvStudentHeadPortrait.setAdapter(mStudyStudentAdapter);

        mCourseListAdapter = new CourseListAdapter();
        mRclCourseList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRclCourseList.setAdapter(mCourseListAdapter);

        mIvBack.setOnClickListener(this);
        // Paired with the removal in onDestroyImpl; without that removal the shared PlayManager
        // would keep calling into this fragment after it is gone.
        mPlayManager.addSectionChangeListener(mOnSectionChangeListener);
        if(getArguments() != null) {
            mCourseId = getArguments().getString("bundle_args_course_id", "");
            come_from = getArguments().getString("bundle_args_come_from", "");
            // The path event is logged only when a non-empty come_from argument was passed.
            if (!TextUtils.isEmpty(come_from)){
                HashMap<String, String> map = new HashMap<>();
                map.put("lujingid", come_from);
                BoxLogUtils.logEventWithParams("xlxq_lj", map, false);
            }
        }
        // Starts the base-class load; its work runs in onProcess and its result is delivered to
        // onGet. The reload after payment passes 1 instead.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int type, int tag, Object... params) {
        if(!TextUtils.isEmpty(mCourseId)) {
            DataAcquirer<OnlineCourseInfo> dataAcquirer = new DataAcquirer<OnlineCourseInfo>();
            return dataAcquirer.acquire(OnlineServices.getCourseDetailUrl(mCourseId),
                    new OnlineCourseInfo(), 0l);
        }
        return super.onProcess(type, tag, params);
    }

    @Override
    public void onGet(int type, int tag, BaseObject baseObject, Object... params) {
        super.onGet(type, tag, baseObject, params);
        if(baseObject != null){
            isDataLoaded = true;
            mOnlineCourseInfo = (OnlineCourseInfo)baseObject;
            refreshViews();
            mPlayManager.updateSectionStatus(mOnlineCourseInfo.course.sections);
            playBackSong();
        }
    }

    /**
     * Fills every view from mOnlineCourseInfo and attaches the listeners that read it. It assumes
     * course, userStatus and studyStudents are all present, and it runs again after each load,
     * including the reload after payment.
     */
    private void refreshViews() {
        // The cover is loaded asynchronously into a displayer that rounds its corners by 5dp
        // converted to pixels.
        ImageFetcher.getInstance().loadImage(mOnlineCourseInfo.course.coverUrl,
                new RoundedBitmapDisplayer(mIvCourseCover, UIUtils.dip2px(5.0f)), 0);
        mTvStudyStudentNum.setText(String.format(getString(R.string.study_student_num),
                mOnlineCourseInfo.userStatus.studyStudents.count));
        mStudyStudentAdapter.setItems(mOnlineCourseInfo.userStatus.studyStudents.students);
        mCourseListAdapter.setSections(mOnlineCourseInfo.course.sections);
        if(mOnlineCourseInfo.course.isFinished){
            //完结
            mTvCourseName.setText("已完结 | " + mOnlineCourseInfo.course.courseName);
        } else {
            //连载
            mTvCourseName.setText(mOnlineCourseInfo.course.courseName);
        }

        mHlvStudentHeadPortrait.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Instrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Positions at or past the end of the student list are ignored, so only taps on a
                // real student open a record.
                if (position < mOnlineCourseInfo.userStatus.studyStudents.students.size()) {
                    HashMap<String, String> hashMap=new HashMap<>();
                    hashMap.put("courseid",mCourseId);
                    BoxLogUtils.logEventWithParams("xlxq_txdj_pv",hashMap,false);
                    BoxLogUtils.logEventWithParams("bktsj_txdj_pv",hashMap,false);
                    HashMap<String, String> hashMap2=new HashMap<>();
                    hashMap2.put("lujingid", "2");
                    BoxLogUtils.logEventWithParams("bktsj_txdj_pv", hashMap2,false);
                    SceneManager sceneManager = new SceneManager(CourseDetailFragment.this);
                    // Opens the listening record of the tapped student's userId.
                    sceneManager.showListenRecord(mOnlineCourseInfo.userStatus.studyStudents.students.get(position).userId);
                }
            }
        });


        // mems ends up true when either local play history or the server's hasListened flag shows
        // the course was heard before; it chooses the button label and whether the entry clip
        // plays.
        boolean mems = false;   // 是否已经播放
        // Example: a stored record matching the section at index 3 gives 3; with no record and
        // only index 1 flagged lastPlayed it gives 1; with neither it gives -1, so the index
        // becomes 0 and hasListened alone decides mems.
        int lastPlaySectionIndex = getLastPlaySectionIndex();
        if (lastPlaySectionIndex != -1) {
            // 当前播放记录中有数据
            mems = true;
        } else {
            // 当前播放记录中没有数据
            mems = mOnlineCourseInfo.userStatus.hasListened;
            lastPlaySectionIndex = 0;
        }
        // The bounds check covers an empty section list: index 0 is then skipped and
        // mLastPlaySection is not replaced, so on a first load the start button opens nothing.
        if (lastPlaySectionIndex < mOnlineCourseInfo.course.sections.size()) {
            mLastPlaySection = mOnlineCourseInfo.course.sections.get(lastPlaySectionIndex);
        }
        // Brings the remembered section into view on the horizontal strip.
        mRclCourseList.scrollToPosition(lastPlaySectionIndex);
        mTvUnlockCourse.setOnClickListener(this);
        mTvBeginListen.setOnClickListener(this);
        mIvIntroduce.setOnClickListener(this);
        // The unlock button is hidden for buyers and shown otherwise; both branches log the same
        // page event with the bought flag.
        if (mOnlineCourseInfo.userStatus.hasBought) {
            //已购买
            HashMap<String, String> hashMap=new HashMap<>();
            hashMap.put("hasbought","1");
            BoxLogUtils.logEventWithParams("xlxq_pv",hashMap,false);
            mTvUnlockCourse.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mTvUnlockCourse, View.GONE);
        } else {
            //未购买
            HashMap<String, String> hashMap1=new HashMap<>();
            hashMap1.put("hasbought","0");
            BoxLogUtils.logEventWithParams("xlxq_pv",hashMap1,false);
            mTvUnlockCourse.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mTvUnlockCourse, View.VISIBLE);
        }

        // The entry clip plays only for a course not heard before and only when the player is
        // idle. A user whose sex field equals "1" gets the girl recording; any other value, or no
        // current user, gets the boy recording.
        if (mems) {
            // 之前播放过
            mTvBeginListen.setText("继续听");
        } else {
            mTvBeginListen.setText("开始听");
            if (!mPlayManager.isPlaying()) {
                UserItem user = Utils.findCurrentUserItem();
                if (user != null) {
                    if (TextUtils.equals("1", user.sex)) {
                        // The key appends enter_song to the class name so this clip can be stopped
                        // separately from the background song, which uses the bare class name.
                        mAudioService.play(CourseDetailFragment.class.getName() + "enter_song", "music/buke_listen/buke_listen_course_detail_enter_girl.mp3", false);
                    } else {
                        mAudioService.play(CourseDetailFragment.class.getName() + "enter_song", "music/buke_listen/buke_listen_course_detail_enter_boy.mp3", false);
                    }
                } else {
                    mAudioService.play(CourseDetailFragment.class.getName() + "enter_song", "music/buke_listen/buke_listen_course_detail_enter_boy.mp3", false);
                }
            }
        }

        // Adds the play-status listener on every refresh; onDestroyImpl removes it.
        setPlayStatusChangeListener();

        mTvBeginListen.setOnClickListener(this);

        // Finished courses show the total episode count; serialized ones format has_update_num
        // with the updated count.
        if (mOnlineCourseInfo.course.isFinished) {
            //完结
            mTvUpdateTitle.setText(String.format("已完结共%1$d集",mOnlineCourseInfo.course.totalCount));
        } else {
            //连载
            mTvUpdateTitle.setText(String.format(getString(R.string.has_update_num), mOnlineCourseInfo.course.updatedCount));
        }

    }

    /**
     * Chooses between opening a player and handing off to an existing one. Example: fragments
     * [home, PlayAudioFragment, this] give index 2, and index 1 is a player, so the
     * section-changed action with the id goes to friend fragments and this fragment finishes. With
     * [home, this], or when this fragment is not in the list (index -1), a new PlayAudioFragment
     * opens with the id and the player page event is logged.
     */
    private void showPlayFragment(String sectionId) {
       List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        int currentIndex = fragments.indexOf(this);
        boolean huage = true;
        if (currentIndex > 0) {
            if (fragments.get(currentIndex - 1) instanceof PlayAudioFragment) {
                huage = false;
            }
        }
        if (huage) {
            final Bundle bundle = new Bundle();
            bundle.putString("bundle_args_section_id", sectionId);
            PlayAudioFragment f = PlayAudioFragment.newFragment(getContext(), PlayAudioFragment.class);
            f.setArguments(bundle);
            showPopFragment(f);
            HashMap<String, String> hashMap=new HashMap<>();
            hashMap.put("lujingid","1");
            BoxLogUtils.logEventWithParams("bktsj_bfym_pv",hashMap,false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(ActionUtils.friendAction,
                    "com.cyvorio.rc.action_buke_listening_play_section_changed");
            bundle.putString("bundle_args_section_id", sectionId);
            notifyFriendsDataChange(bundle);
            finish();
        }
    }

    /**
     * Returns the first section whose status is 1, otherwise the first section; returns null when
     * the course is missing or has no sections. Example: statuses [0, 0, 1] give the third
     * section, and [0, 2] give the first.
     */
    private Section getFirstTryListenSection() {
        if (mOnlineCourseInfo.course != null && mOnlineCourseInfo.course.sections.size() > 0) {
            for (int i = 0; i < mOnlineCourseInfo.course.sections.size(); i++) {
                if (mOnlineCourseInfo.course.sections.get(i).status == 1) {
                    return mOnlineCourseInfo.course.sections.get(i);
                }
            }
            return mOnlineCourseInfo.course.sections.get(0);
        }
        return null;
    }

    /**
     * Both buttons dismiss the dialog, but only btn_ok opens payment, with source "4". The close
     * icon is hidden, so the two buttons are the only way out, and the dialog's page event is
     * logged after it is shown.
     */
    private void showInvalidDialog() {
        final ExerciseBaseDialog dialog = FrameDialog.createCenterDialog(getActivity(), ExerciseBaseDialog.class, 0);
        dialog.setup(R.drawable.dialog_top_logo, R.drawable.bg_gray_btn, R.drawable.bg_blue_btn_normal, getResources().getColor(R.color.white),
                getResources().getColor(R.color.white), "无法播放", "购买后可听所有内容哦",
                "取消", "确定", new View.OnClickListener() {
                    @Instrumented
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (v.getId() == R.id.btn_ok) {
                            SceneManager sceneManager = new SceneManager(CourseDetailFragment.this);
                            sceneManager.openPaymentFromSource(mOnlineCourseInfo.productType,
                                    mCourseId, mOnlineCourseInfo.course.productId,
                                    mOnlineCourseInfo.course.courseName,
                                    mOnlineCourseInfo.course.introduction.description,mOnlineCourseInfo.course.price, "4");
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setCloseVisibility(View.GONE);
        dialog.show(this);

        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("lujingid","4");
        BoxLogUtils.logEventWithParams("jstc_pv",hashMap,false);
    }

    /**
     * Same lookup as getLastPlaySectionIndex but returns the Section itself, or null when nothing
     * matches.
     */
    private Section getLastPlaySection() {
        // The newest locally stored section for this course takes precedence over the server's
        // lastPlayed flags; a stored id missing from the fetched list falls through to the flag
        // scan.
        SectionItem sectionItem = DataBaseManager.getInstance()
                .getTable(SectionTable.class).findLatestByCourseId(mOnlineCourseInfo.course.courseId);
        List<Section> sections = mOnlineCourseInfo.course.sections;
        if (sectionItem != null) {
            for (int i = 0; i < sections.size(); ++i) {
                if (TextUtils.equals(sectionItem.sectionId, sections.get(i).sectionId)) {
                    return sections.get(i);
                }
            }
        }
        for (int i = 0; i < sections.size(); ++i) {
            if (sections.get(i).lastPlayed) {
                return sections.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the index into the fetched section list using the same precedence, or -1 when
     * neither local history nor any lastPlayed flag identifies a section.
     */
    private int getLastPlaySectionIndex() {
        SectionItem sectionItem = DataBaseManager.getInstance()
                .getTable(SectionTable.class).findLatestByCourseId(mOnlineCourseInfo.course.courseId);
        List<Section> sections = mOnlineCourseInfo.course.sections;
        if (sectionItem != null) {
            for (int i = 0; i < sections.size(); ++i) {
                if (TextUtils.equals(sectionItem.sectionId, sections.get(i).sectionId)) {
                    return i;
                }
            }
        }
        for (int i = 0; i < sections.size(); ++i) {
            if (sections.get(i).lastPlayed) {
                return i;
            }
        }
        return -1;
    }

    private void setPlayStatusChangeListener() {
        mPlayManager.getStatusObserver().addListener(mOnPlayStatusListener);
    }

    /**
     * Redraws rows on play, stop and completion so the highlight and the playing animation follow
     * the player. On play it also calls playBackSong, which now finds the player busy and pauses
     * the background song.
     */
    private PlayStatusObserver.OnPlayStatusListener mOnPlayStatusListener = new PlayStatusObserver.OnPlayStatusListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlay() {
            mCourseListAdapter.notifyDataSetChanged();
            playBackSong();
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {
            mCourseListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError() {

        }

        @Override
        public void onComplete() {
            mCourseListAdapter.notifyDataSetChanged();
        }
    };

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        int viewId = v.getId();
        if (viewId == R.id.tv_begin_listen) {
            BoxLogUtils.logEventWithParams("xlxq_kst_pv",null,false);
            //开始听
            if (mLastPlaySection != null) {
                showPlayFragment(mLastPlaySection.sectionId);
            }
        } else if (viewId == R.id.tv_unlock_course) {
            BoxLogUtils.logEventWithParams("xlxq_jszbs_pv",null,false);
            //解锁整册
            BoxLogUtils.logEventWithParams("bktsj_js_pv",null,false);
            SceneManager sceneManager = new SceneManager(CourseDetailFragment.this);
            sceneManager.openPaymentFromSource(mOnlineCourseInfo.productType,
                    mCourseId, mOnlineCourseInfo.course.productId,
                    mOnlineCourseInfo.course.courseName,
                    mOnlineCourseInfo.course.introduction.description,mOnlineCourseInfo.course.price, "2");
        }else if (viewId == R.id.iv_introduce) {
            HashMap<String, String> hashMap=new HashMap<>();
            hashMap.put("courseid",mCourseId);
            BoxLogUtils.logEventWithParams("xlxq_nrjs_pv",hashMap,false);
            HashMap<String, String> hashMap2=new HashMap<>();
            hashMap2.put("lujingid","6");
            BoxLogUtils.logEventWithParams("jstc_pv",hashMap2,false);
            // The dialog needs a host activity, so a detached fragment only logs the events and
            // stops here.
            if (getActivity() == null) {
                return;
            }
            // The dialog shows name, episode count, play times, bought state, product and price,
            // plus the description list built from the introduction.
            mCoursePaymentDialog = FrameDialog.createCenterDialog(
                    getActivity(), CoursePaymentDialog.class, 15);
            mCoursePaymentDialog.showCourseInfo(mOnlineCourseInfo.course.courseName, mOnlineCourseInfo.course.totalCount, mOnlineCourseInfo.course.introduction.playTimes
                    , mOnlineCourseInfo.userStatus.hasBought, mOnlineCourseInfo.course.productId, mOnlineCourseInfo.course.price,
                    mOnlineCourseInfo.course.introduction.toDescriptions());
            mCoursePaymentDialog.setOnClickListenBtnListener(new CoursePaymentDialog.OnClickListenBtnListener() {
                @Override
                public void onTryListen() {
                    mCoursePaymentDialog.finish();
                    Section section = getFirstTryListenSection();
                    if (section != null) {
                        showPlayFragment(section.sectionId);
                    }
                }
            });
            mCoursePaymentDialog.show(this);
            HashMap<String,String> hashMap3=new HashMap<>();
            hashMap3.put("lujingid","6");
            BoxLogUtils.logEventWithParams("jstc_pv",hashMap3,false);
        } else if (viewId == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        mPlayManager.removeSectionChangeListener(mOnSectionChangeListener);
        mPlayManager.getStatusObserver().removeListener(mOnPlayStatusListener);
        mAudioService.stop(CourseDetailFragment.class.getName()+"enter_song", false);
        mAudioService.stop(CourseDetailFragment.class.getName(), false);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        playBackSong();
        if(getActivity() != null && isVisible) {
            BottomPlayerManager.getInstance(this).setPlayerVisibility(0);
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisible) {
        super.setVisibleToUser(isVisible);
        this.isVisible = isVisible;
        if(isInited() && this.isVisible) {
            BottomPlayerManager.getInstance(this).setPlayerVisibility(0);
        }
        if(isInited()){
            playBackSong();
        }
    }

    /**
     * The song starts only when the screen is visible, the course is loaded, the player is idle
     * and the player is not on an online source. Example: on resume with loaded data and an idle
     * player, the looping song starts after 300 ms; once the player starts, onPlay reaches the
     * else branch, which stops the entry clip and pauses the service.
     */
    private void playBackSong() {
        if (isVisible && !mPlayManager.isPlaying() && isDataLoaded
                && !mPlayManager.isOnlineSource()) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAudioService.play(CourseDetailFragment.class.getName(), "music/buke_listen/buke_listen_course_detail_bg_song.mp3", true);
                }
            }, 300);

        } else {
            mAudioService.stop(CourseDetailFragment.class.getName()+"enter_song", false);
            mAudioService.pause();
        }
    }

    /**
     * Marks that highlighting must now follow the player, records its current section and redraws
     * all rows.
     */
    private PlayManager.OnSectionChangeListener mOnSectionChangeListener = new PlayManager.OnSectionChangeListener() {
        @Override
        public void onSectionChanged() {
            mHasChangedSection = true;
            mCurrentPlaySeciton = mPlayManager.getCurrentSection();
            mCourseListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public String[] getFriendIds(Bundle arguments) {
        return new String[]{"playAudioFragment"};
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        if (data != null) {
            String action = data.getStringExtra(ActionUtils.friendAction);
            if (TextUtils.equals(action, "com.cyvorio.rc.action_buke_listening_pay_success")) {
                //支付成功
                loadDefaultData(1);
                if (mCoursePaymentDialog != null && mCoursePaymentDialog.isVisible()) {
                    mCoursePaymentDialog.dismiss();
                }
            }
        }
    }

    /**
     * RecyclerView adapter for the horizontal section strip. It reads the fragment's playback
     * fields while binding, so notifyDataSetChanged is what keeps the highlight current.
     */
    private class CourseListAdapter extends RecyclerView.Adapter {

        /**
         * The adapter's own list; setSections replaces its contents rather than keeping the
         * caller's list.
         */
        private List<Section> sections = new ArrayList<>();

        public CourseListAdapter() {

        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CourseListHolder(View.inflate(parent.getContext(),
                    R.layout.section_item_layout, null));
        }

        /**
         * Clearing before addAll makes each call a full replacement, so reloading the course never
         * duplicates rows.
         */
        public void setSections(List<Section> sections) {
            this.sections.clear();
            this.sections.addAll(sections);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder1, int position) {
            if (holder1 instanceof CourseListHolder) {
                CourseListHolder holder = (CourseListHolder) holder1;
                holder.indexView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.indexView, View.VISIBLE);
                holder.playingStatusView.setVisibility(View.GONE);
                holder.indexView.setText("" + (position + 1));
                // The playing-status image must hold an AnimationDrawable; the cast fails for any
                // other drawable.
                AnimationDrawable playingStatus = (AnimationDrawable) holder.playingStatusView.getDrawable();
                playingStatus.stop();
                if (position < sections.size()) {
                    final Section item = sections.get(position);
                    Section currentSection;
                    if (mHasChangedSection) {
                        currentSection = mPlayManager.getCurrentSection();
                    } else {
                        currentSection = mLastPlaySection;
                    }
                    if (currentSection != null && TextUtils.equals(currentSection.sectionId, item.sectionId)) {
                        holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_10_eaf5ff);
                        holder.indexView.setTextColor(getResources().getColor(R.color.color_9ccbff));
                        holder.indexView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        if (mPlayManager.isPlaying() && mPlayManager.getCurrentSection() != null
                                && TextUtils.equals(mPlayManager.getCurrentSection().sectionId, item.sectionId)) {
                            holder.indexView.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(holder.indexView, View.GONE);
                            holder.playingStatusView.setVisibility(View.VISIBLE);
                            playingStatus.start();
                        } else {
                            holder.indexView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(holder.indexView, View.VISIBLE);
                            holder.playingStatusView.setVisibility(View.GONE);
                            playingStatus.stop();
                        }
                    } else {
                        holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_stroke_10_f2f6fe);
                        holder.indexView.setTextColor(getResources().getColor(R.color.color_b6c7d6));
                        holder.indexView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }

                    // Status 2 and status 3 show their badge icons and every other status hides
                    // the badge, so a recycled row never keeps an old badge.
                    if (item.status == 2) {
                        holder.typeView.setVisibility(View.VISIBLE);
                        holder.typeView.setImageResource(R.drawable.course_detail_section_item_try_listening_icon);
                    } else if (item.status == 3) {
                        holder.typeView.setVisibility(View.VISIBLE);
                        holder.typeView.setImageResource(R.drawable.course_detail_section_item_giving_icon);
                    } else {
                        holder.typeView.setVisibility(View.GONE);
                    }
                    holder.nameView.setText(item.sectionName);
                    // The listener is re-created on each bind to capture this row's section.
                    // Status 0 opens the cannot-play dialog; any other status marks the change,
                    // redraws the strip and opens the section.
                    holder1.itemView.setOnClickListener(new View.OnClickListener() {
                        @Instrumented
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this,v);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("courseid",item.courseId);
                            BoxLogUtils.logEventWithParams("xlxq_djyp_pv",hashMap,false);
                            if (item.status != 0) {
                                mHasChangedSection = true;
                                mCurrentPlaySeciton = item;
                                mCourseListAdapter.notifyDataSetChanged();
                                showPlayFragment(mCurrentPlaySeciton.sectionId);
                            } else {
                                showInvalidDialog();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Caches the row's child views once per inflated item so binding avoids repeated lookups.
         */
        class CourseListHolder extends RecyclerView.ViewHolder {
            TextView indexView;
            ImageView typeView;
            TextView nameView;
            ImageView playingStatusView;
            FrameLayout itemLayout;

            public CourseListHolder(View itemView) {
                super(itemView);
                indexView = itemView.findViewById(R.id.tv_section_index);
                nameView = itemView.findViewById(R.id.tv_section_name);
                typeView = itemView.findViewById(R.id.iv_section_type);
                playingStatusView = itemView.findViewById(R.id.iv_playing_status);
                itemLayout = itemView.findViewById(R.id.fl_section_item);
            }
        }
    }

    /**
     * ListView-style adapter that draws section rows with the same rules as CourseListAdapter. It
     * reads playback state through its fragment field and reuses views through a ViewHolder stored
     * in the view tag.
     */
    private class SectionAdapter extends SingleTypeAdapter<Section> {

        private class ViewHolder {
            TextView indexView;
            ImageView typeView;
            TextView nameView;
            ImageView playingStatusView;
            FrameLayout itemLayout;
        }

        CourseDetailFragment fragment;

        protected SectionAdapter() {
            super(null);
        }

        /**
         * Shared across calls and reassigned on every getView, so it only refers to the row being
         * bound at that moment.
         */
        private ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view carries its ViewHolder as its tag; a new view is inflated, its
            // children are looked up, and the holder is attached as the tag.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.section_item_layout, null);
                holder.indexView = (TextView) convertView.findViewById(R.id.tv_section_index);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_section_name);
                holder.typeView = (ImageView) convertView.findViewById(R.id.iv_section_type);
                holder.playingStatusView = (ImageView) convertView.findViewById(R.id.iv_playing_status);
                holder.itemLayout = (FrameLayout) convertView.findViewById(R.id.fl_section_item);
                convertView.setTag(holder);
            }

            holder.indexView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.indexView, View.VISIBLE);
            holder.playingStatusView.setVisibility(View.GONE);
            holder.indexView.setText("" + (position + 1));
            final AnimationDrawable playingStatus = (AnimationDrawable) holder.playingStatusView.getDrawable();
            playingStatus.stop();
            // Highlight, animation and badge follow the same rules as onBindViewHolder, with the
            // state read through fragment instead of directly.
            if (position < getCount()) {
                final Section item = (Section) getItem(position);
                Section currentSection;
                if (fragment.mHasChangedSection) {
                    currentSection = fragment.mPlayManager.getCurrentSection();
                } else {
                    currentSection = fragment.mLastPlaySection;
                }
                if (currentSection != null && TextUtils.equals(currentSection.sectionId, item.sectionId)) {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_10_eaf5ff);
                    holder.indexView.setTextColor(fragment.getResources().getColor(R.color.color_9ccbff));
                    holder.indexView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    // The playing animation appears only when the player is playing and its
                    // current section matches this row.
                    if (fragment.mPlayManager.isPlaying() && TextUtils.equals(fragment.mPlayManager.getCurrentSection().sectionId, item.sectionId)) {
                        holder.indexView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder.indexView, View.GONE);
                        holder.playingStatusView.setVisibility(View.VISIBLE);
                        playingStatus.start();
                    } else {
                        holder.indexView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder.indexView, View.VISIBLE);
                        holder.playingStatusView.setVisibility(View.GONE);
                        playingStatus.stop();
                    }
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.bg_corner_stroke_10_f2f6fe);
                    holder.indexView.setTextColor(fragment.getResources().getColor(R.color.color_b6c7d6));
                    holder.indexView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // The badge visibility is set in every branch, so a reused view never shows a
                // stale icon.
                if (item.status == 2) {
                    holder.typeView.setVisibility(View.VISIBLE);
                    holder.typeView.setImageResource(R.drawable.course_detail_section_item_try_listening_icon);
                } else if (item.status == 3) {
                    holder.typeView.setVisibility(View.VISIBLE);
                    holder.typeView.setImageResource(R.drawable.course_detail_section_item_giving_icon);
                } else {
                    holder.typeView.setVisibility(View.GONE);
                }
                holder.nameView.setText(((Section) getItem(position)).sectionName);
            }
            return convertView;
        }
    }
}
