/*
 * Shows one class member's study analysis in an embedded web page and offers two title-bar
 * actions: reset that student's password or remove them from the class. The fragment arguments
 * supply the class and the student, and locally stored remarks supply an optional display name for
 * the title. Each menu action uses its icon resource id as a load type: a tap passes the id to
 * loadData, onProcess posts the matching request, and onGet or onFail reports the result. The
 * WebView client switches the loading view on and off around each page load, and the lifecycle
 * hooks pass pause, resume and destroy on to the WebView.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMember;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JavaScript is switched on for the analysis page, and NewApi covers the WebView calls that sit
 * behind the runtime SDK check.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class ClassStudyAnalysisStudentDetailFragment extends BaseUIFragment<UIFragmentHelper> {
    private WebView webView;
    // Read from the "class_info" argument. Later code dereferences it without a check, so callers
    // must supply it together with "student_info".
    private ClassItem classItem;
    private OnlineClassMember.MemberInfo memberInfo;
    // Maps a student id to the teacher's remark for that student. It is loaded once at creation,
    // so a remark edited elsewhere shows only after the fragment is recreated.
    private Map<String, String> remarks;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Both values are read only when the student key is present, so a bundle without
        // "student_info" leaves both fields null.
        if (getArguments() != null && getArguments().containsKey("student_info")) {
            classItem = (ClassItem) getArguments().getSerializable("class_info");
            memberInfo = (OnlineClassMember.MemberInfo) getArguments().getSerializable("student_info");
        }
        remarks = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_student_detail, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A non-empty remark takes priority as the title. A missing or empty remark falls back to
        // userName: with remarks {"s1": ""}, student s1 is titled by userName.
        if (TextUtils.isEmpty(remarks.get(memberInfo.studentId))) {
            getTitleBar().setTitle(memberInfo.userName);
        } else {
            getTitleBar().setTitle(remarks.get(memberInfo.studentId));
        }
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        setMenuVisibility(true);
        final List<MenuItem> menuItems = new ArrayList<MenuItem>();
        menuItems.add(new MenuItem(R.drawable.reset_stupsd_icon, R.drawable.reset_stupsd_icon, "重置密码"));
        menuItems.add(new MenuItem(R.drawable.remove_stu_icon, R.drawable.remove_stu_icon, "移除学生"));
        getUIFragmentHelper().getTitleBar().setMenuItems(menuItems, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position indexes menuItems in insertion order, so 0 is reset and 1 is remove.
                MenuItem item = menuItems.get(position);
                // the menu icon ids double as load action ids
                if (item.iconResId == R.drawable.reset_stupsd_icon) {
                    loadData(R.drawable.reset_stupsd_icon, 0);
                }
                if (item.iconResId == R.drawable.remove_stu_icon) {
                    loadData(R.drawable.remove_stu_icon, 0);
                }
            }
        });
        webView = (WebView) view.findViewById(R.id.content_web);
        WebChromeClient chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient(webView, chromeClient);
        // The field initializer has already built webViewClient before this method runs, so a
        // non-null client is installed here.
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The page is keyed by this class id and student id.
        String url = OnlineServices.studentRateUrl(classItem.classId, memberInfo.studentId);
        webView.loadUrl(url);
        VdsAgent.loadUrl((View) webView, url);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNum, Object... objects) {
        // Branches on the id passed to loadData. Any other load type posts nothing and returns
        // null.
        if (loadType == R.drawable.reset_stupsd_icon) {
            UmengUtils.onEvent(UmengUtils.studentDetailResetPsd);
            String url = OnlineServices.getResetStudentPasswordUrl();
            ArrayList<KeyValuePair> params = OnlineServices.classStudentParams(classItem.classId, memberInfo.studentId);
            return new DataAcquirer<>().post(url, params, new BaseObject());
        }
        if (loadType == R.drawable.remove_stu_icon) {
            UmengUtils.onEvent(UmengUtils.studentDetailRemoveStu);
            String url = OnlineServices.getRemoveStudentUrl();
            // This helper takes the student id before the class id, the reverse of
            // classStudentParams above.
            ArrayList<KeyValuePair> params = OnlineServices.removeStudentParams(memberInfo.studentId, classItem.classId);
            return new DataAcquirer<>().post(url, params, new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int loadType, int pageNum, BaseObject baseObject) {
        super.onGet(loadType, pageNum, baseObject);
        if (loadType == R.drawable.reset_stupsd_icon) {
            ToastUtil.showToast(getActivity(), "密码重置成功,666666");
        }
        if (loadType == R.drawable.remove_stu_icon) {
            ToastUtil.showToast(getActivity(), "移出学生成功");
            DataBaseManager.getInstance().getTable(ClassTable.class).queryAll();
            // The removed student no longer belongs to the class, so the detail screen closes.
            finish();
        }
    }

    @Override
    public void onFail(int loadType, int pageNum, BaseObject baseObject) {
        super.onFail(loadType, pageNum, baseObject);
        // Clears the loading state so a failed action does not leave the screen spinning. The hint
        // is built from the raw result and the error description.
        showContent();
        ToastUtil.showToast(getActivity(), ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription()));
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView rather than handing it to another app.
            view.loadUrl(url);
            VdsAgent.loadUrl((View) view, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for each page start, including followed links, so every navigation shows the
            // loading view.
            getLoadingView().showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the content again and logs the detail view event once per finished page.
            showContent();
            UmengUtils.onEvent(UmengUtils.studentDetail);
        }
    };

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // WebView.onResume and WebView.onPause exist only from API 11, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // webView is assigned only in onViewCreatedImpl, so the null check covers a view that was
        // never set up.
        if (webView != null) {
            webView.destroy();
        }
    }

}
