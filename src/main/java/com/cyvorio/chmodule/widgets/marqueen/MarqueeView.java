/*
 * Flips through views supplied by a MarqueeFactory every 3000 ms, sliding each new view up from
 * below while the old one leaves upward over 500 ms. Setting a factory passes this view to the
 * factory's attachView and rebuilds the children. After that, as an Observer, the view rebuilds
 * again whenever it is notified with the argument UPDATE_DATA.
 */
package com.cyvorio.chmodule.widgets.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.Observable;
import java.util.Observer;

/**
 * 上下滚动的跑马灯，内容view由{@link MarqueeFactory}提供
 */
public class MarqueeView extends ViewFlipper implements Observer {

    protected MarqueeFactory factory;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        // Offsets are fractions of the view's own height: the incoming view moves from 1, one
        // height below, to 0; the outgoing view moves from 0 to -1.
        setInAnimation(createAnimation(1f, 0f));
        setOutAnimation(createAnimation(0f, -1f));
    }

    private Animation createAnimation(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setMarqueeFactory(MarqueeFactory factory) {
        this.factory = factory;
        // The view is handed to the factory before the first rebuild.
        factory.attachView(this);
        refreshChildViews();
    }

    private void refreshChildViews() {
        removeAllViews();
        // Children are replaced wholesale, and every object from the factory is cast to View.
        for (Object view : factory.getViews()) {
            addView((View) view);
        }
        applyStyle();
    }

    /**
     * 子类在内容view更新后设置样式
     */
    protected void applyStyle() {
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any other argument, including null, is ignored.
        if ("UPDATE_DATA".equals(arg)) {
            refreshChildViews();
        }
    }
}
