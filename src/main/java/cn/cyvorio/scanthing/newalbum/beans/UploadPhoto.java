/*
 * Reads the task id and image id from the response's plain "data" object into an UploadBean.
 * uploadBean stays null when "data" is missing.
 */
package cn.cyvorio.scanthing.newalbum.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class UploadPhoto extends BaseObject {
    public UploadBean uploadBean;
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject object = jsonObject.optJSONObject("data");
        if(object == null)
            return;
        uploadBean = new UploadBean(object);
    }

    /**
     * UploadBean is a non-static inner class, so every instance is tied to the UploadPhoto that
     * made it.
     */
    public class UploadBean{
        public int imageId;
        public int taskId;

        public UploadBean(JSONObject jsonObject){
            taskId = jsonObject.optInt("taskId");
            imageId = jsonObject.optInt("imgId");
        }
    }
}
