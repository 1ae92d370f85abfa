/*
 * Lists poem-reading sections in a grid for the teacher to pick from, filtered by a textbook or
 * grade chosen through the title bar's right button. Loading runs in two stages through
 * loadDefaultData. Action 1 fetches the online book list and saves it to homeworkService, then the
 * stored selected book is replayed through onBookChanged, which issues action 2 to fetch the
 * section list for that book's grade. A grade picked in the popup issues action 2 directly.
 * Tapping a section, once at least one class is selected, opens ChPoemReadPreviewHomeworkFragment
 * with that section's question and course-section ids.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChPoemReadInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.PoemSelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class ChPoemReadAssignHomeworkFragment extends BaseChAssignHomeworkFragment {
    /**
     * Grade last picked in the popup, handed back to DialogUtils each time the popup is rebuilt;
     * null until the first pick.
     */
    private KeyValuePair selectedGrade;

    private GridView gridView;
    private ChPoemReadSectionAdapter adapter;
    /**
     * Latest section list from action 2; item clicks index its items by grid position, so it must
     * stay in step with what the adapter holds.
     */
    private ChPoemReadInfo poemInfo;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        gridView = (GridView) view.findViewById(R.id.gv);

        // setEmptyView only toggles visibility, so the empty view is first added to the grid's own
        // parent; it shows whenever the adapter has no items, including before any section list
        // arrives.
        BoxEmptyView emptyView = new BoxEmptyView(getActivity());
        emptyView.setEmptyContent(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
        ((ViewGroup)gridView.getParent()).addView(emptyView);
        gridView.setEmptyView(emptyView);
        adapter = new ChPoemReadSectionAdapter(getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                BoxLogUtils.logEvent("hzxx080");

                // Classes are read from the shared homeworkService; with none chosen the tap only
                // shows a toast and no preview opens.
                if(homeworkService.getSelectedClasses().isEmpty()) {
                    ToastUtils.showShortToast(getContext(), "请选择班级");
                    return;
                }

                // These three keys must match what ChPoemReadPreviewHomeworkFragment reads in
                // onCreateImpl.
                Bundle bundle = new Bundle();
                ChPoemReadInfo.PoemReadItemInfo itemInfo = poemInfo.items.get(position);
                bundle.putString("intent_ch_poem_read_questionid", itemInfo.questionId);
                bundle.putString("intent_ch_poem_read_courseSectionId", itemInfo.courseSectionId);
                bundle.putString("homework_name", itemInfo.name);
                ChPoemReadPreviewHomeworkFragment fragment = BaseUIFragment.newFragment(getContext(), ChPoemReadPreviewHomeworkFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        RelativeLayout bottomLayout = getBottomLayout();
        bottomLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);

        // Passing 0 as the anchor to addRule clears the RIGHT_OF rule, so the right button is no
        // longer positioned relative to another view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        rightButton.setLayoutParams(params);


        // Starts from a synthetic "all" book with id "-1", the same key the grade list uses for
        // its all option; action 1 never reads this id, because onProcess reads parameters only
        // for other actions.
        BookItem bookItem = new BookItem();
        bookItem.bookId = "-1";
        bookItem.bookName = "全部";
        showSelectedBook(bookItem);
        loadDefaultData(1,bookItem.bookId);
    }

    @Override
    protected void showSelectedBook(BookItem bookItem) {
        // selectedBook is assigned before the button update, so if the update throws, the
        // exception is printed and swallowed and the new book stays selected anyway.
        try {
            selectedBook = bookItem;
            rightButton.setText(bookItem.bookName);
            rightButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rightButton, View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reached both from the base class and from the delayed replay in onGet; on either path it
     * persists the book, relabels the button and fetches sections for the book's grade.
     */
    @Override
    public void onBookChanged(BookItem bookItem, boolean isRightBookSelected) {
        super.onBookChanged(bookItem,isRightBookSelected);
        homeworkService.saveSelectedBook(bookItem, 0);
        showSelectedBook(bookItem);

        // A book picked from the right button loads with action 2 as well as any other pick,
        // since onProcess treats every non-1 action alike.
        loadDefaultData(2, bookItem.gradeId, bookItem.volume);
    }

    @Override
    public View createExtraView() {
        // Inflated without a parent, so whoever calls this attaches it.
        return View.inflate(getContext(), R.layout.layout_poem_read_section,null);
    }

    @Override
    public BaseObject onProcess(int actionId, int type, Object... objArrayParams) {
        // Action 1 ignores its parameters. Any other action builds the URL from the first
        // parameter only, e.g. loadDefaultData(2, "3", "上") requests grade "3" and the volume is
        // not sent.
        if (actionId == 1) {
            String url = OnlineServices.getOnlineBookListUrl();
            return new DataAcquirer<OnlineBookInfo>().get(url, new OnlineBookInfo());
        } else {
            String url = OnlineServices.getPoemReadSectionListUrl((String) objArrayParams[0]);
            return new DataAcquirer<ChPoemReadInfo>().get(url, new ChPoemReadInfo());
        }
    }

    @Override
    public void onGet(int actionId, int serviceId, BaseObject result, Object... objArrayParams) {
        super.onGet(actionId, serviceId, result, objArrayParams);
        showContent();
        if (actionId == 1) {
            OnlineBookInfo entity = (OnlineBookInfo) result;
            homeworkService.saveBookList(entity.bookItems);
            // The stored selection is replayed 500 ms after the book list is saved; if no book is
            // stored, nothing more loads and the grid stays empty, since the first load fetched
            // only books.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem bookItem = homeworkService.getSelectedBook(subjectType);
                    if (bookItem != null) {
                        // An empty volume defaults to "上" before onBookChanged passes it along as
                        // the second load parameter.
                        if (TextUtils.isEmpty(bookItem.volume)){
                            bookItem.volume = "上";
                        }
                        showSelectedBook(bookItem);
                        onBookChanged(bookItem,false);
                    }
                }
            },500);
        } else {
            // Replaces the held list and the adapter's items together, keeping click positions
            // aligned with poemInfo.items.
            poemInfo = (ChPoemReadInfo) result;
            adapter.setItems(poemInfo.items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a grade pick into a synthetic BookItem, with the grade's value as label and key as id,
     * so the right button shows the grade; the key, e.g. "2" or "-1", becomes the section-list
     * parameter.
     */
    PoemSelectGradeBookLayout.OnGradeSelectedListener gradeSelectedListener2 = new PoemSelectGradeBookLayout.OnGradeSelectedListener() {
        @Override
        public void onGradeSelected(KeyValuePair grade) {
            selectedGrade = grade;
            gradePopup.dismiss();

            BookItem bookItem = new BookItem();
            bookItem.bookName = grade.getValue();
            bookItem.bookId = grade.getKey();
            showSelectedBook(bookItem);

            loadDefaultData(2, selectedGrade.getKey());
        }
    };

    @Override
    public void showGradePopup() {
        // The popup and its option list are rebuilt on every call, with the current selectedGrade.
        gradePopup = DialogUtils.showPoemGradeBookPopup(getActivity(), buildGradeOptions(), selectedGrade, gradeSelectedListener2, null);
        // The arrow flips up when the popup opens and back down on any dismissal, whether by a
        // pick or otherwise.
        gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.arrow_blue_down, 0);
            }
        });

        // Only a popup that is not already showing gets shown, anchored to the right button.
        if (!gradePopup.isShowing()) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_blue_up, 0);
            DialogUtils.showPopupAsDropDown(getActivity(),gradePopup,rightButton);
        }
    }

    private List<KeyValuePair> buildGradeOptions() {
        // Keys are grade numbers as strings, with "-1" first for the all option; the key is what
        // gets sent as the section-list parameter.
        List<KeyValuePair> gradeOptions = new ArrayList<>();
        gradeOptions.add(new KeyValuePair("-1", "全部"));
        gradeOptions.add(new KeyValuePair("1", "一年级"));
        gradeOptions.add(new KeyValuePair("2", "二年级"));
        gradeOptions.add(new KeyValuePair("3", "三年级"));
        gradeOptions.add(new KeyValuePair("4", "四年级"));
        gradeOptions.add(new KeyValuePair("5", "五年级"));
        gradeOptions.add(new KeyValuePair("6", "六年级"));
        return gradeOptions;
    }

    @Override
    public int getDividerColor() {
        return R.color.white;
    }
}
