/*
 * Pages through a list of local photos. Each page is a new, full-size zoomable image view, fitted
 * to the screen and loaded from the photo's path. ViewPager keys each page by that view, so
 * destroying a page just takes the view out of the container, and isViewFromObject compares by
 * identity.
 */
package cn.cyvorio.scanthing.newalbum.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;
import cn.cyvorio.scanthing.utils.ImageUtils;
import cn.cyvorio.scanthing.widget.photoView.ImageViewTouch;
import cn.cyvorio.scanthing.widget.photoView.ImageViewTouchBase;

import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<PhotoInfos> photos;

    public PreviewPagerAdapter(Context context, List<PhotoInfos> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoInfos photo = photos.get(position);
        ImageViewTouch img = new ImageViewTouch(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        img.setLayoutParams(params);
        img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ImageUtils.displayLocalImage(photo.path, img);
        // The view is both added to the container and returned as the page key, which is what the
        // identity check in isViewFromObject relies on.
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
