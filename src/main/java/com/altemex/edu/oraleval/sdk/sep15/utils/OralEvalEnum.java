/*
 * Selects the engine; OnlineCH picks the Chinese default server address when no server is set.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

/**
 * 评测引擎类型：在线英文、在线中文
 */
public enum OralEvalEnum {
	OnlineUS, OnlineCH
}
