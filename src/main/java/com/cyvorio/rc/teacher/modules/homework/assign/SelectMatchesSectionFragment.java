/*
 * Lets the user pick a textbook for a math match and browse its units, relying on mService,
 * mListAdapter and mOnLoadSectionsListener from PreviewSectionFragment. The subject's saved book
 * is made current at create time, before the parent loads sections for it. Choosing a different
 * book in the drop-down clears the question basket, after a confirmation dialog when the basket is
 * not empty, then reloads sections. The basket listener keeps the bottom bar's count up to date,
 * and the next button opens a preview page, or the sort page for the kousuan source. Leaving asks
 * for confirmation when the basket has items, and tearing down the view always clears the basket.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnSectionBasketChangeListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 类描述：选择章节点（题目列表）<br/>
 */

@Scene("mathAssignMatch")
public class SelectMatchesSectionFragment extends PreviewSectionFragment {
    private View mRlBookSelect;
    private TextView mTvBtnNext;
    private TextView mTvSelectedBook, mTvSelectedGrade;
    private TextView mTvSelectedSection, mTvSelected;
    private ImageView mIvArrow;
    private RelativeLayout mRlBottom;
    private ImageView mIvDownArrow;

    private ImageView mIvIconLeft;
    /**
     * A new dialog is built on every finish() call.
     */
    private CommonDialog mConfirDialog;

    private String mSubject;
    /**
     * Defaults to "" when the argument is absent; it is only compared with "source_match_kousuan".
     */
    private String mSource;

    private BookItem selectBookItem;

    private PopupWindow mSelectBookDialog;

