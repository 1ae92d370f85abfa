/*
 * Shows a user's listening record: a header with name, school, class rank, total listening time,
 * prize count and photo, above a two-column grid of records or an empty view. mUserId, taken from
 * the arguments or from onUserChanged, selects whose record is fetched, and an empty id is treated
 * as the viewer's own record. Each load is answered in onGet, which fills or hides the grid and
 * then calls initView to fill the header from the same response. Whether the class rank row is
 * shown depends only on GrayUtil.isRankEnabled.
 */
package com.cyvorio.bukelistening.mine;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.mine.adapter.BukeListenRecordAdapter;
import com.cyvorio.bukelistening.mine.bean.ListenRecordInfos;
import com.cyvorio.bukelistening.utils.ActionUtils;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.GrayUtil;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

/**
 * 我的收听记录界面
 */
@Scene("BukeListenRecordFragment")
public class ListenRecordFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    private TextView title;
    private TextView nameTv;
    private TextView classTv, rankTv, durationTv, upTv;
    private ImageView photo;
    private View empty;
    private TextView emptyText;
    private View mRankContainerView;
    private RecyclerView list;

    /**
     * Latest response; onGet stores it before calling initView, which reads every header field
     * from it.
     */
    private ListenRecordInfos listenRecordInfos;

    /**
     * 当前传进来的userID
     */
    private String mUserId;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.buke_listen_record_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        title = (TextView) view.findViewById(R.id.buke_listen_record_fragment_title);
        title.setText("我的收听记录");
        title.setTypeface(TypefaceUtils.getSecondaryTypeface());

        nameTv = (TextView) view.findViewById(R.id.buke_listen_record_fragment_name);
        classTv = (TextView) view.findViewById(R.id.buke_listen_record_fragment_class);
        rankTv = (TextView) view.findViewById(R.id.buke_listen_record_fragment_rank_value);
        mRankContainerView = view.findViewById(R.id.buke_listen_record_fragment_rank);
        durationTv = (TextView) view.findViewById(R.id.buke_listen_record_fragment_duration_value);
        upTv = (TextView) view.findViewById(R.id.buke_listen_record_fragment_up_value);
        photo = (ImageView) view.findViewById(R.id.buke_listen_record_fragment_photo);

        empty = view.findViewById(R.id.buke_listen_record_fragment_empty);
        emptyText = (TextView) view.findViewById(R.id.buke_listen_record_fragment_empty_text);
        list = (RecyclerView) view.findViewById(R.id.buke_listen_record_fragment_list);
        // Records are laid out two per row.
        list.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        view.findViewById(R.id.buke_listen_record_fragment_empty_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionUtils.backToHome(ListenRecordFragment.this);
            }
        });

        view.findViewById(R.id.buke_listen_record_fragment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getArguments() != null) {
            // Without arguments mUserId stays null, which initView and the adapter flag treat the
            // same as an empty id (own record).
            mUserId = getArguments().getString("bundle_args_user_id");
        }

        // Every request goes through onProcess, which ignores action and type and always builds the
        // URL from mUserId.
        loadDefaultData(1);

        // The rank row is shown or hidden once at view creation and is not rechecked when data
        // arrives.
        if (!GrayUtil.isRankEnabled()) {
            mRankContainerView.setVisibility(View.GONE);
        } else {
            mRankContainerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run only after listenRecordInfos is set; the title and empty text change only when
     * another user's id is set, and otherwise keep the own-record wording.
     */
    private void initView() {
        if (!TextUtils.isEmpty(mUserId)) {
            title.setText(listenRecordInfos.userName + "的收听记录");
            emptyText.setText("TA还没有听过任何内容～");
        }
        nameTv.setText(listenRecordInfos.userName);
        classTv.setText(listenRecordInfos.schoolName);
        // A class rank of 0 is shown as the not-ranked label instead of the number.
        if (listenRecordInfos.classRank == 0) {
            rankTv.setText("未上榜");
        } else {
            rankTv.setText(listenRecordInfos.classRank + "");
        }
        // Total time is truncated to int, formatted into hours and minutes, and then passed
        // through getTime to shrink the unit words.
        durationTv.setText(getTime(DateUtil.formatHourMinute((int) listenRecordInfos.totalTime)));
        upTv.setText(listenRecordInfos.prizeCount + "");
        // The photo is drawn rounded with radius 300, and the default head icon is used as the
        // fallback image.
        ImageFetcher.getInstance().loadImage(listenRecordInfos.headPhoto, new RoundedBitmapDisplayer(photo, 300), R.drawable.buke_default_user_head_icon);

        BottomPlayerManager.getInstance(this).setPlayerVisibility(0);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... args) {
        String url = OnlineServices.getMyListenRecordUrl(mUserId);
        return new DataAcquirer<ListenRecordInfos>().get(url, new ListenRecordInfos());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... args) {
        super.onGet(action, type, result, args);

        // The result is cast without a check; onProcess only ever returns a ListenRecordInfos
        // request.
        listenRecordInfos = (ListenRecordInfos) result;
        if (listenRecordInfos.footList == null || listenRecordInfos.footList.size() == 0) {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            // A new adapter is built for every response; the flag is true only when viewing the
            // viewer's own record.
            BukeListenRecordAdapter adapter = new BukeListenRecordAdapter(ListenRecordFragment.this, TextUtils.isEmpty(mUserId));
            adapter.setRecords(listenRecordInfos.footList);
            list.setAdapter(adapter);
        }

        // The header is refreshed after the grid on every response, including reloads started by
        // onUserChanged.
        initView();
    }

    /**
     * 缩小时间中单位文字的字号
     */
    private SpannableString getTime(String time) {
        // An empty or null time yields null.
        if (!TextUtils.isEmpty(time)) {
            SpannableString spannableString = new SpannableString(time);
            int index = time.indexOf("小时");
            // Example: for 2小时30分钟, 小时 is found at index 1 and the span covers indexes 1 to 3,
            // then 分钟 at index 5 gets 5 to 7; a unit at index 0 is left at full size.
            if (index > 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(10.0f)), time.indexOf("小时"), time.indexOf("小时") + 2,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            index = time.indexOf("分钟");
            if (index > 0) {
                spannableString.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(10.0f)), time.indexOf("分钟"), time.indexOf("分钟") + 2,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return spannableString;
        }
        return null;
    }

	public void onUserChanged(String userId) {
        // Sets whose record to show and reloads with type 2; onProcess builds the URL from the new
        // id, and onGet replaces the grid and header.
        mUserId = userId;
		loadDefaultData(2);
	}
}
