/*
 * Displays the current user's level page: a header with avatar, name, level number and an
 * experience progress bar, above a refreshable list of level entries. The level, total experience
 * and experience cap come from the fragment arguments, while the list is fetched from the server
 * through the ListFragment cycle. loadDefaultData(1) leads to onProcess, which performs the GET;
 * then onGet fills the header once a response arrives, and convertToList turns the response into
 * list rows. The title bar's right text opens MyExpValueListFragment.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineLevels;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.profile.adapter.LevelAdapter;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.List;

public class MyLevelFragment extends ListFragment<UIFragmentHelper, OnlineLevels.LevelInfo> {

    private View rootView;
    private ImageView headerImage;
    private TextView nameText, levelText, currentExpText, nextExpText, nextLevelHintText;
    private ProgressBar progressBar;
    private LevelAdapter adapter;

    /**
     * Read once from the arguments in onCreateViewImpl. levelMaxExp is the experience the current
     * level runs up to, and a value of 0 above level 9 marks the top level.
     */
    private int level, totalExp, levelMaxExp;


    @Override
    public void onCreateImpl(Bundle savedInstance) {
        super.onCreateImpl(savedInstance);
        setSlideable(true);
        initListConfig();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstance) {
        level = getArguments().getInt("mLevel");
        totalExp = getArguments().getInt("totalExp");
        // levelExp arrives as a string and is parsed by MathUtils.parseInt, unlike the two int
        // arguments.
        levelMaxExp = MathUtils.parseInt(getArguments().getString("levelExp"));

        // rootView must be assigned before getRefreshLayout or getLoadMoreListView run, since both
        // look up their views inside it.
        rootView = View.inflate(getActivity(), R.layout.fragment_my_level, null);
        super.onCreateViewImpl(savedInstance);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("我的等级");
        getUIFragmentHelper().getTitleBar().setRightText("经验值明细", new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                showFragment(BaseUIFragment.newFragment(getActivity(), MyExpValueListFragment.class));
            }
        });

        headerImage = (ImageView) view.findViewById(R.id.iv_my_level_header);
        nameText = (TextView) view.findViewById(R.id.tv_my_level_name);
        levelText = (TextView) view.findViewById(R.id.tv_my_level_value);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_my_level_progress);
        currentExpText = (TextView) view.findViewById(R.id.tv_my_level_cur_value);
        nextExpText = (TextView) view.findViewById(R.id.tv_my_level_next_value);
        // Starts visible; only the top-level branch of showLevelInfo hides it again.
        nextExpText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(nextExpText, View.VISIBLE);
        nextLevelHintText = (TextView) view.findViewById(R.id.tv_my_level_next_last);

        // Starts the level-list request; the header widgets stay unfilled until onGet calls
        // showLevelInfo.
        loadDefaultData(1);
    }

    /**
     * Fills the header from the current user and the stored level fields. For example, level 5
     * with totalExp 320 and levelMaxExp 500 shows "5", "320" and "/500", a bar at 320 of 500, and
     * 180 points left. Level 12 with levelMaxExp 0 instead shows "10", "Max", a full bar and the
     * top-level hint.
     */
    private void showLevelInfo() {
        UserItem userItem = Utils.getCurrentUser();
        ImageUtil.displayImage(userItem.headPhoto, headerImage, R.drawable.default_campaign_bg);
        nameText.setText(userItem.userName);

        // 等级超过9且没有下一级经验值时视为最高等级
        if (9 < level && levelMaxExp == 0) {
            levelText.setText("10");
            currentExpText.setText("Max");
            nextExpText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(nextExpText, View.GONE);
            // A max and progress of 100 draw a completely full bar.
            progressBar.setMax(100);
            progressBar.setProgress(100);
            nextLevelHintText.setText("当前已是最高等级");
        } else {
            levelText.setText(level + "");
            currentExpText.setText(totalExp + "");
            nextExpText.setText("/" + levelMaxExp);
            // The bar's max is the level cap, so its filled share is totalExp / levelMaxExp.
            progressBar.setMax(levelMaxExp);
            progressBar.setProgress(totalExp);
            nextLevelHintText.setText("距离下一级还有" + (levelMaxExp - totalExp) + "经验值");
        }
    }

    @Override
    public BaseObject onProcess(int showTab, int requestCode, Object... objArr) {
        // Builds the request from the level-list URL alone; showTab, requestCode and the extra
        // arguments are not used.
        String url = OnlineServices.getLevelListUrl();
        return new DataAcquirer<OnlineLevels>().get(url, new OnlineLevels());
    }

    @Override
    public void onGet(int showTab, int requestCode, BaseObject responseData, Object... objArr) {
        // The header is filled only after the superclass has handled the response.
        super.onGet(showTab, requestCode, responseData, objArr);
        showLevelInfo();
    }

    @Override
    protected SwipeRefreshLayout getRefreshLayout() {
        return (SwipeRefreshLayout) rootView.findViewById(R.id.refreshlayout);
    }

    @Override
    protected LoadMoreListView getLoadMoreListView() {
        return (LoadMoreListView) rootView.findViewById(R.id.listView);
    }

    @Override
    protected SingleTypeAdapter buildListAdapter() {
        // The adapter is also kept in a field, besides being returned to the superclass.
        adapter = new LevelAdapter(getActivity());
        return adapter;
    }

    @Override
    public List<OnlineLevels.LevelInfo> convertToList(BaseObject baseObject) {
        // Mutates the response in place: a synthetic LevelInfo with an empty expValue goes to
        // index 0 of levelList, which must be non-null, and that same list is returned. As a
        // result, real levels start at position 1 in the adapter.
        OnlineLevels onlineLevels = (OnlineLevels) baseObject;
        // 列表首项为经验值说明
        OnlineLevels.LevelInfo info = new OnlineLevels.LevelInfo();
        info.expValue = "";
        info.name = "经验值说明";
        onlineLevels.levelList.add(0, info);
        return onlineLevels.levelList;
    }
}
