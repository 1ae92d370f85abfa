/*
 * Describes one section of a textbook by its place in a three-step tree: volume, then chapter,
 * then section. Each step has an id, a name and a level, and the book id is stored alongside.
 * Nothing here parses or checks the values, and toString prints every field for logging.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

/**
 * 小节对象
 */
@SuppressWarnings("unused")
public class SectionItem extends BaseItem implements Serializable {

    public String bookId;// 教材ID
    public String volumeId;// 分册ID
    public String volumeName;// 分册名称
    public int volumeLevel;// 分册等级(也即层级)
    public String chapterId;// 章ID
    public String chapterName;// 章名称
    public int chapterLevel;// 章等级(也即层级)
    public String sectionId;// 小节ID
    public String sectionName;// 小节名称
    public int sectionLevel;// 小节等级(也即层级)

    @Override
    public String toString() {
        return "SectionItem [bookId=" + bookId + ", volumeId=" + volumeId
                + ", volumeName=" + volumeName + ", volumeLevel=" + volumeLevel
                + ", chapterId=" + chapterId + ", chapterName=" + chapterName
                + ", chapterLevel=" + chapterLevel + ", sectionId=" + sectionId
                + ", sectionName=" + sectionName + ", sectionLevel="
                + sectionLevel + "]";
    }
}
