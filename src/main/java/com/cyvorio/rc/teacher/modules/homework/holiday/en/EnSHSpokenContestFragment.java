/*
 * Hosts a pager of spoken-contest levels read from the fragment arguments, with labels for the
 * previous, current and next page numbers. onCreateImpl reads the subject, type and level list;
 * onViewCreatedImpl sets the labels for the first page and attaches the adapter. From then on the
 * page-change listener rewrites the labels on each selection, and it is removed when the view is
 * destroyed. The back key closes this fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineExpandHolidayListInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.List;

public class EnSHSpokenContestFragment extends BaseUIFragment<UIFragmentHelper> {
    @AttachViewId(R.id.vp_hw_sh_spoken_contest)
    private ViewPager viewPager;

    @AttachViewId(R.id.tv_hw_sh_spoken_previous)
    private TextView previousView;

    @AttachViewId(R.id.tv_hw_sh_spoken_next)
    private TextView nextView;

    @AttachViewId(R.id.tv_hw_sh_spoken_now)
    private TextView currentView;

    private OnPagerDateChangeListener pageChangeListener;

    /**
     * Null if no arguments were given; the first-page label code checks for that, and the adapter
     * receives the list as is.
     */
    private List<OnlineExpandHolidayListInfo.ExpandHolidayLevel> levelList;

    private String subject;
    private String type;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        if (getArguments() != null) {
            subject = getArguments().getString("shh_subject");
            type = getArguments().getString("shh_type");
            // Unchecked cast; the caller must have put a Serializable list of levels under
            // "shh_levellist".
            levelList = (List<OnlineExpandHolidayListInfo.ExpandHolidayLevel>) getArguments().getSerializable("shh_levellist");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_hw_sh_spoken_contest, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Kept in a field so onDestroyViewImpl removes the same instance that was added here.
        pageChangeListener = new OnPagerDateChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (getContext()!= null) {
            // Leaves a 12 dp gap between neighbouring pages.
            viewPager.setPageMargin(UIUtils.dip2px(getContext(),12));
        }
        // The first page is shown at start, so there is no previous label and the next label reads
        // 2 when a second level exists, as in onPageSelected for position 0.
        previousView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(previousView, View.INVISIBLE);
        int firstNextVisibility = levelList != null && levelList.size() > 1 ? View.VISIBLE : View.INVISIBLE;
        nextView.setVisibility(firstNextVisibility);
        VdsAgent.onSetViewVisibility(nextView, firstNextVisibility);
        currentView.setText(String.valueOf(1));
        nextView.setText(String.valueOf(2));

        EnSHSpokenContestAdapter adapter = new EnSHSpokenContestAdapter(getContext(), getFragmentManager(), levelList);
        // The parent is set before the adapter is attached, so every page it creates gets this
        // fragment as parent.
        adapter.setParentFragment(this);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down action of the back key finishes the fragment; all other keys go to the
        // base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class OnPagerDateChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Position 0 is checked first; with a single level the next label is hidden there.
            if (position == 0) {
                previousView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(previousView, View.INVISIBLE);
                int nextVisibility = levelList.size() > 1 ? View.VISIBLE : View.INVISIBLE;
                nextView.setVisibility(nextVisibility);
                VdsAgent.onSetViewVisibility(nextView, nextVisibility);
                currentView.setText(String.valueOf(position + 1));
                // The next label text is set even when hidden, and labels are 1-based, so position
                // 0 shows 1 and 2.
                nextView.setText(String.valueOf(position + 2));
            } else if (position == levelList.size() - 1) {
                previousView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(previousView, View.VISIBLE);
                nextView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(nextView, View.INVISIBLE);
                previousView.setText(String.valueOf(position));
                currentView.setText(String.valueOf(position + 1));
            } else {
                // A middle page shows all three labels, e.g. position 2 shows 2, 3 and 4.
                previousView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(previousView, View.VISIBLE);
                nextView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(nextView, View.VISIBLE);
                previousView.setText(String.valueOf(position));
                currentView.setText(String.valueOf(position + 1));
                nextView.setText(String.valueOf(position + 2));
            }
        }
    }
}
