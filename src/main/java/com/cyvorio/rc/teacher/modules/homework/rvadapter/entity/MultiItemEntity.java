package com.cyvorio.rc.teacher.modules.homework.rvadapter.entity;

/**
 * 作业模块的多条目数据，沿用通用的 MultiItemEntity
 */
public interface MultiItemEntity extends com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.entity.MultiItemEntity {
}
