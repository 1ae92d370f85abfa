/*
 * Rejects any typed or pasted text that contains a character in the pattern's ranges, and warns
 * the user with a toast.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.text.InputFilter;
import android.text.Spanned;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiInputFilter implements InputFilter {

    Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Searches the whole source, not just start to end. Returning "" drops the entire
        // insertion, while returning null keeps it as typed, as the InputFilter contract defines.
        Matcher emojiMatcher = emoji.matcher(source);
        if (emojiMatcher.find()) {
            ToastUtil.showToast(App.getAppContext(), "暂时不支持表情");
            return "";
        }
        return null;
    }
}
