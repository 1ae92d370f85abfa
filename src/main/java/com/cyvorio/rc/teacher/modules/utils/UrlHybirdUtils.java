package com.cyvorio.rc.teacher.modules.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import java.net.URLDecoder;
import java.util.Hashtable;

public class UrlHybirdUtils {   //hybird://method/
    public BaseUIFragment fragment;

    public UrlHybirdUtils(BaseUIFragment fragment){
        this.fragment = fragment;
        bindFragment(fragment);
    }

    public void handleUrl(String url){
        try{
            // Every occurrence of the prefix is removed, not only a leading one. Any failure, such
            // as a null url or a bad % escape rejected by URLDecoder, is caught and logged, so the
            // caller never sees an exception.
            String methodUrl = url.replace("hybird://method/", "");
            Hashtable<String,String> params = null;
            if(methodUrl.contains("?")){
                String method = methodUrl.substring(0, methodUrl.indexOf("?"));
                methodUrl = methodUrl.replace(method+"?","");
                params = new Hashtable<String,String>();
                String[] urlParams = methodUrl.split("&");
                if(urlParams != null && urlParams.length > 0){
                    for(int i=0;i<urlParams.length;i++){
                        // A limit of 2 keeps any later = inside the value, and a pair with no =
                        // gets an empty value. For example, title=A%20B&x gives title "A B" and x
                        // "".
                        String[] keyvalue = urlParams[i].split("=", 2);
                        params.put(URLDecoder.decode(keyvalue[0],"UTF-8"),
                                URLDecoder.decode(keyvalue.length > 1 ? keyvalue[1] : "", "UTF-8"));
                    }
                }
                handleMethod(method, params);
            }else{
                // With no query the params stay null, so openCoinMall returns without doing
                // anything.
                handleMethod(url.replace("hybird://method/", ""), params);
            }
        }catch (Exception e){
            LogUtil.e("UrlHybirdUtils", "handleUrl failed: " + url, e);
        }
    }

    /**
     * Method names match exactly and case-sensitively, and an unknown name does nothing.
     */
    private void handleMethod(String method,Hashtable<String,String> params){
        if(TextUtils.equals("openCoinMall", method)){
            if(params == null){
                return;
            }
            Bundle args = new Bundle();
            args.putString(WebFragment.TITLE, params.get("title"));
            String myUrl = params.get("url");
            myUrl = OnlineServices.appendCommonParams2(myUrl);
            args.putString(WebFragment.WEBURL, myUrl);
            WebFragment webFragment = (WebFragment) Fragment.instantiate(
                    fragment.getActivity(), WebFragment.class.getName(), args);
            fragment.showFragment(webFragment);
        }else if(TextUtils.equals("AssignHomework", method)){
            fragment.removeAllFragment();
            ActionUtils.sendMainTabPublish();
        }else if(TextUtils.equals("gotoPublish", method)){
             ActionUtils.sendMainTab("assign", "");
        }
    }

    private void bindFragment(BaseUIFragment fragment){

    }
}
