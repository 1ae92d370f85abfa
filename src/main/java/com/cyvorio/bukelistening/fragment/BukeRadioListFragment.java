/*
 * Shows a paged list of radio episodes and plays the one the user taps. onViewCreatedImpl sets up
 * the views and the play manager, then calls loadData for the first page. Scrolling to the end
 * requests the next page, but only while the last response reported more. onProcess builds the
 * list URL and fetches the page; onGet merges the result into radios, rebuilds sections and hands
 * the rows to the adapter; onFail switches the adapter footer. radios and sections are shared
 * between the load callbacks and the click handler, which gives sections to the player as its
 * list.
 */
package com.cyvorio.bukelistening.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.bukelistening.bean.BukeRadioListInfo;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.fragment.adapter.BukeRadioAdapter;
import com.cyvorio.bukelistening.fragment.adapter.LoadMoreListener;
import com.cyvorio.bukelistening.play.PlayManager;
import com.cyvorio.bukelistening.utils.OnlineServices;

import java.util.ArrayList;
import java.util.List;

public class BukeRadioListFragment extends BaseUIFragment {

    @AttachViewStrId(value = "rcl_buke_radios")
    private RecyclerView radioRecycler;
    @AttachViewStrId(value = "img_back")
    private View backButton;

    private BukeRadioAdapter radioAdapter;
    private BukeRadioAdapter.BukeRadioViewClickListener radioClickListener;
    /**
     * Copied from each response's hasMore flag. It is false until the first page arrives, so
     * scrolling before then starts no request.
     */
    private boolean hasMore;
    /**
     * Number of radios asked for per page, sent to the URL as a string, e.g. "10".
     */
    private int pageSize = 10;
    /**
     * Every radio loaded so far across all pages, in server order. Its last item's sectionId is
     * the cursor for the next page.
     */
    private List<BukeHomeInfo.Radio> radios = new ArrayList<>();
    /**
     * Playable Section copies of radios, rebuilt after every page and passed to the PlayManager as
     * the play list.
     */
    private List<Section> sections = new ArrayList<>();

    /**
     * Request action that onProcess and onGet compare against. Type 1 means the first page,
     * any other type means the next page.
     */
    private int radioListRequest = 0x1001;
    private PlayManager playManager;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_buke_radio_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        setupViews();
        // The adapter only gets radioClickListener in onGet's setData, so no click can reach
        // onRadioClick before playManager is set here.
        playManager = PlayManager.getInstance(getActivity());
        loadData(radioListRequest, 1);
    }

    private void setupViews() {
        radioRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        radioAdapter = new BukeRadioAdapter();
        radioRecycler.setAdapter(radioAdapter);
        radioRecycler.addOnScrollListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // Footer state 1 is set before the request starts; onFail later sets it to 2.
                    radioAdapter.setFootState(1);
                    loadData(radioListRequest, 2);
                }
            }
        });
        radioClickListener = new BukeRadioAdapter.BukeRadioViewClickListener() {
            @Override
            public void onRadioClick(BukeHomeInfo.Radio radio) {
                try {
                    // A non-numeric sectionNumber throws NumberFormatException, which is caught
                    // below, so nothing plays for that radio.
                    int period = Integer.parseInt(radio.sectionNumber);
                    // Built with the same arguments as in buildSections, so the current section
                    // matches its entry in sections field by field.
                    Section s = new Section(radio.sectionName, radio.sectionId, period, radio.audioUrl, radio.coverUrl, -1, "", "布克电台");
                    playManager.setCurrentSection(s);
                    // The whole loaded list, not just the tapped radio, becomes the player's list.
                    playManager.setSectionList(sections);
                    playManager.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // Other actions fall through to the superclass. For a next page the cursor is the
        // sectionId of the last loaded radio, e.g. with 10 loaded it is radios.get(9).sectionId.
        // With none loaded it falls back to "0", the same as the first page.
        if (action == radioListRequest) {
            // 加载首页数据
            if (type == 1) {
                // The first page always starts from cursor "0".
                String url = OnlineServices.getRadioListUrl("0", "" + pageSize);
                BukeRadioListInfo radioListInfo = (BukeRadioListInfo) new DataAcquirer().acquire(url, new BukeRadioListInfo(), -1);
                return radioListInfo;
            } else {
                // 加载更多数据
                String url = OnlineServices.getRadioListUrl(radios.size() > 0 ? radios.get(radios.size() - 1).sectionId : "0", "" + pageSize);
                BukeRadioListInfo radioListInfo = (BukeRadioListInfo) new DataAcquirer().acquire(url, new BukeRadioListInfo(), -1);
                return radioListInfo;
            }
        }
        return super.onProcess(action, type, params);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == radioListRequest) {
            BukeRadioListInfo radioListInfo = (BukeRadioListInfo) result;
            if (type == 1) {
                // A first-page result replaces the list, so reloading does not duplicate rows; a
                // next-page result below is appended instead.
                radios.clear();
                radios.addAll(radioListInfo.radioList);
                buildSections();
                hasMore = radioListInfo.hasMore;
                // setData receives the full list with the click listener, while appendData below
                // receives only the new page's items.
                radioAdapter.setData(radios, radioClickListener, radioListInfo.nowTime);
            } else {
                radios.addAll(radioListInfo.radioList);
                // Rebuilds sections over all radios, not only the new page, so sections stays in
                // the same order as radios.
                buildSections();
                hasMore = radioListInfo.hasMore;
                radioAdapter.appendData(radioListInfo.radioList, radioListInfo.nowTime);
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        super.onFail(action, type, result, params);
        // Runs for any failed action, including the first page, and sets footer state 2.
        radioAdapter.setFootState(2);
    }

    private void buildSections() {
        // When the list is empty the previous sections are kept and not cleared. A radio with a
        // non-numeric period is left out of the sections.
        if (radios.size() > 0) {
            sections.clear();
            for (BukeHomeInfo.Radio radio : radios) {
                int period;
                try {
                    period = Integer.parseInt(radio.sectionNumber);
                } catch (NumberFormatException e) {
                    continue;
                }
                Section section = new Section(radio.sectionName, radio.sectionId, period, radio.audioUrl, radio.coverUrl, -1, "", "布克电台");
                sections.add(section);
            }
        }
    }

}
