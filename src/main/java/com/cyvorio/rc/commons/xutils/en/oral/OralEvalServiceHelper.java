/*
 * Chooses which voice-evaluation service answers oral-evaluation calls and holds the details of
 * the current attempt. Each subject's default engine is stored in preferences under
 * "oral_eval_default_engine_" plus the subject, and read back as 0 when nothing has been saved.
 * After an error, a switch call sets one shared flag, so every lookup uses the other engine until
 * prepare clears it. Service lookups go by system-service name and fall back to the default
 * service when the extended one is not registered. The context setters only store values on the
 * shared instance.
 */
package com.cyvorio.rc.commons.xutils.en.oral;

import android.app.Activity;
import android.content.Context;

import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.solsabex.framework.utils.AppPreferences;

/**
 * 口语评测引擎的选择：每个学科有在线配置的默认引擎（0 为 vox_eval_srv，1 为扩展引擎 vox_eval_extend_srv），
 * 评测出错时可切换到另一个引擎，直到下一次 prepare。也记录本次评测的上下文（作业、题型、次数等）。
 */
public class OralEvalServiceHelper {

    public static final int SUBJECT_CHINESE = 1;
    public static final int SUBJECT_ENGLISH = 2;

    private static final int ENGINE_DEFAULT = 0;
    private static final int ENGINE_EXTEND = 1;

    /**
     * Lazily created by getInstance and shared by every caller, so the switch flag and context
     * fields are global state.
     */
    private static OralEvalServiceHelper instance;

    /** 本轮是否因出错切换过引擎 */
    public boolean isEngineSwitched;

    /**
     * Set by prepare, bindActivity and initEvalServices; isEvaluating reports false while it is
     * still null.
     */
    private Activity activity;
    private String homeworkId;
    private String cachePath;
    private String evalId;
    private String evalType;
    private String switchedFlag;
    private String errorCode;
    private String lastEvalText;
    private int questionType;
    private int subject;
    private int recordCount;
    private int retryCount;
    private int wordCount;

    public static OralEvalServiceHelper getInstance() {
        if (instance == null) {
            instance = new OralEvalServiceHelper();
        }
        return instance;
    }

    /** 保存学科的默认引擎 */
    public void saveDefaultEngine(int subject, int engineType) {
        AppPreferences.setValue("oral_eval_default_engine_" + subject, engineType);
    }

    private int getDefaultEngine(int subject) {
        // With no stored value, ENGINE_DEFAULT is returned, so a subject never configured uses
        // "vox_eval_srv".
        return AppPreferences.getInt("oral_eval_default_engine_" + subject, ENGINE_DEFAULT);
    }

    /** 学科当前使用的引擎：默认引擎，切换过时为另一个 */
    private int getCurrentEngine(int subject) {
        int engine = getDefaultEngine(subject);
        if (isEngineSwitched) {
            // One flag covers both subjects: switching for English also flips Chinese. For
            // example, a stored default of 1 with the flag set gives engine 0.
            engine = engine == ENGINE_EXTEND ? ENGINE_DEFAULT : ENGINE_EXTEND;
        }
        return engine;
    }

    private VoxEvalService getService(Context context, int engine) {
        VoxEvalService service = null;
        // Only ENGINE_EXTEND asks for the extended service; any other number goes straight to the
        // default name.
        if (engine == ENGINE_EXTEND) {
            service = (VoxEvalService) context.getSystemService("vox_eval_extend_srv");
        }
        // Covers both an unregistered extended service and a non-extended engine, so the extended
        // engine silently falls back to "vox_eval_srv".
        if (service == null) {
            service = (VoxEvalService) context.getSystemService("vox_eval_srv");
        }
        return service;
    }

    // ---------------- 取评测服务 ----------------

    public VoxEvalService getEvalService(Activity activity) {
        return getService(activity, getCurrentEngine(SUBJECT_ENGLISH));
    }

    /**
     * Ignores the switch flag, so this returns the configured engine even after a switch.
     */
    public VoxEvalService getDefaultEvalService(Activity activity) {
        return getService(activity, getDefaultEngine(SUBJECT_ENGLISH));
    }

    public VoxEvalService getCnEvalService(Activity activity) {
        return getService(activity, getCurrentEngine(SUBJECT_CHINESE));
    }

    public VoxEvalService switchEnEngine(Activity activity) {
        // The flag stays set until prepare runs, so later getEvalService and getCnEvalService
        // calls keep returning the other engine.
        isEngineSwitched = true;
        return getEvalService(activity);
    }

    public VoxEvalService switchCnEngine(Activity activity) {
        isEngineSwitched = true;
        return getCnEvalService(activity);
    }

    public boolean isSwitched() {
        return isEngineSwitched;
    }

    /** 英语当前用的是否是扩展（云端）引擎 */
    public boolean isCloudVoiceEngine() {
        // True only when the resolved engine number is 1, even if getService would fall back to
        // the default service for it.
        return getCurrentEngine(SUBJECT_ENGLISH) == ENGINE_EXTEND;
    }

    public boolean isEvaluating() {
        return activity != null && getEvalService(activity).isRecording();
    }

    // ---------------- 初始化 ----------------

    /** 新一轮作答：绑定页面，回到默认引擎 */
    public void prepare(Activity activity) {
        bindActivity(activity);
        // Resets the attempt state, so the next lookup uses the stored default engine again and
        // the counters and last text start empty.
        isEngineSwitched = false;
        retryCount = 0;
        recordCount = 0;
        lastEvalText = null;
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    /** 初始化英语当前引擎，返回是否可用 */
    public boolean init(Context context) {
        // Only the English engine is initialised here; init is called only when the service
        // reports it is not yet initialised.
        VoxEvalService service = getService(context, getCurrentEngine(SUBJECT_ENGLISH));
        if (!service.isInitialized()) {
            service.init(context);
        }
        return service.isRecording();
    }

    /** 两个引擎都初始化 */
    public void initEvalServices(Activity activity) {
        bindActivity(activity);
        // Walks both engine numbers; when the extended service is missing, the default service is
        // looked up twice but initialised only once.
        for (int engine : new int[]{ENGINE_DEFAULT, ENGINE_EXTEND}) {
            VoxEvalService service = getService(activity, engine);
            if (!service.isInitialized()) {
                service.init(activity);
            }
        }
    }

    /** 是否有可用的评测引擎 */
    public boolean isAnyEvalRunning(Context context) {
        // Checks initialisation only, not whether recording is in progress.
        return getService(context, ENGINE_DEFAULT).isInitialized() || getService(context, ENGINE_EXTEND).isInitialized();
    }

    // ---------------- 评测上下文 ----------------

    public void reportEngineChange(String errorId) {
        // Writes the same field as setErrorCode, so whichever of the two runs last wins.
        this.errorCode = errorId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setEvalId(String evalId) {
        this.evalId = evalId;
    }

    public void setEvalType(String evalType) {
        this.evalType = evalType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public void setSwitchedFlag(String switchedFlag) {
        this.switchedFlag = switchedFlag;
    }

    /** 评测引擎回调的码：0 为成功，其余都是使录音结束的错误码 */
    public static boolean isErrorCode(int code) {
        // Any non-zero value, negative ones included, counts as an error.
        return code != 0;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public String getLastEvalText() {
        return lastEvalText;
    }

    public void setLastEvalText(String lastEvalText) {
        this.lastEvalText = lastEvalText;
    }
}
