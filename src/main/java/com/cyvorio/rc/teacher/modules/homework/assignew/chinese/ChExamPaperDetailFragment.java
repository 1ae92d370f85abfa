/*
 * Shows one exam paper with the classes it can be assigned to, lets the teacher tick classes, and
 * publishes the paper to them. Request 0 (made in onViewCreatedImpl) fetches the paper detail,
 * fills the header and class list, and restores earlier selections from homeworkService. Row
 * clicks and the restore step keep selectedClassIds in step with the adapter items; the publish
 * dialog then sends request 1 with those ids. On success, onGet schedules two reminder alarms per
 * exam, messages the class groups and either opens a share sheet or closes the fragments. The
 * share listener finishes the flow only when sharing completes.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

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
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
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
 *  语文试卷布置
 */

public class ChExamPaperDetailFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener{
    /**
     * Header views live in the list header; they stay null when hasLocalClasses is false, because
     * onViewCreatedImpl returns before creating them.
     */
    private TextView examinationNameText;
    private TextView examinationPaperText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView examinationTimeText;
    private ListView listView;

    /**
     * Its items are the ClassPaperDetail objects from the last request 0; each item's selected
     * flag is the real selection state, not the ListView's checked state.
     */
    private PaperDetailAdapter adapter;

    /**
     * Null until request 0 returns; the explain button checks this before reading duration.
     */
    private OnlinePaperDetail paperDetail;

    /**
     * Class ids sent with request 1; rebuilt from the adapter by updateSelectedClassIds, so it
     * must be refreshed after any change to an item's selected flag.
     */
    private List<String> selectedClassIds = new ArrayList<String>();

    /**
     * Used both to fetch the paper detail and to build the publish parameters.
     */
    private String paperId;
    /**
     * Together with examPushType, only decides which extra event is logged after a successful
     * publish.
     */
    private boolean fromPush;
    private String examPushType;

    /**
     * After publishing, "0" opens the share dialog; any other value, including null, shows a toast
     * and closes.
     */
    private String subjectType;
    //作业类型
    private int homeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Without arguments all of these keep their defaults: null strings, fromPush false,
        // homeworkType 0.
        if (getArguments() != null) {
            paperId = getArguments().getString("paper_id");
            fromPush = getArguments().getBoolean("is_from_push");
            examPushType = getArguments().getString("exam_push_type");
            subjectType = getArguments().getString("subject_type");
            homeworkType = getArguments().getInt("homework_type");

        }
        // Both services are looked up by string key through the activity; homeworkService supplies
        // the class ids chosen earlier for restoreSelection.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        View view = View.inflate(getActivity(), R.layout.fragment_paper_detail_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择布置班级");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        view.findViewById(R.id.rl_content);
        // With no class stored locally the page offers only create or join, and returns before the
        // list, adapter and header exist, so no data is ever loaded.
        if (!hasLocalClasses()) {
            // 显示创建与加入班级
            View tabView = view.findViewById(R.id.tab_create_or_join_class);
            tabView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.create_class_tab).setOnClickListener(this);
            view.findViewById(R.id.join_class_tab).setOnClickListener(this);

