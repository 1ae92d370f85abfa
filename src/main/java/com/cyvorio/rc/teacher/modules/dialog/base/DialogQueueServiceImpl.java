/*
 * Keeps dialogs in first-in, first-out order in a linked list; the head is the dialog on screen,
 * so advance drops it and shows the new head.
 */
package com.cyvorio.rc.teacher.modules.dialog.base;

import java.util.LinkedList;
import java.util.Queue;

public class DialogQueueServiceImpl implements DialogQueueService {

    private Queue<IDialog> queue;

    public DialogQueueServiceImpl() {
        queue = new LinkedList<IDialog>();
    }

    @Override
    public void advance() {
        // Example: for queue [A, B], poll removes A, peek gets B, and B.showFromQueue displays it.
        queue.poll();// do nothing with return value

        if (queue.size() > 0) {
            IDialog dialog = queue.peek();
            if (dialog != null) {
                dialog.showFromQueue();
            }
        }
    }

    @Override
    public boolean enqueue(IDialog spanningDialog) {
        return queue.offer(spanningDialog);
    }

    @Override
    public int size() {
        return queue.size();
    }

    @Override
    public void releaseAll() {
        queue.clear();
    }
}
