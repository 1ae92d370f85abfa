/*
 * Binds a list of poem modules, one row each, showing the title, an optional description, a nested
 * list of the module's questions, a select toggle and an optional video or audio intro. Each row's
 * nested list gets a fresh QuestionAdapter that borrows row creation and binding from a compact
 * QuestionMathHeaderAdapter. Selection state lives in selectedModules and is shared by every row.
 * getView reads it to draw the toggle, and toggleSelect changes it and then notifies the CallBack.
 * Click listeners are set again on every bind, so a recycled row always acts on the module it
 * currently shows.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.utils.BoxBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.Utility;

import java.util.ArrayList;
import java.util.List;

public class ChPoemReadQuestionAdapter extends SingleTypeAdapter<OnlinePoemReadInfo.PoemModule> {
    private CallBack callBack;

    /**
     * onSelectionChanged fires after each toggle. onIntroClick fires from the play image, which is
     * wired only for mediaType 1 rows.
     */
    public interface CallBack {
        void onSelectionChanged();
        void onIntroClick(OnlinePoemReadInfo.PoemModule module);
    }
    private OnCallbackListener callbackListener;

    protected ChPoemReadQuestionAdapter() {
        super(null);
    }

    /**
     * Reuses the row's PoemModuleViewHolder from the view tag when convertView is recycled. Every
     * field it touches is rebound here, so no state carries over from the previous module.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PoemModuleViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_ch_poem_read_question_item, null);
            viewHolder = new PoemModuleViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PoemModuleViewHolder) convertView.getTag();
        }

        final OnlinePoemReadInfo.PoemModule module = getItem(position);
        viewHolder.titleView.setText(module.title);
        setTextOrHide(viewHolder.questionText, module.description);

        // Built from questionInfos, while the count and select state in updateModuleState use the
        // questions list.
        bindQuestionList(module.questionInfos, viewHolder.questionList);

        // The listener captures this call's final module and holder, so a recycled row toggles the
        // module it now shows.
        viewHolder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect(module, viewHolder.selectView);
            }
        });

        updateModuleState(viewHolder.questionNumView, module, viewHolder.selectView, viewHolder.selectDescView);

        // mediaType 1 shows the cover with a play button, 2 hides the cover and renders an inline
        // audio player, and 0 hides the whole media block. Any other value leaves the visibilities
        // as the recycled view last had them.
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
            // The audio row is drawn by QuestionTextView from the token markup built below,
            // read-only at 16dp text size.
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


        // The cover is loaded for every media type, even when coverLayout is hidden, with
        // icon_empty_default as the placeholder.
        ImageFetcher.getInstance().loadImage(module.coverUrl, new RoundedBitmapDisplayer(viewHolder.coverImage, UIUtils.dip2px(5), UIUtils.dip2px(5), 0), R.drawable.icon_empty_default);
        return convertView;
    }

    /**
     * Wraps the path in three #{json}# tokens: a left-aligned paragraph start with style
     * chinese_audio, an audio element, and a paragraph end. For path "a.mp3" the middle token is
     * #{"type":"audio","src":"a.mp3"}#. The path is inserted as is.
     */
    private String buildAudioHtml(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append("#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#")
                .append("#{\"type\":\"audio\",\"src\":\"").append(path).append("\"}#")
                .append("#{\"type\":\"para_end\"}#");
        return sb.toString();
    }

    /**
     * With no questions the module has nothing to select, so the select icon and label are
     * cleared. The count view then shows an intro label: video for mediaType 1, audio for anything
     * else. Otherwise a module with 3 questions shows "共 3 题", and the toggle reflects whether
     * selectedModules holds it.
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
            // Selection is matched by contains(), so it uses PoemModule equality.
            selectView.setSelected(selectedModules.contains(module));
            count.setText("共 " + module.questions.size() + " 题");
        }
    }

    /**
     * Adds or removes the module and updates the view's selected state to match, then notifies
     * callBack if one is set. Because contains() and remove() use PoemModule equality, two equal
     * modules share one selection.
     */
    private void toggleSelect(OnlinePoemReadInfo.PoemModule module, ImageView view) {
        if (selectedModules.contains(module)) {
            selectedModules.remove(module);
            view.setSelected(false);
        } else {
            selectedModules.add(module);
            view.setSelected(true);
        }
        if (callBack != null) {
            callBack.onSelectionChanged();
        }
    }

    /**
     * An empty list hides the nested ListView. Otherwise a new header adapter and QuestionAdapter
     * are made on every bind, with an empty section index list and the shared callbackListener.
     * fitListViewHeight runs after setAdapter, so it works with the adapter just set.
     */
    private void bindQuestionList(List<MultiQuestionInfo> list, AccuracListView listView) {
        if (list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            QuestionMathHeaderAdapter adapter = new QuestionMathHeaderAdapter(context, list, new ArrayList<Integer>());
            adapter.setCompactMode(true);
            adapter.setCallbackListener(callbackListener);
            QuestionAdapter questionAdapter = new QuestionAdapter(context, adapter);

            questionAdapter.setItems(list);
            listView.setAdapter(questionAdapter);

            Utility.fitListViewHeight(listView);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all rows and kept across binds and setItems calls, so selections survive scrolling
     * and list updates.
     */
    private List<OnlinePoemReadInfo.PoemModule> selectedModules = new ArrayList<OnlinePoemReadInfo.PoemModule>();

    @Override
    public void setItems(List<OnlinePoemReadInfo.PoemModule> list) {
        super.setItems(list);
    }

    /**
     * Hides the view for a null or empty string, so a module without a description takes no space.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the row's views once per inflated layout. Some looked-up views are not bound by this
     * adapter.
     */
    public class PoemModuleViewHolder {
        public TextView titleView;
        public AccuracListView questionList;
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
            titleView = (TextView) view.findViewById(R.id.tv_title);
            questionList = (AccuracListView) view.findViewById(R.id.lv_question);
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

    /**
     * Nested list adapter holding the question items itself, while row creation and drawing are
     * delegated to the given header adapter. The header adapter must have been built with the same
     * list, since bindItemView is driven by position.
     */
    class QuestionAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
        private QuestionMathHeaderAdapter headerAdapter;

        public QuestionAdapter(Context context, QuestionMathHeaderAdapter headerAdapter) {
            super(context);

            this.headerAdapter = headerAdapter;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionMathHeaderAdapter.ItemHolder holder;
            if (convertView == null) {
                // The header adapter creates the row layout, and its ItemHolder is cached in the
                // tag for reuse.
                convertView = headerAdapter.createItemView();
                holder = new QuestionMathHeaderAdapter.ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionMathHeaderAdapter.ItemHolder) convertView.getTag();
            }


            // The tag follows position, so re-binds and scrolling keep it stable.
            headerAdapter.setCustomTag(position + "");
            headerAdapter.bindItemView(position, holder, parent);

            questionIndex++;
            return convertView;
        }
    }

    private int questionIndex;

}
