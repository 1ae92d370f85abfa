/*
 * Models one English question and adds its extra fields on top of QuestionInfo. The JSON
 * constructor first lets the parent read the object, then reads section, pack, role and numbering
 * keys. It then branches on the inherited questionType: types 50 to 53 parse the question text as
 * a phonics description and the right answer into answerList, and type 53 also builds choiceList.
 * Type 65 reads an English audio address out of the question text. The nested static classes carry
 * the parsed pieces: role users, phonics data, answers, choices and drop slots.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.commons.xutils.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnQuestionInfo extends QuestionInfo {
    /**
     * 第四层知识点id
     **/
    public String fourthSectionId;
    /**
     * 第四层知识点名称
     **/
    public String fourthSectionName;
    /**
     * 第三层知识点id
     **/
    public String thirdSectionId;
    /**
     * 第三层知识点名称
     **/
    public String thirdSectionName;
    /**
     * 小题类型名称
     **/
    public String questionTypeName;
    /**
     * 子题组名称
     **/
    public String subGroupName;
    /**
     * 小题试题集id
     **/
    public String questionPackId2;
    /**
     * 小题试题集名称
     **/
    public String questionPackName;
    /**
     * 衔接角色名称
     **/
    public String role;
    public boolean isMine;
    /**
     * 衔接多人开合成的音频地址
     **/
    public String partnerAudioUrl;
    public String assignedRoles;
    /**
     * 题号编号=章节下面的序号
     **/
    public int paperQuestionNo;

    /**
     * 是否父子单元
     **/
    public boolean hasParent = false;

    /**
     * 其他属性 **
     */
    public boolean hasAudio;
    /**
     * 关联小题的index
     **/
    public int subQuestionIndex;
    /**
     * 关联小题的数量
     **/
    public int subQuestionCount;

    /**
     * 英文音频地址
     **/
    public String englishAudio;

    public int maxScore;

    public long startOffset;
    public long endOffset;
    public UserInfo partnerInfo;
    public UserInfo authorInfo;
    public PhonicsInfo phonicsInfo;
    public String partnerName;
    /**
     * Both lists start out empty so the constructor can append to them. For type 53 the
     * constructor replaces choiceList with the list that countBlanks returns.
     */
    public List<PhonicsAnswerInfo> answerList = new ArrayList<>();
    public List<PhonicsChoiceInfo> choiceList = new ArrayList<>();

    public List<String> tagList;
    public long startTime;
    public long endTime;

    public int selectedCount;
    public long updateTime;

    /** 作答内容 */
    public String answer;
    /** 录音文件 */
    public String audioPath;
    public boolean isRecorded;
    public long costTime;
    public String groupId;
    public QuestionGroup questionGroup;
    public int sameTypeIndex;
    public String typeName;
    public String themeTitle;
    /** 配音：配角音轨 */
    public String partnerImage;
    /** 角色互换 */
    public boolean isExchange;

    /** 题组：组内各题按题目 ID */
    public static class QuestionGroup implements Serializable {
        /**
         * Maps question IDs to the questions inside one group.
         */
        public HashMap<String, EnQuestionInfo> questionMap;
    }
    public String questionTitle2;
    public String audioUrl2;
    public String questionTypeName2;

    public EnQuestionInfo() {

    }

    /**
     * The type checks below read questionType, question and rightAnswer after super(jsonObject)
     * has run, so they see the values the parent left in those fields. A null object leaves every
     * field here at its default.
     */
    public EnQuestionInfo(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            fourthSectionId = jsonObject.optString("fourthLevelCourseSectionId");
            fourthSectionName = jsonObject.optString("fourthLevelCourseSectionName");
            thirdSectionId = jsonObject.optString("thirdLevelCourseSectionId");
            thirdSectionName = jsonObject.optString("thirdLevelCourseSectionName");
            questionTypeName = jsonObject.optString("questionTypeName");
            subGroupName = jsonObject.optString("subGroupName");
            questionPackId2 = jsonObject.optString("questionPackId");
            questionPackName = jsonObject.optString("questionPackName");
            role = jsonObject.optString("role");
            isMine = jsonObject.optBoolean("isMine");
            partnerAudioUrl = jsonObject.optString("partnerAudioUrl");
            assignedRoles = jsonObject.optString("assignedRoles");
            paperQuestionNo = jsonObject.optInt("paperQuestionNo");
            // Any nonzero int counts as true. A missing key gives 0, which makes it false.
            hasParent = jsonObject.optInt("hasParent") != 0;

            // Phonics types only. If the question text is not a JSON object, the JSONException
            // skips the rest of this block, so phonicsInfo stays null and no answers are parsed.
            if (isPhonicsType(questionType)) {
                try {
                    JSONObject obj = new JSONObject(question);
                    phonicsInfo = new PhonicsInfo(obj);
                    if (!TextUtils.isEmpty(rightAnswer)) {
                        // Type 53 keeps the raw right-answer text as one answer's extraLabel
                        // without parsing it. Its choices come from the separate questionItem key.
                        if (questionType == 53) {
                            PhonicsAnswerInfo answerInfo = new PhonicsAnswerInfo();
                            answerInfo.extraLabel = rightAnswer;
                            answerList.add(answerInfo);
                            choiceList = countBlanks(jsonObject.optString("questionItem"));
                        } else {
                            // The other phonics types expect rightAnswer to be a JSON array.
                            // parseAnswers2 appends one entry per element to answerList.
                            parseAnswers2(rightAnswer);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Type 65 keeps only english_audio from the question JSON. Invalid JSON leaves
            // englishAudio null.
            if (questionType == 65) {
                try {
                    JSONObject obj = new JSONObject(question);
                    englishAudio = obj.optString("english_audio");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析角色信息
     */
    public static class UserInfo implements Serializable {
        /**
         * Built from a role object. A null json leaves every field at its default: null strings,
         * gender 0 and isSystem false.
         */
        public String studentId;
        public String name;
        public String cartonAvatar;
        public String avatar;
        public int gender;
        public boolean isSystem;
        public String assignedRoles;

        public UserInfo() {

        }

        public UserInfo(JSONObject json) {
            if (json != null) {
                studentId = json.optString("studentId");
                name = json.optString("name");
                cartonAvatar = json.optString("cartonAvatar");
                avatar = json.optString("avatar");
                gender = json.optInt("gender");
                isSystem = json.optBoolean("isSystem");
                assignedRoles = json.optString("assignedRoles");
            }
        }
    }


    /***
     * 解析拼读题的选项列表
     */
    public static List<PhonicsChoiceInfo> countBlanks(String jsonString) {
        // Null or empty input gives a new empty list. Otherwise the input must be a JSON array of
        // objects.
        if (TextUtils.isEmpty(jsonString)) {
            return new ArrayList<>();
        }
        List<PhonicsChoiceInfo> choiceList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Elements that are not objects are skipped, so the result can be shorter than the
                // array.
                if (jsonObject == null) {
                    continue;
                }
                PhonicsChoiceInfo choiceInfo = new PhonicsChoiceInfo();
                // The code comes from whichever of the keys code, id or itemCode
                // JsonUtils.optFirstString picks, in that order of preference.
                choiceInfo.code = JsonUtils.optFirstString(jsonObject, "code", "id", "itemCode");
                // The item content is itself a JSON string that gets parsed again into type, text
                // and image_url. If that string is not valid JSON, the exception ends the loop:
                // this item and every later one are dropped, and earlier ones are kept.
                String content = JsonUtils.optFirstString(jsonObject, "item", "content", "questionItem");
                if (!TextUtils.isEmpty(content)) {
                    jsonObject = new JSONObject(content);
                    choiceInfo.parse(jsonObject);
                }
                choiceList.add(choiceInfo);
            }

        } catch (Exception e) {
            // Whatever was collected before the failure is still returned.
            e.printStackTrace();

        }
        return choiceList;
    }

    /***
     * 解析拼读题答案
     */
    public List<PhonicsAnswerInfo> parseAnswers2(String jsonString) {
        // Empty input returns a fresh empty list and leaves the answerList field untouched.
        if (TextUtils.isEmpty(jsonString)) {
            return new ArrayList<PhonicsAnswerInfo>();
        }
        ArrayList<PhonicsAnswerInfo> phonicsAnswerList = new ArrayList<PhonicsAnswerInfo>();
        try {
            JSONArray items = new JSONArray(jsonString);
            for (int i = 0; i < items.length(); i++) {
                // A null element still adds a PhonicsAnswerInfo, because its constructor returns
                // early and leaves every field null.
                JSONObject itemObj = items.optJSONObject(i);
                PhonicsAnswerInfo phonicsAnswerInfo = new PhonicsAnswerInfo(itemObj);
                // Results are appended to the instance's answerList, so entries already in that
                // list stay ahead of the new ones.
                this.answerList.add(phonicsAnswerInfo);
            }
        } catch (JSONException e) {
            LogUtil.d("getAnswers", "json=" + jsonString);
            e.printStackTrace();
        }
        // Returns the answerList field itself. Callers share it with this object rather than
        // getting a copy.
        return answerList;
    }

    //是否是拼读类型
    public boolean isPhonicsType(int type) {
        // Types 50 through 53 inclusive are phonics types. Every other value returns false.
        return type == 50 || type == 51 || type == 52 || type == 53;
    }

    public static class PhonicsInfo implements Serializable {
        public String text;
        public String mainPhonics;
        public String imageUrl;
        public String audioUrl;
        public String type;
        public List<Integer> mainPhonicsPosition;

        public List<PhonicsAnswerInfo> phonicsList;
        public boolean hasItemList;

        /**
         * A null json leaves every field null. mainPhonicsPosition and phonicsList also stay null
         * when their keys are absent, which is different from an empty list.
         */
        public PhonicsInfo(JSONObject json) {
            if (json != null) {
                text = json.optString("text");
                mainPhonics = json.optString("main_phonics");
                imageUrl = json.optString("image_url");
                audioUrl = json.optString("audio_url");
                type = json.optString("type");

                // optInt turns a non-numeric entry into 0. For example, [2,"x",5] becomes [2,0,5].
                JSONArray jsonArray = json.optJSONArray("main_phonics_position");
                if (jsonArray != null) {
                    mainPhonicsPosition = new ArrayList<Integer>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int position = jsonArray.optInt(i);
                        mainPhonicsPosition.add(position);
                    }
                }

                // phonics_list is used first. item_list is read only when phonics_list is absent
                // or is not an array.
                jsonArray = json.optJSONArray("phonics_list");
                if (jsonArray == null) {
                    jsonArray = json.optJSONArray("item_list");
                }
                if (jsonArray != null) {
                    phonicsList = new ArrayList<PhonicsAnswerInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObj = jsonArray.optJSONObject(i);
                        // Non-object entries are skipped, so indexes in phonicsList may not match
                        // indexes in the source array.
                        if (itemObj == null) {
                            continue;
                        }
                        PhonicsAnswerInfo phonicsAnswerInfo = new PhonicsAnswerInfo(itemObj);
                        phonicsList.add(phonicsAnswerInfo);
                    }
                }
            }

        }
    }

    /***
     * 拼读答案
     */
    public static class PhonicsAnswerInfo implements Serializable {
        public String text;
        public String audioUrl;
        public String image;
        public List<Integer> position;

        public boolean selected;

        public String extraLabel;

        public PhonicsAnswerInfo() {

        }

        /**
         * A null json returns early, so every field stays null and selected stays false.
         */
        public PhonicsAnswerInfo(JSONObject json) {
            if (json == null) {
                return;
            }
            text = json.optString("text");
            audioUrl = json.optString("audio_url");
            image = json.optString("image");
            // position stays null when the key is missing or is not an array. Non-numeric entries
            // become 0.
            JSONArray astr = json.optJSONArray("position");
            if (astr != null) {
                position = new ArrayList<Integer>();
                for (int i = 0; i < astr.length(); i++) {
                    position.add(astr.optInt(i));
                }
            }
        }
    }

    /***
     * 拼读选项
     */
    public static class PhonicsChoiceInfo implements Serializable {
        public String code;
        public String type;
        public String text;
        public String imageUrl;

        /**
         * Does nothing for null. The code field is not touched here; countBlanks sets it
         * separately.
         */
        public void parse(JSONObject json) {
            if (json != null) {
                type = json.optString("type");
                text = json.optString("text");
                imageUrl = json.optString("image_url");
            }
        }
    }

    /***
     * 拼读图片填空
     */
    public static class PhonicsDropInfo implements Serializable {
        /**
         * Plain holder for one drop slot: id, index, text and whether something has been dropped
         * into it.
         */
        public String dropId;
        public int dropIndex;
        public String dropText;

        public boolean dropped;
    }


}
