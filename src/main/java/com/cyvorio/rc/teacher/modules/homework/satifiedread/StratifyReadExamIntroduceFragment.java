/*
 * Shows an introduction page for a reading-ability evaluation and then either assigns the
 * evaluation or carries its data into the next setup page. A WebView loads the page from
 * OnlineServices.getReadingAbilityUrl(), and the bottom bar opens
 * StratifyReadExamIntroduceContentFragment with the same homework type and class info. The
 * title-bar skip action starts a background load. onProcess posts the class id, the grade and the
 * int in objects[0] to the assign-exam URL, and onGet handles the reply. When that int is 1, onGet
 * reports success and opens the homework notification page. Otherwise it writes the returned exam
 * data into classInfo, opens article selection or personality reading, and closes itself.
 * classInfo, gradeInfo and homeworkType are read from the arguments in onCreateImpl and must be
 * set before any load runs.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadExamAssignWork;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.EvaluatingReadGradeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.PersonalityReadFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.NotifyUtils;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.GradeInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadPeriodL;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 阅读能力评测 导入页面
 */
public class StratifyReadExamIntroduceFragment extends BaseUIFragment<UIFragmentHelper> {
    private ProgressBar progressBar;
    private WebView webView;
    private View bottomView;
    /**
     * Both are read from the arguments, and onProcess dereferences both without a null check.
     * onGet writes the server's exam results into classInfo before handing it to the next page.
     */
    private StratifyReadClassInfo classInfo;
    private GradeInfo gradeInfo;
    /**
     * Set to -1 when the argument key is missing. It stays 0 when there are no arguments at all,
     * because the block below is then skipped.
     */
    private int homeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // With no arguments, classInfo and gradeInfo stay null, and a later onProcess call throws
        // NullPointerException.
        if (getArguments() != null) {
            homeworkType = getArguments().getInt("homework_type", -1);
            classInfo = (StratifyReadClassInfo) getArguments().getSerializable("StratifyReadClassInfo");
            gradeInfo = (GradeInfo) getArguments().getSerializable("grade_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_stratify_read_exam_introduce, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEvent("hzxx081");
        getUIFragmentHelper().getBoxTitleBar().setTitle("阅读能力评测");
        getUIFragmentHelper().getBoxTitleBar().setRightText("跳过", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEvent("hzxx084");
                loadDefaultData(2, 2);
            }
        });
        TitleBackListenAdapter titleBarListener = new TitleBackListenAdapter() {
            @Override
            public void onBackClick(View v) {
                BoxLogUtils.logEvent("hzxx085");
                finish();
            }
        };
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(titleBarListener);

        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        webView = (WebView) view.findViewById(R.id.webview);
        initWebView();
        bottomView = view.findViewById(R.id.ll_bottom);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEvent("hzxx082");
                Bundle bundle = new Bundle();
                // This reads the arguments again instead of using the field. Here getInt defaults
                // to 0 when the key is missing, not to the -1 used in onCreateImpl.
                bundle.putInt("homework_type", getArguments().getInt("homework_type"));
                bundle.putSerializable("StratifyReadClassInfo", getArguments().getSerializable("StratifyReadClassInfo"));
                StratifyReadExamIntroduceContentFragment fragment =
                        BaseUIFragment.newFragment(getContext(), StratifyReadExamIntroduceContentFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
    }

