/*
 * Checks a player's 24-point answer against the given numbers. isValidAnswer chains three static
 * checks with short-circuit AND: the numbers used, the value computed by Calculator, and the
 * bracket and operator structure. Numbers are runs of digits, operators are +, -, × and ÷, and
 * brackets are round ( ) and square [ ]. The structure check records the index of every bracket by
 * regex, rejects by counts and positions, and then calls helpers for operator adjacency, operators
 * next to brackets and operators inside each pair.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 24点，答案校验
 */
public class TwentyFourPointUtils {

    /**
     * 是否为有效答案，有效范围：
     * 1.只使用给出的数字，数字个数与给出的相同。
     * 2.运算后结果为24。
     * 3.表达式结构有效。
     *
     * @param givenNumbers 第一排4个数字
     * @param answer       用户写的答案
     */
    public static boolean isValidAnswer(List<String> givenNumbers, String answer) {
        // Because of short-circuiting, Calculator only runs on answers whose numbers already match
        // the given ones.
        return usesOnlyGivenNumbers(givenNumbers, answer)
                && evaluatesTo24(answer)
                && isValidExpressionStructure(answer);
    }


    /**
     * 答案使用了给出的数字
     */
    public static boolean usesOnlyGivenNumbers(List<String> givenNumbers, String answer) {
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        // Digit runs are matched greedily, so "12" counts as one number and "1.5" counts as two
        // numbers, 1 and 5.
        String regex = "[0-9]+"; // 查找数字的正则表达式
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(answer);
        List<String> allAnswerNumbers = new ArrayList<>();
        while (m.find()) {
            allAnswerNumbers.add(m.group());
        }
        // Checks count and how often each is used: each given number is used up once matched, so
        // with given 3,3,8,8 an answer using 3,3,3,8 is rejected.
        if (allAnswerNumbers.size() == givenNumbers.size()) {
            // Works on a copy so removing matched numbers leaves the caller's list intact.
            List<String> remainingNumbers = new ArrayList<>(givenNumbers);
            for (int i = 0; i < givenNumbers.size(); i++) {
                // remove(Object) removes the first equal string; matching is textual, so "03" does
                // not match a given "3".
                if (!remainingNumbers.remove(allAnswerNumbers.get(i))) {
                    return false;
                } else {
                    continue;
                }
            }
            return true;
        }
        // Reached when the answer uses more or fewer numbers than were given.
        return false;
    }

    /**
     * 答案计算结果为24
     */
    public static boolean evaluatesTo24(String answer) {
        // The result must equal 24 exactly, so any floating-point rounding in the evaluation makes
        // an otherwise correct answer fail.
        double result = Calculator.calculate(answer);
        if (result > 24 || result < 24) {
            return false;
        }
        return true;
    }

