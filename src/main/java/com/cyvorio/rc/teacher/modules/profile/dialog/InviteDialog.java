/*
 * Shows an invite prompt whose layout, title and target URL come from the argument bundle. The
 * action view opens a WebFragment on that URL, or on a share URL taken from its query when the URL
 * carries the invite marker. That fragment's finish callback dismisses this dialog, while the
 * close icon dismisses it directly. When the dialog finishes, the DialogManager is asked to show
 * its next dialog.
 */
package com.cyvorio.rc.teacher.modules.profile.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.DialogManager;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.net.URLDecoder;
import java.util.Hashtable;

public class InviteDialog extends FrameDialog implements View.OnClickListener {
    private View contentView;
    private String titleText;
    private String urlText;

    @Override
    public View onCreateView(Bundle bundle) {
        // The task layout is the default, and a "type" of "authentication" switches to the
        // authentication layout. With a null bundle the default stays and titleText and urlText
        // stay null.
        int layoutId = R.layout.dialog_layout_invite_task;
        if (bundle != null) {
            String type = bundle.getString("type");
            if ("authentication".equals(type)) {
                layoutId = R.layout.dialog_layout_invite_authentication;
            }
            titleText = bundle.getString("title");
            urlText = bundle.getString("url");
        }
        // Both layouts must contain views with the ids action and iv_close, because both are
        // looked up unconditionally.
        contentView = View.inflate(getActivityIn(), layoutId, null);

        contentView.findViewById(R.id.action).setOnClickListener(this);
        contentView.findViewById(R.id.iv_close).setOnClickListener(this);
        return contentView;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.action:
                String web = urlText;
                // urlText must be non-null here, since it comes from the "url" argument. For
                // example, "a?sstTask_inviteTeacher&shareUrlStr=b%2Fc" leads to web being "b/c";
                // if shareUrlStr is absent or empty, the full URL is used.
                if (urlText.contains("sstTask_inviteTeacher")) {
                    Hashtable<String, String> hashtable = parseUrlParams(urlText);
                    if (hashtable != null) {
                        String _web = hashtable.get("shareUrlStr");
                        if (!TextUtils.isEmpty(_web)) {
                            web = _web;
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.TITLE, titleText);
                bundle.putString(WebFragment.WEBURL, web);
                // Fragment.instantiate attaches the bundle as the WebFragment's arguments, which
                // is how it receives the title and URL.
                WebFragment webFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), bundle);
                webFragment.setOnFinishListener(new WebFragment.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        dismiss();
                    }
                });
                showFragment(webFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Splits the query part on '&' and '=' and URL-decodes each key and value as UTF-8. Returns
     * null when there is no '?' or when any pair fails to decode; a pair with a missing value,
     * e.g. "b" in "a=1&b", maps to an empty string.
     */
    public Hashtable<String, String> parseUrlParams(String url) {
        try {
            if (url.indexOf("?") != -1) {
                String getParam = url.substring(0, url.indexOf("?"));
                // Removing the prefix together with its '?' leaves only the query text. For
                // "p?x=1&y=2" that is "x=1&y=2".
                String params = url.replace(getParam + "?", "");
                String[] paramArray = params.split("&");
                Hashtable<String, String> resultHashtable = new Hashtable<String, String>();
                for (int i = 0; i < paramArray.length; i++) {
                    // Only the text between the first and second '=' becomes the value, so "k=a=b"
                    // maps k to "a". When a key repeats, the later pair overwrites the earlier
                    // one.
                    String[] item = paramArray[i].split("=");
                    String key = URLDecoder.decode(item[0], "UTF-8");
                    String value = item.length > 1 ? URLDecoder.decode(item[1], "UTF-8") : "";
                    resultHashtable.put(key, value);
                }
                return resultHashtable;
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void finish() {
        // The next queued dialog is requested before this one finishes through super.finish().
        DialogManager.getInstance().showNextDialog();
        super.finish();
    }
}
