/*
 * Holds one knowledge node of an AI homework with its cells, child nodes and cell jump actions,
 * and converts it to and from JSON. parse recurses into child nodes, marks top nodes as level 1
 * and children as level 2, and stamps each cell with the top node's id. toJsonString writes list
 * entries as JSON strings. parse accepts these back because it reads each entry with optString and
 * reparses it.
 */
package com.cyvorio.rc.commons.ai.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAINoteInfo implements Serializable {
    public String nodeId;

    public String nodeName;

    public int timeLength;

    public String imgCover;

    public String brief;

    public int frequency;

    /**
     * Not read from JSON. parse sets it to 1, and a parent then sets 2 on each child after the
     * child's own parse.
     */
    public int level;
    /** 为 1 时进入知识点前显示知识点页 */
    public int notePageFlag;

    public List<OnlineAICellInfo> cellList = new ArrayList<>();

    public List<OnlineAINoteInfo> childNoteList = new ArrayList<>();
    public List<OnlineAICellActionInfo> cellActionList = new ArrayList<>();

    /**
     * The whole body sits in one try, so a failure partway keeps the fields and entries already
     * read. Lists are appended to, not cleared, so parsing twice doubles them.
     */
    public void parse(JSONObject body) {
        try {
            nodeId = body.optString("nodeId");
            nodeName = body.optString("nodeName");
            timeLength = body.optInt("timeLength");
            imgCover = body.optString("imgCover");
            brief = body.optString("brief");
            frequency = body.optInt("frequency");
            notePageFlag = body.optInt("notePageFlag");
            JSONArray array = body.optJSONArray("cellInfoList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    OnlineAICellInfo cellInfo = new OnlineAICellInfo();
                    // optString returns a nested object as its text, so entries work whether they
                    // are objects or JSON strings.
                    cellInfo.parse(new JSONObject(array.optString(i)));
                    // Overrides whatever noteId the cell's own JSON carried.
                    cellInfo.noteId = nodeId;
                    cellList.add(cellInfo);
                }
            }

            array = body.optJSONArray("childNodeList");
            level = 1;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    OnlineAINoteInfo note = new OnlineAINoteInfo();
                    // The child's parse also reads its own childNodeList, so deeper nodes end up
                    // in the child's childNoteList.
                    note.parse(new JSONObject(array.optString(i)));
                    if (note.cellList != null && note.cellList.size() > 0) {
                        for (int j = 0; j < note.cellList.size(); j++) {
                            // The child's parse stamped these cells with the child's id, and this
                            // replaces it with the parent's. For parent n1 with child n2, the
                            // cells of n2 end up holding n1.
                            note.cellList.get(j).noteId = nodeId;
                        }
                    }
                    // Overwrites the 1 that the child's parse set.
                    note.level = 2;
                    childNoteList.add(note);
                }
            }
            array = body.optJSONArray("cellActionList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    OnlineAICellActionInfo cellActionInfo = new OnlineAICellActionInfo();
                    cellActionInfo.parse(new JSONObject(array.optString(i)));
                    cellActionList.add(cellActionInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * frequency and level are not written, so reparsing this text gives frequency 0.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("nodeId", nodeId);
            object.put("nodeName", nodeName);
            object.put("timeLength", timeLength);
            object.put("imgCover", imgCover);
            object.put("brief", brief);
            object.put("notePageFlag", notePageFlag);
            if (cellList != null) {
                JSONArray cellJsonArr = new JSONArray();
                for (int i = 0; i < cellList.size(); i++) {
                    cellJsonArr.put(cellList.get(i).toJsonString());
                }
                object.put("cellInfoList", cellJsonArr);
            }
            if (childNoteList != null) {
                JSONArray childNoteJsonArr = new JSONArray();
                for (int i = 0; i < childNoteList.size(); i++) {
                    childNoteJsonArr.put(childNoteList.get(i).toJsonString());
                }
                object.put("childNodeList", childNoteJsonArr);
            }
            if (cellActionList != null) {
                JSONArray cellActionJsonArr = new JSONArray();
                for (int i = 0; i < cellActionList.size(); i++) {
                    cellActionJsonArr.put(cellActionList.get(i).toJsonString());
                }
                object.put("cellActionList", cellActionJsonArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
