/*
 * Reads the image id, task id and storage type from the response's plain "data" object, with no
 * decryption.
 */
package cn.cyvorio.scanthing.newalbum.beans;

import com.solsabex.framework.datacache.BaseObject;

import org.json.JSONObject;

public class UploadImageUrlResultInfo extends BaseObject {
    public int imageId;
    public int taskId;
    public int storageType;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject object = jsonObject.optJSONObject("data");
        // When "data" is missing or is not an object, all three fields stay 0.
        if (object == null) {
            return;
        }
        imageId = object.optInt("imgId");
        taskId = object.optInt("taskId");
        storageType = object.optInt("storageType");
    }
}
