/*
 * Moves one particle along a list of points while fading, scaling and spinning it over a fixed
 * life. update derives age from the time CNode.update accumulates and sets fade progress, scale,
 * current point and rotation; draw pushes these to the texture and paints it at that point. A
 * particle dies when age leaves (0, life] or its point index leaves the list.
 */
package com.solsabex.framework.animation.particle;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solsabex.framework.animation.sprite.CNode;
import com.solsabex.framework.animation.texture.CTexture;

import java.util.List;

/**
 * 定义粒子
 */
public class CParticle extends CNode {

    private volatile float age; // 存活时间
    private CTexture texture;
    private volatile float scale; // 当前尺寸缩放
    private float startScale; // 起始尺寸缩放
    private float endScale; // 终止尺寸缩放
    private float interpStart; // 缩放插值起始位置
    private float interpEnd; // 缩放插值终止位置
    private volatile float rotation; // 旋转角度
    private volatile float skewX; // 横向扭曲
    private volatile float skewY; // 纵向扭曲
    private float fadeStart; // 透明度起始位置
    private volatile float fadeProgress; // 透明度变换进度
    private volatile boolean fadeOut;
    private int life; // 粒子生命时长
    private List<Point> points; // 粒子移动轨迹
    private float interval; // 轨迹点间隔时长
    private volatile boolean dead; // 标识是否死亡
    private Point position2; // 当前位置

    /**
     * 释放粒子持有的资源并标记为死亡
     */
    public void release() {
        if (points != null) {
            points = null;
        }
        texture = null;
        position2 = null;
        kill();
    }

    /**
     * 粒子死亡
     */
    private void kill() {
        dead = true;
    }

    public boolean isAlive() {
        return !dead;
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (points == null || points.size() == 0 || !isAlive()) {
            return;
        }
        // Age is the total of every dt passed so far, so a first update with dt 0 kills the
        // particle.
        age = getTime();
        // 粒子超过生命周期则死亡
        if (age > life || age <= 0) {
            kill();
            return;
        }

        // 当粒子生命超过某时长，开始淡出
        if (age >= life * fadeStart) {
            fadeOut = true;
            // Example: life 1000, fadeStart 0.8, age 900 gives (900 - 800) / 200 = 0.5, so draw
            // uses alpha 127.
            fadeProgress = (age - life * fadeStart) / (life * (1.0f - fadeStart));
        } else {
            fadeOut = false;
            fadeProgress = 0;
        }

        // 对粒子缩放进行插值
        if (age > life * interpStart && age < life * interpEnd) {
            // Each call moves scale toward endScale by the fraction of the window elapsed; life
            // 1000, window 0.2 to 0.6 and age 400 close half the remaining gap.
            scale += ((age - life * interpStart) * (endScale - scale)) / (life * (interpEnd - interpStart));
        } else if (age <= life * interpStart) {
            scale = startScale;
        } else {
            if (fadeOut) {
                float diff = endScale * 0.1f * fadeProgress;
                // Past the window while fading, scale runs from 0.9 times endScale up to endScale;
                // endScale 2 at progress 0.5 gives 1.9.
                scale = endScale * 0.9f + diff;
            } else {
                scale = endScale;
            }
        }

        // Points are spaced interval apart in time: age 350 with interval 100 picks point 3.
        int index = (int) (age / interval);
        if (index >= points.size() || index < 0) {
            kill();
            return;
        }

        this.position2 = points.get(index);
        // 每次更新固定旋转1度
        rotation += 1;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isActive() || !isVisible()) {
            return;
        }
        if (texture == null || points == null || points.size() == 0) {
            return;
        }
        if (position2 == null) {
            return;
        }
        if (!isAlive()) {
            return;
        }
        texture.setAlpha((int) (255 * (1 - fadeProgress)));
        texture.setScale(scale, scale);
        texture.setRotation(rotation);
        texture.setSkew(skewX, skewY);

        canvas.save();
        canvas.translate(position2.x, position2.y);
        texture.draw(canvas);
        canvas.restore();
    }
}
