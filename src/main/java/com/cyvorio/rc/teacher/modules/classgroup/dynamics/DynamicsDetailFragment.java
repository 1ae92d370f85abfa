/*
 * Shows one class-group post, chosen by the id passed in the arguments, fills the list-item layout
 * with it, and lets the user like or unlike, comment on or delete it. onProcess runs the request
 * for a type: 0 loads the detail, 1 toggles the like and 2 deletes. onGet applies each result to
 * the views. The loaded DynamicItem is kept in a field that later like requests and click handlers
 * read. Like results are passed to DynamicsFragment through notifyFriendsDataChange so the list
 * can update its copy of the same post.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineDynamicDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineFavInfo;
import com.cyvorio.rc.teacher.modules.database.bean.DynamicItem;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.video.VideoPlayerFragment;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class DynamicsDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    private VideoView videoView;
    private TextView videoTime;
    private ImageView videoPlayIcon;
    private TextView replyTitle;
    private TextView contentText;
    /**
     * photo shows the post's image; videoPhoto, further down, holds the video thumbnail.
     */
    private ImageView photo, headPhoto, favIcon, replyIcon, moreIcon;
    private TextView userName, times, favCount;
    private RelativeLayout videoPanel;
    private ImageView videoPhoto;
    private LinearLayout replyPanel;

    /**
     * Kept so that another tap on the more icon can check isShown() before showing the delete
     * prompt again.
     */
    private CommonDialog confirmDialog = null;
    /**
     * Set once in onCreateImpl and used in every request URL and parameter set; a missing
     * "dynamicId" argument gives 0.
     */
    private long dynamicId = 0L;
    /**
     * Stays null until the detail result reaches onGet; the like request and the like handler both
     * depend on it.
     */
    private DynamicItem dynamicItem;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setEnableScroll(true);
        // Read before any view or request exists, so every onProcess call already has the id.
        dynamicId = getArguments().getLong("dynamicId");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("详情");
        // Reuses the list-item layout; it is inflated with no parent because the framework
        // receives the returned view.
        View view = View.inflate(getActivity(), R.layout.layout_dynamics_item, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        // All views are looked up here, before the first load, so onGet can write to them as soon
        // as results arrive.
        videoTime = (TextView) rootView.findViewById(R.id.tv_dynamics_item_video_time);
        headPhoto = (ImageView) rootView.findViewById(R.id.iv_dynamics_item_head_photo);
        userName = (TextView) rootView.findViewById(R.id.tv_dynamics_item_user_name);
        times = (TextView) rootView.findViewById(R.id.tv_dynamics_item_times);
        photo = (ImageView) rootView.findViewById(R.id.iv_dynamics_item_photo);
        contentText = (TextView) rootView.findViewById(R.id.tv_dynamics_item_text);
        favCount = (TextView) rootView.findViewById(R.id.tv_dynamics_item_fav_cnt);
        favIcon = (ImageView) rootView.findViewById(R.id.iv_dynamics_item_fav);
        replyIcon = (ImageView) rootView.findViewById(R.id.iv_dynamics_item_reply);
        moreIcon = (ImageView) rootView.findViewById(R.id.iv_dynamics_item_more);
        replyTitle = (TextView) rootView.findViewById(R.id.tv_dynamics_item_reply_title);
        videoPanel = (RelativeLayout) rootView.findViewById(R.id.rl_dynamics_video_panel);
        videoPhoto = (ImageView) rootView.findViewById(R.id.iv_dynamics_video_photo);
        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        videoPlayIcon = (ImageView) rootView.findViewById(R.id.iv_dynamics_item_video_play);
        replyPanel = (LinearLayout) rootView.findViewById(R.id.ll_dynamics_item_panel);
        // Starts the first load only after every view field has been assigned.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int what, Object... params) {
        switch (type) {
            // detail
            case 0:
                String getUrl = OnlineServices.getDynamicDetailUrl(dynamicId);
                DataAcquirer<OnlineDynamicDetail> getAcquirer = new DataAcquirer<>();
                return getAcquirer.acquire(getUrl, new OnlineDynamicDetail(), -1);
            // toggle like
            case 1:
                // A like cannot be sent before the detail has loaded, because the new state is
                // derived from dynamicItem.
                if (null == dynamicItem)
                    return null;
                String favUrl = OnlineServices.modifyLikeUrl();
                DataAcquirer<OnlineFavInfo> favAcquirer = new DataAcquirer<>();
                // Sends the opposite of the current state: an item with isFav true posts "0", one
                // with isFav false posts "1".
                return favAcquirer.post(favUrl, OnlineServices.buildModifyStatusParams(dynamicId + "",
                        dynamicItem.isFav ? "0" : "1"), new OnlineFavInfo());
            // delete
            case 2:
                String delUrl = OnlineServices.getDeleteDynamicUrl();
                DataAcquirer<BaseObject> delAcquirer = new DataAcquirer<>();
                // Posts only the id as a string; the result is a plain BaseObject because only
                // completion matters.
                return delAcquirer.post(delUrl, OnlineServices.getDeleteDynamicParams(dynamicId + ""), new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int type, int what, BaseObject baseObject, Object... params) {
        super.onGet(type, what, baseObject, params);
        switch (type) {
            case 0:
                // The cast depends on type 0 always returning an OnlineDynamicDetail, as built in
                // onProcess.
                DynamicItem item = ((OnlineDynamicDetail) baseObject).dynamicItem;
                // Stored before binding so that click handlers created in bindItem see the loaded
                // item.
                dynamicItem = item;
                bindItem(item);
                bindReplies(item);
                break;
            case 1:
                OnlineFavInfo onlineFavInfo = (OnlineFavInfo) baseObject;
                // The server's state and count overwrite the local ones instead of being flipped
                // locally, so the view matches the server.
                dynamicItem.isFav = onlineFavInfo.isFav;
                dynamicItem.favCount = onlineFavInfo.favCount;
                // The same visibility rule as in bindItem: a count of 3 shows "3次点赞", and a count
                // of 0 hides the label and clears it.
                if (dynamicItem.favCount > 0) {
                    favCount.setVisibility(View.VISIBLE);
                    favCount.setText(dynamicItem.favCount + "次点赞");
                } else {
                    favCount.setVisibility(View.GONE);
                    favCount.setText("");
                }
                favIcon.setSelected(dynamicItem.isFav);

                // The bundle carries the action name, the id, the new count and the new state to
                // the fragments listed in getFriendsTags.
                Bundle friendData = new Bundle();
                friendData.putString("friend_action", "friend_action_fav");
                friendData.putLong("dynamicId", dynamicId);
                friendData.putInt("doFavCnt", dynamicItem.favCount);
                friendData.putBoolean("isFav", dynamicItem.isFav);
                notifyFriendsDataChange(friendData);
                break;
            case 2:
                // When the delete response arrives, this fragment closes.
                finish();
                break;
        }
    }

    /**
     * Fills the header, media, text and like state from one item and attaches the click handlers;
     * a null item leaves the views unchanged.
     */
    private void bindItem(final DynamicItem item) {
        if (null == item) {
            return;
        }
        //回复
        replyTitle.setText("共" + item.replyCount + "条评论");
        //头像
        ImageUtil.displayRoundImage(item.headPhotoUrl, headPhoto, R.drawable.default_headphoto_img);
        //名字
        userName.setText(item.userName);
        //时间
        times.setText(DateUtils.formatRelativeTime(item.createTime, System.currentTimeMillis() / 1000));
        // Video posts hide the photo and show the thumbnail panel with its duration; image posts
        // hide the video panel.
        if (item.isVideo) {//视频
            photo.setVisibility(View.GONE);
            videoPanel.setVisibility(View.VISIBLE);
            videoTime.setText(DateUtils.formatDuration(item.videoTimeLength));
            ImageUtil.displayImage(item.videoThumbUrl, videoPhoto, R.drawable.default_headphoto_img);
            // A tap opens the player in portrait mode with the post's video URL.
            videoPanel.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Bundle args = new Bundle();
                    args.putString(VideoPlayerFragment.pathUriKey, item.videoUrl);
                    args.putBoolean(VideoPlayerFragment.landscapeExtraKey, false);
                    VideoPlayerFragment fragment = BaseUIFragment.newFragment(getActivity(), VideoPlayerFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
            });
        } else {//图片
            videoPanel.setVisibility(View.GONE);
            // The photo view is shown only when the image URL is non-empty.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                photo.setVisibility(View.VISIBLE);
                ImageUtil.displayImage(item.imageUrl, photo, R.drawable.default_headphoto_img);
            } else {
                photo.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(item.content)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(item.content);
            }
            // The handler is attached even when the photo is hidden, so it only fires when an
            // image is shown.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String localPath = item.localImagePath;
                    String httpPath = item.imageUrl;
                    String path = TextUtils.isEmpty(localPath) ? httpPath : "file://" + localPath;
                    Bundle args = new Bundle();
                    args.putString("path", path);
                    PreviewFragment fragment = BaseUIFragment.newFragment(getActivity(), PreviewFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
            });
        }
        // The handler reads the dynamicItem field, not the bound item. It logs unfav or fav based
        // on the state before the request, then starts the type 1 request.
        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dynamicItem.isFav) {
                    UmengUtils.onEvent(UmengUtils.EVENT_DYNAMIC_UNFAV);
                } else {
                    UmengUtils.onEvent(UmengUtils.EVENT_DYNAMIC_FAV);
                }
                loadData(1, 2);
            }
        });
        // Opens the comment page for this post; the id is passed as a string under "dynamic_id".
        replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtils.onEvent(UmengUtils.EVENT_DYNAMIC_REPLY);
                Bundle args = new Bundle();
                args.putString("dynamic_id", String.valueOf(dynamicId));
                DynamicsCommentFragment f = BaseUIFragment.newFragment(getActivity(), DynamicsCommentFragment.class);
                f.setArguments(args);
                showFragment(f);
            }
        });
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // which == 0 is the confirm choice and starts the type 2 delete request; the
                // dialog is dismissed for any choice.
                confirmDialog = DialogUtils.showMessageDialog(getActivity(), "提示","确认", "取消", "确定要删除动态吗?", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        if (which == 0) {
                            loadData(2, 2);
                        }
                        dialog.dismiss();
                    }
                });
                // Shows the prompt only if it was created and is not already on screen.
                if (confirmDialog != null && !confirmDialog.isShown()) {
                    confirmDialog.show(DynamicsDetailFragment.this);
                }
            }
        });
        // Mirrors the count logic in onGet so the first bind and later updates look the same.
        if (item.favCount > 0) {
            favCount.setVisibility(View.VISIBLE);
            favCount.setText(item.favCount + "次点赞");
        } else {
            favCount.setVisibility(View.GONE);
            favCount.setText("");
        }
        favIcon.setSelected(item.isFav);
    }

    /**
     * Adds one row to replyPanel for each reply, with 10dp of bottom margin and 15dp on both
     * sides. A null or empty reply list hides the title instead.
     */
    private void bindReplies(DynamicItem item) {
        if (null == item)
            return;
        if (null != item.replyList && !item.replyList.isEmpty()) {
            replyTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < item.replyList.size(); i++) {
                final ReplyItem replyItem = item.replyList.get(i);
                // New layout params are created for each row, because each row's params object is
                // handed to addView.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = UIUtils.dip2px(10);
                params.leftMargin = UIUtils.dip2px(15);
                params.rightMargin = params.leftMargin;
                View v = View.inflate(getActivity(), R.layout.layout_dynamics_item_reply, null);
                // The row is added before its text is set; the row's own findViewById works on it
                // either way.
                replyPanel.addView(v, params);
                v.setVisibility(View.VISIBLE);
                TextView txt = (TextView) v.findViewById(R.id.tv_dynamics_item_reply_txt);
                // With no reply-to user the plain comment format is used. Otherwise the reply
                // format takes both names. Both strings are passed through Html.fromHtml, with the
                // names and content escaped.
                if (TextUtils.isEmpty(replyItem.replyToUserName)) {
                    txt.setText(Html.fromHtml(getResources().getString(R.string.dynamics_comment, TextUtils.htmlEncode(replyItem.userName), TextUtils.htmlEncode(replyItem.content))));
                } else {
                    txt.setText(Html.fromHtml(getResources().getString(R.string.dynamics_comment_reply, TextUtils.htmlEncode(replyItem.userName), TextUtils.htmlEncode(replyItem.replyToUserName), TextUtils.htmlEncode(replyItem.content))));
                }
                // Every reply row opens the same comment page for this post, whichever reply was
                // tapped.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("dynamic_id", String.valueOf(dynamicId));
                        DynamicsCommentFragment f = BaseUIFragment.newFragment(getActivity(), DynamicsCommentFragment.class);
                        f.setArguments(args);
                        showFragment(f);
                    }
                });
            }
        } else {
            replyTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names the fragments that receive bundles from notifyFriendsDataChange, here the post
        // list.
        return new Class[]{DynamicsFragment.class};
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Playback is stopped only if it is running, when the fragment is destroyed.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        }
    }
}
