/*
 * Pages through a list of PreviewPinYinInfo entries passed in its arguments, starting at a given
 * index, and shows the current entry's number. onCreateImpl reads pinyin_index, pinyin_list and
 * question_index. onViewCreatedImpl gives the list and start index to PinYinView, whose change
 * callback updates the number. Audio playback stops when the fragment is destroyed.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.PreviewPinYinInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.PinYinView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;

import java.util.List;

/**
 * 预览作业，拼音数据页
 */
public class PinyinInfoFragment extends  BaseUIFragment<UIFragmentHelper> {
    private PinYinView pinyinView;
    private TextView indexView;

    // 拼音数据
    private List<PreviewPinYinInfo> pinyinList;
    // 当前拼音的全局index
    private int pinyinIndex;
    // 根据这个值区分是大题中的小题视图，还是题目全局视图
    private int questionIndex;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // getArguments() must be set before creation; the keys match those put by
        // PinyinFragment.showPinyinInfo.
        pinyinIndex = getArguments().getInt("pinyin_index");
        pinyinList = (List<PreviewPinYinInfo>) getArguments().getSerializable("pinyin_list");
        questionIndex = getArguments().getInt("question_index");
        TypefaceUtils.loadPrimaryTypeface();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return  View.inflate(getActivity(), R.layout.layout_pinyin_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("认读拼音");
        pinyinView = (PinYinView) view.findViewById(R.id.word_view);
        indexView = (TextView) view.findViewById(R.id.word_index);
        // Registered before setPinyinData, so any change callback fired while the data is set is
        // received.
        pinyinView.setOnPinyinChangedListener(new PinYinView.OnPinyinChangedListener() {
            @Override
            public void onPinyinChanged(int index, PreviewPinYinInfo info) {
                //questionIndex == -1 拼音单题视图
                if(questionIndex == -1){
                    indexView.setText((index+1) + "");
                }else{
                    // Otherwise the numbering is shifted so the start page shows questionIndex +
                    // 1. With pinyinIndex 4 and questionIndex 2, index 4 shows 3 and index 5 shows
                    // 4.
                    indexView.setText((index + 1 + questionIndex - pinyinIndex) + "");
                }
            }
        });
        pinyinView.setPinyinData(pinyinList, pinyinIndex);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops playback started from this page when the page is destroyed.
        stopAudio();
    }

    private void stopAudio(){
        PlayerBusService busService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        try {
            busService.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
