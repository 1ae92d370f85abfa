/*
 * Shared dialog queue: add dialogs, count them, and move on to the next.
 */
package com.cyvorio.rc.teacher.modules.dialog.base;

import com.solsabex.framework.service.BaseService;

public interface DialogQueueService extends BaseService {

    public void advance();

    public boolean enqueue(IDialog dialog);

    public int size();
}
