/*
 * Defines the operations a homework player uses to register a homework's saved progress, look it
 * up or discard it by key, and read its notes. It also picks the current note and cell and chooses
 * the next cell from a cell's actions. The nested enum names the modes a player can run in.
 */
package com.cyvorio.rc.commons.ai.services;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.rc.commons.ai.bean.AIRestoreHomeworkInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAICellInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAIHomeworkInfo;
import com.cyvorio.rc.commons.ai.bean.OnlineAINoteInfo;

import java.util.List;

public interface AIHomeworkService extends BaseService {


    enum AIMode {DO_PLAY, DO_REPLAY, DO_PLAY_BACK, DO_PREVIEW}

    AIRestoreHomeworkInfo addHomework(OnlineAIHomeworkInfo homeworkInfo);

    AIRestoreHomeworkInfo getHomework(String homeworkId);

    void removeHomework(String homeworkId);

    String getBaseUrl();

    OnlineAINoteInfo getCurrentNote(String homeworkId);

    OnlineAICellInfo getNextCell(String homeworkId, OnlineAICellInfo currCell, OnlineAINoteInfo note);

    List<OnlineAINoteInfo> getNoteList(String homeworkId);

    /**
     * The second parameter is a cell object, and the implementation matches actions by its cellId.
     */
    int getCellActionValue(String fromCellId, OnlineAICellInfo toCellId, OnlineAINoteInfo note);

    String getStorageKey();

    OnlineAICellInfo getCurrentCell(String homeworkId, OnlineAINoteInfo note);

}
