package com.cyvorio.rc.teacher.modules.homework.assignew.search;

import android.support.v7.widget.RecyclerView;

public class AssignTypeSearchHolder extends RecyclerView.ViewHolder {

    /**
     * Protected, so only subclasses can create it.
     */
    protected AssignTypeSearchHolder(){
        super(null);
    }

}
