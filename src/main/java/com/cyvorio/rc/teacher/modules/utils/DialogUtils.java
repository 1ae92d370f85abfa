/*
 * Builds the app's centered dialogs and its list or selection popups from inflated layouts. The
 * message variants inflate a text view, usually with HTML-parsed text, and pass it to
 * showViewDialog or showNewViewDialog. Those two cast the context to Activity, create the dialog
 * through FrameDialog.createCenterDialog with a scale animation, and then call setupDialog. The
 * popup methods only build and configure a PopupWindow around a list, adapter or selection layout
 * and return it; the caller displays it, for example through showPopupAsDropDown. The nested
 * adapters, the list item bean and the listener interfaces carry rows and results between these
 * methods and their callers.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChLiteraryGradeInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.PoemSelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.dialog.CommonNewDialog;
import com.cyvorio.rc.teacher.modules.dialog.CommonTipDialog;
import com.cyvorio.rc.teacher.modules.dialog.HeaderDialog;
import com.cyvorio.rc.teacher.modules.dialog.ReadTipDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.SelectLiteraryLevelLayout;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.wxapi.PopupWindowCompat;

import java.util.List;

/**
 * 对话框工具类
 */
@SuppressLint("ClickableViewAccessibility")
public class DialogUtils {

    /**
     * Callback for a share result: ShareClickListener passes the dialog and a platform code from 1
     * to 4, chosen by which button was clicked.
     */
    public static interface OnShareDialogListener {
        void onShareResult(FrameDialog dialog, int platform);
    }

    public static interface OnBottomShareDialogListener {}

    /**
     * 显示默认的提示对话框
     *
     * @param context  上下文
     * @param title    标题
     * @param strLeft  左按钮标题
     * @param strRight 右按钮标题
     * @param strMsg   对话框消息
     * @param listener 事件监听器
     */
    public static CommonDialog showMessageDialog(Context context, String title, String strLeft, String strRight,
                                                 String strMsg, DialogUtils.OnDialogListener listener) {
        // The content view stays null when strMsg is null or empty, so showViewDialog gets a null
        // content view; CommonDialog.setupDialog decides what that looks like.
        View view = null;
        if (!TextUtils.isEmpty(strMsg)) {
            view = View.inflate(context, R.layout.dialog_message, null);
            TextView txtView = (TextView) view
                    .findViewById(R.id.dialog_message_txt);
            // strMsg is parsed as HTML, so markup such as "a<br>b" renders as two lines instead of
            // showing the tags.
            txtView.setText(Html.fromHtml(strMsg));
        }

        // Creation is delegated to showViewDialog, so context must be an Activity or the cast
        // there throws ClassCastException.
        return showViewDialog(context, view, title, strLeft, strRight,
                listener);
    }

    /**
     * 显示默认的提示对话框
     *
     * @param context   上下文
     * @param title     标题
     * @param strLeft   左按钮标题
     * @param strRight  右按钮标题
     * @param strMsg    对话框消息
     * @param listener  事件监听器
     * @param alignLeft 是否需要左对齐（true为左对齐，false为居中对齐）
     */
    public static CommonDialog showAlignedMessageDialog(Context context, String title, String strLeft, String strRight,
                                                        String strMsg, DialogUtils.OnDialogListener listener, boolean alignLeft) {
        // Follows the same flow as showMessageDialog, except that alignLeft picks one of two
        // layouts.
        View view = null;
        if (!TextUtils.isEmpty(strMsg)) {
            // Both layouts use the same dialog_message_txt id, so the text setup is the same in
            // each branch and only the layout's own alignment differs. An empty message gives a
            // null view whatever alignLeft is.
            if (alignLeft) {
                view = View.inflate(context, R.layout.dialog_message_align_left, null);
                TextView txtView = (TextView) view.findViewById(R.id.dialog_message_txt);
                txtView.setText(Html.fromHtml(strMsg));
            } else {
                view = View.inflate(context, R.layout.dialog_message, null);
                TextView txtView = (TextView) view
                        .findViewById(R.id.dialog_message_txt);
                txtView.setText(Html.fromHtml(strMsg));
            }
        }
        return showViewDialog(context, view, title, strLeft, strRight,
                listener);
    }

