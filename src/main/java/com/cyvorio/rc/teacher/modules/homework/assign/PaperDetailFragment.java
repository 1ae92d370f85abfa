/*
 * Lets a teacher pick classes for an online exam paper and assign it, then schedules start
 * reminders, notifies class groups and optionally shares the result. When the view is built, it
 * checks the local class table: with no classes it shows an empty view and create/join tabs;
 * otherwise it loads the paper detail with request code 0 and fills a header and a multi-select
 * class list. Taps on classes toggle selected flags, and updateSubmitState rebuilds
 * selectedClasses from them. The confirm dialog then posts those ids with request code 1, and
 * onGet handles the reply (alarms, IM notice, share dialog or close).
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaperDetail;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SearchClassFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.ExamTimeLimitExplainDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.PaperDetailAdapter;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.AlarmManagerUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener only for the explain icon and the two create/join tabs; the
 * assign button and list items use separate listeners.
 */
public class PaperDetailFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private ListView listView;
    private PaperDetailAdapter adapter;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView examinationTimeTv;
    private TextView examinationNameTv, paperTv;
    private String paperId;
    /**
     * Stays null until the code-0 response arrives, so the explain icon ignores taps before then.
     */
    private OnlinePaperDetail paperDetail;

    /**
     * Class ids that are selected and whose assignStatus is not "1"; updateSubmitState rebuilds
     * it, and it is the list posted with request code 1.
     */
    private List<String> selectedClasses = new ArrayList<>();
    private View bottomBar;
    private CommonDialog confirmDialog;
    /**
     * The option picked in the share dialog, stored before the share call so shareListener can
     * label its log events with the same channel.
     */
    private int shareType;
    private boolean isFromPush;
    /**
     * Taken from the assign response and used to build both share links.
     */
    private String shareUrl;
    private String subject;
    private int homeworkType;
    private String examPushType;
    private ShareService shareService;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {

        // Without arguments, every field keeps its default: strings stay null, isFromPush is false
        // and homeworkType is 0 (Bundle.getInt's default).
        if (getArguments() != null) {
            paperId = getArguments().getString("paper_id");
            isFromPush = getArguments().getBoolean("is_from_push");
            examPushType = getArguments().getString("exam_push_type");
            subject = getArguments().getString("subject_type");
            homeworkType = getArguments().getInt("homework_type");
        }
        shareService = (ShareService) getActivity().getSystemService("service_share");
        return View.inflate(getActivity(), R.layout.fragment_paper_detail_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEventWithParams("8058", null, false);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择布置班级");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        // Everything below the empty-class return is skipped when no class exists, so listView,
        // adapter, bottomBar and the header text views stay null on that path and loadData is
        // never called.
        view.findViewById(R.id.rl_content);

        // hasLocalClasses only checks the local database; the server class list comes later from
        // the code-0 response.
        if(!hasLocalClasses()) {
            View tabCreateClass = view.findViewById(R.id.tab_create_or_join_class);
            tabCreateClass.setVisibility(View.VISIBLE);

            view.findViewById(R.id.create_class_tab).setOnClickListener(this);
            view.findViewById(R.id.join_class_tab).setOnClickListener(this);

            getUIFragmentHelper().getBoxEmptyView().setTopMargin(UIUtils.dip2px(124.0F));
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "您还没有任何班级", "建议创建班级或添加现有班级",null,null);
            return;
        }

        View headView = View.inflate(getContext(), R.layout.fragment_paper_detail_head, null);
        examinationNameTv = (TextView) headView.findViewById(R.id.examination_name_tv);
        paperTv = (TextView) headView.findViewById(R.id.examination_paper_tv);
        startTimeTv = (TextView) headView.findViewById(R.id.tv_start_time);
        endTimeTv = (TextView) headView.findViewById(R.id.tv_end_time);
        examinationTimeTv = (TextView) headView.findViewById(R.id.examination_time_tv);
        headView.findViewById(R.id.iv_explain).setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.examination_select_class_listview);
        adapter = new PaperDetailAdapter(getActivity());

        // The header takes list position 0, so item positions are offset by one;
        // classItemClickListener corrects for this through getItemId.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        // Multi-choice mode affects only the ListView's own checked state; the real selection
        // lives in each item's selected flag.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(classItemClickListener);

        // The enabled state is set on the parent of tv_btn, but the click listener sits on tv_btn
        // itself, so showPublishConfirm still runs with nothing selected and relies on its own
        // empty check.
        bottomBar = (View) view.findViewById(R.id.tv_btn).getParent();
        bottomBar.setBackgroundResource(R.drawable.global_bottom_btn_bg_assign);
        bottomBar.setEnabled(false);

        ((TextView) view.findViewById(R.id.tv_btn)).setText("布置试卷");
        view.findViewById(R.id.tv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPublishConfirm();
            }
        });

        loadData(0, 0);
    }


    /**
     * Toggles one class; items with assignStatus "1" ignore taps entirely, and items with a
     * disabledTip show the tip instead of toggling.
     */
    private AdapterView.OnItemClickListener classItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With a header added, the ListView wraps the adapter so header positions report id
            // -1; for class rows the id is used as the index into adapter.
            int pos = (int) parent.getAdapter().getItemId(position);
            if (pos < 0) {
                return;
            }

            final OnlinePaperDetail.ClassPaperDetail mClass = adapter.getItem(pos);
            if (!"1".equals(mClass.assignStatus)) {
                if (TextUtils.isEmpty(mClass.disabledTip)) {
                    if (mClass.selected) {
                        mClass.selected = false;
                    } else {
                        UmengUtils.onEvent(UmengUtils.EVENT_PAPER_SELECT_CLASS);
                        mClass.selected = true;

                    }
                    adapter.notifyDataSetChanged();
                    updateSubmitState();
                } else {
                    // The flag is forced off here without notifyDataSetChanged or
                    // updateSubmitState, so a disabled row can never enter selectedClasses.
                    ToastUtil.showToast(getActivity(), mClass.disabledTip);
                    mClass.selected = false;
                }
            }
        }
    };

    /**
     * Rebuilds selectedClasses from scratch on each call, so order follows the adapter and
     * repeated calls never duplicate ids; the bottom bar is enabled only when at least one id
     * remains.
     */
    private void updateSubmitState() {
        selectedClasses.clear();
        if (adapter.getItems() != null) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                final OnlinePaperDetail.ClassPaperDetail mClass = adapter.getItem(i);
                if (mClass != null) {
                    if (mClass != null && mClass.selected
                            && !mClass.assignStatus.equals("1")) {
                        selectedClasses.add(mClass.classId);
                    }
                }
            }
        }
        if (selectedClasses.size() > 0) {
            bottomBar.setEnabled(true);
        } else {
            bottomBar.setEnabled(false);
        }
    }

    @Override
    public BaseObject onProcess(int what, int pageNum, Object... params) {
        if (what == 0) {
            String url = OnlineServices.getPaperDetailUrl(paperId);
            return new DataAcquirer<OnlinePaperDetail>().get(url, new OnlinePaperDetail());
        } else if (what == 1) {
            return new DataAcquirer<OnlinePaperDetail>().post(OnlineServices.getAssignPaperUrl(),
                    OnlineServices.getAssignPaperParams(paperId, selectedClasses),
                    new OnlinePaperDetail());
        }
        return super.onProcess(what, pageNum, params);
    }

    @Override
    public void onGet(int what, int pageNum, BaseObject result, Object... errText) {
        super.onGet(what, pageNum, result, errText);
        // Fills the header and list from the detail; selectedClasses is then derived from whatever
        // selected flags the server returned.
        if (what == 0) {
            paperDetail = (OnlinePaperDetail) result;
            examinationNameTv.setText(paperDetail.title);
            paperTv.setText(paperDetail.gradePaperName);
            String startTime = formatTime(paperDetail.examTime);
            String endTime = formatTime(paperDetail.examEndTime);
            startTimeTv.setText(startTime);
            endTimeTv.setText(endTime);
            // duration is treated as seconds and divided by 60 for display; for example 3600 shows
            // as 60 with the minutes suffix.
            examinationTimeTv.setText(paperDetail.duration / 60 + "分钟");
            adapter.setItems(paperDetail.classList);
            // Resets the ListView's own checked states so they don't carry over from an earlier
            // load.
            listView.clearChoices();
            updateSubmitState();
        } else if (what == 1) {
            // Push-opened screens map examPushType "1", "2" or "3" to 0, 1 or 2 and log a matching
            // event; any other value leaves -1 and nothing is logged.
            if (isFromPush) {
                int result_code = -1;
                switch (examPushType) {
                    case "1":
                        result_code = 0;
                        break;
                    case "2":
                        result_code = 1;
                        break;
                    case "3":
                        result_code = 2;
                        break;
                }
                switch (result_code) {
                    case 0:
                        BoxLogUtils.logEventWithParams("ps0d", null, false);
                        break;
                    case 1:
                        BoxLogUtils.logEventWithParams("ps1d", null, false);
                        break;
                    case 2:
                        BoxLogUtils.logEventWithParams("ps2d", null, false);
                        break;
                }
            }

            final OnlinePaperDetail pushPaperDetail = (OnlinePaperDetail) result;
            shareUrl = pushPaperDetail.shareUrl;

            // Schedules two local alarms for each exam item in the response, with the same params
            // payload and msgType -1 but different texts.
            if (pushPaperDetail.examItemList != null && !pushPaperDetail.examItemList.isEmpty()) {
                for (OnlineHomeworkInfo.HomeworkExamItem item : pushPaperDetail.examItemList) {
                    DateUtils.format(item.startTime * 1000L, "yyyy年MM月dd日 HH:mm");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("title", "\"" + item.title + "\"" + "即将开始，请提醒学生做好答题准备!");
                        jsonObject.put("content", "\"" + item.title + "\"" + "即将开始，请提醒学生做好答题准备!");
                        jsonObject.put("msgType", -1);
                        jsonObject.put("params", item.params);
                        //提前半小时
                        AlarmManagerUtils.scheduleAlarm(getActivity(), item.startTime * 1000L - 1000L * 60 * 30, (int) (item.startTime + 30), jsonObject);

                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("title", "距离\"" + item.title + "\"" + "开始还有10分钟，请确保学生已经做好答题准备!");
                        jsonObject2.put("content", "距离\"" + item.title + "\"" + "开始还有10分钟，请确保学生已经做好答题准备!");
                        jsonObject2.put("msgType", -1);
                        jsonObject2.put("params", item.params);
                        //提前10分钟
                        AlarmManagerUtils.scheduleAlarm(getActivity(), item.startTime * 1000L - 1000L * 60 * 10, (int) (item.startTime + 10), jsonObject2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The IM notice is sent before the screen branches, so it goes out whether or not the
            // share dialog follows.
            notifyClassesOfHomework(pushPaperDetail);
            // Only subject "0" gets the share dialog; every other subject, including null, shows a
            // toast, broadcasts the homework change and closes all fragments right away.
            if ("0".equals(subject)) {
                showShareDialog();
            } else {
                ToastUtil.showToast(getActivity(), "发布活动成功");
                ActionUtils.sendHomeworkChange();
                ActionUtils.sendHomeworkChange();
                removeAllFragment();
            }
        }
    }

    /**
     * Sends one IM message of type 5 that carries every exam id from the response as a group id,
     * plus every class id from its classList. Nothing is sent when examIds is null; a null
     * classList just sends an empty id list.
     */
    private void notifyClassesOfHomework(final OnlinePaperDetail pushPaperDetail) {
        List examIds = pushPaperDetail.examIds;
        List<OnlinePaperDetail.ClassPaperDetail> classPaperDetails = pushPaperDetail.classList;
        IMHomeworkService imService = (IMHomeworkService) getSystemService("service_im_teacher");
        //发送作业通知
        List groupIds = new ArrayList<>();
        List<String> hmNames = new ArrayList<String>();
        if (examIds != null) {
            if (classPaperDetails != null) {
                for (int j = 0; j < classPaperDetails.size(); j++) {
                    hmNames.add(classPaperDetails.get(j).classId);
                }
            }
            for (int i = 0; i < examIds.size(); i++) {
                groupIds.add(examIds.get(i));
            }
            imService.sendHomeworkMessageToGroups(5, groupIds, hmNames);
        }
    }

    /**
     * Needs at least one selected class; the tip text reads paperTv and startTimeTv, so it relies
     * on the detail having already been shown.
     */
    public void showPublishConfirm() {
        if(selectedClasses.isEmpty()) {
            ToastUtil.showToast(getActivity(), "请选择发布活动的班级");
            return;
        }
        BoxLogUtils.logEventWithParams("8059", null, false);
        String tips = "将发布<font color=\"#48c2ff\">" + paperTv.getText() + "</font><br>" +
                "活动开始时间：<font color=\"#48c2ff\">" + startTimeTv.getText() + "</font>";
        confirmDialog = DialogUtils.showMessageDialog(getActivity(),
                "确定发布",
                "确定",
                "取消",
                tips,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int result) {
                        BoxLogUtils.logEventWithParams("8060", null, false);
                        // Result 0 is the confirm button: it starts the code-1 assign request and
                        // logs the homework type. Any result dismisses the dialog.
                        if (0 == result) {
                            UmengUtils.onEvent(UmengUtils.EVENT_PAPER_ASSIGN_CONFIRM);
                            loadData(1, 0);
                            logHomeworkType(String.valueOf(homeworkType));
                        }
                        frameDialog.dismiss();
                    }
                });
        // Skips showing when the dialog is already on screen, so repeated taps don't stack copies.
        if(confirmDialog != null && !confirmDialog.isShown()) {
            confirmDialog.show(this);
        }
    }

    /**
     * Maps a homework type to a display name and logs it under event "ch03". An empty argument
     * falls back to the int field; otherwise a numeric string or a named constant maps to the same
     * name, so "13" and "homework_type_package" both give the 复习巩固 label.
     */
    private void logHomeworkType(String format) {
        try{
            String typeName = "";
            if(TextUtils.isEmpty(format)){
                switch (homeworkType) {
                    case 1:
                        typeName = "基础训练";
                        break;
                    case 2:
                        typeName = "练习册";
                        break;
                    case 8:
                        typeName = "阅读练习";
                        break;
                    case 13:
                        typeName = "复习巩固";
                        break;
                    case 7:
                        typeName = "专题训练";
                        break;
                    case 6:
                        typeName = "能力调研";
                        break;
                    case 10:
                        typeName = "朗读背诵";
                        break;
                    case 17:
                        typeName = "汉语乐园";
                        break;
                    case 18:
                        typeName = "趣味比拼";
                        break;
                    case 11:
                        typeName = "课前预习";
                        break;
                }
            }else{
                // A code with no case, such as "0" when homework_type was absent, leaves typeName
                // empty, and the event is still logged with that empty value.
                switch (format){
                    case "1":
                    case "homework_type_normal":
                        typeName = "基础训练";
                        break;
                    case "2":
                        typeName = "练习册";
                        break;
                    case "8":
                    case "homework_type_reading":
                        typeName = "阅读练习";
                        break;
                    case "13":
                    case "homework_type_package":
                        typeName = "复习巩固";
                        break;
                    case "7":
                    case "homework_type_topic":
                        typeName = "专题训练";
                        break;
                    case "6":
                        typeName = "能力调研";
                        break;
                    case "10":
                        typeName = "朗读背诵";
                        break;
                    case "17":
                    case "homework_type_riddles":
                        typeName = "汉语乐园";
                        break;
                    case "18":
                        typeName = "趣味比拼";
                        break;
                    case "11":
                    case "homework_type_preview":
                        typeName = "课前预习";
                        break;
                }
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("homeworkType",typeName);
            BoxLogUtils.logEventWithParams("ch03",map,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_explain:
                // The explain text needs duration from the loaded detail; a tap before the
                // response arrives is ignored.
                if (paperDetail == null) {
                    break;
                }
                ExamTimeLimitExplainDialog explainDialog = FrameDialog.createCenterDialog(getActivity(), ExamTimeLimitExplainDialog.class, 15, null);
                explainDialog.setExplainText("1、开始时间至结束时间为活动时间段，学生可在该时间段内答题。一旦开始答题，必须在规定答题限时内完成。本次活动答题限时为" + (paperDetail.duration / 60) + "分钟\n\n" + "2、活动结束后，学生可以补答。补答时长为答题限时时长");
                explainDialog.show(this);
                break;
            case R.id.create_class_tab :
                // These two tabs are only wired on the empty-class path, so these cases are
                // reached only when no local class exists.
                showFragment((CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName()));
                break;
            case R.id.join_class_tab :
                showFragment((SearchClassFragment) Fragment.instantiate(getActivity(), SearchClassFragment.class.getName()));
                break;
            default:
                break;
        }

    }


    /**
     * The int seconds are multiplied by a long 1000L, so the milliseconds are computed in long
     * arithmetic; 1,000,000,000 seconds becomes 1,000,000,000,000 ms, which would overflow an int.
     */
    protected String formatTime(int date) {
        return DateUtils.format(date * 1000L, "MM月dd日 HH:mm");
    }

    /**
     * Returns true only when the class table exists and holds at least one class; a missing table
     * counts as no classes.
     */
    private boolean hasLocalClasses() {
        ClassTable table = DataBaseManager.getInstance().getTable(ClassTable.class);
        if(table != null) {
            List<ClassItem> list = table.getAllClasses();
            if(list != null && !list.isEmpty()) {
                return true;
            }

        }
        return false;
    }


    private void showShareDialog() {
        NewShareDialog shareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        shareDialog.setOnShareDialogListener(shareDialogListener);
        shareDialog.setShareTip("分享活动通知到家长群，鼓励孩子参与");
        shareDialog.setTitleText("布置成功,已发送给学生");
        // Outside touches can't dismiss it, so the teacher must choose a share channel or option 5
        // to leave.
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show(this);
    }

    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog frameDialog, int result) {
            // Codes 1 to 4 pick WeChat, WeChat Moments, QQ or QZone, and 5 closes without sharing.
            // Any code still logs event "600222", but for 5 or an unknown code the map has no
            // shareType.
            shareType = result;
            ShareContent mContent = new ShareContent();
            mContent.title = "能力调研活动通知，请家长查收";
            mContent.description = "数学老师发起了能力调研活动，快鼓励孩子积极参与吧";
            // The user id is appended with "&", so shareUrl is expected to already carry a query
            // string.
            mContent.titleUrl = shareUrl + "&token=" + Utils.getCurrentUserId();
            mContent.url = shareUrl + "&token=" + Utils.getCurrentUserId();
            mContent.text = "数学老师发起了能力调研活动，快鼓励孩子积极参与吧";
            mContent.imageUrl = getString(R.string.logo_url);
            mContent.siteName = getResources().getString(R.string.share_title);
            mContent.siteUrl = "http://share.example";

            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subject);
            map.put("homeworkType", "" + homeworkType);
            if (result == 1) {
                map.put("shareType", "微信");
                shareService.shareToWechat(getActivity(), mContent, shareListener);
            } else if (result == 2) {
                map.put("shareType", "朋友圈");
                shareService.shareToWechatMoments(getActivity(), mContent, shareListener);
            } else if (result == 3) {
                map.put("shareType", "QQ");
                shareService.shareToQQ(getActivity(), mContent, shareListener);
            } else if (result == 4) {
                map.put("shareType", "QQ空间");
                shareService.shareToQZone(getActivity(), mContent, shareListener);
            } else if (result == 5) {
                ActionUtils.sendHomeworkChange();
                ActionUtils.sendHomeworkChange();
                // Option 5 closes right away; after a real share, closing is left to
                // shareListener.
                removeAllFragment();
            }
            BoxLogUtils.logEventWithParams("600222", map, false);
        }

    };
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subject);
            map.put("homeworkType", "" + homeworkType);
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600223", map, false);
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            removeAllFragment();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subject);
            map.put("homeworkType", "" + homeworkType);
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600224", map, false);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subject);
            map.put("homeworkType", "" + homeworkType);
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            removeAllFragment();
            BoxLogUtils.logEventWithParams("600225", map, false);
        }
    };
}
