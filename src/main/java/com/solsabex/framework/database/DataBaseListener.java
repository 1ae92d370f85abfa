package com.solsabex.framework.database;

/**
 * 数据变更监听类
 */
public interface DataBaseListener {
}
