/*
 * Runs the single-page photo check screen from image to result. On view creation a CompressTask
 * shrinks the image, and uploadImage then sends it through the backup upload service. The uploaded
 * URL is registered as request type 2. The record id and storage type that come back drive
 * repeated type 1 polls, which continue until the status is no longer 0 or the timeout passes. The
 * status field and showState(int) tie these steps together by choosing the visible views for
 * checking (0), result (1), busy (2), unrecognised or timed out (3), no network (4) and upload
 * failure (5). Each loadData type is built in onProcess and answered by the matching branch of
 * onGet or onFail, and toggling a marked point sends request type 0 while keeping correctCount and
 * wrongCount in step with the drawn points.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;
import cn.cyvorio.scanthing.newalbum.beans.PhotoCheckResult;
import cn.cyvorio.scanthing.newalbum.beans.UploadImageUrlResultInfo;
import cn.cyvorio.scanthing.utils.ImageUtils;
import cn.cyvorio.scanthing.widget.ScanCheckView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.QNUploadServiceImpl;
import com.cyvorio.base.service.upload.UCUploadServiceImpl;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.library.upload.UploadBackUpService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homeworkCheck.dialog.HomeworkChangeCheckResultDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单页拍照检查结果页面
 */

public class HomeworkSingleCheckResultFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Current screen state written by showState; it stays -1 until the first call. The back
     * handling and the upload-start callback read it to tell whether a check is in progress.
     */
    public int status = -1;

    /**
     * Shown by updateResultText. Both are set from the poll result in onGet and then moved by one
     * for each toggled point; wrongCount is package-visible so ChangeResultListener can adjust it.
     */
    private int correctCount = 0;
    int wrongCount = 0;
    /**
     * storageType and recordId come from the type-2 upload response and go into every poll (type
     * 1) and change (type 0) URL; until that response arrives both are 0.
     */
    private int storageType = 0;
    private int recordId = 0;
    private int comeFrom = -1;
    private String imagePath = "";
    private String imageUrl;
    /**
     * pollStartTime is set when the upload response arrives, and pollElapsed is recomputed on each
     * poll tick; onGet reads pollElapsed to choose the next poll delay.
     */
    private long pollElapsed = 0;
    private long pollStartTime = 0;
    private PhotoCheckResult checkResult;
    private UploadImageUrlResultInfo uploadResult;
    /**
     * True while the OcrCheckResultFragment popup is open, so a second tap cannot open another;
     * the popup's back-key callback clears it.
     */
    private boolean popupShowing;

    private BaseObject lastError;
    private OnlineConfigService configService;
    private UploadBackUpService uploadBackUpService;
    /**
     * Poll deadline in seconds, read from preferences in onCreateViewImpl with 20 as the default.
     */
    private int timeoutSeconds;
    /**
     * Keeps the checking animation looping: showState(0) sets it, and stopCheckingAnimation clears
     * it.
     */
    private boolean polling = true;
    private SpannableString markHintText;

    /**
     * Each message is one poll tick. With the default 20 s timeout, a tick at 21000 ms after
     * pollStartTime shows state 3 instead of sending another request; a tick at 4000 ms sends
     * request type 1, and onGet then schedules the next tick.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pollElapsed = System.currentTimeMillis() - pollStartTime;
            if (pollElapsed > timeoutSeconds * 1000) {
                LogUtil.d("photoCheck", "轮询超时");
                showState(3);
            } else {
                loadData(1, 2);
            }
        }
    };
    /**
     * Kept so onDestroyImpl can cancel the compression if the screen closes first.
     */
    private CompressTask compressTask;

    @AttachViewId(R.id.id_check_result_tv)
    private TextView resultText;

    @AttachViewId(R.id.id_check_pic_iv)
    private ImageView checkPicImage;

    /**
     * Package-visible, like changeTip and changeDialog below, so ChangeResultListener can update
     * the same views.
     */
    @AttachViewId(R.id.id_result_pic)
    ScanCheckView scanCheckView;

    @AttachViewId(R.id.id_bottom_rl)
    private View bottomLayout;

    @AttachViewId(R.id.id_retry_tv)
    private View retryView;

    @AttachViewId(R.id.id_change_tip)
    View changeTip;
    HomeworkChangeCheckResultDialog changeDialog;

    @AttachViewId(R.id.id_desc_tv)
    private TextView descText;
    @AttachViewId(R.id.id_checking_ani)
    private ImageView checkingAnim;
    /**
     * The current pass of the scan animation; startCheckingAnimation replaces it on each restart.
     */
    private AnimatorSet animatorSet;
    @AttachViewId(R.id.txt_id)
    private TextView idText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        configService = (OnlineConfigService) getSystemService("service_config");
        // Both upload services are looked up by name, and the configured storage type is passed
        // in; this must run after configService is set, because storageTypeOne reads it.
        uploadBackUpService = new UploadBackUpService(
                storageTypeOne(),
                (QNUploadServiceImpl) getActivity().getSystemService("com.cyvorio.service.upload_qiniu"),
                (UCUploadServiceImpl) getActivity().getSystemService("com.cyvorio.service.upload_ufile"));
    }

    /**
     * The online config's storage type, or 4 when any level of the upload config is null.
     */
    private int storageTypeOne() {
        return configService != null && configService.getNoticeInfo() != null
                && configService.getNoticeInfo().settings != null
                && configService.getNoticeInfo().settings.photoCheck != null
                ? configService.getNoticeInfo().settings.photoCheck.storageTypeOne : 4;
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments must carry image_path. come_from defaults to -1 and only chooses which
        // BoxLogUtils event ids are logged (0 against any other value).
        imagePath = getArguments().getString("image_path");
        comeFrom = getArguments().getInt("come_from", -1);
        timeoutSeconds = PreferencesController.getIntWithDefault("orc_over_time", 20);
        return View.inflate(getContext(), R.layout.fragment_homework_photo_check_single_result, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While checking (status 0), back is consumed and the exit dialog is shown; every other
        // state falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && status == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button follows the same rule as the back key, and it also logs an
                // event whose id depends on comeFrom.
                if (status == 0) {
                    if (comeFrom == 0) {
                        BoxLogUtils.logEvent("600085");
                    } else {
                        BoxLogUtils.logEvent("600095");
                    }
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });

        scanCheckView.setOnPointClipListener(new ScanCheckView.OnPointClipListener() {
            @Override
            public void onPointsClipped(ArrayList<OcrCheckResultPointInfo> points, int index) {
                // Ignores taps while a popup is already showing.
                if (popupShowing) {
                    return;
                }
                // The popup receives the whole point list and the index of the tapped point.
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("OCR_QUESTION_POINT_LIST", points);
                bundle1.putInt("OCR_QUESTION_POINT_LIST_POSITION", index);
                OcrCheckResultFragment fragment = OcrCheckResultFragment.newInstance(getActivity());
                fragment.setArguments(bundle1);
                fragment.setOnKeyEventListener(new OcrCheckResultFragment.OnKeyEventListener() {
                    @Override
                    public void onKeyBack() {
                        popupShowing = false;
                    }

                    @Override
                    public void onPointClick(Point point) {
                        // Toggling a point flips its selected state and moves wrongCount by one,
                        // and correctCount the other way. The local display changes first, then
                        // the change is sent as request type 0.
                        if (point != null) {
                            if (point.selected) {
                                wrongCount--;
                                correctCount++;
                            } else {
                                wrongCount++;
                                correctCount--;
                            }
                            // The flip comes after the counters, because the branch reads the old
                            // flag. For example, with 7 correct and 3 wrong, toggling a selected
                            // point gives 8 correct and 2 wrong.
                            point.selected = !point.selected;
                            scanCheckView.updatePointResult(point);
                            updateResultText();
                            changeTip.setVisibility(View.VISIBLE);
                            // After 2000 ms the tip fades from opaque to transparent over 500 ms
                            // and is hidden when the fade ends. setFillAfter(false) drops the zero
                            // alpha afterwards, so the tip is fully visible the next time it is
                            // shown.
                            changeTip.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (changeTip != null) {
                                        AlphaAnimation ap = new AlphaAnimation(1.0f, 0.0f);
                                        ap.setDuration(500);
                                        ap.setFillAfter(false);
                                        ap.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                changeTip.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });
                                        changeTip.startAnimation(ap);
                                    }
                                }
                            }, 2000);
                            // The local display changes before the request is sent, so a failed
                            // change (onFail type 0) only logs and leaves the toggled state on
                            // screen.
                            loadData(0, 2, point);
                            UmengUtils.onEvent(UmengUtils.scanChange);
                        }


                    }
                });
                fragment.show(HomeworkSingleCheckResultFragment.this);
                // Set after show so the guard above blocks further taps until onKeyBack clears it.
                popupShowing = true;
            }

        });

        // The retry view is only made visible in states 4 and 5; it restarts the upload using the
        // current imagePath.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtils.onEvent(UmengUtils.singleSubmitFailRetry);
                uploadImage();
            }
        });

        // The original image is shown at once. Compression then starts: its pre-execute step shows
        // state 0, and its result triggers uploadImage.
        ImageUtils.displayImage(imagePath, checkPicImage);
        compressTask = new CompressTask();
        compressTask.execute(new String[0]);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_photo_wrong);
        // The icon is sized to descText's line height so it sits inside the text line.
        drawable.setBounds(0, 0, descText.getLineHeight(), descText.getLineHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        markHintText = new SpannableString("标记ic的题目可能有错，点击红框可查看详情");
        // The span covers characters 2 to 4 of the hint (the two letters "ic") and draws the icon
        // in their place.
        markHintText.setSpan(imageSpan, 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * With no wrong answers, the all-right string formats only correctCount and the hint is
     * hidden; otherwise both counts are formatted and the hint is shown. The formatted string is
     * parsed as HTML before it is displayed.
     */
    final void updateResultText() {
        String resultHtml = "";
        if (wrongCount == 0) {
            resultHtml = String.format(getContext().getString(R.string.single_photo_check_result_all_right), correctCount);
            descText.setVisibility(View.GONE);
        } else {
            resultHtml = String.format(getContext().getString(R.string.single_photo_check_result), correctCount, wrongCount);
            descText.setVisibility(View.VISIBLE);
        }
        resultText.setText(Html.fromHtml(resultHtml));
    }

    @Override
    public BaseObject onProcess(int type, int subType, Object... args) {
        // Type 0 sends one changed point as a JSON array with its box as a "pos" string; for
        // example, left 10, top 20, right 110, bottom 60 gives [{"pos":"[10,20,110,60]"}]. If
        // building the JSON throws, control falls through to super.onProcess.
        if (type == 0) {
            try {
                Point p = (Point) args[0];
                JSONArray j = new JSONArray();
                JSONObject pointJson = new JSONObject();
                pointJson.put("pos", "[" + p.left + "," + p.top + "," + p.right + "," + p.bottom + "]");
                j.put(pointJson);
                String url = OnlineServices.getChangeCheckResultUrl(storageType, recordId, j);
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                return acquirer.acquire(url, new BaseObject());
            } catch (JSONException e) {
            }
        } else if (type == 1) {
            LogUtil.d("photoCheck", "轮询获取结果");
            // Type 1 fetches the check result for the current storageType and recordId.
            String requestUrl = OnlineServices.getPhotoCheckResultUrl(storageType, recordId);
            DataAcquirer<PhotoCheckResult> checkAcquirer = new DataAcquirer<PhotoCheckResult>();
            return checkAcquirer.get(requestUrl, new PhotoCheckResult());
        } else if (type == 2) {
            LogUtil.d("photoCheck", "上传图片url");
            // args[0] is the uploaded image URL passed by onUploadSuccess through loadData(2, 2,
            // imageUrl).
            String qrId = (String) args[0];
            String url = OnlineServices.getUploadImageUrl(qrId, 0, 1);
            DataAcquirer<UploadImageUrlResultInfo> uploadAcquirer = new DataAcquirer<UploadImageUrlResultInfo>();
            return uploadAcquirer.get(url, new UploadImageUrlResultInfo());
        }
        return super.onProcess(type, subType, args);
    }

    @Override
    public void onGet(int type, int subType, BaseObject result, Object... args) {
        super.onGet(type, subType, result, args);
        // A successful change only records events, because the display was already updated before
        // the request.
        if (type == 0) {//改判
            UmengUtils.onEvent(UmengUtils.scanChangeSucceed);
            LogUtil.d("photoCheck", "改判成功");

        } else if (type == 1)//拍照检查结果
        {
            checkResult = (PhotoCheckResult) result;
            LogUtil.d("photoCheck", "获得识别状态:" + checkResult.status);
            // Status 0 schedules another tick: after 1 s during the first 5 s of polling, then
            // after 2 s. For example, pollElapsed 3000 gives a 1000 ms delay and 6000 gives 2000
            // ms.
            if (checkResult.status == 0) {
                if (pollElapsed <= 5 * 1000) {
                    pollHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    pollHandler.sendEmptyMessageDelayed(0, 2000);
                }
            } else if (checkResult.status == 1) {
                // For example, resultCount 10 with wrongCount 3 gives 7 correct and 3 wrong.
                correctCount = checkResult.resultCount - checkResult.wrongCount;
                wrongCount = checkResult.wrongCount;
                showState(1);
                if (comeFrom == 0) {
                    BoxLogUtils.logEvent("600088");
                } else {
                    BoxLogUtils.logEvent("600098");
                }
                logResultStatus(5, checkResult.status);

            } else if (checkResult.status == -1
                    || checkResult.status == -2 //系统拥挤
                    || checkResult.status == -3
                    || checkResult.status == -4
                    || checkResult.status == -5
                    || checkResult.status == -6
                    || checkResult.status == -7
                    || checkResult.status == -8)
            {
                // Statuses -1 to -8 end in state 3, which picks its messages from
                // checkResult.status. A status outside 0, 1 and -1 to -8 shows no new state and
                // schedules no tick, so polling stops there.
                showState(3);
                if (comeFrom == 0) {
                    BoxLogUtils.logEvent("600089");
                } else {
                    BoxLogUtils.logEvent("600099");
                }
                logResultStatus(5, checkResult.status);
            }
        } else if (type == 2)//上传回调
        {
            // Code 10009 shows a toast and state 2, then returns early. No polling is started.
            if ("10009".equals(result.getRawResult())) {
                ToastUtils.showShortToast(getContext(), result.getErrorDescription());
                showState(2);
                return;
            }
            // pollStartTime is set here, just before the first poll, so the timeout counts from
            // the upload response rather than from the upload itself.
            logUploadStatus(3);
            uploadResult = (UploadImageUrlResultInfo) result;
            recordId = uploadResult.imageId;
            storageType = uploadResult.storageType;
            pollStartTime = System.currentTimeMillis();
            loadData(1, 2);
        }
    }

    @Override
    public void onFail(int type, int subType, BaseObject result, Object... args) {
        super.onFail(type, subType, result, args);
        if (type == 0) {
            LogUtil.d("photoCheck", "改判失败");
        } else if (type == 1) {
            // A failed poll shows state 2 and keeps the error in lastError; no further tick is
            // scheduled.
            logUploadStatus(6);
            LogUtil.d("photoCheck", result.getErrorDescription() + result.getErrorCode());
            showState(2);
            lastError = result;
            if (comeFrom == 0) {
                BoxLogUtils.logEvent("600089");
            } else {
                BoxLogUtils.logEvent("600099");
            }

        } else if (type == 2) {
            logUploadStatus(4);
            // A failed URL registration gives the same toast for code 10009 as the success path;
            // any other failure shows state 2.
            if ("10009".equals(result.getRawResult())) {
                ToastUtils.showShortToast(getContext(), result.getErrorDescription());
                showState(2);
                return;
            }
            uploadResult = (UploadImageUrlResultInfo) result;
            LogUtil.d("photoCheck", "上传url失败," + result.getErrorDescription() + result.getErrorCode());
            showState(2);
        }
    }

    /**
     * Hides idText first, then each case sets the visibility of the same group of views, so the
     * screen depends only on the new state. State 0 posts startCheckingAnimation and every other
     * case posts stopCheckingAnimation to checkingAnim's queue; startCheckingAnimation reads view
     * heights.
     */
    private void showState(int status) {
        this.status = status;
        idText.setVisibility(View.GONE);
        switch (status) {
            case 0: {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText("本页正在检查中...");
                descText.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanCheckView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                checkingAnim.setVisibility(View.VISIBLE);
                // Set before the start is posted, so the animation loop keeps restarting until a
                // later state stops it.
                polling = true;
                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        startCheckingAnimation();
                    }
                });
            }

            break;

            case 1:
            {
                resultText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                descText.setText(markHintText);
                retryView.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.GONE);
                scanCheckView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);

                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimation();
                    }
                });

                // Points are drawn only when an upload URL was recorded and a poll result is held.
                if (!TextUtils.isEmpty(imageUrl) && checkResult != null) {
                    scanCheckView.loadPointsFromFile(imagePath, checkResult.points, "" + recordId);
                }
                checkingAnim.setVisibility(View.GONE);
                updateResultText();
                LogUtil.d("photoCheck", "显示完成");
            }
            break;
            case 2:
            {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText("当前使用的人太多啦");
                descText.setVisibility(View.VISIBLE);
                descText.setText("请稍后再试...");
                retryView.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanCheckView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                checkingAnim.setVisibility(View.GONE);

                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimation();
                    }
                });
            }
            break;
            case 3:
            {
                // no result yet (e.g. the image path is empty): fall through to the default message
                int resultStatus = checkResult != null ? checkResult.status : 0;
                switch (resultStatus) {
                    case -1:
                    case -3:
                    case -4:
                    case -5:
                    case -6:
                    case -7:
                    case -8:
                        resultText.setText("无可识别题型，可能是照片模糊、倾斜、光线过暗导致");
                        descText.setText("请重新拍照/添加");
                        break;
                    case -2:
                        descText.setText("当前使用的人太多啦");
                        resultText.setText("请稍后再试...");
                        break;
                    default:
                        resultText.setText("无可识别题型，可能是照片模糊、倾斜、光线过暗导致");
                        descText.setText("请重新拍照/添加");
                        break;
                }
                resultText.setVisibility(View.VISIBLE);
                descText.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanCheckView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                checkingAnim.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(recordId + "")) {
                    idText.setVisibility(View.VISIBLE);
                    idText.setText(recordId + "0");
                }

                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimation();
                    }
                });
            }
            break;
            case 4:
                resultText.setVisibility(View.VISIBLE);
                resultText.setText("网络开小差了");
                descText.setVisibility(View.VISIBLE);
                descText.setText("请检查网络后重试");
                retryView.setVisibility(View.VISIBLE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanCheckView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                checkingAnim.setVisibility(View.GONE);

                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimation();
                    }
                });
                break;
            case 5:
                resultText.setVisibility(View.VISIBLE);
                resultText.setText("作业上传失败");

                descText.setVisibility(View.VISIBLE);
                descText.setText("请重试一下吧");
                retryView.setVisibility(View.VISIBLE);
                checkPicImage.setVisibility(View.VISIBLE);
                scanCheckView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                checkingAnim.setVisibility(View.GONE);

                checkingAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        stopCheckingAnimation();
                    }
                });
                break;
        }
    }

    @Override
    public void onPreAction(int type, int subType) {
    }

    /**
     * polling is cleared and the listeners are removed before cancel, because cancelling ends the
     * set and the end listener would otherwise start a new pass.
     */
    protected void stopCheckingAnimation() {
        polling = false;
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
    }

    private void uploadImage() {
        // Without a network it shows state 4 and, with an empty path, state 3; both return before
        // any upload. Each upload callback posts its work through UiThreadHandler before it
        // touches views.
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            BoxLogUtils.logEventWithParams("ocr086", null, false);
            showState(4);
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            showState(3);
            return;
        }
        if (uploadBackUpService != null) {
            uploadBackUpService.upload(imagePath, new UploadListener() {
                @Override
                public void onUploadStarted(UploadTask task) {
                    LogUtil.d("photoCheck", "开始上传图片");
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logUploadStatus(0);
                            // Skips showState(0) when the state is already 0, as after
                            // compression, so a second animation loop is not started.
                            if (status != 0) {
                                showState(0);
                            }
                        }
                    });
                }

                @Override
                public void onUploadProgress(UploadTask task, double progress) {

                }

                @Override
                public void onUploadSuccess(UploadTask task, final String imageUrl) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logUploadStatus(1);
                            LogUtil.d("photoCheck", "上传成功,图片地址" + imageUrl);
                            HomeworkSingleCheckResultFragment.this.imageUrl = imageUrl;
                            // Stores the URL, which state 1 checks before drawing points, and then
                            // registers it as request type 2.
                            loadData(2, 2, imageUrl);
                        }
                    });
                }

                @Override
                public void onUploadError(UploadTask task, final int errNo, final String strMsg, final String responseInfo) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, String> hashMap = new HashMap();
                            hashMap.put("status", "2");
                            hashMap.put("storageTypeOne", "" + storageTypeOne());
                            BoxLogUtils.logEventWithParams("ocr085", hashMap, false);
                            LogUtil.d("photoCheck", "上传失败,图片地址" + imagePath);
                            // State 5 shows the retry view, which calls uploadImage again.
                            showState(5);
                        }
                    });
                }

                @Override
                public void onUploadRetry(UploadTask task, int errNo, String strMsg, String responseInfo) {

                }
            }, new UploadBackUpService.OnStaticListener() {
                @Override
                public void onStatic(String serviceName) {
                    // Logs which of the two named upload services was used; any other name is
                    // ignored.
                    if ("com.cyvorio.service.upload_qiniu".equals(serviceName)) {
                        BoxLogUtils.logEvent("ocr088");
                    } else if ("com.cyvorio.service.upload_ufile".equals(serviceName)) {
                        BoxLogUtils.logEvent("ocr087");
                    }
                }
            });
        }
    }

    /**
     * One pass lasts 2840 ms: a 1 s fade in, a linear 2.5 s slide from just above the view down to
     * the screen height minus the view, bottom bar and title bar heights, and a 340 ms fade out
     * that starts at 2.5 s. For example, a 1920 px screen with a 40 px view, a 200 px bar and a
     * 120 px title bar gives endY 1560. Returns early when the fragment has no activity.
     */
    private void startCheckingAnimation() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(checkingAnim, "alpha", 0.0F, 1F);
        alpha1.setDuration(1000);
        float startY = -checkingAnim.getHeight();
        float endY = BaseApp.getAppContext().getResources().getDisplayMetrics().heightPixels - checkingAnim.getHeight()
                - bottomLayout.getHeight() - getUIFragmentHelper().getTitleBarHeight();
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(checkingAnim, "translationY", startY, endY);
        alpha2.setDuration(2500);
        alpha2.setInterpolator(new LinearInterpolator());
        ObjectAnimator alpha3 = ObjectAnimator.ofFloat(checkingAnim, "alpha", 1F, 0.0F);
        alpha3.setStartDelay(2500);
        alpha3.setDuration(340);

        animatorSet.playTogether(alpha1, alpha2, alpha3);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The end listener chains the next pass, so the loop runs until polling is
                // cleared.
                if (polling) {
                    startCheckingAnimation();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void onDestroyImpl() {
        if (uploadBackUpService != null) {
            uploadBackUpService.release();
            uploadBackUpService = null;
        }
        if (compressTask != null && !compressTask.isCancelled()) {
            compressTask.cancel(true);
            compressTask = null;
        }
        if (pollHandler != null) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler = null;
        }
        if (scanCheckView != null) {
            scanCheckView = null;
        }

        stopCheckingAnimation();

        super.onDestroyImpl();
    }

    /**
     * Result 0 confirms: it closes the dialog and finishes the screen. Any other result only
     * closes the dialog. Either way an event id chosen by comeFrom is logged, and a touch outside
     * also cancels the dialog.
     */
    private void showExitDialog() {
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示",
                "确定", "取消",
                "即将检查完成，确定退出吗？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        if (result == 0) {
                            UmengUtils.onEvent(UmengUtils.singleCheckingCancle);
                            if (dialog.isShown()) {
                                dialog.dismiss();
                            }
                            finish();
                            if (comeFrom == 0)
                                BoxLogUtils.logEvent("600086");
                            else
                                BoxLogUtils.logEvent("600096");
                        } else {
                            if (dialog.isShown()) {
                                dialog.dismiss();
                            }
                            if (comeFrom == 0)
                                BoxLogUtils.logEvent("600087");
                            else
                                BoxLogUtils.logEvent("600097");
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show(this);
    }

    /**
     * Compresses the image off the UI thread, then starts the upload from onPostExecute.
     */
    private class CompressTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            LogUtil.d("photoCheck", "压缩开始");
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showState(0);
                }
            });
        }

        @Override
        protected void onPostExecute(Object result) {
            onCompressed((String) result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute passes an empty String array, so the work always uses the imagePath field
            // rather than the arguments.
            return compressImage((String[]) objects);
        }

        protected String compressImage(String... contents) {
            // The target size comes from preferences with 1000 by 1000 as the default. imagePath
            // is overwritten with the compressed file, so both the upload and the drawing of
            // points use that file.
            int dstWidth = PreferencesController.getIntWithDefault("pic_dst_width", 1000);
            int dstHight = PreferencesController.getIntWithDefault("pic_dst_height", 1000);
            imagePath = ImageUtils.compressImage(imagePath, dstWidth, dstHight);
            return imagePath;
        }

        protected void onCompressed(String compressPath) {
            LogUtil.d("photoCheck", "压缩结束");
            uploadImage();
        }
    }

    /**
     * Both helpers log under the same event id: logUploadStatus sends only a status code, and
     * logResultStatus adds the server's result status.
     */
    private void logUploadStatus(int status) {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("status", "" + status);
        BoxLogUtils.logEventWithParams("ocr085", hashMap, false);
    }

    private void logResultStatus(int status, int resultStatus) {
        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("status", "" + status);
        hashMap.put("resultStatus", "" + resultStatus);
        BoxLogUtils.logEventWithParams("ocr085", hashMap, false);
    }
}
