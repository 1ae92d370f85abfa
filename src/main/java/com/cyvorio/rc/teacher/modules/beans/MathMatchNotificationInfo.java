/*
 * Reads a match notification from a response whose payload sits under "data". After the inherited
 * parse runs, fields are copied only when isAvailable() reports true and the payload is present.
 * Class entries become ClassItem objects with their transfer fields reset, and share types become
 * a list of ints.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 比赛通知信息
 */
public class MathMatchNotificationInfo extends BaseObject implements Serializable {


    public String className;
    public String teacherName;
    public String subject;
    public String matchName;
    public String matchCategory;
    public int matchAnalysisType;
    public String liveId;
    public long pubTime;
    public long endTime;
    public int questionCount;
    public int canLottery;
    public String lotteryUrl;
    public long timeLimit;

    public ArrayList<ClassItem> classItems = new ArrayList<>();

    public List<Integer> shareTypes;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        // This check comes after super.parse. When it fails, or when "data" is missing, every
        // field here keeps its previous value.
        if (isAvailable()) {
            JSONObject object = jsonObject.optJSONObject("data");
            if (object == null) {
                return;
            }

            className = object.optString("className");
            teacherName = object.optString("teacherName");
            subject = object.optString("subject");
            matchName = object.optString("matchName");
            matchCategory = object.optString("matchCategory");
            pubTime = object.optLong("pubTime");
            endTime = object.optLong("endTime");
            questionCount = object.optInt("questionCount");
            canLottery = object.optInt("canLottery");
            lotteryUrl = object.optString("lotteryUrl");
            timeLimit = object.optLong("timeLimit");

            // Entries are appended to classItems, which is created with the object and not cleared
            // here; non-object entries are skipped.
            JSONArray classInfoArray = object.optJSONArray("classInfo");
            if (classInfoArray != null && classInfoArray.length() > 0) {
                for (int i = 0; i < classInfoArray.length(); i++) {
                    JSONObject classInfoObject = classInfoArray.optJSONObject(i);
                    if (classInfoObject != null) {
                        ClassItem item = new ClassItem(classInfoObject);
                        // transferState and transferMode are set to "0" and 0 after construction,
                        // whatever the ClassItem constructor read from the entry.
                        item.transferState = "0";
                        item.transferMode = 0;
                        classItems.add(item);
                    }
                }
            }


            // shareTypes stays null when the key is missing but becomes an empty list for an empty
            // array, so null and empty mean different inputs. optInt turns a non-numeric entry
            // into 0.
            JSONArray shareTypeArray = object.optJSONArray("shareType");
            if(shareTypeArray != null){
                shareTypes = new ArrayList<>();
                for(int i=0; i<shareTypeArray.length(); i++){
                    shareTypes.add(shareTypeArray.optInt(i));
                }
            }

            matchAnalysisType = object.optInt("matchAnalysisType");
            liveId = object.optString("liveId");
        }
    }

}
