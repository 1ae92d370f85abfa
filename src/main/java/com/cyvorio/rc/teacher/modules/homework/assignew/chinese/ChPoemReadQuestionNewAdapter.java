/*
 * Renders poem modules and their questions in one pinned-header list by flattening them into a
 * single MultiQuestionInfo list. Each module is preceded by a header entry that stores only its
 * module index. setModules builds that list with its section indexes and hands both to the parent
 * adapter. bindHeaderView maps a header position back to the module to draw the title,
 * description, select toggle and media block. Question rows are drawn by the inherited
 * QuestionMathHeaderAdapter logic. Selection is kept in selectedModules, which callers can read or
 * replace, and each toggle reports through PoemCallBack.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChPoemReadQuestionNewAdapter extends QuestionMathHeaderAdapter {
    /**
     * Used without a null check in toggleSelect and the play click, so setCallBack must be called
     * before rows can be clicked.
     */
    private PoemCallBack callBack;
    /**
     * The modules last passed to setModules. bindHeaderView indexes into this list with each
     * header's headerIndex.
     */
    private List<OnlinePoemReadInfo.PoemModule> modules;
    private List<OnlinePoemReadInfo.PoemModule> selectedModules = new ArrayList<OnlinePoemReadInfo.PoemModule>();


    /**
     * Extends the parent's header holder and looks up the poem row's views once per inflated
     * header.
     */
    public static class PoemModuleViewHolder extends HeaderViewHolder {
        public TextView titleView2;
        public TextView questionText;
        public ImageView coverImage;
        public View cancelView;
        public View goPlayView;
        public ImageView selectView;
        public TextView questionNumView;
        public View coverLayout;
        public ImageView playImage;
        public QuestionTextView audioPlayerText;
        public TextView selectDescView;
        public View moduleView;

        public PoemModuleViewHolder(View view) {
            super(view);
            titleView2 = (TextView) view.findViewById(R.id.tv_title);
            questionText = (TextView) view.findViewById(R.id.qtv);
            coverImage = (ImageView) view.findViewById(R.id.iv_cover);
            cancelView = view.findViewById(R.id.tv_cancel);
            goPlayView = view.findViewById(R.id.tv_go_play);
            selectView = (ImageView) view.findViewById(R.id.tv_select);
            questionNumView = (TextView) view.findViewById(R.id.tv_question_num);
            coverLayout = view.findViewById(R.id.ll_cover);
            playImage = (ImageView) view.findViewById(R.id.iv_play);
            audioPlayerText = (QuestionTextView) view.findViewById(R.id.qtv_audio_player);
            selectDescView = (TextView) view.findViewById(R.id.tv_select_desc);
            moduleView = view.findViewById(R.id.rl_module_view);
        }
    }

    public ChPoemReadQuestionNewAdapter(Context context, List<MultiQuestionInfo> list, List<Integer> sectionIndexes) {
        super(context, list, sectionIndexes);
    }

    public void setCallBack(PoemCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Headers reuse the same row layout as the plain list adapter.
     */
    @Override
    public View createHeaderView() {
        View view = View.inflate(context, R.layout.layout_ch_poem_read_question_item, null);
        return view;
    }

    /**
     * For modules with 2 and 3 questions, the list becomes [H0, q, q, H1, q, q, q] and the section
     * indexes become [0, 3]. Each header's index is read as list.size() - 1 right after it is
     * added. A module with no questions still gets a header, followed directly by the next header.
     * This must run before any header is bound, because bindHeaderView reads this.modules.
     */
    public void setModules(List<OnlinePoemReadInfo.PoemModule> modules) {
        this.modules = modules;

        List<MultiQuestionInfo> list = new ArrayList<>();
        List<Integer> sectionIndexes = new ArrayList<>();
        for (int i = 0; i < modules.size(); i++) {
            list.add(isSeriesStart(i));
            sectionIndexes.add(list.size() - 1);
            list.addAll(modules.get(i).questions);
        }
        setData(list, sectionIndexes);
    }

    // Header entry that only carries the index of its module
    @NonNull
    private MultiQuestionInfo isSeriesStart(int i) {
        MultiQuestionInfo multiQuestionInfo = new MultiQuestionInfo();
        multiQuestionInfo.headerIndex = i;
        return multiQuestionInfo;
    }

    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * contains() and remove() rely on PoemModule equality. The view's selected state is updated
     * here directly, so no rebind is needed to show the change.
     */
    private void toggleSelect(OnlinePoemReadInfo.PoemModule module, ImageView view) {
        if (selectedModules.contains(module)) {
            selectedModules.remove(module);
            view.setSelected(false);
        } else {
            selectedModules.add(module);
            view.setSelected(true);
        }
        callBack.onSelectionChanged();
    }

    /**
     * Modules without questions cannot be selected. Their icon and label are cleared, and the
     * count shows an intro label: video when mediaType is 1, audio otherwise. Modules with
     * questions show the select icon, their selected state and a count such as "共 2 题".
     */
    private void updateModuleState(TextView count, OnlinePoemReadInfo.PoemModule module, ImageView selectView, TextView selectDescView) {
        if (module.questions.size() == 0) {
            selectView.setImageResource(0);
            selectDescView.setText("");
            if (module.mediaType == 1) {
                count.setText("视频介绍");
            } else {
                count.setText("音频介绍");
            }
        } else {
            selectView.setImageResource(R.drawable.bg_question_edit_select);
            selectDescView.setText("选入");
            selectView.setSelected(selectedModules.contains(module));
            count.setText("共 " + module.questions.size() + " 题");
        }
    }

    /**
     * Builds a paragraph-start token, an audio token with src set to the path, and a paragraph-end
     * token, each wrapped in #{...}#. The path is inserted without escaping.
     */
    private String buildAudioHtml(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append("#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#")
                .append("#{\"type\":\"audio\",\"src\":\"").append(path).append("\"}#")
                .append("#{\"type\":\"para_end\"}#");
        return sb.toString();
    }

    public interface PoemCallBack {
        void onSelectionChanged();

        void onIntroClick(OnlinePoemReadInfo.PoemModule module);
    }

    /**
     * Returns the live list. Changes by the caller affect the toggle state on the next bind.
     */
    public List<OnlinePoemReadInfo.PoemModule> getSelectedModules() {
        return selectedModules;
    }

    /**
     * Replaces the list reference, so later toggles change the caller's list. Rows already on
     * screen keep their old toggle state until they are bound again.
     */
    public void setSelectedModules(List<OnlinePoemReadInfo.PoemModule> selectedModules) {
        this.selectedModules = selectedModules;
    }

    @Override
    public PinnedHeaderAdapter.ViewHolder createHeaderViewHolder(View view) {
        return new PoemModuleViewHolder(view);
    }

    @Override
    public void bindHeaderView(int pos, PinnedHeaderAdapter.ViewHolder vh) {
        final PoemModuleViewHolder viewHolder = (PoemModuleViewHolder) vh;
        int index = ((MultiQuestionInfo) getItem(pos)).headerIndex;
        final OnlinePoemReadInfo.PoemModule module = modules.get(index);
        viewHolder.titleView2.setText(module.title);
        setTextOrHide(viewHolder.questionText, module.description);
        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect(module, viewHolder.selectView);
            }
        });
        updateModuleState(viewHolder.questionNumView, module, viewHolder.selectView, viewHolder.selectDescView);

        if (module.mediaType == 1) {
            viewHolder.playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onIntroClick(module);
                }
            });
            viewHolder.moduleView.setVisibility(View.VISIBLE);
            viewHolder.coverLayout.setVisibility(View.VISIBLE);
            viewHolder.audioPlayerText.setVisibility(View.GONE);
        } else if (module.mediaType == 2) {
            viewHolder.moduleView.setVisibility(View.VISIBLE);
            viewHolder.coverLayout.setVisibility(View.GONE);
            viewHolder.audioPlayerText.setVisibility(View.VISIBLE);
            String html = buildAudioHtml(module.audioUrl);
            viewHolder.audioPlayerText
                    .getPageBuilder(html)
                    .setEditable(false)
                    .setBlockMaker(new BoxBlockBuilder() {
                        @Override
                        public CYTextBlock b(TextEnv env, String html) {
                            return new CYTextBlock(env, html){
                                @Override
                                protected void drawText(Canvas canvas, String text, float sx, float sy, Paint paint) {
                                    super.drawText(canvas, text, sx, sy, paint);
                                }
                            };
                        }
                    }).setTextSize(16 * Const.DP)
                    .build();
        } else if (module.mediaType == 0) {
            viewHolder.moduleView.setVisibility(View.GONE);
        }

        // The cover is loaded whatever the media type is, with icon_empty_default as the
        // placeholder.
        ImageFetcher.getInstance().loadImage(module.coverUrl, new RoundedBitmapDisplayer(viewHolder.coverImage, UIUtils.dip2px(5), UIUtils.dip2px(5), 0), R.drawable.icon_empty_default);
    }
}
