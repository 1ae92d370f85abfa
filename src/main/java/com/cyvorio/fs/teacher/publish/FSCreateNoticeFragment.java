/*
 * Builds the notice-publishing screen: rich text, image and video input, class selection, a start
 * time and an SMS time, with drafts kept between visits. When a cached draft exists, the
 * superclass dialog runs first and initFromLocalData restores classes, message and start time
 * before calling initView; otherwise initView runs at once. Publishing checks checkBeforeSubmit,
 * then hands the draft, the multi-input data and the getPreSubmitData JSON to FSPublishService.
 * The outcome comes back as a broadcast in onFriendsDataChange, which either closes the screen or
 * hides the loading view. Leaving is allowed freely only when canExit finds nothing entered.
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSLibClassInfo;
import com.cyvorio.fs.service.publish.FSPublishService;
import com.cyvorio.fs.teacher.publish.adapter.FSPublishClassAdapter;
import com.cyvorio.fs.widgets.FSMultiIputView;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Scene("FSCreateNoticeFragment")
public class FSCreateNoticeFragment extends FSCreateSuperFragment {
    public static final String TAG = "FSCreateNoticeFragment";

    public static final int ACTION_UPDATA = 1001;
    public static final int ACTION_SHARE_PARAMS = 1002;

    @AttachViewStrId("iv_back")
    private ImageView mIvBack;

    @AttachViewStrId("tv_publish")
    private TextView mPublishView;

    @AttachViewStrId("multi_input")
    private FSMultiIputView mMultiIputView;

    @AttachViewStrId("rl_class")
    private RelativeLayout mSelectedClassLayout;

    @AttachViewStrId("tv_begin_time")
    private TextView mBeginTime;

    @AttachViewStrId("tv_tip")
    private TextView mTvTip;

    @AttachViewStrId("tv_sms_time")
    private TextView mTvSmsTime;

    @AttachViewStrId("rv_select_class")
    private RecyclerView rvSelectClass;

    /**
     * Becomes true once initView runs and is then sent as isAutoCallParent = 1 in the publish
     * parameters.
     */
    private boolean mIsAutoRemind = false;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            if (view.getId() == R.id.iv_back) {
                checkBeforeExit();
                FSUtils.hideKeyboard(getActivity());
            } else if (view.getId() == R.id.tv_begin_time) {
                showBeginDatePickerDialog();
                FSUtils.hideKeyboard(getActivity());
            } else if (view.getId() == R.id.tv_sms_time) {
                showSmsDataPickerDialog();
                FSUtils.hideKeyboard(getActivity());
            }

        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The value 3 passed here also appears in mMultiIputView.setMode and in the
        // "publish_service_params_modle" extra, so all three must stay the same.
        super.onCreateImpl(savedInstanceState, 3);
        mLocalData = getLocalData();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_create_notice, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // mLocalData is read in onCreateImpl, so it is known before the view exists. The draft
        // branch reaches initView later, through initFromLocalData.
        if (!TextUtils.isEmpty(mLocalData)) {
            showUseCacheDataDialog();
        } else {
            initView(view);
        }
    }

    @Override
    protected void initView(View view) {
        // The class row stays hidden until updateClassView receives a non-empty list.
        if (mClassItems == null || mClassItems.size() == 0) {
            mSelectedClassLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSelectedClassLayout, View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectClass.setLayoutManager(linearLayoutManager);
        rvSelectClass.setAdapter(mClassAdapter);
        initViewToPeople();

        // The input view keeps a reference to this fragment; results are routed back to it through
        // onActivityResult.
        mMultiIputView.fragment = this;
        mMultiIputView.setHint("请输入要发布的通知内容，最长支持500字");
        mMultiIputView.setMode(3);
        mMultiIputView.setMaxSelectImgCount(9);
        mMultiIputView.setInputInfo(multiInputInfo);

        mIvBack.setOnClickListener(mOnClickListener);
        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Sends the screen's activity class name, the serialized multi-input data, the
                // JSON pre-data as a string and the mode to the service in one "commitData"
                // bundle. The loading view stays up until a publish success or fail broadcast
                // arrives.
                if (checkBeforeSubmit()) {
                    Intent service = new Intent(getContext(), FSPublishService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("publish_service_params_activity_name", getActivity().getClass().getName());
                    bundle.putSerializable("publish_service_params_multi_view", multiInputInfo);
                    bundle.putString("publish_service_params_pre_data", getPreSubmitData().toString());
                    bundle.putInt("publish_service_params_modle", 3);
                    service.putExtra("commitData", bundle);
                    // From API 26, a service started while the app may be in the background has to
                    // be started as a foreground service.
                    if (Build.VERSION.SDK_INT >= 26) {
                        getContext().startForegroundService(service);
                    } else {
                        getContext().startService(service);
                    }
                    getLoadingView().showLoading("发布中...");
                }
            }
        });
        // Auto-remind is switched on every time the view is initialised. No control in this class
        // turns it off.
        mIsAutoRemind = true;
        //init time views
        mBeginTime.setOnClickListener(mOnClickListener);
        mTvSmsTime.setOnClickListener(mOnClickListener);

        // Without a movement method, clickable spans in the tip text would not react to taps.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Clears the selected flag on every class object, since initFromLocalData and the adapter
        // set those flags directly on the shared list items.
        if (mClassItems != null) {
            for (int i = 0; i < mClassItems.size(); i++) {
                mClassItems.get(i).selected = false;
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Switching on a String throws when "friend_action" is missing, so every broadcast must
        // carry it. Actions not listed here are ignored.
        switch (action) {
            case "action_create_class":
                updateClassView((ArrayList<FSLibClassInfo>) intent.getSerializableExtra("class_list"));
                break;
            case "action_publish_success":
                finish();
                break;
            case "action_publish_fail":
                LoadingView loadingView = getLoadingView();
                loadingView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(loadingView, View.GONE);
                break;
        }
    }

    private void updateClassView(ArrayList<FSLibClassInfo> classInfos) {
        // A null list leaves the screen unchanged. An empty list replaces mClassItems but does not
        // hide the row or update the adapter.
        if (classInfos == null) {
            return;
        }
        mClassItems = classInfos;
        if (mClassItems != null && mClassItems.size() > 0) {
            mSelectedClassLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSelectedClassLayout, View.VISIBLE);
            mClassAdapter.setClassList(mClassItems);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result, including image or video picks, to the input view. The superclass
        // method is not called.
        if (mMultiIputView != null)
            mMultiIputView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected TextView getBeginTimeTextView() {
        return mBeginTime;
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
        // Only two checks block a submit: at least one selected class and non-empty text. Audio or
        // pictures alone do not pass.
        if (getClassIds().length() == 0) {
            ToastUtils.showShortToast(getContext(), "请选择班级");
            return false;
        }
        JSONObject message = mMultiIputView.getResultJsonObj();
        JSONObject audio = message.optJSONObject("audio");
        JSONArray pics = message.optJSONArray("pic");
        if (TextUtils.isEmpty(message.optString("text"))) {
            ToastUtils.showShortToast(getContext(), "请填写内容");
            return false;
        }
        return true;
    }

    @Override
    protected boolean canExit() {
        // Returns true only when no class is selected, the text is empty, the audio URL is empty
        // and there are no pictures. Any one of these keeps the exit check active.
        if (getClassIds().length() > 0) {
            return false;
        }
        JSONObject message = mMultiIputView.getResultJsonObj();
        JSONObject audio = message.optJSONObject("audio");
        JSONArray pics = message.optJSONArray("pic");
        if (TextUtils.isEmpty(message.optString("text")) && TextUtils.isEmpty(audio.optString("url")) && pics.length() <= 0) {
            return true;
        }
        return false;
    }

    private JSONObject getPreSubmitData() {
        JSONObject params = null;

        try {
            // Starts from the object that FSOnlineServices.getSecurityService returns and adds the
            // publish fields to it. startTime is in seconds, so 5,999 ms becomes 5. Any exception
            // makes the method return null.
            params = FSOnlineServices.getSecurityService();
            params.put("classId", getClassIds());
            long beginCalendar = mImmediately ? System.currentTimeMillis() : (mBeginCalendar.getTimeInMillis());
            params.put("startTime", beginCalendar / 1000);
            params.put("isAutoCallParent", mIsAutoRemind ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    /**
     * Saves the same class and time fields as the publish data, but uses the cache form of the
     * message. On failure it returns an empty string, which onViewCreatedImpl treats as having no
     * draft.
     */
    private String buildCacheData() {
        String cacheData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("classId", getClassIds());
            jsonObject.put("message", mMultiIputView.getCacheJsonObj());
            long beginCalendar = mImmediately ? System.currentTimeMillis() : (mBeginCalendar.getTimeInMillis());
            jsonObject.put("startTime", beginCalendar / 1000);
            cacheData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheData;
    }

    @Override
    protected void initFromLocalData() {
        if (!TextUtils.isEmpty(mLocalData)) {
            try {
                JSONObject jsonObject = new JSONObject(mLocalData);
                JSONArray classIds = jsonObject.optJSONArray("classId");
                // Marks a class selected when its classId string equals any saved id. Ids that
                // match no current class are dropped.
                if (classIds != null) {
                    for (int i = 0; i < classIds.length(); i++) {
                        for (int j = 0; j < mClassItems.size(); j++) {
                            if (TextUtils.equals(mClassItems.get(j).classId, classIds.optString(i))) {
                                mClassItems.get(j).selected = true;
                            }
                        }
                    }
                }

                JSONObject message = jsonObject.optJSONObject("message");
                if (message != null) {
                    multiInputInfo.text = message.optString("text");
                    JSONObject audio = message.optJSONObject("audio");
                    multiInputInfo.audio.url = audio.optString("url");
                    multiInputInfo.audio.originLength = audio.optLong("originLength");
                    JSONArray pics = message.optJSONArray("pic");
                    // Pictures are appended in their saved order.
                    for (int i = 0; i < pics.length(); i++) {
                        FSImageItem imageItem = new FSImageItem();
                        imageItem.type = FSImageItem.TYPE_IMAGE;
                        imageItem.setPath(pics.optString(i));
                        multiInputInfo.images.add(imageItem);
                    }

                    JSONArray videos = message.optJSONArray("video");
                    // Each video is inserted at its saved index, which restores its position among
                    // the pictures. That index must not be larger than the list size at the moment
                    // of insertion, and getJSONObject throws a JSONException, caught below, for an
                    // entry that is not an object.
                    for (int i = 0; i < videos.length(); i++) {
                        JSONObject video = videos.getJSONObject(i);
                        FSImageItem imageItem = new FSImageItem();
                        imageItem.type = FSImageItem.TYPE_VIDEO;
                        imageItem.index = video.optInt("index");
                        imageItem.thumbnail = video.optString("thumbnail");
                        imageItem.setPath(video.optString("url"));
                        multiInputInfo.images.add(video.optInt("index"), imageItem);
                    }
                }

                // The saved value is in seconds: 100 becomes 100,000 ms. It is applied only when
                // it is later than the current begin calendar, so an earlier saved time is
                // dropped.
                Date date = new Date(jsonObject.optLong("startTime") * 1000);
                if (date.getTime() > mBeginCalendar.getTimeInMillis()) {
                    mBeginCalendar.setTime(date);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs even after a parse failure, so the screen is always built.
        initView(getRootView());
    }

    @Override
    protected String getSaveData() {
        return buildCacheData();
    }

    @Override
    public JSONArray getClassIds() {
        List<FSLibClassInfo> libClassInfos = mClassAdapter.getSelectedClasses();
        JSONArray classIds = new JSONArray();
        for (int i = 0; i < libClassInfos.size(); i++) {
            classIds.put(libClassInfos.get(i).classId);
        }
        return classIds;
    }

    private void initViewToPeople() {
        // The registered callback is empty. Selections are read from the adapter later, in
        // getClassIds.
        mClassAdapter.setOnClickClassListener(new FSPublishClassAdapter.OnClickClassListener() {
            @Override
            public void onClassSelected(int position, boolean isCheck) {
            }
        });
    }

    @Override
    protected TextView getSmsTimeTextView() {
        return mTvSmsTime;
    }

    @Override
    protected void initSmsTime() {
    }
}
