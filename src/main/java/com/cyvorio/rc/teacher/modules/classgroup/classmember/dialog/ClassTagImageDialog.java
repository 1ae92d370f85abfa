/*
 * Lets the user pick a tag icon from a four-column grid. Once the view is created, a load fetches
 * icon addresses for the tag_type argument and onGet hands them to the adapter. Tapping an icon
 * reports its address to the listener and closes the dialog. A failed or unavailable load leaves
 * the grid empty.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter.ClassTagImageAdapter;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签图标: 按 tag_type 取服务端的图标, 点中一个即回传其地址
 */
public class ClassTagImageDialog extends FrameDialog {

    public interface OnCallBackListener {
        void onCallBack(String imageUrl);
    }

    /**
     * 图标列表: data 为图标地址数组
     */
    public static class OnlineTagIcons extends BaseObject {
        public List<String> icons = new ArrayList<>();

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            // The addresses are read from data as a plain array, not from a nested list; a missing
            // array leaves icons empty.
            JSONArray array = json.optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                icons.add(array.optString(i));
            }
        }
    }

    private OnCallBackListener mListener;
    /**
     * Created in onCreateView, before onViewCreatedImpl starts the load, so onGet finds it set.
     */
    private ClassTagImageAdapter mAdapter;

    public void setOnCallBackListener(OnCallBackListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_tag_image, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_tag_images);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivityIn(), 4));
        mAdapter = new ClassTagImageAdapter(getActivityIn());
        mAdapter.setOnItemClickListener(new ClassTagImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String imgUrl) {
                if (mListener != null) {
                    mListener.onCallBack(imgUrl);
                }
                // The dialog closes after the callback, whether or not a listener is set.
                dismiss();
            }
        });
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The load starts only once the view exists, so the adapter it fills is already attached
        // to the grid.
        loadData(1, 0);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        return new DataAcquirer<OnlineTagIcons>().get(OnlineServices.tagIconsUrl(getArguments().getInt("tag_type")), new OnlineTagIcons());
    }

    @Override
    public void onGet(int action, int type, BaseObject result) {
        super.onGet(action, type, result);
        // The instanceof check also rejects a null result, so a failed load changes nothing.
        if (result instanceof OnlineTagIcons && result.isAvailable()) {
            mAdapter.setImageUrls(((OnlineTagIcons) result).icons);
        }
    }
}
