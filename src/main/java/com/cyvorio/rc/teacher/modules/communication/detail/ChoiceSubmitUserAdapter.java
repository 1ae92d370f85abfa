/*
 * Binds users into rows of a multi-item list, with one layout registered under view type 0. Each
 * row shows the user's name, plus a rounded avatar when the photo address starts with "http".
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineOptionDetail;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class ChoiceSubmitUserAdapter extends BaseMultiItemQuickAdapter<OnlineOptionDetail.User, BaseViewHolder> {
    public ChoiceSubmitUserAdapter(List<OnlineOptionDetail.User> data) {
        super(data);
        // Type 0 is the only layout registered, so each user item needs to report item type 0 to
        // get a row.
        addItemType(0, R.layout.item_choice_submit_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, OnlineOptionDetail.User item) {
        ImageView imageView = ((ImageView) helper.getView(R.id.iv_icon));
        // TextUtils.isEmpty also covers null, so startsWith is never called on null; an empty
        // photo, or one without an "http" prefix, goes to the else branch.
        if (!TextUtils.isEmpty(item.headPhoto) && item.headPhoto.startsWith("http")) {
            imageView.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().loadImage(item.headPhoto, new RoundedBitmapDisplayer(imageView, 0, 0, 0, 1), R.drawable.default_headphoto_img);
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space in the row. Visibility is set on
            // both branches because a recycled row keeps the state from its last user.
            imageView.setVisibility(View.INVISIBLE);
        }
        ((TextView) helper.getView(R.id.tv_name)).setText(item.name);
    }
}