    private OnBaseClickListener mOnClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn_next:
                    // 比赛的题在数学出题框 (updateMathEntry) 中
                    if (mService.isMathBasketValid()) {
                        UmengUtils.onEvent(UmengUtils.EVENT_MATCHES_PREVIEW);
                        // These keys are written into this fragment's own argument bundle, which
                        // is then handed to the next page as its arguments.
                        getArguments().putString("homework_type", "homework_type_matches");
                        getArguments().putString("subject_type", mSubject);
                        PreviewAndEditQuestionFragment fragment = (PreviewAndEditQuestionFragment) Fragment.instantiate(getActivity(), PreviewAndEditQuestionFragment.class.getName(), getArguments());
                        // For the kousuan source the preview page is replaced by
                        // MathExamSortFragment. That class must extend
                        // PreviewAndEditQuestionFragment for the assignment to compile.
                        if (TextUtils.equals(mSource, "source_match_kousuan")) { // 口算大赛
                            fragment = (MathExamSortFragment) Fragment.instantiate(getActivity(), MathExamSortFragment.class.getName(), getArguments());
                        }
                        // When the next page finishes, the unit list is redrawn so it reflects any
                        // basket edits made there.
                        fragment.setOnPageFinishListener(new OnPageFinishListener() {
                            @Override
                            public void onPageFinish(String from, String opertype, String param) {
                                if (mListAdapter != null) {
                                    mListAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                        showFragment(fragment);
                    } else {
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                    }
                    // The kousuan event is logged whether or not the basket was valid.
                    if (TextUtils.equals(mSource, "source_match_kousuan")) { // 口算大赛
                        BoxLogUtils.logEvent("hzxx295");
                    }
                    break;

                case R.id.rl_book_select:
                    selectGradeBook();
                    break;
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (null != getArguments()) {
            mSubject = getArguments().getString("subject_type");
            mSource = getArguments().getString("source", "");
        }
        // 章节按服务中选定的课本加载 (PreviewSectionFragment.onViewCreatedImpl)，先选定本科目的课本
        mService.setCurrentBook(mService.getSelectedBook(mSubject));
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_select_matches_section, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("选择练习范围");

        mRlBookSelect = view.findViewById(R.id.rl_book_select);
        mRlBookSelect.setOnClickListener(mOnClickListener);
        mIvArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        mIvArrow.setImageResource(R.drawable.down);

        mIvDownArrow = (ImageView) view.findViewById(R.id.iv_selected_section_arrow);
        // The arrow next to the selection count is hidden, since this page has no expandable
        // panel.
        mIvDownArrow.setVisibility(View.GONE);

        mTvSelectedBook = (TextView) view.findViewById(R.id.tv_selected_book);
        mTvSelectedGrade = (TextView) view.findViewById(R.id.tv_selected_grad);
        mTvSelectedSection = (TextView) view.findViewById(R.id.tv_selected_section);
        mTvSelectedSection.setText("未选单元");

        mRlBottom = (RelativeLayout) view.findViewById(R.id.layout_bottom_btn_view);
        mTvBtnNext = (TextView) view.findViewById(R.id.tv_btn_next);
        // mTvSelected is bound to the same view id as mTvSelectedSection, so refreshBottomPanel
        // replaces the "未选单元" text at once.
        mTvSelected = (TextView) view.findViewById(R.id.tv_selected_section);

        mTvBtnNext.setOnClickListener(mOnClickListener);

        mIvIconLeft = (ImageView) view.findViewById(R.id.iv_icon_left);
        // 设置默认信息
        refreshBottomPanel(0);
        // Each basket change passes both counts, which are summed for the bar, and redraws the
        // unit list so its checked states follow the basket.
        mService.setOnSectionBasketChangeListener(new OnSectionBasketChangeListener() {
            @Override
            public void onSectionBasketChanged(int count, int totalSize) {
                // 练习和巩固两类题数合计
                refreshBottomPanel(count + totalSize);
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
        mService.setEditable(false);
        // Without a saved book for this subject, the grade and book labels stay unset.
        BookItem bookItem = mService.getSelectedBook(mSubject);
        if (null != bookItem) {
            refreshSelectedText(bookItem);
            // 更新选择题目的信息
            mService.setCurrentBook(bookItem);
        }

    }

    /**
     * Enabling depends only on count > 0; the button text is fixed and the left icon is always
     * hidden.
     */
    protected void refreshBottomPanel(int count) {
        mRlBottom.setEnabled(count > 0);
        mTvBtnNext.setEnabled(count > 0);
        mTvBtnNext.setText("浏览习题");
        mTvSelected.setEnabled(count > 0);
        mTvSelected.setText("已选" + count + "题");
        mIvIconLeft.setVisibility(View.GONE);
    }

    /**
     * 选择课本
     */
    private void selectGradeBook() {
        // A new popup is built on each call. The arrow points up while the popup is shown and down
        // after it is dismissed.
        mSelectBookDialog = DialogUtils.showSelectGradeBookPopup(getActivity(), mSubject, null,
                new SelectGradeBookLayout.OnBookSelectListener() {
            @Override
            public void onBookSelected(BookItem bookItem) {
                // Nothing changes when the picked book has the same bookId as the saved one; the
                // popup is simply dismissed.
                if (mService.getSelectedBook(mSubject) == null
                        || !mService.getSelectedBook(mSubject).bookId.equals(bookItem.bookId)) {
                    // A non-empty basket goes through the confirmation dialog, while an empty one
                    // switches books, relabels and reloads sections at once.
                    if (!mService.isBasketEmpty()) {
                        changeGrade(bookItem);
                    } else {
                        mIvArrow.setImageResource(R.drawable.down);

                        mService.clearBasket();
                        mService.setCurrentBook(bookItem);
                        // 更新已选中的标题
                        refreshSelectedText(bookItem);
                        mListAdapter.notifyDataSetChanged();
                        mService.loadSections(mOnLoadSectionsListener);
                    }

                }
                // The popup is dismissed in every case, before any confirmation is answered.
                mSelectBookDialog.dismiss();

            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvArrow.setImageResource(R.drawable.down);
            }
        });

        // The popup is shown under the book row only if it is not already showing.
        if (!mSelectBookDialog.isShowing()) {
            DialogUtils.showPopupAsDropDown(getActivity(), mSelectBookDialog, mRlBookSelect);
            mIvArrow.setImageResource(R.drawable.up);
        }
    }

    private void changeGrade(final BookItem bookItem) {
        // Result code 0 clears the basket, sets the new book, relabels and reloads sections; any
        // result dismisses the dialog.
        CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消",
                "切换教材后将清空已选择题目？", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int resultCode) {
                        if (resultCode == 0) {
                            mService.clearBasket();
                            mService.setCurrentBook(bookItem);
                            // 更新已选中的标题
                            refreshSelectedText(bookItem);
                            mListAdapter.notifyDataSetChanged();
                            mService.loadSections(mOnLoadSectionsListener);
                        }
                        dialog.dismiss();
                    }
                });

        // The dialog is shown only while the basket still has items and the dialog is not already
        // on screen.
        if (!mService.isBasketEmpty()) {
            if (dialog != null && !dialog.isShown()) {
                dialog.show(this);
            }
        }
    }

    @Override
    public void finish() {
        mConfirDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "您有选择的习题，现在退出习题将清空，确认退出吗？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int resultCode) {
                        if (resultCode == 0) {
                            SelectMatchesSectionFragment.super.finish();
                        }
                        dialog.dismiss();
                    }
                });

        if (!mService.isBasketEmpty()) {
            // If the dialog could not be created or is already showing, the page exits without
            // asking.
            if (mConfirDialog == null || mConfirDialog.isShown()) {
                super.finish();
            } else {
                mConfirDialog.show(this);
            }
        } else {
            super.finish();
        }
    }

    /**
     * Labels show grade and volume, for example "三年级 上册", with the book name in parentheses.
     */
    protected void refreshSelectedText(BookItem bookItem) {
        selectBookItem = bookItem;
        mTvSelectedGrade.setText(bookItem.gradeName + " " + bookItem.volume);
        mTvSelectedBook.setText("(" + bookItem.bookName + ")");
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The basket is cleared whenever the view is torn down, and the book popup is dismissed if
        // one was created.
        mService.clearBasket();
        if (null != mSelectBookDialog) {
            mSelectBookDialog.dismiss();
        }
    }
}
