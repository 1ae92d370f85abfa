/*
 * Keeps an in-memory list of saved homework progress records and answers player queries against
 * them, all keyed by the same id string. A caller registers a record with addHomework, then reads
 * the current note and cell from it. getNextCell gathers the actions attached to the current cell,
 * ranks them by type and follows the first whose condition holds, resolving the target within the
 * current note. getStorageKey and getBaseUrl are left to subclasses. removeHomework drops both the
 * in-memory record and its file in the restore directory.
 */
package com.cyvorio.rc.commons.ai.services;

import android.text.TextUtils;

import com.solsabex.framework.security.MD5Util;
import com.cyvorio.rc.commons.ai.bean.AIRestoreHomeworkInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAICellActionInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAICellInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAIHomeworkInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAINoteInfo;
import com.cyvorio.rc.commons.xutils.DirContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public abstract class AIHomeworkServiceImp implements AIHomeworkService {
    /**
     * Vector makes each single add, get or remove synchronized; lookups scan it in insertion
     * order, so with duplicate keys the earliest record wins.
     */
    private Vector<AIRestoreHomeworkInfo> restoreHomeworks;

    public AIHomeworkServiceImp() {
        super();
        restoreHomeworks = new Vector<>();
    }

    @Override
    public void releaseAll() {
        // Only empties the in-memory list; saved .airestore files stay on disk.
        restoreHomeworks.clear();
    }

    @Override
    public AIRestoreHomeworkInfo getHomework(String homeworkId) {
        if (restoreHomeworks != null) {
            // A null homeworkId throws NullPointerException in the comparison below once the list
            // holds a record.
            for (int i = 0; i < restoreHomeworks.size(); i++) {
                AIRestoreHomeworkInfo info = restoreHomeworks.get(i);
                // Callers pass the record's key (homework id with the user's), which the player
                // keeps as homeworkIdWithToken.
                if (homeworkId.equals(info.homeworkIdWithToken)) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public AIRestoreHomeworkInfo addHomework(OnlineAIHomeworkInfo homeworkInfo) {
        // There is no check for an existing record with the same key: a second add appends a new
        // one, but getHomework keeps returning the first.
        AIRestoreHomeworkInfo restoreHomework = new AIRestoreHomeworkInfo(homeworkInfo);
        restoreHomeworks.add(restoreHomework);
        return restoreHomework;
    }

    @Override
    public OnlineAICellInfo getCurrentCell(String homeworkId, OnlineAINoteInfo currentNote) {
        AIRestoreHomeworkInfo restoreHomework = getHomework(homeworkId);
        OnlineAICellInfo cellInfo = null;
        if (currentNote != null && currentNote.cellList.size() > 0) {
            for (int j = 0; j < currentNote.cellList.size(); j++) {
                OnlineAICellInfo cell = currentNote.cellList.get(j);
                // restoreHomework is null when the key is unknown, which throws here whenever the
                // note has cells, so the homework must be registered first.
                if (cell.cellId.equals(restoreHomework.currentCellId)) {
                    cellInfo = cell;
                    break;
                }
            }
        }
        // Falls back to the note's first cell when no cell matches the saved currentCellId; an
        // empty cell list makes get(0) throw, which is caught, so the result is null.
        if (cellInfo == null && currentNote != null) {
            try {
                cellInfo = currentNote.cellList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cellInfo;
    }

    @Override
    public List<OnlineAINoteInfo> getNoteList(String homeworkId) {
        AIRestoreHomeworkInfo restoreHomework = getHomework(homeworkId);
        if (restoreHomework != null) {
            // Returns the record's own list, so changes made by the caller show up in later calls.
            return restoreHomework.noteList;
        }
        return null;
    }

    @Override
    public OnlineAICellInfo getNextCell(final String homeworkId, OnlineAICellInfo currCell, OnlineAINoteInfo currentNote) {
        String touCellId = "";
        // getCellActions builds a new list, so sorting it leaves the note's own action order
        // unchanged.
        List<OnlineAICellActionInfo> actionInfoList = getCellActions(homeworkId, currCell, currentNote);
        // Ranks actions by type only: type 2 first, then 3, then 4, then 0, and any other type,
        // such as 1, after those; for example types [1, 0, 2] sort to [2, 0, 1].
        Collections.sort(actionInfoList, new Comparator<OnlineAICellActionInfo>() {

            @Override
            public int compare(OnlineAICellActionInfo lhs, OnlineAICellActionInfo rhs) {
                return compareActions(lhs, rhs);
            }

            public int compareActions(OnlineAICellActionInfo lhs, OnlineAICellActionInfo rhs) {
                if (lhs.type == 2) {
                    return -1;
                } else if (rhs.type == 2) {
                    return 1;
                }
                if (lhs.type == 3) {
                    return -1;
                } else if (rhs.type == 3) {
                    return 1;
                }
                if (lhs.type == 4) {
                    return -1;
                } else if (rhs.type == 4) {
                    return 1;
                }
                if (lhs.type == 0) {
                    return -1;
                } else if (rhs.type == 0) {
                    return 1;
                }
                return -1;
            }
        });
        // The first action whose condition holds sets the target and records its type in
        // currCell.matchedActionType; if none holds, the target stays empty and null is returned.
        actionLoop:
        for (int j = 0; j < actionInfoList.size(); j++) {
            OnlineAICellActionInfo action = actionInfoList.get(j);
            if (action.type == 2) {
                // Type 2 compares how many times this cell already appears in the history with the
                // integer in caseValue; for example caseValue "2" matches when the cell was
                // visited twice, and a non-numeric caseValue throws NumberFormatException out of
                // this method.
                int count = countSameCells(homeworkId, currCell);
                int okCount = Integer.parseInt(action.caseValue);
                if (count == okCount) {
                    touCellId = action.nextId;
                    currCell.matchedActionType = action.type;
                    break;
                }
            } else if (action.type == 3) {
                // Type 3 fires for a cell whose cellType is not 1 and whose answer is empty.
                if (currCell.cellType != 1 && TextUtils.isEmpty(currCell.currentAnswer)) {
                    touCellId = action.nextId;
                    currCell.matchedActionType = action.type;
                    break;
                }
            } else if (action.type == 4) {
                // Type 4 matches caseValue "1" when the answer is right and "0" when it is wrong.
                String correct = currCell.isRight ? "1" : "0";
                if (TextUtils.equals(action.caseValue, correct)) {
                    touCellId = action.nextId;
                    currCell.matchedActionType = action.type;
                    break;
                }
            } else if (action.type == 0) {
                // Type 0 takes '|'-separated alternatives; for example, "A|B" matches
                // conditionValue "A" or "B". A match leaves the action loop, so later actions
                // cannot overwrite the target.
                String[] conditions = action.caseValue.split("\\|");
                for (int k = 0; k < conditions.length; k++) {
                    if (TextUtils.equals(conditions[k], currCell.currentAnswer)) {
                        touCellId = action.nextId;
                        currCell.matchedActionType = action.type;
                        break actionLoop;
                    }
                }
            }
            // Type 1 takes no condition: it follows nextId unless that id is "0".
            if (action.type == 1 && TextUtils.isEmpty(touCellId) && !TextUtils.equals(action.nextId, "0")) {
                touCellId = action.nextId;
                currCell.matchedActionType = action.type;
                break;
            }
        }

        if (!TextUtils.isEmpty(touCellId) && !TextUtils.equals(touCellId, "0")) { // 0 结束节点
            // The target is looked up in the note from getCurrentNote, not in the currentNote
            // argument; an id missing from that note yields null.
            OnlineAINoteInfo note = getCurrentNote(homeworkId);
            if (note != null) {
                for (int i = 0; i < note.cellList.size(); i++) {
                    OnlineAICellInfo info = note.cellList.get(i);
                    if (TextUtils.equals(touCellId, info.cellId)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    private int countSameCells(String homeworkId, OnlineAICellInfo currCell) {
        int count = 0;
        AIRestoreHomeworkInfo animalCallHomework = getHomework(homeworkId);
        // History comes from the record's cellList; an unregistered key leaves animalCallHomework
        // null and throws here.
        List<OnlineAICellInfo> historyCells = animalCallHomework.cellList;
        for (int i = 0; i < historyCells.size(); i++) {
            OnlineAICellInfo cellInfo = historyCells.get(i);
            if (TextUtils.equals(currCell.cellId, cellInfo.cellId)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public OnlineAINoteInfo getCurrentNote(String homeworkId) {
        AIRestoreHomeworkInfo restoreHomework = getHomework(homeworkId);
        // Picks the note whose nodeId equals the saved currentNoteId, else the first note, else
        // null for an empty list; an unknown key throws because the record is null.
        for (int i = 0; i < restoreHomework.noteList.size(); i++) {
            if (TextUtils.equals(restoreHomework.currentNoteId, restoreHomework.noteList.get(i).nodeId)) {
                return restoreHomework.noteList.get(i);
            }
        }
        if (restoreHomework.noteList.size() == 0) {
            return null;
        }
        return restoreHomework.noteList.get(0);
    }

    @Override
    public int getCellActionValue(String fromCellId, OnlineAICellInfo toCellId, OnlineAINoteInfo note) {
        List<OnlineAICellActionInfo> actionInfoList = getCellActions(fromCellId, toCellId, note);
        if (actionInfoList != null) {
            for (int i = 0; i < actionInfoList.size(); i++) {
                OnlineAICellActionInfo actionInfo = actionInfoList.get(i);
                // Returns the caseValue of the first type-3 action as an int, or -1 when there is
                // no such action or the value is not a number.
                if (actionInfo.type == 3) {
                    int value = -1;
                    try {
                        value = Integer.parseInt(actionInfoList.get(i).caseValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return value;
                }
            }
        }

        return -1;
    }

    public List<OnlineAICellActionInfo> getCellActions(String fromCellId, OnlineAICellInfo toCellId, OnlineAINoteInfo note) {
        List<OnlineAICellActionInfo> actionInfoList = new ArrayList<>();
        for (int j = 0; j < note.cellActionList.size(); j++) {
            OnlineAICellActionInfo actionInfo = note.cellActionList.get(j);
            // Collects, in stored order, the note's actions whose cellId equals the given cell's
            // id.
            if (TextUtils.equals(toCellId.cellId, actionInfo.cellId)) {
                actionInfoList.add(note.cellActionList.get(j));
            }
        }
        return actionInfoList;
    }

    /**
     * 清除现场
     *
     * @param homeworkId 作业ID
     */
    @Override
    public void removeHomework(String homeworkId) {
        AIRestoreHomeworkInfo restoreItem = getHomework(homeworkId);
        if (restoreItem != null) {
            restoreHomeworks.remove(restoreItem);
        }
        // The file name is the MD5 of the same key plus ".airestore", so the file is removed even
        // when no in-memory record exists.
        File restoreDir = DirContext.getRestoreDir();
        File deleteFile = new File(restoreDir, MD5Util.md5(homeworkId) + ".airestore");
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }
}
