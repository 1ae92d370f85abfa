/*
 * Breaks its content string into word-sized child blocks with split, and each child measures and
 * draws its own word with the text paint. The parent, whose word is null, defers width and drawing
 * to CYBlock and always counts as valid.
 */
package com.solsabex.coretext.blocks;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.solsabex.coretext.TextEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字块。一段文字按词拆成子块（每个汉字、每个英文单词、每个标点各一块），子块参与排版。
 */
public class CYTextBlock extends CYBlock<CYTextBlock> {

    /** 一个词，可带拼音 */
    public static class Word {
        public String word;
        public String pinyin;

        public Word(String word, String pinyin) {
            this.word = word;
            this.pinyin = pinyin;
        }
    }

    /**
     * Null on the block built from content and set on every child by buildChildBlock; the
     * overrides branch on it.
     */
    protected Word word;
    private final String content;

    public CYTextBlock(TextEnv textEnv, String content) {
        super(textEnv);
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /** 拆成子块 */
    public List<CYTextBlock> split() {
        List<CYTextBlock> result = new ArrayList<CYTextBlock>();
        Paint textPaint = getTextPaint();
        for (Word w : splitWords(content)) {
            CYTextBlock child = buildChildBlock(getTextEnv(), textPaint, null, w);
            child.setStyle(getStyle());
            addChild(child);
            result.add(child);
        }
        return result;
    }

    protected CYTextBlock buildChildBlock(TextEnv env, Paint textPaint, Paint pinyinPaint, Word word) {
        CYTextBlock child;
        try {
            // Subclasses are rebuilt through their public (TextEnv, String) constructor so
            // children keep the subclass overrides; any reflection failure falls back to a plain
            // CYTextBlock.
            child = getClass() == CYTextBlock.class ? new CYTextBlock(env, word.word)
                    : getClass().getConstructor(TextEnv.class, String.class).newInstance(env, word.word);
        } catch (Exception e) {
            child = new CYTextBlock(env, word.word);
        }
        child.word = word;
        return child;
    }

    /**
     * Letters and digits below 0x2E80 join into one word, and every other character, spaces
     * included, is a word alone, so "ab1, 中" gives "ab1", ",", " ", "中". Null gives an empty list.
     */
    static List<Word> splitWords(String text) {
        List<Word> words = new ArrayList<Word>();
        if (text == null) {
            return words;
        }
        int i = 0;
        while (i < text.length()) {
            int start = i;
            char ch = text.charAt(i);
            if (Character.isLetterOrDigit(ch) && ch < 0x2E80) {
                while (i < text.length() && Character.isLetterOrDigit(text.charAt(i)) && text.charAt(i) < 0x2E80) {
                    i++;
                }
            } else {
                i++;
            }
            words.add(new Word(text.substring(start, i), null));
        }
        return words;
    }

    @Override
    public int getContentWidth() {
        if (word == null) {
            return super.getContentWidth();
        }
        // Rounds up, so a measured 12.3 px becomes 13 and a word never gets less room than it
        // needs.
        return (int) Math.ceil(getTextPaint().measureText(word.word));
    }

    @Override
    public int getContentHeight() {
        Paint.FontMetricsInt fm = getTextPaint().getFontMetricsInt();
        // ascent is negative, so ascent -28 and descent 7 give a height of 35.
        return fm.descent - fm.ascent;
    }

    @Override
    public boolean isValid() {
        return word == null || word.word.length() > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (word == null) {
            super.draw(canvas);
            return;
        }
        Paint paint = getTextPaint();
        // The baseline sits -ascent below the content top: line y 100, padding top 4 and ascent
        // -28 give 132.
        float baseline = getLineY() + getPaddingTop() - paint.getFontMetricsInt().ascent;
        drawText(canvas, word.word, getX() + getPaddingLeft(), baseline, paint);
    }

    protected void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    protected void drawPinyin(Canvas canvas, String pinyin, float x, float y, Paint paint) {
        canvas.drawText(pinyin, x, y, paint);
    }
}
