/*
 * Flattens the reply's data array of course sections into one list of NodeItem, with each node
 * copying its section's id and name. isFirst is true only for the node at index 0 of its section's
 * nodeList.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineAICoursePackageInfo extends BaseObject implements Serializable {

    public ArrayList<NodeItem> nodes = new ArrayList<>();

    public static class NodeItem implements Serializable {

        //详情id
        public String nodeId;
        //名称
        public String nodeName;
        //封面
        public String imgCover;
        //简介
        public String brief;
        //时长
        public int timeLength;

        //课包id
        public String sectionId;
        //课包名
        public String sectionName;

        public boolean flag;

        public boolean isFirst;

        /**
         * A null item leaves every field at its default. parse fills the section fields
         * afterwards.
         */
        public NodeItem(JSONObject item) {
            if (item != null) {
                this.nodeId = item.optString("nodeId");
                this.nodeName = item.optString("nodeName");
                this.imgCover = item.optString("imgCover");
                this.brief = item.optString("brief");
                this.timeLength = item.optInt("timeLength");
            }
        }
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        //列表
        JSONArray packageArray = jsonObject.optJSONArray("data");
        if (packageArray != null && packageArray.length() > 0) {
            for (int i = 0; i < packageArray.length(); i++) {
                // Each section entry must be an object, because it is read without a null check.
                JSONObject item = packageArray.optJSONObject(i);

                //课包名
                String sectionName = item.optString("sectionName");
                //课包id
                String sectionId = item.optString("sectionId");

                //详情列表
                JSONArray nodeArray = item.optJSONArray("nodeList");
                // A section with a missing or empty nodeList adds nothing, so it gets no isFirst
                // node.
                if (nodeArray != null && nodeArray.length() > 0) {
                    for (int j = 0; j < nodeArray.length(); j++) {
                        JSONObject nodeItem = nodeArray.optJSONObject(j);

                        NodeItem nodeItem1 = new NodeItem(nodeItem);
                        // For example, sections of 3 and 2 nodes give 5 nodes, with isFirst true
                        // at index 0 and 3.
                        nodeItem1.isFirst = j == 0;
                        nodeItem1.sectionId = sectionId;
                        nodeItem1.sectionName = sectionName;
                        this.nodes.add(nodeItem1);
                    }
                }
            }
        }
    }
}
