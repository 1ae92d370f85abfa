/*
 * Gets an upload token from the token URL, falling back once to the backup URL. It posts the file
 * with that token to UPLOAD_HOST through postFile and joins the returned domain with the key from
 * the upload response.
 */
package com.cyvorio.base.service.upload;

import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;

import org.json.JSONObject;

/**
 * 七牛上传：从应用服务取上传凭证（data 中的 token 与 domain），再把文件以表单上传到七牛，
 * 地址为 domain/key。上传地址经网络层的地址设置可指向本机。
 */
public abstract class QNUploadServiceImpl extends BaseUploadService {

    static final String UPLOAD_HOST = "https://upload.qiniup.com";

    public abstract String getTokenUrl();

    public abstract String getBackupTokenUrl();

    static class TokenInfo extends BaseObject {
        String token;
        String domain;

        /**
         * Token and domain are read from the data object; without it both stay null, and the token
         * check in doUpload fails.
         */
        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                token = data.optString("token");
                domain = data.optString("domain");
            }
        }
    }

    @Override
    protected String doUpload(UploadTask task, UploadListener listener) throws UploadException {
        TokenInfo info = new DataAcquirer<TokenInfo>().get(getTokenUrl(), new TokenInfo());
        if (!info.isAvailable() || TextUtils.isEmpty(info.token)) {
            if (listener != null) {
                // The first failure is reported as a retry with ERROR_AUTH before the backup URL
                // is tried.
                listener.b(task, ERROR_AUTH, info.getErrorDescription(), task.path);
            }
            info = new DataAcquirer<TokenInfo>().get(getBackupTokenUrl(), new TokenInfo());
        }
        if (!info.isAvailable() || TextUtils.isEmpty(info.token)) {
            throw new UploadException(ERROR_AUTH, "no upload token");
        }
        String response = postFile(UPLOAD_HOST, task, listener, new KeyValuePair("token", info.token));
        String key;
        // A response that is not JSON or has no key turns into ERROR_NETWORK.
        try {
            key = new JSONObject(response).getString("key");
        } catch (Exception e) {
            throw new UploadException(ERROR_NETWORK, "bad upload answer");
        }
        // Example: domain "files" and key "abc" give "files/abc".
        return info.domain + "/" + key;
    }
}
