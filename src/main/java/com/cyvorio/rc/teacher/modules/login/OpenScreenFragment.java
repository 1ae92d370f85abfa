/*
 * Shows a cached full-screen promotional image for about three seconds and then tells a listener
 * the screen is done. onCreateImpl reads the image URL, web link and id from the arguments and
 * looks up the preload service. onViewCreatedImpl starts a background three-second timer and then
 * loads the image from the preload cache. The listener hears onFinish when the timer ends, when
 * skip is tapped, or when image loading throws. It hears onWebUrlClicked when the image is tapped
 * and a web link is present, so setOnFinishListener must be called before these events or they are
 * dropped.
 */
package com.cyvorio.rc.teacher.modules.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.preLoad.PreLoadService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class OpenScreenFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Timer that sleeps three seconds off the main thread; cancel(true) from onClick interrupts
     * the sleep, and a cancelled AsyncTask runs onCancelled instead of onPostExecute, so the
     * listener is not notified by the timer after a skip.
     */
    private class SplashTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(3000);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips the callback when the fragment is detached or its activity is closing, so the
            // listener never acts on a screen that is going away.
            if (getActivity()!=null && !getActivity().isFinishing()){
                if (finishListener!=null){
                    finishListener.onFinish();
                }
            }
        }
    }

    public interface OnFinishListener{
        void onFinish();
        void onWebUrlClicked();
    }


    private String openScreenUrl;

    private String openScreenWebUrl;

    /**
     * Stays 0 when no arguments are given; a value of 1008 switches event logging to a separate
     * set of event names here and in onClick.
     */
    private int openScreenId = 0;

    private ImageView openScreenImageView;

    private SplashTask splashTask;

    private OnFinishListener finishListener;

    private PreLoadService preLoadService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        // Service looked up by name from the activity; loadImage depends on it, so it must be set
        // before onViewCreatedImpl runs.
        preLoadService = (PreLoadService)getActivity().getSystemService("com.knownbox.wb.teacher_preload_service");
        Bundle bundle = getArguments();
        if(bundle != null){
            openScreenUrl = bundle.getString("openScreenUrl");
            openScreenWebUrl = bundle.getString("openScreenWebUrl");
            openScreenId = bundle.getInt("openScreenId");
        }
        if(openScreenId == 1008){
          BoxLogUtils.logEvent("ckz10");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_open_screen, null);
        openScreenImageView = (ImageView)view.findViewById(R.id.iv_open_screen_img);
        view.findViewById(R.id.btn_skip).setOnClickListener(this);
        openScreenImageView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The timer starts before the image loads, so the screen still closes after three seconds
        // even if the image never appears.
        splashTask = new SplashTask();
        splashTask.execute();
        try {
            loadImage();
        }catch (Exception e){
            if (finishListener!=null){
                finishListener.onFinish();
            }
        }
    }


    private void loadImage(){
        // Returns null when the image was never cached, in which case the view keeps its layout
        // content.
        String filePath = preLoadService.getCachedPath(openScreenUrl);
        if(filePath != null){
            // Wraps the local path in a file URI so the loader reads from disk, passing a
            // placeholder drawable along with it.
            ImageUtil.displayImage(ImageDownloader.Scheme.FILE.wrap(filePath),openScreenImageView,R.drawable.hd_default_image);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.btn_skip:
                if(openScreenId == 1008){
                    BoxLogUtils.logEvent("ckz03");
                }else {
                    UmengUtils.onEvent(UmengUtils.splashSkip);
                    BoxLogUtils.logEvent("lsqp1c");
                }
                // Cancelling the timer before notifying keeps it from firing onFinish again later.
                if(splashTask!=null){
                    splashTask.cancel(true);
                }
                if(finishListener!=null){
                    finishListener.onFinish();
                }
                break;
            case R.id.iv_open_screen_img:
                if(openScreenId == 1008){
                    BoxLogUtils.logEvent("ckz02");
                }else {
                    UmengUtils.onEvent(UmengUtils.splashClick);
                    BoxLogUtils.logEvent("lsqp1b");
                }
                // With no web link, a tap on the image only logs the event and the timer keeps
                // running.
                if (!TextUtils.isEmpty(openScreenWebUrl)) {
                    if(splashTask!=null){
                        splashTask.cancel(true);
                    }
                    if (finishListener != null) {
                        finishListener.onWebUrlClicked();
                    }
                }
                break;
        }
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
