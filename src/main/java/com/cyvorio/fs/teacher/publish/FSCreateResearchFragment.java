/*
 * A teacher-side screen for composing a parent survey: a question (text, audio, pictures, video)
 * plus a list of answer options, target classes, a single- or multi-choice count, visibility,
 * anonymity and a begin/end time window. A cached draft is either restored through
 * initFromLocalData or skipped, and both paths end in initView, which wires the views and
 * listeners. On publish, canSubmit validates the inputs; the question, the options and a JSON
 * request built by getPreSubmitData are then handed to FSPublishService. The outcome comes back
 * through onFriendsDataChange, which closes the screen on success or hides the loading view on
 * failure. The draft cache uses the same request keys plus "message" and "details", so
 * buildCacheData and initFromLocalData must stay in step.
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
import com.cyvorio.fs.bean.FSResearchItem;
import com.cyvorio.fs.dialog.FSSinglePickerDialog;
import com.cyvorio.fs.service.publish.FSPublishService;
import com.cyvorio.fs.widgets.FSMultiIputView;
import com.cyvorio.fs.widgets.FSResearchIputView;
import com.cyvorio.fs.xutils.FSFrameDialog;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.fs.xutils.FSUtils;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Scene("FSCreateResearchFragment")
public class FSCreateResearchFragment extends FSCreateSuperFragment {

    public static final String TAG = "FSCreateResearchFragment";

    @AttachViewStrId("iv_back")
    private ImageView mIvBack;

    @AttachViewStrId("tv_publish")
    private TextView mPublishView;

    @AttachViewStrId("tv_tip")
    private TextView mTvTip;

    @AttachViewStrId("rl_class")
    private RelativeLayout mSelectedClassLayout;

    @AttachViewStrId("rv_select_class")
    private RecyclerView rvSelectClass;


    @AttachViewStrId("tv_multi_picker_count_title")
    private TextView mTvMultiCountTitle;

    @AttachViewStrId("tv_multi_picker_count")
    private TextView mTvMultiCount;

    @AttachViewStrId("tv_multi_pikcer_line")
    private View mTvMultiCountLine;

    @AttachViewStrId("tv_delete_mode")
    private TextView mDeleteMode;

    @AttachViewStrId("tv_multi")
    private ImageView mBtnMulti;

    @AttachViewStrId("tv_is_visible")
    private ImageView mBtnIsVisible;

    @AttachViewStrId("tv_begin_time")
    private TextView mBeginTime;

    @AttachViewStrId("tv_end_time")
    private TextView mEndTime;

    @AttachViewStrId("tv_anonymity")
    private ImageView mBtnAnonymity;

    @AttachViewStrId("multi_input")
    private FSMultiIputView mMultiIputView;

    @AttachViewStrId("research_input")
    private FSResearchIputView mResearchIputView;

    /**
     * Multi-choice state; mMultiNum is only read from a restored draft and only shown when that
     * draft had a count above 1.
     */
    private boolean mIsMulti = false;
    private int mMultiNum = 1;
    private boolean mIsVisible = true;
    private boolean mIsAnonymity = false;

    /**
     * Passed to mMultiIputView in initView, filled from a draft in initFromLocalData before that,
     * and sent to the publish service as the question payload.
     */
    private FSMultiInputInfo multiInputInfo = new FSMultiInputInfo();

    /**
     * Filled only by initFromLocalData; when it stays empty, initView seeds two blank options
     * instead.
     */
    private ArrayList<FSResearchItem> mResearchItems = new ArrayList<>();

    /**
     * One listener for every toggle and picker view; most branches hide the soft keyboard so it
     * does not cover the dialog or the toggled state.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back) {
                checkBeforeExit();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_delete_mode) {
                // toggleDeleteMode returns the new mode, so the label switches to "done" while
                // deleting is on and back to "delete options" when it is off.
                if (mResearchIputView.toggleDeleteMode()) {
                    mDeleteMode.setText("完成");
                } else {
                    mDeleteMode.setText("删除选项");
                }
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_multi) {
                // Flipping the flag alone is not enough: dealMultiCountView shows or hides the
                // count row and resets the shown count to the current option count.
                mIsMulti = !mIsMulti;
                dealMultiCountView();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_multi_picker_count) {
                showMultiCountPickerDialog();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_is_visible) {
                mIsVisible = !mIsVisible;
                mBtnIsVisible.setSelected(mIsVisible);
            } else if (v.getId() == R.id.tv_begin_time) {
                showBeginDatePickerDialog();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_end_time) {
                showEndDataPickerDialog();
                FSUtils.hideKeyboard(getActivity());
            } else if (v.getId() == R.id.tv_anonymity) {
                mIsAnonymity = !mIsAnonymity;
                mBtnAnonymity.setSelected(mIsAnonymity);
            }
        }
    };

    /**
     * The picked text is stored in the count view as is, and that text is what getPreSubmitData
     * later sends as "num".
     */
    private FSSinglePickerDialog.SinglePickerListener mSinglePickerListener = new FSSinglePickerDialog.SinglePickerListener() {
        @Override
        public void onItemPicked(int position, String item) {
            mTvMultiCount.setText(item);
        }
    };

    /**
     * Keeps the shown multi-choice count within the option count. If the count view holds no
     * number, parseInt throws and the count is left alone.
     */
    private FSResearchIputView.OnViewChangeListener mOnViewChangeListener = new FSResearchIputView.OnViewChangeListener() {
        @Override
        public void onItemAdded() {
            try {
                // Raises the count only when it falls below the new option total, e.g. count "2"
                // with options going from 2 to 3 becomes "3".
                if (Integer.parseInt(mTvMultiCount.getText().toString()) < mResearchIputView.getItemCount()) {
                    mTvMultiCount.setText("" + mResearchIputView.getItemCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemRemoved() {
            try {
                // Lowers the count when options drop below it, e.g. count "4" with options going
                // from 4 to 3 becomes "3"; a smaller count is kept.
                if (Integer.parseInt(mTvMultiCount.getText().toString()) > mResearchIputView.getItemCount()) {
                    mTvMultiCount.setText("" + mResearchIputView.getItemCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState, 2);
        // Read before the view exists so onViewCreatedImpl can choose between the draft dialog and
        // a fresh form.
        mLocalData = getLocalData();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_create_research, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // With a draft present, initView is not called here; initFromLocalData ends by calling it,
        // so views are wired exactly once on either path.
        if (!TextUtils.isEmpty(mLocalData)) {
            showUseCacheDataDialog();
        } else {
            initView(view);
        }
    }

    @Override
    protected void initView(View rootView) {
        // The class strip stays hidden until updateClassView receives a non-empty list.
        if (mClassItems == null || mClassItems.size() == 0) {
            mSelectedClassLayout.setVisibility(View.GONE);
        }

        mMultiIputView.setMode(2);
        mMultiIputView.setHint("请输入给家长的调查问题，最长支持500字。");
        mMultiIputView.setMaxSelectImgCount(9);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvSelectClass.setLayoutManager(manager);
        rvSelectClass.setAdapter(mClassAdapter);

        // Both input views keep a back-reference to this fragment; onActivityResult below forwards
        // results to mResearchIputView.
        mResearchIputView.fragment = this;
        mResearchIputView.setOnViewChangeListener(mOnViewChangeListener);

        mIvBack.setOnClickListener(mOnClickListener);
        mPublishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkBeforeSubmit comes from the base class and is expected to end in canSubmit
                // below.
                if (checkBeforeSubmit()) {
                    Intent intent = new Intent(getContext(), FSPublishService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("publish_service_params_activity_name", getActivity().getClass().getName());
                    bundle.putSerializable("publish_service_params_multi_view", multiInputInfo);
                    // The option list goes as its own extra next to the JSON request, so the
                    // service gets the option items as well as the request fields.
                    bundle.putSerializable("publish_service_params_option_list", (Serializable) mResearchIputView.getItemList());
                    bundle.putString("publish_service_params_pre_data", getPreSubmitData().toString());
                    bundle.putInt("publish_service_params_modle", 2);
                    intent.putExtra("commitData", bundle);
                    // From API 26 a service started while the app may be backgrounded must be
                    // started as a foreground service, so the start call is chosen by SDK level.
                    if (Build.VERSION.SDK_INT >= 26) {
                        getContext().startForegroundService(intent);
                    } else {
                        getContext().startService(intent);
                    }
                    // The loading view stays up until onFriendsDataChange reports the publish
                    // result.
                    getLoadingView().showLoading("发布中...");
                }
            }
        });

        mDeleteMode.setOnClickListener(mOnClickListener);
        mBtnMulti.setOnClickListener(mOnClickListener);
        mBtnIsVisible.setOnClickListener(mOnClickListener);
        mBtnAnonymity.setOnClickListener(mOnClickListener);
        mBeginTime.setOnClickListener(mOnClickListener);
        mEndTime.setOnClickListener(mOnClickListener);
        mTvMultiCount.setOnClickListener(mOnClickListener);

        mMultiIputView.fragment = this;
        mMultiIputView.setInputInfo(multiInputInfo);

        // Two blank options by default match the two-option minimum that checkResearchBeforeSubmit
        // enforces.
        if (mResearchItems.size() > 0) {
            mResearchIputView.setItems(mResearchItems);
        } else {
            mResearchIputView.addItem();
            mResearchIputView.addItem();
        }
        // Order matters: dealMultiCountView writes the option count into the count view, and only
        // after that may a restored draft's mMultiNum replace it.
        dealMultiCountView();
        if (mIsMulti) {
            mTvMultiCount.setText("" + mMultiNum);
        }
        mBtnIsVisible.setSelected(mIsVisible);
        mBtnAnonymity.setSelected(mIsAnonymity);
        // Lets links inside the tip text respond to taps.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Clears the selected flags on the class items, including those set from a draft, so the
        // selection is not kept in those objects after this fragment is destroyed.
        if (mClassItems != null) {
            for (int i = 0; i < mClassItems.size(); i++) {
                mClassItems.get(i).selected = false;
            }
        }
    }

    /**
     * Question and time checks run first; option checks run only when those pass, so the user sees
     * one toast at a time.
     */
    @Override
    protected boolean canSubmit() {
        if (!checkMultiBeforeSubmit()) {
            return false;
        }
        if (!checkResearchBeforeSubmit()) {
            return false;
        }
        return true;
    }

    private boolean checkMultiBeforeSubmit() {
        // getClassIds builds from the adapter's current selection, so an empty array means no
        // class is ticked.
        if (getClassIds().length() == 0) {
            ToastUtils.showShortToast(getContext(), "请选择班级");
            return false;
        }

        JSONObject messageObj = mMultiIputView.getResultJsonObj();
        JSONObject audioObj = messageObj.optJSONObject("audio");
        JSONArray picArray = messageObj.optJSONArray("pic");
        String content = messageObj.optString("text");
        // Only the text is required; audio or pictures without text are rejected.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(getContext(), "请填写内容");
            return false;
        }

        // Times are compared in whole seconds. Publishing immediately measures from now; e.g. a
        // begin of 1000 s and an end of 2700 s give 1700, below 1740, so the check fails.
        long beginTime = mImmediately ? (System.currentTimeMillis() / 1000) : (mBeginCalendar.getTimeInMillis() / 1000);
        long endTime = (mEndCalendar.getTimeInMillis() / 1000);
        // minimum span in seconds, slightly under 30 minutes
        if (endTime - beginTime < 1740L) {
            ToastUtils.showShortToast(getContext(), "最小间隔30分钟");
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the form holds nothing worth keeping, letting the base class leave
     * without asking.
     */
    @Override
    protected boolean canExit() {
        return checkMultiBeforeExit() && checkResearchBeforeExit();
    }

    private boolean checkMultiBeforeExit() {
        // Any ticked class counts as user input, so leaving is not treated as empty.
        if (getClassIds().length() > 0) {
            return false;
        }

        JSONObject messageObj = mMultiIputView.getResultJsonObj();
        JSONObject audioObj = messageObj.optJSONObject("audio");
        JSONArray picArray = messageObj.optJSONArray("pic");
        String content = messageObj.optString("text");
        // Empty means no text, no audio URL and no pictures, all three together.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(audioObj.optString("url")) && picArray.length() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Each option needs a title, and an image alone is not enough. The toast numbers options from
     * 1, e.g. the third blank option reports item 3.
     */
    private boolean checkResearchBeforeSubmit() {
        JSONArray optionArray = mResearchIputView.getResultJson();
        if (optionArray.length() < 2) {
            ToastUtils.showShortToast(getContext(), "至少2个选项");
            return false;
        }
        JSONObject option;
        for (int i = 0; i < optionArray.length(); i++) {
            option = optionArray.optJSONObject(i);
            if (TextUtils.isEmpty(option.optString("title"))) {
                ToastUtils.showShortToast(getContext(), "第" + (i + 1) + "项 请填写标题");
                return false;
            }
        }
        return true;
    }

    private boolean checkResearchBeforeExit() {
        JSONArray optionArray = mResearchIputView.getResultJson();

        JSONObject option;
        for (int i = 0; i < optionArray.length(); i++) {
            option = optionArray.optJSONObject(i);
            // One option with either a title or an image is enough to treat the form as changed.
            if (!TextUtils.isEmpty(option.optString("title")) || !TextUtils.isEmpty(option.optString("img"))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public JSONArray getClassIds() {
        List<FSLibClassInfo> selectedClasses = mClassAdapter.getSelectedClasses();
        JSONArray classArray = new JSONArray();
        for (int i = 0; i < selectedClasses.size(); i++) {
            classArray.put(selectedClasses.get(i).classId);
        }
        return classArray;
    }

    /**
     * FSOnlineServices.getSecurityService supplies the base request object. "num" is 1 for single
     * choice, otherwise the count view's text. "type" 1 means anonymous and "show" 1 means
     * visible. The method returns null when a put throws.
     */
    private JSONObject getPreSubmitData() {
        try {
            JSONObject requestObj = FSOnlineServices.getSecurityService();
            requestObj.put("classId", getClassIds());
            requestObj.put("type", mIsAnonymity ? 1 : 0);
            requestObj.put("num", mIsMulti ? mTvMultiCount.getText() : 1);
            requestObj.put("show", mIsVisible ? 1 : 0);
            requestObj.put("startTime", (mImmediately ? (System.currentTimeMillis() / 1000) : (mBeginCalendar.getTimeInMillis() / 1000)));
            requestObj.put("endTime", (mEndCalendar.getTimeInMillis() / 1000));
            return requestObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same fields as getPreSubmitData plus "message" and "details" (the option JSON), which
     * initFromLocalData reads back; an empty string is returned if building fails.
     */
    private String buildCacheData() {
        try {
            JSONObject requestObj = FSOnlineServices.getSecurityService();
            requestObj.put("classId", getClassIds());
            requestObj.put("message", mMultiIputView.getCacheJsonObj());
            requestObj.put("type", mIsAnonymity ? 1 : 0);
            requestObj.put("num", mIsMulti ? mTvMultiCount.getText() : 1);
            requestObj.put("show", mIsVisible ? 1 : 0);
            requestObj.put("startTime", (mImmediately ? (System.currentTimeMillis() / 1000) : (mBeginCalendar.getTimeInMillis() / 1000)));
            requestObj.put("endTime", (mEndCalendar.getTimeInMillis() / 1000));
            requestObj.put("details", mResearchIputView.getResultJson());
            return requestObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected String getSaveData() {
        return buildCacheData();
    }

    @Override
    protected void initFromLocalData() {
        // An empty draft skips restoring, yet initView still runs at the end, so the form opens
        // with defaults.
        if (!TextUtils.isEmpty(mLocalData)) {
            try {
                JSONObject cacheObj = new JSONObject(mLocalData);
                JSONArray classArray = cacheObj.optJSONArray("classId");
                if (classArray != null) {
                    for (int i = 0; i < classArray.length(); i++) {
                        // Classes are matched by id against the current list; ids no longer in the
                        // list are ignored, and each match is marked selected.
                        for (int j = 0; j < mClassItems.size(); j++) {
                            if (TextUtils.equals(mClassItems.get(j).classId, classArray.optString(i))) {
                                mClassItems.get(j).selected = true;
                            }
                        }
                    }
                }
                JSONObject messageObj = cacheObj.optJSONObject("message");
                if (messageObj != null) {
                    multiInputInfo.text = messageObj.optString("text");
                    JSONObject audioObj = messageObj.optJSONObject("audio");
                    multiInputInfo.audio.url = audioObj.optString("url");
                    multiInputInfo.audio.originLength = audioObj.optLong("originLength");
                    JSONArray picArray = messageObj.optJSONArray("pic");
                    for (int i = 0; i < picArray.length(); i++) {
                        FSImageItem imageItem = new FSImageItem();
                        imageItem.type = FSImageItem.TYPE_IMAGE;
                        imageItem.setPath(picArray.optString(i));
                        multiInputInfo.images.add(imageItem);
                    }
                    JSONArray videoArray = messageObj.optJSONArray("video");
                    for (int i = 0; i < videoArray.length(); i++) {
                        JSONObject videoObj = videoArray.getJSONObject(i);
                        FSImageItem imageItem = new FSImageItem();
                        imageItem.type = FSImageItem.TYPE_VIDEO;
                        imageItem.index = videoObj.optInt("index");
                        imageItem.thumbnail = videoObj.optString("thumbnail");
                        imageItem.setPath(videoObj.optString("url"));
                        // Videos are inserted at their saved "index" among the pictures, so a
                        // video saved at index 1 lands between the first and second picture.
                        multiInputInfo.images.add(imageItem.index, imageItem);
                    }
                }
                JSONArray detailArray = cacheObj.optJSONArray("details");
                for (int i = 0; i < detailArray.length(); i++) {
                    JSONObject detailObj = detailArray.optJSONObject(i);
                    FSResearchItem researchItem = new FSResearchItem();
                    researchItem.text = detailObj.optString("title");
                    // Each option gets an image item built from its saved "img" string, even when
                    // that string is empty.
                    researchItem.image = new FSImageItem(detailObj.optString("img"), "");
                    mResearchItems.add(researchItem);
                }
                Date beginDate = new Date(cacheObj.optLong("startTime") * 1000);
                // The saved start is applied only if it is later than the current begin time, so a
                // draft cannot set the begin time earlier than the calendar's current value.
                if (beginDate.getTime() > mBeginCalendar.getTimeInMillis()) {
                    mBeginCalendar.setTime(beginDate);
                }
                long endSecond = cacheObj.optLong("endTime");
                // The saved end is applied only if it is still in the future; otherwise the
                // default end stays.
                if (endSecond > (System.currentTimeMillis() / 1000)) {
                    mEndCalendar.setTimeInMillis(endSecond * 1000);
                }
                mMultiNum = cacheObj.optInt("num");
                // Multi-choice is inferred from the count: 1 or a missing count means single
                // choice.
                mIsMulti = mMultiNum > 1;
                mIsVisible = cacheObj.optInt("show") == 1 ? true : false;
                mIsAnonymity = cacheObj.optInt("type") == 1 ? true : false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initView(getRootView());
    }

    /**
     * Keeps the toggle, the count title, the count value and its divider in step with mIsMulti.
     * Turning multi on resets the count to the current option count.
     */
    private void dealMultiCountView() {
        mBtnMulti.setSelected(mIsMulti);
        if (mIsMulti) {
            mTvMultiCountTitle.setVisibility(View.VISIBLE);
            mTvMultiCount.setVisibility(View.VISIBLE);
            mTvMultiCountLine.setVisibility(View.VISIBLE);
            mTvMultiCount.setText("" + mResearchIputView.getItemCount());
        } else {
            mTvMultiCountTitle.setVisibility(View.GONE);
            mTvMultiCount.setVisibility(View.GONE);
            mTvMultiCountLine.setVisibility(View.GONE);
        }
    }

    public void showMultiCountPickerDialog() {
        FSSinglePickerDialog pickerDialog = FSSinglePickerDialog.newInstance(getActivity());
        pickerDialog.setPickerListener(mSinglePickerListener);
        // The choices run from 2 to the option count, e.g. 4 options give "2", "3", "4". With one
        // or no option there is still one choice, "2".
        int minCount = mResearchIputView.getItemCount() > 1 ? (mResearchIputView.getItemCount() - 1) : 1;
        String[] countItems = new String[minCount];
        for (int i = 0; i < minCount; i++) {
            countItems[i] = "" + (i + 2);
        }
        pickerDialog.setData("选择数量", countItems);
        pickerDialog.setOnDialogDismissListener(new FSFrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {

            }
        });
        pickerDialog.show(FSCreateResearchFragment.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only to the option input; the null check covers calls that arrive
        // before the views are attached.
        if (mResearchIputView != null) {
            mResearchIputView.onActivityResult(requestCode, resultCode, data);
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

    /**
     * The base class receives the tip view through this share-view hook.
     */
    @Override
    protected TextView getShareTextView() {
        return mTvTip;
    }

    @Override
    public void onFriendsDataChange(Intent commmand) {
        super.onFriendsDataChange(commmand);
        // The broadcast action picks the reaction: refresh classes, close after a successful
        // publish, or hide the loading view so the user can retry after a failure.
        switch (commmand.getStringExtra("friend_action")) {
            case "action_create_class":
                ArrayList<FSLibClassInfo> classList = (ArrayList<FSLibClassInfo>) commmand.getSerializableExtra("class_list");
                updateClassView(classList);
                break;
            case "action_publish_success":
                finish();
                break;
            case "action_publish_fail":
                getLoadingView().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A null list leaves the current classes untouched. A non-empty list replaces mClassItems,
     * shows the class strip and updates the adapter, while an empty list is stored without showing
     * the strip.
     */
    private void updateClassView(ArrayList<FSLibClassInfo> classList) {
        if (classList == null) {
            return;
        }
        mClassItems = classList;
        if (mClassItems != null && mClassItems.size() > 0) {
            mSelectedClassLayout.setVisibility(View.VISIBLE);
            mClassAdapter.setClassList(mClassItems);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Detaching the listener keeps option changes from reaching the count view after this
        // fragment's view is gone.
        mResearchIputView.setOnViewChangeListener(null);
    }
}
