/*
 * Shows the user's listening hub: a styled title bar, shortcut rows that open the download,
 * favourite, record, history and message screens, and a paged list of subscribed courses. Loading
 * runs through the base fragment's cycle. loadDefaultData(1) on view creation and
 * loadDefaultData(2) when the last row shows lead to onProcess, which builds the page URL and
 * fetches it, then onGet, which folds the result into subscribeList, page and hasMore and updates
 * the badges and the empty state. A download badge follows ListenDownloadManager.completeCount
 * through an action interceptor that is added in onViewCreatedImpl and removed in
 * onDestroyViewImpl, and it is refreshed again whenever the fragment becomes visible.
 */
package com.cyvorio.bukelistening.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.action.ActionInterceptor;
import com.solsabex.framework.service.action.ActionService;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.download.ListenDownloadManager;
import com.cyvorio.bukelistening.fragment.BukeListenHistoryFragment;
import com.cyvorio.bukelistening.fragment.CourseDetailFragment;
import com.cyvorio.bukelistening.mine.adapter.ListenSubscribeAdapter;
import com.cyvorio.bukelistening.mine.bean.MineSubscribeInfos;
import com.cyvorio.bukelistening.utils.ActionUtils;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.HashMap;
import java.util.List;

@Scene("BukeMineListenFragment")
public class MineListenFragment extends BaseUIFragment<CommonUIFragmentHelper> implements View.OnClickListener {

    private LoadMoreListView listView;
    private ListenSubscribeAdapter adapter;
    /**
     * Each response overwrites this flag, and the load-more listener checks it so no further page
     * is requested once the server reports none.
     */
    private boolean hasMore = true;
    /**
     * A type 1 load replaces this list and a type 2 load appends to it; item clicks index into it
     * by position, so it has to match what the adapter shows.
     */
    private List<MineSubscribeInfos.SubscribeInfo> subscribeList;
    private View emptyView;
    /**
     * Number of the last page received: 0 before any response, reset to 1 by a fresh load and
     * raised by one for each appended page.
     */
    private int page = 0;
    private TextView msgNewPoint;
    private TextView downloadNewPoint;

    /**
     * Hidden together with the list when there are no subscriptions.
     */
    @AttachViewStrId("cutline")
    private FrameLayout mCutline;

