/*
 * Keeps the step texts of a step-by-step calculation in a list and redraws the whole answer area
 * from that list after every change. Each edit method checks the 1-based step number, changes the
 * list, sets the focus index f where needed and calls rebuild, which lays out one blank per line
 * and refreshes c. a(RelativeLayout) must run first: until then the list is empty, so b(int)
 * returns null and the edits by step number are ignored.
 */
package com.cyvorio.base.coretext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.EditableValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 递等式的作答区：每行一个填空（一步），f 为得到焦点的填空，c 为排好的块。
 * 各步的文字以 "=" 连接成答案。
 */
public class DeliveryQuestionTextView extends QuestionTextView {

    /** 得到焦点的填空 */
    public int f = 1;
    /** 排好的块 */
    public List<CYBlock> c = new ArrayList<CYBlock>();

    /**
     * Text of each step; index i holds the text of blank id i + 1.
     */
    private final List<String> steps = new ArrayList<String>();
    private RelativeLayout equalLayout;

    public DeliveryQuestionTextView(Context context) {
        super(context);
    }

    public DeliveryQuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeliveryQuestionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 开始作答：一个空的步骤 */
    public void a(RelativeLayout equalLayout) {
        this.equalLayout = equalLayout;
        steps.clear();
        steps.add("");
        f = 1;
        rebuild();
    }

    public RelativeLayout getEqualLayout() {
        return equalLayout;
    }

    /**
     * Builds markup with one blank per step, each on its own line with ids 1 to n, and passes each
     * step's text to putEditableValue under its blank's id. It then lays the page out, reads the
     * laid-out blocks into c (an empty list when there is no page block) and calls setFocus(f).
     */
    private void rebuild() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < steps.size(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            text.append("#{\"type\":\"blank\",\"id\":").append(i + 1)
                    .append(",\"size\":\"delivery_blank\"}#");
        }
        Builder builder = getPageBuilder(text.toString());
        for (int i = 0; i < steps.size(); i++) {
            builder.putEditableValue(i + 1, new EditableValue(i + 1, steps.get(i)));
        }
        builder.build();
        c = getPageBlock() == null ? new ArrayList<CYBlock>() : getPageBlock().getBlocks();
        setFocus(f);
    }

    /** 第 tabId 步的文字 */
    public String b(int tabId) {
        return tabId >= 1 && tabId <= steps.size() ? steps.get(tabId - 1) : null;
    }

    /** 删去 content 的最后一个字 */
    public void b(int tabId, String content) {
        // The trimmed text comes from content, not from the stored step, and an empty content
        // changes nothing. Example: content "12+" sets the step to "12".
        if (tabId >= 1 && tabId <= steps.size() && content.length() > 0) {
            steps.set(tabId - 1, content.substring(0, content.length() - 1));
            rebuild();
        }
    }

    /** 在 content 后加上 key */
    public void a(int tabId, String key, String content) {
        if (tabId >= 1 && tabId <= steps.size()) {
            // Example: content "3" and key "5" set the step to "35".
            steps.set(tabId - 1, content + key);
            rebuild();
        }
    }

    /** 删去空的一步，焦点移到上一步 */
    public void d(int tabId) {
        if (steps.size() > 1 && tabId >= 1 && tabId <= steps.size()) {
            steps.remove(tabId - 1);
            // Focus moves to the step before the removed one but not below 1: removing step 3 of 3
            // focuses step 2, and removing step 1 focuses step 1. The last remaining step is never
            // removed.
            f = Math.max(1, tabId - 1);
            rebuild();
        }
    }

    /** 在第 tabId 步写入分数线 */
    public void c(int tabId) {
        String content = b(tabId);
        if (content != null) {
            a(tabId, "/", content);
        }
    }

    /** 换行：新起一步并得到焦点 */
    public void f() {
        steps.add("");
        f = steps.size();
        rebuild();
    }

    /** 各步以 "=" 连接 */
    public String getProcessingAnswer() {
        // Example: steps "3+4" and "7" give "3+4=7"; a single empty step gives "", so getAnswer
        // returns "=".
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < steps.size(); i++) {
            if (i > 0) {
                answer.append('=');
            }
            answer.append(steps.get(i));
        }
        return answer.toString();
    }

    /** 作答的式子：以 "=" 开头的各步 */
    public String getAnswer() {
        return "=" + getProcessingAnswer();
    }
}
