/*
 * Shows a swipeable pager of homework submissions passed in the arguments, with one child page per
 * item chosen by the item's runtime type (audio, picture or video). The header above the pager
 * shows the selected item's avatar, name and position, and is refreshed on each page selection.
 * The adapter records each page fragment it creates in pageFragments by position and drops it when
 * the page is destroyed. A runnable posted after the adapter is attached uses that map to start
 * audio or video on the opening page. The list and index arguments must be read before showPage or
 * the adapter runs, because both index into homeworkList.
 */
package com.cyvorio.fs.preview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.FSPicPreviewFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

import java.util.HashMap;
import java.util.List;

public class FSOralworkPreviewFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    @AttachViewStrId("viewPager")
    private ViewPager viewPager;

    @AttachViewStrId("tv_close")
    ImageView closeButton;
    @AttachViewStrId("iv_headUrl")
    ImageView headImage;
    @AttachViewStrId("tv_name")
    TextView nameText;
    @AttachViewStrId("tv_index")
    TextView indexText;

    private List<FSHomeworkInfo> homeworkList;
    /**
     * Maps adapter position to the page fragment created for it; entries are removed in
     * destroyItem, so only pages the adapter still holds are present and any other position looks
     * up as null.
     */
    private HashMap<Integer, BaseUIFragment<CommonUIFragmentHelper>> pageFragments;
    /**
     * Position the pager opens on; it is not updated when the user swipes.
     */
    private int currentIndex;

    public FSOralworkPreviewFragment(){
        pageFragments = new HashMap<>();
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_teacher_oralwork_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Expects a serializable list under "list" and the start position under "index";
        // Bundle.getInt gives 0 when "index" is absent.
        homeworkList =   (List<FSHomeworkInfo> ) getArguments().getSerializable("list");
        currentIndex = getArguments().getInt("index");
        // Fills the header for the opening item before the adapter is attached, without waiting
        // for a page-selection callback.
        showPage(currentIndex);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return homeworkList == null ? 0 : homeworkList.size();
            }

            @Override
            public Fragment getItem(int position) {
                Log.i("jwd","getItem positon="+position);
                FSHomeworkInfo homeworkInfo = homeworkList.get(position);
                BaseUIFragment<?> fragment = createPageFragment(homeworkInfo);
                // Stored so the posted runnable can reach the opening page and start its media.
                pageFragments.put(position,(BaseUIFragment<CommonUIFragmentHelper>) fragment);
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
                // Keeps the map in step with the adapter, which has just released this page.
                pageFragments.remove(position);
                Log.i("jwd","destroyItem positon="+position);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes the pager destroy and re-create every page on a data-set
                // change instead of keeping existing fragments.
                return POSITION_NONE;
            }
        });
        // Posted so it runs after the pager is attached and laid out; setCurrentItem then creates
        // the target page, so the map lookup finds it. For example, with index 3 the pager jumps
        // to 3, and if the fragment stored under key 3 is an audio page its playback starts.
        // Picture pages have nothing to start.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(currentIndex);

                BaseUIFragment fragment = pageFragments.get(currentIndex);
                if (fragment instanceof  FSOralworkAudioPreviewFragment) {
                    FSOralworkAudioPreviewFragment audioPreviewFragment = (FSOralworkAudioPreviewFragment) fragment;
                    audioPreviewFragment.startPlayback();
                } else if (fragment instanceof FSOralworkVideoPreviewFragment) {
                    FSOralworkVideoPreviewFragment videoPreviewFragment = (FSOralworkVideoPreviewFragment) fragment;
                    videoPreviewFragment.play();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Later selections only refresh the header; a video page starts itself when the
                // adapter marks it visible to the user.
                showPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    /**
     * Requires index to be inside homeworkList. The counter uses the item's own sequence and
     * totalCount, not the pager position or list size: sequence 0 with totalCount 5 shows "1/5".
     */
    private void showPage(int index) {
        FSHomeworkInfo homeworkInfo = homeworkList.get(index);
        FSImageUtils.displayRoundWithRadius(homeworkInfo.avatarUrl, headImage, -1, UIUtils.dip2px(1.0F), 0);
        nameText.setText(homeworkInfo.userName);
        indexText.setText((homeworkInfo.sequence + 1) + "/" + homeworkInfo.totalCount);
    }

    /**
     * Picks the page type from the runtime class of info and returns null for any other subclass.
     * Each page gets no animation and slide turned off. The argument keys must match what each
     * page reads: audio receives the whole item under "info", picture receives its URL under
     * "path" plus "isInViewPager", and video receives its URL under "play_path".
     */
    private BaseUIFragment<CommonUIFragmentHelper> createPageFragment(FSHomeworkInfo info){
        BaseUIFragment<CommonUIFragmentHelper> fragment = null;
        if ( info instanceof FSHomeworkAudioInfo) {
            FSOralworkAudioPreviewFragment audioPreviewFragment = newFragment(getActivity(), FSOralworkAudioPreviewFragment.class);
            audioPreviewFragment.setAnimationType(AnimType.ANIM_NONE);
            audioPreviewFragment.setSlideable(false);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            audioPreviewFragment.setArguments(bundle);
            fragment = audioPreviewFragment;
        } else if (info instanceof FSHomeworkPicInfo) {
            FSPicPreviewFragment fsPicPreviewFragment = newFragment(getActivity(), FSPicPreviewFragment.class);
            fsPicPreviewFragment.setAnimationType(AnimType.ANIM_NONE);
            fsPicPreviewFragment.setSlideable(false);
            Bundle bunlde = new Bundle();
            bunlde.putBoolean("isInViewPager", true);
            bunlde.putString("path", ((FSHomeworkPicInfo) info).picUrl);
            fsPicPreviewFragment.setArguments(bunlde);
            fragment = fsPicPreviewFragment;
        } else if (info instanceof  FSHomeworkVideoInfo) {
            FSOralworkVideoPreviewFragment videoPreviewFragment = newFragment(getActivity(), FSOralworkVideoPreviewFragment.class);
            videoPreviewFragment.setAnimationType(AnimType.ANIM_NONE);
            videoPreviewFragment.setSlideable(false);
            Bundle bundle = new Bundle();
            // Stored as a Serializable, but the video page reads it back with getString under the
            // same key.
            bundle.putSerializable("play_path", ((FSHomeworkVideoInfo) info).videoUrl);
            videoPreviewFragment.setArguments(bundle);
            fragment = videoPreviewFragment;
        }
        return fragment;
    }
}
