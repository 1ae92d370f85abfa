/*
 * Lists the maths matches a teacher can assign, with a header image and a title bar that fades in
 * as the list scrolls. onCreateImpl reads the arguments, and onViewCreatedImpl builds the views
 * and adapter and then starts loading. onProcess fetches the match list from the server, and onGet
 * either fills the adapter and header image or hides the page and shows an empty state. Picking a
 * match opens the class-selection screen with the subject, homework type, match type and match id.
 */
package com.cyvorio.rc.teacher.modules.homework.ninesusuan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.SusuanMatchesInfo;
import com.cyvorio.rc.teacher.modules.homework.matches.NewMatchClassSelectFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.HashMap;

/**
 * 新布置作业-数学-比赛页面。
 */
@Scene("mathAssignRapidCaul")
public class SusuanSelectMatchFragment extends BaseUIFragment<UIFragmentHelper>{
	private String mSubject;
	private int homeworkType;

	private SusuanMatchesAdapter mAdapter;
	
	private ImageView mDescImg;

	private View rootView,titleLayout;
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// Without arguments, the subject defaults to "0" and the homework type to 9.
		if(getArguments() == null){
			mSubject = "0";
			homeworkType = 9;
		}else{
			mSubject = getArguments().getString("subject_type");
			homeworkType = getArguments().getInt("homework_type");
		}
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_nine_susuan_matches, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

        rootView = view.findViewById(R.id.root_view);

		ListView listView = (ListView) view.findViewById(R.id.match_list);
        titleLayout=view.findViewById(R.id.title_layout);
		ImageView mBackBtn = (ImageView) view.findViewById(R.id.iv_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

		View headerView = View.inflate(getActivity(), R.layout.header_math_susuan_select_match, null);
		mDescImg = (ImageView) headerView.findViewById(R.id.img_desc);
		// The header is added before setAdapter because ListView on platform versions before
		// KitKat rejects addHeaderView once an adapter is set.
		listView.addHeaderView(headerView);

		mAdapter = new SusuanMatchesAdapter(getActivity(), new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The tag holds the adapter position set in getView, so it goes straight to
				// mAdapter.getItem. The ListView position would be shifted by one because of the
				// header.
				int position = (Integer) v.getTag();
				SusuanMatchesInfo.SusuanMatchItem item = mAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("subject_type",mSubject);
				bundle.putInt("homework_type",homeworkType);
				bundle.putInt("match_type",item.matchType);
				bundle.putSerializable("matchId",item.matchId);
				showFragment((NewMatchClassSelectFragment) Fragment.instantiate(
						getActivity(), NewMatchClassSelectFragment.class.getName(), bundle));
				HashMap<String , String> map = new HashMap<String, String>();
				map.put("matchType", "" + item.matchType);
				// Logs the selection, passing the match type as a parameter and the event code as
				// it stands.
				BoxLogUtils.logEventWithParams("600046", map, false);
				if(item.matchType == 12){
					BoxLogUtils.logEvent("hzxx808");//点击七巧板
				}
			}
		});
		listView.setAdapter(mAdapter);


		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				View cfirstVisiableView=view.getChildAt(0);
				if (null==cfirstVisiableView){
					return;
				}
				// Estimates how far the list has scrolled: the pixels scrolled off the first
				// visible child, plus the top padding, plus the rows above it times that child's
				// height, minus 50dp. For example, at position 0 with the child's top at -200px,
				// no padding, and 50dp equal to 150px, the offset is 50. Less than 50dp of scroll
				// gives a negative result, which is clamped to 0 so the title stays transparent.
				int offect=-cfirstVisiableView.getTop()+view.getPaddingTop()+view.getFirstVisiblePosition()*cfirstVisiableView.getHeight()- UIUtils.dip2px(50);
				if (offect<0){
					offect=0;
				}
				updateTitleBarAlpha(offect);

			}
		});

		// Load type 1 starts the request that runs through onProcess and then onGet.
		loadDefaultData(1);
	}

    @Override
    public BaseObject onProcess(int loadType, int taskType, Object... args) {
        super.onProcess(loadType, taskType, args);

        DataAcquirer<SusuanMatchesInfo> dataAcquirer = new DataAcquirer<SusuanMatchesInfo>();

        String url = OnlineServices.buildMatchJoinListUrl();

        return dataAcquirer.get(url, new SusuanMatchesInfo());
    }

    @Override
    public void onGet(int loadType, int taskType, BaseObject result, Object... args) {
        super.onGet(loadType, taskType, result, args);
        SusuanMatchesInfo susuanMatchesInfo = (SusuanMatchesInfo) result;

        // A null item list counts as having no matches. In that case the page is hidden, the
        // helper's title bar gets a title, and the empty view is shown 124dp from the top. An
        // empty but non-null list still goes to the adapter.
        if (susuanMatchesInfo.matchItems != null){
            mAdapter.setItems(susuanMatchesInfo.matchItems);
            ImageFetcher.getInstance().loadImage(susuanMatchesInfo.descImage, mDescImg, R.drawable.icon_default_empty_header);
        } else {
            rootView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rootView, View.GONE);
            getUIFragmentHelper().getBoxTitleBar().setTitle("九九速算");
            getUIFragmentHelper().getBoxEmptyView().setTopMargin(UIUtils.dip2px(124));
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "暂无九九速算活动", "", null, null);
        }
    }

    /**
     * Alpha is the scroll distance divided by the title's height, so the title becomes fully
     * opaque once the list has scrolled one title height past the 50dp threshold. For example,
     * 75px against a 150px title gives 0.5. An unchanged alpha is not set again.
     */
    private void updateTitleBarAlpha(int distance){
        float titleHeight=titleLayout.getHeight();
        float alpha=distance/titleHeight;
        if (ViewCompat.getAlpha(titleLayout)==alpha){
            return;
        }
        ViewCompat.setAlpha(titleLayout, alpha);
    }
}
