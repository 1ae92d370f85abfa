/*
 * Keeps dialogs in a LinkedList FIFO whose head is the one on screen; showNextDialog removes the
 * head and calls showDialog on the new head, if any.
 */
package com.cyvorio.fs.dialog.base;

import java.util.LinkedList;
import java.util.Queue;

public class FSDialogQueueServiceImpl implements FSDialogQueueService {

    private Queue<FSIDialog> queue = new LinkedList<FSIDialog>();

    @Override
    public void showNextDialog() {
        queue.poll();
        if(queue.size() > 0){
            FSIDialog message = queue.peek();
            if(message != null){
                message.showDialog();
            }
        }
    }

    @Override
    public boolean enqueue(FSIDialog message) {
        // offer on a LinkedList always returns true.
        return queue.offer(message);
    }

    @Override
    public int getQueueSize() {
        return queue.size();
    }

    @Override
    public void releaseAll() {
        // Clears pending dialogs without showing any of them.
        queue.clear();
    }
}