    /**
     * 表达式结构有效：
     * 1.可以使用括号
     * 2.括号内结构有效
     * 3.左右括号成对
     * 4.不能有连续运算符。
     */
    public static boolean isValidExpressionStructure(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        // Each bracket kind is collected separately; the String lists are used only for their
        // sizes, and the Integer lists hold character indices in ascending order.
        String regex = "\\(";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(answer);
        List<String> leftSmallBracket = new ArrayList<>();//左侧小括号
        List<Integer> leftSmallBracketsPlaces = new ArrayList<>();//小括号所在位置
        while (m.find()) {
            leftSmallBracketsPlaces.add(m.start());
            leftSmallBracket.add(m.group());
        }
        int leftSmallBracketCount = leftSmallBracket.size();//左小括号个数
        String regex2 = "\\)";
        Pattern p2 = Pattern.compile(regex2);
        Matcher m2 = p2.matcher(answer);
        List<String> rightSmallBracket = new ArrayList<>();//右侧小括号
        List<Integer> rightSmallBracketPlaces = new ArrayList<>();//小括号所在位置
        while (m2.find()) {
            rightSmallBracketPlaces.add(m2.start());
            rightSmallBracket.add(m2.group());
        }
        int rightSmallBracketCount = rightSmallBracket.size();//右小括号个数
        String regex3 = "\\[";
        Pattern p3 = Pattern.compile(regex3);
        Matcher m3 = p3.matcher(answer);
        List<String> leftBigBracket = new ArrayList<>();//左侧中括号
        List<Integer> leftBigBracketPlaces = new ArrayList<>();//中括号所在位置
        while (m3.find()) {
            leftBigBracketPlaces.add(m3.start());
            leftBigBracket.add(m3.group());
        }
        int leftBigBracketCount = leftBigBracket.size();
        // "]" needs no escape outside a character class.
        String regex4 = "]";
        Pattern p4 = Pattern.compile(regex4);
        Matcher m4 = p4.matcher(answer);
        List<String> rightBigBracket = new ArrayList<>();//右侧中括号
        List<Integer> rightBigBracketPlaces = new ArrayList<>();//中括号所在位置
        while (m4.find()) {
            rightBigBracketPlaces.add(m4.start());
            rightBigBracket.add(m4.group());
        }
        int rightBigBracketCount = rightBigBracket.size();
        //小括号不匹配
        if (leftSmallBracketCount != rightSmallBracketCount) {
            return false;
        }
        //中括号不匹配
        if (leftBigBracketCount != rightBigBracketCount) {
            return false;
        }

        // Round and square brackets are counted together, so at most two pairs in total are
        // allowed, e.g. "(a)×(b)" or "[(a)×b]".
        int bracketCount = leftSmallBracketCount + leftBigBracketCount;
        int rightBracketCount = rightSmallBracketCount + rightBigBracketCount;

        //同侧括号数量超过2个
        if (bracketCount > 2 || rightBracketCount > 2) {
            return false;
        }
        //两组小括号，相连
        if (leftSmallBracketCount == 2) {
            //左侧 左小括号个数为2 ，相邻
            int firstLeftSmallBracketPlace = leftSmallBracketsPlaces.get(0);
            // Two adjacent opening brackets "((" are rejected.
            int secondLeftSmallBracketPlace = leftSmallBracketsPlaces.get(1);
            if (secondLeftSmallBracketPlace == firstLeftSmallBracketPlace + 1) {
                //两组小括号相邻
                return false;
            }
        }
        if (rightSmallBracketCount == 2) {
            //右侧 右小括号个数为2 ，相邻
            int firstRightSmallBracketPlace = rightSmallBracketPlaces.get(0);
            int secondRightSmallBracketPlace = rightSmallBracketPlaces.get(1);
            // Two adjacent closing brackets "))" are rejected.
            if (secondRightSmallBracketPlace == firstRightSmallBracketPlace + 1) {
                //两组小括号相邻
                return false;
            }
        }
        //中括号最多一组
        if (leftBigBracketCount > 1 || rightBigBracketCount > 1) {
            return false;
        }
        // Used later by checkOperatorPlacement to look at the characters on either side of each
        // bracket.
        char[] answers = answer.toCharArray();
        if (leftBigBracketCount == 1) {
            //左侧 左中括号个数为1 ，右中括号个数为1，小括号完全在中括号内部。
            if (leftSmallBracketCount != 1) {
                return false;
            }
            int firstLeftSmallBracketPlace = leftSmallBracketsPlaces.get(0);
            int secondRightSmallBracketPlace = rightSmallBracketPlaces.get(0);
            int firstLeftBigBracketPlace = leftBigBracketPlaces.get(0);
            int secondRightBigBracketPlace = rightBigBracketPlaces.get(0);

            // The round pair must lie strictly inside the square pair, and the square pair may not
            // wrap the whole answer, so "[8×(1+2)]" is rejected.
            if (firstLeftSmallBracketPlace > firstLeftBigBracketPlace
                    && secondRightSmallBracketPlace < secondRightBigBracketPlace) {
                //等式首尾无括号。
                if (firstLeftBigBracketPlace == 0 && secondRightBigBracketPlace == answer.length() - 1) {
                    return false;
                }
            } else {
                return false;
            }
        }
        if (leftSmallBracketCount == 1) {
            //左侧、右侧小括号都有1个，括号表达式首尾无括号。
            int firstLeftSmallBracketPlace = leftSmallBracketsPlaces.get(0);
            int secondRightSmallBracketPlace = rightSmallBracketPlaces.get(0);
            // A single round pair that wraps the whole answer, such as "(3×8)", is rejected.
            if (firstLeftSmallBracketPlace == 0 && secondRightSmallBracketPlace == answer.length() - 1) {
                return false;
            }
        } else if (leftSmallBracketCount == 2) {
            //有两组小括号，第一组括号完全位列左侧。
            int firstRightSmallBracketPlace = rightSmallBracketPlaces.get(0);
            int secondLeftSmallBracketPlace = leftSmallBracketsPlaces.get(1);
            // With two round pairs, the second "(" must come after the first ")", so nesting such
            // as "(1+(2+3)×4)" is rejected and only side-by-side pairs pass.
            if (secondLeftSmallBracketPlace < firstRightSmallBracketPlace) {
                return false;
            }
        }
        // Indices are grouped by bracket kind rather than sorted; checkOperatorPlacement checks
        // each index on its own, so order does not matter.
        int[] positions = new int[leftSmallBracketCount + rightSmallBracketCount + leftBigBracketCount + rightBigBracketCount];
        int positionIndex = 0;
        for (int i = 0; i < leftSmallBracketCount; i++) {
            positions[positionIndex] = leftSmallBracketsPlaces.get(i);
            positionIndex++;
        }
        for (int i = 0; i < rightSmallBracketCount; i++) {
            positions[positionIndex] = rightSmallBracketPlaces.get(i);
            positionIndex++;
        }
        for (int i = 0; i < leftBigBracketCount; i++) {
            positions[positionIndex] = leftBigBracketPlaces.get(i);
            positionIndex++;
        }
        for (int i = 0; i < rightBigBracketCount; i++) {
            positions[positionIndex] = rightBigBracketPlaces.get(i);
            positionIndex++;
        }
        //不允许出现两个相邻计算符号的情况
        if (!hasNoAdjacentOperators(answer)) {
            return false;
        }
        //括号前后不能同时是运算符.
        if (!checkOperatorPlacement(positions, answers)) {
            return false;
        }
        //括号内没有运算符号的情况。
        if (!hasOperatorBetweenPairs(leftSmallBracketsPlaces, rightSmallBracketPlaces, answer)) {
            return false;
        }
        if (!hasOperatorBetweenPairs(leftBigBracketPlaces, rightBigBracketPlaces, answer)) {
            return false;
        }
        return true;
    }

