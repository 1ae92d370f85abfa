/*
 * Wraps a CTexture as a sprite node: update runs the node's actions and then the texture's own
 * update, and draw translates the canvas to the sprite's position before the texture paints
 * itself. Size, press feedback, rotation, scale and alpha are forwarded to the texture, so with no
 * texture the sprite has zero size and draws nothing.
 */
package com.solsabex.framework.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solsabex.framework.animation.texture.CTexture;

/**
 * 用于定义动画精灵组件。
 * 组件为实体（如果读者有学习过游戏开发，则一定知道除了容器之外的其他组件都是从实体
 * 组件继承这一说法的）
 */
public class CSprite extends CActionNode {

    private CTexture texture;
    private int alpha; // 透明度
    private float rotation;
    private float baseScaleX = 1f; // 自身缩放的基础比例（横向）
    private float baseScaleY = 1f; // 自身缩放的基础比例（纵向）
    private float scaleX;
    private float scaleY;

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
        if (texture != null) {
            texture.update(dt);
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isActive() || !isVisible()) {
            return;
        }
        if (texture == null) {
            return;
        }
        Point point = getPosition();

        canvas.save();

        if (point == null) {
            canvas.translate(0, 0);
        } else {
            canvas.translate(point.x, point.y);
        }

        // CTexture.draw translates again by its own position, so the bitmap lands at the sprite
        // position plus the texture's.
        texture.draw(canvas);

        canvas.restore();
    }

    /**
     * The CNode width rules are bypassed; the texture's width is the sprite's.
     */
    @Override
    public int getWidth2() {
        if (texture != null)
            return texture.getWidth2();
        else
            return 0;
    }

    @Override
    public int getHeight2() {
        if (texture != null)
            return texture.getHeight2();
        else
            return 0;
    }

    @Override
    protected void onPress() {
        super.onPress();
        if (texture != null) {
            texture.onPress();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (texture != null) {
            texture.onRelease();
        }
    }

    public CTexture getTexture() {
        return texture;
    }

    @Override
    public void setRotation(float r) {
        this.rotation = r;
        if (texture != null) {
            texture.setRotation(r);
        }
    }

    @Override
    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
        if (texture != null) {
            // baseScaleX and baseScaleY start at 1, so with those values setScale(2, 2) passes (2,
            // 2) to the texture.
            texture.setScale(x * baseScaleX, y * baseScaleY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (texture != null) {
            texture.setAlpha(alpha);
        }
    }
}
