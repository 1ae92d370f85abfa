/*
 * Parses a reply whose "data" holds two arrays: "answerInfo" becomes
 * EnglishOfflineDictationAnswerInfo entries in answers, and "questionList" becomes
 * MultiHomeworkDetailInfo entries in questions. In each list only the first entry carries the
 * heading "纸质练习", in sectionTitle for answers and in remark for questions, and every later entry
 * gets "". Each answer's "ocrResult" is decrypted with EncryptUtils and read as a JSON array of
 * marks. Each mark becomes a Point holding a box, whether it is wrong, and feedback values, and
 * wrongPointCount tallies the wrong marks.
 */
package com.cyvorio.rc.teacher.modules.beans;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.utils.EncryptUtils;

import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineStudentEnglishOfflineDictationInfo extends OnlineStudentWorkInfo {
    public ArrayList<MultiHomeworkDetailInfo> questions = new ArrayList<>();
    public List<EnglishOfflineDictationAnswerInfo> answers = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        // A null reply sets neither the error code nor either list.
        if (jsonObject != null) {
            // The answer's code is read as BaseObject.parse reads it; the maths parse of the parent
            // does not fit this "data" object.
            rawResult = jsonObject.optString("code", null);
            setErrorCode("0".equals(rawResult) ? ERROR_NONE : ERROR_SERVER);
            JSONObject jsonObj = jsonObject.optJSONObject("data");
            if (jsonObj != null && jsonObj.has("answerInfo")) {
                JSONArray data = jsonObj.optJSONArray("answerInfo");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.optJSONObject(i);
                        addAnswer(item, i == 0 ? "纸质练习" : "");
                    }
                }
            }
            if (jsonObj != null && jsonObj.has("questionList")) {
                JSONArray questionList = jsonObj.optJSONArray("questionList");
                if (questionList != null && questionList.length() > 0) {
                    for (int j = 0; j < questionList.length(); j++) {
                        JSONObject q = questionList.optJSONObject(j);
                        addQuestion(q, j == 0 ? "纸质练习" : "");
                    }
                }
            }
        }
    }

    /**
     * Subclasses may override these two hooks to change how each entry is built or titled; parse
     * calls them in array order with the heading only for index 0.
     */
    protected void addAnswer(JSONObject item, String sectionName) {
        EnglishOfflineDictationAnswerInfo info = new EnglishOfflineDictationAnswerInfo(item);
        info.sectionTitle = sectionName;
        answers.add(info);
    }

    protected void addQuestion(JSONObject q, String sectionName) {
        MultiHomeworkDetailInfo info = new MultiHomeworkDetailInfo(q);
        info.remark = sectionName;
        questions.add(info);
    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing result object.
     */
    public class EnglishOfflineDictationAnswerInfo {
        public String imgUrl;
        public String modelName;
        public String imgId;

        public String answerId;
        public String studentId;
        public String homeworkId;
        public String totalCount;
        public String correctCount;
        public String errorCount;
        public String rightRate;
        public String ocrResult;
        public String feedback;
        public String status;
        public String picUrl;
        public String addTime;
        public String updateTime;
        /**
         * Stays null when the element has no "ocrResult" key or when the decrypted text is not a
         * JSON array. Otherwise it is created before the loop, so an empty array gives an empty,
         * non-null list.
         */
        public ArrayList<Point> points;
        public String sectionTitle;
        /**
         * Counts marks whose "answer" is anything other than 1, including a missing "answer", for
         * which optInt gives 0.
         */
        public int wrongPointCount = 0;

        public EnglishOfflineDictationAnswerInfo(JSONObject item) {
            answerId = item.optString("id");
            studentId = item.optString("studentId");
            homeworkId = item.optString("homeworkId");
            totalCount = item.optString("totalCount");
            correctCount = item.optString("correctCount");
            errorCount = item.optString("errorCount");
            rightRate = item.optString("rightRate");
            ocrResult = item.optString("ocrResult");
            feedback = item.optString("feedback");
            status = item.optString("status");
            picUrl = item.optString("picUrl");
            addTime = item.optString("addTime");
            updateTime = item.optString("updateTime");
            imgUrl = item.optString("imgUrl");
            modelName = item.optString("modelName");
            imgId = item.optString("imgId");

            try {
                if (item.has("ocrResult")) {
                    // The field ocrResult keeps the raw value read above; only this decrypted copy
                    // is parsed into points.
                    String strPoint = EncryptUtils.decrypt(item.optString("ocrResult")).toString();
                    JSONArray pointData = new JSONArray(strPoint);
                    if (points == null) {
                        points = new ArrayList<>();
                    }
                    // getJSONObject throws for an element that is not an object, and the catch
                    // below ends the loop there. Points added before that element stay in the
                    // list, and wrongPointCount matches them.
                    for (int i = 0; i < pointData.length(); i++) {
                        JSONObject point = pointData.getJSONObject(i);
                        JSONObject optItem = pointData.optJSONObject(i);
                        Point p = new Point();
                        JSONArray array = optItem.optJSONArray("pos");
                        // A missing "pos" becomes an empty array, so the four optDouble calls give
                        // NaN instead of throwing. Example: pos [10, 20, 110, 60] gives left 10,
                        // top 20, right 110 and bottom 60.
                        if (array == null) {
                            array = new JSONArray();
                        }
                        p.left = (float) array.optDouble(0);
                        p.top = (float) array.optDouble(1);
                        p.right = (float) array.optDouble(2);
                        p.bottom = (float) array.optDouble(3);
                        // selected marks a wrong item: answer 1 gives false, and 0, an absent key
                        // or any other value gives true.
                        p.selected = (optItem.optInt("answer") != 1);
                        if (p.selected) {
                            wrongPointCount++;
                        }
                        // Point fields carry feedback data: reason goes to text, knowName to
                        // label, reasonex to imageUri, feedback to index, feedbackEnglish to width
                        // and subject to height. An absent key leaves that field at Point's
                        // default.
                        if (optItem.has("reason")) {
                            p.text = optItem.optString("reason");
                        }
                        if (optItem.has("knowName")) {
                            p.label = optItem.optString("knowName");
                        }
                        if (optItem.has("reasonex")) {
                            p.imageUri = optItem.optString("reasonex");
                        }
                        if (optItem.has("feedback")) {
                            p.index = optItem.optInt("feedback");
                        }
                        if (optItem.has("feedbackEnglish")) {
                            p.width = optItem.optInt("feedbackEnglish");
                        }
                        if (optItem.has("subject")) {
                            p.height = optItem.optInt("subject");
                        }
                        // An optional "content" object supplies path from its "data" and type from
                        // its "rightAnswer".
                        JSONObject pic = optItem.optJSONObject("content");
                        if (pic != null) {
                            p.path = pic.optString("data");
                            p.type = pic.optString("rightAnswer");
                        }
                        points.add(p);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }


}