    /**
     * 不允许出现两个相邻计算符号的情况
     */
    public static boolean hasNoAdjacentOperators(String s) {
        char[] chars = s.toCharArray();

        // Compares each character with the next; spaces are not operators, so a space between two
        // operators separates them.
        for (int i = 0; i < chars.length; i++) {
            if (i != chars.length - 1) {
                if (isOperator(chars[i]) && isOperator(chars[i + 1])) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 括号前后不能同时是运算符.
     *
     * @param positions 括号所在位置
     * @param answers   答案的字符
     */
    public static boolean checkOperatorPlacement(int[] positions, char[] answers) {
        for (int i = 0; i < positions.length; i++) {
            int position = positions[i];
            // Brackets at index 0 or at the last index are skipped, which also keeps the i-1 and
            // i+1 reads inside the array. A bracket with operators on both sides fails, e.g. the
            // "(" in "3+(-2…".
            if (position != 0 && position < answers.length - 1) {
                if (isOperator(answers[position + 1])) {
                    if (isOperator(answers[position - 1])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean isOperator(char c) {
        if (Character.isSpaceChar(c)) {
            return false;
        }
        // Only these four characters count as operators; ASCII * and / are not recognized by these
        // checks.
        if (TextUtils.equals("" + c, "+")
                || TextUtils.equals("" + c, "-")
                || TextUtils.equals("" + c, "×")
                || TextUtils.equals("" + c, "÷")) {
            return true;
        }
        return false;
    }


    /**
     * 判断每个左括号与其后的每个右括号之间是否存在运算符，如果都存在，则有效，否则无效。
     */
    private static boolean hasOperatorBetweenPairs(List<Integer> leftBracketPlaces,
                                                 List<Integer> rightBracketPlaces,
                                                 String expression) {
        if (TextUtils.isEmpty(expression)) {
            return false;
        }
        // Each opening bracket is paired with every closing bracket after it, not only its own
        // partner; in "(1+2)×(3+4)" the first "(" is also checked against the second ")", and any
        // span without an operator, such as "(12)", fails.
        for (int i = 0; i < leftBracketPlaces.size(); i++) {
            int j = 0;
            int left = leftBracketPlaces.get(i);
            for (j = 0; j < rightBracketPlaces.size(); j++) {
                int right = rightBracketPlaces.get(j);
                if (left < right) {
                    if (!containsOperator(left, right, expression)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断一段表达式中间有无运算符。
     */
    private static boolean containsOperator(int start, int end, String expression) {
        if (TextUtils.isEmpty(expression)) {
            return false;
        }
        if (start >= end) {
            return false;
        }
        // The span runs from the opening bracket, inclusive, to the closing bracket, exclusive.
        String detailExpression = expression.substring(start, end);
        if (!TextUtils.isEmpty(detailExpression)
                && (detailExpression.contains("+")
                || detailExpression.contains("-")
                || detailExpression.contains("×") || detailExpression.contains("÷"))) {
            return true;
        }
        return false;
    }
}
