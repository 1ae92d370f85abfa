/*
 * Binds DynamicItem posts to rows inflated from layout_dynamics_item, reusing each row's views
 * through a ViewHolder kept in the row's tag. getView fills in the author, time, text and like
 * count, and sizes the photo or video cover to the screen width. loadImage fetches that picture
 * asynchronously and resizes the view to the real bitmap, and bindReplies fills up to three reply
 * lines. Taps go to the one DynamicsItemClickListener given to setItemClickListener, and only
 * items marked isClickable get handlers; a video tap first checks the network and asks for
 * confirmation when not on Wi-Fi. setItems2 prepares cached items by marking them non-clickable
 * and filling in the current user's name and head photo.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表Adapter
 */
public class DynamicsAdapter extends SingleTypeAdapter {

    /**
     * Callbacks for taps on a row. onReplyClick gets a null reply when the reply button is pressed
     * and the tapped ReplyItem when a shown reply line is pressed.
     */
    public static interface DynamicsItemClickListener {
        public void onFavClick(View v, DynamicItem item);

        public void onReplyClick(View v, DynamicItem item, ReplyItem reply);

        public void onMoreClick(View v, DynamicItem item);

        public void onFavCountClick(View v, DynamicItem item);

        public void onPhotoClick(View v, DynamicItem item);

        public void onVideoClick(View v, DynamicItem item);
    }

    /**
     * 列表项
     */
    private final List<DynamicItem> items = new ArrayList<DynamicItem>();

    /**
     * Set through setItemClickListener and may stay null, so each handler checks it before calling
     * out.
     */
    private DynamicsItemClickListener listener;

    public DynamicsAdapter(Context context) {
        super(context);
    }

