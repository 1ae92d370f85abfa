/*
 * Extends the question view contract with per-item JSON export, a proceed check and a listener for
 * sub question progress.
 */
package com.cyvorio.rc.commons.player.question;

public interface IEnQuestionView<T> extends IQuestionView<T> {
    String getItemJson(int position);

    boolean canProceed();

    interface QuestionStatusChangeListener {
        void onStatusChanged(boolean playing);
    }

    interface SubIndexChangeListener extends IQuestionView.IndexChangeListener {
        void onSubIndexChanged(int mainIndex, int position, boolean completed, boolean isRight);
    }

    void setSubIndexChangeListener(SubIndexChangeListener listener);
}
