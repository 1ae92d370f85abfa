/*
 * Shows a list of matches below a header image, loads the list from the server, and fades the
 * title bar in as the list scrolls. onViewCreatedImpl wires the back button, the header, the
 * adapter and the scroll listener, then calls loadDefaultData(1). onProcess fetches the list
 * object, and onGet applies it by loading the header image and filling the adapter, or, when there
 * are no items, hiding the content and showing an empty view. Button clicks from the adapter are
 * routed through one listener that opens the sign-up fragment, the example fragment or an intro
 * dialog.
 */
package com.cyvorio.rc.teacher.modules.homework.chinesematch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChMatchListInfo;
import com.cyvorio.rc.teacher.modules.dialog.MatchIntroduceDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class ChMatchSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    private View titleLayout;
    private ImageView descImage;
    private ChMatchAdapter adapter;
    private View rootView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_chinese_match_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        rootView = view.findViewById(R.id.root_view);
        ListView listView = (ListView) view.findViewById(R.id.match_list);
        titleLayout = view.findViewById(R.id.title_layout);
        ImageView backButton = (ImageView) view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        View headerView = View.inflate(getActivity(), R.layout.header_susuan_select_match, null);
        descImage = (ImageView) headerView.findViewById(R.id.img_desc);
        // The header image height is the screen width divided by 1.39 and truncated: a 1080 px
        // wide screen gives (int)(776.97) = 776.
        int descImageHeight = UIUtils.getScreenWidth(getActivity());
        descImage.getLayoutParams().height = (int)(descImageHeight/1.39f);
        // The header shifts ListView positions by one, but the adapter tags its buttons with its
        // own getView index, so adapter.getItem below takes that index unchanged.
        listView.addHeaderView(headerView);
        adapter = new ChMatchAdapter(getActivity(), new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                switch (v.getId()) {
                    case R.id.match_join_btn:
                    // Both join buttons carry the row index tag; the item's matchId and matchType
                    // are passed in the bundle to ChMatchSignFragment.
                    case R.id.center_match_join_btn: {
                        int position = (int) v.getTag();
                        OnlineChMatchListInfo.ChMatchItem item = adapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("matchId", item.matchId);
                        bundle.putInt("matchType", item.matchType);
                        showFragment((ChMatchSignFragment) Fragment.instantiate(getActivity(),
                                ChMatchSignFragment.class.getName(), bundle));
                    }
                    break;
                    // The example button has no position tag, and this branch reads none.
                    case R.id.match_question_example: {
                        QuestionExampleFragment fragment = QuestionExampleFragment
                                .newFragment(getActivity(), QuestionExampleFragment.class);
                        fragment.showInActivity(getActivity());
                        fragment.show(ChMatchSelectFragment.this);
                    }
                    break;
                    case R.id.match_introduce: {
                        int position = (int) v.getTag();
                        OnlineChMatchListInfo.ChMatchItem item = adapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putInt("matchType", item.matchType);
                        // Only the match type is passed to the intro dialog.
                        FrameDialog dialog = FrameDialog.createCenterDialog(getActivity(), MatchIntroduceDialog.class, 0, bundle);
                        dialog.show(ChMatchSelectFragment.this);
                    }
                    break;
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible child is null when the list has no children yet, so no alpha
                // can be derived.
                View c = view.getChildAt(0);
                if (c == null) {
                    return;
                }

                int firstVisiblePosition = view.getFirstVisiblePosition();
                // Estimates the scroll offset as the first position times the first child's
                // height, plus how far that child has scrolled above the top, plus the top
                // padding; this holds only while rows match the first child's height. Example:
                // position 2, height 300, top -40, padding 0 give 40 + 600 = 640.
                int top = -c.getTop() + view.getPaddingTop() + firstVisiblePosition * c.getHeight();
                int alphaLength = UIUtils.dip2px(50.0F);
                // The first 50 units of scroll keep the title at alpha 0; only the distance beyond
                // that is passed on. If dip2px(50) is 150, an offset of 640 gives 490.
                int alpha = top - alphaLength;
                alpha = alpha < 0 ? 0 : alpha;
                updateTitleAlpha(alpha);
            }
        });
        loadDefaultData(1);

    }

    @Override
    public BaseObject onProcess(int what, int pageNo, Object... objects) {
        super.onProcess(what, pageNo, objects);
        // Requests the match list URL into a new OnlineChMatchListInfo; the what, pageNo and extra
        // arguments do not affect the request.
        return new DataAcquirer<OnlineChMatchListInfo>().get(OnlineServices.getChineseMatchJoinListUrl(),
                new OnlineChMatchListInfo());
    }

    @Override
    public void onGet(int what, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(what, pageNo, baseObject, objects);
        OnlineChMatchListInfo info = (OnlineChMatchListInfo) baseObject;
        // The header image is requested before the items are checked, with
        // icon_default_empty_header as the default picture.
        ImageFetcher.getInstance().loadImage(info.imageUrl, descImage, R.drawable.icon_default_empty_header);

        // Only a null list leads to the empty view; an empty but non-null list goes to the adapter
        // and shows no rows.
        if (info.items != null) {
            adapter.setItems(info.items);
        } else {
            rootView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rootView, View.GONE);
            getUIFragmentHelper().getBoxTitleBar().setTitle("趣味比拼");
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "暂无活动", "",
                    null, null);
        }
    }

    /**
     * The alpha is the scroll distance divided by the title height: 80 over a 160-high title gives
     * 0.5. An equal value returns early, so repeated scroll events with no change skip setAlpha.
     */
    private void updateTitleAlpha(int top) {

        //滚动距离/最大可滚动距离=变化程度比例
        float ratio = (float) top / titleLayout.getHeight();

        if (ViewCompat.getAlpha(titleLayout) == ratio) {
            return;
        }

        ViewCompat.setAlpha(titleLayout, ratio);
    }
}
