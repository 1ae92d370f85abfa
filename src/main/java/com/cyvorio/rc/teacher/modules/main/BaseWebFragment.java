package com.cyvorio.rc.teacher.modules.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseReviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.classgroup.settings.TransferClassFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.PaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectChReviewUnitFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectMatchesSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectPreviewChineseFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectReviewRangeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.ChiReviewPackageFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChExamPaperFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChOriginalAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.ChPoemReadAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.SelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EnSelectPaperTestTermFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EnSelectPaperTestUnitFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.EnSelectPaperTestFragment;
import com.cyvorio.rc.teacher.modules.homework.chinesematch.ChMatchSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathAISelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.MathDailySelectSectionFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.PlayAILoadingFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.EnExamQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.GatherHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.HomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.ProjectionFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionStatisticsFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.EnDubbingStudentOverviewFragment;
import com.cyvorio.rc.teacher.modules.homework.englishmatch.EnSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayInnerCoursePreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayRecommendSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.ninesusuan.SusuanSelectMatchFragment;
import com.cyvorio.rc.teacher.modules.homework.practice.SelectClassForPracticeFragment;
import com.cyvorio.rc.teacher.modules.homework.review.HomeworkReviewFragment;
import com.cyvorio.rc.teacher.modules.homework.weeklyreport.WeeklyWrongReviewFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrTransparentFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.authentic.TeacherAuthenticateFragment;
import com.cyvorio.rc.teacher.modules.profile.national.NationalPlatformMatchSchoolFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.CoursewareScanCodeFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.FullScreenImageFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.MainTeachResouceFragment;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.FileUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.SceneUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.video.VideoPlayerFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用URL装载基类
 */
public class BaseWebFragment extends com.solsabex.framework.app.fragment.BaseWebFragment<UIFragmentHelper> {

