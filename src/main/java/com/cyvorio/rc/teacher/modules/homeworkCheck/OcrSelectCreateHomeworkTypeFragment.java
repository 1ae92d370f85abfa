/*
 * Lets the user choose how to assign OCR homework: pick one of up to two saved books shown as
 * cards, create, rename or delete a book, or continue without a book. Books come from the fragment
 * arguments, and each card is tagged with its group id, which is how later removal, renaming and
 * guide handling find it. Book changes go through loadData with code 1 (create), 2 (delete) or 3
 * (rename): onProcess posts the request, and onGet applies the result to both the cards and
 * bookResources, using selectedBookId and pendingBookName stored before the call. With an edit
 * listener set, the choice is reported through it and the fragment closes; otherwise an
 * OcrHomeworkEditFragment is opened with the choice in its arguments.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OcrGroupInfos;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.OcrSelectBookEditTypeDialog;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.CommonTipDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.TitleBackListenAdapter;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OcrSelectCreateHomeworkTypeFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private LinearLayout hasBookLayout;
    private LinearLayout noBookLayout;
    private TextView addBookText;
    private TextView addBookBottomText;
    private TextView directText;
    /**
     * Upper limit on cards built from the arguments, and the count at which updateLayoutVisibility
     * hides the top add button.
     */
    private final int maxBookCount = 2;
    /**
     * Shared book list: it is read when cards are built, searched on back and after results, and
     * changed in place by create, delete and rename results. It is also passed on to the edit
     * fragment and to the listener.
     */
    private List<OcrGroupInfos.OcrGroupInfo> bookResources;
    /**
     * Number of cards built in onViewCreatedImpl: the argument list size capped at maxBookCount,
     * or 0 when there is no list.
     */
    private int initialBookCount;
    private int sourceFrom;
    private int userFrom;

    /**
     * When set, selections are returned through onGroupSelected and book list changes through
     * onBookResourcesChanged, instead of opening a new fragment.
     */
    private OcrHomeworkEditFragment.IEditListener editListener;
    private InputMethodManager inputMethodManager;
    private View nameDialogView;
    private EditText bookNameEdit;
    private ImageView clearNameButton;
    /**
     * Copied from the arguments and passed through unchanged to OcrHomeworkEditFragment.
     */
    private String homeworkType;
    /**
     * Id of the current choice: 0 by default or when missing from the arguments, a book's groupId
     * after a card is picked, and -1 after the direct option. The back handlers use it to decide
     * what to report.
     */
    private int homeworkId = 0;
    /**
     * Name sent with a rename request and kept until onGet code 3 writes it into the card and the
     * list.
     */
    private String pendingBookName;
    /**
     * Id of the book targeted by the pending delete or rename request. onGet reads it for codes 2
     * and 3. Create sets it to -1.
     */
    private int selectedBookId = -1;

    public void setEditListener(OcrHomeworkEditFragment.IEditListener listener) {
        this.editListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // Without arguments every field keeps its default, so no cards are built and the empty
        // layout is shown.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            homeworkType = getArguments().getString("homework_type");
            bookResources = arguments.getParcelableArrayList("homework_book_resource");
            if (bookResources != null) {
                // Caps the count at two, for example a list of 3 books gives initialBookCount 2,
                // so only the first two entries become cards.
                initialBookCount = bookResources.size() <= maxBookCount ? bookResources.size() : maxBookCount;
            } else {
                initialBookCount = 0;
            }
            homeworkId = arguments.getInt("homework_id");
            sourceFrom = arguments.getInt("source_from");
            userFrom = arguments.getInt("user_from");
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getUIFragmentHelper().getBoxTitleBar().setTitle("选择布置方式");
        // Before closing, reports a selection to the listener, so going back still tells the
        // caller which book is current. onKeyDown repeats the same choice for the hardware back
        // key.
        getUIFragmentHelper().getBoxTitleBar().setTitleBarListener(new TitleBackListenAdapter() {
            @Override
            public void onBackClick(View v) {
                stopGuideAnimation();
                if (editListener != null) {
                    // Case one: homeworkId is zero or positive and there are books. The matching
                    // book is reported, and if none matches, a placeholder with groupId 0 is
                    // reported. For example homeworkId 5 with no group 5 in the list reports group
                    // 0.
                    if (homeworkId >= 0 && bookResources != null && bookResources.size() > 0) {
                        int index = -1;
                        for (int i = 0; i < bookResources.size(); i++) {
                            OcrGroupInfos.OcrGroupInfo groupInfo = bookResources.get(i);
                            if (groupInfo.groupId == homeworkId) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            editListener.onGroupSelected(bookResources.get(index));
                        } else {
                            OcrGroupInfos.OcrGroupInfo groupInfo1 = new OcrGroupInfos.OcrGroupInfo();
                            groupInfo1.groupId = 0;
                            groupInfo1.name = "";
                            groupInfo1.lastPage = 0;
                            editListener.onGroupSelected(groupInfo1);
                        }
                    } else {
                        OcrGroupInfos.OcrGroupInfo groupInfo1 = new OcrGroupInfos.OcrGroupInfo();
                        groupInfo1.groupId = homeworkId;
                        groupInfo1.name = "";
                        groupInfo1.lastPage = 0;
                        editListener.onGroupSelected(groupInfo1);
                    }
                }
                finish();
            }
        });
        hasBookLayout = (LinearLayout) view.findViewById(R.id.layout_has_book);
        noBookLayout = (LinearLayout) view.findViewById(R.id.layout_no_book);
        addBookText = (TextView) view.findViewById(R.id.txt_add_book);
        addBookBottomText = (TextView) view.findViewById(R.id.txt_add_book_bottom);
        directText = (TextView) view.findViewById(R.id.txt_direct);
        // Only the first card can get the guide animation, and only while the per-user
        // "is_show_guide" preference is still true (the default). stopGuideAnimation relies on
        // this, since it looks only at the first list entry.
        for (int i = 0; i < initialBookCount; i++) {
            if (i == 0) {
                if (AppPreferences.getBoolean("is_show_guide" + Utils.getCurrentUserId(), true)) {
                    addBookView(bookResources.get(i), true);
                } else {
                    addBookView(bookResources.get(i), false);
                }
            } else {
                addBookView(bookResources.get(i), false);
            }
        }
        // Called again after building because initialBookCount can be 0, in which case addBookView
        // never runs and the empty layout must still be shown.
        updateLayoutVisibility(hasBookLayout.getChildCount());
        noBookLayout.setOnClickListener(this);
        addBookText.setOnClickListener(this);
        directText.setOnClickListener(this);
        addBookBottomText.setOnClickListener(this);
        view.findViewById(R.id.img_direct).setOnClickListener(this);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_create_homework_type, null);
    }

    /**
     * Builds one book card, adds it to hasBookLayout and refreshes which layouts are visible. A
     * null info adds nothing. Callers must have created the views first, because hasBookLayout and
     * addBookText are used directly.
     */
    public void addBookView(final OcrGroupInfos.OcrGroupInfo info, boolean hasGuide) {
        if (info == null) {
            return;
        }
        final View contentView = View.inflate(getActivity(), R.layout.layout_account_book_child_view, null);
        // The Integer tag is the key used by findViewWithTag in removeBookView, renameBookView and
        // stopGuideAnimation. Two books with the same groupId would make those lookups hit only
        // one card.
        contentView.setTag(info.groupId);
        // Zero width with weight 1 and wrap-content height makes the cards share the row width
        // equally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
        layoutParams.weight = 1.0f;
        contentView.setLayoutParams(layoutParams);
        hasBookLayout.addView(contentView);

        final TextView bookNameText = (TextView) contentView.findViewById(R.id.txt_book_name);
        bookNameText.setText(info.groupName);
        final TextView editNameText = (TextView) contentView.findViewById(R.id.txt_edit_name);
        editNameText.getPaint().setAntiAlias(true);
        // Adds the underline flag to the existing paint flags, so the edit link keeps its other
        // paint settings.
        editNameText.getPaint().setFlags(editNameText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopGuideAnimation();
                BoxLogUtils.logEventWithParams("600267", null, true);
                showEditBookDialog(info.groupId);
            }
        });
        TextView topBookNameText = (TextView) contentView.findViewById(R.id.txt_top_book_name);
        topBookNameText.setText(info.groupName);
        LottieAnimationView guideView = (LottieAnimationView) contentView.findViewById(R.id.id_ocr_guide);
        if (hasGuide) {
            guideView.playAnimation();
        }
        guideView.setVisibility(hasGuide ? View.VISIBLE : View.GONE);
        TextView pageNumText = (TextView) contentView.findViewById(R.id.txt_page);
        // A lastPage of 7 shows the assigned-to-page-7 text. Zero or a negative value shows the
        // not-started text.
        if (info.lastPage > 0) {
            pageNumText.setText("已布置到第" + info.lastPage + "页");
        } else {
            pageNumText.setText("未开始布置");
        }
        // Tapping the book image selects that book. It also turns off the guide preference for the
        // current user, so later openings build the first card without the animation.
        contentView.findViewById(R.id.layout_book_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopGuideAnimation();
                AppPreferences.setValue("is_show_guide" + Utils.getCurrentUserId(), false);
                HashMap<String, String> valuesMap = new HashMap<>();
                valuesMap.put("source", "" + sourceFrom);
                BoxLogUtils.logEventWithParams("600273", valuesMap, true);

                // This local shadows the field, which is why the field is set below through the
                // qualified OcrSelectCreateHomeworkTypeFragment.this.homeworkId.
                int homeworkId = info.groupId;
                // The name is read from the card's text; a rename updates it and the list entry
                // together.
                String homeworkName = bookNameText.getText().toString();
                int groupLastPage = info.lastPage;
                int groupMaxPage = info.maxPage;

                // lastPage and maxPage come from the info captured when the card was built, while
                // the name comes from the card's text.
                OcrGroupInfos.OcrGroupInfo groupInfo = new OcrGroupInfos.OcrGroupInfo(homeworkId, homeworkName, groupLastPage, groupMaxPage);

                if (editListener != null) {
                    // Storing the choice matters for later back handling and for the delete
                    // result, which resets it to 0 when this book is deleted.
                    OcrSelectCreateHomeworkTypeFragment.this.homeworkId = homeworkId;
                    editListener.onGroupSelected(groupInfo);
                    finish();
                } else {
                    // Without a listener, the chosen book and the whole list go to a new edit
                    // fragment, and this fragment then finishes.
                    OcrHomeworkEditFragment editFragment = BaseUIFragment.newFragment(
                            OcrSelectCreateHomeworkTypeFragment.this.getActivity(), OcrHomeworkEditFragment.class);

                    Bundle bundle = new Bundle();
                    bundle.putInt("homework_id", homeworkId);
                    bundle.putString("homework_name", homeworkName);
                    bundle.putInt("group_max_page", groupMaxPage);
                    bundle.putInt("group_last_page", groupLastPage);
                    bundle.putString("homework_type", OcrSelectCreateHomeworkTypeFragment.this.homeworkType);
                    bundle.putInt("user_from", userFrom);
                    bundle.putParcelableArrayList("homework_book_resource", (ArrayList<? extends Parcelable>) bookResources);
                    editFragment.setArguments(bundle);
                    OcrSelectCreateHomeworkTypeFragment.this.showFragment(editFragment);
                    finish();
                }
            }
        });
        updateLayoutVisibility(hasBookLayout.getChildCount());
    }

    /**
     * Takes the current card count. Zero shows only the empty layout, any positive count shows the
     * book row. With count 1 the top add button is visible.
     */
    private void updateLayoutVisibility(int count) {
        // the add button only shows while there is exactly one book
        if (count == 0 || count == maxBookCount) {
            addBookText.setVisibility(View.GONE);
        } else {
            addBookText.setVisibility(View.VISIBLE);
        }
        if (count > 0) {
            hasBookLayout.setVisibility(View.VISIBLE);
            noBookLayout.setVisibility(View.GONE);
        } else {
            noBookLayout.setVisibility(View.VISIBLE);
            hasBookLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseObject onProcess(int what, int pageNo, Object... objects) {
        if (what == 1) {
            String url = OnlineServices.addHomeworkGroupUrl();
            ArrayList<KeyValuePair> params = OnlineServices.buildGroupNameParam((String) objects[0]);
            return new DataAcquirer<OcrGroupInfos.OcrGroupInfo>().post(url, params, new OcrGroupInfos.OcrGroupInfo());
        }
        if (what == 2) {
            String url = OnlineServices.deleteGroupUrl();
            ArrayList<KeyValuePair> params = OnlineServices.buildGroupIdParam((String) objects[0]);
            return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
        }
        if (what == 3) {
            String url = OnlineServices.updateGroupNameUrl();
            ArrayList<KeyValuePair> params = OnlineServices.buildGroupNameParams((String) objects[0], (String) objects[1]);
            return new DataAcquirer<BaseObject>().post(url, params, new BaseObject());
        }
        return super.onProcess(what, pageNo, objects);
    }

    @Override
    public void onGet(int what, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(what, pageNo, baseObject, objects);
        if (what == 1) {
            if (baseObject != null) {
                // The list may be absent when the arguments had none, so it is created on the
                // first successful create.
                if (bookResources == null) {
                    bookResources = new ArrayList<>();
                }
                bookResources.add((OcrGroupInfos.OcrGroupInfo) baseObject);
                addBookView((OcrGroupInfos.OcrGroupInfo) baseObject, false);
            }
        } else if (what == 2) {
            // The card and the list entry are both found by selectedBookId, which deleteBook set
            // before the request.
            removeBookView(selectedBookId);
            int index = -1;
            for (int i = 0; i < bookResources.size(); i++) {
                OcrGroupInfos.OcrGroupInfo info = bookResources.get(i);
                if (info.groupId == selectedBookId) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                OcrGroupInfos.OcrGroupInfo info = bookResources.get(index);
                bookResources.remove(info);
            }
            // If the deleted book was the current choice, the choice falls back to 0 and the
            // listener is told through a placeholder group with id 0.
            if (homeworkId == selectedBookId) {
                homeworkId = 0;
                if (editListener != null) {
                    OcrGroupInfos.OcrGroupInfo groupInfo = new OcrGroupInfos.OcrGroupInfo();
                    groupInfo.groupId = 0;
                    editListener.onGroupSelected(groupInfo);
                }
            }
        } else if (what == 3) {
            renameBookView(selectedBookId, pendingBookName);
            // Both name and groupName are updated, since the card and the selection payload read
            // different fields.
            for (OcrGroupInfos.OcrGroupInfo info : bookResources) {
                if (info.groupId == selectedBookId) {
                    info.name = pendingBookName;
                    info.groupName = pendingBookName;
                }
            }
        }
        // Runs after every result, including codes other than 1 to 3, so the listener always
        // receives the list as it now stands.
        if (editListener != null) {
            editListener.onBookResourcesChanged(bookResources);
        }
    }

    @Override
    public void onFail(int what, int pageNo, BaseObject baseObject, Object... objects) {
        getLoadingView().setVisibility(View.GONE);
        ToastUtils.showShortToast(getActivity(), baseObject.getErrorDescription());
    }

    public void removeBookView(int bookId) {
        // The autoboxed int is matched against the Integer tag set in addBookView. A missing card
        // is skipped, but the visibility still refreshes.
        View contentView = hasBookLayout.findViewWithTag(bookId);
        if (contentView != null) {
            hasBookLayout.removeView(contentView);
        }
        updateLayoutVisibility(hasBookLayout.getChildCount());
    }

    /**
     * Changes both name labels on the card. The list entry is updated separately by onGet.
     */
    public void renameBookView(int bookId, String newName) {
        View contentView = hasBookLayout.findViewWithTag(bookId);
        if (contentView != null) {
            TextView bookNameText = (TextView) contentView.findViewById(R.id.txt_book_name);
            bookNameText.setText(newName);
            TextView topBookNameText = (TextView) contentView.findViewById(R.id.txt_top_book_name);
            topBookNameText.setText(newName);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click on these controls first removes the guide and logs the shared "source"
        // parameter built from sourceFrom.
        stopGuideAnimation();
        HashMap<String, String> valuesMap = new HashMap<>();
        valuesMap.put("source", "" + sourceFrom);
        switch (v.getId()) {
            case R.id.txt_add_book:
            case R.id.layout_no_book:
                BoxLogUtils.logEventWithParams("600266", valuesMap, true);
                // Passing -1 makes the name dialog create a new book instead of renaming one.
                showCreateBookDialog(-1);
                break;
            case R.id.txt_add_book_bottom:
                BoxLogUtils.logEventWithParams("600262", valuesMap, true);
                showCreateBookDialog(-1);
                break;
            case R.id.img_direct:
            case R.id.txt_direct:
                BoxLogUtils.logEventWithParams("600263", valuesMap, true);
                // The direct option means no book: the listener receives groupId -1. Otherwise the
                // edit fragment is opened with homework_id -1 and an empty name.
                if (editListener != null) {
                    OcrGroupInfos.OcrGroupInfo groupInfo = new OcrGroupInfos.OcrGroupInfo();
                    groupInfo.groupId = -1;
                    editListener.onGroupSelected(groupInfo);
                } else {
                    OcrHomeworkEditFragment editFragment = newFragment(getActivity(),
                            OcrHomeworkEditFragment.class);
                    Bundle bundle = new Bundle();
                    homeworkId = -1;
                    bundle.putInt("homework_id", homeworkId);
                    bundle.putString("homework_name", "");
                    bundle.putString("homework_type", homeworkType);
                    bundle.putInt("user_from", userFrom);
                    bundle.putParcelableArrayList("homework_book_resource", (ArrayList<? extends Parcelable>) bookResources);
                    editFragment.setArguments(bundle);
                    showFragment(editFragment);
                }
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Turns sliding off before closing only when no listener is set, which is the path where a
        // new fragment replaces this one.
        if (editListener == null) {
            setSlideable(false);
        }
        super.finish();
    }

    /**
     * Shows the name input dialog; a non-negative bookId renames that book, otherwise a new one is created.
     */
    private void showCreateBookDialog(int bookId) {
        // Inflates a new dialog view on each call and overwrites the shared fields, so the text
        // watcher, clear button and dismiss handler always refer to the newest dialog.
        nameDialogView = View.inflate(getActivity(), R.layout.dialog_ocr_select_homework_type, null);
        bookNameEdit = (EditText) nameDialogView.findViewById(R.id.edit_name);
        clearNameButton = (ImageView) nameDialogView.findViewById(R.id.img_clear);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text.
                if (!TextUtils.isEmpty(s)) {
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }
        };
        bookNameEdit.addTextChangedListener(watcher);
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookNameEdit.setText("");
            }
        });
        CommonDialog dialog = DialogUtils.showViewDialog(getActivity(), nameDialogView, "请输入口算本名称", "完成", "取消",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // Result 0 is handled as confirm. A failed check returns without calling
                        // dismiss. The checks run in order: the pattern first (it also accepts
                        // empty text), then empty, then length, so "ab-c" gets the character
                        // message and "a" gets the length message.
                        if (which == 0) {
                            if (!isValidBookName(bookNameEdit.getText().toString())) {
                                ToastUtils.showShortToast(getActivity(), "口算本名称仅限中英文、数字、下划线");
                                return;
                            } else if (TextUtils.isEmpty(bookNameEdit.getText().toString())) {
                                ToastUtils.showShortToast(getActivity(), "口算本名称2-12字");
                                return;
                            } else if (bookNameEdit.getText().toString().length() < 2) {
                                ToastUtils.showShortToast(getActivity(), "口算本名称2-12字");
                                return;
                            }
                            // The bookId captured from the caller chooses between rename and
                            // create, and the request itself is made by addBookListener.
                            if (bookId >= 0) {
                                addBookListener.onRenameBook(bookId, bookNameEdit.getText().toString());
                            } else {
                                addBookListener.onCreateBook(bookNameEdit.getText().toString());
                            }
                        } else {
                            HashMap<String, String> valuesMap = new HashMap<>();
                            valuesMap.put("source", "" + sourceFrom);
                            BoxLogUtils.logEventWithParams("600265", valuesMap, true);
                        }
                        dialog.dismiss();
                    }
                });
        dialog.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss() {
                // Hides the soft keyboard whenever the dialog closes, whether by confirm or
                // cancel.
                inputMethodManager.hideSoftInputFromWindow(bookNameEdit.getWindowToken(), 0);
            }
        });
        dialog.show(this);
    }

    /**
     * Opens the bottom dialog for one book and gives it addBookListener, so its rename, delete and
     * cancel actions come back to this fragment.
     */
    private void showEditBookDialog(final int bookId) {
        Bundle bundle = new Bundle();
        bundle.putInt("homework_id", bookId);
        OcrSelectBookEditTypeDialog editDialog = FrameDialog.createBottomDialog(
                getActivity(), OcrSelectBookEditTypeDialog.class, 0, bundle);
        editDialog.setAddBookListener(addBookListener);
        editDialog.show(this);
    }

    private boolean isValidBookName(String name) {
        // The pattern allows letters, digits and underscore through \w, plus the common CJK
        // ideograph range. The * quantifier also lets the empty string match.
        String regex = "^[_\\w\\u4e00-\\u9fa5]*$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    public interface IAddBookListener {
        void onCreateBook(String name);
        void onDeleteBook(int groupId);
        void onRenameBook(int groupId, String name);
        void onConfirmDeleteBook(int groupId);
        void onAddBookCancel();
    }

    /**
     * Shared by the name dialog and the bottom edit dialog. Each request path sets selectedBookId
     * and, for renames, pendingBookName before calling loadData, so onGet can apply the result to
     * the right card.
     */
    private IAddBookListener addBookListener = new IAddBookListener() {
        @Override
        public void onCreateBook(String name) {
            HashMap<String, String> valuesMap = new HashMap<>();
            valuesMap.put("source", "" + sourceFrom);
            BoxLogUtils.logEventWithParams("600264", valuesMap, true);
            selectedBookId = -1;
            loadData(1, 1, name);
        }

        @Override
        public void onDeleteBook(int groupId) {
            BoxLogUtils.logEventWithParams("600268", null, true);
            showCreateBookDialog(groupId);
        }

        @Override
        public void onRenameBook(int groupId, String name) {
            // Stored before the request because onGet code 3 reads these fields, not the request
            // arguments.
            selectedBookId = groupId;
            pendingBookName = name;
            loadData(3, 1, selectedBookId + "", name);
        }

        @Override
        public void onConfirmDeleteBook(int groupId) {
            BoxLogUtils.logEventWithParams("600269", null, true);
            Bundle bundle = new Bundle();
            bundle.putString("title", "提示");
            bundle.putString("message", "删除后口算本不可恢复，确定删除吗？");
            bundle.putString("left_btn_txt", "取消");
            bundle.putString("right_btn_txt", "确定");
            bundle.putInt("top_image", R.drawable.ic_warning_tips);
            final CommonTipDialog tipDialog = FrameDialog.createCenterDialog(
                    getActivity(), CommonTipDialog.class, 0, bundle);
            tipDialog.setItemClickListener(new CommonTipDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    if (which == 0) {
                        deleteBook(groupId);
                    } else if (which == 1) {
                        BoxLogUtils.logEventWithParams("600271", null, true);
                    }
                    tipDialog.dismiss();
                }
            });
            tipDialog.show(OcrSelectCreateHomeworkTypeFragment.this);
        }

        @Override
        public void onAddBookCancel() {
            BoxLogUtils.logEventWithParams("600272", null, true);
        }

        // Sets the target id before starting request code 2, because the delete result uses
        // selectedBookId to find the card and list entry to remove.
        public void deleteBook(int groupId) {
            BoxLogUtils.logEventWithParams("600270", null, true);
            selectedBookId = groupId;
            loadData(2, 1, selectedBookId + "");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editListener != null) {
                if (homeworkId >= 0 && bookResources != null && bookResources.size() > 0) {
                    int index = -1;
                    for (int i = 0; i < bookResources.size(); i++) {
                        OcrGroupInfos.OcrGroupInfo groupInfo = bookResources.get(i);
                        if (groupInfo.groupId == homeworkId) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        editListener.onGroupSelected(bookResources.get(index));
                    } else {
                        OcrGroupInfos.OcrGroupInfo groupInfo = new OcrGroupInfos.OcrGroupInfo();
                        groupInfo.groupId = 0;
                        groupInfo.name = "";
                        groupInfo.lastPage = 0;
                        editListener.onGroupSelected(groupInfo);
                    }
                } else {
                    OcrGroupInfos.OcrGroupInfo groupInfo = new OcrGroupInfos.OcrGroupInfo();
                    groupInfo.groupId = homeworkId;
                    groupInfo.name = "";
                    groupInfo.lastPage = 0;
                    editListener.onGroupSelected(groupInfo);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Stops and hides the guide animation shown on the first book.
    private void stopGuideAnimation() {
        if (hasBookLayout != null && hasBookLayout.getChildCount() > 0) {
            OcrGroupInfos.OcrGroupInfo groupInfo = bookResources.get(0);
            View contentView = hasBookLayout.findViewWithTag(groupInfo.groupId);
            LottieAnimationView guideView = contentView == null ? null : (LottieAnimationView) contentView.findViewById(R.id.id_ocr_guide);
            if (guideView != null) {
                guideView.cancelAnimation();
                guideView.setVisibility(View.GONE);
                guideView.destroyDrawingCache();
            }
        }
    }
}
