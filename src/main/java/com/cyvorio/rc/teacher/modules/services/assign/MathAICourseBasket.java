/*
 * Process-wide basket of AI course nodes, unique by nodeId, with a running sum of their time
 * lengths. Items keep insertion order, which sets the order of the JSON and category output.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.text.TextUtils;

import com.cyvorio.rc.teacher.modules.beans.OnlineAICoursePackageInfo.NodeItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;

public class MathAICourseBasket {

    private HashSet<String> courseIds = new HashSet<>();
    private ArrayList<NodeItem> items = new ArrayList<>();
    private int totalValue = 0;

    /**
     * Created lazily by double-checked locking in getInstance; volatile makes the published
     * instance visible to other threads.
     */
    private static volatile MathAICourseBasket instance;

    private MathAICourseBasket() {

    }

    public static MathAICourseBasket getInstance() {
        if (instance == null) {
            synchronized (MathAICourseBasket.class) {
                if (instance == null) {
                    instance = new MathAICourseBasket();
                }
            }
        }
        return instance;
    }

    /**
     * A nodeId that is already held is ignored, so its time is never counted twice.
     */
    public void addItem(NodeItem item) {
        if (!courseIds.contains(item.nodeId)) {
            totalValue += item.timeLength;
            courseIds.add(item.nodeId);
            items.add(item);
        }
    }

    public void clear() {
        courseIds.clear();
        items.clear();
        totalValue = 0;
    }

    public void removeItem(NodeItem item) {
        if (courseIds.contains(item.nodeId)) {
            courseIds.remove(item.nodeId);
            Iterator<NodeItem> iter = items.iterator();  
            while (iter.hasNext()) {  
                NodeItem node = iter.next();
                if (TextUtils.equals(node.nodeId, item.nodeId)) {
                    // Subtracts the timeLength of the item passed in, not that of the stored node.
                    totalValue -= item.timeLength;
                    iter.remove();
                    break;
                }
            }
        }
    }

    public int getCourseCount() {
        return courseIds.size();
    }

    public int getTotalValue() {
        return totalValue;
    }

    /**
     * Returns "" for an empty basket; otherwise a JSON array of "sectionId|nodeId" strings in
     * insertion order.
     */
    public String toJsonString() {
        if (items.size() == 0)
            return "";

        JSONArray array = new JSONArray();
        for (NodeItem item : items) {
            array.put(item.sectionId + "|" + item.nodeId);
        }
        return array.toString();
    }

    /**
     * Joins distinct section names in first-seen order; e.g. sections A, B, A give "A,B" once the
     * trailing comma is cut.
     */
    public String getJoinedCategories() {
        HashSet<String> categories = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (NodeItem item : items) {
            if (!categories.contains(item.sectionName)) {
                categories.add(item.sectionName);
                sb.append(item.sectionName).append(",");
            }
        }
        String ret = sb.toString();
        if (ret.isEmpty())
            return ret;
        return ret.substring(0, ret.length() -1);
    }
}
