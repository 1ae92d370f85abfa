/*
 * Evaluates an arithmetic string with + - * / and brackets, returning 0 when it cannot be
 * computed. calculate normalises symbols and marks unary minus as ~ so that it stays inside a
 * number. evaluate then has toPostfix build postfix tokens with an operator stack and folds them
 * on an operand stack through ArithHelper's BigDecimal operations. toPostfix fills the instance
 * stacks, so calculate uses a fresh instance per call.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Stack;

public class Calculator {
    private Stack<String> tokens = new Stack<String>();

    private Stack<Character> operators = new Stack<Character>();

    /**
     * Indexed by character minus 40: '(' 0, ')' 3, '*' and '/' 2, '+' and '-' 1, and the ','
     * sentinel -1.
     */
    private int[] priorities = { 0, 3, 2, 1, -1, 1, 0, 2 };

    public static double calculate(String expressionIn) {
        Calculator calculator = new Calculator();
        double result = 0;

        try {
            // × ÷ [ ] become * / ( ) first; any exception, including null or malformed input or
            // division by zero, leaves the result at 0.
            String expression  = markUnaryMinus(expressionIn.replace("×", "*").replace("÷", "/").replace("[", "(")
                    .replace("]", ")"));

            if (!TextUtils.isEmpty(expression)) {
                // With no operator left, e.g. "3.5", the string is parsed directly.
                if (!expression.contains("*") && !expression.contains("/") && !expression.contains("~")
                        && !expression.contains("+") && !expression.contains("-") && !expression.contains(")")
                        && !expression.contains("(")) { // 不包含任何计算符号
                    result = Double.valueOf(expression).doubleValue();
                } else {
                    result = calculator.evaluate(expression);
                }
            }
        } catch (Exception e) {
            // 表达式无法计算时返回0
        }
        return result;
    }

    /**
     * 标记负号，将一元负号替换为~
     */
    private static String markUnaryMinus(String expression) {
        char[] testChar = expression.toCharArray();
        if (testChar != null && testChar.length < 2) {
            return expression;
        }
        for (int i = 0; i < testChar.length; i++) {
            if (testChar[i] == '-') {
                if (i == 0) {
                    testChar[i] = '~';
                } else {
                    char pre = testChar[i - 1];
                    // A minus after an operator, '(' or an exponent E/e is unary: "2*-3" becomes
                    // "2*~3" and "1e-5" becomes "1e~5".
                    if (pre == '+' || pre == '-' || pre == '*' || pre == '/' || pre == '(' || pre == 'E' || pre == 'e') {
                        testChar[i] = '~';
                    }
                }
            }
        }
        // -3+6,-(1-2)左侧为起始负号或(以～标记
        if (testChar[0] == '~') {
            // A leading unary minus turns back into subtraction from 0: "-3+6" becomes "0-3+6".
            testChar[0] = '-';
            expression = "0" + new String(testChar);
            return expression;
        } else {
            return new String(testChar);
        }
    }

    public double evaluate(String expression) {
        Stack<String> result = new Stack<String>();
        this.toPostfix(expression);
        // Tokens were pushed in postfix order, so reversing lets pop return them first to last.
        Collections.reverse(this.tokens);
        while (!this.tokens.isEmpty()) {
            String currentTokens = this.tokens.pop();
            if (!isOperator(currentTokens.charAt(0))) {
                result.push(currentTokens.replace("~", "-"));
            } else {
                // The right operand is on top, so it is popped first; "8 3 -" computes 8-3, not
                // 3-8.
                String highParam = result.pop().replace("~", "-");
                String lowParam = result.pop().replace("~", "-");
                String tempResult = applyOperator(lowParam, highParam, currentTokens.charAt(0));
                result.push(tempResult);
            }
        }
        return Double.valueOf(result.pop()).doubleValue();
    }

    private void toPostfix(String expression) {

        // The ',' sentinel has priority -1 and stops every pop loop at the stack bottom.
        operators.push(',');
        char[] chars = expression.toCharArray();
        int operator = ',';
        int begin = 0;
        int end = 0;
        for (int i = 0; i < chars.length; i++) {
            char currentToken = chars[i];
            if (isOperator(currentToken)) {
                // Characters since the last operator form an operand token, which is flushed when
                // the next operator arrives.
                if (i - begin > 0) {
                    end = i;
                    this.tokens.push(new String(chars, begin, end - begin));
                }

                // 遇到操作符后处理逻辑
                // 取出栈顶元素判断比较符号优先级
                operator = this.operators.peek().charValue();

                // 遇到右括弧
                if (currentToken == ')') {
                    // Pops operators to the output until the matching '(', which is then
                    // discarded; ')' itself is never pushed.
                    while (this.operators.peek().charValue() != '(') {
                        this.tokens.push(String.valueOf(this.operators.pop()));
                    }
                    this.operators.pop();
                }
                // 栈顶符号优先级不低于当前符号时出栈，然后当前符号入栈
                else {
                    // Pops while the top has priority at least that of the current operator, which
                    // keeps equal operators left-associative: "8-3-2" gives 8 3 - 2 -, i.e. 3. '('
                    // is pushed without popping.
                    while (currentToken != '(' && operator != ',' && comparePriority(currentToken, (char) operator)) {
                        this.tokens.push(String.valueOf(this.operators.pop()));
                        operator = this.operators.peek().charValue();

                    }
                    this.operators.push(currentToken);
                }
                begin = i + 1;
                end = 0;
            } else {
                end++;
            }
        }
        // 表达式尾元素为数字
        if (end > 1 || (end == 1 && !isOperator(chars[begin]))) {
            // After the loop, end counts the trailing operand's characters, so "1+23" pushes "23"
            // here.
            tokens.push(new String(chars, begin, end));
        }
        while (this.operators.peek().charValue() != ',') {
            this.tokens.push(String.valueOf(this.operators.pop()));
        }
    }

    public boolean comparePriority(char ch, char peek) {
        return this.priorities[peek - 40] >= this.priorities[ch - 40];
    }

    private String applyOperator(String opd1, String opd2, char opr) {
        String result = "";

        switch (opr) {
            case '+':
                result = String.valueOf(ArithHelper.add2(opd1, opd2));
                break;
            case '-':
                result = String.valueOf(ArithHelper.subtract2(opd1, opd2));
                break;
            case '*':
                result = String.valueOf(ArithHelper.multiply2(opd1, opd2));
                break;
            case '/':
                result = String.valueOf(ArithHelper.divide2(opd1, opd2));

                break;
        }
        return result;
    }

    private boolean isOperator(char ch) {
        return ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '(' || ch == ')';
    }

}