    /**
     * 显示带图片的对话框
     *
     * @param context
     * @param title    标题
     * @param strLeft
     * @param strRight
     * @param strMsg
     * @param picRes
     * @param listener
     * @return
     */
    public static CommonDialog showMessageDialogWithOption(Context context, String title, String strLeft, String strRight,
                                                           String strMsg, int picRes, DialogUtils.OnDialogListener listener) {
        // Builds the same HTML message view as showMessageDialog. picRes is not read here; it is
        // forwarded to showViewDialogWithOption, which hands it to setupDialogWithPic.
        View view = null;
        if (!TextUtils.isEmpty(strMsg)) {
            view = View.inflate(context, R.layout.dialog_message, null);
            TextView txtView = (TextView) view
                    .findViewById(R.id.dialog_message_txt);
            txtView.setText(Html.fromHtml(strMsg));
        }

        return showViewDialogWithOption(context, view, title, strLeft, strRight, picRes,
                listener);
    }

    /**
     * No view is inflated here, and strMsg reaches HeaderDialog.setContent unparsed along with the
     * title, button texts and listener. context must still be an Activity for the cast.
     */
    public static HeaderDialog showHeaderDialog(Context context, String title, String strLeft, String strRight,
                                                String strMsg, DialogUtils.OnDialogListener listener) {
        HeaderDialog mDialog = FrameDialog.createCenterDialog(
                (Activity) context, HeaderDialog.class, 0, null);
        mDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        mDialog.setContent(title, strMsg, strLeft, strRight, listener);
        return mDialog;
    }

    /**
     * 显示默认的提示对话框
     *
     * @param context    上下文
     * @param strTitle   标题
     * @param strLeft    左按钮标题
     * @param strRight   右按钮标题
     * @param strMsg     对话框消息
     * @param strGravity 字段靠左靠右
     * @param listener   事件监听器
     */
    public static CommonDialog showGravityMessageDialog(Context context, String strTitle, String strLeft, String strRight,
                                                        String strMsg, int strGravity, DialogUtils.OnDialogListener listener) {
        View view = null;
        if (!TextUtils.isEmpty(strMsg)) {
            view = View.inflate(context, R.layout.dialog_message, null);
            TextView txtView = (TextView) view
                    .findViewById(R.id.dialog_message_txt);
            txtView.setText(Html.fromHtml(strMsg));
            // strGravity is an int gravity flag set such as Gravity.LEFT | Gravity.CENTER_VERTICAL
            // and applies to the message TextView only. With an empty message there is no view, so
            // the value is ignored.
            txtView.setGravity(strGravity);
        }

        return showViewDialog(context, view, strTitle, strLeft, strRight,
                listener);
    }

    /**
     * 显示默认的提示对话框
     *
     * @param context  上下文
     * @param title    标题
     * @param strLeft  左按钮标题
     * @param strRight 右按钮标题
     * @param strMsg   对话框消息
     * @param listener 事件监听器
     */
    public static CommonNewDialog showNewMessageDialog(Context context, String title, String strLeft, String strRight,
                                                       String strMsg, DialogUtils.OnDialogListener listener) {
        View view = null;
        if (!TextUtils.isEmpty(strMsg)) {
            view = View.inflate(context, R.layout.dialog_message, null);
            TextView txtView = (TextView) view
                    .findViewById(R.id.dialog_message_txt);
            txtView.setText(Html.fromHtml(strMsg));
        }

        // Uses the same message view as showMessageDialog but goes through showNewViewDialog, so
        // the result is a CommonNewDialog rather than a CommonDialog.
        return showNewViewDialog(context, view, title, strLeft, strRight, listener);
    }

    /**
     * 显示普通列表对话框
     *
     * @param context  上下文
     * @param title    标题
     * @param itemList 列表项内容
     * @param listener 监听器
     */
    public static CommonDialog showListDialog(Context context, String title, List<DialogListItem> itemList, AdapterView.OnItemClickListener listener) {
        // The list sits inside the dialog's content view, and DialogListAdapter renders each
        // DialogListItem with its default row layout.
        View view = View.inflate(context, R.layout.dialog_common_list, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_common_list);
        DialogListAdapter listAdapter = new DialogListAdapter(context);
        listAdapter.setItems(itemList);
        listView.setAdapter(listAdapter);
        // Row clicks go straight to the caller's listener with the usual parent, view, position
        // and id arguments.
        listView.setOnItemClickListener(listener);

        // No button texts and no OnDialogListener are passed, so item clicks are the only way a
        // result reaches the caller.
        return DialogUtils.showViewDialog(context, view, title, null, null, null);
    }

