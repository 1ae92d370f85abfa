/*
 * Keeps a list of integral-change listeners and passes each change, with all five values
 * unchanged, to every non-null listener in the order they were added.
 */
package com.cyvorio.rc.commons.services.integral;

import com.cyvorio.rc.commons.bean.LevelUpgradeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分事件
 */
public class IntegralObserver {

    /**
     * Holds one entry per listener, because addIntegralListener checks contains (equals) before
     * adding.
     */
    private List<IntegralListener> listeners = new ArrayList<>();

    public void addIntegralListener(IntegralListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeIntegralListener(IntegralListener listener) {
        listeners.remove(listener);
    }
 

    public void notifyIntegralChanged(int iRuleIntegral, int iTotalIntegral, int iOpenGrade, String szUserGrade, LevelUpgradeInfo levelUpgradeInfo) {
        IntegralListener tmp;
        // The size is read on each pass, so a listener added during a callback is also notified in
        // the same round.
        for (int i = 0; i < listeners.size(); i++) {
            tmp = listeners.get(i);
            if (tmp != null) {
                tmp.onIntegralChanged(iRuleIntegral, iTotalIntegral, iOpenGrade, szUserGrade, levelUpgradeInfo);
            }
        }
    }

    
}