    /**
     * Injected by the framework from the named service and used only to add and remove
     * mActionInterceptor.
     */
    @SystemService("action_event_srv")
    private ActionService mActionService;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.mine_listen_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title bar comes from the CommonUIFragmentHelper type parameter; MineMsgFragment
        // repeats the same styling.
        getUIFragmentHelper().getBoxTitleBar().setTitle("我的听世界");
        getUIFragmentHelper().getBoxTitleBar().getTitleText().setTextSize(18);
        getUIFragmentHelper().getBoxTitleBar().getTitleText().setTypeface(TypefaceUtils.getSecondaryTypeface());
        getUIFragmentHelper().getBoxTitleBar().setTitleColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(getResources().getColor(R.color.buke_listen_bg_blue));
        getUIFragmentHelper().getBoxTitleBar().setBackButton(R.drawable.buke_listen_back_blue,0,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // All six views route to this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.mine_listen_download).setOnClickListener(this);
        view.findViewById(R.id.mine_listen_favorit).setOnClickListener(this);
        view.findViewById(R.id.mine_listen_listen_record).setOnClickListener(this);
        view.findViewById(R.id.mine_listen_play_record).setOnClickListener(this);
        view.findViewById(R.id.mine_listen_msg).setOnClickListener(this);
        view.findViewById(R.id.listen_mine_fragment_empty_btn).setOnClickListener(this);

        emptyView = view.findViewById(R.id.listen_mine_fragment_empty);
        downloadNewPoint = (TextView) view.findViewById(R.id.mine_listen_download_new);
        // Called right after downloadNewPoint is found, because refreshDownloadCount returns early
        // while that field is null.
        refreshDownloadCount();
        msgNewPoint = (TextView) view.findViewById(R.id.mine_listen_msg_new);
        // The message badge stays hidden until onGet reports a positive messageCount.
        msgNewPoint.setVisibility(View.GONE);
        listView = (LoadMoreListView) view.findViewById(R.id.mine_listen_subscribe_list);
        adapter = new ListenSubscribeAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(hasMore){
                    // Load type 2 asks for the page after the current one and appends it.
                    loadDefaultData(2);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The clicked course's id goes to the detail fragment under bundle_args_course_id
                // and also into the logged event's courseid parameter.
                bundle.putString("bundle_args_course_id", subscribeList.get(position).courseId);
                BaseUIFragment fragment = newFragment(getActivity(), CourseDetailFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);

                HashMap<String,String> map = new HashMap<>();
                map.put("courseid",subscribeList.get(position).courseId);
                BoxLogUtils.logEventWithParams("wdtsj_xl",map,true);
            }
        });
        // The initial type 1 load fetches page 1 and replaces the list.
        loadDefaultData(1);
        // Registered after downloadNewPoint is assigned, so a download-complete action can update
        // the badge straight away.
        mActionService.addInterceptor(mActionInterceptor);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removing the interceptor pairs with the add in onViewCreatedImpl, so completion actions
        // stop reaching this fragment's views once they are destroyed.
        if(mActionService != null){
            mActionService.removeInterceptor(mActionInterceptor);
        }
    }

    @Override
    public BaseObject onProcess(int what, int loadType, Object... params) {
        // Type 1 always asks for page 1, and any other type asks for page + 1. For example, after
        // two pages page is 2 and the next request is for page 3. page only advances in onGet, so
        // a request is based on the pages already received.
        String url = OnlineServices.getMySubscribeUrl(loadType == 1?1:(page + 1));
        return new DataAcquirer<MineSubscribeInfos>().get(url, new MineSubscribeInfos());
    }

    @Override
    public void onGet(int what, int loadType, BaseObject result, Object... params) {
        super.onGet(what, loadType, result, params);
        MineSubscribeInfos mineSubscribeInfos = (MineSubscribeInfos) result;
        hasMore = mineSubscribeInfos.hasMore;
        // A type 1 load replaces the list and resets page to 1; a type 2 load appends the list and
        // advances page.
        if (loadType == 1) {
            page = 1;
            subscribeList = mineSubscribeInfos.subscribeList;
        } else {
            page += 1;
            subscribeList.addAll(mineSubscribeInfos.subscribeList);
        }
        // Counts from 1 to 99 are shown as the number at 10sp, and anything above 99 is shown as
        // "99+" at 8sp so it fits the dot. For example, 150 shows "99+". A count of zero or below
        // hides the badge.
        if(mineSubscribeInfos.messageCount > 0){
            if(mineSubscribeInfos.messageCount > 99){
                msgNewPoint.setText("99+");
                msgNewPoint.setTextSize(8f);
            }else{
                msgNewPoint.setText(""+mineSubscribeInfos.messageCount);
                msgNewPoint.setTextSize(10f);
            }
            msgNewPoint.setVisibility(View.VISIBLE);
        }else{
            msgNewPoint.setVisibility(View.GONE);
        }
        // A null or empty list shows the empty view and hides both the list and the cutline; the
        // adapter only receives data when there are items.
        if (null == subscribeList || 0 == subscribeList.size()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            mCutline.setVisibility(View.GONE);
        } else {
            adapter.updateData(subscribeList);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch logs its own event and then opens its screen; the play-history screen is
        // built with Fragment.instantiate and a cast instead of newFragment.
        if (v.getId() == R.id.mine_listen_download) {
            BoxLogUtils.logEventWithParams("wdtsj_xz", null, true);
            showFragment(newFragment(getActivity(), ListenDownloadFragment.class));
        } else if (v.getId() == R.id.mine_listen_favorit) {
            BoxLogUtils.logEventWithParams("wdtsj_sc",null,true);
            showFragment(newFragment(getActivity(), BukeListenFavoritFragment.class));
        } else if (v.getId() == R.id.mine_listen_listen_record) {
            BoxLogUtils.logEventWithParams("wdtsj_stjl",null,true);
            showFragment(newFragment(getActivity(), ListenRecordFragment.class));
        }else if(v.getId() == R.id.mine_listen_play_record){
            BoxLogUtils.logEventWithParams("wdtsj_bfls",null,true);
            showFragment((BukeListenHistoryFragment) Fragment.instantiate(getContext(),BukeListenHistoryFragment.class.getName()));
        }else if (v.getId() == R.id.mine_listen_msg) {
            BoxLogUtils.logEventWithParams("wdtsj_xx",null,true);
            // The badge is hidden locally as soon as messages are opened; it only comes back if a
            // later onGet reports messages.
            msgNewPoint.setVisibility(View.GONE);
            showFragment(newFragment(getActivity(), MineMsgFragment.class));
        }else if(v.getId() == R.id.listen_mine_fragment_empty_btn){
            ActionUtils.backToHome(this);
        }
    }

    /**
     * Consumes the download-complete tag by returning true and passes every other action on by
     * returning false.
     */
    private ActionInterceptor mActionInterceptor = new ActionInterceptor() {
        @Override
        public boolean onAction(String tag, Bundle bundle) {
            if (tag.equals("buke.listen.download.complete")) {
                refreshDownloadCount();
                return true;
            }
            return false;
        }
    };

    /**
     * Posts the badge update to the badge view's message queue, so it runs on the UI thread even
     * when the interceptor fires from elsewhere. It uses the same 99+ rule as the message badge,
     * driven by the shared completeCount counter.
     */
    private void refreshDownloadCount(){
        if(downloadNewPoint == null){
            return;
        }
        downloadNewPoint.post(new Runnable() {
            @Override
            public void run() {
                if(ListenDownloadManager.completeCount.get() > 0){
                    if(ListenDownloadManager.completeCount.get() > 99){
                        downloadNewPoint.setText("99+");
                        downloadNewPoint.setTextSize(8f);
                    }else{
                        downloadNewPoint.setText(""+ListenDownloadManager.completeCount.get());
                        downloadNewPoint.setTextSize(10f);
                    }
                    downloadNewPoint.setVisibility(View.VISIBLE);
                }else{
                    downloadNewPoint.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Refreshing on becoming visible picks up downloads that finished while another screen was
        // in front.
        if(visibleToUser){
            refreshDownloadCount();
        }
    }
}
