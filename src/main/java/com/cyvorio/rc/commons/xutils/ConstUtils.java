/*
 * Holds a shared bundle key for the subject type and empty nested grouping classes.
 */
package com.cyvorio.rc.commons.xutils;

public class ConstUtils {

    public static String subjectTypeKey = "bundle_args_subject_type";

    public class Web{
    }

    public class BukeListening{
    }

    public class Adventure{
    }

}
