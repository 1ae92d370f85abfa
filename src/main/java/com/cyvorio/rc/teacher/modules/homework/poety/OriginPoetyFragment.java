package com.cyvorio.rc.teacher.modules.homework.poety;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChinesePoetyBean;
import com.cyvorio.rc.teacher.modules.beans.ChinesePoetyInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.PeotyLRCView;

import java.util.List;

public class OriginPoetyFragment extends BaseUIFragment<UIFragmentHelper>{

    private ChinesePoetyInfo poetyInfo;
    /**
     * Same list as poetyInfo.beans, held separately for the index lookups in the callbacks.
     */
    public List<ChinesePoetyBean> poems;
    private PeotyLRCView lrcView;
    private ImageView coverImage;
    private PoetyLRCAdapter lrcAdapter;
    private ImageView audioIcon;
    /**
     * Indexed by poem line position, so the adapter must return at least poems.size() views.
     */
    private TextView[] lineViews;
    private AnimationDrawable audioAnimation;
    /**
     * Only ever compared against 0: zero means idle, and any other value means a line-by-line run
     * is in progress.
     */
    private int playState = 0;
    /**
     * -1 when no line is playing; otherwise an index into poems of the line currently playing.
     */
    private int selectedIndex = -1;

    private PlayerBusService playerBus;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The bus is looked up as a named system service, and every play, stop and listener call
        // goes through it.
        playerBus = (PlayerBusService) getActivity().getSystemService("player_bus");
        // The listener is added here and again whenever playback starts, and removed in
        // onStopImpl, so status callbacks stop reaching this fragment after stop.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_origin_poety, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        AudioBlock.clear();
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // Loaded once and reused for every run; setAudioPlaying skips all icon changes while this
        // is null.
        audioAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_word_audioview);
        coverImage = (ImageView) view.findViewById(R.id.image_cover);
        lrcView = (PeotyLRCView) view.findViewById(R.id.layout_question_container);
        Bundle bundle = getArguments();
        // Without arguments there is nothing to show, so the page closes instead of loading.
        if(bundle!=null){
            String data = bundle.getString("param_question");
            loadPoety(data);
        }else {
            finish();
        }


    }

    /**
     * Parses the raw string into a ChinesePoetyInfo. On an empty or missing line list it toasts
     * and finishes before any view is wired. Otherwise it attaches the adapter and takes the icon
     * and line views from it, which is why those fields are set only after setAdapter.
     */
    private void loadPoety(String data) {
        poetyInfo = new ChinesePoetyInfo(data);
        poems = poetyInfo.beans;
        if (poems==null||poems.size()==0){
            ToastUtil.showToast(getContext(),"数据异常！");
            finish();
            return;
        }
        // Falls back to the bundled cover drawable while loading or when the URL gives no image.
        ImageFetcher.getInstance().loadImage(poetyInfo.backgroundImg, coverImage, R.drawable.poety_image_cover);
        if(poems.size()>0) {
            // The first line's text serves as the page title.
            getUIFragmentHelper().getBoxTitleBar().setTitle(poetyInfo.beans.get(0).text);
        }
        lrcAdapter = new PoetyLRCAdapter(getContext(), poetyInfo.beans);
        lrcView.setAdapter(lrcAdapter);
        audioIcon = lrcAdapter.getAudioIcon();
        lineViews = lrcAdapter.getTextViews();
        audioIcon.setOnClickListener(audioClickListener);

    }

    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playState==0){
                // Re-registers the listener, which onStopImpl may have removed, before a new run
                // starts.
                playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
                playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
                playState = 2;
                selectedIndex = 0;
                lrcView.setSelectIndex(selectedIndex);
                setAudioPlaying(true);
                highlightLine(selectedIndex);
            }else {
                try {
                    playState = 0;
                    setAudioPlaying(false);
                    playerBus.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    };


    @Override
    public void onStopImpl() {
        super.onStopImpl();
        try {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            playerBus.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Only statuses -1 and 7 change state here; the other listed statuses post runnables
            // that do nothing.
            switch (status) {
                case -1:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Error reset: no line is selected, the lyric view goes back to the
                            // top, and the icon stops animating before the toast.
                            selectedIndex = -1;
                            playState = 0;
                            lrcView.setSelectIndex(0);
                            setAudioPlaying(false);
                            ToastUtil.showToast(getContext(),"网络异常，请稍后重试");
                        }
                    });
                    break;
                case 0:
                case 2:
                case 3:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    break;
                case 7:
                    // 当前句播放完成，继续播放下一句，全部播完后复位
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectedIndex++;
                            if (selectedIndex < poems.size()) {
                                lrcView.setSelectIndex(selectedIndex);
                                highlightLine(selectedIndex);
                            } else {
                                for (int i = 0; i < poems.size(); i++) {
                                    // Same default colour that highlightLine gives to unselected
                                    // lines.
                                    lineViews[i].setTextColor(0xFF4F6171);
                                }
                                selectedIndex = -1;
                                lrcView.setSelectIndex(0);
                                playState = 0;
                                setAudioPlaying(false);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Swaps the icon between the running animation and the static audio image; the start and stop
     * calls are guarded so repeated calls leave the animation as it is.
     */
    private void setAudioPlaying(boolean playing) {
        if (playing) {
            if (audioAnimation != null) {
                audioIcon.setImageDrawable(audioAnimation);
                if (!audioAnimation.isRunning()) {
                    audioAnimation.start();
                }
            }
        } else {
            if (audioAnimation != null) {
                if (audioAnimation.isRunning()) {
                    audioAnimation.stop();
                }
                audioIcon.setImageResource(R.drawable.icon_newword_audio_2);
            }
        }
    }

    /**
     * Colours the chosen line with the highlight colour and all others with the default, then
     * plays that line's audio URL as a new Song. Precondition: index is within poems, or poems.get
     * throws.
     */
    private void highlightLine(int index) {
        ChinesePoetyBean bean = poems.get(index);
        for (int i = 0; i < poems.size(); i++) {
            if (i == index) {
                lineViews[i].setTextColor(0xFF5EBAFF);
            } else {
                lineViews[i].setTextColor(0xFF4F6171);
            }
        }
        Song song = new Song(true, bean.audio, null);
        try {
            // A failure here is logged and playback returns to the idle state.
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
            // Same reset as the status -1 branch, without the toast.
            selectedIndex = -1;
            playState = 0;
            lrcView.setSelectIndex(0);
            setAudioPlaying(false);
        }
    }

}
