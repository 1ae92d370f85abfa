/*
 * Higher scores mean better matches, as NativeRecognizer compares them.
 */
package com.solsabex.handwriting;

/**
 * 识别结果：tag 为识别出的字符
 */
public class TResult {
    public String tag;
    public float score;

    public TResult(String tag, float score) {
        this.tag = tag;
        this.score = score;
    }
}
