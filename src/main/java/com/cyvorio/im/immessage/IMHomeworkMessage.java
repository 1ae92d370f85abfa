/*
 * Message carrying a homework, match or exam card, serialized as JSON in the "message" attribute
 * of a text EMMessage whose body is "0". The outgoing constructor writes the item's JSON; on read,
 * the first call to getHomeworkItem, getMessageTypeCode or getDisplayText parses it into
 * homeworkItem, and later calls reuse that result. getContentText then picks the id that matches
 * the item's messageType.
 */
package com.cyvorio.im.immessage;

import com.hyphenate.chat.EMMessage;
import com.cyvorio.im.utils.HomeworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IMHomeworkMessage extends IMUIMessage {

    /**
     * Null until first parsed; after that, changes to the message attribute are not seen.
     */
    private IMHomeworkItem homeworkItem;

    public IMHomeworkMessage(EMMessage message) {
        super(message);
    }

    public IMHomeworkMessage(IMHomeworkMessage.IMHomeworkItem item, String to, boolean isGroup) {
        // super(null) leaves no message, so this constructor builds its own below.
        super(null);
        this.group = isGroup;
        // The body text is the fixed string "0"; the real payload lives in attributes.
        message = EMMessage.createTxtSendMessage("0", to);
        // This is "message_type_homework", the key IMMessageUtil switches on to rebuild this
        // class.
        message.setAttribute("message_type", getMessageType());

        // The group flag is also stored on the message as a boolean attribute.
        message.setAttribute("conversation_type", isGroup);
        message.setAttribute("message", item.toJson());
        if (isGroup) {
            // Without GroupChat the message goes as a one-to-one chat to the recipient.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
    }

    public IMHomeworkMessage(EMMessage message, boolean group) {
        super(message, group);
    }

    public String getContentText() {
        // getMessageTypeCode parses the item first when needed, so homeworkItem is non-null below;
        // the int goes to a String and back, e.g. 4 becomes "4" and then 4 again.
        int messageType = Integer.parseInt(getMessageTypeCode());
        String contentText = "";

        // 3 picks homeworkId, 4 matchId and 5 examId; any other value, including 0 from a missing
        // key, falls back to homeworkId.
        switch (messageType) {
            case 3:
                contentText = homeworkItem.homeworkId;
                break;
            case 4:
                contentText = homeworkItem.matchId;
                break;
            case 5:
                contentText = homeworkItem.examId;
                break;
            default:
                contentText = homeworkItem.homeworkId;
                break;
        }
        return contentText;
    }

    public String getMessageTypeCode() {
        if (homeworkItem == null) {
            parseItem();
        }
        return String.valueOf(homeworkItem.messageType);
    }

    private void parseItem() {
        homeworkItem = new IMHomeworkItem();
        // A missing attribute yields "", which makes the JSONObject constructor throw; parseJson
        // catches that and leaves every field at its default (null strings, zero numbers).
        String messageJson = message.getStringAttribute("message", "");
        homeworkItem.parseJson(messageJson);
    }

    public IMHomeworkItem getHomeworkItem() {
        if (homeworkItem == null) {
            parseItem();
        }
        return homeworkItem;
    }

    @Override
    public String getDisplayText() {
        if (homeworkItem == null) {
            parseItem();
        }
        StringBuffer sb = new StringBuffer();
        // Shows subject name and type name inside square brackets, both looked up in HomeworkUtils
        // from the parsed fields.
        sb.append("[" + HomeworkUtils.getSubjectName(homeworkItem.subject) + HomeworkUtils.getHomeworkTypeName(homeworkItem.homeworkType, homeworkItem.questionType, homeworkItem.matchType, homeworkItem.subject) + "]");
        return sb.toString();
    }

    @Override
    public String getMessageType() {
        return "message_type_homework";
    }


    /**
     * 作业Model
     */
    public static class IMHomeworkItem {
        public String subject;
        public String homeworkId;
        public String homeworkType;
        public String questionType;
        public String matchType;
        public String className;
        public String sectionName;
        public String classId;
        public String matchId;
        public String matchName;
        public String examId;
        public String examTitle;
        public int examArea;
        /**
         * Selects which id getContentText returns.
         */
        public int messageType;
        public int sourceType;
        public String title;
        public String questionCount;
        public long endTime;
        public String levelCount;
        public int examDuration;

        /**
         * JSONObject.put with a null value removes the key, so null string fields are left out and
         * come back as empty strings through parseJson.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("subject", subject);
                jsonObject.put("homeworkId", homeworkId);
                jsonObject.put("homeworkType", homeworkType);
                jsonObject.put("questionType", questionType);
                jsonObject.put("matchType", matchType);
                jsonObject.put("className", className);
                jsonObject.put("sectionName", sectionName);
                jsonObject.put("classId", classId);
                jsonObject.put("matchId", matchId);
                jsonObject.put("matchName", matchName);
                jsonObject.put("examId", examId);
                jsonObject.put("examTitle", examTitle);
                jsonObject.put("examArea", examArea);
                jsonObject.put("messageType", messageType);
                jsonObject.put("sourceType", sourceType);
                jsonObject.put("title", title);
                jsonObject.put("questionCount", questionCount);
                jsonObject.put("endTime", endTime);
                jsonObject.put("levelCount", levelCount);
                jsonObject.put("examDuration", examDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * optString gives "" and optInt or optLong give 0 for missing keys; malformed input throws
         * in the constructor before any assignment, so every field keeps its previous value.
         */
        public void parseJson(String HomeworkMessage) {
            try {
                JSONObject jsonObject = new JSONObject(HomeworkMessage);
                subject = jsonObject.optString("subject");
                homeworkId = jsonObject.optString("homeworkId");
                homeworkType = jsonObject.optString("homeworkType");
                questionType = jsonObject.optString("questionType");
                matchType = jsonObject.optString("matchType");
                className = jsonObject.optString("className");
                sectionName = jsonObject.optString("sectionName");
                classId = jsonObject.optString("classId");
                matchId = jsonObject.optString("matchId");
                matchName = jsonObject.optString("matchName");
                examId = jsonObject.optString("examId");
                examTitle = jsonObject.optString("examTitle");
                examArea = jsonObject.optInt("examArea");
                messageType = jsonObject.optInt("messageType");
                sourceType = jsonObject.optInt("sourceType");
                title = jsonObject.optString("title");
                questionCount = jsonObject.optString("questionCount");
                endTime = jsonObject.optLong("endTime");
                levelCount = jsonObject.optString("levelCount");
                examDuration = jsonObject.optInt("examDuration");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
