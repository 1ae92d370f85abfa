/*
 * A fragment for composing an assignment: the teacher picks classes, enters text, audio, pictures
 * and videos through the multi-input view, sets begin and end times, and toggles visibility and
 * whether a submission is required. Publishing validates the input and hands a bundle to
 * FSPublishService. A draft is kept as a JSON string; initFromLocalData reads it back into the
 * same fields. mHomeWorkType, mIsVisible and multiInputInfo are shared by the click handlers, the
 * submit payload, the draft builder and the draft restore. onCreateImpl loads the draft first, so
 * onViewCreatedImpl can choose between showing the draft dialog and building the view directly.
 */
package com.cyvorio.fs.teacher.publish;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSLibClassInfo;
import com.cyvorio.fs.bean.FSMultiInputInfo;
import com.cyvorio.fs.service.publish.FSPublishService;
import com.cyvorio.fs.widgets.FSMultiIputView;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Scene("FSCreateOralWorkFragment")
public class FSCreateOralWorkFragment extends FSCreateSuperFragment {

    @AttachViewStrId("iv_back")
    private ImageView mIvBack;
    @AttachViewStrId("tv_begin_time")
    private TextView mBeginTime;
    @AttachViewStrId("tv_end_time")
    private TextView mEndTime;
    @AttachViewStrId("tv_publish")
    private TextView mPublishView;
    @AttachViewStrId("tv_is_visible")
    private ImageView mBtnIsVisible;
    @AttachViewStrId("iv_need_submit")
    private ImageView mNeedSubmit;
    @AttachViewStrId("multi_input")
    private FSMultiIputView mMultiIputView;
    @AttachViewStrId("rl_class")
    private RelativeLayout mSelectedClassLayout;
    @AttachViewStrId("rv_select_class")
    private RecyclerView rvSelectClass;
    @AttachViewStrId("tv_tip")
    private TextView mTvTip;

