/*
 * Implements the homework service by running each server call in an AsyncTask. The request is
 * built and posted in the background, then the result is checked on the main thread, where success
 * either fires an observer event or sends chat messages. sendHomeworkMessageToGroups turns the
 * server's per-class groups into homework, match, exam or notice chat messages through the shared
 * send helper. fetchReadResults asks only about messages that are not finished and not already
 * asked about; the ids it asks about are kept in readMessageIds until clearReadRecords. Null or
 * unavailable responses are dropped with no notification.
 */
package com.cyvorio.rc.teacher.modules.im.services;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.utils.IMsendMessageHelper;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkMessageInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.im.IMUIMessage2;
import com.cyvorio.rc.teacher.modules.im.beans.GroupInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMHomeworkServiceImp implements IMHomeworkService {

    /**
     * Holds the ids already included in a read-result request. The set is synchronized because
     * buildUnreadIds adds to it on a background thread, while clearReadRecords may run on another
     * thread.
     */
    private Set<String> readMessageIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Held only for callers; setGroupList replaces the reference and getGroupList returns it as
     * is.
     */
    private List<GroupInfoBean> groupList = new ArrayList<GroupInfoBean>();

    /**
     * One observer serves the whole lifetime of this service, so listeners added once receive
     * every later event.
     */
    private IMHomeworkObserver observer = new IMHomeworkObserver();

    @Override
    public void refreshHomeworkList() {
        new AsyncTask<Void, Void, BaseObject>(){

            @Override
            protected BaseObject doInBackground(Void... voids) {
                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
                // Posts the literal body "0"; only whether the response is available matters, and
                // its contents are not read.
                BaseObject result = dataAcquirer.post(
                        OnlineServices.getRefreshHomeworkUrl(), "0",
                        new BaseObject());
                return result;
            }

            @Override
            protected void onPostExecute(BaseObject baseObject) {
                super.onPostExecute(baseObject);
                // A null result means the request failed, so listeners are not told.
                if (baseObject != null && baseObject.isAvailable()) {
                    getObserver().notifyHomeworkListChanged();
                }
            }
        }.execute();
    }

    /**
     * 发送作业给班级或者布置作业
     */
    @Override
    public void sendHomeworkMessageToGroups(final int messageType, final List<String> commonId, final List<String> classId) {
        new AsyncTask<Void, Void, OnlineHomeworkMessageInfo>(){

            @Override
            protected OnlineHomeworkMessageInfo doInBackground(Void... voids) {
                // The request body looks like
                // {"messageType":3,"commonIds":["h1","h2"],"classIds":["c1"]}. A JSONException is
                // only printed, so a partly built body is still posted.
                JSONObject object = new JSONObject();
                try {
                    object.put("messageType", messageType);
                    JSONArray commonIds = new JSONArray();
                    for (int i = 0; i < commonId.size(); i++) {
                        commonIds.put(commonId.get(i));
                    }
                    object.put("commonIds", commonIds);
                    JSONArray classIds = new JSONArray();
                    for (int i = 0; i < classId.size(); i++) {
                        classIds.put(classId.get(i));
                    }
                    object.put("classIds", classIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DataAcquirer<OnlineHomeworkMessageInfo> dataAcquirer = new DataAcquirer<OnlineHomeworkMessageInfo>();
                return dataAcquirer.post(OnlineServices.getHomeworkMessageInfoUrl(), object.toString(), new OnlineHomeworkMessageInfo());
            }

            @Override
            protected void onPostExecute(OnlineHomeworkMessageInfo messageInfo) {
                super.onPostExecute(messageInfo);
                // A failed or unavailable response ends here: no chat message is sent and no
                // listener is told.
                if (messageInfo == null || !messageInfo.isAvailable()) {
                    return;
                }
                dispatchHomeworkMessage(messageInfo);
            }
        }.execute();
    }

    /**
     * Runs on the main thread. For each class group in the response, it builds a chat payload by
     * messageType and sends it to that group's chat groupId. Types 3, 4 and 5 become homework
     * messages with sourceType 3, 5 and 4; types 6 to 8 become notices; any other type sends
     * nothing.
     */
    private void dispatchHomeworkMessage(OnlineHomeworkMessageInfo messageInfo) {
        IMsendMessageHelper mMessageHelper = IMsendMessageHelper.getInstance();
        ClassTable mTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        if (messageInfo.classGroups.size() > 0) {
            for (int i = 0; i < messageInfo.classGroups.size(); i++) {
                OnlineHomeworkMessageInfo.HomeworkClassGroup classGroup = messageInfo.classGroups.get(i);
                // The class comes from the local table; if it is missing, the message is still sent,
                // without a class name.
                ClassItem classItem = mTable.findByClassId(classGroup.classId);
                if (classItem == null) {
                    classItem = new ClassItem();
                }

                // Every group in one response uses the same messageType and homeworkItem; only the
                // ids from classGroup differ per group.
                switch (messageInfo.messageType) {
                    case 3:
                        IMHomeworkMessage.IMHomeworkItem oa = new IMHomeworkMessage.IMHomeworkItem();
                        oa.className = classItem.className;
                        oa.homeworkId = classGroup.homeworkId;
                        oa.questionCount = String.valueOf(messageInfo.homeworkItem.questionCount);
                        oa.endTime = messageInfo.homeworkItem.endTime;
                        oa.title = messageInfo.homeworkTitle;
                        oa.homeworkType = String.valueOf(messageInfo.homeworkItem.homeworkType);
                        oa.sourceType = 3;
                        oa.classId = classGroup.classId;
                        oa.messageType = messageInfo.messageType;
                        mMessageHelper.sendHomeworkMessage(classGroup.groupId, oa);
                        break;
                    case 4:
                        //闯关作业
                        OnlineHomeworkInfo.HomeworkMatchesItem matchesInfo = (OnlineHomeworkInfo.HomeworkMatchesItem) messageInfo.homeworkItem;
                        IMHomeworkMessage.IMHomeworkItem matches = new IMHomeworkMessage.IMHomeworkItem();
                        matches.className = classItem.className;
                        matches.matchId = classGroup.matchId;
                        matches.questionCount = String.valueOf(messageInfo.homeworkItem.questionCount);
                        matches.endTime = messageInfo.homeworkItem.endTime;
                        matches.title = messageInfo.homeworkTitle;
                        matches.matchName = matchesInfo.matchName2;
                        matches.levelCount = String.valueOf(matchesInfo.levelCount);
                        matches.sourceType = 5;
                        matches.classId = classGroup.classId;
                        matches.messageType = messageInfo.messageType;
                        mMessageHelper.sendHomeworkMessage(classGroup.groupId, matches);
                        break;
                    case 5:
                        // Likewise, type 5 needs an exam item, and the question count is read from
                        // that exam item.
                        OnlineHomeworkInfo.HomeworkExamItem examInfo = (OnlineHomeworkInfo.HomeworkExamItem) messageInfo.homeworkItem;
                        IMHomeworkMessage.IMHomeworkItem exam = new IMHomeworkMessage.IMHomeworkItem();
                        exam.className = classItem.className;
                        exam.examId = classGroup.examId;
                        exam.examTitle = examInfo.examName;
                        exam.examDuration = examInfo.examDuration;
                        exam.questionCount = String.valueOf(examInfo.questionCount);
                        exam.endTime = messageInfo.homeworkItem.endTime;
                        exam.title = messageInfo.homeworkTitle;
                        exam.sourceType = 4;
                        exam.classId = classGroup.classId;
                        exam.messageType = messageInfo.messageType;
                        mMessageHelper.sendHomeworkMessage(classGroup.groupId, exam);
                        break;
                    case 6:
                    case 7:
                    case 8:
                        FS_ParentDetailContentInfo parentDetailContentInfo = messageInfo.parentContent;
                        // When the response has no parent content, no notice is sent to any group
                        // for types 6 to 8.
                        if (parentDetailContentInfo != null) {
                            IMNoticeMessage.IMNoticeItem item = new IMNoticeMessage.IMNoticeItem();
                            item.text = parentDetailContentInfo.displayText;
                            item.audio = parentDetailContentInfo.audioUrl;
                            // Pictures are copied only when the list is non-empty, so an empty
                            // list leaves the notice item's own default.
                            if (parentDetailContentInfo.pictures != null && parentDetailContentInfo.pictures.size() > 0) {
                                item.pics = parentDetailContentInfo.pictures;
                            }
                            item.noticeId = classGroup.noticeId;
                            item.messageType = messageInfo.messageType;
                            mMessageHelper.sendNoticeMessage(classGroup.groupId, item);
                        }
                        break;
                }
            }
        }
    }

    //布置作业
    @Override
    public void sendHomeworkMessage(final int messageType, final String commonId, final String classId) {
        // Same endpoint and body shape as the batch version, with each id wrapped in a one-element
        // array. Instead of sending chat messages, it hands the response to listeners through
        // notifyHomeworkMessageLoaded.
        new AsyncTask<Void, Void, OnlineHomeworkMessageInfo>(){

            @Override
            protected OnlineHomeworkMessageInfo doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("messageType", messageType);
                    JSONArray commonIds = new JSONArray();
                    commonIds.put(commonId);
                    object.put("commonIds", commonIds);
                    JSONArray classIds = new JSONArray();
                    classIds.put(classId);
                    object.put("classIds", classIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DataAcquirer<OnlineHomeworkMessageInfo> dataAcquirer = new DataAcquirer<OnlineHomeworkMessageInfo>();
                return dataAcquirer.post(OnlineServices.getHomeworkMessageInfoUrl(), object.toString(), new OnlineHomeworkMessageInfo());
            }

            @Override
            protected void onPostExecute(OnlineHomeworkMessageInfo groupAppendInfoBean) {
                super.onPostExecute(groupAppendInfoBean);
                if (groupAppendInfoBean != null && groupAppendInfoBean.isAvailable()) {
                    getObserver().notifyHomeworkMessageLoaded(groupAppendInfoBean);
                }
            }
        }.execute();
    }

    @Override
    public void reportMessageStatus(final String targetId, final IMMessage message) {
        new AsyncTask<Void, Void, BaseObject>(){

            @Override
            protected BaseObject doInBackground(Void... voids) {
                DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
                // Sends the message to the target group through the send-message endpoint with its
                // flag set to true; success fires onHomeworkStatusChanged.
                BaseObject result = dataAcquirer.post(
                        OnlineServices.getSendMessageUrl(true), OnlineServices.buildGroupMessageParams(targetId,message),
                        new BaseObject());
                return result;
            }

            @Override
            protected void onPostExecute(BaseObject baseObject) {
                super.onPostExecute(baseObject);
                if (baseObject != null && baseObject.isAvailable()) {
                    getObserver().notifyHomeworkStatusChanged();
                }
            }
        }.execute();
    }

    @Override
    public void fetchReadResults(final String targetId, final List<IMUIMessage2> messages) {
        new AsyncTask<Void, Void, OnLineIMMessageReadResultList>(){

            @Override
            protected OnLineIMMessageReadResultList doInBackground(Void... voids) {
                // Collecting the ids also records them in readMessageIds before the request is
                // made. If this request fails, those ids are left out of later fetches until
                // clearReadRecords.
                String messageIds = buildUnreadIds(messages);
                // When there are no candidate ids, no request is made; the null result makes
                // onPostExecute skip notifying.
                if (TextUtils.isEmpty(messageIds)) return null;
                DataAcquirer<OnLineIMMessageReadResultList> dataAcquirer = new DataAcquirer<OnLineIMMessageReadResultList>();
                OnLineIMMessageReadResultList result = dataAcquirer.post(
                        OnlineServices.getMessageReadResultUrl(), OnlineServices.getMessageReadResultParams(targetId, messageIds),
                        new OnLineIMMessageReadResultList());
                return result;
            }

            @Override
            protected void onPostExecute(OnLineIMMessageReadResultList result) {
                super.onPostExecute(result);
                if (result != null && result.isAvailable()) {
                    getObserver().notifyReadResultLoaded(result);
                }
            }
        }.execute();
    }

    @Override
    public IMHomeworkObserver getObserver() {
        return observer;
    }

    @Override
    public void setGroupList(List<GroupInfoBean> list) {
        // Stores the caller's list itself, and null is accepted; later changes the caller makes to
        // that list show through getGroupList.
        groupList = list;
    }

    @Override
    public List<GroupInfoBean> getGroupList() {
        return groupList;
    }

    @Override
    public void clearReadRecords() {
        if (readMessageIds != null) {
            readMessageIds.clear();
        }
    }

    @Override
    public void releaseAll() {
    }

    /**
     * Returns the comma-separated ids of messages that still need read results; for example,
     * candidates m1 and m2 give "m1,m2". The result is an empty string when there are none.
     */
    private String buildUnreadIds(List<IMUIMessage2> messages) {
        ArrayList<String> unReadIds = new ArrayList<>();
        try {
            for (IMUIMessage2 message : messages) {
                try {
                    EMMessage emMessage = message.getMessage().getEMMessage();
                    // A missing attribute reads as -1, so a message without an undo count never
                    // matches undoCount == 0 and stays a candidate.
                    int totalCount = emMessage.getIntAttribute("message_total_count", -1);
                    int solveCount = emMessage.getIntAttribute("message_do_count", -1);
                    int undoCount = emMessage.getIntAttribute("message_undo_count", -1);
                    int examStatus = emMessage.getIntAttribute("message_exam_status", -1);
                    int matchesStatus = emMessage.getIntAttribute("message_match_status", -1);

                    // This read has no default value, so a missing messageType throws. The catch
                    // below then only prints the error, and the message falls through to be added
                    // as a candidate.
                    int msgType = emMessage.getIntAttribute("messageType");
                    // finished homework needs no read result
                    if (msgType == 4) {
                        // Match messages (type 4) are skipped only when nothing is left undone and
                        // the match status is 2, and exam messages (type 5) only when exam status
                        // is 3. For example, a type 5 message with undoCount 0 and examStatus 1 is
                        // still requested.
                        if (undoCount == 0 && matchesStatus == 2) continue;
                    } else if (msgType == 5) {
                        if (undoCount == 0 && examStatus == 3) continue;
                    } else {
                        if (undoCount == 0) continue;
                    }
                    // Only messages marked as from the system get past this point; all others are
                    // skipped.
                    if (!message.getMessage().isFromSystem()) continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String messageId = message.getMessage().getMessageId();
                // Ids asked about before are skipped; adding the id here keeps it out of later
                // requests.
                if (readMessageIds.contains(messageId)) continue;
                unReadIds.add(messageId);
                readMessageIds.add(messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < unReadIds.size(); i++) {
            sb.append(unReadIds.get(i));
            // No comma follows the last id, so a single id "m1" gives "m1".
            sb.append(i == unReadIds.size() - 1 ? "" : ",");
        }
        return sb.toString();
    }
}
