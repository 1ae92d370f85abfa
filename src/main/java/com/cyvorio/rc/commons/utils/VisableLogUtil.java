/*
 * Tracks exposure of views keyed by groupId. Each pass tests every tracked view's visibility and
 * moves its groupId between visibleViews and hiddenViews. On a change from hidden to visible, it
 * reports that groupId's event once: logVisibleViews reports through BoxLogUtils and
 * trackVisibleViews through GrowingIO. Both share the same static, unsynchronized maps, so a
 * groupId already logged by either is skipped by the other.
 */
package com.cyvorio.rc.commons.utils;

import android.graphics.Rect;
import android.view.View;

import com.growingio.android.sdk.collection.GrowingIO;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告埋点模拟曝光
 */

public class VisableLogUtil {

    private static HashMap<String, View> trackedViews = new HashMap<>();// 被监听的view
    private static HashMap<String, View> visibleViews = new HashMap<>();// 已显示的view
    private static HashMap<String, View> hiddenViews = new HashMap<>();// 已滚出屏幕外的view
    private static HashMap<String, View> loggedViews = new HashMap<>();// 已曝光的view
    private static HashMap<String, HashMap<String, String>> eventParams = new HashMap<>();// 保存groupId对应的参数
    private static HashMap<String, String> eventIds = new HashMap<>();// 保存groupId对应的eventId

    private static Rect visibleRect;
    private static int[] locationInWindow = new int[2];
    private static int viewHeight;
    private static int viewWidth;


    /**
     * 遍历并检查被监听的view是否正出现在用户面前 , 待曝光的将打印日志and添加到已曝光列表
     */
    public static void logVisibleViews(){
        // trackedViews must not be structurally changed during a pass, or the HashMap iterator
        // throws ConcurrentModificationException; the loop itself only changes the other maps.
        for (Iterator<String> iterator = trackedViews.keySet().iterator();iterator.hasNext();) {
            String groupId = iterator.next();
            View checkView = trackedViews.get(groupId);
            checkView.getLocationInWindow(locationInWindow);
            // getLocalVisibleRect replaces this rect with the view's visible part in its own
            // coordinates and returns false when no part of it is on screen.
            visibleRect=new Rect(0,0,viewWidth,viewHeight);
            if (checkView.getLocalVisibleRect(visibleRect)) { //如果该view此刻正在用户眼前
                // A view already in visibleViews is left alone, so staying on screen across passes
                // never repeats the event.
                if (!visibleViews.containsKey(groupId)) {//该view以前不在用户眼前
                    hiddenViews.remove(groupId);
                    visibleViews.put(groupId, checkView);// 则将该view添加到已暴露列表
                    // Nothing here removes from loggedViews, so a view that scrolls out and back
                    // in is not reported again: visible, hidden, visible gives one event.
                    if (!loggedViews.containsKey(groupId)) {//该view以前没曝光过
                        HashMap<String, String> map = eventParams.get(groupId);
                        BoxLogUtils.logEventWithParams(eventIds.get(groupId), map, false);
                        loggedViews.put(groupId, checkView);// 则将该view添加到已曝光列表
                    }
                }else {
                    continue;
                }
            } else {//不在用户眼前
                // The move happens once per visible-to-hidden change; a view first seen off screen
                // goes straight into hiddenViews.
                if (!hiddenViews.containsKey(groupId)) {//该view以前在用户眼前
                    visibleViews.remove(groupId);
                    hiddenViews.put(groupId, checkView);
                }
            }


        }
    }

    public static void trackVisibleViews(){
        for (Iterator<String> iterator = trackedViews.keySet().iterator();iterator.hasNext();) {
            String groupId = iterator.next();
            View checkView = trackedViews.get(groupId);
            checkView.getLocationInWindow(locationInWindow);
            visibleRect=new Rect(0,0,viewWidth,viewHeight);
            if (checkView.getLocalVisibleRect(visibleRect)) { //如果该view此刻正在用户眼前
                if (!visibleViews.containsKey(groupId)) {//该view以前不在用户眼前
                    hiddenViews.remove(groupId);
                    visibleViews.put(groupId, checkView);// 则将该view添加到已暴露列表
                    if (!loggedViews.containsKey(groupId)) {//该view以前没曝光过
                        String eventId = eventIds.get(groupId);
                        JSONObject jsonObject = new JSONObject();
                        // eventParams must hold an entry for every tracked groupId, since its map
                        // is dereferenced directly here.
                        for (Map.Entry<String, String> entry : eventParams.get(groupId)
                                .entrySet()) {
                            // A pair that JSONObject rejects is printed and skipped; the remaining
                            // pairs still go into the payload.
                            try {
                                jsonObject.put(entry.getKey(), entry.getValue());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        GrowingIO.getInstance().track(eventId, jsonObject);
                        loggedViews.put(groupId, checkView);// 则将该view添加到已曝光列表
                    }
                }else {
                    continue;
                }
            } else {//不在用户眼前
                if (!hiddenViews.containsKey(groupId)) {//该view以前在用户眼前
                    visibleViews.remove(groupId);
                    hiddenViews.put(groupId, checkView);
                }
            }


        }
    }


}