    /**
     * Filled from the draft by initFromLocalData before initView passes it to the multi-input
     * view, and later sent whole to the publish service.
     */
    private FSMultiInputInfo multiInputInfo = new FSMultiInputInfo();
    /**
     * Either 5 or 6, set by the need-submit toggle: 6 when it is selected, 5 otherwise. Sent as
     * "type" on publish and in the draft, and read back from the draft's "type".
     */
    private int mHomeWorkType = 5;
    /**
     * Sent as "show" (1 or 0) on publish and cached as "isVisible"; the visibility toggle flips
     * it.
     */
    private boolean mIsVisible = true;
    public static final String TAG = "FSCreateOralWorkFragment";
    public static final int ACTION_UPDATA = 1001;//更新
    public static final int ACTION_SHARE_PARAMS = 1002;//分享

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState, 1);
        // Read before the view exists so that onViewCreatedImpl can decide whether to offer the
        // draft.
        mLocalData = getLocalData();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_create_oral_work, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A non-empty draft does not call initView here; initFromLocalData calls initView once it
        // has restored the draft fields.
        if (!TextUtils.isEmpty(mLocalData)) {
            showUseCacheDataDialog();
        } else {
            initView(view);
        }
    }

    @Override
    protected void initView(View view) {
        // The class row stays hidden until updateClassView receives a non-empty class list.
        if (mClassItems == null || mClassItems.size() == 0) {
            mSelectedClassLayout.setVisibility(View.GONE);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectClass.setLayoutManager(manager);
        rvSelectClass.setAdapter(mClassAdapter);

        mIvBack.setOnClickListener(mOnClickListener);
        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is started unless the pre-submit check passes.
                if (checkBeforeSubmit()) {
                    Intent intent = new Intent(getContext(), FSPublishService.class);
                    Bundle commitData = new Bundle();
                    commitData.putString("publish_service_params_activity_name", getActivity().getClass().getName());
                    commitData.putSerializable("publish_service_params_multi_view", multiInputInfo);
                    // The JSON holds the class ids, the type, the show flag, and the start and end
                    // times in seconds.
                    commitData.putString("publish_service_params_pre_data", getPreSubmitData().toString());
                    commitData.putInt("publish_service_params_modle", 1);
                    intent.putExtra("commitData", commitData);
                    // From API 26 a service started from the background must go through
                    // startForegroundService, and that service must then call startForeground.
                    if (Build.VERSION.SDK_INT >= 26) {
                        getContext().startForegroundService(intent);
                    } else {
                        getContext().startService(intent);
                    }
                    // The loading view stays up until onFriendsDataChange gets
                    // "action_publish_success", which finishes, or "action_publish_fail", which
                    // hides it.
                    getLoadingView().showLoading("提交...");
                }
            }
        });
        mBeginTime.setOnClickListener(mOnClickListener);
        mEndTime.setOnClickListener(mOnClickListener);
        // Configured after any draft restore, so setInputInfo shows the restored text and media.
        // At most 9 images can be picked.
        mMultiIputView.fragment = this;
        mMultiIputView.setMode(1);
        mMultiIputView.setMaxSelectImgCount(9);
        mMultiIputView.setHint("请输入练习详细内容，最多不超过500字");
        mMultiIputView.setInputInfo(multiInputInfo);
        // The toggle's state is derived from the type, so a restored type of 6 shows it selected.
        mNeedSubmit.setSelected(mHomeWorkType == 6);
        mNeedSubmit.setOnClickListener(mOnClickListener);
        mBtnIsVisible.setSelected(mIsVisible);
        mBtnIsVisible.setOnClickListener(mOnClickListener);
        // Needed for link spans in the tip text to respond to taps.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the multi-input view. The view has this fragment set as
        // its fragment field, and nothing else here handles results.
        if (mMultiIputView != null) {
            mMultiIputView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected TextView getBeginTimeTextView() {
        return mBeginTime;
    }

    @Override
    protected TextView getEndTimeTextView() {
        return mEndTime;
    }

    @Override
    protected TextView getPublshTextView() {
        return mPublishView;
    }

    @Override
    protected TextView getShareTextView() {
        return mTvTip;
    }

    @Override
    protected boolean canSubmit() {
        // The checks run in this order and stop at the first failure: at least one class, then
        // non-empty text, then the time gap.
        if (getClassIds().length() == 0) {
            ToastUtils.showShortToast(getContext(), "请选择班级");
            return false;
        }
        JSONObject multiInput = mMultiIputView.getResultJsonObj();
        JSONObject audio = multiInput.optJSONObject("audio");
        JSONArray picArray = multiInput.optJSONArray("pic");
        if (TextUtils.isEmpty(multiInput.optString("text"))) {
            ToastUtils.showShortToast(getContext(), "请填写内容");
            return false;
        }
        // With mImmediately the start is the current time. Both times are cut to whole seconds
        // before the gap is checked.
        long beginTime = mImmediately ? (System.currentTimeMillis()) : mBeginCalendar.getTimeInMillis();
        beginTime /= 1000;
        long endTime = mEndCalendar.getTimeInMillis();
        endTime /= 1000;
        // The gap must be at least 29*60 = 1740 seconds. Example: a start at 10:00:00 and an end
        // at 10:28:59 give 1739, which is rejected.
        if (endTime - beginTime < 29 * 60) {
            ToastUtils.showShortToast(getContext(), "最小间隔30分钟");
            return false;
        }
        return true;
    }

    @Override
    protected boolean canExit() {
        // Returns true only when nothing has been entered: no class selected, empty text, no audio
        // url and no pictures.
        int ids = getClassIds().length();
        if (ids > 0)
            return false;

        JSONObject multiInput = mMultiIputView.getResultJsonObj();
        JSONObject audio = multiInput.optJSONObject("audio");
        JSONArray picArray = multiInput.optJSONArray("pic");
        return TextUtils.isEmpty(multiInput.optString("text")) &&
                TextUtils.isEmpty(audio.optString("url")) &&
                picArray.length() <= 0;
    }

    /**
     * Starts from the object returned by FSOnlineServices.getSecurityService and adds the publish
     * fields, with times in epoch seconds. Any exception makes it return null.
     */
    protected JSONObject getPreSubmitData() {
        try {
            JSONObject result = FSOnlineServices.getSecurityService();
            result.put("classId", getClassIds());
            result.put("type", mHomeWorkType);
            result.put("show", mIsVisible ? 1 : 0);
            long beginTime = mImmediately ? (System.currentTimeMillis()) : mBeginCalendar.getTimeInMillis();
            result.put("startTime", beginTime / 1000);
            long endTime = mEndCalendar.getTimeInMillis();
            endTime /= 1000;
            result.put("endTime", endTime);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the keys that initFromLocalData reads back: classId, message (the view's cache
     * object), type, startTime, endTime and isVisible. Returns an empty string if building fails.
     */
    private String buildCacheData() {
        try {
            JSONObject result = new JSONObject();
            result.put("classId", getClassIds());
            result.put("message", mMultiIputView.getCacheJsonObj());
            result.put("type", mHomeWorkType);
            long beginTime = mImmediately ? (System.currentTimeMillis()) : mBeginCalendar.getTimeInMillis();
            result.put("startTime", beginTime / 1000);
            long endTime = mEndCalendar.getTimeInMillis();
            endTime /= 1000;
            result.put("endTime", endTime);
            result.put("isVisible", mIsVisible ? 1 : 0);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void initFromLocalData() {
        if (!TextUtils.isEmpty(mLocalData)) {
            try {
                JSONObject jsonObject = new JSONObject(mLocalData);
                JSONArray classId = jsonObject.optJSONArray("classId");
                // Cached ids are matched to loaded classes by string equality. An id with no
                // matching class is ignored, and several matches are all selected.
                if (classId != null) {
                    for (int i = 0; i < classId.length(); i++) {
                        for (int j = 0; j < mClassItems.size(); j++) {
                            if (TextUtils.equals(mClassItems.get(j).classId,classId.optString(i))) {
                                mClassItems.get(j).selected = true;
                            }
                        }
                    }
                }
                JSONObject msgObj = jsonObject.optJSONObject("message");
                if (msgObj != null) {
                    multiInputInfo.text = msgObj.optString("text");
                    JSONObject audio = msgObj.optJSONObject("audio");
                    multiInputInfo.audio.url = audio.optString("url");
                    multiInputInfo.audio.originLength = audio.optLong("originLength");
                    JSONArray picArray = msgObj.optJSONArray("pic");
                    // Each cached picture path becomes an image item appended in order.
                    for (int i = 0; i < picArray.length(); i++) {
                        FSImageItem imageItem = new FSImageItem();
                        imageItem.type = FSImageItem.TYPE_IMAGE;
                        imageItem.setPath(picArray.optString(i));
                        multiInputInfo.images.add(imageItem);
                    }
                    JSONArray videoArray = msgObj.optJSONArray("video");
                    for (int i = 0; i < videoArray.length(); i++) {
                        JSONObject videoJson = videoArray.getJSONObject(i);
                        FSImageItem imageItem = new FSImageItem();
                        imageItem.type = FSImageItem.TYPE_VIDEO;
                        imageItem.index = videoJson.optInt("index");
                        imageItem.thumbnail = videoJson.optString("thumbnail");
                        imageItem.setPath(videoJson.optString("url"));
                        // Each video is inserted at its stored index among the images, which
                        // rebuilds the mixed order. The index must not exceed the list size at
                        // that point.
                        multiInputInfo.images.add(imageItem.index, imageItem);
                    }
                }
                // A draft without "type" yields 0 here, because optInt defaults to 0.
                mHomeWorkType = jsonObject.optInt("type");
                Date date = new Date(jsonObject.optLong("startTime") * 1000);
                // The cached start replaces the current begin time only when it is later. Example:
                // a cached start of yesterday keeps the calendar's existing value.
                if (date.getTime() > mBeginCalendar.getTimeInMillis()) {
                    mBeginCalendar.setTime(date);
                }
                date = new Date(jsonObject.optLong("endTime") * 1000);
                // The cached end is restored only when it is still in the future. Otherwise the
                // calendar's existing end time stays.
                if (date.getTime() > System.currentTimeMillis()) {
                    mEndCalendar.setTime(date);
                }
                mIsVisible = jsonObject.optInt("isVisible") == 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even when parsing fails or there is no draft, so the view is always built once this
        // method is called.
        initView(getRootView());
    }

    @Override
    protected String getSaveData() {
        return buildCacheData();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Actions other than these three are ignored after the superclass has handled the intent.
        switch (action) {
            case "action_create_class":
                ArrayList<FSLibClassInfo> classInfos = (ArrayList) intent.getSerializableExtra("class_list");
                updateClassView(classInfos);
                break;
            case "action_publish_success":
                finish();
                break;
            case "action_publish_fail":
                getLoadingView().setVisibility(View.GONE);
                break;
        }
    }

    private void updateClassView(ArrayList<FSLibClassInfo> classInfos) {
        if (classInfos == null) {
            return;
        }
        // The incoming list replaces the whole class list and the adapter's data. An empty list
        // leaves the row's visibility as it was.
        mClassItems = classInfos;
        if (mClassItems != null && mClassItems.size() > 0) {
            mSelectedClassLayout.setVisibility(View.VISIBLE);
            mClassAdapter.setClassList(mClassItems);
        }
    }

    /**
     * One listener serves back, need-submit, begin time, end time and visibility, telling them
     * apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back) {
                checkBeforeExit();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.iv_need_submit) {
                // The toggle is flipped first, and the type is then read from its new state.
                mNeedSubmit.setSelected(!mNeedSubmit.isSelected());
                mHomeWorkType = mNeedSubmit.isSelected() ? 6 : 5;
            } else if (v.getId() == R.id.tv_begin_time) {
                showBeginDatePickerDialog();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_end_time) {
                showEndDataPickerDialog();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_is_visible) {
                mIsVisible = !mIsVisible;
                mBtnIsVisible.setSelected(mIsVisible);
            }

        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Clears the selection flags that initFromLocalData and the adapter set on the class
        // items, so no selection stays on these objects after the fragment is destroyed.
        if (mClassItems != null) {
            for (int i = 0; i < mClassItems.size(); i++) {
                mClassItems.get(i).selected = false;
            }
        }
    }
}
