package com.cyvorio.rc.commons.services.integral;

import com.cyvorio.rc.commons.bean.LevelUpgradeInfo;

/**
 * 积分变化监听器
 */
public interface IntegralListener {

	/**
	 *积分变更提醒
	 * @param iRuleIntegral 增减的积分数量
	 * @param iTotalIntegral 总积分
	 * @param iOpenGrade 开通年级
	 * @param szUserGrade 用户等级
	 */
	void onIntegralChanged(int iRuleIntegral, int iTotalIntegral, int iOpenGrade, String szUserGrade, LevelUpgradeInfo levelUpgradeInfo);

}