    /**
     * A row is inflated only when no recycled view is passed in; otherwise its ViewHolder comes
     * back from the tag. Because rows are recycled, visibility, heights, texts and click listeners
     * are set again on each call, so values left by the previous item are overwritten.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_dynamics_item,
                    null);

            holder = new ViewHolder();
            holder.videoPanel = (RelativeLayout) convertView
                    .findViewById(R.id.rl_dynamics_video_panel);
            holder.videoContainer = (FrameLayout) convertView
                    .findViewById(R.id.fl_dynamics_video_container);
            holder.videoPlayIcon = (ImageView) convertView
                    .findViewById(R.id.iv_dynamics_item_video_play);
            holder.videoTime = (TextView) convertView
                    .findViewById(R.id.tv_dynamics_item_video_time);
            holder.videoPhoto = (ImageView) convertView
                    .findViewById(R.id.iv_dynamics_video_photo);
            holder.headPhoto = (ImageView) convertView
                    .findViewById(R.id.iv_dynamics_item_head_photo);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.tv_dynamics_item_user_name);
            holder.times = (TextView) convertView
                    .findViewById(R.id.tv_dynamics_item_times);
            holder.photo = (ImageView) convertView
                    .findViewById(R.id.iv_dynamics_item_photo);
            holder.text = (TextView) convertView
                    .findViewById(R.id.tv_dynamics_item_text);
            holder.favCount = (TextView) convertView
                    .findViewById(R.id.tv_dynamics_item_fav_cnt);
            holder.favButton = (ImageView) convertView
                    .findViewById(R.id.iv_dynamics_item_fav);
            holder.replyButton = (ImageView) convertView
                    .findViewById(R.id.iv_dynamics_item_reply);
            holder.moreButton = (ImageView) convertView
                    .findViewById(R.id.iv_dynamics_item_more);
            holder.divider = convertView.findViewById(R.id.v_dynamics_divider);
            holder.replyTitle = (TextView) convertView
                    .findViewById(R.id.tv_dynamics_item_reply_title);
            // The three reply rows are inflated once per row view and added to the panel with a
            // 7dp bottom margin and 15dp side margins. bindReplies later only shows or hides them,
            // so a post never displays more than three replies.
            LinearLayout panel = (LinearLayout) convertView
                    .findViewById(R.id.ll_dynamics_item_panel);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = UIUtils.dip2px(7.0f);
            lp.leftMargin = UIUtils.dip2px(15.0f);
            lp.rightMargin = lp.leftMargin;
            holder.replyView1 = View.inflate(context,
                    R.layout.layout_dynamics_item_reply, null);
            holder.replyView2 = View.inflate(context,
                    R.layout.layout_dynamics_item_reply, null);
            holder.replyView3 = View.inflate(context,
                    R.layout.layout_dynamics_item_reply, null);
            panel.addView(holder.replyView1, lp);
            panel.addView(holder.replyView2, lp);
            panel.addView(holder.replyView3, lp);
            holder.replyText1 = (TextView) holder.replyView1
                    .findViewById(R.id.tv_dynamics_item_reply_txt);
            holder.replyText2 = (TextView) holder.replyView2
                    .findViewById(R.id.tv_dynamics_item_reply_txt);
            holder.replyText3 = (TextView) holder.replyView3
                    .findViewById(R.id.tv_dynamics_item_reply_txt);
            // Storing the holder in the tag lets the else branch skip the findViewById lookups for
            // recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DynamicItem item = getDynamicItem(position);

        // A new listener is made on each bind so that it carries this row's item. It handles only
        // the video panel and play icon.
        OnItemClickListener itemClickListener = new OnItemClickListener(item);

        ImageUtil.displayRoundImage(item.headPhotoUrl, holder.headPhoto, R.drawable.default_headphoto_img);
        holder.userName.setText(item.userName);

        // Set only by the normal-post branch when it finds no usable media; tip items leave it
        // false. The clickable pass below reads it.
        boolean mediaHidden = false;
        // A tip puts tipText on the time line, and its optional photo keeps its natural height
        // (WRAP_CONTENT) instead of the width-scaled height used for posts.
        if (item.isTip) { // 显示的是提示信息
            holder.videoPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.videoPanel, View.GONE);
            holder.times.setText(item.tipText);
            if (TextUtils.isEmpty(item.photoUrl)) {
                holder.photo.setVisibility(View.GONE);
            } else {
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                ImageUtil.displayImage(item.photoUrl, holder.photo,
                        R.drawable.default_headphoto_img);
            }
        } else { // 显示的是正常的帖子信息
            // createTime is compared with the current time in seconds, so it is expected to be in
            // seconds as well. A sample post has no createTime; it shows its own timeText.
            holder.times.setText(item.isSample ? item.timeText : DateUtils.formatRelativeTime(item.createTime, System.currentTimeMillis() / 1000));

            // Media is hidden when the item has no local or remote photo and no local or remote
            // video cover, or when photoWidth is 0. The zero check also keeps the division below
            // from dividing by zero.
            if (((TextUtils.isEmpty(item.localPhotoPath) && TextUtils.isEmpty(item.photoUrl) && TextUtils.isEmpty(item.localVideoCover) && TextUtils.isEmpty(item.videoCoverUrl))) || item.photoWidth == 0) {
                mediaHidden = true;
                holder.photo.setVisibility(View.GONE);
                holder.videoPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.videoPanel, View.GONE);
            } else {
                // Scales the stored photo size to the screen width and caps the result at that
                // width, so an image is never taller than a square. On a 1080-pixel screen,
                // 800x600 gives 600*1080/800 = 810, while 400x1000 gives 2700 and is capped to
                // 1080.
                int photoHeight = (item.photoHeight * context.getResources()
                        .getDisplayMetrics().widthPixels) / item.photoWidth;
                if (photoHeight > context.getResources()
                        .getDisplayMetrics().widthPixels) {
                    photoHeight = context.getResources()
                            .getDisplayMetrics().widthPixels;
                }
                if (item.isVideo) { // 视频
                    holder.videoTime.setText(DateUtils.formatDuration(item.videoTimeLength));
                    holder.videoPanel.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.videoPanel, View.VISIBLE);
                    holder.photo.setVisibility(View.GONE);
                    holder.videoPanel.getLayoutParams().height = photoHeight;

                    String photoUrl = null;
                    if (TextUtils.isEmpty(item.localVideoCover)) {
                        photoUrl = item.videoCoverUrl
                                + "?imageView2/2/w/"
                                + context.getResources().getDisplayMetrics().widthPixels;
                    } else {
                        photoUrl = "file://" + item.localVideoCover;
                    }

                    loadImage(holder.videoPhoto, photoUrl);
                } else { // 图片
                    holder.videoPanel.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.videoPanel, View.GONE);
                    holder.photo.getLayoutParams().height = photoHeight;
                    holder.photo.setVisibility(View.VISIBLE);

                    String photoUrl = null;
                    // Same choice as for the video cover: a local photo path wins over the remote
                    // URL.
                    if (TextUtils.isEmpty(item.localPhotoPath)) {
                        photoUrl = item.photoUrl
                                + "?imageView2/2/w/"
                                + context.getResources().getDisplayMetrics().widthPixels;
                    } else {
                        photoUrl = "file://" + item.localPhotoPath;
                    }
                    loadImage(holder.photo, photoUrl);
                }
            }
        }
        // The text view is hidden when content is null or empty.
        if (TextUtils.isEmpty(item.content)) {
            holder.text.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.text, View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.text, View.VISIBLE);
            holder.text.setText(item.content);
        }

        // This second pass overrides the media visibility set above. A clickable video item always
        // shows the video panel; when the earlier branch hid it for having no cover or a zero
        // width, the panel drops the height, cover and duration of the row it was recycled from.
        // A photo item hidden there stays hidden.
        if (item.isClickable) {
            if (item.isVideo) {
                holder.photo.setVisibility(View.GONE);
                holder.videoPanel.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.videoPanel, View.VISIBLE);
                if (mediaHidden) {
                    holder.videoPanel.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // Passing null makes loadImage hide the cover view and clear its tag, so a
                    // later bind with a real URL is not skipped by the tag check.
                    loadImage(holder.videoPhoto, null);
                    holder.videoTime.setText(DateUtils.formatDuration(item.videoTimeLength));
                }
                holder.videoPanel.setOnClickListener(itemClickListener);
                holder.videoPlayIcon.setOnClickListener(itemClickListener);
            } else if (mediaHidden) {
                holder.photo.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(item.localPhotoPath)
                    && TextUtils.isEmpty(item.photoUrl)) {
                holder.photo.setVisibility(View.GONE);
                holder.videoPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.videoPanel, View.GONE);
            } else {
                // Otherwise the photo is shown, and tapping it reports onPhotoClick with this
                // row's item.
                holder.photo.setVisibility(View.VISIBLE);
                holder.videoPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.videoPanel, View.GONE);
                holder.photo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onPhotoClick(v, item);
                        }
                    }
                });
            }
            // Each tap is reported to onFavClick in both states, after the like or unlike event is
            // recorded.
            holder.favButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The animation and the selected state are set only when liking. Unliking
                    // leaves the selected state to be reset from item.isFav when the row is
                    // bound again.
                    if (item.isFav) {
                        UmengUtils.onEvent(UmengUtils.storyFeedUnlike);
                    } else {
                        UmengUtils.onEvent(UmengUtils.storyFeedLike);
                        // The button jumps to 1.2 times its size and both axes animate back to 1.0
                        // together.
                        ViewHelper.setScaleX(v, 1.2f);
                        ViewHelper.setScaleY(v, 1.2f);
                        AnimatorSet aset = new AnimatorSet();
                        aset.playTogether(
                                ObjectAnimator.ofFloat(v, "scaleX", 1.2f, 1.0f),
                                ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1.0f));
                        aset.start();
                        v.setSelected(true);
                    }
                    if (listener != null) {
                        listener.onFavClick(v, item);
                    }
                }
            });
            holder.replyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        // The event is recorded only when a listener is set.
                        UmengUtils.onEvent(UmengUtils.storyFeedCommentButton);
                        listener.onReplyClick(v, item, null);
                    }
                }
            });
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        UmengUtils.onEvent(UmengUtils.storyFeedCommentDelete);
                        listener.onMoreClick(v, item);
                    }
                }
            });
            holder.favCount.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        listener.onFavCountClick(v, item);
                    }
                }
            });
        } else {
            // Non-clickable rows drop these handlers so that a recycled view cannot report taps
            // for the item it showed before. Reply line handlers are cleared in bindReply.
            holder.videoPanel.setOnClickListener(null);
            holder.videoPlayIcon.setOnClickListener(null);
            holder.photo.setOnClickListener(null);
            holder.favButton.setOnClickListener(null);
            holder.replyButton.setOnClickListener(null);
            holder.moreButton.setOnClickListener(null);
            holder.favCount.setOnClickListener(null);
        }

        // The count is shown only when positive, for example 3 gives "3次点赞". Otherwise the text is
        // cleared and the view hidden.
        if (item.favCount > 0) {
            holder.favCount.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.favCount, View.VISIBLE);
            holder.favCount.setText(item.favCount + "次点赞");
        } else {
            holder.favCount.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.favCount, View.GONE);
            holder.favCount.setText("");
        }
        // The selected state is reset from item.isFav on each bind. This is what undoes the
        // selection that a like tap set, once the item is no longer liked.
        holder.favButton.setSelected(item.isFav);
        bindReplies(holder, item);
        return convertView;
    }

    /**
     * Loads url into imageView asynchronously, using the view's tag to remember the URL that was
     * last loaded successfully.
     */
    private void loadImage(final ImageView imageView, final String url) {
        // An empty or null URL hides the view and clears its tag.
        if (TextUtils.isEmpty(url)) {
            imageView.setTag("");
            imageView.setVisibility(View.GONE);
        } else {
            // A match means this bitmap is already shown. It also ends the rebind cycle started by
            // notifyDataSetChanged below: the rebind calls loadImage again with the same URL and
            // returns here.
            if (url.equals(imageView.getTag())) {
                return;
            }
            ImageFetcher.getInstance().loadImage(url, url, new ImageLoaderListener() {

                @Override
                public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {
                }

                @Override
                public void onLoadComplete(String arg0, Bitmap arg1, Object arg2) {
                    // A result for a different URL, or a missing or recycled bitmap, hides the
                    // view and clears the tag, so the next bind tries the load again.
                    if (url != null && url.equals(arg0) && arg1 != null && !arg1.isRecycled()) {
                        LogUtil.e("dynamics", "load from net");
                        imageView.setImageBitmap(arg1);
                        imageView.setTag(url);
                        // The height is taken from the real bitmap and replaces the one set in
                        // getView; 640x480 on a 1080-pixel screen gives 480*1080/640 = 810.
                        // notifyDataSetChanged then lets the list lay the row out again at the new
                        // height.
                        int photoHeight = (arg1.getHeight() * context.getResources().getDisplayMetrics().widthPixels) / arg1.getWidth();
                        imageView.getLayoutParams().height = photoHeight;
                        imageView.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    } else {
                        imageView.setTag("");
                        imageView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * A null or empty reply list hides all three slots, the divider and the title. Otherwise the
     * title shows item.replyCount rather than the list size, so a post with 12 replies and 3
     * loaded reads "共12条评论" above three lines.
     */
    private void bindReplies(ViewHolder holder, final DynamicItem item) {
        if (item.replyList == null || item.replyList.isEmpty()) {
            holder.replyView1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.replyView1, View.GONE);
            holder.replyView2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.replyView2, View.GONE);
            holder.replyView3.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.replyView3, View.GONE);
            holder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.divider, View.GONE);
            holder.replyTitle.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.replyTitle, View.GONE);
            return;
        }
        holder.divider.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
        holder.replyTitle.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.replyTitle, View.VISIBLE);
        holder.replyTitle.setText("共" + item.replyCount + "条评论");
        bindReply(holder.replyView1, holder.replyText1, item, 0);
        bindReply(holder.replyView2, holder.replyText2, item, 1);
        bindReply(holder.replyView3, holder.replyText3, item, 2);
    }

