/*
 * Parses the check result for a single image. If "data" is present, it is decrypted and parsed,
 * then the task id is read along with the image id and status of the first "taskDetail" entry.
 * Boxes are only built when that status is 1. Each box is read the same way as in CheckResult,
 * without the -1 status mapping.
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

public class PhotoCheckResult extends BaseObject {

    public int taskId;
    public int imageId;
    public int status = 0;
    public int resultCount;
    public int wrongCount = 0;
    /**
     * Set up at the field, so the list is empty, not null, when no boxes are parsed.
     */
    public List<Point> points = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Without a "data" key, every field keeps its default value.
        if(jsonObject.has("data")){
            String data = EncryptUtils.decrypt(jsonObject.optString("data")).toString();
            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                // The catch does not return. After a parse failure, jsonObject still points at the
                // outer response, and the reads below use that object.
                e.printStackTrace();
            }
            if(jsonObject == null)
                return;
            taskId = jsonObject.optInt("taskId");
            JSONArray array = jsonObject.optJSONArray("taskDetail");
            // Only the first taskDetail entry is used. Any further entries are ignored.
            JSONObject obj = array.optJSONObject(0);
            imageId = obj.optInt("imgId");
            status = obj.optInt("status");
            // Statuses 0 and 2 leave points empty and resultCount at 0.
            if(status == 0) {

            }
            else if(status == 1){
                JSONArray jArray = obj.optJSONArray("result");
                // resultCount is the number of result entries, both right and wrong.
                resultCount = jArray.length();
                for(int i = 0;i < jArray.length();i++){
                    JSONObject jObj = jArray.optJSONObject(i);
                    Point point = new Point();
                    JSONArray jPos = jObj.optJSONArray("pos");
                    point.left = (float)jPos.optDouble(0);
                    point.top = (float)jPos.optDouble(1);
                    point.right = (float)jPos.optDouble(2);
                    point.bottom = (float)jPos.optDouble(3);
                    // An answer of 1 counts as correct. Any other value selects the box and adds
                    // one to wrongCount.
                    point.selected = jObj.optInt("answer") != 1;
                    if(point.selected)
                        wrongCount++;
                    if(jObj.has("reason"))
                        point.text = jObj.optString("reason");
                    if(jObj.has("knowName"))
                        point.label = jObj.optString("knowName");
                    // The optional keys map to the same Point fields as in CheckResult, and each
                    // is only set when present.
                    if (jObj.has("reasonex")) {
                        point.imageUri = jObj.optString("reasonex");
                    }
                    if (jObj.has("feedback")) {
                        point.index = jObj.optInt("feedback");
                    }
                    if (jObj.has("feedbackEnglish")) {
                        point.width = jObj.optInt("feedbackEnglish");
                    }
                    if (jObj.has("subject")) {
                        point.height = jObj.optInt("subject");
                    }
                    // The content object's data and rightAnswer become the point's path and type.
                    JSONObject content = jObj.optJSONObject("content");
                    point.path = content.optString("data");
                    point.type = content.optString("rightAnswer");
                    points.add(point);
                }
            } else if (status == 2) {
            }
        }
    }
}
