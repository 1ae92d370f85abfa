/*
 * Abstract base for a parsed online parent item detail. It holds the fields every subclass fills
 * from its own JSON layout, and its parse only runs the BaseObject parse.
 */
package com.cyvorio.fs.bean.parent;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 在线作业基本类
 */
public abstract class  FS_OnlineParentDetailInfoBase extends BaseObject implements Serializable {
   public String noticeId;
    public int status;
    public FS_ParentDetailContentInfo content;
    public FS_ParentClassBaseInfo classInfo;
    public long startTime;

    @Override
    public void parse(JSONObject jb) {
        super.parse(jb);
    }
}
