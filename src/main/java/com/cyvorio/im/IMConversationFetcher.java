/*
 * Resolves display names and avatars for user or group ids. A lookup goes through layers in order:
 * the group list last loaded by ConversationLoader, then the static LRU profile cache, then the
 * profile database table, and finally a network fetch on a thread pool. The fetched result is
 * written back to cache and table before the view is updated on the UI thread. A hit in the table
 * is copied into the cache, so the next lookup for that id stops there.
 */
package com.cyvorio.im;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.database.IMProfileTable;
import com.cyvorio.im.database.OnLineIMChatGroupListInfo;
import com.cyvorio.im.utils.DefaultAvatarUtils;
import com.cyvorio.im.widgets.DIYWXLayoutManager;
import com.cyvorio.im.widgets.DingDefaultImageView;
import com.cyvorio.im.widgets.RoundedBitmapDisplayer;
import com.othershe.combinebitmap.CombineBitmap;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM服务ConversationFetcher实现类。 提供会话列表查询，用户资料查询功能。
 * <p/>
 * 实现静态变量profileCache用于缓存已查询过的用户资料，避免重复查询。
 */
public class IMConversationFetcher {
    /**
     * 获取会话的回调接口。异步返回会话列表。
     */
    public interface OnLoadConversationsCallBack {
        /**
         * 会话加载完成后的回调
         *
         * @param conversations IMConversation类的List
         */
        void onSuccess(List<IMConversation> conversations);

        /**
         * 会话加载失败的回调
         *
         * @param e 错误信息Exception
         */
        void onError(Exception e);
    }

    /**
     * Shared by every caller and by the callback classes in this package. It holds at most 100
     * profiles keyed by username and evicts the least recently used one when a new entry would
     * exceed that.
     */
    static final LruCache<String, IMProfile> profileCache = new
            LruCache<String, IMProfile>(100);
    private static IMConversationFetcher instance;
    /**
     * Creates threads on demand and reuses idle ones, so each network profile fetch runs off the
     * caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    IMService imService = (IMService) BaseApp.getAppContext().getSystemService("service_im");
    IMProfileTable profileTable = DataBaseManager.getInstance().getTable(IMProfileTable.class);

    @SuppressLint("WrongConstant")
    private IMConversationFetcher() {

    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static IMConversationFetcher getInstance() {
        if (instance == null) {
            instance = new IMConversationFetcher();
        }
        return instance;
    }

    /**
     * Null until ConversationLoader gets an available response, so both group lookups return null
     * before then.
     */
    OnLineIMChatGroupListInfo groupListInfo;
    /**
     * 通过群id获取群名
     */
    public String getGroupName(String userId) {
        // Returns the groupName of the groupMap entry for the id, or null when no list is loaded
        // or the id has no entry.
        if(groupListInfo != null && groupListInfo.groupMap.get(userId)!= null){
            return groupListInfo.groupMap.get(userId).groupName;
        }
        return null;
    }

    /**
     * 通过群id获取群头像
     */
    public String getGroupAvatar(String userId) {
        // Same lookup as getGroupName, but it returns groupAvatar.
        if(groupListInfo != null && groupListInfo.groupMap.get(userId)!= null){
            return groupListInfo.groupMap.get(userId).groupAvatar;
        }
        return null;
    }