    /**
     * Alert opened by the "showAlert" command; it is kept so that a newer alert can dismiss a
     * still-visible older one before showing itself.
     */
    private CommonDialog mCurrentDialog;
    /**
     * View stored by setWebView; runJs sends nothing while this is still null.
     */
    private HybirdWebView mWebView;
    /**
     * Clipboard fetched in onCreateImpl and written by the "copy2Clipboard" command.
     */
    private ClipboardManager mClipboardManager;
    /**
     * Starts true; written both by shouldShowLoadingWhenLoadPage and by the page's
     * "showLoadingWhenLoadPage" command.
     */
    private boolean mShowLoadingWhenLoadPage = true;
    /**
     * When true, the back key is handed to the page's onBackPressed instead of being handled
     * natively; only the "handleBack" command changes it.
     */
    private boolean mJsHandleBack = false;
    /**
     * Share and config services are null until onCreateImpl resolves them, so commands that use
     * them must not arrive earlier.
     */
    private ShareService mShareService;
    private OnlineConfigService mConfigService;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        // Base setup runs first, so the activity and base fields are ready before the lookups
        // below.
        super.onCreateImpl(savedInstanceState);
        // "service_share" and "service_config" are app-specific names resolved through the
        // activity's getSystemService; the casts throw ClassCastException if another type comes
        // back.
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        mConfigService = (OnlineConfigService) getActivity().getSystemService("service_config");
        // "clipboard" is the platform clipboard service name; the returned
        // android.content.ClipboardManager is a subclass of the older
        // android.text.ClipboardManager, so this cast holds.
        mClipboardManager = (ClipboardManager) getActivity().getSystemService("clipboard");
    }

    /**
     * Page start needs no handling in this class; the override replaces whatever the base class
     * would do.
     */
    @Override
    public void onPageStarted() {
    }

    /**
     * Page finish likewise needs no handling here.
     */
    @Override
    public void onPageFinished() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the page has sent handleBack=1, the back key calls the page's onBackPressed() with
        // no arguments and returns true, so the event is consumed and the fragment stays open;
        // otherwise the base class decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mJsHandleBack) {
                runJs("onBackPressed");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void setWebView(HybirdWebView webView) {
        mWebView = webView;
        // Remote debugging of web contents is turned on only on API 19 and later, and only when
        // the installed app carries the debuggable flag; the setting is static and applies to
        // every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A hardware layer is requested only on API 16 and later.
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // The default user agent is kept and extended, so the page can still see the standard
        // browser tokens ahead of the app's own.
        String orginUserAgent = webView.getSettings().getUserAgentString();
        // The current user id is sent as the token; an empty id is left as is, and a null id ends
        // up as the text "null" when concatenated below.
        String key = Utils.getCurrentUserId();
        if (!TextUtils.isEmpty(key)) {
            try {
                // URL-encoding keeps the token a single user-agent word; for example an id "a b"
                // becomes "a+b". UTF-8 is a charset every Java platform must support, so the catch
                // only leaves the raw id in place if that ever failed.
                key = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // With version name V the suffix reads " AppOS/android AppFrom/teacherApp token/<encoded
        // id> AppVersion/V APIVersion/3".
        webView.getSettings().setUserAgentString(orginUserAgent + " AppOS/android AppFrom/teacherApp token/" + key + " AppVersion/" + VersionUtils.getVersionName(getActivity()) + " APIVersion/3");
        // The base class receives the view only after its user agent has been set, so anything it
        // loads already carries these tokens.
        super.setWebView(webView);
    }

    @Override
    public void runJs(String methodName, String... params) {
        // Builds a javascript: URL calling the named function; for example runJs("cb", "confirm")
        // yields javascript:cb('confirm'), and runJs("onBackPressed") yields
        // javascript:onBackPressed(). The method name is inserted as written, while every argument
        // goes through toJsStringLiteral.
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:");
        sb.append(methodName);
        sb.append("(");
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                if (i == 0) {
                    // The first argument is added without a leading comma, each later one with
                    // ",", so the list reads ('a','b').
                    sb.append(toJsStringLiteral(params[i]));
                } else {
                    sb.append("," + toJsStringLiteral(params[i]));
                }
            }
        }
        sb.append(")");
        // Calls made before setWebView, or with no view, are dropped silently.
        if (mWebView != null) {
            mWebView.loadUrl(sb.toString());
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        // The capacity is only a first guess (text plus two quotes); escapes grow the builder as
        // needed.
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',' || c == ':') {
                sb.append(c);
            } else {
                // A char is at most 0xffff, so %04x always gives exactly four hex digits. A
                // character outside the basic plane is written as its two surrogate escapes, which
                // the script engine joins back together.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    public void shouldShowLoadingWhenLoadPage(boolean show) {
        // Stores the flag; the page can set the same field through the "showLoadingWhenLoadPage"
        // command.
        mShowLoadingWhenLoadPage = show;
    }

    @Override
    public String[] getFriendIds(Bundle arguments) {
        // Always reports the single id "MainFragment", whatever the arguments are.
        return new String[]{"MainFragment"};
    }

    public void handleUrlLoading(String url) {
        try {
            url = url.replace("hybird://method/", "");
            if (url.indexOf("?") != -1) {
                String method = url.substring(0, url.indexOf("?"));
                String[] params = url.replace(method + "?", "").split("&");
                Hashtable<String, String> hs = new Hashtable<String, String>();
                String[] kv = null;
                for (int i = 0; i < params.length; i++) {
                    kv = params[i].split("=", -1);
                    // The -1 limit keeps a trailing empty value, so "key=" maps to "", and a bare
                    // "key" maps to "" through the length check; neither ever puts a null into the
                    // Hashtable, which rejects nulls.
                    hs.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                onCallMethod(method, hs);
            } else {
                // A URL with no "?" dispatches with null parameters; branches that read values
                // without checking for null then throw, and the catch below logs the URL and drops
                // the command.
                onCallMethod(url.replace("hybird://method/", ""), null);
            }
        } catch (Exception e) {
            // Any failure while parsing or handling the command is only logged and printed, so the
            // page gets no error answer.
            LogUtil.d("web_dev", "handleUrlLoading error:" + url);
            e.printStackTrace();
        }
    }

    /**
     * Entry point the base class uses for calls that arrive already split into name and
     * parameters; exceptions are printed, and the result is false in every case.
     */
    @Override
    public boolean onCallMethodImpl(String methodName, Hashtable<String, String> params) {
        try {
            onCallMethod(methodName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches methodName against each known command in turn; a name that matches none does
     * nothing. A fresh JSInterface is built on every call to reach the share, menu and window
     * helpers. Parsing errors and other exceptions are thrown to the caller, which catches them.
     */
    private void onCallMethod(String methodName, final Hashtable<String, String> extraValues) throws Exception {

        LogUtil.d("web_dev", "methodName:" + methodName);

        JSInterface jsi = new JSInterface();
        if ("exit".equals(methodName)) {
            // When the notice settings carry dialogFlag 1, the notice dialog is started before the
            // fragment closes.
            if (mConfigService.getNoticeInfo().settings.dialogFlag == 1) {
                DialogManager.getInstance().startWithDialogFlag(mConfigService.getNoticeInfo().settings, mConfigService.getObserver(), true);
            }
            // With parameters present, the page can pass refresh=1 to reload the parent after
            // closing; the parent is read after finish() and only a WebFragment parent is
            // reloaded.
            if (extraValues != null) {
                String refresh = extraValues.get("refresh");
                finish();
                if ("1".equals(refresh)) {
                    if (getParent() != null && getParent() instanceof WebFragment) {
                        ((WebFragment) getParent()).reload();
                    }
                }
            } else {
                finish();
            }
        } else if ("setTitle".equals(methodName)) {
            // An empty or missing title hides the title text instead of showing an empty title.
            String title = extraValues.get("title");
            if (!TextUtils.isEmpty(title)) {
                getUIFragmentHelper().getTitleBar().setTitleVisible(true);
                getUIFragmentHelper().getTitleBar().setTitle(title);
            } else {
                getUIFragmentHelper().getTitleBar().setTitleVisible(false);
            }
        } else if ("showLoading".equals(methodName)) {
            // Shows the loading view with a fixed message; nothing here hides it again except the
            // page's "showContent" command or the base class.
            getUIFragmentHelper().getLoadingView().showLoading("正在加载中...");
        } else if ("showEmpty".equals(methodName)) {
            // The empty view uses the default empty icon and whatever hint text the page sends,
            // which may be null.
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, extraValues.get("hint"));
        } else if ("showContent".equals(methodName)) {
            showContent();
        } else if ("showLoadingWhenLoadPage".equals(methodName)) {
            // Only isShow=1 turns loading on; any other value, or a missing key, turns it off.
            mShowLoadingWhenLoadPage = "1".equals(extraValues.get("isShow"));
        } else if ("handleBack".equals(methodName)) {
            // Only handleBack=1 makes onKeyDown forward the back key to the page; any other value
            // returns it to native handling.
            mJsHandleBack = "1".equals(extraValues.get("handleBack"));
        } else if ("cmdQueue".equals(methodName)) {
            String cmdQueue = extraValues.get("cmdQueue");
            if (!TextUtils.isEmpty(cmdQueue)) {
                JSONArray jsonArray = new JSONArray(cmdQueue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    handleUrlLoading(jsonArray.getString(i));
                }
            }
        } else if ("copy2Clipboard".equals(methodName)) {
            final String content = extraValues.get("content");
            if (!TextUtils.isEmpty(content)) {
                // The text is copied only when non-empty, and the toast is posted through
                // UiThreadHandler rather than shown directly.
                mClipboardManager.setText(content);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), "成功复制到粘贴板");
                    }
                });
            }
        } else if ("doShare".equals(methodName)) {
            // Platform, a JSON payload and an optional callback name go to JSInterface.doShare;
            // the callback later receives "success", "fail" or "cancel".
            jsi.doShare(extraValues.get("platform"), extraValues.get("data"), extraValues.get("jsCallBack"));
        } else if ("showAlert".equals(methodName)) {
            final String title = extraValues.get("title");
            final String msg = extraValues.get("msg");
            final String jsCallBack = extraValues.get("jsCallBack");
            String confirmText = extraValues.get("confirmTxt");
            String cancelText = extraValues.get("cancelTxt");

            // Closes a previous alert that is still showing, so at most one alert from this
            // fragment is visible at once.
            if (mCurrentDialog != null && mCurrentDialog.isShown()) {
                mCurrentDialog.dismiss();
            }

            // When the page gives neither button text, fixed default texts are used; if it gives
            // at least one, both given values are used as they are, so one of them may be empty.
            if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
                mCurrentDialog = DialogUtils.showMessageDialog(getActivity(), title, "确定", "取消", msg, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        // Result 0 is treated as the confirm button and answers 'confirm'; any
                        // other result answers 'cancel'. The dialog is then closed if still
                        // showing.
                        if (result == 0) {
                            runJs(jsCallBack, "confirm");
                        } else {
                            runJs(jsCallBack, "cancel");
                        }
                        if (dialog != null && dialog.isShown())
                            dialog.dismiss();
                    }
                });
            } else {
                mCurrentDialog = DialogUtils.showMessageDialog(getActivity(), title, confirmText, cancelText, msg, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            runJs(jsCallBack, "confirm");
                        } else {
                            runJs(jsCallBack, "cancel");
                        }
                        if (dialog != null && dialog.isShown())
                            dialog.dismiss();
                    }
                });
            }

            // The dialog built in either branch is shown with this fragment as its host.
            mCurrentDialog.show(this);
        } else if ("showRightMenu".equals(methodName)) {
            // Null parameters give an empty menu text and an empty callback name rather than
            // throwing.
            jsi.setRightMenu(extraValues == null ? "" : extraValues.get("txt"), extraValues == null ? "" : extraValues.get("jsCallBack"));
        } else if ("hideRightMenu".equals(methodName)) {
            // Hiding is done by setting empty text with no callback.
            jsi.setRightMenu("", null);
        } else if ("openNewWindow".equals(methodName)) {
            // The page's slidable flag is inverted inside openNewWindow, and the refresh value is
            // passed but not read there.
            jsi.openNewWindow(extraValues.get("title"), extraValues.get("url"), extraValues.get("slidable"), extraValues.get("refresh"));
        } else if ("Authentication".equals(methodName)) {
            showFragment((TeacherAuthenticateFragment) Fragment.instantiate(getActivity(), TeacherAuthenticateFragment.class.getName()));
        } else if ("CreateClass".equals(methodName) || "gotoClassGroup".equals(methodName)) {
            // "CreateClass" and "gotoClassGroup" both open the class creation screen.
            showFragment((CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName()));
        } else if ("AssignHomework".equals(methodName)) {
            // Clears the fragment stack and asks the main screen to switch to its publish tab, the
            // same steps as goToSelectAssignTypeFragment.
            removeAllFragment();
            ActionUtils.sendMainTabPublish();
        } else if ("tel".equals(methodName)) {
            // Opens the dialer with the number filled in; it does not place the call. A missing
            // phoneNumber gives the URI "tel:null".
            getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + extraValues.get("phoneNumber"))));
        } else if ("showReport".equals(methodName)) {
            // Opens the report page in a new WebFragment, marking its origin as "showReport" and
            // passing the share URL and description along.
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.TITLE, extraValues.get("title"));
            bundle.putString(WebFragment.WEBURL, extraValues.get("url"));
            bundle.putString(WebFragment.SHAREURL, extraValues.get("shareUrl"));
            bundle.putString(WebFragment.DESCRIPTION, extraValues.get("description"));
            bundle.putString(WebFragment.FROM, "showReport");
            showFragment((WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle));
        } else if ("feedback".equals(methodName)) {
            // An analytics event is logged before the feedback screen opens; the page's "id"
            // parameter becomes the question id.
            UmengUtils.onEvent(UmengUtils.bExerciseListError);
            Bundle bundle = new Bundle();
            bundle.putString("questionId", extraValues.get("id"));
            ErrorQuestionFeedbackFragment fragment = BaseUIFragment.newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if ("getGoodsSuccess".equals(methodName)) {
            ActionUtils.sendPrizeStateChange();
        } else if ("sstTask_assignHomework".equals(methodName)) {
            // With no parameters at all, the user is sent to the assign-type chooser.
            if (extraValues == null) {
                goToSelectAssignTypeFragment();
            } else {
                //subject_type：1=语文 0=数学
                String subject = extraValues.get("subject") != null ?
                        extraValues.get("subject") : Utils.getCurrentUser().subject;
                // The subject comes from the page if given, otherwise from the current user; the
                // branches below accept "0" for math and "1" or "2" for the other subjects.
                Bundle bundle = new Bundle();
                bundle.putString("subject_type", subject);
                String homeworkType = extraValues.get("homeworkType");
                String isCrossActivitiy = extraValues.get("isCrossActivity");
                if (homeworkType != null) {
                    // When assigning is limited, only types 3, 5, 6, 19, 15, 18 and 9, or any type
                    // with isCrossActivity exactly "0", may continue; everything else goes to the
                    // chooser and stops. Example: homeworkType "1" with no isCrossActivity goes to
                    // the chooser, because a missing value does not equal "0".
                    if ((Utils.isAssignLimited())) {
                        if ((!TextUtils.equals(isCrossActivitiy, "0"))
                                && (!TextUtils.equals(homeworkType, "3"))
                                && (!TextUtils.equals(homeworkType, "5"))
                                && (!TextUtils.equals(homeworkType, "6"))
                                && (!TextUtils.equals(homeworkType, "19"))
                                && (!TextUtils.equals(homeworkType, "15"))
                                && (!TextUtils.equals(homeworkType, "18"))
                                && (!TextUtils.equals(homeworkType, "9"))) {
                            goToSelectAssignTypeFragment();
                            return;
                        }
                    }
                    // Each case opens the matching selection screen; some also store the type in
                    // preferences. After the switch, execution continues to the review handling
                    // below, so a request carrying both homeworkType and reviewType can open two
                    // screens.
                    switch (homeworkType) {
                        case "1":
                            PreferencesController.putInt("homework_type", 1);
                            bundle.putInt("homework_type", 1);
                            // Type 1: math opens the daily math section picker; subjects "1" and
                            // "2" open the common section picker; anything else only shows a
                            // toast.
                            if ("0".equals(subject)) {
                                showFragment(MathDailySelectSectionFragment.class, bundle);
                            } else if ("1".equals(subject) ||
                                    "2".equals(subject)) {
                                SelectSectionFragment selectSectionFragment = newFragment(getActivity(), SelectSectionFragment.class);
                                selectSectionFragment.setArguments(bundle);
                                showFragment(selectSectionFragment);
                            } else {
                                ToastUtil.showToast(getActivity(), "未知科目");
                            }
                            break;
                        case "2":
                            PreferencesController.putInt("homework_type", 2);
                            // Type 2 records the type and opens the gather section picker with the
                            // shared bundle.
                            showFragment((SelectGatherSectionFragment) SelectGatherSectionFragment.instantiate(getActivity(), SelectGatherSectionFragment.class.getName(), bundle));
                            break;
                        case "3":
                            PreferencesController.putInt("homework_type", 3);
                            // Type 3: math goes to practice class selection titled as unit review,
                            // subjects "1" and "2" go to the review screen, and any other subject
                            // only shows a toast.
                            if ("0".equals(subject)) {
                                bundle.putString("practice_title", "单元复习");
                                showFragment((SelectClassForPracticeFragment) SelectClassForPracticeFragment.instantiate(getActivity(), SelectClassForPracticeFragment.class.getName(), bundle));
                            } else if ("1".equals(subject)
                                    || "2".equals(subject)) {
                                bundle.putString("practice_title", "复习巩固");
                                showFragment((HomeworkReviewFragment) HomeworkReviewFragment.instantiate(getActivity(), HomeworkReviewFragment.class.getName(), bundle));
                            } else {
                                ToastUtil.showToast(getActivity(), "未知科目");
                            }
                            break;
                        case "6":
                        case "19":
                            // Types 6 and 19: only subject "1" opens the Chinese exam paper
                            // screen, with homework_type forced to 6; every other subject opens
                            // the general paper screen. In both cases the exam flag stored under
                            // EXAM_ID_KEY is then cleared.
                            if ("1".equals(subject)) {
                                bundle.putInt("homework_type", 6);
                                showFragment((ChExamPaperFragment) Fragment.instantiate(getActivity(), ChExamPaperFragment.class.getName(), bundle));
                            } else {
                                showFragment((PaperFragment) Fragment.instantiate(getActivity(), PaperFragment.class.getName(), bundle));
                            }
                            PreferencesController.putBoolean(MainFragment.EXAM_ID_KEY, false);
                            break;
                        case "20":
                        case "21":
                        case "4":
                            bundle.putString("title", "假期练习");
                            // Parsing cannot fail here because only the literal digit cases 20, 21
                            // and 4 reach this line; the original number is passed as the assign
                            // type.
                            bundle.putInt("homework_assign_type", Integer.parseInt(homeworkType));
                            SummerHolidayInnerCoursePreviewFragment holidayInnerCoursePreviewFragment = newFragment(getActivity(), SummerHolidayInnerCoursePreviewFragment.class);
                            holidayInnerCoursePreviewFragment.setArguments(bundle);
                            showFragment(holidayInnerCoursePreviewFragment);
                            break;
                        case "5":
                            // Type 5 opens the match section picker but passes homework_type 3 in
                            // the bundle.
                            bundle.putInt("homework_type", 3);
                            showFragment((SelectMatchesSectionFragment) SelectMatchesSectionFragment.instantiate(getActivity(), SelectMatchesSectionFragment.class.getName(), bundle));
                            break;
                        case "15":
                            bundle.putInt("homework_type", 15);
                            EnSelectMatchFragment enSelectMatchFragment = newFragment(getActivity(), EnSelectMatchFragment.class);
                            enSelectMatchFragment.setArguments(bundle);
                            showFragment(enSelectMatchFragment);
                            break;
                        case "18":
                            showFragment(ChMatchSelectFragment.class, bundle);
                            break;
                        case "9":
                            showFragment(SusuanSelectMatchFragment.class, bundle);
                            break;
                        default:
                            // Any other homeworkType sends the user to the assign-type chooser.
                            goToSelectAssignTypeFragment();
                            break;
                    }
                }

                // Reads only the camelCase reviewType key. The regex matches the whole string, so
                // "19", "20", "21" and "22" are excluded here and handled further down. The rest
                // open practice class selection, but only when assigning is limited or the subject
                // is "0".
                String reviewType = extraValues.get("reviewType");
                if (reviewType != null && !reviewType.matches("19|2[012]") && (Utils.isAssignLimited() || TextUtils.equals(subject, "0"))) {
                    // 31 opens final review and 32 opens midterm review, both forcing subject "0"
                    // and setting homework_type to the review number; these puts write into the
                    // same bundle that the homeworkType branch may already have filled.
                    if ("31".equals(reviewType)) {
                        bundle.putString("practice_title", "期末复习");
                        bundle.putString("subject_type", "0");
                        bundle.putInt("homework_type", 31);
                        showFragment((SelectClassForPracticeFragment) SelectClassForPracticeFragment.instantiate(getActivity(), SelectClassForPracticeFragment.class.getName(), bundle));
                    } else if ("32".equals(reviewType)) {
                        bundle.putString("practice_title", "期中复习");
                        bundle.putString("subject_type", "0");
                        bundle.putInt("homework_type", 32);
                        showFragment((SelectClassForPracticeFragment) SelectClassForPracticeFragment.instantiate(getActivity(), SelectClassForPracticeFragment.class.getName(), bundle));
                    } else {
                        //默认单元复习
                        bundle.putString("practice_title", "单元复习");
                        // Any other allowed reviewType falls back to unit review with the bundle
                        // as it stands.
                        showFragment((SelectClassForPracticeFragment) SelectClassForPracticeFragment.instantiate(getActivity(), SelectClassForPracticeFragment.class.getName(), bundle));
                    }
                }
                // Falls back to the lowercase key reviewtype only when the camelCase value is
                // empty or missing.
                if (TextUtils.isEmpty(reviewType)) {
                    reviewType = extraValues.get("reviewtype");
                }
                if (!TextUtils.isEmpty(reviewType)) {//1=单元小测；2=期中复习；3=期末复习
                    // Values 20, 21 and 22 open the Chinese review flows with a fresh bundle,
                    // passing question type 1, 2 and 3 in that order; other values, such as 31,
                    // match nothing in this block.
                    if (reviewType.equals("20")) {
                        bundle = new Bundle();
                        bundle.putString("subject_type", "1");
                        bundle.putString("group_name", "单元小测");
                        bundle.putSerializable("type_review_package", new OnlineChineseReviewInfo.QuestionType(1));
                        SelectChReviewUnitFragment selectChReviewUnitFragment = BaseUIFragment.newFragment(getActivity(), SelectChReviewUnitFragment.class);
                        selectChReviewUnitFragment.setArguments(bundle);
                        showFragment(selectChReviewUnitFragment);
                    } else if (reviewType.equals("21")) {
                        bundle = new Bundle();
                        bundle.putString("subject_type", "1");
                        bundle.putString("group_name", "期中复习");
                        bundle.putInt("homework_type", 13);
                        bundle.putSerializable("type_review_package", new OnlineChineseReviewInfo.QuestionType(2));
                        ChiReviewPackageFragment chiReviewPackageFragment = BaseUIFragment.newFragment(getActivity(), ChiReviewPackageFragment.class);
                        chiReviewPackageFragment.setArguments(bundle);
                        showFragment(chiReviewPackageFragment);
                    } else if (reviewType.equals("22")) {
                        bundle = new Bundle();
                        bundle.putString("subject_type", "1");
                        bundle.putString("group_name", "期末复习");
                        bundle.putInt("homework_type", 13);
                        bundle.putSerializable("type_review_package", new OnlineChineseReviewInfo.QuestionType(3));
                        ChiReviewPackageFragment chiReviewPackageFragment = BaseUIFragment.newFragment(getActivity(), ChiReviewPackageFragment.class);
                        chiReviewPackageFragment.setArguments(bundle);
                        showFragment(chiReviewPackageFragment);
                    } else if (reviewType.equals("19")) {
                        // 19 opens the Chinese preview selection with only homework_type 13 in a
                        // fresh bundle.
                        bundle = new Bundle();
                        bundle.putInt("homework_type", 13);
                        SelectPreviewChineseFragment selectPreviewChineseFragment = BaseUIFragment.newFragment(getActivity(), SelectPreviewChineseFragment.class);
                        selectPreviewChineseFragment.setArguments(bundle);
                        showFragment(selectPreviewChineseFragment);
                    }
                }
            }
        } else if ("sstTask_homeworkDetail".equals(methodName)) {
            OnlineHomeworkInfo.HomeworkItem item = new OnlineHomeworkInfo.HomeworkItem();
            item.homeworkId = extraValues.get("homeworkId");
            item.subject = extraValues.get("subject");
            item.questionType = extraValues.get("questionType");
            String homeworkTypeStr = extraValues.get("homeworkType");
            // "Review" maps to type 5 and "All" to type 0; any other text is parsed as an integer,
            // and a non-number throws to the caller. An empty value leaves the item's own default
            // in place.
            if (!TextUtils.isEmpty(homeworkTypeStr)) {
                if ("Review".equals(homeworkTypeStr)) {
                    item.homeworkType = 5;
                } else if ("All".equals(homeworkTypeStr)) {
                    item.homeworkType = 0;
                } else {
                    item.homeworkType = Integer.parseInt(homeworkTypeStr);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("homework_detail", item);
            bundle.putInt("homework_type", item.homeworkType);
            HomeworkDetailFragment homeworkDetailFragment = BaseUIFragment.newFragment(getActivity(), HomeworkDetailFragment.class);
            homeworkDetailFragment.setArguments(bundle);
            showFragment(homeworkDetailFragment);
        } else if ("sstTask_creatGroup".equals(methodName)) {
            // Switches the main screen to its class tab without opening a group screen.
            ActionUtils.sendMainTab("class", "");
        } else if ("gotoPublish".equals(methodName)) {
            ActionUtils.sendMainTab("assign", "");
        } else if ("gotoHomework".equals(methodName)) {
            ActionUtils.sendMainTab("homework", "");
            if (extraValues != null) {
                // Boolean.valueOf gives true only for "true" in any letter case, so a missing
                // value skips the guide.
                if (Boolean.valueOf(extraValues.get("showRemindStudentsGuide"))) {
                    // The guide broadcast is delayed 500 ms so it follows the tab switch sent just
                    // above.
                    UiThreadHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ActionUtils.sendHomeworkRemindGuide();
                        }
                    }, 500);

                }
            }
        } else if ("showFragment".equals(methodName)) {
            //pass
        } else if ("openAPP".equals(methodName)) {//目前判断wei xin 的scheme
            String scheme = extraValues.get("scheme");
            if (TextUtils.equals(scheme, "weixin://")) {
                boolean isHas = isWeixinAvilible(getContext());
                if (!isHas) {
                    ToastUtil.showToast(getContext(), "请先下载微信");
                }

                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                startActivity(intent);
            }
        } else if ("playVideo".equals(methodName)) {
            // The video opens in landscape; when playback ends, the page's callback receives
            // "success" or "fail".
            String url = extraValues.get("url");
            Bundle bundle = new Bundle();
            bundle.putString(VideoPlayerFragment.pathUriKey, url);
            bundle.putBoolean(VideoPlayerFragment.landscapeExtraKey, true);
            VideoPlayerFragment videoPlayerFragment = BaseUIFragment.newFragment(getActivity(), VideoPlayerFragment.class);
            videoPlayerFragment.setArguments(bundle);
            showFragment(videoPlayerFragment);

            // The result listener is attached after the fragment has been handed to showFragment,
            // and it reads the callback name from the parameters captured at call time.
            videoPlayerFragment.setPlayResultCallBack(new VideoPlayerFragment.PlayResultCallBack() {
                @Override
                public void onResult(boolean result) {
                    String playresult = " ";
                    if (result) {
                        playresult = "success";
                    } else {
                        playresult = "fail";
                    }
                    runJs(extraValues.get("callback"), playresult);
                }
            });
        } else if ("AssignSelectClass".equals(methodName)) {
            String questionIds = extraValues.get("questionIds");
            String homeworkName = extraValues.get("homeworkName");
            String subject = extraValues.get("subject");
            String isShowRank = extraValues.get("isShowRank");
            String isShowCoin = extraValues.get("isShowCoin");
            Bundle bundle = new Bundle();
            // Subject defaults to "0" when missing; the "from" marker tells the class picker that
            // the request came from the hybrid page.
            bundle.putString("subject_type", TextUtils.isEmpty(subject) ? "0" : subject);
            bundle.putString("homework_name", homeworkName);
            bundle.putString("question_ids", questionIds);
            bundle.putInt("homework_type", 1);
            bundle.putString("isShowRank", isShowRank);
            bundle.putString("isShowCoin", isShowCoin);
            bundle.putString("from", "hybird_webview");
            SelectClassFragment selectClassFragment = SelectClassFragment.newFragment(getActivity(), SelectClassFragment.class);
            selectClassFragment.setArguments(bundle);
            showFragment(selectClassFragment);
        } else if ("mathQuestionDetail".equals(methodName)) {
            OnlineBaseQuestions question = new OnlineBaseQuestions();
            question.questionId = extraValues.get("questionId");
            // questionType must be a number; a missing or non-numeric value throws to the caller
            // before any screen opens. The page's examId is passed as the homework id.
            question.questionType = Integer.parseInt(extraValues.get("questionType"));

            Bundle bundle = new Bundle();
            bundle.putInt("math_homework_type", 1);
            bundle.putString("homework_id", extraValues.get("examId"));
            bundle.putSerializable("question", question);
            bundle.putBoolean("request_from_h5", true);

            QuestionStatisticsFragment questionStatisticsFragment = newFragment(getActivity(), QuestionStatisticsFragment.class);
            questionStatisticsFragment.setArguments(bundle);
            showFragment(questionStatisticsFragment);
        } else if ("loginComputer".equals(methodName)) {
            // The homeworkId value is logged and passed to the projection screen.
            String jsonData = extraValues.get("homeworkId");
            LogUtil.d("cast_dev", "homeworkId:" + jsonData);
            Bundle bundle = new Bundle();
            bundle.putString("homework_id", jsonData);
            ProjectionFragment projectionFragment = BaseUIFragment.newFragment(getActivity(), ProjectionFragment.class);
            projectionFragment.setArguments(bundle);
            showFragment(projectionFragment);
        } else if ("englishQuestionDetail".equals(methodName)) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkInfo = new OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo();
            homeworkInfo.questionId = extraValues.get("questionId");
            // Integer.valueOf throws on a missing or non-numeric questionType, so nothing opens in
            // that case; subject and subject_type are fixed to "2" here.
            homeworkInfo.questionType = Integer.valueOf(extraValues.get("questionType"));
            String homeworkId = extraValues.get("examId");
            String questionCount = extraValues.get("questionCount");
            String questionIndex = extraValues.get("questionIndex");
            Bundle bundle = new Bundle();
            bundle.putInt("math_homework_type", 0);
            bundle.putString("homework_id", homeworkId);
            bundle.putString("subject_type", "2");
            bundle.putString("subject", "2");
            bundle.putString("question_id", homeworkInfo.questionId);
            showFragment((EnExamQuestionDetailFragment) Fragment.instantiate(getActivity(), EnExamQuestionDetailFragment.class.getName(), bundle));
        } else if (TextUtils.equals("mathAssignReview", methodName)) {
            Bundle args = new Bundle();
            // The class item is built from the page values and always marked as not selected;
            // homework_type travels as the string "3", not as an int.
            ClassItem classItem = new ClassItem();
            classItem.classId = extraValues.get("classId");
            classItem.className = extraValues.get("className");
            classItem.headPhoto = extraValues.get("headPhoto");
            classItem.grade = extraValues.get("grade");
            classItem.selected = false;
            args.putSerializable("class_item", classItem);
            args.putString("source", "source_week_report");
            args.putString("homework_type", String.valueOf(3));
            SelectReviewRangeFragment selectReviewRangeFragment =
                    newFragment(getActivity(), SelectReviewRangeFragment.class);
            selectReviewRangeFragment.setArguments(args);
            showFragment(selectReviewRangeFragment);
        } else if ("checkHomeworkList".equals(methodName)) {
            OnlineHomeworkInfo.HomeworkItem item = new OnlineHomeworkInfo.HomeworkItem();
            item.groupId = extraValues.get("groupId");
            item.groupName = extraValues.get("groupName");
            // groupType and homeworkType are parsed as integers and throw on bad input before the
            // screen opens.
            item.groupType = Integer.parseInt(extraValues.get("groupType"));
            item.subject = extraValues.get("subject");
            item.homeworkType = Integer.parseInt(extraValues.get("homeworkType"));
            item.classId = extraValues.get("classId");
            item.className = extraValues.get("className");

            Bundle bundle = new Bundle();
            bundle.putSerializable("homework_detail", item);
            GatherHomeworkDetailFragment gatherHomeworkDetailFragment = BaseUIFragment.newFragment(getActivity(), GatherHomeworkDetailFragment.class);
            gatherHomeworkDetailFragment.setArguments(bundle);
            // When every homework in the group is deleted, this fragment reloads itself; the cast
            // requires this instance to be a WebFragment.
            gatherHomeworkDetailFragment.setOnAllHomeworkDeleteListener(new GatherHomeworkDetailFragment.OnAllHomeworkDeleteListener() {
                @Override
                public void onHomeworkDeleted() {
                    ((WebFragment) BaseWebFragment.this).reload();
                }
            });
            showFragment(gatherHomeworkDetailFragment);
        } else if ("transferClass".equals(methodName)) {
            // Only the class id and class code are filled in; the "from" marker tells the transfer
            // screen where the request came from.
            ClassItem classItem = new ClassItem();
            classItem.classId = extraValues.get("classId");
            classItem.classCode = extraValues.get("classCode");
            Bundle bundle = new Bundle();
            bundle.putString("from", "from_transfer_class_mission");
            bundle.putSerializable("class_info", classItem);
            TransferClassFragment transferClassFragment =
                    newFragment(getActivity(), TransferClassFragment.class);
            transferClassFragment.setArguments(bundle);
            showFragment(transferClassFragment);
        } else if ("mathAssignOCRHomework".equals(methodName)) {
            // userFrom must be numeric or the command throws; homework_type is fixed at 16 for
            // this flow.
            int userFrom = Integer.parseInt(extraValues.get("userFrom"));
            Bundle bundle = new Bundle();
            bundle.putInt("homework_type", 16);//OCR的情景下固定写死好了
            bundle.putInt("user_from", userFrom);
            OcrTransparentFragment ocrTransparentFragment =
                    newFragment(getActivity(), OcrTransparentFragment.class);
            ocrTransparentFragment.setArguments(bundle);
            showFragment(ocrTransparentFragment);
        } else if ("callQr".equals(methodName)) {
            Bundle bundle = new Bundle();
            // Textbook location ids are passed to the scan screen as they are, including nulls for
            // any missing keys.
            String primaryId = extraValues.get("primaryId");
            bundle.putString("action", extraValues.get("action"));
            bundle.putString("primaryId", primaryId);
            bundle.putString("subjectId", extraValues.get("subjectId"));
            bundle.putString("gradeId", extraValues.get("gradeId"));
            bundle.putString("volumeId", extraValues.get("volumeId"));
            bundle.putString("unitId", extraValues.get("unitId"));
            bundle.putString("textbookVersionId", extraValues.get("textbookVersionId"));

            BaseUIFragment baseUIFragment = BaseUIFragment.newFragment(getActivity(), CoursewareScanCodeFragment.class);
            baseUIFragment.setArguments(bundle);
            showFragment(baseUIFragment);
        } else if ("fullScreenBrowse".equals(methodName)) {//图片点击全屏浏览
            BaseUIFragment baseUIFragment = BaseUIFragment.newFragment(getActivity(), FullScreenImageFragment.class);
            Bundle bundle = new Bundle();
            // The imageUrls value is handed over unparsed under the key "fullScreenBrowse", with
            // type 1.
            bundle.putString("fullScreenBrowse", extraValues.get("imageUrls"));
            bundle.putInt("type", 1);
            baseUIFragment.setArguments(bundle);
            showFragment(baseUIFragment);
        } else if ("needReloadPage".equals(methodName)) {
            // Asks the courseware list to reload; the page's type value is forwarded as is.
            ActionUtils.sendCheckCoursewareList(extraValues.get("type"));
        } else if ("intoLiveroom".equals(methodName)) {
            // Opens a live room through the helper using the page's liveId.
            getUIFragmentHelper().openLiveRoom(extraValues.get("liveId"));
        } else if ("mainClasses".equals(methodName)) {
            // The same steps as openMainClassesTab: clear the stack, then switch to the classes
            // tab.
            removeAllFragment();
            ActionUtils.sendMainTabClasses();
        } else if ("jsNotifyNative".equals(methodName)) {
            {
                // The data value must be a JSON object; missing fields come back as "" from
                // optString and 0 from optInt. Note that "id" is passed as the last argument,
                // which the hook names pngUrl.
                String data = extraValues.get("data");
                LogUtil.d("web_dev", "data:" + data);
                JSONObject json = new JSONObject(data);
                startFreedomTask(json.optString("shareTitle"), json.optString("shareContent"), json.optString("shareUrl"), json.optInt("type"), json.optString("id"));
            }
        } else if ("openAssignRequiedPoem".equals(methodName)) {//诵读
            // Chinese recitation assignment, homework_type 24.
            Bundle bundle = new Bundle();
            bundle.putString("subject_type", "1");
            bundle.putInt("homework_type", 24);
            ChPoemReadAssignHomeworkFragment poemReadAssignHomeworkFragment = newFragment(getActivity(), ChPoemReadAssignHomeworkFragment.class);
            poemReadAssignHomeworkFragment.setArguments(bundle);
            showFragment(poemReadAssignHomeworkFragment);
        } else if ("openListenWrite".equals(methodName)) {//听写
            // Chinese dictation assignment, homework_type 22.
            Bundle bundle = new Bundle();
            bundle.putString("subject_type", "1");
            bundle.putInt("homework_type", 22);
            ChOriginalAssignHomeworkFragment chOriginalAssignHomeworkFragment = newFragment(getActivity(), ChOriginalAssignHomeworkFragment.class);
            chOriginalAssignHomeworkFragment.setArguments(bundle);
            showFragment(chOriginalAssignHomeworkFragment);
        } else if ("openScene".equals(methodName)) {
            String url = extraValues.get("url");
            // The special value mathAssignRapidCaul closes this fragment instead of opening a
            // scene; any other value goes to SceneUtils.
            if (TextUtils.equals("mathAssignRapidCaul", url)) {
                finish();
            } else {
                SceneUtils.openScene(getUIFragmentHelper(), url);
            }
        } else if ("showStudentOverview".equals(methodName)) {
            String homeworkType = extraValues.get("homeworkType");
            String matchId = extraValues.get("matchId");
            String studentId = extraValues.get("studentId");
            String matchCategory = extraValues.get("matchCategory");
            Bundle bundle = new Bundle();
            // Only homeworkType "8" together with matchCategory "9" opens the English dubbing
            // overview; every other pair does nothing.
            if (TextUtils.equals(homeworkType, String.valueOf(8)) && TextUtils.equals(matchCategory, String.valueOf(9))) {
                bundle.putString("subject_type", "2");
                bundle.putString("subject", "2");
                bundle.putString("homeworkType", homeworkType);
                bundle.putString("matchId", matchId);
                bundle.putString("studentId", studentId);
                bundle.putString("match_category", matchCategory);
                bundle.putString("from", "match_category_dubbing");
                EnDubbingStudentOverviewFragment enDubbingStudentOverviewFragment = (EnDubbingStudentOverviewFragment) Fragment.instantiate(getActivity(), EnDubbingStudentOverviewFragment.class.getName(), bundle);
                showFragment(enDubbingStudentOverviewFragment);
            }
        } else if ("toClassDetail".equals(methodName)) {
            ClassItem classItem = new ClassItem();
            String classId = extraValues.get("classId");
            String studentNum = extraValues.get("studentNum");
            String headPhoto = extraValues.get("headPhoto");
            String className = extraValues.get("className");
            String classCode = extraValues.get("classCode");
            classItem.classId = classId;
            // The student count is converted with MathUtils.parseInt rather than Integer.parseInt,
            // so this branch does not go through the standard parser's exception.
            classItem.studentCount = MathUtils.parseInt(studentNum);
            classItem.className = className;
            classItem.headPhoto = headPhoto;
            classItem.classCode = classCode;
            Bundle bundle = new Bundle();
            bundle.putSerializable("class_info", classItem);
            ClassContentFragment classContentFragment = BaseUIFragment.newFragment(getActivity(), ClassContentFragment.class);
            classContentFragment.setArguments(bundle);
            showFragment(classContentFragment);
        } else if (TextUtils.equals("publishNotice", methodName)) {
            ActionUtils.notifyToPublishNotice(this);
        } else if (TextUtils.equals("lottery", methodName)) {
            ActionUtils.sendMathMatchLotteryChange();
        } else if (TextUtils.equals("courseLibrary", methodName)) {
            Bundle bundle = new Bundle();
            // Opens the teaching resource screen at position 1.
            bundle.putInt("MainTeachResouceFragment_JUMP_POSITION", 1);
            showFragment(MainTeachResouceFragment.class, bundle);
        } else if (TextUtils.equals("nationalPlatformMatchSchool", methodName)) {
            // Opens the school matching screen with no arguments.
            showFragment(NationalPlatformMatchSchoolFragment.class, null);
        } else if (TextUtils.equals("activitiesList", methodName)) {
            MainActivitiesFragment mainActivitiesFragment = newFragment(getActivity(), MainActivitiesFragment.class);
            Bundle bundle = new Bundle();
            // Marks the activities list as opened from the main recommendation.
            bundle.putBoolean("from_main_recommend", true);
            mainActivitiesFragment.setArguments(bundle);
            showFragment(mainActivitiesFragment);
        } else if (TextUtils.equals("Correct", methodName)) {
            Bundle bundle = new Bundle();
            // The page's jsonStr is passed unparsed as the question list.
            bundle.putString("subject_type", extraValues.get("subject"));
            bundle.putString("question_list", extraValues.get("jsonStr"));
            bundle.putString("student_id", extraValues.get("studentId"));
            bundle.putString("process", extraValues.get("process"));
            showFragment(WeeklyWrongReviewFragment.class, bundle);
        } else if (TextUtils.equals("englishTest", methodName)) {
            Bundle bundle = new Bundle();
            // This flow puts homework_type as an int 28, while the unit, midterm and final flows
            // below put it as the string "28"; each receiving screen must read the type it was
            // given.
            bundle.putInt("homework_type", 28);
            EnSelectPaperTestFragment enSelectPaperTestFragment = newFragment(getActivity(), EnSelectPaperTestFragment.class);
            enSelectPaperTestFragment.setArguments(bundle);
            showFragment(enSelectPaperTestFragment);
        } else if (TextUtils.equals("englishUnitTest", methodName)) {
            Bundle bundle = new Bundle();
            bundle.putString("homework_type", String.valueOf(28));
            bundle.putString("subject_type", "2");
            bundle.putString("homework_assign_type", String.valueOf(28));
            // Paper test type 1 is unit, 2 midterm and 3 final; midterm and final share the term
            // picker screen.
            bundle.putInt("homework_paper_test_type", 1);
            EnSelectPaperTestUnitFragment fragment = newFragment(getActivity(), EnSelectPaperTestUnitFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (TextUtils.equals("englishMidtermTest", methodName)) {
            Bundle bundle = new Bundle();
            bundle.putString("homework_type", String.valueOf(28));
            bundle.putString("subject_type", "2");
            bundle.putString("homework_assign_type", String.valueOf(28));
            bundle.putInt("homework_paper_test_type", 2);
            EnSelectPaperTestTermFragment fragment = newFragment(getActivity(), EnSelectPaperTestTermFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (TextUtils.equals("englishFinalTest", methodName)) {
            Bundle bundle = new Bundle();
            bundle.putString("homework_type", "28");
            bundle.putString("subject_type", "2");
            bundle.putString("homework_assign_type", "28");
            bundle.putInt("homework_paper_test_type", 3);
            EnSelectPaperTestTermFragment fragment = newFragment(getActivity(), EnSelectPaperTestTermFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        } else if (TextUtils.equals("showSummerHolidayRecommend", methodName)) {
            // Opens the summer recommendation screen without arguments.
            SummerHolidayRecommendSelectFragment fragment = SummerHolidayRecommendSelectFragment.newFragment(getActivity(), SummerHolidayRecommendSelectFragment.class);
            showFragment(fragment);
        } else if (TextUtils.equals("openAiAssignPage", methodName)) {
            Bundle bundle = new Bundle();
            bundle.putString("subject_type", "0");
            // AI course assignment for math, homework_type 36, tagged with its own source value.
            bundle.putInt("homework_type", 36);
            bundle.putString("source", "source_assign_AI_course");
            showFragment(MathAISelectSectionFragment.class, bundle);
        } else if (TextUtils.equals("openAiMockPage", methodName)) {
            // The page's nodeId is handed to the AI loading screen unchanged.
            String nodeId = extraValues.get("nodeId");
            PlayAILoadingFragment fragment = newFragment(getActivity(), PlayAILoadingFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("nodeId", nodeId);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    }

    /**
     * 判断是否安装了微信
     */
    private boolean isWeixinAvilible(Context context) {
        // Walks every installed package looking for an exact package-name match; a null list
        // counts as not installed.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * js中的业务调用原生接口
     */
    public class JSInterface {

        /**
         * Builds the share content from the JSON in data and sends it to the service chosen by
         * platForm. text, description, title, site and imageUrl are copied, and url, titleUrl and
         * siteUrl are tagged with the platform. An unknown platform shares nothing and never
         * answers the page. A JSONException answers 'fail', while other exceptions, such as bad
         * base64, leave this method and are caught by the dispatcher's caller.
         */
        public void doShare(String platForm, String data, final String jsCallBack) {
            try {
                JSONObject json = new JSONObject(data);
                ShareContent shareContent = new ShareContent();
                shareContent.text = json.optString("text");
                shareContent.url = buildSharePlatformUrl(json.optString("url"), platForm);
                shareContent.description = json.optString("description");
                // A missing imgPath becomes "", which decodes to zero bytes; BitmapFactory then
                // returns null and no image file is saved.
                Bitmap bitmap = base64ToBitmap(json.optString("imgPath"));
                if (bitmap != null)
                    shareContent.imagePath = FileUtils.saveBitmap(bitmap);
                shareContent.imageUrl = json.optString("imageUrl");
                shareContent.title = json.optString("title");
                shareContent.titleUrl = buildSharePlatformUrl(json.optString("titleUrl"), platForm);
                shareContent.site = json.optString("site");
                shareContent.siteUrl = buildSharePlatformUrl(json.optString("siteUrl"), platForm);

                // Each outcome answers the page only when a callback name was given: onComplete
                // sends 'success', onError 'fail' and onCancel 'cancel'.
                ShareListener mShareListener = new ShareListener() {

                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> stringObjectHashMap) {
                        if (!TextUtils.isEmpty(jsCallBack)) {
                            runJs(jsCallBack, "success");
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        if (!TextUtils.isEmpty(jsCallBack)) {
                            runJs(jsCallBack, "fail");
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        if (!TextUtils.isEmpty(jsCallBack)) {
                            runJs(jsCallBack, "cancel");
                        }

                    }
                };
                if ("QQ".equals(platForm)) {//好友
                    mShareService.shareToQQ(getActivity(), shareContent, mShareListener);
                } else if ("QQZone".equals(platForm)) {//空间
                    mShareService.shareToQZone(getActivity(), shareContent, mShareListener);
                } else if ("WX".equals(platForm)) {//好友
                    mShareService.shareToWechat(getActivity(), shareContent, mShareListener);
                } else if ("WXCircle".equals(platForm)) {//朋友圈
                    mShareService.shareToWechatMoments(getActivity(), shareContent, mShareListener);
                } else if ("Ding".equals(platForm)) {//钉钉
                    mShareService.shareToDingding(getActivity(), shareContent, mShareListener);
                } else if ("IMGroup".equals(platForm)) {
                    // Group sharing hands the raw JSON to onSendImWebMessage. In this class that
                    // hook is empty, so the listener fires only when a subclass sends the message
                    // and reports back; the listener then answers the page and shows a toast.
                    onSendImWebMessage(data, jsCallBack, new IMMessageListener() {
                        @Override
                        public void onMessageSent(IMMessage msg) {
                            super.onMessageSent(msg);
                            if (!TextUtils.isEmpty(jsCallBack)) {
                                runJs(jsCallBack, "success");
                            }
                            ToastUtil.showToast(getActivity(), "分享成功");
                        }

                        @Override
                        public void onMessageFailed(IMMessage msg, String error) {
                            super.onMessageFailed(msg, error);
                            if (!TextUtils.isEmpty(jsCallBack)) {
                                runJs(jsCallBack, "fail");
                            }
                            ToastUtil.showToast(getActivity(), "分享失败");
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(jsCallBack)) {
                    runJs(jsCallBack, "fail");
                }
            }
        }

        /**
         * 拼接分各个平台跳转app 接口得标识
         */
        private String buildSharePlatformUrl(String url, String platForm) {
            // Appends a sharePlatform tag for the target platform. Examples: "page.html" with WX
            // becomes "page.html?sharePlatform=wechat", "page.html?a=1" becomes
            // "page.html?a=1&sharePlatform=wechat", and "" becomes "?sharePlatform=wechat". An
            // unknown platform adds "sharePlatform=" with no value.
            String sharePlatformKey = "sharePlatform=";
            if ("QQ".equals(platForm) || "QQZone".equals(platForm)) {
                sharePlatformKey += "qq";
            } else if ("WX".equals(platForm) || "WXCircle".equals(platForm)) {
                sharePlatformKey += "wechat";
            } else if ("Ding".equals(platForm)) {
                sharePlatformKey += "ding";
            }

            // A URL that already contains sharePlatform anywhere is returned unchanged. The "&" is
            // added only when the URL already has an "=", so "page.html?" gets no separator before
            // the tag.
            if (!url.contains("sharePlatform")) {
                url += url.contains("?") ? "" : "?";
                url += url.contains("=") ? "&" : "";
                url += sharePlatformKey;
            }
            return url;
        }

        public void openNewWindow(String title, String url, String slidable, String refresh) {
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.TITLE, title);
            bundle.putString(WebFragment.WEBURL, url);
            // The flag is inverted: slidable=1 disables sliding, and any other value or a missing
            // one enables it.
            bundle.putBoolean(WebFragment.SLIDABLE, !"1".equals(slidable));
            WebFragment fragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
            showFragment(fragment);
            // The hook runs only after the new page has been pushed.
            openNewFragment(title, url);
        }

        public void setRightMenu(String menuText, final String callBack) {
            getUIFragmentHelper().getTitleBar().setRightText(menuText, new OnBaseClickListener() {

                @Override
                public void onBaseClick(View v) {
                    // The click calls the callback with no arguments; the menu shown by
                    // "hideRightMenu" carries a null callback.
                    runJs(callBack);
                }
            });
        }

    }

    /**
     * Hook called after openNewWindow pushes a page; empty here.
     */
    public void openNewFragment(String title, String url) {

    }

    /**
     * Hook for sharing to a group; empty here, so the listener it receives is never called in this
     * class.
     */
    protected void onSendImWebMessage(String data, String callback, IMMessageListener msgListener) {

    }

    /**
     * Clears the fragment stack, then asks the main screen for its publish tab, which acts as the
     * assign-type chooser.
     */
    private void goToSelectAssignTypeFragment() {
        removeAllFragment();
        ActionUtils.sendMainTabPublish();
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Drops everything up to and including the first comma, so a data-URI prefix ending in
        // "base64," is removed; with no comma, indexOf gives -1 and the whole string is kept. A
        // null input throws, and bytes that are not an image return null.
        base64Data = base64Data.substring(base64Data.indexOf(",") + 1);
        byte[] imgBytes = Base64.decode(base64Data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        return bitmap;
    }

    /**
     * Only a non-empty title adds the share icon to the title bar; the other arguments are there
     * for subclasses that override this hook.
     */
    protected void startFreedomTask(String shareTitle, String shareContent, String shareUrl, int type, String pngUrl) {
        if (!TextUtils.isEmpty(shareTitle)) {
            getUIFragmentHelper().getTitleBar().setRightImage(R.drawable.show_report_share, onClickListener);
        }
    }

    /**
     * Protected so subclasses can read or replace it; the click first notifies the analytics
     * agent, then calls the onClickSSwebShare hook.
     */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            onClickSSwebShare(v);
        }
    };

    /**
     * Share click hook; empty here.
     */
    protected void onClickSSwebShare(View v) {
    }

    /**
     * Same steps as the "mainClasses" command.
     */
    private void openMainClassesTab() {
        removeAllFragment();
        ActionUtils.sendMainTabClasses();
    }

    /**
     * Looks up a decoder class by name through reflection and calls its static decode(String).
     * setAccessible lifts the access check, and a missing class or method throws from this method,
     * as its throws clause allows.
     */
    public static byte[] decodeBase64(String in) throws Exception {
        Class<?> clazz = Class.forName("com.sun.org.apache.xerces.internal.impl.dv.util.Base64");
        Method mainMethod = clazz.getMethod("decode", String.class);
        mainMethod.setAccessible(true);
        byte[] decodedStr = (byte[]) mainMethod.invoke(null, in);
        return decodedStr;
    }
}
