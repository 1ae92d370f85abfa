/*
 * Lists the English matches a teacher can join, loaded from the server, under a header image, with
 * a title bar that fades in while the list scrolls. onViewCreatedImpl builds the list, header and
 * adapter, then requests page 1; onProcess fetches the data and onGet shows it, or shows an empty
 * view. Tapping a row's join button reads the adapter position stored in the button's tag and
 * opens EnMatchSelectClassFragment with that match's type and id.
 */
package com.cyvorio.rc.teacher.modules.homework.englishmatch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.EnMatchesInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

/**
 * 选择比赛
 */
public class EnSelectMatchFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * The header image; its height is set from the screen width so it keeps a fixed ratio.
     */
    private ImageView descImage;
    private EnMatchesAdapter matchesAdapter;
    private View rootView;
    private View titleLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_english_matches, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        rootView = view.findViewById(R.id.root_view);
        ListView allListV = (ListView) view.findViewById(R.id.match_list);
        titleLayout = view.findViewById(R.id.title_layout);
        ((ImageView)view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        View headerView = View.inflate(getActivity(), R.layout.header_susuan_select_match, null);
        descImage = (ImageView)headerView.findViewById(R.id.img_desc);
        int w = UIUtils.getScreenWidth(getActivity());
        ViewGroup.LayoutParams lp = descImage.getLayoutParams();
        // Height is the width divided by 1.39, truncated: a 1080 px wide screen gives 776 px.
        lp.height = (int) (w/1.39f);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        allListV.addHeaderView(headerView);
        matchesAdapter  = new EnMatchesAdapter(getActivity(), new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UmengUtils.logEvent("English_competition_click",null);
                BoxLogUtils.logEventWithParams("8002", null, false);
                // The tag holds the adapter position set in getView, so the header row does not
                // shift the index passed to getItem.
                int pos = (Integer) v.getTag();
                EnMatchesInfo.EnMatchItem matchItem = matchesAdapter.getItem(pos);
                Bundle args = new Bundle();
                args.putInt("ssmatchType", matchItem.ssMatchType);
                args.putSerializable("matchId", matchItem.matchId);
                showFragment((EnMatchSelectClassFragment) Fragment.instantiate(getActivity(), EnMatchSelectClassFragment.class.getName(), args));
            }
        });
        allListV.setAdapter(matchesAdapter);
        allListV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                View firstChild = view.getChildAt(0);
                if (firstChild == null) {
                    return;
                }
                // Estimates the scroll offset by assuming every row is as tall as the first
                // visible child, then subtracts 50 dp so the fade starts only after that much
                // scrolling. For example, a top of -100 with padding 0 at position 0, minus 150 px
                // (50 dp at density 3), gives -50, which is clamped to 0.
                int totalHeight = - firstChild.getTop() + view.getPaddingTop() + view.getFirstVisiblePosition() * firstChild.getHeight() - UIUtils.dip2px(50.0f);
                if (totalHeight < 0) {
                    totalHeight = 0;
                }
                updateTitleAlpha(totalHeight);
            }
        });
        // Requests the first page; the fetch and display are handled by the onProcess and onGet
        // overrides below.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int page, Object... objects) {
        super.onProcess(type, page, objects);
        DataAcquirer<EnMatchesInfo> dataAcquirer = new DataAcquirer<EnMatchesInfo>();
        return dataAcquirer.get(OnlineServices.getMatchJoinListUrl(), new EnMatchesInfo());
    }


    @Override
    public void onGet(int type, int page, BaseObject result, Object... objects) {
        super.onGet(type, page, result, objects);
        EnMatchesInfo info = (EnMatchesInfo) result;
        // A null list hides the content and shows an empty state with a title. A non-null empty
        // list still shows the header with no rows.
        if (info.matches != null) {
            matchesAdapter.setItems(info.matches);
            ImageFetcher.getInstance().loadImage(info.imageUrl, descImage, R.drawable.icon_default_empty_header);
        } else {
            rootView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rootView, View.GONE);
            getUIFragmentHelper().getBoxTitleBar().setTitle("英语比赛");
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "暂无英语比赛活动", "", null, null);
        }
    }

    /**
     * Recycles row views through a ViewHolder kept in the view tag; every join button shares one
     * click listener, and the position in the button's tag tells the rows apart.
     */
    public class EnMatchesAdapter extends SingleTypeAdapter<EnMatchesInfo.EnMatchItem> {
        private View.OnClickListener clickListener;

        public EnMatchesAdapter(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rootView;
            if (convertView == null) {
                rootView = View.inflate(context, R.layout.item_en_match, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) rootView.findViewById(R.id.match_name);
                holder.typeView = (TextView) rootView.findViewById(R.id.match_type);
                holder.timeView = (TextView) rootView.findViewById(R.id.match_time);
                holder.sponsorView = (TextView) rootView.findViewById(R.id.match_sponsor);
                holder.joinButton = (TextView) rootView.findViewById(R.id.match_join_btn);
                rootView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rootView = convertView;
            }
            EnMatchesInfo.EnMatchItem matchItem = getItem(position);
            holder.nameView.setText(matchItem.matchName);
            holder.sponsorView.setText(matchItem.sponsor);
            // Start and end times are in seconds and are multiplied by 1000L in long arithmetic,
            // because 1,700,000,000 × 1000 would overflow an int.
            String timeStr = DateUtils.format(matchItem.startTime * 1000L, "yyyy.MM.dd")
                    + " - " + DateUtils.format(matchItem.endTime * 1000L, "yyyy.MM.dd");
            holder.timeView.setText(timeStr);
            // areaType 2 marks a school match; every other value is shown as a regional match.
            if (matchItem.areaType == 2) {
                holder.typeView.setText("校内比赛");
                holder.typeView.setBackgroundResource(R.drawable.bg_corner_5_44cdfc);
            } else {
                holder.typeView.setText("区域比赛");
                holder.typeView.setBackgroundResource(R.drawable.bg_corner_5_yellow);
            }
            // The listener and tag are reset on every bind because a recycled view still carries
            // the position of its previous row.
            holder.joinButton.setOnClickListener(clickListener);
            holder.joinButton.setTag(position);
            return rootView;
        }

        class ViewHolder {
            public TextView nameView;
            public TextView typeView;
            public TextView timeView;
            public TextView sponsorView;
            public TextView joinButton;
        }
    }

    private void updateTitleAlpha(int scrollY) {
        // Alpha is the scroll offset divided by the title height; for example, 75 px over a 150 px
        // title gives 0.5. The early return skips setting an alpha that is already in place.
        float alphaValue = (float)scrollY / (float)titleLayout.getHeight();
        if (ViewCompat.getAlpha(titleLayout) == alphaValue) {
            return;
        }
        ViewCompat.setAlpha(titleLayout, alphaValue);
    }
}
