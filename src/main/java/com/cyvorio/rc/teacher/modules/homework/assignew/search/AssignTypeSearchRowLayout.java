/*
 * Holds four fixed item slots in one row and binds an AssignTypeData to each slot on request. The
 * slot views are looked up in onFinishInflate, so the row must be inflated from XML before any
 * setter runs. Each setItemLayoutNInfo call fills one slot's title, icon and flag, and installs a
 * click handler that forwards that slot's data to the row's listener. setItemLayoutVisible hides
 * trailing slots for a short row. The listener is looked up at click time, so it can be set before
 * or after the slots are filled.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;

public class AssignTypeSearchRowLayout extends LinearLayout {
    /**
     * One view per slot; each stays null until onFinishInflate has run.
     */
    private AssignTypeSearchSingleItemLayout item1Layout;
    private AssignTypeSearchSingleItemLayout item2Layout;
    private AssignTypeSearchSingleItemLayout item3Layout;
    private AssignTypeSearchSingleItemLayout item4Layout;

    /**
     * Shared by all four slots; it may stay null, in which case clicks do nothing.
     */
    private OnItemClickListener itemClickListener;


    /**
     * Only the XML-inflation constructor exists, which matches the lookups in onFinishInflate.
     */
    public AssignTypeSearchRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The ids must match the row layout; a missing id leaves that slot null, and its setter
        // then throws.
        item1Layout = (AssignTypeSearchSingleItemLayout) findViewById(R.id.itmelayout1);
        item2Layout = (AssignTypeSearchSingleItemLayout) findViewById(R.id.itmelayout2);
        item3Layout = (AssignTypeSearchSingleItemLayout) findViewById(R.id.itmelayout3);
        item4Layout = (AssignTypeSearchSingleItemLayout) findViewById(R.id.itmelayout4);

    }

    /**
     * Counts other than 1 to 4 change nothing. INVISIBLE slots still take up space, which keeps a
     * short row aligned.
     */
    public void setItemLayoutVisible(int count) {
        if (count == 1) {
            item1Layout.setVisibility(VISIBLE);
            item2Layout.setVisibility(INVISIBLE);
            item3Layout.setVisibility(INVISIBLE);
            item4Layout.setVisibility(INVISIBLE);
        } else if (count == 2) {
            item1Layout.setVisibility(VISIBLE);
            item2Layout.setVisibility(VISIBLE);
            item3Layout.setVisibility(INVISIBLE);
            item4Layout.setVisibility(INVISIBLE);
        } else if (count == 3) {
            item1Layout.setVisibility(VISIBLE);
            item2Layout.setVisibility(VISIBLE);
            item3Layout.setVisibility(VISIBLE);
            item4Layout.setVisibility(INVISIBLE);
        } else if (count == 4) {
            item1Layout.setVisibility(VISIBLE);
            item2Layout.setVisibility(VISIBLE);
            item3Layout.setVisibility(VISIBLE);
            item4Layout.setVisibility(VISIBLE);
        }
    }

    /**
     * Fills slot 1. A null or empty flag hides the flag label; otherwise the label is shown with
     * that text. data must be non-null. A second call replaces the click handler with one for the
     * new data.
     */
    public void setItemLayout1Info(OnlineMainAssignInfo.AssignTypeData data) {
        item1Layout.setTitle(data.title);
        item1Layout.setItemIcon(data.icon);
        if (TextUtils.isEmpty(data.flag)) {
            item1Layout.setFlagVisibility(false);
        } else {
            item1Layout.setFlagVisibility(true);
            item1Layout.setFlag(data.flag);
        }
        // The handler captures data but reads itemClickListener only when clicked.
        item1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(data);
                }
            }
        });
    }

    /**
     * Same steps as setItemLayout1Info, applied to slot 2.
     */
    public void setItemLayout2Info(OnlineMainAssignInfo.AssignTypeData data) {
        item2Layout.setTitle(data.title);
        item2Layout.setItemIcon(data.icon);
        if (TextUtils.isEmpty(data.flag)) {
            item2Layout.setFlagVisibility(false);
        } else {
            item2Layout.setFlagVisibility(true);
            item2Layout.setFlag(data.flag);
        }
        item2Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(data);
                }
            }
        });

    }

    /**
     * Same steps as setItemLayout1Info, applied to slot 3.
     */
    public void setItemLayout3Info(OnlineMainAssignInfo.AssignTypeData data) {
        item3Layout.setTitle(data.title);
        item3Layout.setItemIcon(data.icon);
        if (TextUtils.isEmpty(data.flag)) {
            item3Layout.setFlagVisibility(false);
        } else {
            item3Layout.setFlagVisibility(true);
            item3Layout.setFlag(data.flag);
        }
        item3Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(data);
                }
            }
        });
    }

    /**
     * Same steps as setItemLayout1Info, applied to slot 4; in the adapter only full rows fill this
     * slot.
     */
    public void setItemLayout4Info(OnlineMainAssignInfo.AssignTypeData data) {
        item4Layout.setTitle(data.title);
        item4Layout.setItemIcon(data.icon);
        if (TextUtils.isEmpty(data.flag)) {
            item4Layout.setFlagVisibility(false);
        } else {
            item4Layout.setFlagVisibility(true);
            item4Layout.setFlag(data.flag);
        }
        item4Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(data);
                }
            }
        });
    }

    /**
     * Takes effect for clicks made after this call, including on slots filled earlier.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener=listener;
    }

    /**
     * Receives the AssignTypeData bound to the tapped slot.
     */
    public interface OnItemClickListener{
        void onItemClick(OnlineMainAssignInfo.AssignTypeData data);
    }


}
