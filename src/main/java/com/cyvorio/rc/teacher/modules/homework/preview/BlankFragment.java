/*
 * Shows one section's word questions as a grid. Each cell parses its question JSON into a
 * PreviewNewWordInfo and shows the index, spelling, word and an audio control. A toggle above the
 * grid adds or removes every question of the section through HomeworkService, and a label shows
 * the chosen count. Tapping a word opens a detail page with the whole converted list. Tapping play
 * plays the word's audio, and the audio stops when the page becomes invisible. A guide overlay
 * appears the first time each user sees the page.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.PreviewNewWordInfo;
import com.cyvorio.rc.teacher.modules.dialog.NewWordGuideDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.WordPlayView;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单词
 */
public class BlankFragment extends BasePreviewFragmnet {

    /**
     * Looked up in onViewCreatedImpl and null before that. It keeps the chosen questions per
     * section name, which the toggle reads and writes.
     */
    public HomeworkService homeworkService;
    private GridView gridView;

    /**
     * Only the value "1" shows the title selection bar. Any other value, or a missing argument,
     * hides it.
     */
    private String subject="";

    private TextView questionNumView;
    private TextView chooseQuestionView;
    private RelativeLayout titleSelectLayout;
    private TextView selectView;
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // A failure to load the typeface is only logged. Grid cells apply the typeface in their
        // own try block, so the page still renders.
        try {
            TypefaceUtils.loadPrimaryTypeface();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle paramBundle) {
        View parent = View.inflate(getActivity(), R.layout.layout_newword_gridview, null);
        return parent;
    }
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if(getArguments()!=null){
            subject=getArguments().getString("bundle_args_subject");
        }
        titleSelectLayout=(RelativeLayout)view.findViewById(R.id.rl_title_select);
        if ("1".equals(subject)){
            titleSelectLayout.setVisibility(View.VISIBLE);
        }else {
            titleSelectLayout.setVisibility(View.GONE);
        }
        questionNumView = (TextView) view.findViewById(R.id.tv_question_num);
        chooseQuestionView = (TextView) view.findViewById(R.id.tv_choose_question);
        selectView = (TextView) view.findViewById(R.id.tv_select);

