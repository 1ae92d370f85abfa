/*
 * An overlay for video playback that inflates one layout and switches it between three states.
 * These are a mobile-data warning, a network-error message with a refresh control, and a loading
 * animation. Each show method sets the visibility of the same five views, so the last one called
 * fully decides what is visible. Taps on the cancel, continue, refresh and play views are
 * forwarded to a single CallBackListener.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;

public class VideoStateView extends FrameLayout {

    private View goPlayView;
    private View cancelView;
    private View rootView;
    /**
     * No click handler checks this for null, so it must be set before any of these views can be
     * tapped, or the tap throws a NullPointerException.
     */
    public CallBackListener callBackListener;
    private TextView contentText;
    private View refreshView;
    private ImageView playIcon;
    private BoxLottieAnimationView loadingAnimView;
    private View notWifiLayout;

    public VideoStateView(Context context) {
        super(context);
        initView();
    }

    public VideoStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // The layout is inflated with no parent and added at the end of initView, so it becomes a
        // child of this frame; its root's own layout attributes are not applied, and addView gives
        // it default params.
        View view = View.inflate(getContext(), R.layout.layout_video_state, null);
        this.goPlayView = view.findViewById(R.id.tv_go_play);
        this.cancelView = view.findViewById(R.id.tv_cancel);
        this.rootView = view.findViewById(R.id.ll_root);
        this.notWifiLayout = view.findViewById(R.id.ll_is_not_wifi_bt);
        this.contentText = (TextView) view.findViewById(R.id.tv_content);
        this.refreshView = view.findViewById(R.id.iv_refresh);
        this.playIcon = (ImageView) view.findViewById(R.id.iv_play);
        this.loadingAnimView = (BoxLottieAnimationView) view.findViewById(R.id.lav_loading);
        // The loading view autoplays in a loop from the named JSON asset and looks up its images
        // in the given assets folder.
        this.loadingAnimView.setAutoPlay(true);
        this.loadingAnimView.loop(true);
        this.loadingAnimView.setAnimation("lottie/poem_read/jiazai.json");
        this.loadingAnimView.setImageAssetsFolder("lottie/poem_read/images");
        this.cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackListener.onCancel();
            }
        });
        this.goPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackListener.onContinuePlay();
            }
        });
        this.refreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackListener.onRefresh();
            }
        });
        // The play icon reports onRefresh, the same as the refresh view, not onContinuePlay.
        this.playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBackListener.onRefresh();
            }
        });
        addView(view);
    }

    /**
     * The text says the network is 2/3/4G and playing video will use mobile data, and asks whether
     * to continue; shows the warning layout and text, and hides play, refresh and loading.
     */
    public void showNotWifiState() {
        this.notWifiLayout.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        contentText.setText("当前网络为 2/3/4G，播放视频会耗费流量，\n是否继续?");
        playIcon.setVisibility(View.GONE);
        refreshView.setVisibility(GONE);
        loadingAnimView.setVisibility(View.GONE);
    }

    /**
     * Shows the not-connected message with the refresh view, and hides the warning, play and
     * loading views.
     */
    public void showNetworkError() {
        contentText.setVisibility(View.VISIBLE);
        contentText.setText("网络未连接，请检查网络设置");
        refreshView.setVisibility(View.VISIBLE);
        this.notWifiLayout.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        loadingAnimView.setVisibility(View.GONE);
    }

    /**
     * Only the loading animation remains visible; none of the three states shows the play icon.
     */
    public void showLoading() {
        loadingAnimView.setVisibility(View.VISIBLE);
        this.notWifiLayout.setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public interface CallBackListener {
        void onRefresh();

        void onCancel();

        void onContinuePlay();
    }

}
