/*
 * Tracks restore records for unfinished homework in memory, each matched by exam id and homework
 * id. Callers register records with createRestoreInfo, look them up with getRestoreInfo and
 * persist them through the record's own save. clearRestoreInfo undoes all three stores in turn:
 * the in-memory entry, a cache file in the restore directory, and a stored last-question cost. The
 * list is a Vector, so each single call on it is synchronized, but a lookup followed by a remove
 * is not one atomic step.
 */
package com.cyvorio.enmodule.base.service.restore;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.services.restore.QuestionRestoreService;
import com.cyvorio.rc.commons.services.restore.ReSubmitExamListener;
import com.cyvorio.rc.commons.xutils.DirContext;

import java.io.File;
import java.util.Vector;

public class QuestionRestoreServiceImpl implements QuestionRestoreService {
    /**
     * Shared by lookup, creation and clearing; it starts empty and holds only records created with
     * fromReset set.
     */
    private Vector<RestoreHomeworkInfo> restoreList = new Vector<RestoreHomeworkInfo>();

    public QuestionRestoreServiceImpl() {
    }

    @Override
    public RestoreHomeworkInfo getRestoreInfo(String examId, String homeworkId) {
        // Scans linearly and returns the first record whose ids both match, or null. homeworkId
        // and examId must be non-null, since equals is called on them.
        if (restoreList != null) {
            for (int i = 0; i < restoreList.size(); i++) {
                RestoreHomeworkInfo restoreHomeworkInfo = restoreList.get(i);
                if (homeworkId.equals(restoreHomeworkInfo.homeworkId) && examId.equals(restoreHomeworkInfo.examId)) {
                    return restoreHomeworkInfo;
                }
            }
        }
        return null;
    }

    @Override
    public void saveRestoreHomework(String recordId, String userId) {
        RestoreHomeworkInfo restoreHomeworkInfo = getRestoreInfo(recordId, userId);
        if (restoreHomeworkInfo != null) {
            restoreHomeworkInfo.save();
        }
    }

    @Override
    public RestoreHomeworkInfo createRestoreInfo(String examId, OnlineQuestionInfo onlineQuestionInfo, boolean fromReset) {
        RestoreHomeworkInfo restoreHomeworkInfo = new RestoreHomeworkInfo(examId, onlineQuestionInfo);
        // Records created with fromReset false are returned but never listed, so getRestoreInfo
        // and clearRestoreInfo will not find them later.
        if (fromReset)
            restoreList.add(restoreHomeworkInfo);
        return restoreHomeworkInfo;
    }

    @Override
    public void clearRestoreInfo(String examId, String homeworkId) {
        RestoreHomeworkInfo restoreHomeworkInfo = getRestoreInfo(examId, homeworkId);
        if (restoreHomeworkInfo != null) {
            restoreList.remove(restoreHomeworkInfo);
        }
        // The cache file name is the MD5 of the two ids joined with no separator, plus ".restore";
        // for example exam "e1" and homework "h2" hash "e1h2". The result of delete is not
        // checked.
        File baseDir = DirContext.getRestoreDir();
        File restoreCacheFile = new File(baseDir,
                MD5Util.md5(examId + homeworkId) + ".restore");
        if (restoreCacheFile.exists()) {
            restoreCacheFile.delete();
        }

        // A cost of 0 makes saveLastQuestionCost remove the stored entry instead of writing zero.
        saveLastQuestionCost(homeworkId, 0);
    }

    /**
     * The homework id itself is the preference key. Any cost of zero or below removes the key, and
     * a positive cost such as 1500 is stored under it.
     */
    public void saveLastQuestionCost(String homeworkId, long cost) {
        LogUtil.e("QuestionRestoreService", "saveLastQuestionCost, homeworkId: " + homeworkId + ", cost: " + cost);
        if (cost <= 0) {
            AppPreferences.getInstance().getPreferences().edit().remove(homeworkId).apply();
        } else {
            AppPreferences.setValue(homeworkId, cost);
        }
    }

    void resubmitExam(final RestoreHomeworkInfo homework, final ReSubmitExamListener listener) {

    }

    @Override
    public void releaseAll() {

    }
}