    /**
     * The back key logs the same event as the title-bar back arrow and then defers to the base
     * handling. Only the arrow calls finish() itself.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BoxLogUtils.logEvent("hzxx085");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Drives the progress bar from page loading: it is hidden at 100 and otherwise shown with the
     * current percentage, e.g. 40 shows 40. It is built with the fragment, but initWebView
     * attaches it only after progressBar has been found, so progressBar is set by the first
     * callback.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            VdsAgent.onProgressChangedStart(view, newProgress);
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) progressBar, View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) progressBar, View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            VdsAgent.onProgressChangedEnd(view, newProgress);
        }
    };

    /**
     * Must run after webView is found. The wide viewport and overview mode fit the page to the
     * screen width, scrollbars are hidden, and the page starts loading at once.
     */
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient((WebView) webView, chromeClient);
        String url = OnlineServices.getReadingAbilityUrl();
        webView.loadUrl(url);
        VdsAgent.loadUrl((View) webView, url);
    }

    @Override
    public BaseObject onProcess(int type, int loadType, Object... objects) {
        String url = OnlineServices.getAssignExamUrl();
        ArrayList<KeyValuePair> keyValuePairs = OnlineServices.buildAssignExamParams
                (classInfo.classId, gradeInfo.grade + "", (int) objects[0]);
        BaseObject baseObject = new DataAcquirer<OnlineReadExamAssignWork>().post(url, keyValuePairs, new OnlineReadExamAssignWork());
        return baseObject;
    }

    @Override
    public void onGet(int type, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(type, loadType, baseObject, objects);
        OnlineReadExamAssignWork post = (OnlineReadExamAssignWork) baseObject;
        // status 2 means the assignment failed. Nothing else is done and the page stays open.
        if (post.status == 2) {
            ToastUtil.showToast(getContext(), "布置评测失败");
            return;
        }
        // This is the same int that onProcess sent to the server. A value of 1 takes the success
        // path, and any other value carries the returned exam data forward.
        if ((int) objects[0] == 1) {
            ToastUtil.showToast(getActivity(), "布置评测成功");
            ActionUtils.sendAssignHomeworkSucceed();
            ActionUtils.sendHomeworkChange();
            // The stack is cleared before the notification page is shown. On this path, this
            // fragment is not finished separately.
            removeAllFragment();
            Bundle bundle = new Bundle();
            // The cast throws ClassCastException if homeworkList's runtime type is not
            // Serializable. A null value passes the cast.
            bundle.putSerializable("assignWorkInfoList", (Serializable) post.homeworkList);
            bundle.putBoolean("isImmediately", true);
            bundle.putString("subject_type", "1");
            bundle.putBoolean("do_log_for_review", true);
            bundle.putString("homework_type", homeworkType + "");
            // True only when NotifyUtils allows sharing for this homework type.
            bundle.putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(homeworkType));
            HomeworkNotificationFragment fragment = BaseUIFragment.newFragment(getActivity(), HomeworkNotificationFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else {
            Bundle bundle = new Bundle();
            // classInfo is updated in place, and that same object goes into the bundle. The next
            // page therefore sees the exam id, status, score level and period range from the
            // reply.
            classInfo.examId = post.examId;
            classInfo.status = post.status;
            // scoreLevel comes back as a string. A value that is not numeric or is null throws
            // NumberFormatException here.
            classInfo.scoreL = Integer.parseInt(post.scoreLevel);
            classInfo.periodL = new StratifyReadPeriodL(post.periodMin, post.periodMax);
            bundle.putSerializable("StratifyReadClassInfo", classInfo);
            bundle.putSerializable("grade_info", gradeInfo);
            // As in the bottom-bar handler, this reads the arguments directly and yields 0 if the
            // key is missing.
            bundle.putInt("homework_type", getArguments().getInt("homework_type"));
            // Type 27 opens article selection. Every other value, including -1 and 0, opens
            // PersonalityReadFragment.
            if (homeworkType == 27) {
                StratifyReadSelectArticleFragment selectArticleFragment =
                        newFragment(getContext(), StratifyReadSelectArticleFragment.class);
                selectArticleFragment.setArguments(bundle);
                showFragment(selectArticleFragment);
            } else {
                PersonalityReadFragment personalityReadFragment =
                        newFragment(getContext(), PersonalityReadFragment.class);
                personalityReadFragment.setArguments(bundle);
                showFragment(personalityReadFragment);
            }
            // The pages that receive this action are the ones returned by getFriendsTags.
            Bundle mBundle = new Bundle();
            mBundle.putString("friend_action", "action_read_exam_ignore");
            notifyFriendsDataChange(mBundle);
            // Finishing is posted 200 ms later instead of done at once. By then the next page has
            // been shown and the friend pages have been notified.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        }
    }

    /**
     * Lists the pages reached by notifyFriendsDataChange. The bundle argument is not used.
     */
    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{
                EvaluatingReadGradeFragment.class, StratifyReadSelectClassFragment.class,
                PersonalityReadFragment.class, StratifyReadSelectArticleFragment.class
        };
    }
}
