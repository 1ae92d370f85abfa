/*
 * Feeds a ViewPager with one check-result fragment per OcrCheckResultPointInfo. Each fragment gets
 * its point data, the feedback flag and the comeFrom value through a Bundle. Fragments that are
 * currently instantiated are tracked by position, so the adapter, acting as an
 * IOcrCheckViewPagerListener itself, can pass page reset and closed events on to every live page
 * while recording a TOP/BOTTOM state. Key clicks from any page go to a single OnKeyClickListener,
 * and checked flags reported per position are kept for isChecked.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.IOcrCheckViewPagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OcrCheckResultPagerAdapter extends FragmentStatePagerAdapter implements IOcrCheckViewPagerListener {
    private Context context;

    private ArrayList<OcrCheckResultPointInfo> pointInfos;

    /**
     * Holds only positions between instantiateItem and destroyItem, so the reset/closed broadcasts
     * reach pages that exist right now.
     */
    private Map<Integer, IOcrCheckViewPagerListener> fragmentMap = new HashMap<>();

    /**
     * Keys are written by onPageChanged as decimal positions, so isChecked only finds entries
     * looked up with the same string, e.g. "3" for page 3.
     */
    private Map<String, Boolean> checkedMap = new HashMap<>();

    private OnKeyClickListener keyClickListener;

    private IOcrCheckViewPagerListener viewPagerListener;

    /**
     * Starts at BOTTOM, becomes TOP on onPageReset and BOTTOM again on onPageClosed; getStatue
     * reports it.
     */
    private IOcrCheckViewPagerListener.Statue statue = IOcrCheckViewPagerListener.Statue.BOTTOM;

    private boolean feedbackOrChange = false;

    private int comeFrom = 0;

    public OcrCheckResultPagerAdapter(FragmentManager fragmentManager, Context context, ArrayList<OcrCheckResultPointInfo> ocrCheckResultPointInfos) {
        super(fragmentManager);
        this.context = context;
        this.pointInfos = ocrCheckResultPointInfos;
    }

    public void setOnKeyClickListener(OnKeyClickListener l) {
        this.keyClickListener = l;
    }

    public void setViewPagerListener(IOcrCheckViewPagerListener l) {
        this.viewPagerListener = l;
    }

    /**
     * Unknown keys give false instead of unboxing a null Boolean.
     */
    public boolean isChecked(String questionId) {
        if (checkedMap.containsKey(questionId)) {
            return checkedMap.get(questionId);
        }
        return false;
    }

    /**
     * Read only in getItem, so it affects only fragments built after this call.
     */
    public void enableFeedbackOrChange() {
        feedbackOrChange = true;
    }

    public void setComeFrom(int comeFrom) {
        this.comeFrom = comeFrom;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment per call; FragmentStatePagerAdapter calls getItem only when it has no
        // live or saved fragment for the position.
        OcrQuestionCheckResultFragment fragment = BaseUIFragment.newFragment(context, OcrQuestionCheckResultFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("OCR_QUESTION_POINT_BEAN", pointInfos.get(position));
        bundle.putBoolean("feed_back_or_change", feedbackOrChange);
        bundle.putInt("ocr_come_from",comeFrom);
        fragment.setArguments(bundle);
        fragment.setAnimationType(AnimType.ANIM_NONE);
        // keyClickListener is read at click time, so a listener set later still receives clicks;
        // with none set, clicks are dropped. Cancel maps to onClick and confirm to onPointClick.
        fragment.setKeyClickListener(new OcrQuestionCheckResultFragment.OnKeyClickListener() {
            @Override
            public void onCancel() {
                if (keyClickListener != null) {
                    keyClickListener.onClick();
                }
            }

            @Override
            public void onConfirm(Point point) {
                if (keyClickListener != null) {
                    keyClickListener.onPointClick(point);
                }
            }
        });
        // viewPagerListener is captured when the fragment is built, so setViewPagerListener must
        // come before pages are created to reach them.
        fragment.bindViewPager(position, viewPagerListener);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return pointInfos == null ? 0 : pointInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the existing fragment or one from getItem; only items implementing the
        // listener interface are recorded for broadcasts.
        Object item = super.instantiateItem(container, position);
        if (item instanceof IOcrCheckViewPagerListener) {
            fragmentMap.put(position, (IOcrCheckViewPagerListener) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing first keeps the map from pointing at a fragment that is being torn down.
        fragmentMap.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void onPageReset() {
        statue = IOcrCheckViewPagerListener.Statue.TOP;
        // The state is set before notifying, so pages that query getStatue during the callback
        // already see TOP.
        for (Map.Entry<Integer, IOcrCheckViewPagerListener> entry : fragmentMap.entrySet()) {
            entry.getValue().onPageReset();
        }
    }

    @Override
    public void onPageClosed() {
        statue = IOcrCheckViewPagerListener.Statue.BOTTOM;
        for (Map.Entry<Integer, IOcrCheckViewPagerListener> entry : fragmentMap.entrySet()) {
            entry.getValue().onPageClosed();
        }
    }

    @Override
    public void onPageChanged(int position,boolean b) {
        // The position is stored as a string key; a later call for the same position overwrites
        // the earlier flag.
        checkedMap.put(String.valueOf(position), b);
    }

    @Override
    public Statue getStatue() {
        return statue;
    }

    public interface OnKeyClickListener {
        void onClick();

        void onPointClick(Point point);
    }
}