    /**
     * 显示列表弹出框
     *
     * @param context   上下文
     * @param itemList  列表项
     * @param listener  列表项点击监听器
     * @param popWidth  弹出框宽度
     */
    public static PopupWindow showListPopup(Context context, int popWidth, List<DialogListItem> itemList,
                                            AdapterView.OnItemClickListener listener) {
        View contentView = View.inflate(context, R.layout.dialog_popup_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_popup_list);
        // The anonymous subclass swaps only the row layout. That layout must contain all four view
        // ids that DialogListAdapter.getView looks up, because each holder field is used without a
        // null check.
        DialogListAdapter listAdapter = new DialogListAdapter(context) {

            @Override
            public int getItemLayoutId() {
                return R.layout.dialog_popup_list_item;
            }

        };

        listAdapter.setItems(itemList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listener);

        // popWidth is in pixels and the height wraps the rows. The final true makes the popup
        // focusable, so it takes touch and key focus from the window underneath.
        final PopupWindow popupWindow = new PopupWindow(contentView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // The empty BitmapDrawable gives the popup a non-null background, which PopupWindow needs
        // on older platform versions before an outside touch or the back key dismisses it. It
        // works together with setOutsideTouchable(true).
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup is returned without being shown; the caller positions and displays it.
        return popupWindow;
    }

    /**
     * 显示列表弹出框
     *
     * @param context       上下文
     * @param adapter       adapter
     * @param listener      列表项点击监听器
     * @param dismissListen DisMiss监听
     */
    public static PopupWindow showAdapterPopup(Context context, BaseAdapter adapter,
                                               AdapterView.OnItemClickListener listener, PopupWindow.OnDismissListener dismissListen) {
        // The popup fills the whole window with dialog_popup_list2 around the caller's adapter,
        // and the caller keeps ownership of the adapter and its data.
        View contentView = View.inflate(context, R.layout.dialog_popup_list2, null);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_popup_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // dismissListen is set directly, so null just means no callback.
        popupWindow.setOnDismissListener(dismissListen);
        // Touches that no child consumes, such as those on the area around the list, reach the
        // root's listener and dismiss the popup at once. Returning false leaves the event
        // unconsumed. Touches on list rows are taken by the ListView and never get here.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        return popupWindow;
    }

    /**
     * 显示列表弹出框
     *
     * @param context       上下文
     * @param adapter       adapter
     * @param listener      列表项点击监听器
     * @param dismissListen DisMiss监听
     */
    public static PopupWindow showAdapterPopupWithFooter(Context context, BaseAdapter adapter,
                                                         AdapterView.OnItemClickListener listener,
                                                         PopupWindow.OnDismissListener dismissListen, View footView) {
        View contentView = View.inflate(context, R.layout.dialog_popup_list2, null);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_popup_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        // The footer joins the list after the adapter's rows. With adapter.getCount() equal to 3,
        // a footer tap reports position 3 to listener, so listener must allow for that extra
        // position.
        listView.addFooterView(footView);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListen);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        return popupWindow;
    }

