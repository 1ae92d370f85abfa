/*
 * Scans QR codes through QRFragment and starts a PC login from them. A code beginning with
 * "cyvorio" is posted to the scan endpoint together with class, subject, chapter, page, student
 * and teacher ids. On success it opens PCProjectionLoginFragment with this fragment's arguments
 * plus the scanned code and homework id. On an expiry code, an invalid code or a failure it shows
 * a toast and restarts scanning after one second. The login page replies through friend
 * notifications, asking either to scan again or to finish.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.QRView;
import com.sunyy.qrcode.mylibrary.QRFragment;

import java.util.List;

/**
 * 投影碎片
 */
public class ProjectionFragment extends QRFragment {
    /**
     * The only action code; onProcess ignores the action and always sends the scan request.
     */
    protected final int actionLoad = 1;
    protected String scanResult;
    /**
     * Sent with every scan request; nothing in this class assigns these ids, so they stay null
     * unless a subclass sets them.
     */
    protected String classId;
    protected String subjectId;
    protected String chapterId;
    protected String pageId;
    protected String studentId;
    protected String teacherId;
    private String homeworkId;
    private LinearLayout titleLayout;
    // 收到消息时关闭页面
    private Handler finishHandler;


    public ProjectionFragment() {
        // Created in the constructor, so it is bound to the looper of the thread that builds the
        // fragment; any message it receives closes the page.
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                finish();
            }
        };
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        initScanner();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = super.onCreateViewImpl(savedInstanceState);
        // The projection layout is added into the scanner layout's container, so the base
        // QRFragment view must include R.id.container.
        View projectionView = View.inflate(getActivity(), R.layout.fragment_projection, null);
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
        container.addView(projectionView);
        projectionView.findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, OnlineServices.getClassroomTeachUrl());
                WebFragment fragment = newFragment(getContext(), WebFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        titleLayout = (LinearLayout) projectionView.findViewById(R.id.layout_title);
        QRView customScanner = (QRView) projectionView.findViewById(R.id.projection_qr_view);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            homeworkId = getArguments().getString("homework_id");
        }
        getTitleBar().setTitleVisible(false);
        // The default viewfinder of the scanner layout is hidden.
        view.findViewById(R.id.viewfinder_view).setVisibility(View.GONE);
        view.findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An invite-pop code is set on entry, and onDestroyImpl later fetches that pop.
        DialogManager.getInstance().setInvitePopCode("mathScanHomework");
    }

    @Override
    public void onScanResult(String code) {
        // Kept in a field because onProcess runs later and reads it from here; each new scan
        // overwrites it.
        scanResult = code;
        // Only codes beginning with "cyvorio" are sent to the server; anything else shows a toast
        // and scanning restarts after 1s.
        if (code.startsWith("cyvorio")) {
            loadData(actionLoad, 0);
        } else {
            ToastUtil.showToast(getActivity(), "无效二维码");
            restartScanDelayed(1000L);
        }
    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... objects) {
        // The same scan request is posted whatever the action, using the last stored scanResult.
        String url = OnlineServices.buildScanQrCodeUrl();
        List<KeyValuePair> params = OnlineServices.createQrUuidParams(scanResult, classId, subjectId, chapterId, pageId, studentId, teacherId);
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
        return acquirer.post(url, params, new BaseObject());
    }

    @Override
    public void onGet(int action, int flag, BaseObject baseObject, Object... objects) {
        super.onGet(action, flag, baseObject, objects);
        // Expiry can arrive as a successful reply whose raw result is 60001; scanning then
        // restarts after one second instead of opening the login page.
        if ("60001".equals(baseObject.getRawResult())) {
            getLoadingView().setVisibility(View.GONE);
            ToastUtil.showToast(getActivity(), "二维码已过期");
            restartScanDelayed(1000L);
        } else {
            // buildBundle returns the arguments object itself, so the keys added below also land
            // in this fragment's arguments; a subclass can override it to pass a different bundle,
            // and a null result is replaced by an empty one.
            Bundle bundle = buildBundle();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("projection_action_result", scanResult);
            if (!TextUtils.isEmpty(homeworkId)) {
                bundle.putString("homework_id", homeworkId);
            }
            showFragment(PCProjectionLoginFragment.class, bundle);
        }
    }

    protected Bundle buildBundle() {
        return getArguments();
    }

    @Override
    public void onFail(int action, int flag, BaseObject baseObject, Object... objects) {
        // Checked in order: no network, then a missing body or empty result shown as expired, then
        // an ErrorManager hint; every branch hides loading and restarts the scanner after one
        // second.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), "请连接后重试");
        } else if (baseObject == null || TextUtils.isEmpty(baseObject.getRawResult())) {
            ToastUtil.showToast(getActivity(), "二维码已过期");
        } else {
            String errorToastMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
            ToastUtil.showToast(getActivity(), errorToastMsg);
        }
        getLoadingView().setVisibility(View.GONE);
        restartScanDelayed(1000L);
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // Only two friend actions are handled, rescan after a delay or finish; any other value is
        // ignored.
        if (null == data) return;
        String compare_action = data.getStringExtra("friend_action");
        if ("projection_action_scans".equals(compare_action)) {
            restartScanDelayed(1000L);
        } else if ("projection_action_finish".equals(compare_action)) {
            finish();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

        DialogManager.getInstance().fetchInvitePop();

    }

    // 返回 View.GONE
    @Override
    public int getOverlayVisibility() {
        return 8;
    }
}
