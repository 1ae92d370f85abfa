/*
 * Adds a match countdown to the dubbing preview. The remaining seconds and an overtime flag come
 * from the arguments, and a main-looper handler ticks every 500 ms to redraw the label, blinking
 * it over the last ten seconds. At zero, the timer hides, the match is marked overtime and the
 * upload starts if muxing has finished. muxFinish starts the upload if the match is already
 * overtime, so the upload begins when both conditions hold, in whichever order they arrive. Back
 * navigation by key, button or backToUpdate reports the overtime flag to the listener.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.xutils.DateUtil;

@Scene("EnDubbingMatchPreviewFragment")
public class EnDubbingMatchPreviewFragment extends EnDubbingPreviewFragment {

    protected Handler mHandler = null;
    /**
     * Taken when the fragment is constructed, not when ticking starts; elapsedRealtime keeps
     * counting through sleep.
     */
    protected long mStartTs = SystemClock.elapsedRealtime();
    public static final int MSG_REFRESH = 1;

    private View mTitleTimeLayout;
    private TextView mTvCost;
    /**
     * Seconds left when the page opens; the default of 0 makes the first tick end the countdown.
     */
    private int remainingTime;
    private boolean isMatchOvertime;
    private boolean isMuxFinished;

    private View titleBar;

    public OnBackUpdateListener onBackUpdateListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // getArguments() is not null-checked here.
        remainingTime = getArguments().getInt("bundle_args_dubbing_match_second", 0);
        isMatchOvertime = getArguments().getBoolean("bundle_args_dubbing_match_overtime", false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The parent's view is discarded and this layout is returned, and it is this layout's view
        // that the parent's onViewCreatedImpl then receives.
        super.onCreateViewImpl(savedInstanceState);
        return View.inflate(getContext(), R.layout.layout_play_en_dubbing_match_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mTitleTimeLayout = view.findViewById(R.id.ll_title_time);
        mTvCost = view.findViewById(R.id.tv_play_homework_cost_time);
        titleBar = view.findViewById(R.id.rl_play_homework_top);
        View btnBack = view.findViewById(R.id.ib_play_homework_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes first, then reports the overtime flag to the listener.
                finish();
                onBack();
            }
        });

        // Bound to the main looper so that each tick can touch the views.
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMessageImpl(msg);
            }
        };

        startRefresh();
    }

    /**
     * Left empty so the parent's title bar setup is skipped and this layout's own top bar is used.
     */
    @Override
    protected void setTitleBar() {

    }

    @Override
    protected void setTitleBarVisibility(int visibility) {
        // titleBar is only set in onViewCreatedImpl, so calling this earlier would dereference
        // null.
        titleBar.setVisibility(visibility);
    }

    @Override
    protected void backToUpdate() {
        super.backToUpdate();
        onBack();
    }

    protected void startRefresh(){
        // Sends the first tick at once; later ticks are rescheduled by handleMessageImpl.
        mHandler.obtainMessage(MSG_REFRESH).sendToTarget();
    }

    protected void stopRefresh(){
        // mHandler stays null if onViewCreatedImpl never ran.
        if(null != mHandler){
            mHandler.removeMessages(MSG_REFRESH);
        }
    }

    @Override
    protected void muxFinish() {
        super.muxFinish();
        LogUtil.d("EnDubbingMatchPreviewFragment", "合成结束");
        isMuxFinished = true;
        if(isMatchOvertime){
            startUpload();
        }
    }

    protected void handleMessageImpl(Message msg){
        switch(msg.what){
            case MSG_REFRESH:
                // The tick is rescheduled only while onRefresh returns true, so the loop ends on
                // the first tick that reaches zero.
                if(onRefresh()){
                    mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
                }
                break;
        }
    }

    protected boolean onRefresh(){
        long nNow = getDuration();
        // The cast binds to nNow before the division, so whole seconds are subtracted: with 60
        // seconds left and 12,700 ms elapsed, 60 - 12 = 48.
        int timeGap = remainingTime - (int) nNow / 1000;
        String strLabel = DateUtil.formatMinutesSeconds(timeGap);
        mTvCost.setText(strLabel);

        if(timeGap <= 10){
            // At 51,600 ms, 51,600 / 500 = 103, which is odd, so the first colour shows; the
            // colour alternates every half second.
            mTvCost.setTextColor((nNow / 500) % 2 == 1 ? 0xFFFFA200 : 0xFFF9F7EA);
        }

        if(timeGap<=0) {
            mTitleTimeLayout.setVisibility(View.GONE);
            isMatchOvertime = true;
            if(isMuxFinished){
                LogUtil.d("EnDubbingMatchPreviewFragment", "倒计时结束，自动上传提交");
                startUpload();
            }
            // Returning false stops further ticks.
            return false;
        }
        return true;
    }

    public long getDuration(){
        return SystemClock.elapsedRealtime() - mStartTs;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        stopRefresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBack reports the flag, but the key is still passed to super rather than consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBack(){
        if(null != onBackUpdateListener){
            onBackUpdateListener.onBackUpdate(isMatchOvertime);
        }
    }

    public void setOnBackUpdateListener(OnBackUpdateListener onBackUpdateListener) {
        this.onBackUpdateListener = onBackUpdateListener;
    }

    public interface OnBackUpdateListener{
        void onBackUpdate(boolean isMatchOvertime);
    }
}
