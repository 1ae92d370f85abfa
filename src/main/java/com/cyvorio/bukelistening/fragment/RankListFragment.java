/*
 * Shows a listening-time ranking as a scrollable list plus a header card for the current user, and
 * lets the user claim a prize. Requests go through the framework's loadData, onProcess and onGet,
 * where onProcess and onGet branch on the same values 0, 1 and 2 that this code passes first to
 * loadData. A 2 fetches the ranking, and a 0 or 1 posts a prize claim. Every successful prize
 * result starts a fresh ranking load. rankType 1 selects the class ranking URL and any other value
 * the country one, while rankType 0 hides the prize controls and any other value shows them.
 */
package com.cyvorio.bukelistening.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.SimpleRecycleView;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.Observable;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.adapter.RankListItemAdapter;
import com.cyvorio.bukelistening.bean.PrizeInfo;
import com.cyvorio.bukelistening.bean.RankListInfo;
import com.cyvorio.bukelistening.mine.ListenRecordFragment;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 排行榜
 */

public class RankListFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    private ImageView headPhoto;
    private TextView rankText;
    private TextView listenHour;
    private TextView listenHourUnit;
    private TextView listenMinutes;
    private TextView userName;
    private TextView rankMessage;
    private ImageView prizeIcon;
    private TextView prizeCount;
    private LinearLayout emptyLayout;
    private SimpleRecycleView rankRecyclerView;

    private RankListItemAdapter rankAdapter;
    private RankListInfo rankListInfo;
    /**
     * Read once when the adapter is built in onViewCreatedImpl and again on every ranking load, so
     * setRankType must run before the view is created for the list and the header to agree.
     */
    private int rankType = 0;
    /**
     * List index to scroll to after a non-empty ranking load; 0 means no scroll.
     */
    private int anchorPosition = 0;

    private Observable.Observer<RankListInfo.RankInfo> itemObserver = new Observable.Observer<RankListInfo.RankInfo>() {
        @Override
        public void a(RankListInfo.RankInfo updateInfo) {

        }
    };

    /**
     * True from loadData until its result comes back to onGet or onFail.
     */
    private boolean loading;

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void loadData(int action, int type, Object... params) {
        loading = true;
        super.loadData(action, type, params);
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        loading = false;
        super.onFail(action, type, result, params);
    }

    /**
     * Reaches the adapter only if called before onViewCreatedImpl; a later call changes only the
     * URL and header layout of the next load.
     */
    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_rank_list_layout,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (getArguments() != null) {
            // The anchor arrives as a string: a missing key falls back to "0", meaning no scroll,
            // and a non-numeric value makes Integer.parseInt throw NumberFormatException.
            anchorPosition = Integer.parseInt(getArguments().getString("buke_listening_rank_ANCHOR", "0"));
        }

        // Makes the content view's background fully transparent, since alpha is 0.
        getContentView().setBackgroundColor(0x0);
        headPhoto = (ImageView) view.findViewById(R.id.iv_head_photo);
        rankText = (TextView) view.findViewById(R.id.tv_rank);
        listenHour = (TextView) view.findViewById(R.id.tv_listen_time_hour);
        listenHourUnit = (TextView) view.findViewById(R.id.tv_listen_time_hour_unit);
        listenMinutes = (TextView) view.findViewById(R.id.tv_listen_time_minutes);
        userName = (TextView) view.findViewById(R.id.tv_user_name);
        rankMessage = (TextView) view.findViewById(R.id.tv_rank_message);
        prizeIcon = (ImageView) view.findViewById(R.id.iv_prize);
        prizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected icon marks a prize already claimed, set either from isPrized or after
                // a claim in onGet, so a second tap sends nothing.
                if (prizeIcon.isSelected()) {
                    return;
                }
                // 发奖励
                loadData(1, 2, BaseApp.getUserInfo().userId);
            }
        });
        prizeCount = (TextView) view.findViewById(R.id.tv_prize_count);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        rankRecyclerView = (SimpleRecycleView) view.findViewById(R.id.rv_rank);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps the rankType it is given here, so changing rankType afterwards does
        // not reach it.
        rankAdapter = new RankListItemAdapter(getActivity(), rankType);
        rankAdapter.setPrizeListener(new RankListItemAdapter.PrizeListener() {
            @Override
            public void onPrizeClick(String type) {
                // Sends a type-0 request whose params[0] is the string this listener receives, and
                // onProcess posts that string as the userId field.
                loadData(0,2,type);
            }
        });

        rankAdapter.setListenRecordListener(new RankListItemAdapter.ListenRecordListener() {
            @Override
            public void onListenRecordClick(String userId) {
                openListenRecord(userId);
                BoxLogUtils.logEventWithParams("phb_txdj_pv",null,true);
                HashMap<String,String> map = new HashMap<>();
                map.put("lujingid","1");
                BoxLogUtils.logEventWithParams("bktsj_txdj_pv",map,false);
            }
        });

        rankAdapter.setItemClickListener(itemObserver);
        rankRecyclerView.setAdapter(rankAdapter);
        // Initial ranking load; its result lands in the last branch of onGet.
        loadData(2, 2);
    }

    @Override
    public BaseObject onProcess(int type, int mode, Object... params) {
        super.onProcess(type, mode, params);
        // Both prize requests post to one URL with the security parameters plus userId from
        // params[0], so a call without params throws ArrayIndexOutOfBoundsException here.
        if (type == 1 || type == 0) {
            String url = OnlineServices.setPrizeUrl();
            ArrayList<KeyValuePair> list = OnlineServices.getSecurityService();
            list.add(new KeyValuePair("userId", params[0].toString()));
            return new DataAcquirer<PrizeInfo>().post(url, list, new PrizeInfo());
        }
        String url;
        // Any other request type falls through to a ranking GET.
        if (rankType == 1) {
            url = OnlineServices.getClassRankUrl();
        } else {
            url = OnlineServices.getCountryRankUrl();
        }
        return new DataAcquirer<RankListInfo>().get(url,
                new RankListInfo());
    }

    @Override
    public void onGet(int type, int mode, BaseObject result, Object... params) {
        super.onGet(type, mode, result, params);
        // Cleared before the branches because types 0 and 1 call loadData again at once, which
        // sets it back to true until the refreshed ranking arrives.
        loading = false;
        if (type == 1) {
            PrizeInfo prizeInfo = (PrizeInfo) result;
            // Only a non-empty count marks the prize as claimed. An empty one still triggers the
            // refresh, and with a header and a non-zero rankType that refresh resets the icon from
            // isPrized.
            if (!TextUtils.isEmpty(prizeInfo.prizeCount)) {
                prizeCount.setText(prizeInfo.prizeCount);
                prizeIcon.setSelected(true);
            }
            loadData(2, 2);
        } else if ( type == 0 ) {
            // 刷新下
            loadData(2, 2);
        }else {
            rankListInfo = (RankListInfo) result;
            // A null result leaves the list, the empty view and the header as they were.
            if (rankListInfo == null) return;
            // An empty load shows the empty state. A later non-empty load shows the list again.
            if (rankListInfo.rankList == null || rankListInfo.rankList.size() == 0) {
                rankRecyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                rankRecyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                rankAdapter.setItems(rankListInfo.rankList);
                rankAdapter.notifyDataSetChanged();
                // Scrolls only once, because resetting to 0 keeps later reloads from jumping back.
                // An empty first load leaves the anchor set for the next load.
                if (anchorPosition > 0) {
                    rankRecyclerView.smoothScrollToPosition(anchorPosition);
                    anchorPosition = 0;
                }
            }
            if (rankListInfo.userInfo != null) {
                final RankListInfo.RankInfo rankInfo = rankListInfo.userInfo;

                // The top three ranks each get their own ring background, and any other rank,
                // including "0", gets the default. A null rank throws NullPointerException in this
                // string switch.
                switch (rankInfo.rank) {
                    case "1":
                        headPhoto.setBackgroundResource(R.drawable.circle_ffdd3c);
                        break;
                    case "2":
                        headPhoto.setBackgroundResource(R.drawable.circle_5cafff);
                        break;
                    case "3":
                        headPhoto.setBackgroundResource(R.drawable.circle_ff7733);
                        break;
                    default:
                        headPhoto.setBackgroundResource(R.drawable.circle_deebff);
                        break;
                }
                // Loads the avatar rounded to a 20dp radius, with 0 passed as the placeholder
                // resource.
                ImageFetcher.getInstance().loadImage(rankInfo.headPhoto, new RoundedBitmapDisplayer(headPhoto, UIUtils.dip2px(20f)), 0);
                // Rank "0" marks an unranked user, who sees a dash in the default bold face
                // instead of the number font.
                rankText.setText("0".equals(rankInfo.rank) ? "—" : rankInfo.rank);
                rankText.setTypeface("0".equals(rankInfo.rank) ? Typeface.DEFAULT_BOLD : TypefaceUtils.getSecondaryTypeface());
                listenMinutes.setText(StringUtils.getMinutesPart(rankInfo.listenTime));
                listenMinutes.setTypeface(TypefaceUtils.getSecondaryTypeface());
                listenHour.setTypeface(TypefaceUtils.getSecondaryTypeface());
                // Both branches make the hour and unit views visible, and an hours part of "0"
                // still shows "0".
                if ("0".equals(StringUtils.getHoursPart(rankInfo.listenTime))) {
                    listenHour.setText("0");
                    listenHour.setVisibility(View.VISIBLE);
                    listenHourUnit.setVisibility(View.VISIBLE);
                } else {
                    listenHour.setVisibility(View.VISIBLE);
                    listenHour.setText(StringUtils.getHoursPart(rankInfo.listenTime));
                    listenHourUnit.setVisibility(View.VISIBLE);
                }
                if (rankType == 0) {
                    // Without the prize icon the minutes block needs only 26dp of right margin,
                    // while 76dp leaves room for the icon and count. The parent's layout params
                    // must be RelativeLayout ones, or the cast throws.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) listenMinutes.getParent()).getLayoutParams();
                    layoutParams.rightMargin = UIUtils.dip2px(26f);
                    prizeCount.setVisibility(View.GONE);
                    prizeIcon.setVisibility(View.GONE);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ViewGroup) listenMinutes.getParent()).getLayoutParams();
                    layoutParams.rightMargin = UIUtils.dip2px(76f);
                    prizeCount.setVisibility(View.VISIBLE);
                    prizeCount.setText(rankInfo.prizeCount);
                    // isPrized of 1 marks the claim as done, which blocks further taps and
                    // switches the count colour.
                    prizeIcon.setSelected(rankInfo.isPrized == 1);
                    prizeCount.setTextColor(Color.parseColor(prizeIcon.isSelected() ? "#ffb70b" : "#b6c7d6"));
                    prizeIcon.setVisibility(View.VISIBLE);
                }
                userName.setText(rankInfo.userName);
                userName.setTypeface(TypefaceUtils.getSecondaryTypeface());
                // rankMessage holds HTML-formatted text, rendered through Html.fromHtml.
                rankMessage.setText(Html.fromHtml(rankInfo.rankMessage));
                // Replaced on every load, so a tap opens the record of the latest header user.
                headPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openListenRecord(rankInfo.userId);
                    }
                });
            }
        }
    }

    /**
     * Opens a user's listening record, passing the id in the arguments under "bundle_args_user_id"
     * and displaying the new fragment through the framework's showFragment.
     */
    private void openListenRecord(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_user_id", userId);
        ListenRecordFragment fragment  = (ListenRecordFragment) Fragment.instantiate(getActivity(), ListenRecordFragment.class.getName());
        fragment.setArguments(bundle);
        showFragment(fragment);
    }
}
