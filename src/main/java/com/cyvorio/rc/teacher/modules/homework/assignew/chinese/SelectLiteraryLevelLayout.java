/*
 * Two-column picker whose left list shows the levels of a ChLiteraryGradeInfo and whose right list
 * shows the modules of the checked level. Nothing is built until setLevelData supplies the data,
 * and by then the book_listview and grade_listview children must already exist in this layout.
 * Clicking a level lets the ListView mark it checked; refreshBooks then redraws the level list and
 * swaps in that level's modules before the level listener is told. Clicking a module only notifies
 * the book listener. Both listeners are optional and can be set in any order.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChLiteraryGradeInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;

import java.util.ArrayList;
import java.util.List;

public class SelectLiteraryLevelLayout extends LinearLayout {


    private ListView bookListView;    // 教材版本列表
    private ListView gradeListView;
    private SelectLiteraryLevelLayout.GradeListAdapter gradeAdapter;
    private SelectLiteraryLevelLayout.BookListAdapter bookAdapter;

    /**
     * Set only by setLevelData; initLists and refreshBooks read it without a null check.
     */
    private ChLiteraryGradeInfo levelInfo;

    //当前选中的年级
    private ChLiteraryGradeInfo.LiteraryLevel selectedLevel;

    public SelectLiteraryLevelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectLiteraryLevelLayout(Context context) {
        super(context);
        if (levelInfo != null) {
            initViews();
        }
    }

    private void initViews() {
        initLists();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            return;
        }
    }


    /**
     * Each call rebuilds both adapters from the new data, so it may be called again to replace the
     * levels.
     */
    public void setLevelData(ChLiteraryGradeInfo list) {
        levelInfo = list;
        initLists();
    }

    private void initLists() {
        bookListView = (ListView) findViewById(R.id.book_listview);
        bookListView.setOnItemClickListener(itemClickListener);
        bookListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bookAdapter = new BookListAdapter(getContext());

        // Shows the first level's modules until a level is clicked, so levels must hold at least
        // one entry or get(0) throws.
        ArrayList<ChLiteraryGradeInfo.ModuleInfo> bookItems = levelInfo.levels.get(0).modules;

        bookAdapter.setItems(bookItems);

        bookListView.setAdapter(bookAdapter);
        List<ChLiteraryGradeInfo.LiteraryLevel> grades = levelInfo.levels;

        gradeListView = (ListView) findViewById(R.id.grade_listview);
        ViewGroup.LayoutParams p_b = bookListView.getLayoutParams();
        ViewGroup.LayoutParams p_g = gradeListView.getLayoutParams();
        int lstItemHeight = getResources().getDimensionPixelSize(R.dimen.select_grade_height);
        // Both lists get the same height: 6 rows with 6 or fewer levels, otherwise 6.5 rows, so a
        // 100-pixel row gives 600 or 650 pixels and the extra half row is cut off.
        if (grades.size() <= 6) {
            p_g.height = p_b.height = 6 * lstItemHeight;
        } else {
            p_g.height = p_b.height = (int) (6.5 * lstItemHeight);
        }
        gradeListView.setOnItemClickListener(itemClickListener);
        gradeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // setSelection only scrolls to the first row and does not check it, so no level is checked
        // until the user clicks one.
        gradeListView.setSelection(0);
        gradeAdapter = new SelectLiteraryLevelLayout.GradeListAdapter(getContext());
        gradeAdapter.setItems(grades);
        gradeListView.setAdapter(gradeAdapter);
    }

    /**
     * 刷新教材列表
     */
    private void refreshBooks() {
        // In single-choice mode the ListView records the clicked row as checked before calling the
        // click listener, so the checked position here is the row just clicked; notifying makes
        // GradeListAdapter restyle every row.
        gradeAdapter.notifyDataSetChanged();
        selectedLevel = gradeAdapter.getItem(
                gradeListView.getCheckedItemPosition());
        ArrayList<ChLiteraryGradeInfo.ModuleInfo> bookItems = levelInfo.levels.get(gradeListView.getCheckedItemPosition()).modules;

        // Resets the adapter's selected book before the new module list replaces the old one.
        bookAdapter.setSelectedBook(null);
        bookAdapter.setItems(bookItems);
    }




    /**
     * One listener serves both lists and tells them apart by comparing the parent with each
     * ListView.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if (parent == gradeListView) {
                // refreshBooks runs before the listener is called, so when onGradeSelected fires
                // the module list already shows the new level's modules.
                refreshBooks();
                if (gradeSelectListener != null) {
                    ChLiteraryGradeInfo.LiteraryLevel item = gradeAdapter.getItem(position);
                    gradeSelectListener.onGradeSelected(item);
                }
            }
            if (parent == bookListView) {
                if (bookSelectListener != null) {
                    ChLiteraryGradeInfo.ModuleInfo item = bookAdapter.getItem(position);
                    bookSelectListener.onBookSelected(item);
                }
            }
        }
    };

    private SelectLiteraryLevelLayout.OnBookSelectListener bookSelectListener;
    private SelectLiteraryLevelLayout.OnGradeSelectedListener gradeSelectListener;

    public void setOnBookSelectListener(SelectLiteraryLevelLayout.OnBookSelectListener listener) {
        bookSelectListener = listener;
    }

    public void setOnGradeSelectedListener(SelectLiteraryLevelLayout.OnGradeSelectedListener listener) {
        gradeSelectListener = listener;
    }

    /**
     * Receives the module the user tapped in the right-hand list.
     */
    public interface OnBookSelectListener {
        public void onBookSelected(ChLiteraryGradeInfo.ModuleInfo level);
    }

    /**
     * Receives the level the user tapped, after the module list has been refreshed.
     */
    public interface OnGradeSelectedListener {
        public void onGradeSelected(ChLiteraryGradeInfo.LiteraryLevel grade);
    }


    /**
     * Draws each module row as plain text in one fixed color; rows carry no checked styling.
     */
    private class BookListAdapter extends SingleTypeAdapter<ChLiteraryGradeInfo.ModuleInfo> {
        private BookItem selectedBook;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectLiteraryLevelLayout.BookListAdapter.Holder holder;
            // Reuses a recycled row and its Holder when one is passed in, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new SelectLiteraryLevelLayout.BookListAdapter.Holder();
                convertView = View.inflate(context, R.layout.layout_select_booklist_item, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.layout_select_booklist_item_text);
                convertView.setTag(holder);
            } else {
                holder = (SelectLiteraryLevelLayout.BookListAdapter.Holder) convertView.getTag();
            }

            ChLiteraryGradeInfo.ModuleInfo book = getItem(position);
            // A null name clears whatever text the recycled row showed before.
            if (book.moduleName != null) {
                holder.nameView.setText(book.moduleName);
            } else {
                holder.nameView.setText("");
            }
            holder.nameView.setTextColor(context.getResources().getColor(
                    R.color.color_6a6d72)
            );
            return convertView;
        }

        public BookListAdapter(Context ctxt) {
            super(ctxt);
        }

        public void setSelectedBook(BookItem item) {
            selectedBook = item;
        }

        class Holder {
            TextView nameView;
        }
    }

    private class GradeListAdapter extends SingleTypeAdapter<ChLiteraryGradeInfo.LiteraryLevel> {

        public GradeListAdapter(Context ctxt) {
            super(ctxt);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectLiteraryLevelLayout.GradeListAdapter.Holder holder;
            if (convertView == null) {
                holder = new SelectLiteraryLevelLayout.GradeListAdapter.Holder();
                convertView = View.inflate(context,
                        R.layout.layout_select_gradelist_item, null);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.gradelist_gradename_text);
                holder.checkedIcon = convertView
                        .findViewById(R.id.left_icon);
                holder.dividerView = convertView
                        .findViewById(R.id.divider_bottom);
                convertView.setTag(holder);
            } else {
                holder = (SelectLiteraryLevelLayout.GradeListAdapter.Holder) convertView.getTag();
            }

            ChLiteraryGradeInfo.LiteraryLevel grade = getItem(position);
            if (grade.levelName != null) {
                holder.nameView.setText(grade.levelName);
            }
            // Styling follows the enclosing gradeListView's check state rather than the item,
            // which is why refreshBooks must notify this adapter after each click.
            boolean check = gradeListView.isItemChecked(position);
            int visibility = check ? View.VISIBLE
                    : View.INVISIBLE;
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so unchecked rows
            // take the same room as the checked one.
            holder.checkedIcon.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(holder.checkedIcon, visibility);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dividerView
                    .getLayoutParams();
            // A checked row gets a divider with no side margins, default_blue text and a white
            // background; an unchecked one gets a divider inset 15dp on each side, color_8f969e
            // text and a color_f6f6f8 background.
            if (check) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                holder.nameView.setTextColor(getResources().getColor(
                        R.color.default_blue));
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                params.leftMargin = params.rightMargin = UIUtils.dip2px(15.0F);
                holder.nameView.setTextColor(getResources().getColor(
                        R.color.color_8f969e));
                convertView
                        .setBackgroundColor(getResources().getColor(R.color.color_f6f6f8));
            }
            // The margins were changed on the existing params object; setting it again makes the
            // divider lay out with the new margins.
            holder.dividerView.setLayoutParams(params);
            return convertView;
        }

        class Holder {
            TextView nameView;
            View checkedIcon;
            View dividerView;
        }
    }

}
