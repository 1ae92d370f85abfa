/*
 * Screen for assigning Chinese sentence-practice questions: it picks a textbook, loads that book's
 * sections into a child SentencePracticeListFragment, and keeps a bottom bar showing how many
 * questions are selected. When a book is already chosen in the HomeworkService, its sections are
 * requested at once; otherwise the book list is fetched through loadData, stored in onGet, and
 * after a delay the chosen book is read back and treated as a book change. Each section request
 * ends in loadSectionsListener, which passes one volume's sections to the child list. The next
 * button opens the preview page with fixed homework arguments.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.BaseChAssignHomeworkFragment;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnSectionBasketChangeListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.List;

/**
 * 句子练习
 *
 */
public class SentencePracticeFragment extends BaseChAssignHomeworkFragment {
    /**
     * Created in onViewCreatedImpl before any section load is started, because onLoadSuccess
     * passes sections to it.
     */
    private SentencePracticeListFragment listFragment;

    private RelativeLayout selectionBar;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    /**
     * The bar shows the sum of both counts reported by the basket, for example 3 and 2 give "已选 5
     * 题".
     */
    OnSectionBasketChangeListener basketChangeListener = new OnSectionBasketChangeListener() {
        @Override
        public void onSectionBasketChanged(int selectTotal, int selectCount) {
            updateSelectedCount(selectTotal + selectCount);
        }
    };
    @Override
    public View createExtraView() {
        View extraView = View.inflate(getActivity(), R.layout.fragment_sentence_practice, null);

        return extraView;
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        homeworkService.setOnSectionBasketChangeListener(basketChangeListener);

        listFragment = (SentencePracticeListFragment)Fragment.instantiate(getActivity(), SentencePracticeListFragment.class.getName());

        // 获取已选中的教材
        BookItem bookItem = homeworkService.getBookByCode(getBookType());
        // A book already chosen in the service skips the book-list fetch, and its sections are
        // requested for the current book type.
        if(null != bookItem) {
            showSelectedBook(bookItem);
            homeworkService.loadSectionsWithTerm(bookItem, getBookType());
        } else { // 没有选中教材时加载教材列表
            loadData(1, 2, true);
        }

        homeworkService.setPrimarySectionsListener(loadSectionsListener);

        selectionBar = getBottomLayout();
        // Starts the bar in its empty, disabled state before any basket change arrives.
        updateSelectedCount(0);
        showListFragment();
    }

    @Override
    public BaseObject onProcess(int type, int subType, Object... params) {
        // Fetches the book list for the current book type; the result goes to onGet.
        String url = OnlineServices.getBookListUrl(getBookType());
        DataAcquirer<OnlineBookInfo> acquirer = new DataAcquirer<OnlineBookInfo>();
        OnlineBookInfo bookInfo = acquirer.get(url, new OnlineBookInfo());
        return bookInfo;
    }

    @Override
    public void onGet(int type, int subType, BaseObject bookInfo, Object... params) {
        super.onGet(type, subType, bookInfo, params);
        // Only request type 1, the book list, is handled; the books are saved and the chosen book
        // is read back after 500 ms.
        if(type == 1) {
            OnlineBookInfo wordBookInfo = (OnlineBookInfo) bookInfo;
            homeworkService.saveBooks(wordBookInfo.bookItems, getBookType());
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BookItem bookItem = homeworkService.getBookByCode(getBookType());
                    if (bookItem != null) {
                        if (TextUtils.isEmpty(bookItem.volume)) {
                            // A book with no volume is treated as "上", which makes onLoadSuccess
                            // pick the first section group.
                            bookItem.volume = "上";
                        }
                        showSelectedBook(bookItem);
                        // Passing false marks the change as not made by the user; onBookChanged
                        // then requests the sections for this book.
                        onBookChanged(bookItem, false);
                    }
                }
            }, 500);
        }
    }

    protected OnLoadSectionsListener loadSectionsListener = new OnLoadSectionsListener() {
        @Override
        public void onLoadStart() {
            getUIFragmentHelper().getLoadingView().showLoading(getString(R.string.loading));
        }

        @Override
        public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> sectionList) {
            try {
                // Sections index 0 is the "上" volume and index 1 any other; an out-of-range list
                // or null volume is caught, logged and reported to the user.
                if (selectedBook.volume.equals("上")) {
                    listFragment.setSections(sectionList.get(0));
                } else {
                    listFragment.setSections(sectionList.get(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            showContent();
            // Refreshes the shown book from the service after the sections arrive.
            showSelectedBook(homeworkService.getBookByCode(getBookType()));
        }

        @Override
        public void onLoadFailed(String errorMsg) {

        }
    };

    private void showListFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Puts the list into package_container and reports the replace to the analytics agent.
        VdsAgent.onFragmentTransactionReplace(ft, R.id.package_container, listFragment,
                ft.replace(R.id.package_container, listFragment));
        ft.commit();
    }

    @Override
    public void onBookChanged(BookItem book, boolean fromUser) {
        super.onBookChanged(book, fromUser);
        homeworkService.loadSectionsWithTerm(book, getBookType());
    }

    @Override
    protected void updateSelectedCount(int count) {
        // Calls made before onViewCreatedImpl assigns the bar are ignored.
        if (selectionBar == null) return;
        // Every control on the bar is enabled only when count > 0; at 0 the label reads "未选题目" and
        // the next button cannot be used.
        selectionBar.setEnabled(count > 0);
        selectionBar.findViewById(R.id.tv_btn_next).setEnabled(count > 0);
        selectionBar.findViewById(R.id.tv_selected_section).setEnabled(count > 0);
        ((TextView) selectionBar.findViewById(R.id.tv_selected_section)).setText(
                count > 0 ? "已选 " + count + " 题" : "未选题目"
        );
        ((TextView) selectionBar.findViewById(R.id.tv_btn_next)).setText("浏览习题");
        selectionBar.findViewById(R.id.iv_icon_left).setEnabled(count > 0);
        View arrowView = selectionBar.findViewById(R.id.iv_selected_section_arrow);
        // Hides the arrow and removes the click handler, so the selected-count row only shows the
        // number and opens nothing.
        arrowView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(arrowView, View.GONE);
        selectionBar.findViewById(R.id.rl_selected).setOnClickListener(null);
    }

    /**
     * 点击下一步按钮
     */
    @Override
    protected void onNextClicked() {
        super.onNextClicked();
        BoxLogUtils.logEventWithParams("hzxx074", BoxLogUtils.ChineseSubjectLog.buildParams(getTitleText()), false);

        // 打开下一页
        Bundle args = new Bundle();
        // The preview page receives subject 1, topic homework type, review type "4" and assign
        // type 13.
        args.putString("subject_type", "1");
        args.putString("homework_type", "homework_type_topic");
        args.putString("homework_assign_review_type", "4");
        args.putInt("homework_assign_type", 13);
        showFragment((BaseSubFragment) Fragment.instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), args));
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Refreshes the shared basket when this view is torn down.
        homeworkService.refreshMathBasket();
    }

    @Override
    public String getTitleText() {
        return "句子练习";
    }

}
