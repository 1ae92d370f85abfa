/*
 * Parses AI homework JSON on top of OnlineQuestionInfo. After the base fields, it reads the node
 * array into notes. It then indexes by question id every question found in the cells of each note
 * and of that note's direct children. AIRestoreHomeworkInfo takes noteList from here, while
 * questionMap allows a question to be looked up by id.
 */
package com.cyvorio.rc.commons.ai.bean;

import android.text.TextUtils;

import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineAIHomeworkInfo extends OnlineQuestionInfo {
    public List<OnlineAINoteInfo> noteList = new ArrayList<>();

    /**
     * Filled only from cells whose questionInfo has a non-empty id. When an id repeats, the last
     * one seen is kept.
     */
    public HashMap<String, OnlineAIQuestionInfo> questionMap = new HashMap<>();
    /** 生成时间（毫秒），用于区分模拟作业 */
    public String timestamp;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The array is read under the key "nodeList". Without that key, noteList stays as it was.
        JSONArray noteListArr = jsonObject.optJSONArray("nodeList");
        if (noteListArr != null) {
            parseNoteList(noteListArr);
        }
    }


    /**
     * Appends rather than clears, so a second call adds the notes again. Questions in grandchild
     * notes are not indexed.
     */
    public void parseNoteList(JSONArray jsonArr) {
        for (int i = 0; i < jsonArr.length(); i++) {
            OnlineAINoteInfo note = new OnlineAINoteInfo();
            note.parse(jsonArr.optJSONObject(i));
            List<OnlineAICellInfo> cellList = note.cellList;
            for (int j = 0; j < cellList.size(); j++) {
                if (cellList.get(j).questionInfo != null && !TextUtils.isEmpty(cellList.get(j).questionInfo.questionId)) {
                    questionMap.put(cellList.get(j).questionInfo.questionId, cellList.get(j).questionInfo);
                }
            }
            if (note.childNoteList != null && note.childNoteList.size() > 0) {
                for (int j = 0; j < note.childNoteList.size(); j++) {
                    List<OnlineAICellInfo> childCellList = note.childNoteList.get(j).cellList;
                    for (int m = 0; m < childCellList.size(); m++) {
                        if (childCellList.get(m).questionInfo != null && !TextUtils.isEmpty(childCellList.get(m).questionInfo.questionId)) {
                            questionMap.put(childCellList.get(m).questionInfo.questionId, childCellList.get(m).questionInfo);
                        }
                    }
                }
            }
            noteList.add(note);
        }
    }
}
