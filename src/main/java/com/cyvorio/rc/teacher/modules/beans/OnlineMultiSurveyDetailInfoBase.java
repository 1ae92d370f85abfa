/*
 * Parses the detail of a notice sent to parents. It reads the header fields from data, wraps
 * message in FS_ParentDetailContentInfo, and packs five switches into flags. It also builds the
 * questions with their options and the list of parents who have not read the notice.
 * ResearchQuestion reports its type as the item type for a list adapter that shows several kinds
 * of item. questions and readers are appended to, so a second parse on the same object adds to
 * them.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMultiSurveyDetailInfoBase extends BaseObject implements
        Serializable {

    public String noticeId;
    public String teacherId;
    public String teacherName;
    public String className;
    public String headUrl;
    public String message;
    public FS_ParentDetailContentInfo content;
    public long endTime;
    public int partNum;
    public int unPartNum;
    public int allParentNum;
    public int allStudentNum;

    public int flags;

    public ArrayList<ResearchQuestion> questions = new ArrayList<ResearchQuestion>();
    public ArrayList<Reader> readers = new ArrayList<Reader>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject data = json.optJSONObject("data");
        noticeId = data.optString("noticeId");
        teacherId = data.optString("teacherId");
        teacherName = data.optString("teacherName");
        className = data.optString("className");
        headUrl = data.optString("headUrl");
        message = data.optString("message");
        // content is built from the same raw message string that is stored in message.
        content = new FS_ParentDetailContentInfo(message);
        endTime = data.optLong("endTime");
        partNum = data.optInt("partNum");
        unPartNum = data.optInt("unPartNum");
        allStudentNum = data.optInt("allStudentNum");
        allParentNum = data.optInt("allParentNum");
        // Packs five response fields into flags, one bit each: bit 0 isFinish, bit 1 show, bit 2
        // type, bit 3 isAllMessageRemind, bit 4 isAllPhoneRemind. For example, isFinish 1 plus
        // isAllPhoneRemind 1 gives 17. A value above 1 spills into higher bits, except type, which
        // keeps only its lowest bit. flags is OR-ed into, so bits from an earlier parse on the same
        // instance remain.
        flags |= data.optInt("isFinish") << 0;
        flags |= data.optInt("show") << 1;
        flags |= (data.optInt("type") & 1) << 2;
        flags |= data.optInt("isAllMessageRemind") << 3;
        flags |= data.optInt("isAllPhoneRemind") << 4;


        // Each question object is parsed with its options, in array order; a missing questionList
        // leaves questions as it was.
        JSONArray questionArray = data.optJSONArray("questionList");
        if (null != questionArray) {
            for (int i = 0; i < questionArray.length(); i++) {
                ResearchQuestion researchQuestion = new ResearchQuestion(questionArray.optJSONObject(i));
                questions.add(researchQuestion);
            }
        }

        // Only parents in unReadList are collected, so readers lists the parents who have not read
        // the notice.
        JSONArray readerArray = data.optJSONArray("unReadList");
        if (null != readerArray) {
            for (int i = 0; i < readerArray.length(); i++) {
                Reader reader = new Reader(readerArray.optJSONObject(i));
                readers.add(reader);
            }
        }
    }

    /**
     * 问题题目
     */
    public static final class ResearchQuestion implements MultiItemEntity, Serializable {
        public String id;
        public int type;
        public boolean mustAnswer;
        public int maxOptions;
        public int num;
        public String messageText;
        public String messagePic;
        public ArrayList<Option> options = new ArrayList<>();

        public ResearchQuestion() {
        }

        public ResearchQuestion(JSONObject json) {
            this.id = json.optString("id");
            this.type = json.optInt("type");
            // Only an isMust value of exactly 1 makes the question required; absence or any other
            // value gives false.
            this.mustAnswer = json.optInt("isMust") == 1;
            this.maxOptions = json.optInt("maxOptions");
            this.num = json.optInt("num");
            // message is a nested object. When it is absent, messageText and messagePic stay null
            // rather than "".
            JSONObject messageJson = json.optJSONObject("message");
            if (null != messageJson) {
                this.messageText = messageJson.optString("text");
                this.messagePic = messageJson.optString("pic");
            }
            JSONArray optionArray = json.optJSONArray("options");
            if (null != optionArray) {
                for (int i = 0; i < optionArray.length(); i++) {
                    Option option = new Option(optionArray.optJSONObject(i));
                    options.add(option);
                }
            }
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

    /**
     * 问题选项
     */
    public static final class Option implements Serializable {
        public String optionId;

        public String itemId;
        public String option;
        public String title;
        public double percent;
        public String img;
        public int num;

        public Option() {
        }

        public Option(JSONObject json) {
            this.itemId = json.optString("itemId");
            this.option = json.optString("option");
            this.title = json.optString("title");
            // percent is NaN when the key is absent.
            this.percent = json.optDouble("percent");
            this.img = json.optString("img");
            this.num = json.optInt("num");
            optionId = json.optString("optionId");
        }
    }

    /**
     * 未阅读家长信息
     */
    public static final class Reader implements Serializable {
        public String headPhoto;
        public String userId;
        public String mobile;
        public String name;
        public boolean isMessageRemind;
        public boolean isPhoneRemind;
        public boolean isBound;

        public Reader() {
        }

        public Reader(JSONObject json) {
            this.headPhoto = json.optString("headPhoto");
            this.userId = json.optString("userId");
            this.mobile = json.optString("mobile");
            this.name = json.optString("name");
            // Each of these flags is true only when the integer value is exactly 1.
            this.isBound = 1 == json.optInt("isBind");
            this.isMessageRemind = 1 == json.optInt("isMessageRemind");
            this.isPhoneRemind = 1 == json.optInt("isPhoneRemind");
        }
    }
}
