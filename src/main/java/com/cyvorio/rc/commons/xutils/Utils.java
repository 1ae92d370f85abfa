/*
 * Static helpers shared across the app: screen and ringer queries, reference texts for speech
 * evaluation, score-based word colouring, lookups of the logged-in user, punctuation stripping,
 * reflective view injection and installed-version lookups. It also drives the retry path after a
 * failed update. The re-download button in showUpdateFailedDialog reloads the online config and
 * registers the listener from getUpdateListener, and that UpdateConfigListener then restarts the
 * update. The two static fields cache that listener and, through a weak reference, the activity it
 * was made for.
 */
package com.cyvorio.rc.commons.xutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chivox.cube.pattern.LmText;
import com.chivox.cube.pattern.RefText;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.dialog.FrameDialog;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.database.tables.UserTable;
import com.cyvorio.rc.commons.player.question.homework.HWEnAudioQuestionView;
import com.cyvorio.rc.commons.services.config.OnlineConfigChangeListener;
import com.cyvorio.rc.commons.services.config.OnlineConfigService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    private static OnlineConfigChangeListener configListener;
    /**
     * This reference is compared only by identity, to decide whether the cached listener still
     * belongs to the requesting activity.
     */
    private static WeakReference<Activity> configListenerActivity;

    /**
     * 获取状态栏的高度
     */
    public static int getStatusBarHeight() {
        // Looks up the platform dimension by name; if it is not found, getIdentifier returns 0 and
        // the method returns 0.
        int resourceId = BaseApp.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? BaseApp.getAppContext().getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Whether the current device is a tablet
     * 当前设备是否是平板
     */
    public static boolean isLargeScreen(Context context) {
        // Only the size bits of screenLayout are compared, so both LARGE and XLARGE count as
        // large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    public static boolean isRingerNotNormal(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both silent and vibrate modes count as not normal.
        return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Wraps each reference sentence in an LmText and labels the RefText with an entrance built
     * from fixed parts and the id; for id 42 it is PAPER-000005-QT-42.
     */
    public static RefText buildRefText(List<String> refs, String id) {
        List<LmText> lmTexts = toLmTexts(refs);
        String type = "PAPER";
        String uid = "000005";
        String qids = "QT-" + id;
        String entrance = type + '-' + uid + '-' + qids;
        return new RefText(entrance, null, lmTexts, null, null);
    }

    public static List<LmText> toLmTexts(List<String> refs) {
        List<LmText> list = new ArrayList<>();
        for (String ref : refs) {
            // Every reference gets the same fixed second argument "1.0".
            list.add(new LmText(ref, "1.0"));
        }
        return list;
    }

    /**
     * QuestionStatus parses answer into scoreList, and each scored word is coloured inside content
     * by its score. A word is searched from the end of the previous match. When it is empty or not
     * found, its own beginIndex and endIndex are used instead.
     */
    public static void setHighlightedText(TextView view, String content, String answer) {
        HWEnAudioQuestionView.QuestionStatus status = new HWEnAudioQuestionView.QuestionStatus(answer);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        if (!TextUtils.isEmpty(content)) {
            int lastIndex = 0;
            // The builder already holds the original casing, and only the search uses this
            // lower-cased copy. Matching therefore ignores the case of content but not the case of
            // the scored words.
            content = content.toLowerCase();
            for (int i = 0; i < status.scoreList.size(); i++) {
                String word = status.scoreList.get(i).word;
                int start = content.indexOf(word, lastIndex);
                // lastIndex is the inclusive end of the match: "cat" found at 4 gives 6, and the
                // span then covers 4 up to 7 exclusive.
                lastIndex = start + word.length() - 1;
                if (start < 0 || TextUtils.isEmpty(word)) {
                    start = status.scoreList.get(i).beginIndex;
                    lastIndex = status.scoreList.get(i).endIndex;
                }
                // A span is set only when its exclusive end, lastIndex + 1, fits within content; a
                // negative fallback start is clamped to 0.
                if (lastIndex <= content.length() && lastIndex + 1 <= content.length()) {
                    start = start < 0 ? 0 : start;
                    style.setSpan(new ForegroundColorSpan(status.getStatusColor(status.scoreList.get(i).score)), start, lastIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            view.setText(style);
        } else {
            // Null or empty content is shown in a fixed red colour instead of being highlighted.
            view.setText(content);
            view.setTextColor(Color.parseColor("#fd5464"));
        }
    }

    public static void setScoreText(TextView view, String content, int score) {
        HWEnAudioQuestionView.QuestionStatus status = new HWEnAudioQuestionView.QuestionStatus();
        view.setText(content);
        if (!TextUtils.isEmpty(content)) {
            // Scores of 80 and above map to state 1, 55 to 79 map to 0, and anything lower maps to
            // 2; for example, 60 gives 0.
            int state = score >= 80 ? 1 : score >= 55 ? 0 : 2;
            view.setTextColor(status.getStatusColor(state));
        } else {
            view.setTextColor(Color.parseColor("#fd5464"));
        }
    }

    /**
     * 获取当前用户
     *
     * @return UserItem 当前用户
     */
    public static UserItem getCurrentUser() {
        // Returns null when no one is logged in; otherwise it finds the user row by the session
        // token.
        if (BaseApp.getUserInfo() == null) {
            return null;
        }
        return DataBaseManager.getInstance().getTable(UserTable.class).findByToken(BaseApp.getUserInfo().token);
    }

    /**
     * 获取当前用户Id
     *
     * @return 当前用户Id
     */
    public static String getCurrentUserId() {
        if (BaseApp.getUserInfo() == null) {
            return "";
        }
        // The session token serves as the user id; the result is an empty string when logged out.
        return BaseApp.getUserInfo().token;
    }

    public static int getLevelIconId(String level) {
        int lv = MathUtils.parseInt(level);
        // A level of 0 or below falls back to 1, so "3" gives icon_lv3 and "0" gives icon_lv1;
        // getIdentifier returns 0 when no such drawable exists.
        lv = lv <= 0 ? 1 : lv;
        String resIdStr = "icon_lv" + lv;
        return BaseApp.getAppContext().getResources().getIdentifier(resIdStr, "drawable", BaseApp.getAppContext().getPackageName());
    }

    /**
     * The listener is cached per activity and created again when a different activity asks for
     * it; errorCode is not used.
     */
    static OnlineConfigChangeListener getUpdateListener(final Activity activity, final int errorCode) {
        // A new listener is made when none is cached, when the cached activity has been collected,
        // or when the cached activity differs from the caller.
        if (configListener == null || configListenerActivity == null || configListenerActivity.get() != activity) {
            if (configListener != null) {
                // The listener of the earlier activity is unregistered, so it no longer reports to it.
                OnlineConfigService configService = (OnlineConfigService) BaseApp.getAppContext().getSystemService("service_config");
                configService.getObserver().removeConfigChangeListener(configListener);
            }
            configListener = new UpdateConfigListener(activity);
            configListenerActivity = new WeakReference<>(activity);
        }
        return configListener;
    }

    /**
     * Button 0 reloads the online config and registers the activity's listener, so the resulting
     * config change restarts the update through UpdateConfigListener; any button dismisses the
     * dialog.
     */
    static void showUpdateFailedDialog(final Activity activity, final int errorCode) {
        final OnlineConfigService configService = (OnlineConfigService) BaseApp.getAppContext().getSystemService("service_config");

        CommonDialogUtils.showCommonDialog(activity,
                "更新失败",
                "重新下载",
                "取消",
                "网络情况不佳\n请切换WI-FI环境",
                new CommonDialogUtils.OnDialogButtonClickListener() {
                    @Override
                    public void onButtonClick(com.cyvorio.rc.commons.xutils.FrameDialog dialog, int button) {
                        if (button == 0) {
                            configService.reload();
                            configService.getObserver().addConfigChangeListener(getUpdateListener(activity, errorCode));
                        }
                        dialog.dismiss();
                    }
                }).show(null);
    }

    /**
     * Unlike getCurrentUser, this scans every row and matches the token with equals, skipping null
     * rows and rows with empty tokens. It returns null when logged out, when the table is missing
     * or when no row matches.
     */
    public static UserItem findCurrentUserItem() {
        UserTable table = DataBaseManager.getInstance().getTable(UserTable.class);
        if (BaseApp.getUserInfo() != null) {
            String token = BaseApp.getUserInfo().token;
            if (table != null) {
                List<UserItem> users = table.queryAll();
                for (int i = 0; i < users.size(); i++) {
                    UserItem user = users.get(i);
                    if (user != null && !TextUtils.isEmpty(user.token) && user.token.equals(token)) {
                        return user;
                    }
                }
            }
        }
        return null;
    }


    public static String removePunctuation(String str) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        // This set covers ASCII and full-width punctuation but not spaces, hyphens or double
        // quotes, so "it's a-b!" becomes "its a-b".
        String tempStr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@①#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        try {

            String regex = tempStr;
            str = str.replaceAll(regex, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 通过AttachViewId注解注入布局中view.
     *
     * @param targetObject 目标对象(页面)
     * @param sourceView   目标View(根view)
     */
    public static void injectViews(Object targetObject, View sourceView) {
        try {
            // getFields returns only public fields, including inherited ones, so non-public
            // annotated fields are never injected.
            Field[] fields = targetObject.getClass().getFields();
            if (fields == null)
                return;

            for (Field field : fields) {
                if (field.isAnnotationPresent(AttachViewId.class)) {
                    AttachViewId attachViewId = field
                            .getAnnotation(AttachViewId.class);
                    int value = attachViewId.value();
                    if (value > 0) {
                        field.setAccessible(true);
                        // The field receives whatever findViewById returns for that id, which is
                        // null when the layout has no such view.
                        field.set(targetObject, sourceView.findViewById(value));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 for an empty name, a missing package list or a package that is not installed; the
     * whole installed list is scanned to find the name.
     */
    public static int getInstalledVersionCode(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        PackageManager manager = BaseApp.getAppContext().getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        if (packageInfos == null) {
            return -1;
        }
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo currentInfo = packageInfos.get(i);
            if (packageName.equals(currentInfo.packageName)) {
                return currentInfo.versionCode;
            }
        }
        return -1;
    }

}
