/*
 * Turns numeric player status codes from -1 to 8 into readable constant-style names for display or
 * logging; any other value maps to "unknown".
 */
package com.solsabex.framework.audio;

public class StatusCode {

        /**
         * Every branch assigns a name, so the initial empty string is never returned; for example,
         * 4 gives "STATUS_PLAYING" and 42 gives "unknown".
         */
        public static String getStatusName(int status) {
            String statusName = "";
            switch (status) {
                case -1:
                    statusName = "STATUS_ERROR";
                    break;
                case 0:
                    statusName = "STATUS_UNINITED";
                    break;
                case 1:
                    statusName = "STATUS_INITED";
                    break;
                case 2:
                    statusName = "STATUS_BUFFING";
                    break;
                case 3:
                    statusName = "STATUS_PREPARED";
                    break;
                case 4:
                    statusName = "STATUS_PLAYING";
                    break;
                case 5:
                    statusName = "STATUS_PAUSE";
                    break;
                case 6:
                    statusName = "STATUS_STOP";
                    break;
                case 7:
                    statusName = "STATUS_COMPLETED";
                    break;
                case 8:
                    statusName = "STATUS_RELEASE";
                    break;
                default:
                    statusName = "unknown";
                    break;
            }
            return statusName;
        }
}
