/*
 * Captures the progress state of an AI homework so it can be written to a restore file. The
 * constructor takes a parsed OnlineAIHomeworkInfo, flattens its notes into one list and picks a
 * starting note and cell. saveRestoreFile then serializes the fields as JSON into a file named
 * from an MD5 of homeworkIdWithToken. The constructor does not set that field, so it has to be
 * assigned before saving.
 */
package com.cyvorio.rc.commons.ai.bean;

import android.text.TextUtils;

import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.rc.commons.xutils.DirContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIRestoreHomeworkInfo {
    public String homeworkIdWithToken;
    public String homeworkId;
    public int totalTime;
    public int progress;
    public List<OnlineAINoteInfo> noteList = new ArrayList<>();
    public List<OnlineAICellInfo> cellList = new ArrayList<>();

    public String currentCellId;

    public String currentNoteId;

    public AIRestoreHomeworkInfo(OnlineAIHomeworkInfo onlineAIHomeworkInfo) {
        this.homeworkId = onlineAIHomeworkInfo.homeworkId;
        // Each top note is followed by its direct children, one level deep. For example, notes A
        // (children a1, a2) and B become A, a1, a2, B.
        for (int i = 0; i < onlineAIHomeworkInfo.noteList.size(); i++) {
            noteList.add(onlineAIHomeworkInfo.noteList.get(i));
            if (onlineAIHomeworkInfo.noteList.get(i).childNoteList.size() > 0) {
                noteList.addAll(onlineAIHomeworkInfo.noteList.get(i).childNoteList);
            }
        }
        if (noteList.size() > 0) {
            // The starting point is always the first note. An empty noteList leaves both current
            // ids null.
            currentNoteId = noteList.get(0).nodeId;
            if (noteList.get(0).cellList.size() > 0) {
                // The loop has no break, so the last cell with role 1 wins. For roles 0, 1, 1, the
                // third cell is picked.
                for (int i = 0; i < noteList.get(0).cellList.size(); i++) {
                    if (noteList.get(0).cellList.get(i).role == 1) {
                        currentCellId = noteList.get(0).cellList.get(i).cellId;
                    }
                }
            }
            // Falls back to the first cell of the first note, when that note has any cells.
            if (TextUtils.isEmpty(currentCellId) && noteList.get(0).cellList.size() > 0) {
                currentCellId = noteList.get(0).cellList.get(0).cellId;
            }
        }
    }

    public void saveRestoreFile() {
        JSONObject object = new JSONObject();
        try {
            object.put("homeworkId", homeworkId);
            object.put("homeworkIdWithToken", homeworkIdWithToken);
            // org.json drops a key whose value is null, so an unset currentCellId is simply absent
            // from the file.
            object.put("currentCellId", currentCellId);
            object.put("currentNoteId", currentNoteId);
            object.put("totalTime", totalTime);
            if (noteList != null) {
                JSONArray noteJson = new JSONArray();
                for (int i = 0; i < noteList.size(); i++) {
                    // Entries are stored as JSON strings, not nested objects.
                    // OnlineAINoteInfo.parse reads entries back with optString, which accepts this
                    // form.
                    noteJson.put(noteList.get(i).toJsonString());
                }
                object.put("noteList", noteJson);
            }
            if (cellList != null) {
                JSONArray cellJson = new JSONArray();
                for (int i = 0; i < cellList.size(); i++) {
                    cellJson.put(cellList.get(i).toJsonString());
                }
                object.put("cellList", cellJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File path = DirContext.getRestoreDir();
        // The same homeworkIdWithToken always gives the same file name, so each save replaces that
        // homework's previous file.
        File file = new File(path, MD5Util.md5(homeworkIdWithToken) + ".airestore");

        if (file.exists()) {
            file.delete();
        }
        // Written with append set to false after the delete. progress is not among the saved
        // fields.
        FileUtils.writeFile(file, object.toString(), false);
    }
}
