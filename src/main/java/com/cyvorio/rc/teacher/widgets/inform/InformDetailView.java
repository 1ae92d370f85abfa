/*
 * Shows a notice detail made of a title, an optional audio clip with its duration text and an
 * optional row of images, all filled in by setData from a Data instance. When the data holds a
 * song, setData replaces any earlier EnRoleAudioPlayHelper and calls playUrl during binding. After
 * that, a click on the music icon toggles playback, the window turning hidden or visible pauses or
 * resumes it, and detaching from the window releases it. Visibility changes and clicks are also
 * passed to VdsAgent.
 */
package com.cyvorio.rc.teacher.widgets.inform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.SongDetail;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.helper.EnRoleAudioPlayHelper;

import java.util.List;

public class InformDetailView extends FrameLayout implements View.OnClickListener{

    private TextView titleView;
    private LinearLayout musicParent;
    private ImageView musicAnimation;
    private TextView musicTime;
    private LinearLayout photoParent;

    /**
     * Assigned only in setData when a song is present and null until then, so the lifecycle hooks
     * check for null before using it.
     */
    private EnRoleAudioPlayHelper audioPlayHelper;

    public InformDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InformDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        // Inflating with a null root drops the layout's own root layout_ attributes, so addView
        // gives it FrameLayout's default params, which match the parent in both directions.
        View view = View.inflate(getContext(), R.layout.view_teacher_inform_detail, null);

        titleView = view.findViewById(R.id.tv_title);
        musicParent = view.findViewById(R.id.ll_music_parent);
        musicAnimation = view.findViewById(R.id.iv_music_animation);
        musicTime = view.findViewById(R.id.tv_music_time);
        photoParent = view.findViewById(R.id.ll_photo_parent);

        addView(view);

    }

    public void setData(Data data){
        titleView.setText(data.title);
        if(data.songDetail != null){
            musicParent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(musicParent, View.VISIBLE);
            musicTime.setText(data.songDetail.description);
            // The click listener is attached only in this branch, so onClick can rely on the
            // helper created a few lines below.
            musicAnimation.setOnClickListener(this);
            // The previous helper is released before the field is overwritten, because no
            // reference to it remains afterwards.
            if(audioPlayHelper != null){
                audioPlayHelper.release();
            }
            audioPlayHelper = new EnRoleAudioPlayHelper(getContext());
            audioPlayHelper.setStatusListener(playStatusListener);
            audioPlayHelper.playUrl(data.songDetail.getUrl());
        }else {
            musicParent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(musicParent, View.GONE);
        }

        // Images from an earlier bind are removed before the current ones are appended to
        // photoParent.
        photoParent.removeAllViews();
        // A null or empty list hides the row; otherwise one ImageView per URL is appended in list
        // order.
        if(data.imageUrls != null && data.imageUrls.size() > 0){
            photoParent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(photoParent, View.VISIBLE);
            for(int i = 0; i < data.imageUrls.size(); i++){
                ImageView imageView = loadImage(data.imageUrls.get(i));
                // imageTags is read at the same index, so it must hold at least as many entries as
                // imageUrls.
                imageView.setTag(data.imageTags.get(i));
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        String tag = (String) v.getTag();

                    }
                });
                photoParent.addView(imageView);
            }
        }else {
            photoParent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(photoParent, View.GONE);
        }
    }

    private ImageView loadImage(String imageUrl){
        ImageView iconView = new ImageView(getContext());
        ImageFetcher.getInstance().loadImage(imageUrl, iconView, 0);
        return iconView;
    }

    EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener playStatusListener = new EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlaying() {

        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError() {

        }
    };

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if(view.getId() == R.id.iv_music_animation){
            // Only reachable after setData has bound a song, since that is when this listener is
            // set and the helper is created.
            audioPlayHelper.togglePlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(audioPlayHelper != null){
            audioPlayHelper.release();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(audioPlayHelper != null){
            // Any visibility other than VISIBLE, whether INVISIBLE or GONE, pauses the helper, and
            // becoming visible again unpauses it.
            if(visibility == VISIBLE){
                audioPlayHelper.setPaused(false);
            }else {
                audioPlayHelper.setPaused(true);
            }
        }
    }

    /**
     * A non-static inner class, so creating one needs an enclosing instance, as in view.new
     * Data().
     */
    public class Data{
        public String title;        // 标题
        public SongDetail songDetail;
        public List<String> imageUrls;
        public List<String> imageTags;
    }

}
