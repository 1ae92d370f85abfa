/*
 * A list row that is either a group header carrying a title or a normal entry carrying data; the
 * data constructor sets isHeader to false and header to null.
 */
package com.cyvorio.rc.teacher.modules.homework.rvadapter.entity;

import java.io.Serializable;

/**
 * 分组列表的条目：分组头带标题，普通条目带数据 data
 */
public abstract class SectionEntity<T> implements Serializable {
    public boolean isHeader;
    public T data;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.data = null;
    }

    public SectionEntity(T data) {
        this.isHeader = false;
        this.header = null;
        this.data = data;
    }
}
