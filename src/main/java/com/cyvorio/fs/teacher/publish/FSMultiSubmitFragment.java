/*
 * Collects a text entry, with optional images and audio, for a check-in or an exercise submission,
 * and passes the result to the oral-work detail screen. onCreateImpl reads the notice ID and the
 * type from the arguments, and a serialized task info, when present, overrides both. initView uses
 * the type to set the title and hint, then loads the input info into the multi-input view. The
 * publish button validates the input, notifies an optional listener and, after a delay, opens the
 * detail fragment with a bundle of submission data before closing this one. The on-screen back
 * button and the hardware back key both ask for confirmation while the input holds any content.
 */
package com.cyvorio.fs.teacher.publish;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSMultiInputInfo;
import com.cyvorio.fs.bean.FSPublishTaskInfo;
import com.cyvorio.fs.teacher.detail.oralwork.FSParentOralworkDetailFragment;
import com.cyvorio.fs.widgets.FSMultiIputView;
import com.cyvorio.fs.xutils.FSActionUtils;
import com.cyvorio.fs.xutils.FSDialogUtils;
import com.cyvorio.fs.xutils.FSFrameDialog;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.fs.xutils.FSToastUtil;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Scene("FSMultiSubmitFragment")
public class FSMultiSubmitFragment extends BaseUIFragment {

    public static final String TAG = "FSMultiSubmitFragment";
    /**
     * Action code that onGet compares against to recognise the submit response.
     */
    public static final int ACTION_SUBMIT = 1001;

    @AttachViewStrId("iv_back")
    private ImageView mIvBack;

    @AttachViewStrId("tv_title")
    private TextView mTvTitle;

    @AttachViewStrId("multi_input")
    private FSMultiIputView mMultiIputView;

    @AttachViewStrId("tv_publish")
    private TextView mTvPublish;

    /**
     * Must be non-empty for checkBeforeSubmit to pass; it is also sent to the detail screen and
     * copied into the pre-submit data.
     */
    private String noticeId;

    /**
     * 决定标题和提示文字的类型
     */
    private int type = 7;

    /**
     * 从任务信息中传入的输入内容
     */
    protected FSMultiInputInfo multiInputInfo = new FSMultiInputInfo();

    /**
     * When present in the arguments, this overrides the type, the input info and the notice ID,
     * and it is forwarded unchanged to the detail screen.
     */
    FSPublishTaskInfo mTaskInfo;

    private OnClickPublishListener onClickPublishListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
            // getInt returns 0 when the key is absent; initView then takes its default branch and
            // sets neither the title nor the hint.
            type = getArguments().getInt("type");

