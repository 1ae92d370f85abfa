/*
 * Builds the cards of a course list in a RecyclerView; each card shows the course's enabled words
 * as a wrapped row of labels and its types as a nested four-column grid. The constructor sets the
 * enabled flag on every word before any card is bound; TaskHolder.bind may then widen that choice,
 * and renderWords turns the flags into TextViews. Each outer bind builds a fresh TypeAdapter whose
 * TypeHolders report a type click, with its parent course, to the shared OnItemClickListener,
 * while a card's edit button reports the whole course. Word objects are changed in place, so the
 * caller's list sees the same enabled flags.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;

import java.util.List;

public class UniversalAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference: the constructor writes enabled flags into these course objects and
     * getItemCount reads this list's size, so a change made elsewhere shows only after the usual
     * RecyclerView notify call.
     */
    public List<OnlineCourseTree.Course> courses;

    public interface OnItemClickListener {
        void onCourseClick(OnlineCourseTree.Course course);
        void onTypeClick(OnlineCourseTree.Type type, OnlineCourseTree.Course course);
    }

    /**
     * Shared by every TaskHolder and, through bind, by every TypeAdapter; when null the edit
     * button falls through to the toast and type clicks do nothing.
     */
    public OnItemClickListener itemClickListener;

    public UniversalAdapter(List<OnlineCourseTree.Course> courses, OnItemClickListener listener) {
        this.courses = courses;
        this.itemClickListener = listener;
        // A null or empty list leaves nothing to mark, and getItemCount then returns 0.
        if (this.courses != null && this.courses.size() > 0) {
            for (OnlineCourseTree.Course course : this.courses) {
                // Courses with a null words list are skipped, because markSelectedWords walks the
                // list with no null check.
                if (course.words != null) {
                    markSelectedWords(course.words);
                }
            }
        }
    }

    /**
     * Every position uses this one card layout; viewType is ignored.
     */
    public TaskHolder createTaskHolder(ViewGroup parent, int viewType) {
        return new TaskHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_universal_type_item, parent,
                false));
    }

    public void bindTaskHolder(TaskHolder viewHolder, int position) {
        // With a null list getItemCount is 0, so this guard only matters for an empty list.
        if (courses != null && courses.size() != 0) {
            viewHolder.bind(courses.get(position), itemClickListener);
        }
        // Only the last card hides its bottom view; earlier cards set it back to visible, so a
        // recycled holder that once showed the last card shows it again.
        if (position == getItemCount() - 1) {
            viewHolder.bottomView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.bottomView, View.GONE);
        } else {
            viewHolder.bottomView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.bottomView, View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (courses == null) {
            return 0;
        }
        return courses.size();
    }

    /**
     * Enables exactly the words whose level is "0" or "1" and clears the flag on all others. For
     * levels ["1", "2", "0"], words 0 and 2 become enabled and word 1 is disabled. An empty list
     * changes nothing.
     */
    public void markSelectedWords(List<OnlineCourseTree.Word> words) {
        boolean enable = false;
        for (OnlineCourseTree.Word word : words) {
            if ("0".equals(word.level) || "1".equals(word.level)) {
                word.enabled = true;
                enable = true;
            } else {
                word.enabled = false;
            }
        }
        // without any level 0/1 words, preselect the first five
        if (!enable) {
            // For 7 words with no level 0 or 1, indices 0 to 4 are enabled and 5 and 6 keep the
            // false set by the first loop; for 3 words, the loop ends at size and all three are
            // enabled.
            for (int i = 0; i < words.size(); i++) {
                if (i < 5) {
                    words.get(i).enabled = true;
                } else {
                    break;
                }
            }
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTaskHolder((TaskHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    /**
     * The course and listener fields are replaced on every bind, so the edit-button listener set
     * once in the constructor always acts on the course now bound, not the one bound when the
     * holder was created.
     */
    public static class TaskHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        MultiAutoBreakLayout wordsLayout;
        TextView typeTitleText;
        RecyclerView typeList;
        TextView editButton;
        TextView nameText;
        View bottomView;
        OnItemClickListener listener;
        OnlineCourseTree.Course course;
        public TaskHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.area_title_text);
            wordsLayout = (MultiAutoBreakLayout) itemView.findViewById(R.id.area_words_layout);
            wordsLayout.setInterval(25);
            typeTitleText = (TextView) itemView.findViewById(R.id.type_title_text);
            typeList = (RecyclerView) itemView.findViewById(R.id.rv_type);
            editButton = (TextView) itemView.findViewById(R.id.area_edit_btn);
            nameText = (TextView) itemView.findViewById(R.id.tv_title);
            bottomView = itemView.findViewById(R.id.bottom);
            // Reads course and listener when clicked, so it needs no rebinding after recycling.
            editButton.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View view) {
                    // Redraws the labels from the current enabled flags before notifying, so the
                    // card matches what the listener receives; a null listener also leads to the
                    // toast even when words exist.
                    if (course.words != null && !course.words.isEmpty() && listener != null) {
                        renderWords(course.words);
                        listener.onCourseClick(course);
                    } else {
                        ToastUtil.showToast(titleText.getContext(), "选题范围为空");
                    }
                }
            });
        }

        /**
         * Sizes the type grid from the number of types, installs a new grid adapter, then fills
         * the title, the word labels and the type heading.
         */
        public void bind(OnlineCourseTree.Course course, OnItemClickListener listener) {
            this.course = course;
            this.listener = listener;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) typeList.getLayoutParams();
            int lineSize = 0;
            if (course.types != null && !course.types.isEmpty()) {
                // The row count is the number of types divided by four, rounded up: 9 types give 9
                // % 4 = 1, so 9 / 4 + 1 = 3 rows; 8 types give 2 rows; no types give 0 rows and a
                // height of 0.
                lineSize = course.types.size() % 4 == 0 ? course.types.size()/4 : course.types.size()/4 + 1;
            }
            nameText.setText(course.group);
            // Each row is given 50*2 units before conversion, so 3 rows pass dip2px(300).
            params.height = UIUtils.dip2px(50*2*lineSize);
            typeList.setLayoutParams(params);
            // A new layout manager and adapter on each bind keep a recycled card from showing the
            // types of the course it held before.
            typeList.setLayoutManager(new GridLayoutManager(typeList.getContext(), 4));
            typeList.setAdapter(new TypeAdapter(course, listener));

            if (this.course == null) {
                return;
            }
            if (this.course.categoryName != null) {
                titleText.setText(this.course.categoryName);
            }
            if (this.course.words != null) {
                // If every word's group equals the "会认" string, all words are enabled, overriding
                // the level rule from markSelectedWords; with 4 such words of which only one has
                // level "0", all 4 are shown. An empty list gives count 0 == size 0, and the loop
                // enables nothing.
                int count = 0;
                for (OnlineCourseTree.Word word : this.course.words) {
                    if ("会认".equals(word.group)) {
                        count++;
                    }
                }
                if (count == this.course.words.size()) {
                    for (OnlineCourseTree.Word word : this.course.words) {
                        word.enabled = true;
                    }
                }
                // Runs after the override above so the labels reflect it.
                renderWords(this.course.words);
            }
            if (this.course.typeCategoryName != null) {
                typeTitleText.setText(course.typeCategoryName + "");
            }
        }

        /**
         * Clears old labels first because holders are recycled, then adds one black label per
         * enabled word in list order. If none is enabled, a single grey placeholder is added from
         * a new Word with no level, so it is drawn in normal weight.
         */
        private void renderWords(List<OnlineCourseTree.Word> words) {
            wordsLayout.removeAllViews();
            wordsLayout.setDivider(typeTitleText.getContext().getResources()
                    .getColor(R.color.gray_c1c1c1), 1);
            for (OnlineCourseTree.Word word : words) {
                if (word.enabled) {
                    TextView textView = createWordView(word, R.color.black);
                    wordsLayout.addView(textView);
                }
            }
            if (wordsLayout.getChildCount() == 0) {
                OnlineCourseTree.Word word = new OnlineCourseTree.Word();
                word.itemName = "请选择知识点";
                TextView textView = createWordView(word, R.color.gray);
                wordsLayout.addView(textView);
            }
        }

        /**
         * Builds a 14sp label with 3-unit vertical padding; bold uses the same level "0" or "1"
         * test that markSelectedWords uses to enable a word. A null itemName leaves the label with
         * no text.
         */
        private TextView createWordView(OnlineCourseTree.Word word, int colorResId) {
            TextView textView = new TextView(typeTitleText.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(typeTitleText.getContext().getResources().getColor(colorResId));
            textView.setPadding(0, UIUtils.dip2px(3.0F), 0, UIUtils.dip2px(3.0F));
            //设置为粗体
            if ("0".equals(word.level) || "1".equals(word.level)) {
                textView.setTypeface( Typeface.DEFAULT,  Typeface.BOLD);
            } else {
                textView.setTypeface( Typeface.DEFAULT,  Typeface.NORMAL);
            }
            if (word.itemName != null) {
                textView.setText(word.itemName);
            }
            return textView;
        }
    }

    /**
     * Adapter for one course's types; it keeps the course so that each type click can report its
     * parent.
     */
    public static class TypeAdapter extends RecyclerView.Adapter {

        List<OnlineCourseTree.Type> types;
        OnlineCourseTree.Course course;
        OnItemClickListener listener;

        public TypeAdapter(OnlineCourseTree.Course course, OnItemClickListener listener) {
            // The types list is read once here; when it is null the grid has no items.
            types = course.types;
            this.course = course;
            this.listener = listener;
        }

        public TypeHolder createTypeHolder(ViewGroup parent, int viewType) {
            // The cell view is made in code rather than inflated; viewType is ignored, and its
            // size is set later in TypeHolder.bind.
            CheckTypeView typeView = new CheckTypeView(parent.getContext());
            return new TypeHolder(typeView);
        }

        public void bindTypeHolder(TypeHolder holder, int position) {
            holder.bind(course, types.get(position), listener);
        }

        @Override
        public int getItemCount() {
            if (types == null) {
                return 0;
            }
            return types.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTypeHolder((TypeHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeHolder(parent, viewType);
        }
    }

    public static class TypeHolder extends RecyclerView.ViewHolder {

        CheckTypeView typeView;
        OnlineCourseTree.Type type;
        OnlineCourseTree.Course course;
        OnItemClickListener listener;
        public TypeHolder(View itemView) {
            super(itemView);
            typeView = (CheckTypeView) itemView;
        }

        /**
         * Stores the arguments and sets a new select listener on each bind, so a recycled cell
         * reports its current type and course. The callback ignores the selected flag, so
         * onTypeClick fires on both selecting and deselecting.
         */
        public void bind(OnlineCourseTree.Course course, OnlineCourseTree.Type type, OnItemClickListener listener) {
            this.course = course;
            this.type = type;
            this.listener = listener;
            typeView.setType(type);
            typeView.setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                @Override
                public void onSelectedChanged(CheckTypeView view, boolean selected) {
                    if (listener != null) {
                        listener.onTypeClick(type, course);
                    }
                }
            });
            // Gives each cell a fixed 70 by 90 size with a 15 right margin, replaced on every
            // bind.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(UIUtils.dip2px(70.0F),
                    UIUtils.dip2px(90.0F));
            params.rightMargin = UIUtils.dip2px(15.0F);
            typeView.setLayoutParams(params);
        }
    }

}
