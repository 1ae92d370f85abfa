/*
 * Holds the footer row's view and its tv_foot text; BukeRadioAdapter creates it for its last
 * position.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.bukelistening.R;

public class FootViewHolder extends RecyclerView.ViewHolder {

    public TextView footText;
    public FootViewHolder(View itemView) {
        super(itemView);
        footText = itemView.findViewById(R.id.tv_foot);
    }
}
