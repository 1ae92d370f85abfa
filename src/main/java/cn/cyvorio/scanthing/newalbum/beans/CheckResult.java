/*
 * Parses a check-results response whose "data" field holds an encrypted string. That string is
 * decrypted and parsed again as JSON. The task id, status and counts are read from it, and a
 * TaskDetail is built for each entry of its "taskDetail" array. Each TaskDetail turns its "result"
 * entries into Point boxes and counts the ones marked wrong.
 */
package cn.cyvorio.scanthing.newalbum.beans;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.utils.EncryptUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckResult extends BaseObject {

    public int taskId;
    public int status;
    public int completeCnt;
    public int totalCnt;
    public List<TaskDetail> taskDetails;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The decrypted value is turned into a string before it is parsed as JSON.
        String data = EncryptUtils.decrypt(jsonObject.optString("data")).toString();
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the decrypted text is not valid JSON, the method returns here. The counters keep
            // their earlier values and taskDetails is left as it was.
            return;
        }
        if(jsonObject == null)
            return;
        taskId = jsonObject.optInt("taskId");
        status = jsonObject.optInt("status");
        totalCnt = jsonObject.optInt("totalCnt");
        completeCnt = jsonObject.optInt("completeCnt");
        JSONArray array = jsonObject.optJSONArray("taskDetail");
        // A new list is made on every parse, so results from an earlier parse are replaced, not
        // added to.
        taskDetails = new ArrayList<>();
        for(int i = 0;i < array.length();i++){
            taskDetails.add(new TaskDetail(array.optJSONObject(i)));
        }
    }

    public static class TaskDetail {
        /**
         * Status 4 is only the default for the no-argument constructor. The JSON constructor
         * always overwrites it.
         */
        public int status = 4;
        public int imageId;
        public int wrongCount = 0;
        public List<ImgResult> imgResults;
        public List<Point> points;
        public TaskDetail(){

        }
        public TaskDetail(JSONObject object){
            status = object.optInt("status");
            // A status of -1 from the server is stored as 3.
            if(status == -1)
                status = 3;
            imageId = object.optInt("imgId");
            JSONArray array = object.optJSONArray("result");
            imgResults = new ArrayList<>();
            points = new ArrayList<>();
            // Each result entry gives one Point and one ImgResult that shares that same Point, so
            // points and imgResults stay the same length and order.
            for(int j = 0;j < array.length();j++){
                JSONObject obj = array.optJSONObject(j);
                ImgResult rs = new ImgResult();
                Point point = new Point();
                JSONArray pos = obj.optJSONArray("pos");
                // The "pos" array is read by position: left, top, right, bottom.
                point.left = (float)pos.optDouble(0);
                point.top = (float)pos.optDouble(1);
                point.right = (float)pos.optDouble(2);
                point.bottom = (float)pos.optDouble(3);
                rs.answer = obj.optInt("answer");
                // An answer of 1 counts as correct. Any other value marks the box as selected and
                // adds to wrongCount, so answers 1, 0, 2 give a wrongCount of 2.
                point.selected = rs.answer != 1;
                if(point.selected)
                    wrongCount++;
                // Optional keys only overwrite the Point's defaults when they are present. Note
                // that feedback, feedbackEnglish and subject are stored in index, width and
                // height.
                if(obj.has("reason"))
                    point.text = obj.optString("reason");
                if(obj.has("knowName"))
                    point.label = obj.optString("knowName");
                if (obj.has("reasonex")) {
                    point.imageUri = obj.optString("reasonex");
                }
                if (obj.has("feedback")) {
                    point.index = obj.optInt("feedback");
                }
                if (obj.has("feedbackEnglish")) {
                    point.width = obj.optInt("feedbackEnglish");
                }
                if (obj.has("subject")) {
                    point.height = obj.optInt("subject");
                }
                // The content object's data and rightAnswer become the point's path and type.
                JSONObject content = obj.optJSONObject("content");
                point.path = content.optString("data");
                point.type = content.optString("rightAnswer");
                rs.point = point;
                points.add(point);
                imgResults.add(rs);
            }
        }
    }

    public static class ImgResult {
        public Point point;
        public int answer;
    }

}
