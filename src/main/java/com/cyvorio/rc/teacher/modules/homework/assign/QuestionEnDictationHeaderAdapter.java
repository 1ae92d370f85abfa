/*
 * Adapter for rows of course packages in an English dictation picker, each showing the package
 * name, a select-all toggle and a wrapping layout of word chips. All selection state lives in the
 * model objects (CoursePackage.selected and each word's selected), so recycled rows are rebuilt
 * from the model in getView. Before any change, the click handlers ask OnSelectClickListener
 * whether the selection limit allows it, and they call onSelectLimitReached when it does not. The
 * package toggle and word chips stay consistent with each other: selecting a package selects all
 * its words, and the package flag is recomputed from its words after each word tap.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngDictationResultQuestion;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;

import java.util.List;

public class QuestionEnDictationHeaderAdapter extends BaseAdapter {

    private List<OnlineEngDictationResultQuestion.CoursePackage> coursePackages;
    /**
     * Must be set before any row is clicked, because the click handlers call it with no null
     * check.
     */
    protected OnSelectClickListener selectClickListener;
    private Context context;
    public QuestionEnDictationHeaderAdapter(Context context) {
        this.context = context;
    }

    public void setCoursePackages(List<OnlineEngDictationResultQuestion.CoursePackage> coursePackages) {
        this.coursePackages = coursePackages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (coursePackages == null || coursePackages.size() == 0)
            return 0;
        return coursePackages.size();
    }

    @Override
    public Object getItem(int position) {
        return coursePackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // sectionId is parsed with Long.valueOf, so it must be numeric text or this throws
        // NumberFormatException.
        return Long.valueOf(coursePackages.get(position).sectionId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_en_preview_dictation_adapter, null);
            holder.nameView = (TextView) rootView.findViewById(R.id.tv_course_section_name);
            holder.selectView = (TextView) rootView.findViewById(R.id.tv_select);
            holder.wordLayout = (MultiAutoBreakLayout) rootView.findViewById(R.id.area_words_layout);
            holder.wordLayout.setInterval(25);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (ViewHolder) rootView.getTag();
        }
        final OnlineEngDictationResultQuestion.CoursePackage coursePackage = (OnlineEngDictationResultQuestion.CoursePackage) getItem(position);
        holder.nameView.setText(coursePackage.name);
        final ViewHolder clickHolder = holder;
        // A new listener is attached on every bind, replacing the one from the row's previous
        // package.
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean originSelected = clickHolder.selectView.isSelected();

                // Deselecting is always allowed; selecting needs the listener to accept the
                // package's word count. After the change, canSelectWord is called and its return
                // value is not used.
                if (selectClickListener.canSelectPackage(coursePackage.words.size()) || originSelected) {
                    clickHolder.selectView.setSelected(!originSelected);
                    updateWordSelection(clickHolder.wordLayout, coursePackage.words, !originSelected);
                    coursePackage.selected = !originSelected;
                    selectClickListener.canSelectWord();
                } else {
                    selectClickListener.onSelectLimitReached();
                }
            }
        });
        // Restores the toggle from the model because the holder may carry state from another
        // package.
        holder.selectView.setSelected(coursePackage.selected);
        fillWordLayout(holder, coursePackage);
        return rootView;
    }

    /**
     * Clears the chips first, since a recycled row still holds the previous package's chips, then
     * adds one chip per word in list order; updateWordSelection depends on that order.
     */
    private void fillWordLayout(final ViewHolder holder, final OnlineEngDictationResultQuestion.CoursePackage pack) {
        holder.wordLayout.removeAllViews();
        for (final MultiQuestionInfo wordInfo : pack.words) {
            final TextView wordView = createWordView(wordInfo.word, R.color.black);
            wordView.setBackgroundResource(R.drawable.selector_btn_en_word);
            wordView.setSelected(wordInfo.selected);
            // Unselected chips use dark grey text and selected chips use blue; every selection
            // change below repeats this pairing.
            if (!wordView.isSelected()) {
                wordView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                wordView.setTextColor(context.getResources().getColor(R.color.color_00b1ff));
            }
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deselecting a word is always allowed; selecting one needs canSelectWord to
                    // return true.
                    if (selectClickListener.canSelectWord() || wordView.isSelected()) {
                        wordView.setSelected(!wordView.isSelected());
                        boolean isSelected = wordView.isSelected();
                        if (!isSelected) {
                            wordView.setTextColor(context.getResources().getColor(R.color.color_333333));
                        } else {
                            wordView.setTextColor(context.getResources().getColor(R.color.color_00b1ff));
                        }
                        wordInfo.selected = isSelected;
                        // The package flag follows its words: with 3 words and 2 selected it is
                        // false, and selecting the third makes it true and lights the header
                        // toggle.
                        pack.selected = allSelected(pack.words);
                        holder.selectView.setSelected(pack.selected);
                        selectClickListener.canSelectWord();
                    } else {
                        selectClickListener.onSelectLimitReached();
                    }
                }
            });
            holder.wordLayout.addView(wordView);
        }
    }
    /**
     * Builds a plain 14sp chip with 3dp top and bottom padding.
     */
    protected TextView createWordView(String word, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(color));
        textView.setPadding(0, UIUtils.dip2px(3.0F), 0, UIUtils.dip2px(3.0F));
        textView.setTypeface(Typeface.DEFAULT, 0);
        textView.setText(word);
        return textView;
    }

    /**
     * Returns true for an empty list, so a package with no words counts as fully selected.
     */
    private boolean allSelected(List<MultiQuestionInfo> questionInfos) {
        for (MultiQuestionInfo info : questionInfos) {
            if (!info.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing when the chip count differs from the word count, because chip i is paired with
     * word i by index.
     */
    private void updateWordSelection(MultiAutoBreakLayout wordLayout, List<MultiQuestionInfo> presets, boolean selected) {
        if (wordLayout == null || presets == null || wordLayout.getChildCount() != presets.size())
            return;
        for (int i = 0; i < wordLayout.getChildCount(); i++) {
            TextView textView = (TextView) wordLayout.getChildAt(i);
            textView.setSelected(selected);
            presets.get(i).selected = selected;
            if (!selected) {
                textView.setTextColor(context.getResources().getColor(R.color.color_333333));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.color_00b1ff));
            }
        }
    }

    public class ViewHolder {
        private TextView nameView;
        private TextView selectView;
        private MultiAutoBreakLayout wordLayout;
        private boolean expanded = true;
    }

    public void setSelectClickListener(OnSelectClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    /**
     * canSelectPackage receives the number of words in the package being selected;
     * onSelectLimitReached is called whenever a select attempt is refused.
     */
    interface OnSelectClickListener {
        boolean canSelectWord();
        boolean canSelectPackage(int size);
        void onSelectLimitReached();
    }
}
