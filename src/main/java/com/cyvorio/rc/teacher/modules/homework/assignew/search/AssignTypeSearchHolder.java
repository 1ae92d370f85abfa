/*
 * Declares a bare RecyclerView holder that only passes its item view to the superclass.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AssignTypeSearchHolder extends RecyclerView.ViewHolder {

    protected AssignTypeSearchHolder(View itemView){
        super(itemView);
    }

}
