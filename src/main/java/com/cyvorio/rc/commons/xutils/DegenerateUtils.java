/*
 * Grades a chain of rewritten ("degenerated") expression answers and scores them.
 * buildAnswerStatuses first marks each step passed, then applies checks that can only turn passes
 * into failures; calculateScore maps the resulting flags to 0, 50 or 100. normalizeExpression
 * rewrites the question bank's #{...}# markup into a plain arithmetic string, using
 * parseDegenerateContent for each block. This lets DegenerationCalculator evaluate every answer
 * and the reference answer so their results can be compared as strings.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import com.cyvorio.rc.commons.player.question.DegenerationQuestionView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DegenerateUtils {

    public static List<DegenerationQuestionView.DegenerateAnswerStatus> buildAnswerStatuses(
            List<String> answer, List<String> correctAnswer, String choiceText, String testText) {
        List<DegenerationQuestionView.DegenerateAnswerStatus> statuses = new ArrayList<>();
        // A null or empty answer list, or a null or empty reference list, yields an empty list.
        if ((answer == null || answer.size() <= 0) || (correctAnswer == null || correctAnswer.size() <= 0)) {
            return statuses;
        }
        if (answer.size() < 2) {
            // A single answer is always failed without further checks; calculateScore then returns
            // 0 for it.
            for (int i = 0; i < answer.size(); i++) {
                DegenerationQuestionView.DegenerateAnswerStatus status = new DegenerationQuestionView.DegenerateAnswerStatus();
                status.statusText = answer.get(i);
                status.passed = false;
                statuses.add(status);
            }
            return statuses;
        }

        // Once a step matches choiceText, or the first step lacks an operator, every later step in
        // this loop is failed too.
        boolean isWrong = false;
        for (int i = 0; i < answer.size(); i++) {
            DegenerationQuestionView.DegenerateAnswerStatus status = new DegenerationQuestionView.DegenerateAnswerStatus();
            status.statusText = answer.get(i);

            //如果有一个答案经检查不通过，则后面直接标记不通过
            if (isWrong) {
                status.passed = false;
            } else {


                //检查是否和当前题目一样，一样就不通过
                if (status.statusText.equals(choiceText)) {
                    status.passed = false;
                    isWrong = true;
                } else {
                    status.passed = true;
                }

                //检查第一个结果是否有加减乘除任意一种符号，如果有则通过，若没有则不通过
                if (i == 0 && !status.statusText.contains("+") && !status.statusText.contains("-")
                        && !status.statusText.contains("×") && !status.statusText.contains("÷")) {
                    status.passed = false;
                    isWrong = true;
                }
            }
            statuses.add(status);
        }

        //逐个对比两个答案是否相同
        boolean isSame = false;
        // Only the earlier entry of the first duplicate pair is failed. After that, every later
        // index up to the second-to-last also fails. Example: [a, b, a, c] fails entries 0, 1 and
        // 2 and leaves c alone.
        for (int i = 0; i < statuses.size() - 1; i++) {
            String curStr = statuses.get(i).statusText;
            for (int j = i + 1; j < statuses.size(); j++) {
                if (isSame) {
                    statuses.get(i).passed = false;
                } else {
                    if (TextUtils.equals(curStr, statuses.get(j).statusText)) {
                        statuses.get(i).passed = false;
                        isSame = true;
                    }
                }
            }
        }

        //检查计算结果是否和原来一样
        String originStr = correctAnswer.get(correctAnswer.size() - 1);
        for (int i = 0; i < statuses.size(); i++) {
            String curStr = statuses.get(i).statusText;
            String s1 = DegenerationCalculator.calculate(normalizeExpression(curStr));
            String s2 = DegenerationCalculator.calculate(normalizeExpression(originStr));
            if (!(TextUtils.equals(s1, s2))) {
                statuses.get(i).passed = false;
            }
        }

        //如果子题库退化的题有运算符号，则将最后一个答案标记为不通过
        if (DegenerationCalculator.hasOperator(testText)) {
            // An operator in testText fails the last step, which limits calculateScore to at most
            // 50.
            statuses.get(statuses.size() - 1).passed = false;
        }
        return statuses;
    }

    /**
     * 计算分数
     * 全部对：100；
     * 有对（和原题相同）：50
     * 全错：0
     */
    public static int calculateScore(List<DegenerationQuestionView.DegenerateAnswerStatus> list) {
        // Example: [pass, pass, fail] gives 50, [pass, pass, pass] gives 100, and any failure
        // before the last entry gives 0.
        if (list == null || list.size() <= 0) {
            return 0;
        }

        boolean correct = true;
        for (int i = 0; i < list.size() - 1; i++) {
            if (!list.get(i).passed) {
                correct = false;
            }
        }

        if (!correct) {
            return 0;
        }

        if (correct && !list.get(list.size() - 1).passed) {

            if (list.size() <= 1) {
                return 0;
            }
            return 50;
        }

        if (correct && list.get(list.size() - 1).passed) {
            return 100;
        }

        return 0;
    }

    /**
     * 将题库中的数据转换为可计算的表达式
     */
    public static String normalizeExpression(String originStr) {
        String finalStr = "";
        if (TextUtils.isEmpty(originStr)) {
            return finalStr;
        }
        // Escaped "\#" sequences become plain "#" before blocks are searched, so they are then
        // read as part of block delimiters.
        while (originStr.contains("\\#")) {
            originStr = originStr.replace("\\#", "#");
        }
        while (!TextUtils.isEmpty(originStr)) {
            if (originStr.contains("#{") && originStr.contains("}#")) {
                int index = originStr.indexOf("#{");
                if (index != 0) {
                    String str = originStr.substring(0, index);
                    str = finalStr + str;
                    char c = str.charAt(str.length() - 1);
                    boolean needClose = false;
                    // Digits just before a block are treated as a whole part. For example, "2"
                    // followed by a block that parses to "(1/3)" becomes "(2+(1/3))".
                    if (c >= '0' && c <= '9') {
                        needClose = true;
                        String strNum = "";
                        for (int i = str.length() - 1; i >= 0; i--) {
                            c = str.charAt(i);
                            if (c < '0' || c > '9') {
                                break;
                            }
                            strNum += c;
                        }
                        StringBuffer sb = new StringBuffer(strNum);
                        strNum = sb.reverse().toString();
                        int index2 = str.lastIndexOf(strNum);
                        if (index2 >= 0) {
                            finalStr = str.substring(0, index2) + "(" + strNum + "+";
                        }
                    } else {
                        finalStr = str;
                    }
                    originStr = originStr.substring(index, originStr.length());
                    // A block ends at the first "}#" after its "#{", and any text after it is
                    // handled in the next pass.
                    int endIndex = originStr.indexOf("}#") + 2;
                    str = originStr.substring(0, endIndex);
                    finalStr += (parseDegenerateContent(str));
                    if (needClose) {
                        finalStr += ")";
                    }
                    originStr = originStr.substring(endIndex, originStr.length());
                } else {
                    int index2 = originStr.indexOf("}#") + 2;
                    String str = originStr.substring(0, index2);
                    finalStr += (parseDegenerateContent(str));
                    originStr = originStr.substring(index2, originStr.length());
                }
            } else {
                finalStr += originStr;
                break;
            }
        }

        StringBuffer buffer = new StringBuffer();
        String[] strings = finalStr.split("\\(");
        for (int i = 0; i < strings.length; i++) {
            String item = strings[i];
            buffer.append(item);
            if (i == strings.length - 1) {
                //最后一段后面不用加括号
            } else {
                // A digit directly before "(" gets an explicit "*", so "3(1/2)" becomes "3*(1/2)".
                if (item.length() > 0 && item.charAt(item.length() - 1) >= '0' && item.charAt(item.length() - 1) <= '9') {
                    buffer.append("*");
                }
                buffer.append("(");

            }
        }
        finalStr = buffer.toString();
        //如果是一个除法，且整个都被括号左右包起来了，把两边括号都去掉，避免影响计算
        if (finalStr.split("/").length == 2 && finalStr.charAt(0) == '(' && finalStr.charAt(finalStr.length() - 1) == ')' && finalStr.indexOf("(") == finalStr.lastIndexOf("(")) {
            finalStr = finalStr.substring(1, finalStr.length() - 1);
        }
        return finalStr;
    }

    /**
     * 退化格式转换为数学表达式，例如内容{1}{2}变成(1/2)
     */
    public static String parseDegenerateContent(String degradeContent) {
        String degradeContentDenominator = "(";
        String content = "";
        while (degradeContent.contains("#{")) {
            degradeContent = degradeContent.replace("#{", "{");
        }
        while (degradeContent.contains("}#")) {
            degradeContent = degradeContent.replace("}#", "}");
        }
        int layer = 0;
        try {
            // The block is parsed as a JSON object after its delimiters are rewritten. If parsing
            // fails, content stays empty and the method returns "()".
            JSONObject contentObject = new JSONObject(degradeContent);
            contentObject.optString("type");
            content = contentObject.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        while (!TextUtils.isEmpty(content)) {
            // Each brace group raises layer. Only the second group is preceded by "/", so "{1}{3}"
            // gives "(1/3)" and any third group is appended with no separator.
            if (content.contains("{") && content.contains("}")) {
                int index = content.indexOf("{");
                layer++;
                if (index != 0) {
                    // Text before the next "{" is skipped, and only the braced value is kept.
                    String str = content.substring(index, content.length());
                    int endIndex = str.indexOf("}");
                    String singleStr = str.substring(1, endIndex);
                    if (layer == 2) {
                        degradeContentDenominator += "/";
                    }
                    if (isPlainNumber(singleStr)) {
                        degradeContentDenominator += singleStr;
                    } else {
                        // A value that is not a plain number is wrapped, so "{x+1}{2}" gives
                        // "((x+1)/2)".
                        degradeContentDenominator += "(" + singleStr + ")";
                    }
                    if (endIndex < str.length()) {
                        content = str.substring(endIndex + 1, str.length());
                    } else {
                        content = "";
                    }
                } else {
                    int endIndex = content.indexOf("}");
                    String str = content.substring(1, endIndex);
                    if (layer == 2) {
                        degradeContentDenominator += "/";
                    }
                    if (isPlainNumber(str)) {
                        degradeContentDenominator += str;
                    } else {
                        degradeContentDenominator += "(" + str + ")";
                    }
                    if (endIndex < content.length()) {
                        content = content.substring(endIndex + 1, content.length());
                    } else {
                        content = "";
                    }
                }

            } else {
                break;
            }
        }
        return degradeContentDenominator + ")";
    }


    /**
     * 判断输入的字符串是否为纯数字
     */
    public static boolean isPlainNumber(String str) {
        // Matches positive numbers without a leading zero, such as "12", "3.5" or "0.25". "0",
        // "05" and "-1" do not match, so they get wrapped in parentheses.
        String regex = "([1-9]\\d*\\.?\\d*)|(0\\.\\d*[1-9])";
        return Pattern.matches(regex, str);

    }
}
