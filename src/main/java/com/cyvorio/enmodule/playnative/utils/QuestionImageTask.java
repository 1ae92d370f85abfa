/*
 * Preloads the images referenced by a list of questions on a background thread. run gathers each
 * question's content and each answer's content and answer text, and collectImageUrls sends each
 * string to parseImageUrls. That method pulls the src of every #{...}# tag whose JSON type is img,
 * and the results are merged into a set so each URL is fetched once. The fetch loop pauses one
 * second before each URL and checks the running flag that cancel clears, so cancelling stops the
 * task before the next URL, not during a fetch.
 */
package com.cyvorio.enmodule.playnative.utils;

import android.graphics.Bitmap;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用来预加载题目中的图片
 */
public class QuestionImageTask extends Thread {

    /**
     * Volatile so that a cancel call made from another thread is seen by the loop in run.
     */
    private volatile boolean running = true;
    private List<QuestionInfo> questions;

    public QuestionImageTask(List<QuestionInfo> questions) {
        super();
        this.questions = questions;
    }

    public void cancel() {
        running = false;
    }

    @Override
    public void run() {
        super.run();

        // A null list ends the task before any work; a question or answer with null text is
        // skipped below, so parseImageUrls never receives null.
        if (questions == null) {
            return;
        }

        List<String> imageUrls = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            QuestionInfo questionInfo = questions.get(i);
            if (questionInfo.questionContent != null) {
                imageUrls.add(questionInfo.questionContent);
            }
            if (questionInfo.answerList != null) {
                for (int j = 0; j < questionInfo.answerList.size(); j++) {
                    AnswerInfo answerInfo = questionInfo.answerList.get(j);
                    if (answerInfo.content != null) {
                        imageUrls.add(answerInfo.content);
                    }
                    if (answerInfo.answer != null) {
                        imageUrls.add(answerInfo.answer);
                    }
                }
            }
        }

        Set<String> imageTotalUrls = collectImageUrls(imageUrls);

        // Iteration follows HashSet order, so images are not fetched in question order.
        for (String url : imageTotalUrls) {
            if (!running) {
                break;
            }

            try {
                // An interrupt is only printed and the loop goes on, so only cancel stops the task
                // early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LogUtil.e("QuestionImageTask", "start load image url: " + url);

            // The returned bitmap is only tested for null in the log line below; it is not stored
            // here.
            Bitmap bitmap = ImageFetcher.getInstance().getBitmap(url);

            LogUtil.e("QuestionImageTask", "load url: " + url + ", isSuccess: " + (bitmap != null));
        }
    }

    private Set<String> collectImageUrls(List<String> list) {
        if (list == null) {
            return null;
        }

        Set<String> totalImageList = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            totalImageList.addAll(parseImageUrls(list.get(i)));
        }
        return totalImageList;
    }

    private List<String> parseImageUrls(String content) {
        // The non-greedy group splits several tags in one string: for
        // #{"type":"img","src":"a.png"}# text #{"type":"audio"}# the first group is
        // "type":"img","src":"a.png", which is wrapped in braces to parse as JSON, and the second
        // tag is skipped for its type.
        Pattern patternTag = Pattern.compile("#\\{(.*?)\\}#");
        Matcher matcherTag = patternTag.matcher(content);
        List<String> imageList = new ArrayList<>();

        while (matcherTag.find()) {
            String tagContent = matcherTag.group(1);
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject("{" + tagContent + "}");
                if ("img".equals(jsonObject.optString("type"))) {
                    String url = jsonObject.optString("src");
                    imageList.add(url);
                }
            } catch (JSONException e) {
                // A tag that is not valid JSON is printed and skipped; later tags in the same
                // string are still parsed.
                e.printStackTrace();
            }

        }
        return imageList;
    }
}
