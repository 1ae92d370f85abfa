// Stand-in for yunzhisheng's offline oral-evaluation engine (a native engine, not rebuilt here). Every call
// reports that the engine is missing, so the SDK falls back as it does when the engine fails.
package cn.yunzhisheng;

import com.altemex.edu.oraleval.sdk.sep15.IOralEvalSDK;

public class oralEdu {
    /** The code every call returns: no engine. */
    private static final int NO_ENGINE = -1;

    public static int init(String workingDir, short flags) {
        return NO_ENGINE;
    }

    public static int start(String mode, String text, String workingDir) {
        return NO_ENGINE;
    }

    public static int recognize(byte[] pcm, int length) {
        return NO_ENGINE;
    }

    public static int stop() {
        return NO_ENGINE;
    }

    public static String getResult() {
        return null;
    }

    public static void release() {
    }

    public static IOralEvalSDK.OfflineSDKError getError(int code) {
        return code == 0 ? IOralEvalSDK.OfflineSDKError.NOERROR : IOralEvalSDK.OfflineSDKError.UNKNOWN;
    }
}