    /**
     * Writes prefix + name + suffix into view, so prefix "[", name "Ann" and suffix "]" give
     * "[Ann]". A group name wins. Otherwise a cached or stored profile counts only if its nickname
     * is non-empty. If neither counts, a network fetch runs, and an empty fetched nickname or a
     * fetch error yields defaultName instead.
     */
    public synchronized void setNickNameText(final String userId, TextView view, final String prefix, final String suffix, final String defaultName) {
        if(!TextUtils.isEmpty(getGroupName(userId))){
            view.setText(prefix+getGroupName(userId)+suffix);
            return;
        }
        final IMProfile cache = profileCache.get(userId);
        if (cache != null && !TextUtils.isEmpty(cache.nickname)) {
            final IMProfile profile = cache;
            LogUtil.e("imService", "loadUserNickName " + profile.toString());
            if (view != null) {
                if (!TextUtils.isEmpty(profile.nickname)) {
                    view.setText(prefix+profile.nickname+suffix);
                } else {
                    view.setText(prefix+defaultName+suffix);
                }
            }
            return;
        }
        // The table query runs on the caller's thread while this object's lock is held.
        final IMProfile dbProfile = profileTable.queryByUsername(userId);
        if (dbProfile != null && !TextUtils.isEmpty(dbProfile.nickname)) {
            final IMProfile profile = dbProfile;
            if (!TextUtils.isEmpty(dbProfile.nickname)) {
                view.setText(prefix+profile.nickname+suffix);
            } else {
                view.setText(prefix+defaultName+suffix);
            }
            profileCache.put(userId, dbProfile);
            return;
        }

        // The fetch finishes on an executor thread, where the profile is stored. Only the text
        // update is posted to the UI thread, and by then this method has already returned.
        IMUserFetcherRunnable runnable = new IMUserFetcherRunnable(userId, new IMProfileFetcherCallback() {
            @Override
            public void onSuccess(final IMProfile profile) {
                profileCache.put(profile.username, profile);
                profileTable.replaceProfile(profile);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("imService", "loadUserNickName " + profile.nickname);
                        if (view != null) {
                            if (!TextUtils.isEmpty(profile.nickname)) {
                                view.setText(prefix+profile.nickname+suffix);
                            } else {
                                view.setText(prefix+defaultName+suffix);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setText(prefix+defaultName+suffix);
                        }
                    }
                });
            }
        });
        executor.execute(runnable);
    }

    /**
     * Same as setNickNameText with empty prefix and suffix.
     */
    public synchronized void setNickName(String userId, TextView view, String defaultName) {
        setNickNameText(userId,view,"","",defaultName);
    }

    /**
     * Sets the avatar for the id by trying the group avatar, then cache, table and network; a
     * stored profile counts only if its photoUrl is non-empty. The group path is posted to the UI
     * thread, while the cache and table paths load at once on the calling thread. Every image path
     * uses a 4 dp rounded displayer with resId.
     */
    public synchronized void loadAvatar(final String userId, final DingDefaultImageView view, final int resId) {
        if (!TextUtils.isEmpty(getGroupAvatar(userId))) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        ImageFetcher.getInstance().loadImage(getGroupAvatar(userId),new RoundedBitmapDisplayer(view.getImageView(), UIUtils.dip2px(4f)), resId);
                    }
                }
            });
            return;
        }

        final IMProfile cache = profileCache.get(userId);
        if (cache != null && !TextUtils.isEmpty(cache.photoUrl)) {

            if (view != null) {
                view.setImageMode(true);
                ImageFetcher.getInstance().loadImage(cache.photoUrl, new RoundedBitmapDisplayer(view.getImageView(), UIUtils.dip2px(4f)), resId);
            }

            return;
        }

        final IMProfile dbProfile = profileTable.queryByUsername(userId);
        if (dbProfile != null && !TextUtils.isEmpty(dbProfile.photoUrl)) {

            if (view != null) {
                view.setImageMode(true);
                ImageFetcher.getInstance().loadImage(dbProfile.photoUrl, new RoundedBitmapDisplayer(view.getImageView(), UIUtils.dip2px(4f)), resId);
            }

            // Promoting the table hit lets the next call for this id be answered from memory.
            profileCache.put(userId, dbProfile);
            return;
        }

        IMUserFetcherRunnable runnable = new IMUserFetcherRunnable(userId, new IMProfileFetcherCallback() {
            @Override
            public void onSuccess(final IMProfile profile) {
                profileCache.put(profile.username, profile);
                profileTable.replaceProfile(profile);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            // A fetched profile without a photo switches the view to text mode and
                            // shows a default name derived from the nickname.
                            if (TextUtils.isEmpty(profile.photoUrl)) {
                                view.setImageMode(false);
                                view.setDefaultText(DefaultAvatarUtils.getAvatarName(profile.nickname));
                            } else {
                                view.setImageMode(true);
                                // Same corner radius and placeholder as the other paths.
                                ImageFetcher.getInstance().loadImage(profile.photoUrl, new RoundedBitmapDisplayer(view.getImageView(), UIUtils.dip2px(4f)), resId);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError() {
                // On failure nothing is cached, so the next call for this id fetches again.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            ImageFetcher.getInstance().loadImage("", new RoundedBitmapDisplayer(view.getImageView(), UIUtils.dip2px(4f)), resId);
                        }
                    }
                });
            }
        });
        executor.execute(runnable);
    }

    /**
     * Builds a combined bitmap into view with a DIYWXLayoutManager, size 15, a gap of 2 in colour
     * #E8E8E8, and the default head photo resource as its image source.
     */
    final void showCombinedAvatar(ImageView view, IMProfile profile) {
        CombineBitmap.init(view.getContext())
                .setLayoutManager(new DIYWXLayoutManager(view.getContext(), 5))
                .setSize(15)
                .setGap(2)
                .setGapColor(Color.parseColor("#E8E8E8"))
                .setResourceIds(R.drawable.default_headphoto)
                .setImageView(view).build();

    }

    /**
     * Returns the cached or stored nickname as it is, even when empty, and otherwise falls back to
     * the id itself, so an unknown "u42" returns "u42". Unlike the view setters, it never fetches
     * from the network.
     */
    public String getNickName(String userId) {
        final IMProfile cache = profileCache.get(userId);
        if (cache != null) {
            return cache.nickname;
        }
        IMProfile dbProfile = profileTable.queryByUsername(userId);
        if (dbProfile != null) {
            profileCache.put(userId, dbProfile);
            return dbProfile.nickname;
        }
        return userId;
    }
}
