/*
 * Holds one question's content, answers and answering state as public fields that callers fill and
 * read. Two helpers turn answer JSON strings into lists without touching any field: parseAnswers
 * builds Answer objects with sequence, text, explanation and image fields, and parseAnswerItems
 * yields one display string per blank. Both return an empty list for a null or empty string
 * instead of throwing.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBaseQuestions extends BaseObject implements Serializable {
    public int styleType;
    /**
     * The ArrayList fields initialised in their declarations start out as empty lists, while
     * choiceItems, standardAnswers, correctAnswers, studentAnswers and blankAnswers have no
     * initialiser and stay null until assigned.
     */
    public ArrayList<ChoiceItem> optionList = new ArrayList<>();
    public String rightAnswer;
    public ArrayList<ChoiceItem> choiceList = new ArrayList<>();
    public ArrayList<Answer> rightAnswers = new ArrayList<>();
    public String content;
    public String knowPointId;
    public String contents;
    public ArrayList<String> subQuestions = new ArrayList<>();
    public boolean isExpanded;
    public String scoreInfo;
    public String indexOffset;
    public String rightAnswerJson;
    public String userAnswerJson;
    public String userAnswer;
    public int answerType;
    public String studentAnswer;
    public String blanksJson;
    public String answerTemplate;
    public String answersJson;
    public String answerContent;
    public String deliveryEquation;
    public int type;
    public ArrayList<String> arrangeItems = new ArrayList<>();
    public String selectionAnswers;
    public boolean upperCaseAnswer;
    public String blankAnswerJson;
    public String answerJson;
    public String answer;//作答内容
    public ArrayList<Answer> rightAnswerList = new ArrayList<>();

    /**
     * 作业ID
     */
    public String questionId;

    // 题型
    public int questionType;


    public String questionTitle;
    /**
     * 作业显示的大题目
     */
    public String question;

    /**
     * 考察知识点
     */
    public String knowledgePoint;

    public int subQuestionCount;

    /**
     * 例句
     */
    public String questionPrompt;

    /**
     * 文字描述,题目显示需要的文字信息
     */
    public String questionContent;
    /**
     * gif图片
     */
    public String questionImage;

    /**
     * 提示
     */
    public String questionTip;


    /**
     * 解析
     */
    public String questionAnalysis;

    /**
     * 题干
     */
    public String question_stem;

    public int blankCount;
    /**
     * 选项
     */
    public ArrayList<ChoiceItem> choiceItems;


    /**
     * 标准答案
     */
    public ArrayList<Answer> standardAnswers;
    /**
     * 正确答案
     */
    public ArrayList<Answer> correctAnswers;

    /**
     * 学生答案
     */
    public ArrayList<Answer> studentAnswers;

    /**
     * 音频
     */
    public String questionAudio;

    /**
     * 填空答案
     */
    public ArrayList<String> blankAnswers;


    public String questionSource;
    public String questionOptions;

    /**
     * 第几个我们填写的题目
     */
    public int pageIndex;

    /**
     * 是否是多选题
     */
    public boolean isMultiChoice = false;

    // 是否已作答
    public boolean isAnswered = false;

    // 是否可见
    public boolean isVisible = true;

    /**
     * 选择项,给标准答案,和答题目答案用
     */
    public int selectedIndex = -1;

    //题目是否提交
    public boolean isSubmitted = false;
    // 题目是否回答正确
    public boolean isCorrect = false;

    /**
     * 正确个数
     */
    public int correctCount;
    /**
     * 错误个数
     */
    public int wrongCount;
    /**
     * 正确率
     */
    public float accuracy;

    //难度
    public int difficulty;
    //第一次答题时间
    public int answerTime;


    //区域 sectionId
    public String sectionId;
    //区域 sectionName
    public String sectionName;
    //得分
    public int score;
    //来源
    public String questionOrigin;

    /**
     * Reads a JSON array of objects, mapping blank_id to sequence (0 when missing), choice to
     * text, combine to explanation and content to imageUrl, with missing strings becoming empty.
     */
    public ArrayList<Answer> parseAnswers(String answers) {
        if (TextUtils.isEmpty(answers)) {
            return new ArrayList<Answer>();
        }
        ArrayList<Answer> arrayList = new ArrayList<Answer>();
        try {
            JSONArray jsonArray = new JSONArray(answers);
            for (int i = 0; i < jsonArray.length(); i++) {
                Answer answer = new Answer();
                answer.sequence = jsonArray.getJSONObject(i).optInt("blank_id");
                answer.text = jsonArray.getJSONObject(i).optString("choice", "");
                answer.explanation = jsonArray.getJSONObject(i).optString("combine", "");
                answer.imageUrl = jsonArray.getJSONObject(i).optString("content","");
                arrayList.add(answer);
            }
        } catch (JSONException e) {
            // A string that is not a JSON array yields an empty list; an element that is not an
            // object stops the loop and the answers built before it are still returned, so
            // [{"choice":"A"},3] gives one Answer.
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 答案 JSON 数组中每空的文字（取 choice，没有时取 content）；不是数组时整段作为一项
     */
    public ArrayList<String> parseAnswerItems(String answerJson) {
        ArrayList<String> items = new ArrayList<>();
        if (TextUtils.isEmpty(answerJson)) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(answerJson);
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for a plain value, so string or number elements are
                // kept as their text: [{"choice":"A"},"B",{"content":"C"}] gives A, B, C.
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    items.add(array.optString(i));
                } else {
                    // has decides the key, so an object whose choice is present but empty yields
                    // an empty string rather than falling back to content; an object with neither
                    // key yields an empty string.
                    items.add(item.has("choice") ? item.optString("choice") : item.optString("content"));
                }
            }
        } catch (JSONException e) {
            // Only the array constructor can throw here, since the loop uses opt methods, so the
            // whole input is added once: "abc" gives [abc].
            items.add(answerJson);
        }
        return items;
    }
}
