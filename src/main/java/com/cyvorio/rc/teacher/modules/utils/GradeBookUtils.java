/*
 * Maps numeric study-mode and review-type codes to the English names used as keys; each lookup is
 * a plain switch.
 */
package com.cyvorio.rc.teacher.modules.utils;

public class GradeBookUtils {

    public static String getStudyModeName(int mode) {
        // Any code not listed, such as 2 or 0, falls through every case and returns the empty
        // string rather than null.
        String modeName = "";
        switch (mode) {
            case 1:
                modeName = "daily";
                break;
            case 11:
                modeName = "preview";
                break;
            case 22:
                modeName = "listen";
                break;
            case 33:
                modeName = "holiday";
                break;
        }
        return modeName;
    }

    public static String getReviewTypeName(int type) {
        // Codes outside 1 to 4 leave the empty default, so callers can test the result for
        // emptiness to spot an unknown type.
        String reviewName = "";
        switch (type) {
            case 1:
                reviewName = "sectionTest";
                break;
            case 2:
                reviewName = "midTermReview";
                break;
            case 3:
                reviewName = "endTermReview";
                break;
            case 4:
                reviewName = "sentenceExercise";
                break;
        }
        return reviewName;
    }
}
