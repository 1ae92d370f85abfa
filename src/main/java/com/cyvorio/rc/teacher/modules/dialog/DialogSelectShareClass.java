/*
 * Untitled dialog that lists classes and lets the user confirm exactly one. The list comes through
 * the constructor and goes to ShareClassListAdapter. An item click only records selectedClass, and
 * confirming passes it to the listener before dismissing. Back and outside taps do not close it,
 * so from inside only the close icon or a confirmed choice dismiss it. onStart sizes the window to
 * a share of the screen width.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.ShareClassListAdapter;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;

/**
 * A no-argument constructor lets the framework rebuild this fragment after a process restart; the
 * lint warning for the constructor that takes arguments is silenced.
 */
@SuppressLint("ValidFragment")
public class DialogSelectShareClass extends DialogFragment {

    private RecyclerView classList;
    private TextView confirmButton;
    private ImageView closeIcon;
    private ShareClassListAdapter adapter;
    /**
     * List supplied by the caller; the same list object is handed to the adapter.
     */
    private ArrayList<ClassItem> classItems;
    /**
     * The last clicked class. It stays null until an item is clicked, and a later click replaces
     * it.
     */
    private ClassItem selectedClass;
    private ConfirmClickListener confirmListener;

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmListener = confirmClickListener;
    }

    public interface ConfirmClickListener {
        void onConfirmClick(ClassItem classItem);
    }

    public DialogSelectShareClass() {
        this.classItems = new ArrayList<ClassItem>();
    }

    public DialogSelectShareClass(ArrayList<ClassItem> classItems) {
        this.classItems = classItems;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No title bar and a transparent window background, so only the inflated layout's own
        // background is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(R.layout.dialog_select_share_class, container);
        classList = (RecyclerView) view.findViewById(R.id.rv_dialog_class_list);
        confirmButton = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        closeIcon = (ImageView) view.findViewById(R.id.iv_dialog_quit_icon);

        setupViews();
        return view;
    }

    private void setupViews() {
        // Not cancelable: the back key and touches outside the window do not dismiss it.
        setCancelable(false);
        adapter = new ShareClassListAdapter(getActivity());
        LinearLayoutManager mgr = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        classList.setLayoutManager(mgr);
        classList.setHasFixedSize(false);
        classList.setItemAnimator(new DefaultItemAnimator());
        classList.setAdapter(adapter);
        adapter.setClassItems(classItems);
        adapter.setOnItemClickListener(new ShareClassListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, ClassItem classItem) {
                selectedClass = classItem;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Confirming with nothing selected shows a toast and keeps the dialog open.
                if (selectedClass == null) {
                    ToastUtil.showToast(getActivity(), "请选择一个班级");
                    return;
                }
                if (confirmListener != null) {
                    confirmListener.onConfirmClick(selectedClass);
                }
                // The isAdded check skips dismissing a fragment that is no longer attached.
                // Allowing state loss keeps a click made after the host saved its state from
                // throwing.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closes without calling the listener, so nothing is reported.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is half the screen in landscape and 85% in portrait, and height wraps the content.
        // For example, a 1080-pixel-wide portrait screen gives 918 pixels. The ratio is chosen
        // again each time the fragment starts.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setDialogWidth(0.5);
        } else {
            setDialogWidth(0.85);
        }
    }

    private void setDialogWidth(double ration) {
        //将Dialog宽度调整到屏幕宽度的指定比例
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The int cast truncates the product toward zero.
            dialog.getWindow().setLayout((int) (dm.widthPixels * ration), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment in its own transaction and commits allowing state loss, so showing
        // after the host saved its state does not throw. VdsAgent is told about the add.
        FragmentTransaction ft = manager.beginTransaction();
        VdsAgent.onFragmentTransactionAdd(ft, this, tag, ft.add(this, tag));
        ft.commitAllowingStateLoss();
    }
}
