/*
 * Confirms a web login started by a scanned QR code. ProjectionFragment opens this page with the
 * scanned code under projection_action_result, and may add a homework id and a params map. The
 * confirm button posts the code, the homework id and any extra params. A success reply tells
 * ProjectionFragment to finish and closes this page, while code 60001 or an empty failure switches
 * to an expired state whose rescan button asks ProjectionFragment to scan again. The title-bar
 * back button cancels the login on the server and closes both pages.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.SerializableMap;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.List;
import java.util.Map;

public class PCProjectionLoginFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Scanned code, read in onViewCreatedImpl and passed to both parameter builders, so requests
     * only make sense after the view is created.
     */
    String projectionAction;
    private String homeworkId;
    /**
     * Action codes for loadData; onProcess, onGet and onFail branch on them.
     */
    private final int actionLogin = 1;
    private final int actionRefresh = 2;
    /**
     * Extra key/value pairs from the params argument; it stays null when the argument is missing,
     * and then nothing is appended to the login request.
     */
    private Map<String, String> params = null;

    private TextView tipsText;
    private TextView loginButton;
    private TextView reloginButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            SerializableMap serializableMap = (SerializableMap) bundle.getSerializable("params");
            if(serializableMap != null && serializableMap.getMap() != null){
                params = serializableMap.getMap();
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_pc_login, null);
        tipsText = (TextView) view.findViewById(R.id.txt_tips);
        // Only the actions download_courseware and download_video swap the tip text to the
        // teaching-resources wording; any other action keeps the layout's default.
        if(params != null && params.size() > 0){
            String action = params.get("action");
            if("download_courseware".equals(action) || "download_video".equals(action)){
                tipsText.setText("课堂助手 教学资源”网页版确认登录");
            }
        }
        loginButton = (TextView) view.findViewById(R.id.txt_login_pc);
        reloginButton = (TextView) view.findViewById(R.id.txt_login_pc_re);
        reloginButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("扫码登录");
        if (getArguments() != null) {
            projectionAction = getArguments().getString("projection_action_result");
            homeworkId = getArguments().getString("homework_id");
        }
        // Title-bar back starts the cancel request, tells ProjectionFragment to finish and closes
        // this page; onGet and onFail act only on actionLogin, so the cancel's outcome changes
        // nothing on screen.
        getUIFragmentHelper().getTitleBar().getTitleBarLeftTxtView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(actionRefresh, 0);
                Bundle bundle = new Bundle();
                bundle.putString("friend_action", "projection_action_finish");
                notifyFriendsDataChange(bundle);
                finish();
            }
        });
    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... objects) {
        String url = "";
        List<KeyValuePair> paramArray = null;
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
        switch (action) {
            case actionLogin:
                url = OnlineServices.buildConfirmQrCodeLoginUrl();
                // The list from createQrHomeworkParams is appended to, so it must be mutable; an
                // extra param whose key matches a built-in one is added as a second pair and
                // replaces nothing.
                paramArray = OnlineServices.createQrHomeworkParams(projectionAction, homeworkId);
                if(params != null && params.size() > 0){
                    for (Map.Entry<String, String> entry : params.entrySet()){
                        paramArray.add(new KeyValuePair(entry.getKey(), entry.getValue()));
                    }
                }
                return acquirer.post(url, paramArray, new BaseObject());
            case actionRefresh:
                url = OnlineServices.buildCancelQrCodeLoginUrl();
                paramArray = OnlineServices.createUuidOnlyParams(projectionAction);
                return acquirer.post(url, paramArray, new BaseObject());
        }
        // Any other action code falls through to the base class.
        return super.onProcess(action, flag, objects);
    }

    @Override
    public void onGet(int action, int flag, BaseObject baseObject, Object... objects) {
        super.onGet(action, flag, baseObject, objects);
        if (action == actionLogin) {
            // The server can report expiry as a successful reply whose raw result is 60001; that
            // case and an empty or 60001 failure all end in showExpiredState.
            if ("60001".equals(baseObject.getRawResult())) {
                showExpiredState();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("friend_action", "projection_action_finish");
                notifyFriendsDataChange(bundle);
                finish();
            }
        }
    }

    @Override
    public void onFail(int action, int flag, BaseObject baseObject, Object... objects) {
        if (action == actionLogin) {
            // Checked in order: no network gives a retry toast, a missing body or empty result and
            // code 60001 mean expired, and any other code gets a hint from ErrorManager. The
            // loading view is hidden in every login case, while other actions do nothing here.
            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                ToastUtil.showToast(getActivity(), "请连接后重试");
            } else if (baseObject == null || TextUtils.isEmpty(baseObject.getRawResult())) {
                showExpiredState();
            } else if ("60001".equals(baseObject.getRawResult())) {
                showExpiredState();
            } else {
                String errorToastMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
                ToastUtil.showToast(getActivity(), errorToastMsg);
            }
            getLoadingView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_login_pc:
                UmengUtils.onEvent("b_pc_login_confirm_click");
                loadData(actionLogin, 0);
                break;
            case R.id.txt_login_pc_re:
                // Rescan asks ProjectionFragment to restart its scanner, which it does after a
                // one-second delay, and then closes this page.
                Bundle bundle = new Bundle();
                bundle.putString("friend_action", "projection_action_scans");
                notifyFriendsDataChange(bundle);
                finish();
                break;
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Friend notifications from this page go only to ProjectionFragment, which reacts to
        // projection_action_scans and projection_action_finish.
        return new Class[]{ProjectionFragment.class};
    }


    //showExpiredState 二维码过期显示状态
    private void showExpiredState() {
        // The expired state hides confirm and shows rescan; nothing on this page switches it back.
        tipsText.setText("二维码过期，请重新扫描");
        loginButton.setVisibility(View.GONE);
        reloginButton.setVisibility(View.VISIBLE);
    }

}
