/*
 * Shows a preview section's pinyin questions as a grid of cards and lets the teacher add or remove
 * the whole section from the homework being assigned. The data comes from the inherited
 * previewSectionInfo. onViewCreatedImpl fills the header counts and sets a GridAdapter over the
 * section's questions. The header toggle writes each question's isAnswered flag and either hands
 * the list to the HomeworkService or clears the section there. Each card turns its question into a
 * PreviewPinYinInfo to show content, a sub-question count and an optional audio button; tapping
 * the content opens PinyinInfoFragment with every question converted, and audio stops when the
 * fragment is hidden from the user.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.SpellAudioView;
import com.cyvorio.rc.commons.widgets.SpellTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.PreviewPinYinInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PinyinFragment extends  BasePreviewFragmnet {
    private GridView gridView;
    private TextView questionNumView;
    private TextView chooseQuestionView;
    private TextView selectView;
    private RelativeLayout titleSelectLayout;
    /**
     * Starts empty so the "1" comparisons are false when no arguments are given; a missing key
     * also compares false, because "1".equals(null) is false.
     */
    private String subject = "";
    /**
     * Set in onViewCreatedImpl from the activity, so it is null before the view is created; the
     * count, select and clear calls all go through it, keyed by the section name.
     */
    public HomeworkService homeworkService;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        try{
            // A failure to load the typeface is only printed, so fragment creation still
            // continues.
            TypefaceUtils.loadPrimaryTypeface();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return  View.inflate(getActivity(), R.layout.layout_pinyin_gridview, null);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The subject argument decides whether the header select row is shown; only the value "1"
        // shows it.
        if(getArguments() != null)
            subject = getArguments().getString("bundle_args_subject");
        titleSelectLayout = (RelativeLayout)view.findViewById(R.id.rl_title_select);
        if("1".equals(subject)){
            titleSelectLayout.setVisibility(View.VISIBLE);
            // Each visibility change is also reported to VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(titleSelectLayout, View.VISIBLE);
        }else{
            titleSelectLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(titleSelectLayout, View.GONE);
        }
        questionNumView = (TextView)view.findViewById(R.id.tv_question_num);
        chooseQuestionView = (TextView)view.findViewById(R.id.tv_choose_question);
        selectView= (TextView)view.findViewById(R.id.tv_select);
        // Looked up by service name from the activity, so the activity must provide this service.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        gridView = (GridView) view.findViewById(R.id.newword_gridview);
        // A null section, null list or empty list shows the empty view. Only null returns early,
        // because the lines below read previewSectionInfo.questions; an empty list falls through
        // and still sets up the header, showing 0 totals.
        if(previewSectionInfo == null || previewSectionInfo.questions == null
                || previewSectionInfo.questions.size() == 0){
            getEmptyView().showEmpty("","暂无题目");
            if(previewSectionInfo == null || previewSectionInfo.questions == null){
                return;
            }

        }else {
            // The adapter's items are the section's own question list, so isAnswered changes made
            // by the header toggle act on the same objects the grid binds.
            GridAdapter adapter = new GridAdapter(getActivity());
            adapter.setItems(previewSectionInfo.questions);
            gridView.setAdapter(adapter);
            // Cell spacing comes from the screen width in dp minus this fixed margin, using
            // integer division. On a 770dp screen total is 200 and spacing is 50, so 25 goes to
            // horizontal spacing and 50dp of padding goes on each side; under 570dp there is none.
            int margin = 570;
            int total = Math.max(0, UIUtils.getScreenWidthDp(getActivity()) - margin);
                int spacing = total / 4;
                // pading takes the same value as spacing and is converted with dip2px for the left
                // and right padding.
                int pading = spacing;
            gridView.setHorizontalSpacing(spacing/2);
            gridView.setPadding(UIUtils.dip2px(pading),0,UIUtils.dip2px(pading),0);
        }

        if("1".equals(subject)){
            titleSelectLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(titleSelectLayout, View.VISIBLE);
        }

        // The toggle starts unselected with the add label ("选入"); the check at the end switches it
        // to the remove label ("移除") when the whole section is already chosen.
        selectView.setSelected(false);
        selectView.setText("选入");

        // The total counts sub-questions summed over all questions, not the top-level questions.
        questionNumView.setText(countSubItems()+"");
        // The chosen count is whatever the service already holds for this section, so it survives
        // leaving and re-entering the preview.
        chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName)+"");
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // Selected means the whole section is in the homework. A tap then clears every
                // isAnswered flag and the service's entries and shows 0. Otherwise it sets every
                // flag, passes the full list to setPreviewQuestions and shows the service's new
                // count.
                if(selectView.isSelected()){
                    selectView.setSelected(false);
                    selectView.setText("选入");
                        for(int j = 0; j < previewSectionInfo.questions.size(); j ++){
                            previewSectionInfo.questions.get(j).isAnswered= false;
                        }
                        homeworkService.clearPreviewType(previewSectionInfo.sectionName);
                        chooseQuestionView.setText("0");
                }else {
                    selectView.setSelected(true);
                    selectView.setText("移除");
                    for(int j = 0; j < previewSectionInfo.questions.size(); j ++){
                        previewSectionInfo.questions.get(j).isAnswered= true;
                    }
                    homeworkService.setPreviewQuestions(previewSectionInfo.sectionName,previewSectionInfo.questions);
                    chooseQuestionView.setText(homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName)+"");
                }
            }
        });
        // The toggle starts on remove only when the service holds exactly as many questions as the
        // section has: 5 of 5 switches it, 3 of 5 or 0 of 0 leaves it on add.
        int chooseNum = homeworkService.getPreviewTypeCount(previewSectionInfo.sectionName);
        if(chooseNum > 0 && chooseNum == previewSectionInfo.questions.size()){
            selectView.setSelected(true);
            selectView.setText("移除");
        }
    }

    /**
     * 统计子题数量
     * @return
     */
    private int countSubItems(){
        // Sums subQuestions.size() over every question; questions with 2, 0 and 3 sub-questions
        // give 5. The questions list must be non-null here, and an empty list returns 0 at once.
        if(previewSectionInfo.questions.size() == 0){
            return 0;
        }

        int num = 0;
        for(int j = 0; j < previewSectionInfo.questions.size(); j ++){
            int size = previewSectionInfo.questions.get(j).subQuestions.size();
            num += size;
        }
        return num;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 生成视图数据
     * @param list
     * @return
     */
    private ArrayList<PreviewPinYinInfo> toPinyinInfos(List<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> list){
        // Builds one PreviewPinYinInfo per question in list order, first parsing the question JSON
        // and then adding its sub-questions, so entry i matches grid position i.
        ArrayList<PreviewPinYinInfo> previewPinYinInfos = new ArrayList<>();
        for(int i = 0 ; i < list.size(); i ++){
            PreviewHomeworkQuestionInfo.PreviewQuestionInfo info = list.get(i);
            PreviewPinYinInfo pinYinInfo = new PreviewPinYinInfo();
            pinYinInfo.parseJson(info.question);
            pinYinInfo.buildFromQuestions(info.subQuestions);
            previewPinYinInfos.add(pinYinInfo);
        }
        return previewPinYinInfos;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    /**
     * 点击跳转到拼音视图
     * @param index
     */
    private void showPinyinInfo(int index){
        // index is the tapped grid position, which matches the position in the converted list.
        // question_index -1 tells PinyinInfoFragment to number pages from the list index alone.
        Bundle bundle = new Bundle();
        bundle.putInt("pinyin_index", index);
        bundle.putInt("question_index", -1);
        // The whole question list is converted again on every tap.
        bundle.putSerializable("pinyin_list", toPinyinInfos(previewSectionInfo.questions));
        PinyinInfoFragment fragment = PinyinInfoFragment.newFragment(getActivity(), PinyinInfoFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * 播放音频
     * @param audio
     */
    private void playAudio(String audio){
        PlayerBusService playerBusService = (PlayerBusService) getActivity().getSystemService("player_bus");
        // The local path is the MD5 of the audio URL plus ".mp3" in the music directory, so the
        // same URL always maps to the same file; any playback error is only printed.
        File file = new File(MusicDir.getMusicDir(), MD5Util.md5(audio) + ".mp3");
        try {
            playerBusService.play(new Song(true, audio, file.getAbsolutePath()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void stopAudio(){
        // Goes through the application context rather than getActivity(), so it does not need the
        // fragment to be attached to an activity.
        PlayerBusService busService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        try {
            busService.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Only hiding stops playback; becoming visible again does not restart it.
        if(!visibleToUser) {
            stopAudio();
        }
    }

    /**
     * Caches one card's child views so a recycled card skips the findViewById calls.
     * contentTextSize keeps the layout's original content size in pixels, so shrunk text can be
     * restored.
     */
    class ViewHolder{
        TextView spellView;
        SpellTextView contentView;
        float contentTextSize;
        TextView indexView;
        TextView subQuestionNumView;
        SpellAudioView audioView;
        View playAudioButton;
    }

    /**
     * Binds each question of the section to a card from the pinyin item layout.
     */
    class  GridAdapter extends SingleTypeAdapter<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> {

        public GridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A card is inflated, and its holder stored as the tag, only when no recycled view is
            // passed in.
            if(view == null){
                view = View.inflate(getActivity(), R.layout.layout_pinyin_item, null);
                holder = new ViewHolder();
                holder.audioView = (SpellAudioView)view.findViewById(R.id.word_audio);
                holder.indexView = (TextView)view.findViewById(R.id.word_index);
                holder.contentView = (SpellTextView) view.findViewById(R.id.word_content);
                // Read right after inflation, before any setTextSize call, so it holds the
                // layout's own size.
                holder.contentTextSize = holder.contentView.getTextSize();
                holder.spellView = (TextView) view.findViewById(R.id.word_spell);
                holder.subQuestionNumView = (TextView) view.findViewById(R.id.tv_sub_question_num);
                holder.playAudioButton = view.findViewById(R.id.play_audio);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            final  PreviewHomeworkQuestionInfo.PreviewQuestionInfo info = getItem(position);
            // Each bind parses the question into a fresh PreviewPinYinInfo the same way
            // toPinyinInfos does.
            final PreviewPinYinInfo pinyinInfo = new PreviewPinYinInfo();
            pinyinInfo.parseJson(info.question);
            pinyinInfo.buildFromQuestions(info.subQuestions);
            holder.indexView.setText((position + 1) + "");
            // Cleared on every bind so a recycled card shows no earlier spelling.
            holder.spellView.setText("");
            holder.contentView.setText(pinyinInfo.content);
            // A question without sub-questions still counts as one: 0 sub-questions shows 1, and 3
            // shows 3.
            holder.subQuestionNumView.setText("共"+(pinyinInfo.questions.size()==0?1:pinyinInfo.questions.size())+"题");
            // Content longer than 8 characters drops to 14dp. Shorter content gets the saved pixel
            // size back, which a recycled card that last showed long content needs.
            if(pinyinInfo.content.length() > 8){
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            }else{
                holder.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.contentTextSize);
            }
            // The play listener captures this bind's pinyinInfo, so it plays this card's own audio
            // URL.
            if(!TextUtils.isEmpty(pinyinInfo.audioUrl)){
               holder.audioView.setVisibility(View.VISIBLE);
               holder.audioView.setAudio(pinyinInfo.audioUrl, false);
               holder.playAudioButton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   @Instrumented
                   public void onClick(View v) {
                       VdsAgent.onClick(this, v);
                       playAudio(pinyinInfo.audioUrl);
                   }
               });
            }else{
               holder.audioView.setVisibility(View.GONE);
            }
            // Tapping the content opens the detail pager at this card's position.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // 点击跳转到拼音视图
                    showPinyinInfo(position);
                }
            });
            return view;
        }
    }
}
