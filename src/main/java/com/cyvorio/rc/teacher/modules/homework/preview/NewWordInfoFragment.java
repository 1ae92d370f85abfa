/*
 * Shows a list of new words one at a time in a NewWordView, starting at a given word, and keeps a
 * number label in step with the word on screen. The word list and both positions come from the
 * fragment arguments. When the page is destroyed, the shared player service is told to stop.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.PreviewNewWordInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.NewWordView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;

import java.util.List;

public class NewWordInfoFragment extends BaseUIFragment<UIFragmentHelper> {

    private NewWordView wordView;
    private TextView wordIndexView;

    private List<PreviewNewWordInfo> wordList;
    private int wordIndex;
    private int questionIndex;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // getArguments is used without a null check, so callers must set word_index, word_list and
        // question_index before the fragment is created.
        wordIndex = getArguments().getInt("word_index");
        wordList = (List<PreviewNewWordInfo>) getArguments().getSerializable("word_list");
        questionIndex = getArguments().getInt("question_index");
        TypefaceUtils.loadPrimaryTypeface();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_newword_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("认读生字");
        wordView = (NewWordView) view.findViewById(R.id.word_view);
        wordIndexView = (TextView) view.findViewById(R.id.word_index);
        wordView.setOnWordChangedListener(new NewWordView.OnWordChangedListener() {
            @Override
            public void onWordChanged(int index, PreviewNewWordInfo info) {
                // A questionIndex of -1 numbers words by their place in the list. Otherwise the
                // label is offset so the starting word shows questionIndex + 1, e.g. wordIndex 2
                // and questionIndex 7 label the word at index 2 as 8 and the next one as 9.
                if (questionIndex == -1)
                    wordIndexView.setText((index + 1) + "");
                else
                    wordIndexView.setText((index + 1 + questionIndex - wordIndex) + "");
            }
        });
        wordView.showWords(wordList, wordIndex);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stopping here keeps a word's audio from playing on after the page closes; any exception
        // from the player is printed and ignored.
        stopAudio();
    }

    private void stopAudio() {
        PlayerBusService playerBusService = (PlayerBusService) BaseApp.getAppContext()
                .getSystemService("player_bus");
        try {
            playerBusService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