    /**
     * 显示列表弹出框
     *
     * @param context       上下文
     * @param adapter       adapter
     * @param listener      列表项点击监听器
     * @param dismissListen DisMiss监听
     */
    public static PopupWindowCompat showCompatAdapterPopup(Context context, BaseAdapter adapter,
                                                           AdapterView.OnItemClickListener listener, PopupWindow.OnDismissListener dismissListen) {
        View contentView = View.inflate(context, R.layout.dialog_popup_list2, null);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_popup_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        // Identical to showAdapterPopup except that the window is a PopupWindowCompat, and the
        // return type keeps that class visible to callers.
        final PopupWindowCompat popupWindow = new PopupWindowCompat(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(dismissListen);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return false;
            }
        });
        return popupWindow;
    }

    /**
     * 显示带输入框的对话框
     *
     * @param context
     * @param title
     * @param strLeft
     * @param strRight
     * @param strHint
     * @param isUserName 是否需要用户名过滤器（限制中文，数字，字母）
     * @param listener
     */
    public static CommonDialog showPromptDialog(final Activity context, String title, String strLeft,
                                                String strRight, String strHint, boolean isUserName,
                                                final DialogUtils.OnPromptDialogListener listener) {
        View contentView = View.inflate(context, R.layout.dialog_fill_black,
                null);
        // The ClearableEditText is final so that the button and touch callbacks below can read its
        // text and hide the keyboard from it.
        final ClearableEditText resultText = (ClearableEditText) contentView
                .findViewById(R.id.result_text);

        // Only a non-null hint replaces the hint from the layout.
        if (strHint != null) {
            resultText.setHint(strHint);
        }

        // Username mode sets the 10-character maximum and adds UserNameLoginFilter together;
        // otherwise this method adds neither limit.
        if (isUserName) {
            resultText.setMaxLength(10);
            resultText.addFilter(new ClearableEditText.UserNameLoginFilter());
        }

        final CommonDialog dialog = DialogUtils.showViewDialog(context,
                contentView, title, strLeft, strRight,
                new OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog activity,
                                               int button) {
                        // A hide-keyboard request is made before the result is reported, whichever
                        // button was pressed.
                        DialogUtils.hideSoftInput(context, resultText.getEditText());

                        if (listener != null) {
                            // Button index 0 is reported as isInput true and any other index as
                            // false. The field's text is passed in both cases, so button 1 gives
                            // isInput false together with whatever was typed.
                            listener.onPromptResult(activity, button == 0,
                                    resultText.getText());
                        }
                    }
                });

        // Cancelling dismisses the dialog. Any Throwable from dismiss is printed and swallowed, so
        // cancelling never passes an exception on to the caller.
        dialog.setOnCancelListener(new DialogFragment.OnCancelListener() {

            @Override
            public void onCancel(DialogFragment<?> dialog) {
                try {
                    dialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

        // The root view can be null at this point; in that case no tap-to-dismiss handling is
        // installed.
        if (dialog.getRootView() != null) {
            dialog.getRootView().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // A touch that no child consumes, such as one around the input field,
                        // hides the keyboard and dismisses the dialog. The handler returns false,
                        // so the event stays unconsumed, and it calls no result listener itself.
                        DialogUtils.hideSoftInput(context, resultText);
                        dialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    return false;
                }
            });
        }

        return dialog;
    }

    /**
     * 显示默认的带输入框的对话框（限制10个字节，限制中英文，数字）
     *
     * @param context
     * @param title
     * @param strLeft
     * @param strRight
     * @param strHint
     * @param listener
     * @return
     */
    public static CommonDialog showDefaultPromptDialog(final Activity context, String title, String strLeft,
                                                       String strRight, String strHint, final DialogUtils.OnPromptDialogListener listener) {
        // A shortcut for showPromptDialog with isUserName true, so the 10-character limit and the
        // username filter always apply.
        return showPromptDialog(context, title, strLeft, strRight, strHint, true, listener);
    }

    /**
     * 显示选择年级、教材popup
     *
     * @param context            上下文
     * @param type               学科
     * @param dataProvider       教材数据提供器
     * @param listener           教材选择监听器
     * @param popDismissListener 弹窗消失监听器
     * @return
     */
    public static PopupWindow showSelectGradeBookPopup(Context context, String type, SelectGradeBookLayout.DataProvider dataProvider,
                                                       SelectGradeBookLayout.OnBookSelectListener listener,
                                                       PopupWindow.OnDismissListener popDismissListener) {
        // The layout's root must be a SelectGradeBookLayout, since the inflated view is cast to it
        // directly. The subject is set before any data provider or listener is attached.
        final SelectGradeBookLayout contentView = (SelectGradeBookLayout) View.inflate(context,
                R.layout.layout_select_grade_book_assign, null);
        contentView.setSubject(type);

        // With a null dataProvider the setter is skipped, leaving whatever provider the layout
        // already holds.
        if (dataProvider != null) {
            contentView.setDataProvider(dataProvider);
        }

        contentView.setOnBookSelectListener(listener);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The wrapper checks popDismissListener for null, so callers may pass null.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popDismissListener != null) {
                    popDismissListener.onDismiss();
                }
            }
        });

        // Touches that no child of the selection layout consumes dismiss the popup without
        // consuming the event.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Returned without being shown, like the other popups here.
        return popupWindow;
    }

    /**
     * 显示选择年级、教材popup
     *
     * @param context            上下文
     * @param type               学科
     * @param dataProvider       教材数据提供器
     * @param sListener          年级选择监听器
     * @param listener           教材选择监听器
     * @param popDismissListener 弹窗消失监听器
     * @return
     */
    public static PopupWindow showSelectGradeAndBookPopup(Context context, String type, SelectGradeBookLayout.DataProvider dataProvider,
                                                          SelectGradeBookLayout.OnGradeSelectedListener sListener,
                                                          SelectGradeBookLayout.OnBookSelectListener listener,
                                                          PopupWindow.OnDismissListener popDismissListener) {
        // Built the same way as showSelectGradeBookPopup, plus a grade-selection listener attached
        // after the book listener.
        final SelectGradeBookLayout contentView = (SelectGradeBookLayout) View.inflate(context,
                R.layout.layout_select_grade_book_assign, null);
        contentView.setSubject(type);

        if (dataProvider != null) {
            contentView.setDataProvider(dataProvider);
        }

        contentView.setOnBookSelectListener(listener);
        contentView.setOnGradeSelectedListener(sListener);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popDismissListener != null) {
                    popDismissListener.onDismiss();
                }
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        return popupWindow;
    }

    /**
     * Wired the same way as showSelectGradeAndBookPopup but inflated from the science holiday
     * layout, whose root must also be a SelectGradeBookLayout.
     */
    public static PopupWindow showScienceHolidayBookPopup(Context context, String type, SelectGradeBookLayout.DataProvider dataProvider,
                                                          SelectGradeBookLayout.OnGradeSelectedListener sListener,
                                                          SelectGradeBookLayout.OnBookSelectListener listener,
                                                          PopupWindow.OnDismissListener popDismissListener) {
        final SelectGradeBookLayout contentView = (SelectGradeBookLayout) View.inflate(context,
                R.layout.layout_select_grade_book_science_holiday, null);
        contentView.setSubject(type);

        if (dataProvider != null) {
            contentView.setDataProvider(dataProvider);
        }

        contentView.setOnBookSelectListener(listener);
        contentView.setOnGradeSelectedListener(sListener);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popDismissListener != null) {
                    popDismissListener.onDismiss();
                }
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        return popupWindow;
    }

    /**
     * 显示选择年级、诗词教材popup
     *
     * @param context            上下文
     * @param grades             年级列表
     * @param selectedGrade      已选中的年级label
     * @param listener           教材选择监听器
     * @param popDismissListener 弹窗消失监听器
     * @return
     */
    public static PopupWindow showPoemGradeBookPopup(Context context, List<KeyValuePair> grades, KeyValuePair selectedGrade,
                                                     PoemSelectGradeBookLayout.OnGradeSelectedListener listener,
                                                     PopupWindow.OnDismissListener popDismissListener) {
        // The poem layout's root must be a PoemSelectGradeBookLayout, or the cast fails.
        final PoemSelectGradeBookLayout contentView = (PoemSelectGradeBookLayout) View.inflate(context,
                R.layout.layout_poem_select_grade_book_assign, null);
        // The grade list and the preselected grade are passed in one call. Only a grade listener
        // is attached, with no book listener.
        contentView.setGrades(grades, selectedGrade);
        contentView.setOnGradeSelectedListener(listener);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popDismissListener != null) {
                    popDismissListener.onDismiss();
                }
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        return popupWindow;
    }

    /**
     * 显示选择文学级别pupop
     *
     * @param context
     * @param levelInfo
     * @param gradeListener
     * @param listener
     * @param popDismissListener
     * @return
     */
    public static PopupWindow showLiteraryLevelPopup(Context context, ChLiteraryGradeInfo levelInfo,
                                                     SelectLiteraryLevelLayout.OnGradeSelectedListener gradeListener,
                                                     SelectLiteraryLevelLayout.OnBookSelectListener listener,
                                                     PopupWindow.OnDismissListener popDismissListener) {
        // The root must be a SelectLiteraryLevelLayout. Level data is set before the book and
        // grade listeners are attached.
        final SelectLiteraryLevelLayout contentView = (SelectLiteraryLevelLayout) View.inflate(context,
                R.layout.layout_literary_level_select, null);

        contentView.setLevelData(levelInfo);
        contentView.setOnBookSelectListener(listener);
        contentView.setOnGradeSelectedListener(gradeListener);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popDismissListener != null) {
                    popDismissListener.onDismiss();
                }
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        return popupWindow;
    }

    /**
     * 显示弹出框
     *
     * @param context  上下文
     * @param title    标题
     * @param content  内容
     * @param listener 事件监听器
     */
    public static CommonDialog showDebugDialog(Context context, String title, String content,
                                               OnDialogListener listener) {
        View contentView = View.inflate(context, R.layout.dialog_debug, null);
        TextView textView = (TextView) contentView.findViewById(R.id.dialog_debug_msg);
        // The content is set as plain text, not parsed as HTML as in the message dialogs, so debug
        // output containing < or & shows unchanged.
        textView.setText(content);

        // No button texts are passed, but listener still goes to setupDialog.
        return showViewDialog(context, contentView, title, null, null, listener);
    }


    public static ReadTipDialog showReadTipDialog(Activity activity) {
        // Passes 0 and a null argument bundle; activity is used directly, with no cast.
        return FrameDialog.createCenterDialog(activity, ReadTipDialog.class, 0, null);
    }

    public static CommonDialog showErrorDialog(Context context, String content, OnDialogListener listener) {
        View contentView = View.inflate(context, R.layout.dialog_error, null);
        LinearLayout llPanel = (LinearLayout) contentView.findViewById(R.id.ll_error_panel);
        // Fresh LinearLayout params replace the panel's own. The width is then overwritten with
        // dip2px(250), while the height stays MATCH_PARENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.width = UIUtils.dip2px(250);
        llPanel.setLayoutParams(layoutParams);

        TextView textView = (TextView) contentView.findViewById(R.id.dialog_error_msg);
        TextView btnConfirm = (TextView) contentView.findViewById(R.id.dialog_error_confirm);
        textView.setText(content);
        // The title and left text are empty strings and the right text is null. The listener is
        // still handed to setupDialog, and the confirm button inside the content gets its own
        // handler below.
        final CommonDialog dialog = showViewDialog(context, contentView, "", "", null, listener);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismisses only while the dialog is shown, so a second tap after dismissal does
                // nothing.
                if (dialog.isShown()) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    /**
     * 显示带有多个控件的对话框（显示在中间）
     *
     * @param context   上下文
     * @param contentV  对话框控件
     * @param title     标题
     * @param strLeftBn 左边按钮名
     * @param strLRight 右边按钮名
     * @param listener  事件监听
     * @return
     */
    public static CommonNewDialog showNewViewDialog(Context context, View contentV, String title, String strLeftBn,
                                                    String strLRight, DialogUtils.OnDialogListener listener) {
        // Follows the same steps as showViewDialog but creates a CommonNewDialog; context must be
        // an Activity for the cast.
        CommonNewDialog myDialog = FrameDialog.createCenterDialog((Activity) context,
                CommonNewDialog.class, 0, null);
        myDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        myDialog.setupDialog(contentV, title, strLeftBn, strLRight, listener);
        return myDialog;
    }

    /**
     * 显示带有多个控件的对话框（显示在中间）
     *
     * @param context   上下文
     * @param contentV  对话框控件
     * @param title     标题
     * @param strLeftBn 左边按钮名
     * @param strLRight 右边按钮名
     * @param listener  事件监听
     * @return
     */
    public static CommonDialog showViewDialog(Context context, View contentV, String title, String strLeftBn,
                                              String strLRight, DialogUtils.OnDialogListener listener) {
        // showMessageDialog and its aligned and gravity variants, plus the list, prompt, debug,
        // error and modify-subject methods, build their CommonDialog here. The dialog is created
        // centered with 0 and no arguments, given the scale animation, then filled by setupDialog
        // with content, title, button texts and listener.
        CommonDialog myDialog = FrameDialog.createCenterDialog((Activity) context, CommonDialog.class, 0, null);
        myDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        myDialog.setupDialog(contentV, title, strLeftBn, strLRight, listener);
        return myDialog;
    }

    /**
     * 显示带有多个控件的对话框（显示在中间）,带一个小图标。
     *
     * @param context   上下文
     * @param contentV  对话框控件
     * @param title     标题
     * @param strLeftBn 左边按钮名
     * @param strLRight 右边按钮名
     * @param listener  事件监听
     * @return
     */
    public static CommonDialog showViewDialogWithOption(Context context, View contentV, String title, String strLeftBn,
                                                        String strLRight, int picRes, DialogUtils.OnDialogListener listener) {
        // Differs from showViewDialog only in the setup call: setupDialogWithPic also receives
        // picRes.
        CommonDialog myDialog = FrameDialog.createCenterDialog((Activity) context, CommonDialog.class, 0, null);
        myDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        myDialog.setupDialogWithPic(contentV, title, strLeftBn, strLRight, picRes, listener);
        return myDialog;
    }

    /**
     * The hide request uses the window token of the given view, so it applies to the window that
     * holds that view. The 0 flag asks for no special hide behavior.
     */
    private static void hideSoftInput(Context context, View view) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示班级列表弹出框
     *
     * @param context   上下文
     * @param popWidth  弹出框宽度
     * @param itemList  列表项内容
     * @param curItem   当前选中项
     * @param listener  列表项点击监听器
     * @return
     */
    public static PopupWindow showClassListPopup(Context context, int popWidth, List<ClassItem> itemList, ClassItem curItem,
                                                 AdapterView.OnItemClickListener listener) {
        View contentView = View.inflate(context, R.layout.layout_classlist_pop_recommend, null);
        ListView listView = (ListView) contentView.findViewById(R.id.dialog_popup_list);
        // The adapter gets both the list and the current class, so the current class's row is
        // drawn in the selected color.
        ClassListAdapter listAdapter = new ClassListAdapter(context, itemList, curItem);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listener);

        // More than four classes fixes the height at dip2px(170) so the list scrolls; four or
        // fewer, or a null list, wraps the content. For example, 5 items get the fixed height and
        // 4 get WRAP_CONTENT.
        return showSizedPopup(contentView, popWidth, itemList != null && itemList.size() > 4 ? UIUtils.dip2px(170) : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 显示调整大小的的弹出框
     *
     * @param contentV   内容View
     * @param popWidth   弹出框宽度
     * @param popHeight  弹出框高度
     * @return
     */
    public static PopupWindow showSizedPopup(View contentV, int popWidth, int popHeight) {
        // The window is a PopupWindowCompat even though the declared return type is PopupWindow.
        // Unlike the other popups here, outside touchable is false.
        final PopupWindowCompat popupWindow = new PopupWindowCompat(contentV, popWidth, popHeight, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // A click that reaches the content root, instead of being taken by a child such as a list
        // row, dismisses the popup. This replaces any click listener already set on contentV.
        contentV.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                popupWindow.dismiss();
            }
        });

        // Returned without being shown; showPopupAsDropDown is one way to display it.
        return popupWindow;
    }

    public static void showPopupAsDropDown(Activity activity, PopupWindow popupWindow, View anchor) {

        // On API 24 and later the height is set first, to the space between the anchor's visible
        // bottom edge and the bottom of the decor view. A decor height of 1920 with rect.bottom
        // 300 gives 1620 px, so the popup ends at the bottom of the window. Older versions show
        // the popup with whatever height it already has.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = activity.getWindow().getDecorView().getHeight() - rect.bottom;
            popupWindow.setHeight(h);
            popupWindow.showAsDropDown(anchor);
            VdsAgent.showAsDropDown(popupWindow, anchor);
        } else {
            popupWindow.showAsDropDown(anchor);
            VdsAgent.showAsDropDown(popupWindow, anchor);
        }
    }

    public static CommonTipDialog showTipDialog(Activity activity, String title, String message,
                                                String rightButtonText, String leftButtonText) {
        // The texts travel to CommonTipDialog in a Bundle under the keys title, message,
        // left_btn_txt and right_btn_txt. The right button text comes before the left one in the
        // parameter list, so callers must not swap them.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("left_btn_txt", leftButtonText);
        args.putString("right_btn_txt", rightButtonText);

        return FrameDialog.createCenterDialog(activity, CommonTipDialog.class, 45, args);
    }

    /**
     * 修改类型对话框
     *
     * @param context     上下文
     * @param title       标题
     * @param strLeftBn   左按钮标题
     * @param strLRight   右按钮标题
     * @param strMsg      主类别对话框消息
     * @param strTip      副类别对话框消息
     * @param messageTextColor
     * @param tipTextColor     副类别对话框消息颜色
     * @param listener    监听器
     * @return
     */
    public static CommonDialog showModifySubjectDialog(Context context, String title, String strLeftBn,
                                                       String strLRight, String strMsg, String strTip,
                                                       String messageTextColor,String tipTextColor,
                                                       DialogUtils.OnDialogListener listener) {
        View view = null;
        // Texts and colors are applied only when strMsg is non-empty. Otherwise the dialog gets a
        // null content view and the color strings are never parsed.
        if (!TextUtils.isEmpty(strMsg)) {
            view = View.inflate(context, R.layout.dialog_modify_subject, null);
            TextView txtView = (TextView) view
                    .findViewById(R.id.dialog_message_txt);
            TextView txtTipView = (TextView) view.findViewById(R.id.dialog_message_tip);
            // Both texts are set as plain text, not parsed as HTML.
            txtView.setText(strMsg);
            // Color.parseColor needs a non-null, parseable value such as "#333333" or "#80333333".
            // An unknown format throws IllegalArgumentException before any dialog is created.
            txtView.setTextColor(Color.parseColor(messageTextColor));
            txtTipView.setText(strTip);
            txtTipView.setTextColor(Color.parseColor(tipTextColor));
        }

        return showViewDialog(context, view, title, strLeftBn, strLRight,
                listener);
    }

    /**
     * 班级列表适配器
     */
    public static class ClassListAdapter extends SingleTypeAdapter<ClassItem> {

        /**
         * The current class, matched against rows by classId; null means no row is marked.
         */
        private ClassItem selectedItem;

        /**
         * The items are stored through the base adapter before the selected item is remembered.
         */
        public ClassListAdapter(Context context, List<ClassItem> items, ClassItem selectedItem) {
            super(context);
            setItems(items);
            this.selectedItem = selectedItem;
        }

        /**
         * 不可选时不再标出选中的班级
         */
        public void setSelectable(boolean selectable) {
            // Passing false clears the selection for good. A later true only refreshes the rows
            // and does not bring back the earlier selected item.
            if (!selectable) {
                selectedItem = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Each new row is inflated once and its views are cached in a ViewHolder tag; a
            // recycled row reuses that tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_class_list_recommend, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.class_name);
                // The original text colors are captured from the freshly inflated row, so a
                // recycled row that was colored for a selection can be reset later.
                holder.defaultColors = holder.nameView.getTextColors();
                holder.lineView = convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ClassItem item = getItem(position);
            holder.nameView.setText(item.className);
            // When selectedItem is null, rows get the layout's default text color back.
            if (selectedItem != null) {
                // TextUtils.equals treats two null classIds as equal and null against non-null as
                // different. The matching row gets color_00b0ff and every other row gets
                // color_c1c4c8.
                if (TextUtils.equals(selectedItem.classId, item.classId)) {
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_00b0ff
                    ));
                } else {
                    holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_c1c4c8));
                }
            } else {
                holder.nameView.setTextColor(holder.defaultColors);
            }
            // The first row hides its line and every later row shows it, so lines appear only
            // between neighboring rows.
            if (position == 0) {
                holder.lineView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.lineView, View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.lineView, View.VISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            ColorStateList defaultColors;
            View lineView;
        }
    }

    /**
     * 普通列表项适配器
     */
    private static class DialogListAdapter extends SingleTypeAdapter<DialogListItem> {

        public DialogListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // The row layout comes from getItemLayoutId, so a subclass such as the one in
                // showListPopup can change it.
                convertView = View.inflate(context, getItemLayoutId(), null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.dialog_common_list_item_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.dialog_common_list_item_title);
                holder.descView = (TextView) convertView.findViewById(R.id.dialog_common_list_item_desc);
                holder.dividerView = convertView.findViewById(R.id.dialog_common_list_item_devider);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DialogListItem item = getItem(position);
            // Only a positive iconRes shows the icon. Items built with the title-and-description
            // constructor keep iconRes at 0 and show no icon.
            if (item.iconRes > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.iconRes);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.title);
            // A null or empty desc hides the description. The icon-and-title constructor leaves
            // desc null, so those rows show the title alone.
            if (!TextUtils.isEmpty(item.desc)) {
                holder.descView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.descView, View.VISIBLE);
                holder.descView.setText(item.desc);
            } else {
                holder.descView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.descView, View.GONE);
            }

            // The last row's divider is INVISIBLE rather than GONE, so it keeps its space. With 3
            // items, only position 2 hides it.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Row layout hook: overriding it changes the layout inflated for new rows, and every id
         * looked up in getView must exist in that layout.
         */
        public int getItemLayoutId() {
            return R.layout.dialog_common_list_item;
        }

        private class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView descView;
            public View dividerView;
        }
    }

    /**
     * Row data for DialogListAdapter. Each constructor sets two of the three fields and leaves the
     * third at its default, 0 or null.
     */
    public static class DialogListItem {
        public int iconRes;
        public String title;
        public String desc;

        public DialogListItem(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }

        public DialogListItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    /**
     * Result callback for the dialogs built here. button is the index the dialog reports, and
     * showPromptDialog treats 0 as confirming the input.
     */
    public static interface OnDialogListener {
        public void onDialogResult(FrameDialog dialog, int button);
    }

    /**
     * isInput is true only when the dialog reported button 0, and strInput is the field's text at
     * that moment.
     */
    public static interface OnPromptDialogListener {
        public void onPromptResult(FrameDialog dialog, boolean isInput,
                                   String strInput);
    }

}
