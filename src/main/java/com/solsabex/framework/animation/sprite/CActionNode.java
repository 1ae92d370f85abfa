/*
 * Drives a list of actions on a node: each update advances every action by dt and drops those that
 * report done. Scroll actions also receive the parent layer's scroll offset and size, read once
 * per update.
 */
package com.solsabex.framework.animation.sprite;

import com.solsabex.framework.animation.CLayer;
import com.solsabex.framework.animation.action.base.CAction;
import com.solsabex.framework.animation.action.base.CScrollAction;

import java.util.ArrayList;
import java.util.List;

/**
 * CActionNode 继承CNode，可以控制node的动画。
 */
public abstract class CActionNode extends CNode {
    private List<CAction> actions;

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
        if (actions == null) {
            return;
        }
        int x, y, right, bottom;
        // 获取父节点信息
        if (getParent() instanceof CLayer) {
            CLayer layer = (CLayer) getParent();
            x = layer.getScrollX();
            y = layer.getScrollY();
            right = layer.getWidth2();
            bottom = layer.getHeight2();
        } else {
            // Without a CLayer parent, scroll actions get zero offset and zero size.
            x = y = right = bottom = 0;
        }
        List<CAction> removed = new ArrayList<>();

        // 对所有Action进行更新
        for (int i = 0; i < actions.size(); i++) {
            CAction action = actions.get(i);
            if (action != null) {
                if (!(action instanceof CScrollAction)) {
                    action.update(dt);
                } else {
                    CScrollAction scroll = (CScrollAction) action;
                    scroll.scroll(dt, x, y, right, bottom);
                }
                if (action.isDone()) {
                    removed.add(action);
                }
            }
        }
        // Done actions are removed after the loop so the index walk is not disturbed.
        actions.removeAll(removed);
    }

    /**
     * Abstract so each subclass decides how scale, alpha and rotation reach what it draws.
     */
    public abstract void setScale(float x, float y);

    public abstract void setAlpha(int alpha);

    public abstract void setRotation(float r);
}
