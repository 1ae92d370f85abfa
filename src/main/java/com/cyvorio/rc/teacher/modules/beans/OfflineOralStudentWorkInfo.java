/*
 * Decodes one student's offline oral homework result. The reply's data field is a string that
 * EncryptUtils.decrypt turns into JSON text, which is then parsed into totals and a per-page list
 * of OcrDetailCheckResult. Each page carries image URLs, counts and a list of Point boxes, one per
 * checked question. Point fields are reused to carry the question's position, correctness, reason,
 * knowledge name and answer content. When the decrypted text is not valid JSON nothing is filled,
 * and onTime stays true.
 */
package com.cyvorio.rc.teacher.modules.beans;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.utils.EncryptUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineOralStudentWorkInfo extends BaseObject implements Serializable {
    public int rightCount;
    public int wrongCount;
    public int missedCount;
    public ArrayList<OcrDetailCheckResult> checkResults = new ArrayList<>();
    public boolean submittedOnTime;
    public String submitTime;

    public String addTime;
    public int correctQuestionCount;
    public int errorQuestionCount;
    public int pages;
    public String picUrl;
    public List<Point> points = new ArrayList<>();
    public String rightRate;
    public int totalQuestionCount;
    public boolean onTime = true;

    @Override
    public void parse(JSONObject jSONObject) {
        super.parse(jSONObject);
        // The payload is read as a string, not an object, and is decrypted before any parsing.
        String stringBuffer = EncryptUtils.decrypt(jSONObject.optString("data")).toString();
        LogUtil.d("TAG", "OfflineOralStudentWorkInfo parse() : ..  " + stringBuffer);
        JSONObject jSONObject2 = null;
        // A parse failure is only printed. jSONObject2 stays null and the whole block below is
        // skipped.
        try {
            jSONObject2 = new JSONObject(stringBuffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jSONObject2 != null) {
            this.totalQuestionCount = jSONObject2.optInt("totalQuestionCount");
            this.correctQuestionCount = jSONObject2.optInt("correctQuestionCount");
            this.errorQuestionCount = jSONObject2.optInt("errorQuestionCount");
            this.picUrl = jSONObject2.optString("picUrl");
            this.rightRate = jSONObject2.optString("rightRate");
            this.pages = jSONObject2.optInt("pages");
            this.addTime = jSONObject2.optString("addTime");
            // Only the integer 1 means on time. A missing key gives 0 and sets onTime to false,
            // overriding its default of true.
            this.onTime = jSONObject2.optInt("onTime") == 1;
            missedCount = jSONObject2.optInt("missedCount");
            submittedOnTime = jSONObject2.optBoolean("submittedOnTime");
            submitTime = jSONObject2.optString("submitTime");
            JSONArray optJSONArray = jSONObject2.optJSONArray("ocrResult");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                int length = optJSONArray.length();
                for (int i = 0; i < length; i++) {
                    OcrDetailCheckResult ocrDetailCheckResult = new OcrDetailCheckResult();
                    JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                    ocrDetailCheckResult.imgId = optJSONObject2.optInt("imgId");
                    ocrDetailCheckResult.totalCount = optJSONObject2.optInt("totalCount");
                    ocrDetailCheckResult.rightCount = optJSONObject2.optInt("rightCount");
                    // Wrong answers are derived, not read: totalCount 10 and rightCount 7 give
                    // wrongCount 3.
                    ocrDetailCheckResult.wrongCount = ocrDetailCheckResult.totalCount - ocrDetailCheckResult.rightCount;
                    ocrDetailCheckResult.picUrl = optJSONObject2.optString("picUrl");
                    ocrDetailCheckResult.picUrlMini = optJSONObject2.optString("picUrlMini");
                    ocrDetailCheckResult.pageNo = optJSONObject2.optString("pageNo");
                    // pageNo is kept as a string and read again as an int to decide hasPage. A
                    // missing, zero or non-numeric pageNo gives false.
                    ocrDetailCheckResult.hasPage = optJSONObject2.optInt("pageNo") != 0;
                    ocrDetailCheckResult.isFeedback = optJSONObject2.optInt("isFeedback") == 1;
                    JSONArray optJSONArray2 = optJSONObject2.optJSONArray("result");
                    // A missing result array leaves the page with no points. Each entry must be an
                    // object with a pos array and a content object, because both are read without
                    // a check.
                    for (int i2 = 0; optJSONArray2 != null && i2 < optJSONArray2.length(); i2++) {
                        JSONObject optJSONObject3 = optJSONArray2.optJSONObject(i2);
                        Point point = new Point();
                        JSONArray optJSONArray3 = optJSONObject3.optJSONArray("pos");
                        // pos holds the box as left, top, right, bottom, in that order. A missing
                        // slot reads as NaN.
                        point.left = (float) optJSONArray3.optDouble(0);
                        point.top = (float) optJSONArray3.optDouble(1);
                        point.right = (float) optJSONArray3.optDouble(2);
                        point.bottom = (float) optJSONArray3.optDouble(3);
                        // selected is true for every answer value except 1, including a missing
                        // one.
                        point.selected = optJSONObject3.optInt("answer") != 1;
                        // These optional keys are copied only when present, so absent ones leave
                        // the Point's own defaults in place.
                        if (optJSONObject3.has("reason")) {
                            point.text = optJSONObject3.optString("reason");
                        }
                        if (optJSONObject3.has("knowName")) {
                            point.label = optJSONObject3.optString("knowName");
                        }
                        if (optJSONObject3.has("reasonex")) {
                            point.imageUri = optJSONObject3.optString("reasonex");
                        }
                        if (optJSONObject3.has("feedback")) {
                            point.index = optJSONObject3.optInt("feedback");
                        }
                        if (optJSONObject3.has("feedbackEnglish")) {
                            point.width = optJSONObject3.optInt("feedbackEnglish");
                        }
                        if (optJSONObject3.has("subject")) {
                            point.height = optJSONObject3.optInt("subject");
                        }
                        JSONObject optJSONObject4 = optJSONObject3.optJSONObject("content");
                        // The content object supplies the answer data and the right answer, stored
                        // in path and type.
                        point.path = optJSONObject4.optString("data");
                        point.type = optJSONObject4.optString("rightAnswer");
                        ocrDetailCheckResult.points.add(point);
                    }
                    this.checkResults.add(ocrDetailCheckResult);
                }
            }
        }
    }
}