    /**
     * Fills slot position (0 to 2) from replyList when the list has that many entries, and
     * otherwise hides the slot and clears its handler. With two replies, for example, slot 2 is
     * hidden.
     */
    private void bindReply(View replyView, TextView replyText,
            final DynamicItem item, int position) {
        if (position < item.replyList.size()) {
            final ReplyItem reply = item.replyList.get(position);
            replyView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(replyView, View.VISIBLE);
            // Names and content are HTML-escaped before they go into the HTML format strings, so
            // markup typed in a comment shows as text. dynamics_comment is used without a reply-to
            // name, and dynamics_comment_reply with one.
            if (TextUtils.isEmpty(reply.replyToUserName)) {
                replyText.setText(Html.fromHtml(context.getResources().getString(
                        R.string.dynamics_comment, escapeHtml(reply.userName), escapeHtml(reply.content))));
            } else {
                replyText.setText(Html.fromHtml(context.getResources().getString(
                        R.string.dynamics_comment_reply, escapeHtml(reply.userName), escapeHtml(reply.replyToUserName),
                                escapeHtml(reply.content))));
            }
            // The handler is attached only for clickable items and passes the tapped reply, unlike
            // the reply button, which passes null.
            if (item.isClickable) {
                replyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            UmengUtils.onEvent(UmengUtils.storyFeedCommentArea);
                            listener.onReplyClick(v, item, reply);
                        }
                    }
                });
            } else {
                replyView.setOnClickListener(null);
            }
        } else {
            replyView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(replyView, View.GONE);
            replyView.setOnClickListener(null);
        }
    }

    /**
     * Replaces the list contents while holding a lock on the list. Each incoming item is changed
     * in place and marked non-clickable. When a current user exists, isVideo follows from whether
     * localVideoPath is set, and for a video the localPhotoPath is reused as the cover. The name
     * and head photo are also replaced with the current user's. Null or empty input leaves the
     * list empty.
     */
    public void setItems2(List<DynamicItem> items) {
        synchronized (this.items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).isClickable = false;
                    if (Utils.getCurrentUser() != null) {
                        LogUtil.e("dynamics", "cache item: " + items.get(i).localPhotoPath);
                        LogUtil.e("dynamics", "cache item: " + items.get(i).photoUrl);
                        LogUtil.e("dyncache", "cache item:" + items.get(i).localVideoPath);
                        if (TextUtils.isEmpty(items.get(i).localVideoPath)) {
                            items.get(i).isVideo = false;
                        } else {
                            items.get(i).isVideo = true;
                            items.get(i).localVideoCover = items.get(i).localPhotoPath;
                        }
                        items.get(i).userName = Utils.getCurrentUser().userName;
                        items.get(i).headPhotoUrl = Utils.getCurrentUser().headPhoto;
                    }
                }
                this.items.addAll(items);
            }
        }
    }

    /**
     * Null stays null; otherwise TextUtils.htmlEncode turns characters such as <, > and & into
     * entities.
     */
    private static String escapeHtml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    public void setItemClickListener(DynamicsItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Casts the superclass's item, so the data given to the superclass must hold only DynamicItem
     * objects.
     */
    public DynamicItem getDynamicItem(int position) {
        return (DynamicItem) super.getItem(position);
    }

    @Override
    public Object getItem(int position) {
        return getDynamicItem(position);
    }

    /**
     * Holds the views of one inflated row, found once and reused on each rebind. It has three
     * fixed reply slots with their text views.
     */
    class ViewHolder {
        RelativeLayout videoPanel;
        FrameLayout videoContainer;
        ImageView videoPlayIcon;
        TextView videoTime;
        ImageView videoPhoto;
        ImageView headPhoto;
        TextView userName;
        TextView times;
        ImageView photo;
        TextView text;
        TextView favCount;
        ImageView favButton;
        ImageView replyButton;
        ImageView moreButton;
        View divider;
        TextView replyTitle;
        View replyView1;
        View replyView2;
        View replyView3;
        TextView replyText1;
        TextView replyText2;
        TextView replyText3;

    }

    /**
     * Handles taps on the video panel and play icon for the item captured at bind time; other view
     * ids fall through the switch unhandled.
     */
    private class OnItemClickListener implements View.OnClickListener {

        private DynamicItem item;

        public OnItemClickListener(DynamicItem item) {
            this.item = item;
        }

        @Override
        @Instrumented
        public void onClick(final View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
            case R.id.rl_dynamics_video_panel:
            case R.id.iv_dynamics_item_video_play:
                // With no network, a toast is shown and playback is not requested.
                if (!NetworkHelpers.isNetworkAvailable(context)) {
                    ToastUtil.showToast(context, "网络连接异常，请稍候再试");
                    return;
                }
                // On a non-Wi-Fi connection the user is asked first. State 0 (the "是" button)
                // plays the video, state 1 does nothing, and the dialog is dismissed in both
                // cases. The return keeps the direct call below from also firing.
                if (!NetworkHelpers.isWifiConnected(context)) {//判断是否是wifi网络
                    DialogUtils.showMessageDialog(context,"当前为移动网络，播放耗费流量，是否继续","是","否","", new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int state) {
                            switch (state){
                                case 0:
                                    if (listener != null) {
                                        listener.onVideoClick(v, item);
                                    }
                                    break;
                                case 1:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).show(null);
                    return;
                }
                if (listener != null) {
                    listener.onVideoClick(v, item);
                }
                break;
            }
        }

    }
}