        // The activity must answer getSystemService for this name with a HomeworkService, or the
        // cast and later calls fail.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        gridView = (GridView) view.findViewById(R.id.newword_gridview);
        // The grid is filled only for a non-empty list. Otherwise the empty view is shown and the
        // grid keeps no adapter.
        if (previewSectionInfo != null && previewSectionInfo.questions != null && previewSectionInfo.questions.size() != 0) {
            BlankFragment.GridAdapter gridAdapter = new BlankFragment.GridAdapter(getActivity());
            gridAdapter.setItems(previewSectionInfo.questions);
            gridView.setAdapter(gridAdapter);
            // Splits the width in dp left after a fixed 570dp across four gaps; e.g. an 800dp screen
            // gives margin 57dp, spacing 28dp. A screen narrower than 570dp gets no margin.
            int margin = Math.max(0, UIUtils.getScreenWidthDp(getActivity()) - 570) / 4;
            gridView.setHorizontalSpacing(UIUtils.dip2px(margin / 2));
            gridView.setPadding(UIUtils.dip2px(margin), 0, UIUtils.dip2px(margin), 0);
        } else {
            getEmptyView().showEmpty("", "暂无题目");
        }
        if ("1".equals(subject)){
            titleSelectLayout.setVisibility(View.VISIBLE);
        }
        // Starts in the unselected "选入" state. The check at the end switches to "移除" when the
        // service already holds the whole section.
        selectView.setSelected(false);
        selectView.setText("选入");
        // Without a section or question list only the empty view is shown.
        if (previewSectionInfo == null || previewSectionInfo.questions == null) {
            return;
        }
        // A non-null but empty list still reaches here, so both labels can show 0 and the toggle
        // stays active.
        questionNumView.setText(previewSectionInfo.questions.size()+"");
        // The chosen count comes from the service by section name, not from the questions'
        // selected flags.
        chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName)+"");
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the whole section is chosen, so a click clears the flags, clears
                // the section in the service and sets the count to 0. Otherwise it marks every
                // question and hands the whole list to the service.
                if (selectView.isSelected()){
                    selectView.setSelected(false);
                    selectView.setText("选入");
                    for (int i=0;i<previewSectionInfo.questions.size();i++){
                        previewSectionInfo.questions.get(i).selected=false;
                    }
                    homeworkService.clearPreviewType(previewSectionInfo.sectionName);
                    chooseQuestionView.setText("0");
                }else {
                    selectView.setSelected(true);
                    selectView.setText("移除");
                    for (int i=0;i<previewSectionInfo.questions.size();i++){
                        previewSectionInfo.questions.get(i).selected=true;
                    }
                    homeworkService.setPreviewQuestions(previewSectionInfo.sectionName, previewSectionInfo.questions);
                    // The label is read back from the service rather than set to the list size, so
                    // it shows what the service actually stored.
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName)+"");
                }
            }
        });

        // Starts in removal mode only when the service holds exactly as many as the section has.
        // For example, 12 questions with 12 chosen shows "移除", and 12 with 5 chosen stays "选入".
        // The size check keeps an empty section with 0 chosen from showing "移除".
        if (previewSectionInfo.questions.size() > 0 && homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName)==previewSectionInfo.questions.size()){
            selectView.setSelected(true);
            selectView.setText("移除");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showGuide();
        }
    }

    /**
     * Parses each question's JSON into a new PreviewNewWordInfo in list order, so an index into
     * the result matches the grid position.
     */
    private ArrayList<PreviewNewWordInfo> convertToNewWords(List<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> initList){
        ArrayList<PreviewNewWordInfo> list = new ArrayList<>();
        for(int i=0; i<initList.size(); i++){
            PreviewHomeworkQuestionInfo.PreviewQuestionInfo info = initList.get(i);
            PreviewNewWordInfo wordInfo = new PreviewNewWordInfo();
            wordInfo.parseJson(info.question);
            list.add(wordInfo);
        }
        return list;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (isVisibleToUser()) {
            showGuide();
        }
    }

    private void showGuide() {
        // setUserVisibleHint can run while the fragment has no activity, and the guide needs one.
        if (getActivity() == null) {
            return;
        }

        // The key includes the current user id, so each user on the device sees the guide once.
        // The flag is written right after showing, whether or not the guide is dismissed.
        boolean boo = AppPreferences.getBoolean("pref_word_guide" + Utils.getCurrentUserId(), false);
        if (!boo) {
            GuideBuilder builder = new GuideBuilder(getActivity());
            builder.setAlpha(180).
                    addComponent(new NewWordGuideDialog()).
                    show(getActivity());

            AppPreferences.setValue("pref_word_guide" + Utils.getCurrentUserId(), true);
        }
    }

    /**
     * 打开单词详情界面
     */
    private void openWordInfo(int index){
        Bundle bl = new Bundle();
        // The detail page opens at the tapped grid position. question_index is passed as -1, and
        // the word list is rebuilt from the section's questions on each tap.
        bl.putInt("word_index", index);
        bl.putInt("question_index", -1);
        bl.putSerializable("word_list", convertToNewWords(previewSectionInfo.questions));
        NewWordInfoFragment mWordInfoFragment = NewWordInfoFragment.
                newFragment(getActivity(), NewWordInfoFragment.class);
        mWordInfoFragment.setArguments(bl);
        showFragment(mWordInfoFragment);
    }

    /**
     * 播放音频
     */
    private void playAudio(String audioUrl) {
        PlayerBusService playerBus = (PlayerBusService) getActivity().getSystemService("player_bus");
        // The local path is the MD5 of the URL plus ".mp3" in the music directory, so the same URL
        // always maps to the same file name. Song receives both the URL and that path.
        File mFile =  new File(MusicDir.getMusicDir(), MD5Util.md5(audioUrl) + ".mp3");
        try {
            Song song = new Song(true, audioUrl, mFile.getAbsolutePath());
            playerBus.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止音频
     */
    private void stopAudio() {
        PlayerBusService playerBus;
        // Reads the service from the application context, not getActivity(), so stopping does not
        // depend on the fragment having an activity.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        try {
            playerBus.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Leaving the page stops any audio it started.
        if(isVisibleToUser == false){
            stopAudio();
        }
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag.
     */
    class ViewHolder {
        TextView indexView;
        TextView contentView;
        WordPlayView audioView;
        TextView spellView;
        View playView;
    }

    class GridAdapter extends SingleTypeAdapter<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> {
        public GridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BlankFragment.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_newword_item, null);
                viewHolder = new BlankFragment.ViewHolder();
                viewHolder.audioView = (WordPlayView) convertView.findViewById(R.id.word_audio);
                viewHolder.indexView = (TextView) convertView.findViewById(R.id.word_index);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.word_content);
                viewHolder.spellView = (TextView) convertView.findViewById(R.id.word_spell);
                viewHolder.playView = convertView.findViewById(R.id.play_audio);
                try {
                    // The typeface is applied only when a cell is first inflated, since recycled
                    // cells keep it.
                    TextPaint tp = viewHolder.contentView.getPaint();
                    tp.setTypeface(TypefaceUtils.getTypeface());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BlankFragment.ViewHolder) convertView.getTag();
            }
            PreviewHomeworkQuestionInfo.PreviewQuestionInfo questionInfo = (PreviewHomeworkQuestionInfo.PreviewQuestionInfo) getItem(position);
            final PreviewNewWordInfo wordInfo = new PreviewNewWordInfo();
            wordInfo.parseJson(questionInfo.question);

            // The shown index is 1-based: position 0 shows "1".
            viewHolder.indexView.setText(position + 1 + "");
            viewHolder.spellView.setText(wordInfo.spell);
            viewHolder.contentView.setText(wordInfo.wordText);

            // A word with no audio URL hides the audio control. Only words with a URL get a play
            // listener.
            if (TextUtils.isEmpty(wordInfo.audioUrl)) {
                viewHolder.audioView.setVisibility(View.GONE);
            } else {
                viewHolder.audioView.setVisibility(View.VISIBLE);
                viewHolder.audioView.setAudioUrl(wordInfo.audioUrl);
                viewHolder.playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudio(wordInfo.audioUrl);
                    }
                });
            }
            // Tapping the word text opens the detail page at this cell's position.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWordInfo(position);
                }
            });

            return convertView;
        }
    }
}
