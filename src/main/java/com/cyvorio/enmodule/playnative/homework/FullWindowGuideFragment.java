/*
 * Shows a full-screen pager of guide images that the user steps through by tapping. setImages must
 * be called before the view is created, because onCreateViewImpl sizes the ImageView array from
 * mSize and reads each resource id from mId. The ImageViews are built only when onAttach has
 * stored the host Activity. The adapter pages are those ImageViews themselves; tapping a page
 * scrolls to the next one, and tapping the last page finishes the fragment.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;

@Scene("FullWindowGuideFragment")
public class FullWindowGuideFragment extends EnBaseUIFragment {
	private ViewPager mViewPager;
	private ImageView[] mImage;
	private int[] mId;
	private Activity mActivity;
	private MyAdapter mAdapter;
	private int mSize;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
		setTitleStyle(1);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.en_fragment_match_guide, null);
		mViewPager = (ViewPager) contentView.findViewById(R.id.view_pager_match_guide);
		mImage = new ImageView[this.mSize];
		if (mActivity != null) {
			for (int i = 0; i < mSize; i++) {
				if (mImage[i] == null) {
					ImageView image = new ImageView(mActivity);
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					image.setImageResource(mId[i]);
					mImage[i] = image;
				} else {
					mImage[i].setImageResource(mId[i]);
				}
			}
		}
		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		return contentView;
	}
	
	/**
	 * The array must not be null, since its length is read at once. The page count follows its
	 * length.
	 */
	public void setImages(int[]id){
		this.mId = id;
		this.mSize = mId.length;
	}

	/**
	 * Each page object is the ImageView itself, so isViewFromObject compares identity. destroyItem
	 * removes that same view so that it can be added again when the page returns.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImage[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(mImage[position]);
			mImage[position].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With 3 images, tapping page 0 or 1 scrolls smoothly to the next page, and
					// tapping page 2 closes the guide.
					if(position < mSize -1){
						mViewPager.setCurrentItem(position + 1,true);
					}else{
						finish();
					}
				}
			});
			return mImage[position];
		}
	}

	 @Override
	 public void onAttach(Context activity) {
		 super.onAttach(activity);
		 // Stored for creating the ImageViews. The cast requires the host context to be an
		 // Activity.
		 mActivity = (Activity) activity;
	 }

}
