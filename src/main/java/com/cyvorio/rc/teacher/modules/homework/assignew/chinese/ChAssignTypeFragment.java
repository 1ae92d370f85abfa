/*
 * Builds the list of homework type groups from the inherited subjectData and shows them in a
 * ListView, one row per group. onViewCreatedImpl runs the base setup first. Then setupTypeViews
 * turns subjectData.types and subjectData.levelReadingTypes into at most two
 * OnlineChAssignTypeInfo entries, skipping any that are null or empty. ChAssignTypeAdapter binds
 * each entry to a row with a title, a tip icon and a grid of types fed by a fresh TypeListAdapter.
 * The tip icon is shown only for a group with a non-empty subtitle, and tapping it calls
 * openWebPage.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChAssignTypeInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.AssignTypeFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class ChAssignTypeFragment extends AssignTypeFragment{


    private ListView listView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),
                R.layout.layout_assign_type_ch, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // subjectData is read in setupTypeViews during this call, so it must already be set when
        // the view is created.
        listView = (ListView) view.findViewById(R.id.listview);
        ChAssignTypeAdapter adapter = new ChAssignTypeAdapter(getActivity());
        adapter.setItems(setupTypeViews());
        listView.setAdapter(adapter);
    }
    private List<OnlineChAssignTypeInfo> setupTypeViews() {

        List<OnlineChAssignTypeInfo> infos = new ArrayList<OnlineChAssignTypeInfo>();
        // Each group is added only when its type list is non-null and non-empty, so the list holds
        // zero, one or two rows; with both lists empty the ListView shows nothing.
        if (subjectData.types !=null && subjectData.types.size() > 0) {
            // A null subtitle keeps the tip icon of this row hidden in the adapter.
            infos.add(new OnlineChAssignTypeInfo("随堂练习", null, subjectData.types));
        }
        if (subjectData.levelReadingTypes != null && subjectData.levelReadingTypes.size() > 0){
            infos.add(new OnlineChAssignTypeInfo("分级阅读", subjectData.readingSubtitle, subjectData.levelReadingTypes));
        }
        return infos;
    }

    /**
     * 打开页面
     */
    private void openWebPage(String webUrl){
        WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
        // The URL reaches WebFragment through its arguments under the WEBURL key, and showFragment
        // pushes the page over this screen.
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.WEBURL, OnlineServices.getGradedReadingUrl());
        webFragment.setArguments(bundle);
        showFragment(webFragment);
    }

    /**
     * 小学语文作业适配器
     * */
    class ChAssignTypeAdapter extends SingleTypeAdapter<OnlineChAssignTypeInfo>{

        public ChAssignTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are inflated once and then recycled; the ViewHolder kept in the tag saves
            // the findViewById lookups on later binds.
            if (convertView == null){
                convertView = View.inflate(getActivity(), R.layout.layout_assign_type_ch_item, null);
                viewHolder = new ViewHolder();
                viewHolder.typeName = convertView.findViewById(R.id.type_name);
                viewHolder.typeTip = convertView.findViewById(R.id.type_tip);
                viewHolder.typeGrid = convertView.findViewById(R.id.gv_type);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final OnlineChAssignTypeInfo info = getItem(position);
            viewHolder.typeName.setText(info.title);
            // A new grid adapter is made on every bind, because a recycled row may have shown
            // another group before.
            TypeListAdapter adapter = new TypeListAdapter(info.assignTypes);
            viewHolder.typeGrid.setAdapter(adapter);
            // Visibility is set in both branches, and the click listener is bound to the current
            // info, so a recycled row does not keep the tip of the group it showed before.
            if (!TextUtils.isEmpty(info.subtitle)){
                viewHolder.typeTip.setVisibility(View.VISIBLE);
                viewHolder.typeTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        openWebPage(info.subtitle);
                    }
                });
            }else {
                viewHolder.typeTip.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    class ViewHolder{
        TextView typeName;
        ImageView typeTip;
        AccuracGridView typeGrid;
    }

}