            // Pushes the empty view down so it sits below the create and join tabs.
            getUIFragmentHelper().getBoxEmptyView().setTopMargin(UIUtils.dip2px(124f));
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "您还没有任何班级", "建议创建班级或添加现有班级", null, null);
            return;
        }

        // The header is added before setAdapter, as older Android releases require; it also shifts
        // row positions by one, which onItemClickListener handles.
        View headView = View.inflate(getContext(), R.layout.fragment_paper_detail_head, null);
        examinationNameText = (TextView) headView.findViewById(R.id.examination_name_tv);
        examinationPaperText = (TextView) headView.findViewById(R.id.examination_paper_tv);
        startTimeText = (TextView) headView.findViewById(R.id.tv_start_time);
        endTimeText = (TextView) headView.findViewById(R.id.tv_end_time);
        examinationTimeText = (TextView) headView.findViewById(R.id.examination_time_tv);
        headView.findViewById(R.id.iv_explain).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.examination_select_class_listview);
        adapter = new PaperDetailAdapter(getActivity());
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        // Checked state is not used for selection: clearChoices in onGet wipes it and the selected
        // flags on the items carry the choice instead.
        listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(onItemClickListener);
        TextView tvPublishPaper = (TextView) view.findViewById(R.id.tv_btn);
        tvPublishPaper.setText("布置试卷");
        tvPublishPaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPublishDialog();
            }
        });
        // Request 0: fetch the paper detail; the result arrives in onGet with id 0.
        loadData(0, 0);
    }

    /**
     * Marks as selected every class whose id is in the ids held by homeworkService, so a return to
     * this page keeps earlier picks; it never clears a flag, and does nothing for an empty or null
     * list.
     */
    private void restoreSelection(List<OnlinePaperDetail.ClassPaperDetail> classes) {
        if(classes != null && classes.size() > 0) {
            //选班级恢复
            List<String> previewIds = homeworkService.getSelectedClassIds();
            if(previewIds != null && previewIds.size() > 0) {
                for(int i=0; i < classes.size(); i ++ ) {
                    OnlinePaperDetail.ClassPaperDetail classPaperDetail = classes.get(i);
                    if(previewIds.contains(classPaperDetail.classId)) {
                        classPaperDetail.selected = true;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the id list from scratch so it always matches the adapter; e.g. items A (selected),
     * B (selected, status "1") and C (unselected) yield just [A].
     */
    private void updateSelectedClassIds() {
        selectedClassIds.clear();
        if (adapter.getItems() != null) {
            for (int i = 0; i < adapter.getItems().size(); i++) {
                OnlinePaperDetail.ClassPaperDetail entity = adapter.getItem(i);
                // Classes with status "1" are never sent, even if their flag is set; the click
                // handler also refuses to toggle them.
                if (entity != null && (entity.selected) && !entity.status.equals("1")) {
                    selectedClassIds.add(entity.classId);
                }
            }
        }
    }

    @Override
    public BaseObject onProcess(final int id, int what, Object... objects) {
        if (id == 0) {
            String url = OnlineServices.getPaperDetailUrl(paperId);
            DataAcquirer<OnlinePaperDetail> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new OnlinePaperDetail());
        } else if (id == 1) { //发布试卷
            String url = OnlineServices.getCreateExamUrl();
            DataAcquirer<OnlinePaperDetail> acquirer = new DataAcquirer<>();
            // selectedClassIds is read here at send time, so changes made after the dialog is
            // confirmed would still be included.
            return acquirer.post(url, OnlineServices.buildExamPaperParams(paperId, selectedClassIds), new OnlinePaperDetail());
        }
        return super.onProcess(id, what, objects);
    }

    @Override
    public void onGet(final int id, int what, BaseObject object, Object... objects) {
        super.onGet(id, what, object, objects);
        if (id == 0) {
            paperDetail = (OnlinePaperDetail) object;
            examinationNameText.setText(paperDetail.title);
            examinationPaperText.setText(paperDetail.gradePaperName);
            String startTime = formatTime(paperDetail.examTime);
            String endTime = formatTime(paperDetail.examEndTime);
            startTimeText.setText(startTime);
            endTimeText.setText(endTime);
            // Duration is in seconds and integer-divided, e.g. 5400 gives "90分钟" and 90 gives
            // "1分钟".
            examinationTimeText.setText(paperDetail.duration / 60 + "分钟");
            adapter.setItems(paperDetail.classList);
            // Order matters: set the new items, clear stale list checks, restore flags from
            // homeworkService, then rebuild selectedClassIds from those flags.
            listView.clearChoices();
            //选班级恢复
            restoreSelection(paperDetail.classList);
            updateSelectedClassIds();
        } else if (id == 1) {
            // Maps push type "1", "2", "3" to 0, 1, 2 and logs one event per type; any other value
            // leaves -1 and logs nothing.
            if(fromPush) {
                int pushType = -1;
                switch (examPushType) {
                    case "1":
                        pushType = 0;
                        break;
                    case "2":
                        pushType = 1;
                        break;
                    case "3":
                        pushType = 2;
                        break;
                    default:
                        break;
                }
                switch (pushType) {
                    case 0:
                        BoxLogUtils.logEventWithParams("ps0d", null, false);
                        break;
                    case 1:
                        BoxLogUtils.logEventWithParams("ps1d", null, false);
                        break;
                    case 2:
                        BoxLogUtils.logEventWithParams("ps2d", null, false);
                        break;
                    default:
                        break;
                }
            }
            OnlinePaperDetail result = (OnlinePaperDetail) object;
            // Kept for the share dialog, whose links are built from it.
            shareUrl = result.shareUrl;
            //发送notice
            if (result.examItemList != null && !result.examItemList.isEmpty()) {
                for (int i = 0; i < result.examItemList.size(); i++) {
                    OnlineHomeworkInfo.HomeworkExamItem homeworkExamItem = result.examItemList.get(i);
                    DateUtils.format(
                            homeworkExamItem.startTime * 1000L, "yyyy年MM月dd日 HH:mm");
                    try {
                        // First reminder fires 30 minutes early: startTime is in seconds, so for
                        // startTime 1000 the trigger is 1,000,000 ms minus 1,800,000 ms, and the
                        // alarm id is 1030.
                        JSONObject beforeObject = new JSONObject();
                        beforeObject.put("title", "\"" + homeworkExamItem.title + "\"即将开始，请提醒学生做好答题准备!");
                        beforeObject.put("content", "\"" + homeworkExamItem.title + "\"即将开始，请提醒学生做好答题准备!");
                        beforeObject.put("msgType", -1);
                        beforeObject.put("params", homeworkExamItem.params);
                        // 处理开始前30分钟的通知
                        AlarmManagerUtils.scheduleAlarm(
                                getActivity(),
                                homeworkExamItem.startTime * 1000L - 30 * 60 * 1000,
                                (int) homeworkExamItem.startTime + 30, beforeObject);
                        // 处理开始前10分钟的通知
                        JSONObject afterObject = new JSONObject();
                        afterObject.put("title", "距离\"" + homeworkExamItem.title + "\"开始还有10分钟，请确保学生已经做好答题准备!");
                        afterObject.put("content", "距离\"" + homeworkExamItem.title + "\"开始还有10分钟，请确保学生已经做好答题准备!");
                        afterObject.put("msgType", -1);
                        afterObject.put("params", homeworkExamItem.params);
                        // Second reminder fires 10 minutes early with id startTime + 10, e.g.
                        // 1010, so the two alarms of one exam get different ids.
                        AlarmManagerUtils.scheduleAlarm(
                                getActivity(),
                                homeworkExamItem.startTime * 1000L - 10 * 60 * 1000,
                                (int) homeworkExamItem.startTime + 10, afterObject);
                    } catch (JSONException e) {
                        // A JSON failure skips the rest of this exam's reminders but the loop goes
                        // on to the next exam.
                        e.printStackTrace();
                    }

                }
            }
            // Group messages go out before the share or close step below.
            notifyImGroup(result);

            // The "0" subject waits for sharing; the fragments close in shareListener.onComplete,
            // so an error or cancel leaves this page open.
            if ("0".equals(subjectType)) {
                showShareDialog();
            } else {
                ToastUtil.showToast(getActivity(), "发布活动成功");
                ActionUtils.sendAssignHomeworkSucceed();
                ActionUtils.sendHomeworkChange();
                removeAllFragment();
            }
        }
    }

    /**
     * Nothing is sent when the response has no exam id list. A null class list still sends, but
     * with an empty group list.
     */
    private void notifyImGroup(OnlinePaperDetail paper) {
        // The groups come from the class list in the publish response, not from selectedClassIds.
        List<String> mHomeworkList = paper.examIds;
        List<OnlinePaperDetail.ClassPaperDetail> mClassPaperDetailList = paper.classList;
        IMHomeworkService mIMHomeworkService = (IMHomeworkService) getSystemService("service_im_teacher");
        List<String> tmpList = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        if (mHomeworkList != null) {
            if (mClassPaperDetailList != null) {
                for (int i = 0; i < mClassPaperDetailList.size(); i++) {
                    groups.add(mClassPaperDetailList.get(i).classId);
                }
            }
            for (int i = 0; i < mHomeworkList.size(); i++) {
                tmpList.add(mHomeworkList.get(i));
            }
            // Sends message type 5 with all exam ids to all collected groups in one call.
            mIMHomeworkService.sendHomeworkMessageToGroups(5, tmpList,
                    groups);
        }
    }

    /**
     * Public entry used by the publish button; refuses to open the dialog when no class is
     * selected.
     */
    public void showPublishDialog() {
        if (selectedClassIds.isEmpty()) {
            ToastUtil.showToast(this.getActivity(), "请选择发布活动的班级");
            return;
        }
        // HTML body naming the paper and the start time, both read from the header views filled by
        // request 0.
        String content = "将发布<font color=\"#48c2ff\">" + examinationPaperText.getText() + "</font><br>" +
                "活动开始时间：<font color=\"#48c2ff\">"+ startTimeText.getText() + "</font>";
        publishDialog = DialogUtils.showMessageDialog(getActivity(), "确定发布", "确定", "取消", content,
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // Button 0 is the confirm: it starts request 1 and logs the homework type;
                        // any other button only closes the dialog.
                        if(which == 0) {
                            UmengUtils.onEvent(UmengUtils.EVENT_PAPER_PUBLISH);
                            loadData(1, 0);
                            logHomeworkType(String.valueOf(homeworkType));
                        }
                        // Runs for every button, so the dialog always closes after a choice.
                        dialog.dismiss();
                    }
                });
        // Skips showing when the dialog could not be built or is already on screen.
        if (publishDialog == null || publishDialog.isShown()) {
            return;
        }
        publishDialog.show(this);
    }

    /**
     * Logs event "ch03" with a readable homework type label; an unknown code logs an empty label,
     * and any exception is printed and swallowed so publishing is not affected.
     */
    private void logHomeworkType(String type) {
        try {
            String homeworkTypeName = "";
            // An empty string falls back to the homeworkType field's numeric code.
            if(TextUtils.isEmpty(type)) {
                switch (homeworkType) {
                    case 1:
                        homeworkTypeName = "基础训练";
                        break;
                    case 2:
                        homeworkTypeName = "练习册";
                        break;
                    case 6:
                        homeworkTypeName = "能力调研";
                        break;
                    case 7:
                        homeworkTypeName = "专题训练";
                        break;
                    case 8:
                        homeworkTypeName = "阅读练习";
                        break;
                    case 10:
                        homeworkTypeName = "朗读背诵";
                        break;
                    case 11:
                        homeworkTypeName = "课前预习";
                        break;
                    case 13:
                        homeworkTypeName = "复习巩固";
                        break;
                    case 17:
                        homeworkTypeName = "汉语乐园";
                        break;
                    case 18:
                        homeworkTypeName = "趣味比拼";
                        break;
                    default:
                        break;
                }
            } else {
                // Accepts both numeric codes as text and "homework_type_" names; several names
                // share a label with a numeric code, e.g. "homework_type_topic" and "7".
                switch (type) {
                    case "1":
                        homeworkTypeName = "基础训练";
                        break;
                    case "10":
                        homeworkTypeName = "朗读背诵";
                        break;
                    case "7":
                        homeworkTypeName = "专题训练";
                        break;
                    case "2":
                        homeworkTypeName = "练习册";
                        break;
                    case "17":
                        homeworkTypeName = "汉语乐园";
                        break;
                    case "13":
                        homeworkTypeName = "复习巩固";
                        break;
                    case "8":
                        homeworkTypeName = "阅读练习";
                        break;
                    case "6":
                        homeworkTypeName = "能力调研";
                        break;
                    case "11":
                        homeworkTypeName = "课前预习";
                        break;
                    case "18":
                        homeworkTypeName = "趣味比拼";
                        break;
                    case "homework_type_normal":
                        homeworkTypeName = "基础训练";
                        break;
                    case "homework_type_preview":
                        homeworkTypeName = "课前预习";
                        break;
                    case "homework_type_package":
                        homeworkTypeName = "复习巩固";
                        break;
                    case "homework_type_topic":
                        homeworkTypeName = "专题训练";
                        break;
                    case "homework_type_riddles":
                        homeworkTypeName = "汉语乐园";
                        break;
                    case "homework_type_reading":
                        homeworkTypeName = "阅读练习";
                        break;
                    default:
                        break;
                }
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("homeworkType", homeworkTypeName);
            BoxLogUtils.logEventWithParams("ch03", map, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the create and join tabs shown when there are no classes, and the exam time
        // explain icon in the header.
        switch (v.getId()) {
            case R.id.create_class_tab:
                showFragment((CreateClassFragment) Fragment.instantiate(getActivity(), CreateClassFragment.class.getName()));
                break;
            case R.id.join_class_tab:
                showFragment((SearchClassFragment) Fragment.instantiate(getActivity(), SearchClassFragment.class.getName()));
                break;
            case R.id.iv_explain:
                // The explain icon does nothing until request 0 has loaded the paper.
                if (paperDetail == null) {
                    break;
                }
                ExamTimeLimitExplainDialog dialog = FrameDialog.createCenterDialog(getActivity(), ExamTimeLimitExplainDialog.class, 15, null);
                // Reads paperDetail.duration, so it relies on request 0 having returned.
                dialog.setExplainText("1、开始时间至结束时间为活动时间段，学生可在该时间段内答题。一旦开始答题，必须在规定答题限时内完成。本次活动答题限时为" + (paperDetail.duration / 60) + "分钟\n\n" +
                        "2、活动结束后，学生可以补答。补答时长为答题限时时长");
                dialog.show(this);
                break;
        }
    }

    /**
     * The timestamp is in seconds; multiplying by 1000L widens to long first, so e.g.
     * 1,700,000,000 becomes 1,700,000,000,000 ms instead of overflowing int.
     */
    protected String formatTime(int timestamp) {
        return DateUtils.format(timestamp * 1000L, "MM月dd日 HH:mm");
    }

    /**
     * Toggles a class row's selected flag, then redraws the list and rebuilds selectedClassIds.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's adapter wraps the header, which yields a negative id and is ignored; for
            // class rows the id is used as the index into adapter's items.
            int itemPosition = (int) parent.getAdapter().getItemId(position);
            if (itemPosition < 0) {
                return;
            }
            OnlinePaperDetail.ClassPaperDetail data = (OnlinePaperDetail.ClassPaperDetail) adapter.getItem(itemPosition);
            // Status "1" rows cannot be toggled, matching their exclusion in
            // updateSelectedClassIds.
            if ("1".equals(data.status)) {
                return;
            }
            // Only rows without an unavailable tip can be toggled; the selection event is logged
            // only when a row becomes selected.
            if(TextUtils.isEmpty(data.unavailableTip)) {
                if (data.selected) {
                    data.selected = false;
                } else {
                    UmengUtils.onEvent(UmengUtils.EVENT_PAPER_SELECT_CLASS);
                    data.selected = true;
                }
                adapter.notifyDataSetChanged();
                updateSelectedClassIds();
            } else {
                //带提示的班级不可选
                ToastUtil.showToast(getActivity(),data.unavailableTip);
                // A row with a tip shows the tip and is forced to unselected, clearing a flag that
                // restoreSelection may have set.
                data.selected = false;
                adapter.notifyDataSetChanged();
                updateSelectedClassIds();
            }

        }
    };

    /**
     * True only when the class table exists and holds at least one class.
     */
    private boolean hasLocalClasses() {
        ClassTable classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        if (classTable != null) {
            List<ClassItem> classItems = classTable.getAllClasses();
            if (classItems != null && !classItems.isEmpty())
                return true;
        }
        return false;
    }

    //分享使用
    private ShareService shareService;
    /**
     * Set in onCreateViewImpl; the source of the restored class selection.
     */
    private HomeworkService homeworkService;
    //分享链接
    private String shareUrl;
    /**
     * Kept so showPublishDialog can tell whether it is already shown.
     */
    private CommonDialog publishDialog;

    /**
     * Builds the share content for the target the user picked, stores the type in shareType for
     * the result callbacks, and logs event "600222".
     */
    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int type) {
            shareType = type;
            ShareContent shareContent = new ShareContent();
            shareContent.title = "能力调研活动通知，请家长查收";
            shareContent.text = "数学老师发起了能力调研活动，快鼓励孩子积极参与吧";
            // The user id is appended with "&", so shareUrl is expected to already carry a query
            // string.
            shareContent.url = shareUrl + "&token=" + Utils.getCurrentUserId();
            shareContent.titleUrl = shareUrl + "&token=" + Utils.getCurrentUserId();
            shareContent.description = "数学老师发起了能力调研活动，快鼓励孩子积极参与吧";
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://app.example";
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");
            // Types 1 to 4 pick the share target; any other type shares nothing but still logs the
            // event below without a shareType entry.
            if (type == 1) {
                map.put("shareType", "微信");
                shareService.shareToWechat(getActivity(), shareContent, shareListener);
            } else if (type == 2) {
                map.put("shareType", "朋友圈");
                shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
            } else if (type == 3) {
                map.put("shareType", "QQ");
                shareService.shareToQQ(getActivity(), shareContent, shareListener);
            } else if (type == 4) {
                map.put("shareType", "QQ空间");
                shareService.shareToQZone(getActivity(), shareContent, shareListener);
            }
            BoxLogUtils.logEventWithParams("600222", map, false);
        }
    };
    //分享使用
    private int shareType = 0; //1:微信 2：朋友圈 3：qq 4：qq空间
    /**
     * Logs the share outcome using shareType set in shareDialogListener; only completion finishes
     * the publish flow.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");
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
            // Broadcasts that homework was assigned and changed, then closes the fragments, the
            // same steps the non-share branch of onGet takes.
            ActionUtils.sendAssignHomeworkSucceed();
            ActionUtils.sendHomeworkChange();
            removeAllFragment();
        }

        // Error only logs "600224"; the page stays open so the teacher can try again.
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");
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

        // Cancel only logs "600225" and leaves the page open.
        @Override
        public void onCancel(Platform platform, int i) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");
            if (shareType == 1) {
                map.put("shareType", "微信");
            } else if (shareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (shareType == 3) {
                map.put("shareType", "QQ");
            } else if (shareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600225", map, false);
        }
    };

    /**
     * Bottom share sheet that touches outside cannot close, so the teacher must pick a target or
     * use the dialog's own controls.
     */
    private void showShareDialog() {
        NewShareDialog shareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        shareDialog.setOnShareDialogListener(shareDialogListener);
        shareDialog.setShareTip("分享活动通知到家长群，鼓励孩子参与");
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.show(this);
    }

}
