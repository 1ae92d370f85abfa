/*
 * Groups a list of assign types under a title and subtitle; the constructor keeps the given list
 * without copying it, so later changes to that list show here.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

public class OnlineChAssignTypeInfo {
    public String title;
    public ArrayList<OnlineAssignTypeInfo.AssignType> assignTypes;
    public String subtitle;

    public OnlineChAssignTypeInfo(String title,String subtitle,ArrayList<OnlineAssignTypeInfo.AssignType> assignTypes){
        this.title = title;
        this.assignTypes = assignTypes;
        this.subtitle = subtitle;
    }
}
