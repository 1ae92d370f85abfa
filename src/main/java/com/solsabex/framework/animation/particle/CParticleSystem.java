/*
 * Keeps a list of particles, culls the dead ones and forwards update and draw to the rest. Both
 * methods are synchronized on the system, so draw cannot run while update is culling or advancing
 * the list.
 */
package com.solsabex.framework.animation.particle;

import android.graphics.Canvas;

import com.solsabex.framework.animation.CLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义粒子发射器组件，其可以管理多个粒子对象。
 */
public class CParticleSystem extends CLayer {

    protected ArrayList<CParticle> particles; // 用于存放粒子的

    protected ArrayList<CParticle> pool;
    private int poolCapacity; // 粒子池容量

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
        if (particles == null) {
            return;
        }
        // Culling first means a particle that dies during this update stays listed until the next
        // one; draw skips it because it is no longer alive.
        removeDead();
        for (int i = 0; i < particles.size(); i++) {
            CParticle p = particles.get(i);
            if (p != null) {
                p.update(dt);
            }
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isActive() || !isVisible()) {
            return;
        }
        if (particles == null) {
            return;
        }
        for (int i = 0; i < particles.size(); i++) {
            CParticle p = particles.get(i);
            if (p != null) {
                p.draw(canvas);
            }
        }
    }

    /**
     * 移除死亡的粒子
     */
    protected void removeDead() {
        if (particles == null) {
            return;
        }
        List<CParticle> removed = new ArrayList<>();
        for (int i = 0; i < particles.size(); i++) {
            CParticle p = particles.get(i);
            if (!p.isAlive()) {
                // Pooled particles have already been released, so their texture and points are
                // null; the pool stops growing at poolCapacity.
                if (pool.size() < poolCapacity) {
                    pool.add(p);
                }
                removed.add(p);
                p.release();
            }
        }
        // Removal happens after the loop so indexes stay valid while iterating.
        particles.removeAll(removed);
    }
}
