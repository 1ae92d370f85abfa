/*
 * Holds one poem's assignment data and renders its text as tagged rich text. parse hands the
 * "data" object to parseData, which builds the first, second and third questions and the
 * fourth-part list, then fills textLines and audioUrls from the first question's JSON and
 * poetryDetails from the third's. parseReading fills the same fields from a differently shaped
 * object. textLines and audioUrls grow together, one entry each per title, author and verse, so
 * index i in one matches index i in the other. buildContent reads textLines, so it must run after
 * one of the two parsers.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineSectionPoetryInfo extends BaseObject implements Serializable {
    /**
     * Gains the fourth-part questions on every parseData call and is never cleared here.
     */
    public ArrayList<MultiQuestionInfo> questions = new ArrayList<>();


    public int questionId;

    public int minutes;

    public String poetryName;

    public MultiQuestionInfo firstQuestion;

    public MultiQuestionInfo secondQuestion;

    /**
     * Set from second.list by parseData or from readQuestions by parseReading; keeps its old value
     * when the source array is missing.
     */
    public List<MultiQuestionInfo> readQuestions;

    public MultiQuestionInfo thirdQuestion;

    /**
     * Filled from forth.list by parseData or from stepQuestionList by parseReading.
     */
    public List<MultiQuestionInfo> forthQuestions;

    public List<PoetryInfo> poetryDetails;

    //古诗文全文
    public List<String> textLines;

    //古诗文全文语音
    public List<String> audioUrls;

    public String author;

    /**
     * One annotation entry; both parsers set only title and text.
     */
    public static class PoetryInfo implements Serializable{
        public String content;

      public String title;
      public String text;
    }

    @Override
    public void parse(JSONObject object) {
        super.parse(object);
        JSONObject data = object.optJSONObject("data");
        if (data != null) {
            parseData(data);
        }
    }

    public void parseData(JSONObject json) {
        poetryName = json.optString("poetryName");
        questionId = json.optInt("questionId");
        minutes = json.optInt("minutes");
        firstQuestion = new MultiQuestionInfo(json.optJSONObject("first"));
        secondQuestion = new MultiQuestionInfo(json.optJSONObject("second"));
        thirdQuestion = new MultiQuestionInfo(json.optJSONObject("third"));

        JSONObject forth = json.optJSONObject("forth");
        forthQuestions = new ArrayList<MultiQuestionInfo>();
        // A missing forth object or list leaves forthQuestions empty rather than null.
        JSONArray forthArray = forth == null ? null : forth.optJSONArray("list");
        if (forthArray != null) {
            for (int i = 0; i < forthArray.length(); i++) {
                MultiQuestionInfo info = new MultiQuestionInfo(forthArray.optJSONObject(i));
                forthQuestions.add(info);
            }
        }
        // the page lists the poem's questions: those of the fourth part
        questions.addAll(forthQuestions);
        firstQuestion.errorCount = 1;
        thirdQuestion.errorCount = 3;

        // The three lists must exist before parseFirstQuestion and parsePoetryList, which append
        // to them.
        audioUrls = new ArrayList<>();
        textLines = new ArrayList<String>();
        poetryDetails = new ArrayList<PoetryInfo>();
        parseFirstQuestion();
        parsePoetryList();
        parseSecondList(json.optJSONObject("second"));
    }


    /**
     * Reads a reading-style object directly, not wrapped in "data". The title goes to poetryName
     * and the top-level author to author. readQuestions and stepQuestionList replace readQuestions
     * and forthQuestions when present. The question string and poetryDetail then fill fresh
     * textLines, audioUrls and poetryDetails.
     */
    public void parseReading(JSONObject json) {
        poetryName = json.optString("title");
        author = json.optString("author");

        if (json.has("readQuestions")) {
            JSONArray arrayRead = json.optJSONArray("readQuestions");
            if (arrayRead != null) {
                readQuestions = new ArrayList<MultiQuestionInfo>();
                for (int i = 0; i < arrayRead.length(); i++) {
                    MultiQuestionInfo info = new MultiQuestionInfo(arrayRead.optJSONObject(i));
                    readQuestions.add(info);
                }
            }
        }
        if (json.has("stepQuestionList")) {
            JSONArray array = json.optJSONArray("stepQuestionList");
            if (array != null) {
                forthQuestions = new ArrayList<MultiQuestionInfo>();
                for (int i = 0; i < array.length(); i++) {
                    MultiQuestionInfo info = new MultiQuestionInfo(array.optJSONObject(i));
                    forthQuestions.add(info);
                }
            }
        }
        textLines = new ArrayList<String>();
        audioUrls = new ArrayList<>();
        poetryDetails = new ArrayList<OnlineSectionPoetryInfo.PoetryInfo>();
        // poetryDetail is read inside this try, after the question text, so a question string that
        // does not parse as JSON also leaves poetryDetails empty.
        try {
            // question is itself a JSON string; its chinese_read object supplies title, author and
            // verses, added in that order.
            JSONObject questionJS = new JSONObject(json.optString("question"));
            JSONObject chineseReadJS = questionJS.optJSONObject("chinese_read");
            JSONObject titleJS = chineseReadJS.optJSONObject("title");
            textLines.add(titleJS.optString("text"));
            audioUrls.add(titleJS.optString("audio"));
            JSONObject authorJS = chineseReadJS.optJSONObject("author");
            textLines.add(authorJS.optString("text"));
            audioUrls.add(authorJS.optString("audio"));
            JSONArray versesArray = chineseReadJS.optJSONArray("verses");
            if (versesArray != null) {
                for (int i = 0; i < versesArray.length(); i++) {
                    JSONObject verse = versesArray.optJSONObject(i);
                    textLines.add(verse.optString("text"));
                    audioUrls.add(verse.optString("audio"));
                }
            }
            if (json.has("poetryDetail")) {
                JSONArray jsonArray = json.optJSONArray("poetryDetail");
                for (int a = 0; jsonArray != null && a < jsonArray.length(); a++) {
                    PoetryInfo poetryInfo = new PoetryInfo();
                    poetryInfo.title = jsonArray.optJSONObject(a).optString("title");
                    poetryInfo.text = jsonArray.optJSONObject(a).optString("text");
                    poetryDetails.add(poetryInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //文本中以#{}#包起来的字符串，会被识别为富文本的tag
    public String buildContent() {
        // Builds one centred size-34 paragraph of all textLines, each followed by a P tag, with
        // any line equal to poetryName wrapped in 《》. It then adds two left-aligned size-30
        // paragraphs per poetryDetails entry, title first. With poetryName "A" and textLines
        // ["A","B"], the first part reads: para_begin tag, 《A》, P tag, B, P tag, para_end tag.
        StringBuffer sb = new StringBuffer();

        sb.append("#{\"type\":\"para_begin\",\"size\":34,\"align\": \"mid\",\"margin\": \"10\",\"color\":\"#333333\"}#");
        for (int i = 0; i < textLines.size(); i++) {
            if(TextUtils.equals(poetryName,textLines.get(i))){
                sb.append("《" + textLines.get(i) + "》");
            }else {
                sb.append(textLines.get(i));
            }
            sb.append("#{\"type\":\"P\"}#");
        }
        sb.append("#{\"type\":\"para_end\"}#");
        if(poetryDetails!=null) {
            for (int a = 0; a < poetryDetails.size(); a++) {
                sb.append("#{\"type\":\"para_begin\",\"size\":30,\"align\": \"left\",\"color\":\"#333333\"}#" + poetryDetails.get(a).title + "#{\"type\":\"para_end\"}#");
                sb.append("#{\"type\":\"para_begin\",\"size\":30,\"align\": \"left\",\"color\":\"#333333\"}#" + poetryDetails.get(a).text + "#{\"type\":\"para_end\"}#");
            }
        }
        return sb.toString();


    }

    /**
     * Rebuilds readQuestions from second.list; a missing object or list leaves readQuestions as it
     * was.
     */
    private void parseSecondList(JSONObject secondQuestion) {
        if (secondQuestion != null) {
            if (secondQuestion.has("list")) {
                JSONArray arrayRead = secondQuestion.optJSONArray("list");
                if (arrayRead != null) {
                    readQuestions = new ArrayList<MultiQuestionInfo>();
                    for (int i = 0; i < arrayRead.length(); i++) {
                        MultiQuestionInfo info = new MultiQuestionInfo(arrayRead.optJSONObject(i));
                        readQuestions.add(info);
                    }
                }
            }
        }

    }

    /**
     * Skips when the first question's text is empty. Otherwise it adds title, author and each
     * verse to textLines and audioUrls in matching order, and sets author from the author text. A
     * question string that is not a JSON object throws JSONException at once, so nothing is added.
     */
    private void parseFirstQuestion() {
        if (firstQuestion != null && !TextUtils.isEmpty(firstQuestion.question)) {
            try {

                JSONObject questionJS = new JSONObject(firstQuestion.question);
                JSONObject chineseReadJS = questionJS.optJSONObject("chinese_read");
                JSONObject titleJS = chineseReadJS.optJSONObject("title");
                textLines.add(titleJS.optString("text"));
                audioUrls.add(titleJS.optString("audio"));
                JSONObject authorJS = chineseReadJS.optJSONObject("author");
                textLines.add(authorJS.optString("text"));
                audioUrls.add(authorJS.optString("audio"));
                author = authorJS.optString("text");
                JSONArray versesArray = chineseReadJS.optJSONArray("verses");
                if (versesArray != null) {
                    for (int i = 0; i < versesArray.length(); i++) {
                        JSONObject verse = versesArray.optJSONObject(i);
                        textLines.add(verse.optString("text"));
                        audioUrls.add(verse.optString("audio"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void parsePoetryList() {
        try {
            // thirdQuestion.question must be a JSON array of objects with title and text; if it
            // does not parse, poetryDetails stays empty.
            JSONArray jsonArray = new JSONArray(thirdQuestion.question);
            if (jsonArray != null) {
                for (int a = 0; a < jsonArray.length(); a++) {
                    PoetryInfo poetryInfo = new PoetryInfo();
                    poetryInfo.title = jsonArray.optJSONObject(a).optString("title");
                    poetryInfo.text = jsonArray.optJSONObject(a).optString("text");
                    poetryDetails.add(poetryInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
