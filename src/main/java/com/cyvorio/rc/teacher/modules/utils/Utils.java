/*
 * Static helpers for the teacher app. They cover reading the logged-in user through the login
 * service, mapping homework type codes to display labels and grouping them, binding annotated view
 * fields by reflection, coloring text spans, and building URL query strings. They also probe
 * recording, storage, soft input and installed-package state, and load untransferred classes from
 * the local class table. The user-dependent helpers all go through getCurrentUser, which returns
 * null when the login service isn't available, and each of them turns that null into an empty
 * string, false or a default. The only shared state is the channel name cached by getChannelName.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.bean.FSLibClassInfo;
import com.cyvorio.rc.commons.services.SecurityService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionEnVoiceView;
import com.cyvorio.rc.teacher.modules.services.assign.GradeBookService;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Holds the channel after the first completed lookup. Even an empty result is replaced by a
     * non-empty default, so later calls return this value without asking the security service
     * again.
     */
    private static String channelName;

    /**
     * 把PreferencesController中的Integer、String、Boolean数据复制到AppPreferences中
     */
    public static void copyPreferences() {
        // Only Integer, String and Boolean values are copied. Any other stored type, such as Long,
        // Float or a string set, is only logged under the "migrate" tag and is not carried over.
        // The source preferences are only read here, so running this twice rewrites the same keys
        // with the same values.
        PreferencesController pc = PreferencesController.getDefaultInstance();
        Map<String, ?> mapStrings = pc.getPreferences().getAll();
        Iterator iterator = mapStrings.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getValue() instanceof Integer) {
                AppPreferences.setValue((String) entry.getKey(),
                        (int) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                AppPreferences.setValue((String) entry.getKey(),
                        (String) entry.getValue());
            } else if (entry.getValue() instanceof Boolean) {
                AppPreferences.setValue((String) entry.getKey(),
                        (boolean) entry.getValue());
            } else {
                LogUtil.d("migrate", "else...key = " + (String) entry.getKey() + ", value = " + entry.getValue());
            }
        }
    }

    public static UserItem getCurrentUser() {
        // Looks the login service up by name through the application context's system services.
        // When that lookup gives null, this returns null, and every caller in this class has to
        // handle a missing user.
        LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
        if (loginService == null) {
            return null;
        }
        UserItem userItem = loginService.getCurrentUser();
        return userItem;
    }

    public static String getCurrentUserId() {
        UserItem item = getCurrentUser();
        if (item == null) {
            return "";
        }
        return item.userId;
    }

    public static String getChannelName() {
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        SecurityService securityService = (SecurityService) BaseApp.getAppContext().getSystemService("com.cyvorio.security");
        channelName = securityService.getChannel(App.getAppContext());
        if (TextUtils.isEmpty(channelName)) {
            // A channel that is missing or empty falls back to a fixed default name, which is then
            // cached like a real channel.
            channelName = "Examplesoft";
        }
        return channelName;
    }

    public static boolean isVipUser() {
        // Not logged in (a null user) counts as not VIP.
        if (getCurrentUser() != null) {
            return getCurrentUser().isVip;
        }
        return false;
    }

    public static String getTypeName(String typeCode) {
        return getTypeNameWithMode(typeCode, "");
    }

    public static String getTypeNameWithMode(String typeCode, String mode) {
        if (TextUtils.isEmpty(mode)) {
            // An empty mode is replaced by the current user's subject. A subject equal to "0" or "2"
            // then changes the "30" and "14" labels.
            mode = Utils.getSubject();
        }
        // The codes are checked in order and the first matching branch wins. "13" is matched
        // through isThirteenCode, and "1000" and "1008" through isClassicPoemType. Several codes
        // share a label, for example "0" and "50", or "306" and "126". A null typeCode matches no
        // branch and falls through to the defaults at the end. Example: typeCode "30" with an
        // empty mode and a user whose subject is "0" returns the unit-review label.
        if ("2002".equals(typeCode)) {
            return "24点比赛";
        } else if ("0".equals(typeCode)) {
            return "口算练习";
        } else if ("1".equals(typeCode)) {
            return "基础训练";
        } else if ("5".equals(typeCode)) {
            return "智能练习";
        } else if ("10".equals(typeCode)) {
            return "字词练习";
        } else if ("11".equals(typeCode)) {
            return "拼音";
        } else if ("20".equals(typeCode)) {
            return "词汇";
        } else if ("21".equals(typeCode)) {
            return "听说练习";
        } else if ("22".equals(typeCode)) {
            return "句型";
        } else if ("23".equals(typeCode) || "24".equals(typeCode)) {
            return "朗读背诵";
        } else if ("31".equals(typeCode)) {
            return "专题训练";
        } else if ("12".equals(typeCode)) {
            return "诗词练习";
        } else if ("30".equals(typeCode)) {
            if (TextUtils.equals(mode, "0")) {
                return "单元复习";
            } else {
                return "复习巩固";
            }
        } else if (Utils.isThirteenCode(typeCode)) {
            return "日常练习";
        } else if ("3".equals(typeCode)) {
            return "分步解题";
        } else if ("14".equals(typeCode) && TextUtils.equals(mode, "2")) {
            return "随堂练";
        } else if ("14".equals(typeCode)) {
            return "日常练习";
        } else if ("35".equals(typeCode)) {
            return "课前预习";
        } else if ("36".equals(typeCode)) {
            return "听说";
        } else if ("39".equals(typeCode)) {
            return "课后习题";
        } else if ("37".equals(typeCode)) {
            return "强化训练";
        } else if ("40".equals(typeCode)) {
            return "纸质口算";
        } else if ("306".equals(typeCode)) {
            return "期中复习";
        } else if ("307".equals(typeCode)) {
            return "期末复习";
        } else if ("305".equals(typeCode)) {
            return "单元小测";
        } else if ("40".equals(typeCode)) {
            return "纸质口算";
        } else if ("34".equals(typeCode)) {
            return "猜字谜";
        } else if ("38".equals(typeCode)) {
            return "情景对话";
        } else if ("18".equals(typeCode)) {
            return "视频精练";
        } else if ("50".equals(typeCode)) {
            return "口算练习";
        } else if ("48".equals(typeCode)) {
            return "听写";
        } else if ("47".equals(typeCode)) {
            return "趣味配音";
        } else if ("49".equals(typeCode)) {
            return "自由组题";
        } else if (Utils.isClassicPoemType(typeCode)) {
            return "精选古诗";
        } else if ("3001".equals(typeCode)) {
            return "自然拼读";
        } else if ("1055".equals(typeCode)) {
            return "能力调研";
        } else if ("1062".equals(typeCode)) {
            return "日常练习";
        } else if ("3002".equals(typeCode)) {
            return "单元检测";
        } else if ("3003".equals(typeCode)) {
            return "期中检测";
        } else if ("3004".equals(typeCode)) {
            return "期末检测";
        } else if ("3005".equals(typeCode)) {
            return "在线听写";
        } else if ("3006".equals(typeCode) || "3009".equals(typeCode)) {
            return "纸质听写";
        } else if ("3007".equals(typeCode)) {
            return "单词英雄";
        } else if ("1003".equals(typeCode)) {
            return "文学园地";
        } else if (TextUtils.equals(typeCode, "127")) {
            return "期末复习";
        } else if (TextUtils.equals(typeCode, "126")) {
            return "期中复习";
        } else if ("2003".equals(typeCode)) {
            return "数独比赛";
        } else if (TextUtils.equals(mode, "2")) {
            return "课后巩固";
        }
        return "综合训练";
    }

    public static String getCurrentUserName() {
        UserItem item = getCurrentUser();
        if (item == null) {
            return "";
        }
        return item.userName;
    }

    /**
     * Binds each public field (getFields, so inherited public fields too, but no non-public ones)
     * that carries AttachViewId to view.findViewById of its id. Ids of zero or less are skipped. A
     * reflection failure, such as a field whose type doesn't accept the found view, is printed and
     * ends the loop, so later fields stay unbound.
     */
    public static void injectViews(Object obj, View view) {
        try {
            Field[] fields = obj.getClass().getFields();
            if (fields == null) {
                return;
            }
            for (Field field : fields) {
                if (field.isAnnotationPresent(AttachViewId.class)) {
                    AttachViewId attachViewId = field
                            .getAnnotation(AttachViewId.class);
                    int id = attachViewId.value();
                    if (id > 0) {
                        field.setAccessible(true);
                        field.set(obj, view.findViewById(id));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike injectViews, this reads the fields declared by the given class, private ones
     * included, but none from its superclasses. fragment.getView() must already be non-null when
     * this runs; otherwise the resulting exception is caught and printed, and no further fields
     * are bound.
     */
    public static void injectFragmentViews(Class<?> cl, BaseUIFragment fragment) {
        try {
            Field[] fields = cl.getDeclaredFields();
            if (fields == null) {
                return;
            }
            for (Field field : fields) {
                if (field.isAnnotationPresent(AttachViewId.class)
                        && field.isAnnotationPresent(AttachViewId.class)) {
                    AttachViewId attachViewId = field
                            .getAnnotation(AttachViewId.class);
                    int id = attachViewId.value();
                    if (id > 0) {
                        field.setAccessible(true);
                        field.set(fragment, fragment.getView().findViewById(id));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 高亮显示单词
     */
    public static void setHighlightedText(TextView tv, String correctAnswer, String voiceValue) {
        // Built from voiceValue. Its scoreBeans list and getScoreColor drive all the coloring
        // below.
        QuestionEnVoiceView.QuestionStatus status = new QuestionEnVoiceView.QuestionStatus(voiceValue);
        SpannableStringBuilder style = new SpannableStringBuilder(correctAnswer);
        // A null or empty answer leaves the TextView untouched.
        if (!TextUtils.isEmpty(correctAnswer)) {
            String voiceName = correctAnswer.toLowerCase();
            // With no scores, the whole lower-cased answer is shown in one fixed red color instead
            // of per-word spans.
            if (status.scoreBeans.isEmpty()) {
                tv.setText(voiceName);
                tv.setTextColor(Color.parseColor("#fd5464"));
            } else {
                // Words are searched in the lower-cased copy, and startIndex moves forward after
                // each match, so each bean lands on a later occurrence. Example: "a cat, a dog"
                // with beans "cat" then "a": "cat" spans 2..4, startIndex becomes 4, and "a" is
                // found at 7 rather than the "a" inside "cat".
                int startIndex = 0;
                for (int i = 0; i < status.scoreBeans.size(); i++) {
                    QuestionEnVoiceView.EnScoreBean bean = status.scoreBeans.get(i);
                    String wordText = bean.text;
                    int begin = voiceName.indexOf(wordText, startIndex);
                    int end = begin + wordText.length() - 1;
                    startIndex = end;
                    // If the word isn't found from startIndex, or its text is empty, the bean's
                    // own beginIndex and endIndex are used instead. Here end is inclusive, which
                    // is why setSpan gets end + 1.
                    if (begin < 0 || TextUtils.isEmpty(wordText)) {
                        begin = bean.beginIndex;
                        end = bean.endIndex;
                        startIndex = end;
                    }
                    // Spans that would run past the text are skipped, because setSpan throws on an
                    // end beyond the builder's length.
                    if (end > voiceName.length() || (end + 1) > voiceName.length())
                        continue;
                    if (begin < 0) {
                        begin = 0;
                    }
                    ForegroundColorSpan clickSpan = new ForegroundColorSpan(status.getScoreColor(status.scoreBeans.get(i).score));
                    style.setSpan(clickSpan, begin, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The spans sit on the original-case answer, while the indices came from the
                // lower-cased copy.
                tv.setText(style);
            }
        }
    }

    /**
     * Keys and values are appended as given, without URL encoding, in the map's iteration order. A
     * null or empty map returns the URL unchanged.
     */
    public static String appendQueryParams(String url, Map<String, String> params) {
        if (params == null || params.size() <= 0) {
            return url;
        }
        String retUrl = "";
        int index = url.lastIndexOf("?");
        if (index == -1) {
            boolean start = true;
            StringBuffer buffer = new StringBuffer(url);
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                if (start) {
                    buffer.append("?");
                    start = false;
                } else {
                    buffer.append("&");
                }
                buffer.append(entry.getKey()).append("=").append(entry.getValue());
            }
            retUrl = buffer.toString();
        } else {
            String[] split = url.split("\\?");
            if (split != null && split.length >= 2) {
                boolean start = true;
                StringBuffer buffer = new StringBuffer(split[0]);
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    if (start) {
                        buffer.append("?");
                        start = false;
                    } else {
                        buffer.append("&");
                    }
                    buffer.append(entry.getKey()).append("=").append(entry.getValue());
                }
                buffer.append("&").append(split[1]);
                retUrl = buffer.toString();
            } else {
                boolean start = true;
                StringBuffer buffer = new StringBuffer(split[0]);
                Set<Map.Entry<String, String>> entries = params.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    if (start) {
                        buffer.append("?");
                        start = false;
                    } else {
                        buffer.append("&");
                    }
                    buffer.append(entry.getKey()).append("=").append(entry.getValue());
                }
                retUrl = buffer.toString();
            }
        }
        return retUrl;
    }

    /**
     * 返回SD卡是否插入并可用
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 检测是否可录音
     *
     * @return true 可以录音 false 不可录音或者被禁止录音
     */
    public static boolean canRecordAudio(Context appContext) {
        // Probes by actually starting a 44.1 kHz stereo 16-bit microphone recording. The result is
        // false whenever the record doesn't reach the recording state, including when
        // startRecording throws IllegalStateException, which is caught.
        boolean ret = true;
        int audioSource = MediaRecorder.AudioSource.MIC;
        int sampleRate = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioRecord mAudioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The AudioRecord is released on both paths, so the microphone is not held after the
        // probe.
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.release();
            ret = false;
        } else {
            mAudioRecord.stop();
            mAudioRecord.release();
            ret = true;
        }
        return ret;
    }

    /**
     * Only the number of answers is used, not their contents. One blank marker is emitted per
     * answer, with ids counting up from 1. Example: two answers give two #{...}# markers with ids
     * 1 and 2.
     */
    public static String buildBlankPlaceholders(List<Answer> answers) {
        if (answers == null || answers.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (int i = 0, size = answers.size(); i < size; i++) {
            sb.append("#{\"type\":\"blank\",\"id\":" + (++index) + ",\"class\":\"fillin\",\"size\": 26}#");
        }
        return sb.toString();
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (activity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 判断微信是否可用
     *
     * @param context
     *            上下文
     * @return 微信是否可用
     */
    public static boolean isWeChatInstalled(final Context context) {
        // Scans the installed packages for an exact package-name match. A null list or no match
        // gives false.
        List<PackageInfo> packageInfoList = context.getPackageManager()
                .getInstalledPackages(0);
        if (null != packageInfoList) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                if (packageInfoList.get(i).packageName
                        .equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 用户名至少6位，只包含数字、英文、下划线或中划线
     */
    public static boolean isValidUsername(String username){
        // Matches six or more letters, digits, underscores or hyphens with nothing else. Example:
        // "abc_12" passes, "abc12" is too short, and "abc 123" fails on the space.
        Pattern patten = Pattern.compile("^[a-zA-Z0-9_-]{6,}$");
        return patten.matcher(username).matches();
    }

    /**
     * TextUtils.equals treats null as unequal to "13", so isThirteenCode(null) is false and
     * isNotThirteenCode(null) is true.
     */
    public static boolean isThirteenCode(String typecode){
        return TextUtils.equals("13",typecode);
    }
    public static boolean isNotThirteenCode(String typecode){
        return !TextUtils.equals("13",typecode);
    }
    /**
     * 根据年级判断年级代码
     */
    public static String gradeToNumber(String grade) {
        // Matching is exact and case-sensitive. Unknown names, other casings and null all give
        // "0".
        String number = "0";
        if (TextUtils.equals("FirstGrade", grade)) {
            number = "1";
        } else if (TextUtils.equals("SecondGrade", grade)) {
            number = "2";
        } else if (TextUtils.equals("ThirdGrade", grade)) {
            number = "3";
        } else if (TextUtils.equals("FourthGrade", grade)) {
            number = "4";
        } else if (TextUtils.equals("FifthGrade", grade)) {
            number = "5";
        } else if (TextUtils.equals("SixthGrade", grade)) {
            number = "6";
        }
        return number;
    }

    public static boolean isClassicPoemType(String type) {
        return "1000".equals(type) || "1008".equals(type);
    }


    /**
     * 获取班级信息列表
     */
    public static ArrayList<FSLibClassInfo> getClassInfoList() {

        ArrayList<FSLibClassInfo> classInfoList = new ArrayList<>();

        //得到班级信息
        ClassTable classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        // Only rows with transfer_state "0" are read, the same filter getClassList uses. Each row
        // is copied into a new FSLibClassInfo with only its id, name and code. A null or empty
        // query result gives an empty list, not null.
        List<ClassItem> apiClassItems = classTable.query("transfer_state=?", new String[]{"0"}, null);

        if (apiClassItems != null && apiClassItems.size() > 0) {
            for (int i = 0; i < apiClassItems.size(); i++) {
                ClassItem apiClassItem = apiClassItems.get(i);
                FSLibClassInfo classInfo = new FSLibClassInfo();
                classInfo.classId = apiClassItem.classId;
                classInfo.name = apiClassItem.className;
                classInfo.code = apiClassItem.classCode;


                classInfoList.add(classInfo);
            }
        }
        return classInfoList;
    }


    /**
     * 判断年级教材信息是否设置
     * @param context
     * @return true表示未设置
     */
    public static boolean isBookUnset(Context context) {
        // Asks the grade-book service for the default book for "2". A null book gives false, so
        // the method returns true only for a book whose id is "0".
        GradeBookService gradeBookService = (GradeBookService) context.getSystemService("grade_book_svr");
        BookItem bookItem = gradeBookService.getDefaultBook("2");//默认教材
        if(bookItem ==null){
            return false;
        }
        return TextUtils.equals(bookItem.bookId, "0");
    }

    /**
     * 当前用户的任教学科，未登录为空串
     */
    public static String getSubject() {
        UserItem item = getCurrentUser();
        return item == null ? "" : item.subject;
    }

    /**
     * 未转交的班级列表
     */
    public static ArrayList<ClassItem> getClassList() {
        ClassTable classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
        List<ClassItem> items = classTable.query("transfer_state=?", new String[]{"0"}, null);
        // Wraps the rows in a new ArrayList, and turns a null query result into an empty list.
        return items == null ? new ArrayList<ClassItem>() : new ArrayList<>(items);
    }

    /**
     * text中出现的word标红显示
     */
    public static void highlightText(TextView tv, String text, String word) {
        // A null text is shown as empty.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(word)) {
            // Matching is case-sensitive and non-overlapping, because each new search starts after
            // the previous match. Example: text "aaaa" with word "aa" colors 0..2 and 2..4.
            int index = text.indexOf(word);
            while (index >= 0) {
                builder.setSpan(new ForegroundColorSpan(Color.RED), index, index + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = text.indexOf(word, index + word.length());
            }
        }
        tv.setText(builder);
    }

    public static boolean isActivityValid(Activity activity) {
        // False for null, finishing or destroyed activities, so callers can skip UI work on an
        // activity that is going away.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * 未通过教师认证（认证状态2为通过）时布置作业受限
     */
    public static boolean isAssignLimited() {
        UserItem item = getCurrentUser();
        // A logged-out user is not limited. Only a logged-in user whose state is not 2 is limited.
        return item != null && item.authenticationState != 2;
    }

    /**
     * 新版英语预览，默认打开
     */
    public static boolean isNewPreviewEnabled(Context context) {
        // Reads the flag from AppPreferences and defaults to true when the key was never stored.
        return AppPreferences.getBoolean("new_preview_enabled", true);
    }

    /** 阅读作业 */
    public static boolean isReadingType(String type) {
        return "1001".equals(type);
    }

    public static boolean isReadingType(int type) {
        // Converts with String.valueOf, so 1001 and "1001" give the same answer.
        return isReadingType(String.valueOf(type));
    }

    public static boolean isReadingCategory(String category) {
        // Substring checks, case-sensitive, so "Reading" alone does not match.
        return category != null && (category.contains("reading") || category.contains("阅读"));
    }

    /** 诗词练习和精选古诗 */
    public static boolean isPoemType(String type) {
        return "12".equals(type) || isClassicPoemType(type);
    }

    /** 口算、比赛类作业没有知识点 */
    public static boolean isHideKnowledgeType(String type) {
        // These are the codes that getTypeNameWithMode labels as mental arithmetic ("0", "50") and
        // paper arithmetic ("40"), plus the two competitions ("2002", "2003").
        return "0".equals(type) || "40".equals(type) || "50".equals(type) || "2002".equals(type) || "2003".equals(type);
    }

    /** 以链接打开的作业：文学园地和能力调研 */
    public static boolean isLinkHomework(String type) {
        return "1003".equals(type) || "1055".equals(type);
    }

    /** 按题型分段出结果的作业：听说、强化训练、课后习题 */
    public static boolean isSectionQuestionType(String type) {
        return "36".equals(type) || "37".equals(type) || "39".equals(type);
    }
}
