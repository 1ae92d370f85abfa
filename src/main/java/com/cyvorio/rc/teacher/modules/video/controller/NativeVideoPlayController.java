/*
 * Plays one video path in an Android VideoView and reports status codes through the base
 * controller, starting from 0 and set to 2 on prepare, 3 right after start and 5 on completion.
 * play() only posts message 1 to a main-looper Handler, so startPlayback always runs on the main
 * thread. startPlayback either starts the video or, when the status is neither 0 nor 5, sets
 * playPending, and the completion listener then calls play() once more.
 */
package com.cyvorio.rc.teacher.modules.video.controller;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.VideoView;

import com.solsabex.framework.clientlog.LogUtil;

public class NativeVideoPlayController extends VideoPlayController {
  private VideoView videoView;
  private String videoPath="";
  private long startPosition=0;
  private boolean playPending=false;
  private Handler handler;
  public NativeVideoPlayController(VideoView videoView){
    this.videoView=videoView;
    initListeners();
  }

  private void initListeners(){
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // prepared
        updateStatus(2);

      }
    });
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        LogUtil.d("xyz","播放结束");
        // playback completed
        updateStatus(5);
        // Several play() calls made while a video is running collapse into one replay, because
        // playPending is a single flag.
        if (playPending) {
          playPending = false;
          play();
        }
      }
    });
    // Bound to the main looper, so handleMessage runs on the UI thread whichever thread calls
    // play().
    handler = new Handler(Looper.getMainLooper()){
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        handlePlayMessage(msg);
      }
    };
  }
  @Override
  public void setVideoPath(String videoPath) {
    this.videoPath=videoPath;
  }

  @Override
  public void play() {
    if(handler!=null) {
      Message msg = handler.obtainMessage(1);
      handler.sendMessage(msg);
    }
  }

  public void handlePlayMessage(Message msg) {
    switch (msg.what) {
      // play request
      case 1:
        startPlayback();
        break;
    }
  }

  private void startPlayback() {
    // defer until completion unless idle or finished
    if (status != 0 && status != 5){
      playPending = true;
      return;
    }
    if(videoView==null) return;
    // The URI is set again on every start, so a path changed through setVideoPath takes effect on
    // the next play.
    videoView.setVideoURI(Uri.parse(videoPath));
    if (startPosition > 0) {
      startPosition = 0;
    }
      videoView.start();
      videoView.requestFocus();
      // playing
      updateStatus(3);
  }
}