            mTaskInfo = (FSPublishTaskInfo) getArguments().getSerializable("multi_submit_fragment_task_info");
            if (mTaskInfo != null) {
                // The task's own type takes precedence over the "type" argument.
                type = mTaskInfo.taskType;
                multiInputInfo = mTaskInfo.inputInfo;
                try {
                    JSONObject jsonObject = new JSONObject(mTaskInfo.paramsJson);
                    // optString yields "" when the key is missing, which makes checkBeforeSubmit
                    // reject the submission; if the JSON fails to parse, the notice ID from the
                    // arguments is kept.
                    noticeId = jsonObject.optString("noticeId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_multi_submit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initView();
    }

    private void initView() {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Gives the input view a reference back to this fragment.
        mMultiIputView.fragment = this;
        // 按类型设置标题和提示
        switch (type){
            // Types 7 and 8 share the check-in title and differ only in their hint; type 9 is an
            // exercise submission.
            case 7:
                mTvTitle.setText("参与今日打卡");
                mMultiIputView.setHint("请记录您此时的感想吧～");
                break;
            case 8:
                mTvTitle.setText("参与今日打卡");
                mMultiIputView.setHint("录制语音，朗读古诗");
                break;
            case 9:
                mTvTitle.setText("提交练习");
                mMultiIputView.setHint("请输入练习详细内容，最多不超过500字。");
                break;
            default:
                break;
        }
        // The mode is fixed at 7 for every type, so only the title and the hint change with the
        // type.
        mMultiIputView.setMode(7);
        // Allows at most nine images.
        mMultiIputView.setMaxSelectImgCount(9);
        // Fills the view with any content carried in from the task info.
        mMultiIputView.setInputInfo(multiInputInfo);

        mIvBack.setOnClickListener(mOnClickListener);
        mTvPublish.setOnClickListener(mOnClickListener);
    }

    private android.view.View.OnClickListener mOnClickListener = new android.view.View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v.getId() == R.id.iv_back) {       // 退出

                if (!checkBeforeExit()) {           // 当前内容不为空时, 退出询问
                    showExitDialog();
                } else {
                    finish();
                }
            } else if (v.getId() == R.id.tv_publish) {       //提交

                // When validation fails, a toast has already been shown and the button stays
                // enabled so the user can try again.
                if (!checkBeforeSubmit()) return;

                // Disabling the button stops further taps from scheduling more navigations during
                // the delay; nothing in this class enables it again.
                v.setEnabled(false);

                if (onClickPublishListener != null) {
                    onClickPublishListener.onPublishClick();
                }

                // The 500 ms delay runs after the listener callback. The detail screen is opened
                // and this one is closed only once the delay ends, and nothing happens if the
                // fragment is no longer attached at that point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        FSParentOralworkDetailFragment fragment = newFragment(getActivity(), FSParentOralworkDetailFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("noticeId", noticeId); //通知ID
                        Bundle fs_bundle = new Bundle();
                        // Records the class name of the hosting activity.
                        fs_bundle.putString("publish_service_params_activity_name", getActivity().getClass().getName()); //页面名
                        fs_bundle.putSerializable("publish_service_params_task_info", mTaskInfo);
                        fs_bundle.putSerializable("publish_service_params_multi_view", multiInputInfo);
                        fs_bundle.putString("publish_service_params_pre_data", getPreSubmitData()); // 提交前数据，含通知ID
                        fs_bundle.putInt("publish_service_params_modle", type);
                        // All submission data is nested under "commitData", while the notice ID
                        // also sits at the top level of the arguments.
                        bundle.putBundle("commitData", fs_bundle);
                        fragment.setArguments(bundle);
                        showFragment(fragment);
                        finish();
                    }
                }, 500);
            }
        }
    };

    @Override
    public void onGet(int action, int type, BaseObject result, Object... values) {
        super.onGet(action, type, result, values);

        LoadingView loadingView = getLoadingView();
        loadingView.setVisibility(View.GONE);
        // Reports the visibility change to the GrowingIO analytics SDK, alongside the real
        // setVisibility call.
        VdsAgent.onSetViewVisibility((View) loadingView, View.GONE);

        // For any other action, the only effect is that the loading view is hidden.
        if (action == ACTION_SUBMIT) {
            // Clears the selection held by the picker singleton, so the next pick starts empty.
            FSImagePicker.getInstance().clearSelectedImages();
            ToastUtils.showShortToast(getContext(), "发布成功");
            FSActionUtils.notifyPublished(this);
            // Uses this.type because the parameter named type shadows the field. Only exercise
            // submissions (type 9) send the completion notice and close the fragment here; the
            // other types stay open.
            if (this.type == 9) {
                FSActionUtils.notifyOralWorkSubmitComplete(this);
                finish();
            }
        }
    }

    /**
     * 将返回结果交给输入控件处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super is not called, so the input view receives every result, whatever its request code.
        if (mMultiIputView != null) {
            mMultiIputView.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!checkBeforeExit()) {
                showExitDialog();
            } else {
                finish();
            }

            // Consuming the back key stops the host from also closing the screen; all other keys
            // go to super.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[0];
    }

    private boolean checkBeforeSubmit() {

        // A notice ID is a precondition for submitting, and it is checked before any input is
        // read.
        if (TextUtils.isEmpty(noticeId)) {
            FSToastUtil.showShortToastFromContext(getContext(), "通知ID为空");
            return false;
        }

        JSONObject jsonObject = mMultiIputView.getResultJsonObj();

        // 音频内容
        JSONObject audioJsonObject = jsonObject.optJSONObject("audio");

        // 图片
        JSONArray jsonArray = jsonObject.optJSONArray("pic");

        // 文本
        String text = jsonObject.optString("text");
        // Text is mandatory, so a submission with only images or audio is rejected.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShortToast(getContext(), "请填写内容");
            return false;
        }

        return true;
    }

    private boolean checkBeforeExit() {

        JSONObject jsonObject = mMultiIputView.getResultJsonObj();

        JSONObject audioJsonObject = jsonObject.optJSONObject("audio");

        JSONArray jsonArray = jsonObject.optJSONArray("pic");

        // optString returns "" for a missing key, so absent text counts as empty; any text, audio
        // URL or picture triggers the confirmation dialog.
        String text = jsonObject.optString("text");

        // 文本、音频、图片都为空时可直接退出
        return TextUtils.isEmpty(text) && TextUtils.isEmpty(audioJsonObject.optString("url")) && jsonArray.length() <= 0;
    }

    private void showExitDialog() {
        String content = getResources().getString(R.string.home_school_exit);
        // Button index 0 finishes the fragment, and every button press dismisses the dialog.
        FSDialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", content, new FSDialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogButtonClick(FSFrameDialog dialog, int button) {

                        if (button == 0) {
                            finish();
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    /**
     * The listener is called synchronously on a valid publish tap, before the delayed navigation
     * starts.
     */
    public void setOnClickPublishListener(OnClickPublishListener onClickPublishListener) {
        this.onClickPublishListener = onClickPublishListener;
    }

    public interface OnClickPublishListener {
        void onPublishClick();
    }

    /**
     * Builds on the JSON object returned by FSOnlineServices.getSecurityService, adds the notice
     * ID and serialises the result; any exception yields "".
     */
    private String getPreSubmitData() {
        try {
            JSONObject job = FSOnlineServices.getSecurityService();
            // A null notice ID is replaced by "", so the key is always present in the output.
            job.put("noticeId", noticeId == null ? "" : noticeId);
            return job.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
