/*
 * Pages through OcrDetailCheckResult items, one ScanCheckView per page. Each view loads its
 * picture and result points from picUrl. Clipped points from any page are forwarded to the
 * registered OnPointClipListener. setPrimaryItem records the current page's view, which
 * highlightPoint then updates.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;
import cn.cyvorio.scanthing.widget.ScanCheckView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OcrDetailCheckResult;

import java.util.ArrayList;

/**
 * PageAdapter
 */
public class OcrStudentDetailPagerAdapter extends PagerAdapter{

    private ArrayList<OcrDetailCheckResult> items;
    private Context context;
    /**
     * The view most recently passed to setPrimaryItem. It stays null until the pager first sets
     * one.
     */
    private View primaryView;
    private OnPointClipListener clipListener;
    /**
     * Receives the points and separateBeginIdx passed on unchanged from ScanCheckView.
     */
    public interface OnPointClipListener{
        void onPointClip(ArrayList<OcrCheckResultPointInfo> points, int separateBeginIdx);
    }

    public void setOnPointClipListener(OnPointClipListener listener){
        clipListener = listener;
    }
    public OcrStudentDetailPagerAdapter(Context context){
        this.context = context;
    }

    public void setItems(ArrayList<OcrDetailCheckResult> list){
        // Replaces the list and refreshes the pager. A null list gives a count of 0.
        this.items =  list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.layout_photo_check_result, null);
        ScanCheckView resultIv = (ScanCheckView) view.findViewById(R.id.id_result_pic);

        OcrDetailCheckResult item =  items.get(position);
        // A null item or an empty picUrl skips loading, but the page view is still added.
        if(item != null && !TextUtils.isEmpty(item.picUrl)){
            // imgId is turned into a string to pass as the third argument.
            resultIv.loadPointsFromUrl(item.picUrl, item.points, ""+ item.imgId);
        }

        resultIv.setOnPointClipListener(new ScanCheckView.OnPointClipListener() {
            @Override
            public void onPointsClipped(ArrayList<OcrCheckResultPointInfo> data, int separateBeginIdx) {
                // The null check lets clips happen before any listener is registered.
                if(clipListener != null){
                    clipListener.onPointClip(data, separateBeginIdx);
                }
            }
        });
        // The same view is added and returned, which the identity check in isViewFromObject
        // depends on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryView = (View) object;
    }

    public void highlightPoint(final Point point) {
        // Does nothing until a primary page exists.
        if (primaryView != null) {
            ((ScanCheckView) primaryView.findViewById(R.id.id_result_pic)).updatePointResult(point);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
