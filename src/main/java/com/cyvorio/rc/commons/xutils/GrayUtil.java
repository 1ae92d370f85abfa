/*
 * Reads three feature flags from the app preferences; each defaults to true, so a feature stays on
 * until false is stored under its key.
 */
package com.cyvorio.rc.commons.xutils;

import com.solsabex.framework.utils.AppPreferences;

/**
 * 灰度开关：按本地保存的开关决定是否开放排行榜、任务奖励等功能，未设置时开放
 */
public class GrayUtil {

    public static boolean isRankEnabled() {
        return AppPreferences.getBoolean("gray_rank_enabled", true);
    }

    public static boolean isRankListEnabled() {
        return AppPreferences.getBoolean("gray_rank_list_enabled", true);
    }

    public static boolean isTaskRewardEnabled() {
        return AppPreferences.getBoolean("gray_task_reward_enabled", true);
    }
}
