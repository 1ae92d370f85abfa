/*
 * Parses an AI wrong-question report into two structures: a flat list of cells from
 * "cellInfoList", and a tree of Section, Node and Frequency built from "studentAnswerList". Each
 * Frequency holds its own cells, and each of those gets videoUrl and questionInfo from the flat
 * cell with the same cellId, found through findCellInfo on the enclosing object. That lookup is
 * why parse must fill cellInfos before it builds any Section: the inner classes reach the outer
 * list through their enclosing-instance reference.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.ai.bean.OnlineAICellInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineHomeworkAIWrongQuestionInfo extends BaseObject implements Serializable {

    public List<Section> sections = new ArrayList<>();

    public List<OnlineAICellInfo> cellInfos = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray array = data.optJSONArray("cellInfoList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                OnlineAICellInfo cellInfo = new OnlineAICellInfo();
                JSONObject jo = array.optJSONObject(i);
                cellInfo.parse(jo);
                cellInfos.add(cellInfo);
            }
        }

        // A non-object entry makes getJSONObject throw; it is logged and skipped, and later
        // sections are still read. Node and Frequency lists follow the same rule.
        JSONArray jsonArray = data.optJSONArray("studentAnswerList");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    Section section = new Section(jo);
                    sections.add(section);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sections, nodes and frequencies are inner classes built only by their constructors, nested
     * through "nodeList" and "frequencyList".
     */
    public class Section extends BaseObject implements Serializable {
        public String sectionId;
        public String sectionName;

        public List<Node> nodes = new ArrayList<>();

        public Section(JSONObject jsonObject) {
            sectionId = jsonObject.optString("sectionId");
            sectionName = jsonObject.optString("sectionName");
            JSONArray nodeArray = jsonObject.optJSONArray("nodeList");
            if (nodeArray != null) {
                for (int i = 0; i < nodeArray.length(); i++) {
                    try {
                        JSONObject node = nodeArray.getJSONObject(i);
                        Node node1 = new Node(node);
                        nodes.add(node1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class Node extends BaseObject implements Serializable {
        public String nodeId;
        public String nodeName;
        public int timeLength;
        public String imgCover;
        public String brief;
        public int wrongCount;

        public List<Frequency> frequencies = new ArrayList<>();

        public Node(JSONObject jsonObject) {
            nodeId = jsonObject.optString("nodeId");
            nodeName = jsonObject.optString("nodeName");
            timeLength = jsonObject.optInt("timeLength");
            imgCover = jsonObject.optString("imgCover");
            brief = jsonObject.optString("brief");
            wrongCount = jsonObject.optInt("wrongCount");
            JSONArray frequencyArray = jsonObject.optJSONArray("frequencyList");
            if (frequencyArray != null) {
                for (int i = 0; i < frequencyArray.length(); i++) {
                    try {
                        JSONObject frequency = frequencyArray.getJSONObject(i);
                        Frequency frequency1 = new Frequency(frequency);
                        frequencies.add(frequency1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class Frequency extends BaseObject implements Serializable {

        public String frequency;
        public ArrayList<OnlineAICellInfo> cellList;

        public Frequency(JSONObject jsonObject) {
            frequency = jsonObject.optString("frequency");
            // cellList stays null when the key is absent, and is an empty list when the key is
            // present but its value is not an array.
            if (jsonObject.has("cellList")) {
                cellList = new ArrayList<>();
                JSONArray cellArray = jsonObject.optJSONArray("cellList");
                if (cellArray != null) {
                    for (int i = 0; i < cellArray.length(); i++) {
                        OnlineAICellInfo cellInfo = new OnlineAICellInfo();
                        JSONObject jo = cellArray.optJSONObject(i);
                        cellInfo.parse(jo);
                        // Only videoUrl and questionInfo are copied; every other field keeps what
                        // this entry's own JSON gave. With no match, both keep what the entry
                        // itself held.
                        OnlineAICellInfo cellInfo1 = findCellInfo(cellInfo.cellId);
                        if (cellInfo1 != null) {
                            cellInfo.videoUrl = cellInfo1.videoUrl;
                            cellInfo.questionInfo = cellInfo1.questionInfo;
                        }
                        cellList.add(cellInfo);
                    }
                }
            }
        }
    }

    /**
     * A linear search that returns the first cell whose id matches, compared with TextUtils.equals
     * so two null ids also match. It returns null when nothing matches, and with duplicate ids the
     * earlier entry wins.
     */
    private OnlineAICellInfo findCellInfo(String cellId) {
        if (cellInfos != null) {
            for (int i = 0; i < cellInfos.size(); i++) {
                if (TextUtils.equals(cellInfos.get(i).cellId, cellId)) {
                    return cellInfos.get(i);
                }
            }
        }
        return null;
    }
}
