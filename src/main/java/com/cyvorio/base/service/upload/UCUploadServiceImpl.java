/*
 * Fetches upload settings from getUploadInfoUrl and posts the file to the returned uploadUrl, with
 * the authorization value as an extra form field. It returns the downloadUrl that came with the
 * settings.
 */
package com.cyvorio.base.service.upload;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;

import org.json.JSONObject;

/**
 * UCloud 上传：从应用服务取上传设置（data 中的 uploadUrl、authorization 与 downloadUrl），
 * 再把文件以表单上传到 uploadUrl，地址为 downloadUrl
 */
public abstract class UCUploadServiceImpl extends BaseUploadService {

    public abstract String getUploadInfoUrl();

    /** 上传设置 */
    public static class UCloudUploadInfo extends BaseObject {
        public String uploadUrl;
        public String authorization;
        public String downloadUrl;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                uploadUrl = data.optString("uploadUrl");
                authorization = data.optString("authorization");
                downloadUrl = data.optString("downloadUrl");
            }
        }
    }

    /**
     * The task is not used here; since this method is public and not final, a subclass can
     * override it to fetch settings per task.
     */
    public UCloudUploadInfo requestUploadInfo(UploadTask task) {
        return new DataAcquirer<UCloudUploadInfo>().get(getUploadInfoUrl(), new UCloudUploadInfo());
    }

    @Override
    protected String doUpload(UploadTask task, UploadListener listener) throws UploadException {
        UCloudUploadInfo info = requestUploadInfo(task);
        // A null result, an unavailable result or an empty uploadUrl all fail with ERROR_AUTH
        // before any file is read.
        if (info == null || !info.isAvailable() || TextUtils.isEmpty(info.uploadUrl)) {
            throw new UploadException(ERROR_AUTH, "no upload info");
        }
        // The upload response is discarded, since postFile has already thrown on failure.
        postFile(info.uploadUrl, task, listener, new KeyValuePair("Authorization", info.authorization));
        return info.downloadUrl;
    }
}
