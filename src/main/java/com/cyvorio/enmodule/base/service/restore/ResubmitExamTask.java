/*
 * Runnable that passes its stored restore record and listener to the restore service's
 * resubmitExam when run.
 */
package com.cyvorio.enmodule.base.service.restore;

import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;
import com.cyvorio.rc.commons.services.restore.ReSubmitExamListener;

class ResubmitExamTask implements Runnable {

    private QuestionRestoreServiceImpl service;
    private RestoreHomeworkInfo info;
    private ReSubmitExamListener listener;

    @Override
    public void run() {
        this.service.resubmitExam(info, listener);
    }
}
