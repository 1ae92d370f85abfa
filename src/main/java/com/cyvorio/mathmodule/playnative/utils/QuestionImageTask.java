/*
 * Background thread that prefetches images referenced by a list of questions. run collects each
 * question's text and every right answer's key and text, then extracts image sources from #{...}#
 * markers. It de-duplicates them in a HashSet and fetches them one at a time through ImageFetcher,
 * pausing one second before each fetch and logging the outcome. cancel only stops the loop before
 * the next fetch.
 */
package com.cyvorio.mathmodule.playnative.utils;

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

public class QuestionImageTask extends Thread {
    private List<QuestionInfo> questions;
    /**
     * Volatile so that a cancel issued from another thread is seen by the loop in run.
     */
    private volatile boolean running = true;

    public QuestionImageTask(List<QuestionInfo> questions) {
        this.questions = questions;
    }

    public void cancel() {
        running = false;
    }

    public void run() {
        super.run();

        if (questions == null) {
            return;
        }
        List<String> htmls = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            QuestionInfo questionInfo = questions.get(i);
            if (questionInfo.question != null) {
                htmls.add(questionInfo.question);
            }
            if (questionInfo.rightAnswers != null) {
                for (int j = 0; j < questionInfo.rightAnswers.size(); j++) {
                    AnswerInfo answerInfo = questionInfo.rightAnswers.get(j);
                    if (answerInfo.answerKey != null) {
                        htmls.add(answerInfo.answerKey);
                    }
                    if (answerInfo.answerText != null) {
                        htmls.add(answerInfo.answerText);
                    }
                }
            }

        }
        Set<String> urls = collectImageUrls(htmls);
        // A HashSet has no defined order, so the images are fetched in no particular sequence.
        for (String url : urls) {
            if (!running) {
                break;
            }
            try {
                // An interrupt is caught and printed and the loop goes on, so interrupting the
                // thread does not stop it; only cancel does.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtil.e("QuestionImageTask", "start load image url: " + url);
            // The bitmap is only checked for null, for the log line.
            Bitmap bitmap1 = ImageFetcher.getInstance().getBitmap(url);
            LogUtil.e("QuestionImageTask", "load url: " + url + ", isSuccess: " + (bitmap1 != null));
        }
    }

    private Set<String> collectImageUrls(List<String> htmls) {
        if (htmls == null)
            return null;

        Set<String> urls = new HashSet<String>();

        for (int i = 0; i < htmls.size(); i++) {
            String html = htmls.get(i);
            List<String> result = parseImageSrcs(html);
            urls.addAll(result);
        }

        return urls;
    }

    private List<String> parseImageSrcs(String html) {
        // #{type:img , src:http://xxx/xx.png,width:100,height:200}#
        Pattern regex = Pattern.compile("#\\{(.*?)\\}#");
        Matcher ms = regex.matcher(html);

        List<String> result = new ArrayList<>();

        while (ms.find()) {
            String html1 = ms.group(1);
            try {
                // The captured text is wrapped in braces again and parsed with org.json. Entries
                // whose type is img add their src, or an empty string if src is absent. Entries
                // that fail to parse are printed and skipped.
                JSONObject jsonObj = new JSONObject("{" + html1 + "}");
                String type = jsonObj.optString("type");
                if ("img".equals(type)) {
                    result.add(jsonObj.optString("src"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
