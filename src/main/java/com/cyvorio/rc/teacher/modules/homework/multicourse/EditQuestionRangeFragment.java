/*
 * Lets the user toggle which words or sentences of one course section go into a homework question,
 * then hands the edited list back. The caller sets sectionName, fromHistory, subject and
 * originalWords before the view is built. onCreateViewImpl turns sectionName and fromHistory into
 * a layout type plus a Chinese stage or English mode. onViewCreatedImpl then deep-copies
 * originalWords into selectedWords and wires either the two Chinese grids or the English list or
 * flow layout. Every toggle flips a Word's enabled flag on the copy, so the originals are never
 * changed, and the confirm button delivers the copy to the finish listener and closes the screen.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditQuestionRangeFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * The caller sets this before the view is created; its exact text selects the layout, and an
     * empty or unmatched value leaves the defaults, the Chinese layout at stage 0.
     */
    public String sectionName;
    /**
     * Working copy built from originalWords in onViewCreatedImpl; the views toggle it and confirm
     * delivers it.
     */
    public ArrayList<OnlineCourseTree.Word> selectedWords;
    /**
     * This must be non-null: serializing a null list reads back null, which would replace the
     * empty fallback and break the later size and isEmpty calls.
     */
    public ArrayList<OnlineCourseTree.Word> originalWords;
    public String subject;
    /**
     * This only changes how the section "词汇" is shown: true sends it to the Chinese grids at stage
     * 2, false to the English flow layout.
     */
    public boolean fromHistory;
    /**
     * 0 inflates the Chinese layout and 1 the English one; it keeps its default of 0 when
     * sectionName matches nothing.
     */
    private int layoutType;
    /**
     * 语文 0：拼音，1:字词（会写/会认），2:词汇（课文同步/拓展联想）
     */
    private int chineseStage;

    /**
     * 英语 0：单词模式，1:句型模式
     */
    private int englishMode;
    private TextView titleUp, titleDown;
    private View titleUpLine, titleDownLine;


    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {

        if (!TextUtils.isEmpty(sectionName)) {
            //词汇，听说练习，句型
            if ("词汇".equals(sectionName) || "听说练习".equals(sectionName) || "句型".equals(sectionName)) {
                layoutType = 1;
                if ("词汇".equals(sectionName)) {//词汇
                    //如果不是从历史进来，只有单词模式
                    if (fromHistory) {
                        layoutType = 0;
                        chineseStage = 2;
                    } else {
                        englishMode = 0;
                    }
                } else {//听说练习、句型
                    englishMode = 1;
                }
            } else if ("字词练习".equals(sectionName) || "拼音".equals(sectionName)) {
                layoutType = 0;
                if ("字词练习".equals(sectionName)) {//字词
                    chineseStage = 1;
                } else {//拼音
                    chineseStage = 0;
                }
            }
        }
        //汉字拼写
        if (layoutType == 0) {
            return View.inflate(getActivity(), R.layout.layout_edit_question_range_chinese, null);
        }
        //英语词汇、句型
        else if (layoutType == 1) {
            return View.inflate(getActivity(), R.layout.layout_edit_question_range_english, null);
        }

        return super.onCreateViewImpl(bundle);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setTitle("选题范围");

        // This empty fallback lets the screen still build if the copy throws, for example on a
        // word that is not Serializable; it then shows no items and confirms an empty list.
        selectedWords = new ArrayList<>();
        try {
            selectedWords = deepCopy(originalWords);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottomConfirm = (TextView) view.findViewById(R.id.tv_bottom_confirm);
        bottomConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The save event is logged with subject and section name on every confirm, whether
                // or not a listener is set.
                HashMap<String, String> umengParams = new HashMap<>();
                umengParams.put("subject", subject);
                umengParams.put("courseSectionName", sectionName);
                UmengUtils.logEvent("homework_topic_edit_save", umengParams);
                BoxLogUtils.logEventWithParams("1139", umengParams, false);

                if (finishListener != null) {
                    // The grids hold the split lists, so the result is rebuilt from them, upper
                    // list first and then lower. At stage 1, a word whose group is neither "会写"
                    // nor "会认" was in no grid and is dropped here. The merge is skipped when no
                    // listener is set.
                    if (chineseStage == 1 || chineseStage == 2) {//字词、词汇需要合并list
                        selectedWords.clear();
                        selectedWords.addAll(writeWords);
                        selectedWords.addAll(lookWords);
                    }
                    // The same Word objects toggled in the views are delivered, so their enabled
                    // flags carry the user's choices.
                    finishListener.onFinish(selectedWords);
                }
                // This closes the screen even when no listener is set, which discards the edits.
                finish();
            }
        });

        // Only the Chinese layout has the grids and titles, and only the English one has the flow
        // layout and list, so views are looked up per layout type.
        if (layoutType == 0) {

            gridLayout1 = (AccuracGridView) view.findViewById(R.id.gridLayout1);
            gridLayout2 = (AccuracGridView) view.findViewById(R.id.gridLayout2);
            ll_chinese_write = view.findViewById(R.id.ll_chinese_write);
            ll_chinese_look = view.findViewById(R.id.ll_chinese_look);
            titleUp = (TextView) view.findViewById(R.id.tv_title_up);
            titleDown = (TextView) view.findViewById(R.id.tv_title_down);
            titleUpLine = view.findViewById(R.id.tv_title_up_line);
            titleDownLine = view.findViewById(R.id.tv_title_down_line);
            setupGrids();

        } else if (layoutType == 1) {
            multiLayout = (MultiAutoBreakLayout) view.findViewById(R.id.multi_layout);
            listView = (ListView) view.findViewById(R.id.ll_listView);

            if (englishMode == 1) {//听说
                listView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(listView, View.VISIBLE);
                englishAdapter = new EditEnglishQuestionAdapter(getActivity());
                listView.setAdapter(englishAdapter);
                englishAdapter.setOnSelectListener(new EditEnglishQuestionAdapter.OnSelectListener() {
                    @Override
                    public void onSelect(OnlineCourseTree.Word word) {
                        // The adapter only reports taps; the flag is flipped here and the list is
                        // rebound so the tag icon and selection follow.
                        word.enabled = !word.enabled;
                        englishAdapter.notifyDataSetChanged();
                    }
                });
                multiLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(multiLayout, View.GONE);
                // The adapter works directly on selectedWords, so confirm needs no merge in this
                // mode.
                englishAdapter.setItems(selectedWords);
            } else if (englishMode == 0) {//词汇
                listView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(listView, View.GONE);
                multiLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(multiLayout, View.VISIBLE);
                fillWordLayout();
            }

        }
    }

    /**
     * Adds one inflated view per word to multiLayout without clearing it, so it expects an empty
     * layout and runs once per view creation.
     */
    private void fillWordLayout() {

        for (int i = 0; i < selectedWords.size(); i++) {
            final View itemView = View.inflate(getActivity(), R.layout.layout_english_question_view, null);
            final TextView wordText = (TextView) itemView.findViewById(R.id.tv_word);
            final ImageView tagIcon = (ImageView) itemView.findViewById(R.id.iv_tag);
            tagIcon.setVisibility(View.GONE);


            final OnlineCourseTree.Word word = selectedWords.get(i);
            wordText.setText(word.itemName);
            wordText.setSelected(word.enabled);
            tagIcon.setVisibility(word.enabled ? View.VISIBLE : View.GONE);
            // With no adapter to rebind, the click updates this word's own text and icon directly
            // after flipping the flag.
            wordText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    word.enabled = !word.enabled;
                    if (word.enabled) {
                        tagIcon.setVisibility(View.VISIBLE);
                        wordText.setSelected(true);
                    } else {
                        tagIcon.setVisibility(View.GONE);
                        wordText.setSelected(false);
                    }

                }
            });

            multiLayout.addView(itemView);
        }
    }

    private List<OnlineCourseTree.Word> writeWords;
    private List<OnlineCourseTree.Word> lookWords;
    private View ll_chinese_write;
    private View ll_chinese_look;
    private AccuracGridView gridLayout1;
    private AccuracGridView gridLayout2;
    private EditChineseQuestionAdapter writeAdapter;
    private EditChineseQuestionAdapter lookAdapter;

    /**
     * Runs only for layoutType 0 and needs the title views already looked up; at stages 1 and 2 it
     * fills writeWords and lookWords, which confirm later merges.
     */
    private void setupGrids() {
        if (chineseStage == 1) {
            writeWords = new ArrayList<>();
            lookWords = new ArrayList<>();
            if (!selectedWords.isEmpty()) {
                for (OnlineCourseTree.Word word : selectedWords) {
                    // Both checks call equals on the literal, so a word with a null group is
                    // skipped instead of failing.
                    if ("会写".equals(word.group)) {
                        writeWords.add(word);
                    }
                    if ("会认".equals(word.group)) {
                        lookWords.add(word);
                    }
                }
            }

            //会写或会认为空时隐藏对应标题
            if (writeWords.size() == 0) {
                titleUp.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleUp, View.GONE);
                titleUpLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleUpLine, View.GONE);
            }

            if (lookWords.size() == 0) {
                titleDown.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleDown, View.GONE);
                titleDownLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleDownLine, View.GONE);
            }

            ll_chinese_write.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_chinese_write, View.VISIBLE);
            ll_chinese_look.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_chinese_look, View.VISIBLE);
            // Six columns match the adapter's mode 1, whose square cells are one sixth of the
            // screen width less a margin.
            gridLayout1.setNumColumns(6);
            gridLayout2.setNumColumns(6);
            gridLayout1.setAdapter(writeAdapter = new EditChineseQuestionAdapter(getActivity()));
            gridLayout2.setAdapter(lookAdapter = new EditChineseQuestionAdapter(getActivity()));
            gridLayout2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(gridLayout2, View.VISIBLE);
            // setMode is called after setAdapter but before setItems, so the first words bound
            // already use square cells.
            writeAdapter.setMode(1);
            lookAdapter.setMode(1);
            writeAdapter.setOnSelectListener(new EditChineseQuestionAdapter.OnSelectListener() {
                @Override
                public void onSelect(OnlineCourseTree.Word word) {
                    word.enabled = !word.enabled;
                    writeAdapter.notifyDataSetChanged();
                }
            });
            writeAdapter.setItems(writeWords);
            lookAdapter.setOnSelectListener(new EditChineseQuestionAdapter.OnSelectListener() {
                @Override
                public void onSelect(OnlineCourseTree.Word word) {
                    word.enabled = !word.enabled;
                    lookAdapter.notifyDataSetChanged();
                }
            });
            lookAdapter.setItems(lookWords);
        } else if (chineseStage == 0) {
            ll_chinese_write.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_chinese_write, View.GONE);
            ll_chinese_look.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(ll_chinese_look, View.GONE);
            gridLayout2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(gridLayout2, View.GONE);
            // Pinyin uses five columns of content-sized mode 0 cells in a single grid with no
            // split lists, so it binds selectedWords directly.
            gridLayout1.setNumColumns(5);
            gridLayout1.setAdapter(writeAdapter = new EditChineseQuestionAdapter(getActivity()));
            writeAdapter.setMode(0);
            writeAdapter.setOnSelectListener(new EditChineseQuestionAdapter.OnSelectListener() {
                @Override
                public void onSelect(OnlineCourseTree.Word word) {
                    word.enabled = !word.enabled;
                    writeAdapter.notifyDataSetChanged();
                }
            });
            writeAdapter.setItems(selectedWords);
        } else if (chineseStage == 2) { //词汇，按level分为课文同步和拓展联想
            writeWords = new ArrayList<>();
            lookWords = new ArrayList<>();
            if (!selectedWords.isEmpty()) {
                for (OnlineCourseTree.Word word : selectedWords) {
                    // level must be non-null, since equals is called on it. For example, level "0"
                    // or "1" goes to the upper grid and any other value, such as "2", to the lower
                    // one, so no word is dropped.
                    if (word.level.equals("0") || word.level.equals("1")) {
                        writeWords.add(word);
                    } else {
                        lookWords.add(word);
                    }
                }
            }

            // Unlike stage 1, the titles are set in code here; an empty side hides its title and
            // line.
            if (writeWords.size() > 0) {
                titleUp.setText("课文同步");
            } else {
                titleUp.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleUp, View.GONE);
                titleUpLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleUpLine, View.GONE);
            }

            if (lookWords.size() > 0) {
                titleDown.setText("拓展联想");
            } else {
                titleDown.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleDown, View.GONE);
                titleDownLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(titleDownLine, View.GONE);
            }

            ll_chinese_write.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_chinese_write, View.VISIBLE);
            ll_chinese_look.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(ll_chinese_look, View.VISIBLE);
            gridLayout1.setNumColumns(6);
            gridLayout2.setNumColumns(6);
            gridLayout1.setAdapter(writeAdapter = new EditChineseQuestionAdapter(getActivity()));
            gridLayout2.setAdapter(lookAdapter = new EditChineseQuestionAdapter(getActivity()));
            gridLayout2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(gridLayout2, View.VISIBLE);
            writeAdapter.setMode(1);
            lookAdapter.setMode(1);
            writeAdapter.setOnSelectListener(new EditChineseQuestionAdapter.OnSelectListener() {
                @Override
                public void onSelect(OnlineCourseTree.Word word) {
                    word.enabled = !word.enabled;
                    writeAdapter.notifyDataSetChanged();
                }
            });
            writeAdapter.setItems(writeWords);
            lookAdapter.setOnSelectListener(new EditChineseQuestionAdapter.OnSelectListener() {
                @Override
                public void onSelect(OnlineCourseTree.Word word) {
                    word.enabled = !word.enabled;
                    lookAdapter.notifyDataSetChanged();
                }
            });
            lookAdapter.setItems(lookWords);
        }

    }

    private ListView listView;

    private TextView bottomConfirm;
    private EditEnglishQuestionAdapter englishAdapter;

    private MultiAutoBreakLayout multiLayout;


    private OnEditFinishListener finishListener;

    public void setOnEditFinishListener(OnEditFinishListener listener) {
        finishListener = listener;
    }

    public interface OnEditFinishListener {
        void onFinish(ArrayList<OnlineCourseTree.Word> selectedWords);
    }
    /**
     * Serializes the list into a byte array and reads it back, giving new element objects not
     * shared with src; every element and everything it references must be Serializable or the
     * write throws.
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> deepCopy(ArrayList<T> src) throws Exception
    {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(src);
        out.close();
        byte[] b = byteOut.toByteArray();
        ByteArrayInputStream byteIn = new ByteArrayInputStream(b);
        ObjectInputStream in = new ObjectInputStream(byteIn);
        ArrayList<T> dest = (ArrayList<T>) in.readObject();
        return dest;
    }
}
