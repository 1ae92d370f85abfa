/*
 * Adds two fixed lists of remote MP3 locations to ConstUtils, one for phonics guidance and one for
 * dictation, and declares an empty nested OralVoxEvent class.
 */
package com.cyvorio.enmodule.utils;

import com.cyvorio.rc.commons.xutils.ConstUtils;

public class EnConstUtils extends ConstUtils {

    /**
     * Entries are identified only by position, so reordering them changes what any index refers
     * to. By the inline notes, indexes 0 to 7 are guide prompts, 8 is the correct-answer sound and
     * 9 is the wrong-answer sound. final fixes only the array reference, so its elements can still
     * be reassigned.
     */
    public static final String[] phonicsGuideAudioUrls = new String[]{
            "https://media.example/ss/enAudio/phonics_word_guide_audio.mp3",//单词练习引导
            "https://media.example/ss/enAudio/phonics_repeat_guide_audio.mp3",//跟读单词引导
            "https://media.example/ss/enAudio/phonics_alphabet_combination_guide_audio.mp3",//字母自然拼读单词引导
            "https://media.example/ss/enAudio/phonics_look_sort_word_guide_audio.mp3",//看拼单词引导
            "https://media.example/ss/enAudio/phonics_listen_sort_word_guide_audio.mp3",//听拼单词引导
            "https://media.example/ss/enAudio/phonics_two_selection_one_guide_audio.mp3",//两选一引导
            "https://media.example/ss/enAudio/phonics_three_selection_one_guide_audio.mp3",//三选一引导
            "https://media.example/ss/enAudio/phonics_four_selection_two_guide_audio.mp3",//四选二引导
            "https://media.example/ss/enAudio/phonics_right_audio.mp3",//正确提示音
            "https://media.example/ss/enAudio/phonics_wrong_audio.mp3"//错误提示音
    };

    public static final String[] dictationAudioUrls = new String[]{
            "https://media.example/ss/enAudio/dictation.mp3",
            "https://media.example/ss/enAudio/dictation-online.mp3",
            "https://media.example/ss/enAudio/next.mp3"
    };

    /**
     * 口语云评测事件常量
     */
    public static class OralVoxEvent {

    }

}
