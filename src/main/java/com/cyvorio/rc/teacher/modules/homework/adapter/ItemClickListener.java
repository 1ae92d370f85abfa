/*
 * Reports a row tap to the holder's adapter listener as layout position minus one; the holder must
 * be assigned before any click.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    HomeworkUserListAdapter2.UserHolder holder;

    @Override
    public void onClick(View v) {
        if (holder.adapter.listener != null) {
            holder.adapter.listener.onItemClick(holder.getLayoutPosition() - 1);
        }
    }
}
