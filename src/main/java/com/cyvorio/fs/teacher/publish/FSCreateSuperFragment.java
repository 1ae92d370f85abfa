/*
 * Base fragment for the teacher's create-and-publish screens, holding the chosen classes, the
 * publish, deadline and SMS times, and the parent counts shown under the class list. onCreateImpl
 * reads the class list and an optional preselected class from the arguments and hands the list to
 * the adapter, and onViewCreatedImpl then renders the time labels. onProcess fetches per-class
 * parent counts, and onGet stores them in mShareParamsInfo and preselects the class with the most
 * parents. After that, each class toggle recomputes mParentSum, mUnBindParentSum and the clickable
 * invite text. Drafts are stored under a key built from mCreateType, while the view accessors and
 * the submit and draft hooks return null, an empty string or true in this class.
 */
package com.cyvorio.fs.teacher.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.FSLibClassInfo;
import com.cyvorio.fs.bean.FSMultiInputInfo;
import com.cyvorio.fs.bean.FSOnlinePublishResultInfo;
import com.cyvorio.fs.dialog.FSDateEndPickerDialog;
import com.cyvorio.fs.dialog.FSDatePickerDialog;
import com.cyvorio.fs.teacher.bean.FSOnlineShareParamsInfo;
import com.cyvorio.fs.teacher.publish.adapter.FSPublishClassAdapter;
import com.cyvorio.fs.teacher.share.HomeSchoolShareFragment;
import com.cyvorio.fs.xutils.FSBoxLogUtils;
import com.cyvorio.fs.xutils.FSConstUtils;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.fs.xutils.FSDirContext;
import com.cyvorio.fs.xutils.FSDialogUtils;
import com.cyvorio.fs.xutils.FSFrameDialog;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.fs.xutils.FSOnlineServices;
import com.cyvorio.fs.xutils.FSUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class FSCreateSuperFragment extends BaseUIFragment {
    public static final int ACTION_UPDATA = 1001;
    /**
     * Prefix of the draft storage key; it is 3 until onCreateImpl replaces it with the caller's
     * createType.
     */
    private int mCreateType = 3;
    protected List<FSLibClassInfo> mClassItems = new ArrayList<FSLibClassInfo>();
    protected FSPublishClassAdapter mClassAdapter;
    protected FSMultiInputInfo multiInputInfo = new FSMultiInputInfo();
    /**
     * The deal* handlers update these calendars in place with setTime, so each field keeps the
     * same Calendar object for the fragment's whole life.
     */
    protected Calendar mBeginCalendar = Calendar.getInstance(Locale.CHINESE);
    protected Calendar mEndCalendar = Calendar.getInstance(Locale.CHINESE);
    protected Calendar mSmsCalendar = Calendar.getInstance(Locale.CHINESE);
    protected String mLocalData;
    protected FSDatePickerDialog mDatePickerDialog;
    protected FSDateEndPickerDialog mDateEndPickerDialog;
    protected FSDatePickerDialog mSmsDatePickerDialog;
    protected FSOnlineShareParamsInfo mShareParamsInfo;
    protected int mParentSum;//关联家长人数
    protected int mUnBindParentSum;//未关联家长人数
    protected FSLibClassInfo mClassItem;
    /**
     * Set by dealBeginTime from FSDateUtils.isImmediate, so it always reflects the last begin time
     * handled.
     */
    protected boolean mImmediately = true;
    protected String mSelectType;

    public void onCreateImpl(Bundle savedInstanceState, int createType) {
        super.onCreateImpl(savedInstanceState);
        mCreateType = createType;
        if (getArguments() != null) {
            // A class_list argument replaces the empty default list handed to the adapter below.
            mClassItems = (ArrayList<FSLibClassInfo>) getArguments().
                    getSerializable("class_list");
            mClassItem = (FSLibClassInfo) getArguments().getSerializable("class_item");
            // The class_item object is flagged selected, and it is also the class handed to the
            // invite page when the adapter has no selection.
            if (mClassItem != null) {
                mClassItem.selected = true;
            }
        }

        mClassAdapter = new FSPublishClassAdapter(getContext());
        mClassAdapter.setClassList(mClassItems);

        // Runs before the view exists, so mEndCalendar already holds the default deadline when
        // onViewCreatedImpl renders it.
        initEndTime();

        FSDirContext.getImageDir();
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Passing mBeginCalendar to its own handler leaves the time unchanged and only refreshes
        // the begin label and mImmediately.
        dealBeginTime(mBeginCalendar);
        // Both times are divided by 1000 because formatRelativeDate takes seconds, and the
        // deadline label is phrased relative to the current moment.
        dealEndTime(mEndCalendar, FSDateUtils.formatRelativeDate(mEndCalendar.getTimeInMillis() / 1000,
                System.currentTimeMillis() / 1000, true));

        initSmsTime();
        loadDefaultData(2);
    }

    protected void initView(View rootView) {

    }

    @Override
    public BaseObject onProcess(int action, int type, Object... args) {
        // Builds the request for the per-class parent counts by appending the FSOnlineServices
        // suffix, and parses the response into a fresh FSOnlineShareParamsInfo; action, type and
        // args play no part.
        String url = "https://service.example/teacher/class/bind-parent-count";
        url += FSOnlineServices.getUmengService();
        DataAcquirer<FSOnlineShareParamsInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.acquire(url, new FSOnlineShareParamsInfo(), -1);
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... args) {
        super.onGet(action, type, baseObject, args);
        // initViewToPeople reads mShareParamsInfo.classList, so this assignment must come first.
        mShareParamsInfo = (FSOnlineShareParamsInfo) baseObject;
        initViewToPeople();
    }

    @Override
    public void onFail(int action, int type, BaseObject baseObject, Object... args) {
        super.onFail(action, type, baseObject, args);
        // On failure the loading view is hidden and the publish button becomes clickable again so
        // the teacher can retry; VdsAgent is told of the visibility change as well.
        LoadingView loadingView = getLoadingView();
        loadingView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(loadingView,View.GONE);
        getPublshTextView().setClickable(true);
    }

    /**
     * 发布成功后打开发布结果页（分享和发到班群），创建页随后由子类关闭
     */
    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Only the publish-success broadcast is handled; the result page receives the incoming
        // extras plus the share texts and the two parent counts left by the latest
        // computePeopleCount, and a missing result scene is only logged.
        if ("action_publish_success".equals(intent.getStringExtra("friend_action"))) {
            FSOnlinePublishResultInfo resultInfo = (FSOnlinePublishResultInfo) intent.getSerializableExtra("friend_params_submit_info");
            Bundle bundle = intent.getExtras();
            bundle.putString("share_title", resultInfo.shareHeading);
            bundle.putString("share_sub_title", resultInfo.shareSubheading);
            bundle.putString("share_url", resultInfo.shareUrl);
            bundle.putInt("bindParentNum", mParentSum);
            bundle.putInt("unbindParentNum", mUnBindParentSum);
            try {
                getUIFragmentHelper().openScene("NoticeResultFragment", bundle);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects only the first class whose id matches the one with the most parents, computes the
     * counts once, then installs a listener so every later toggle recomputes them.
     */
    private void initViewToPeople() {
        String classId = getMaxParentCountClassId();
        for (int i = 0; i < mClassItems.size(); i++) {
            if (TextUtils.equals(classId, mClassItems.get(i).classId)) {
                mClassItems.get(i).selected = true;
                mClassAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (mClassAdapter.getSelectedClasses() != null) {
            computePeopleCount();
        }

        mClassAdapter.setOnClickClassListener(new FSPublishClassAdapter.OnClickClassListener() {
            @Override
            public void onClassSelected(int position, boolean isSelected) {
                computePeopleCount();
            }
        });
    }

    /**
     * Returns the id of the class with the highest parentCount and keeps the first on ties because
     * the test is strict, so counts 5, 8, 8 pick the second class. Starting at -1 lets a class
     * with zero parents win, and an empty list returns the initial empty string.
     */
    private String getMaxParentCountClassId() {
        String classId = "";
        int count = -1;
        for (int i = 0; i < mShareParamsInfo.classList.size(); i++) {
            FSOnlineShareParamsInfo.ParamsBean paramsBean = mShareParamsInfo.classList.get(i);
            if (paramsBean.parentCount > count) {
                classId = paramsBean.classId;
                count = Math.max(paramsBean.parentCount, count);
            }
        }
        return classId;
    }

    protected void showBeginDatePickerDialog() {
        // Each call builds a new dialog and replaces the field, and the picked time comes back
        // through mBeginDatePickerListener to dealBeginTime.
        mDatePickerDialog = FSDatePickerDialog.create(getActivity());
        mDatePickerDialog.setDatePickerListener(mBeginDatePickerListener);
        mDatePickerDialog.roundSelectedMinute();
        mDatePickerDialog.setOnDialogDismissListener(new FSFrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
            }
        });
        mDatePickerDialog.show(FSCreateSuperFragment.this);
    }

    private FSDatePickerDialog.DatePickerListener mBeginDatePickerListener = new FSDatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            dealBeginTime(calendar);
        }
    };

    protected void showEndDataPickerDialog() {
        mDateEndPickerDialog = FSDateEndPickerDialog.show(getActivity());
        mDateEndPickerDialog.setDatePickerListener(mDateEndPickerListener);
        // The live mBeginCalendar object is handed over as the base time each time this picker
        // opens, so it sees the begin time chosen so far.
        mDateEndPickerDialog.setBaseTime(mBeginCalendar);
        mDateEndPickerDialog.setOnDialogDismissListener(new FSFrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
            }
        });
        mDateEndPickerDialog.show(FSCreateSuperFragment.this);
    }

    private FSDateEndPickerDialog.DatePickerListener mDateEndPickerListener = new FSDateEndPickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar, String timeStr) {
            dealEndTime(calendar, timeStr);
        }
    };

    protected void showSmsDataPickerDialog() {
        // Same pattern as the begin picker, but the result reaches dealSmsTime through
        // mSmsDatePickerListener.
        mSmsDatePickerDialog = FSDatePickerDialog.create(getActivity());
        mSmsDatePickerDialog.setDatePickerListener(mSmsDatePickerListener);
        mSmsDatePickerDialog.roundSelectedMinute();
        mSmsDatePickerDialog.setOnDialogDismissListener(new FSFrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
            }
        });
        mSmsDatePickerDialog.show(FSCreateSuperFragment.this);
    }

    private FSDatePickerDialog.DatePickerListener mSmsDatePickerListener = new FSDatePickerDialog.DatePickerListener() {
        @Override
        public void onDateSelected(Calendar calendar) {
            dealSmsTime(calendar);
        }
    };

    /**
     * Hook with an empty body here; onViewCreatedImpl calls it after the begin and end labels are
     * set.
     */
    protected void initSmsTime() {

    }

    // Default deadline: 22:00 today, or 22:00 tomorrow once that time has passed
    protected void initEndTime() {
        Calendar currentDate = Calendar.getInstance(Locale.CHINESE);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.HOUR_OF_DAY, 22);
        // mEndCalendar still holds its creation time here, so this asks whether now is before
        // 22:00 today. At 21:30 the deadline becomes 22:00 today, and at 22:30 it becomes 22:00
        // tomorrow; seconds and milliseconds keep their creation values.
        if (mEndCalendar.getTimeInMillis() < currentDate.getTimeInMillis()) {
            mEndCalendar.set(Calendar.MINUTE, 0);
            mEndCalendar.set(Calendar.HOUR_OF_DAY, 22);
        } else {
            mEndCalendar.set(Calendar.MINUTE, 0);
            mEndCalendar.set(Calendar.HOUR_OF_DAY, 22);
            mEndCalendar.add(Calendar.DATE, 1);
        }
    }

    protected void dealBeginTime(Calendar calendar) {
        // Each branch touches the label only when the accessor returns a view, and the time is
        // copied into mBeginCalendar last, whatever the label shows.
        if (FSDateUtils.isImmediate(calendar)) {
            mImmediately = true;
            if (getBeginTimeTextView() != null) {
                getBeginTimeTextView().setText("立即发布");
            }
        } else {
            mImmediately = false;
            if (getBeginTimeTextView() != null) {
                String beginTime = FSDateUtils.formatRelativeDate(calendar.getTimeInMillis() / 1000,
                        System.currentTimeMillis() / 1000, true);
                getBeginTimeTextView().setText(beginTime);
            }
        }
        mBeginCalendar.setTime(calendar.getTime());
    }

    private void dealSmsTime(Calendar calendar) {
        // Refreshes the SMS label when a view exists, then copies the picked time into
        // mSmsCalendar.
        if (getSmsTimeTextView() != null) {
            String smsTime = FSDateUtils.formatRelativeDate(calendar.getTimeInMillis() / 1000,
                    System.currentTimeMillis() / 1000, true);
            getSmsTimeTextView().setText(smsTime);
        }
        mSmsCalendar.setTime(calendar.getTime());
    }

    protected void dealEndTime(Calendar calendar, String msg) {
        // A null calendar is ignored, keeping the previous deadline and label; msg is the label
        // text supplied by the caller, not derived here.
        if (calendar != null) {
            mEndCalendar.setTime(calendar.getTime());
            if (getEndTimeTextView() != null) {
                getEndTimeTextView().setText(msg + "");
            }
        }
    }

    /**
     * The view accessors all return null in this class, and the date handlers skip their label
     * updates when they do.
     */
    protected TextView getBeginTimeTextView() {
        return null;
    }

    protected TextView getEndTimeTextView() {
        return null;
    }

    protected TextView getSmsTimeTextView() {
        return null;
    }

    protected TextView getPublshTextView(){return null;}

    private void computePeopleCount() {
        // Both sums are reset first so repeated calls never accumulate, and they stay zero until
        // the share params arrive. Each selected id adds every matching class entry, so selecting
        // A with 30 people and 20 parents and B with 25 people and 10 parents gives mParentSum 30
        // and mUnBindParentSum 25.
        mParentSum = 0;
        mUnBindParentSum = 0;
        if (mClassAdapter == null || mShareParamsInfo == null) {
            return;
        }
        JSONArray array = getClassIds();
        for (int i = 0; i < array.length(); i++) {
            for (int j = 0; j < mShareParamsInfo.classList.size(); j++) {
                if (array.optString(i).equals(mShareParamsInfo.classList.get(j).classId)) {
                    mParentSum += mShareParamsInfo.classList.get(j).parentCount;
                    mUnBindParentSum += mShareParamsInfo.classList.get(j).peopleCount
                            - mShareParamsInfo.classList.get(j).parentCount;
                }
            }
        }
        // The invite text is rebuilt after every recount because it embeds mParentSum.
        getShareTextView().setText(getClickableSpan());
    }

    protected TextView getShareTextView() {
        return null;
    }

    protected JSONArray getClassIds() {
        // Collects the selected class ids in adapter order; with no selection the array is empty
        // and computePeopleCount reports zero for both sums.
        List<FSLibClassInfo> classInfos = mClassAdapter.getSelectedClasses();
        JSONArray array = new JSONArray();
        for (int i = 0; i < classInfos.size(); i++) {
            array.put(classInfos.get(i).classId);
        }
        return array;
    }

    private SpannableString getClickableSpan() {
        String parentCountText = "已加入班群的" + mParentSum + "位家长将会收到该通知，";
        // The trailing spaces are part of the displayed string; the span offsets are computed from
        // parentCountText and the phrase only, so they do not depend on this padding.
        String inviteText = "邀请更多家长后通知效果更佳                                  ";
        SpannableString spanString = new SpannableString(parentCountText + inviteText);
        ClickableSpan span = new ClickableSpan() {
            @Override
            @Instrumented
            public void onClick(View widget) {
                VdsAgent.onClick(this, widget);
                // Clicks do nothing until the share params have loaded, and the jxtk04 event with
                // type 1 is logged only when user info exists.
                if (mShareParamsInfo != null) {
                    if (BaseApp.getUserInfo() != null) {
                        HashMap<String, String> map = new HashMap<String, String>(3);
                        map.put("user_id", BaseApp.getUserInfo().userId);
                        map.put("type", "1");
                        FSBoxLogUtils.logEvent("jxtk04", map);
                    }
                    openHomeSchoolShareFragment();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the invite phrase in the default blue without the usual link underline.
                ds.setColor(getResources().getColor(R.color.default_blue));
                ds.setUnderlineText(false);
            }
        };
        // The span covers only the "邀请更多家长" phrase: it starts where parentCountText ends and stops after
        // those six characters, so the rest of inviteText stays plain text.
        spanString.setSpan(span, parentCountText.length(), (parentCountText + "邀请更多家长").length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }


    public void openHomeSchoolShareFragment() {
        // Opens the home-school share page with the share switch hidden and share type zero. The
        // share URL from the server gets &sourceFrom=notice appended as is, and the title and
        // subtitle come straight from mShareParamsInfo.
        HomeSchoolShareFragment jumpHomeSchool = BaseUIFragment.
                newFragment(getContext(),
                        HomeSchoolShareFragment.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(FSConstUtils.Share.shareIsGoneSwitch, true);
        bundle.putInt(FSConstUtils.Share.shareTypeKey, FSConstUtils.Share.typeZero);
        // 邀请的是所选的 (第一个) 班级; 从"+"进来时没有传入的班级
        List<FSLibClassInfo> selected = mClassAdapter.getSelectedClasses();
        bundle.putSerializable(FSConstUtils.Share.shareClassItem, selected.isEmpty() ? mClassItem : selected.get(0));
        bundle.putString(FSConstUtils.Share.shareUrlKey, mShareParamsInfo.shareUrl + "&sourceFrom=notice");
        bundle.putString(FSConstUtils.Share.shareTitleKey, mShareParamsInfo.shareHeading);
        bundle.putString(FSConstUtils.Share.shareSubTitleKey, mShareParamsInfo.shareSubheading);
        jumpHomeSchool.setArguments(bundle);
        showFragment(jumpHomeSchool);
    }

    protected void saveToFile() {
        // Drafts are keyed by mCreateType followed by "create", so type 3 saves, reads and deletes
        // under 3create; the stored text is whatever getSaveData returns, an empty string in this
        // class.
        FSUtils.saveRestoreData(mCreateType + "create", getSaveData());
    }

    protected String getLocalData() {
        return FSUtils.readRestoreData(mCreateType + "create");
    }

    protected void deleteLocalData() {
        FSUtils.deleteRestoreData(mCreateType + "create");
    }

    protected void initFromLocalData() {

    }

    protected String buildSubmitData() {
        return null;
    }

    protected String getSaveData() {
        return "";
    }

    protected boolean canSubmit() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it saves the draft and closes the screen, and the superclass
        // never sees that key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBeforeExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean canExit() {
        return true;
    }

    protected void checkBeforeExit() {
        // The draft is written before finish, so leaving by back keeps the current input for the
        // next visit.
        saveToFile();
        finish();
    }

    protected void showUseCacheDataDialog() {
        FSDialogUtils.showMessageDialog(getContext(), "提示", "确认", "取消",
                getResources().getString(R.string.fs_use_cache_data),
                new FSDialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogButtonClick(FSFrameDialog dialog, int identify) {
                        // Button identify 1 discards the draft and resets the form through
                        // initView, any other button restores the form from the draft, and both
                        // paths dismiss the dialog.
                        if (identify == 1) {
                            deleteLocalData();
                            initView(getRootView());
                        } else {
                            initFromLocalData();
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    protected boolean checkBeforeSubmit() {
        // An empty class list stops submission with the no-class dialog before the canSubmit hook
        // runs.
        if (mClassItems.size() == 0) {
            showNoClassDialog();
            return false;
        }
        return canSubmit();
    }

    private void showNoClassDialog() {
        FSDialogUtils.showMessageDialog(getContext(), "提示", "创建班级", "取消",
                getResources().getString(R.string.no_class),
                new FSDialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogButtonClick(FSFrameDialog dialog, int identify) {
                        // Every button press only dismisses the dialog.
                        dialog.dismiss();
                    }
                }).show(this);
    }
}
