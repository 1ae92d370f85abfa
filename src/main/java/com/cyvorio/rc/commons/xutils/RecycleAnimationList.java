/*
 * Builds a frame animation from drawable resource ids, decoding each resource into its own bitmap,
 * and shows it on an ImageView. start plays the animation, and recycle detaches it and frees every
 * decoded bitmap.
 */
package com.cyvorio.rc.commons.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solsabex.framework.utils.BaseApp;

/**
 *帧动画
 */
public class RecycleAnimationList {

    private ImageView imageView;
    private int[] frameResIds;
    private AnimationDrawable frameAnimation = new AnimationDrawable();

    public RecycleAnimationList(ImageView imageView, int[] frameResIds, int duration, boolean isOneShot){
        this.frameResIds = frameResIds;
        this.imageView = imageView;
        // Every frame is decoded up front, so memory use grows with the frame count and image
        // size. All frames get the same duration, in milliseconds.
        for (int i = 0; i < this.frameResIds.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApp.getAppContext().getResources(), this.frameResIds[i]);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            frameAnimation.addFrame(bitmapDrawable, duration);
        }
        frameAnimation.setOneShot(isOneShot);
        this.imageView.setImageDrawable(frameAnimation);
    }

    public void start(){
        frameAnimation.start();
    }


    public void recycle(){
        if(imageView!=null){
            // The view is cleared first so that it no longer draws bitmaps that are about to be
            // recycled.
            imageView.setImageResource(0);
        }
        if(frameAnimation!=null){
            frameAnimation.stop();
            for(int i=0,len=frameAnimation.getNumberOfFrames(); i<len; ++i){
                // The cast holds because the constructor adds only BitmapDrawable frames.
                BitmapDrawable frame = (BitmapDrawable) frameAnimation.getFrame(i);
                Bitmap bitmap=frame.getBitmap();
                if(bitmap!=null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            frameAnimation.setCallback(null);
            // After this, start must not be called, because frameAnimation is null. A second
            // recycle skips this block.
            frameAnimation=null;
        }
    }

}
