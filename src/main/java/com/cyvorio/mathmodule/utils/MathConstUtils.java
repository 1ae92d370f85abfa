/*
 * Adds app-wide helpers and fixed data to ConstUtils: a check for the teacher build based on the
 * running package name, an empty nested class, and a table of guide and feedback audio addresses.
 */
package com.cyvorio.mathmodule.utils;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.xutils.ConstUtils;

public class MathConstUtils extends ConstUtils {

    /**
     * 是否是教师版APP
     */
    public static boolean isTeacherApp(){
        // Case-sensitive substring match on the package name. A package containing "teacher"
        // anywhere returns true, while one that only contains "Teacher" returns false.
        if(BaseApp.getAppContext().getPackageName().contains("teacher")){
            return true;
        }else{
            return false;
        }
    }
    public static class OralVoxEvent{

    }
    /**
     * Ten entries read by index. Going by their file names, the first eight are guide clips and
     * the last two are the right and wrong feedback sounds. Reordering the array changes what each
     * index points to.
     */
    public static final String[] phonicsGuideAudioUrls = {
            "https://cdn.example/ss/enAudio/phonics_word_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_repeat_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_alphabet_combination_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_look_sort_word_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_listen_sort_word_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_two_selection_one_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_three_selection_one_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_four_selection_two_guide_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_right_audio.mp3",
            "https://cdn.example/ss/enAudio/phonics_wrong_audio.mp3",
    };
}
