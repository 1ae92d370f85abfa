/*
 * Shows a title bar whose inflated layout holds a horizontal list of classes read from the local
 * ClassTable, keeping only rows whose transfer_state is "0". Every constructor path reaches
 * initView, which inflates the layout, fills a ClassAdapter and attaches it to the list. Tapping a
 * class stores its position as the adapter's selectedPosition and redraws the list. The context
 * must be an Activity, since initView casts it for the adapter.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.widget.CommonTitleBar;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.ClassAdapter;
import com.cyvorio.rc.teacher.modules.utils.HorizontalListView;

import java.util.List;

/**
 * 家校互联的细节标题展示
 */
public class HomeSchoolTitleBar extends CommonTitleBar {
    private HorizontalListView classListView;
    private Context context;
    private ClassAdapter classAdapter;
    private List<ClassItem> classItems;

    /**
     * The one-argument constructor builds the view itself, as the three-argument one does for XML.
     */
    public HomeSchoolTitleBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Delegates to the three-argument constructor, which already calls initView, so the view is
     * built once on this path.
     */
    public HomeSchoolTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * The XML constructors end here, so this one builds the view for them.
     */
    public HomeSchoolTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Reads this.context, so each constructor assigns it before calling here. The
     * itemClickListener field is already set at this point, because field initializers run right
     * after the super constructor returns.
     */
    private void initView() {
        View view = View.inflate(context, R.layout.layout_home_school_title, null);
        // The query runs once, at construction, so classes stored later appear only in a newly
        // built title bar.
        classItems = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);

        classListView = (HorizontalListView) view.findViewById(R.id.hl_index);
        classAdapter = new ClassAdapter((Activity) context);
        classAdapter.setItems(classItems);
        classListView.setDividerWidth(Const.DP_1 * 32);
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener(itemClickListener);
        addView(view);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            VdsAgent.onItemClick(this, adapterView, view, position, l);
            // Setting the field alone changes nothing on screen; notifyDataSetChanged asks the
            // list to rebind its items with the new choice.
            classAdapter.selectedPosition = position;
            classAdapter.notifyDataSetChanged();
        }
    };

}
