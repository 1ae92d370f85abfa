/*
 * Lists existing classes that the user can apply to join, and offers a separate jump action.
 * onViewCreatedImpl builds the list adapter, wires the item and jump callbacks, and calls
 * loadDefaultData with id 2. onProcess builds the class-list URL from requestData and fetches an
 * OnlineJoinClasses through DataAcquirer, and onGet hands that object's class list to the adapter.
 * Item taps go from each row's apply button to the adapter's listener, then to itemClickListener,
 * and on to the optional OnJoinClassListener.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineJoinClasses;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * @description：加入现有班级
 */
public class JoinExistClassDialog extends FrameDialog{

    private JoinExistingClassesAdapter adapter;
    /**
     * Restored from the saved state under "reqData" when that state exists; it is the only input
     * used to build the class-list URL.
     */
    private String requestData;
    private OnJoinClassListener joinClassListener;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            requestData = savedInstanceState.getString("reqData");
        }
        return View.inflate(getActivityIn(), R.layout.fragment_join_existing_classes, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.list_view);
        adapter = new JoinExistingClassesAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItemClickListener(itemClickListener);
        view.findViewById(R.id.jump_action).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Without a listener, the jump button neither acts nor closes the dialog.
                if (joinClassListener != null) {
                    joinClassListener.onJumpAction();
                    finish();
                }
            }
        });
        loadDefaultData(2);
    }

    @SuppressWarnings("unchecked")
    @Override
    public BaseObject onProcess(int id, int page, Object... obj) {
        DataAcquirer<OnlineJoinClasses> loader = new DataAcquirer<>();
        OnlineJoinClasses classes = new OnlineJoinClasses();
        String url = OnlineServices.getClassListByGradeUrl(requestData);
        return loader.get(url, classes);
    }

    @Override
    public void onGet(int id, int page, BaseObject baseObject, Object... pParams) {
        super.onGet(id, page, baseObject, pParams);
        // The cast assumes the result is the OnlineJoinClasses returned by onProcess.
        OnlineJoinClasses classes = (OnlineJoinClasses) baseObject;
        adapter.setItems(classes.classes);
    }


    /**
     * Forwards a row's apply tap and leaves the dialog open, unlike the jump action, which closes
     * it.
     */
    private OnInviteItemClickListener itemClickListener = new OnInviteItemClickListener() {
        @Override
        public void onItemClick(OnlineJoinClasses.JoinClassesInfo info) {
            if (joinClassListener != null) {
                joinClassListener.onClassSelected(info);
            }
        }
    };


    public interface OnInviteItemClickListener {
        void onItemClick(OnlineJoinClasses.JoinClassesInfo info);
    }

    /**
     * Rows are recycled through a ViewHolder kept in the view tag, so each bind must reset every
     * field and listener.
     */
    private static class JoinExistingClassesAdapter extends SingleTypeAdapter<OnlineJoinClasses.JoinClassesInfo> {
        public JoinExistingClassesAdapter(Context context) {
            super(context);
        }

        public OnInviteItemClickListener itemClickListener;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_join_classes_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OnlineJoinClasses.JoinClassesInfo info = getItem(position);
            holder.classNameView.setText(info.className);
            holder.teacherNameView.setText(info.teacherName);
            // The default head photo is supplied for display when the row's photo is not shown.
            ImageUtil.displayImage(info.headPhoto, holder.classImage, R.drawable.default_headphoto_img);
            holder.descView.setText(info.description);
            // Visibility is set on every bind because a recycled row may still show the badge of
            // an earlier certified class.
            int visibility = info.certified ? View.VISIBLE : View.GONE;
            holder.authStatusView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility((View) holder.authStatusView, visibility);
            // The listener is replaced on each bind, so a recycled row always reports the class it
            // currently shows.
            holder.applyView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if(itemClickListener != null)
                        itemClickListener.onItemClick(info);
                }
            });
            return convertView;
        }

        public void setItemClickListener(OnInviteItemClickListener itemClickListener) {

            this.itemClickListener = itemClickListener;
        }

        class ViewHolder {
            public ViewHolder(View v) {
                classImage = (ImageView) v.findViewById(R.id.classes_img);
                classNameView = (TextView) v.findViewById(R.id.classes_name_tv);
                teacherNameView = (TextView) v.findViewById(R.id.teacher_name_tv);
                descView = (TextView) v.findViewById(R.id.desc_tv);
                authStatusView = (TextView) v.findViewById(R.id.authentication_status);
                applyView = (TextView) v.findViewById(R.id.apply);
            }

            public ImageView classImage;
            public TextView classNameView;
            public TextView teacherNameView;
            public TextView descView;
            public TextView authStatusView;
            public TextView applyView;
        }
    }

    /**
     * 不一定要手动设置该Listener
     * @param joinClassListener
     */
    public void setJoinClassListener(OnJoinClassListener joinClassListener) {
        // When it is not set, item taps and the jump button have no effect.
        this.joinClassListener = joinClassListener;
    }

    public interface OnJoinClassListener {
        void onJumpAction();

        void onClassSelected(OnlineJoinClasses.JoinClassesInfo info);
    }


}
