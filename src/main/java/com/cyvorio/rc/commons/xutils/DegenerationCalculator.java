/*
 * Evaluates an arithmetic expression exactly and returns the answer as a reduced fraction string
 * such as "5/12" or an integer string, with "" for any input it cannot handle. calculate rewrites
 * display symbols and marks unary minus signs. It then either converts a lone operand with
 * toFraction, or has a fresh instance build postfix tokens in toPostfix and fold them in
 * evaluateRpn. Those two methods share the tokens and operatorStack fields, so toPostfix must run
 * first and each instance serves one expression. The arithmetic helpers take and return "n" or
 * "n/d" strings and reduce through divideFractions and gcd on BigInteger values.
 */
package com.cyvorio.rc.commons.xutils;

import android.text.TextUtils;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Stack;

public class DegenerationCalculator {
    /**
     * Postfix output, pushed by toPostfix in emission order; evaluateRpn reverses it and pops it
     * until empty.
     */
    private Stack<String> tokens = new Stack<String>();
    /**
     * Pending operators during conversion, with a ',' sentinel at the bottom whose precedence of
     * -1 marks where popping stops.
     */
    private Stack<Character> operatorStack = new Stack<Character>();
    // Indexed by (char - 40)
    private int precedenceTable[] = {
            0, //(
            3, //)
            2, //*
            1, //+
            -1,//,
            1, //-
            0, //.
            2, ///
    };

    /**
     * A single operand such as "50%" gives "1/2", while "2+3*4" goes through postfix evaluation
     * and gives "14".
     */
    public static String calculate(String expression) {
        DegenerationCalculator degenerationCalculator = new DegenerationCalculator();
        try {
            // The display symbols × and ÷ and square brackets are mapped to the ASCII operators
            // and parentheses that isOperator recognises.
            expression = expression.replace("×", "*");
            expression = expression.replace("÷", "/");
            expression = expression.replace("[", "(");
            expression = expression.replace("]", ")");
            // Must run before the operator check below, because "-5" becomes "0-5" and is then
            // evaluated as a subtraction.
            expression = DegenerationCalculator.normalizeNegatives(expression);

            if (!TextUtils.isEmpty(expression)) {
                // No operator, bracket or '~' marker means one integer, decimal, fraction-free
                // percentage or similar operand, so no postfix conversion is needed.
                if (!expression.contains("*") && !expression.contains("/") &&
                        !expression.contains("~") && !expression.contains("+") &&
                        !expression.contains("-") && !expression.contains(")") && !expression.contains("(")) {
                    return toFraction(expression);
                } else {
                    return degenerationCalculator.evaluateRpn(expression);
                }
            }
        } catch (Exception ex) {
            // Malformed numbers, a zero divisor reaching gcd, and unbalanced parentheses that
            // empty a stack all throw, and each ends up here as "".
            return "";
        }
        return "";

    }

    // Marks unary minus signs with '~' so they are not taken as operators
    private static String normalizeNegatives(String expression) {
        char[] chars = expression.toCharArray();
        // Inputs of zero or one character come back unchanged, so a lone "-" is not rewritten.
        if (chars != null && chars.length < 2) {
            return expression;
        }
        for (int i = 0; i < chars.length; i++) {
            // A minus at the start or right after an operator, an opening parenthesis or an
            // exponent letter is a sign, not subtraction; "2*-3" becomes "2*~3", and toPostfix
            // keeps "~3" as one operand because '~' is not an operator.
            if (chars[i] == '-') {
                if (i == 0) {
                    chars[i] = '~';
                } else {
                    char previous = chars[i - 1];
                    if (previous == '+' || previous == '-' || previous == '*' || previous == '/' || previous == '(' || previous == 'E' || previous == 'e') {
                        chars[i] = '~';
                    }
                }
            }
        }

        // A leading sign is turned back into a real minus after a prepended zero, so "-3+1" is
        // evaluated as "0-3+1", giving "-2".
        if (chars[0] == '~') {
            chars[0] = '-';
            return "0" + (new String(chars));
        } else {
            return new String(chars);
        }

    }


    public String evaluateRpn(String expression) {
        Stack<String> operands = new Stack<String>();
        toPostfix(expression);
        // The first token emitted sits at the bottom of the stack; reversing lets pop return
        // tokens in left-to-right postfix order.
        Collections.reverse(tokens);

        while (!tokens.isEmpty()) {
            String token = tokens.pop();
            // Operands keep their '~' marker until here, where it becomes a real minus so
            // BigInteger can parse it.
            if (!isOperator(token.charAt(0))) {
                operands.push(token.replace("~", "-"));
            } else {
                // The right operand is on top, so it is popped first; swapping these would reverse
                // subtraction and division.
                String operand2 = operands.pop();
                String operand1 = operands.pop();
                operand1 = operand1.replace("~", "-");
                operand2 = operand2.replace("~", "-");
                String result = applyOperator(operand1, operand2, token.charAt(0));
                operands.push(result);
            }
        }

        // After a well-formed expression exactly one value remains, e.g. tokens 2 3 4 * + leave
        // "14".
        return operands.pop();
    }

    private void toPostfix(String expression) {
        operatorStack.push(',');
        // Length of the run of non-operator characters just read, which forms the current operand
        // including any '.', '%', '~' or exponent letters.
        int offset = 0;
        char[] chars = expression.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            if (isOperator(c)) {
                if (offset > 0) {
                    // The run ends just before the operator at i, so it starts at i - offset.
                    String operand = new String(chars, (i - offset), offset);
                    tokens.push(operand);
                }

                offset = 0;

                char nextToken = operatorStack.peek();
                // A closing parenthesis flushes operators back to its matching '(' and then
                // discards that '('; neither parenthesis reaches the output.
                if (c == ')') {
                    while (operatorStack.peek() != '(') {
                        char top = operatorStack.pop();
                        tokens.push(String.valueOf(top));
                    }
                    operatorStack.pop();
                } else {
                    // An opening parenthesis skips the precedence checks and is pushed directly;
                    // its precedence 0 is below every arithmetic operator, so later operators stop
                    // popping at it.
                    while (c != '(') {
                        if (nextToken == ',') {
                            break;
                        }
                        // Stacked operators of equal or higher precedence go out first, giving
                        // left associativity: "8-3-2" yields 8 3 - 2 - and evaluates to 3.
                        if (comparePrecedence(c, nextToken)) {
                            char top = operatorStack.pop();
                            tokens.push(String.valueOf(top));
                            nextToken = operatorStack.peek();
                        } else {
                            break;
                        }
                    }
                    operatorStack.push(c);
                }
            } else {
                offset++;
            }
        }

        // Flushes the operand at the end of the input, which no operator follows.
        if (offset > 1 || (offset == 1 && !isOperator(chars[chars.length - offset]))) {
            tokens.push(new String(chars, (chars.length - offset), offset));
        }

        // Remaining operators are emitted top first; the sentinel itself stays on operatorStack.
        while (operatorStack.peek() != ',') {
            char top = operatorStack.pop();
            tokens.push(String.valueOf(top));
        }
    }

    /**
     * Digits, '~', '.', '%' and exponent letters are not operators, so they stay inside operand
     * runs.
     */
    private boolean isOperator(char c) {
        if (c == '+' || c == '-' || c == '*' || c == '/' || c == '(' || c == ')') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Subtracting 40 maps '(' through '/' onto the table; the result is true when the stack top
     * left ranks at least as high as the incoming right, so an incoming '+' against a '*' on top
     * gives true and the '*' is emitted first.
     */
    public boolean comparePrecedence(char right, char left) {
        return precedenceTable[left - 40] >= precedenceTable[right - 40];
    }

    /**
     * Both operands are normalized by toFraction first, so "0.5" enters as "1/2"; an operator
     * outside the four cases leaves the result "".
     */
    public static String applyOperator(String operand1, String operand2, char operator) {
        String result = "";

        String real1 = toFraction(operand1);
        String real2 = toFraction(operand2);
        switch (operator) {
            case '+':
                result = addFractions(real1, real2);
                break;
            case '-':
                result = subtractFractions(real1, real2);
                break;
            case '*':
                result = multiplyFractions(real1, real2);
                break;
            case '/':
                result = divideFractions(real1, real2);
                break;
        }

        return result;
    }

    /**
     * Converts one operand to "n" or "n/d"; plain integers are returned unchanged and unsupported
     * forms give "".
     */
    public static String toFraction(String operand) {
        String operandTemp = operand;
        if (TextUtils.isEmpty(operandTemp)) {
            return "";
        }

        boolean isFraction = operandTemp.contains(".");
        boolean isSlashTion = operandTemp.contains("/");
        boolean isPercent = operandTemp.contains("%");
        if (!isFraction && !isSlashTion && !isPercent) {
            return operand;
        }

        //小数和分数混合
        if ((isSlashTion && isPercent) || (isSlashTion && isFraction)) {
            return "";
        }
        //百分数
        if (isPercent) {
            String[] fractionValueP = operandTemp.split("%");
            // Exactly one '%' at the very end is accepted; "5%0" splits into two parts and gives
            // "".
            if (fractionValueP.length == 1 && operandTemp.indexOf("%") == operandTemp.length() - 1) {
                // The part before the sign is converted recursively, so "12.5%" becomes "25/2"
                // over 100, which reduces to "1/8".
                String molecular = toFraction(operandTemp.replace("%", ""));
                BigInteger denominator = new BigInteger("100");
                return divideFractions(molecular.toString(), denominator.toString());
            } else {
                return "";
            }
        }
        //分数
        if (isSlashTion) {
            String[] fractionValueF = operandTemp.split("/");
            // Exactly one slash is required: "3/4" is reduced through divideFractions, while
            // "1/2/3" gives "".
            if (fractionValueF.length == 2) {
                return divideFractions(fractionValueF[0], fractionValueF[1]);
            } else {
                return "";
            }
        }
        //小数
        if (isFraction) {
            String[] fractionValue = operandTemp.split("\\.");
            // Java split drops trailing empty strings, so "5." yields one part and is rejected
            // along with input containing several dots.
            if (fractionValue.length != 2) {
                return "";
            } else {
                BigInteger digit = BigInteger.ONE;
                // The denominator is 10 to the power of the number of fractional digits: "1.25"
                // gives 125 over 100, reduced to "5/4".
                for (int i = 0; i < fractionValue[1].length(); i++) {
                    digit = digit.multiply(BigInteger.TEN);
                }
                BigInteger molecular = new BigInteger(operandTemp.replace(".", ""));
                BigInteger denominator = new BigInteger("" + digit);
                return divideFractions(molecular.toString(), denominator.toString());
            }
        }

        return "";
    }

    /**
     * Euclid on absolute values, recursing on the smaller value and the remainder: gcd(125, 100)
     * goes to gcd(100, 25) and returns 25. A negative b negates the result, which in
     * divideFractions moves a denominator's minus sign onto the numerator. When the smaller
     * absolute value is zero, divideAndRemainder throws ArithmeticException.
     */
    public static BigInteger gcd(BigInteger a, BigInteger b) {
        if (b.signum() < 0) {
            return gcd(a, b.negate()).negate();
        }
        BigInteger max = a.abs().compareTo(b.abs()) > 0 ? a.abs() : b.abs();
        a = a.abs().compareTo(b.abs()) < 0 ? a.abs() : b.abs();
        BigInteger result[] = max.divideAndRemainder(a);
        if (result[1].signum() == 0) {
            return a;
        } else {
            if (result[1].compareTo(max) == 0) {
                return new BigInteger("1");
            } else {
                return gcd(a, result[1]);
            }
        }
    }

    /**
     * Product over gcd, e.g. lcm(4, 6) = 24 / 2 = 12; it is the common denominator when adding or
     * subtracting two fractions.
     */
    public static BigInteger lcm(BigInteger a, BigInteger b) {
        BigInteger mul = a.multiply(b);
        BigInteger gcm = gcd(a, b);
        return mul.divide(gcm);
    }

    /**
     * Computes operand1 ÷ operand2 where each is "n" or "n/d", and also reduces results for the
     * other helpers when they pass a numerator and a denominator.
     */
    public static String divideFractions(String operand1, String operand2) {
        if (TextUtils.isEmpty(operand1) || TextUtils.isEmpty(operand2)) {
            return "";
        }
        String[] fraction1 = operand1.split("/");
        String[] fraction2 = operand2.split("/");

        // A literal "0" numerator returns early and keeps zero out of gcd, where it would throw;
        // for example "1/2" minus "1/2" reaches here as "0" over "2".
        if (TextUtils.equals(fraction1[0], "0")) {
            return "0";
        }

        BigInteger numerator1 = new BigInteger(fraction1[0]);
        BigInteger numerator2 = new BigInteger(fraction2[0]);
        // Cross-multiplication: (a/b) ÷ (c/d) becomes a·d over c·b, so numerator2 ends up as the
        // denominator.
        if (fraction2.length == 2) {
            numerator1 = numerator1.multiply(new BigInteger(fraction2[1]));
        }
        if (fraction1.length == 2) {
            numerator2 = numerator2.multiply(new BigInteger(fraction1[1]));
        }
        StringBuffer result = new StringBuffer();
        BigInteger divisor = gcd(numerator1, numerator2);
        BigInteger intNum1 = numerator1;
        BigInteger intNum2 = numerator2;
        // A divisor equal to the denominator gives a whole number ("6" over "3" gives "2"); one
        // equal to the numerator gives 1 over the rest ("2" over "4" gives "1/2"); otherwise both
        // parts are divided ("3" over "-6" gives "-1/2").
        if (divisor.compareTo(intNum2) == 0) {
            result.append(intNum1.divide(divisor).toString());
        } else if (divisor.compareTo(intNum1) == 0) {
            result.append("1");
            result.append("/");
            result.append(intNum2.divide(divisor).toString());
        } else {
            result.append(intNum1.divide(divisor).toString());
            result.append("/");
            result.append(intNum2.divide(divisor).toString());
        }

        return result.toString();
    }

    public static String addFractions(String operand1, String operand2) {
        if (TextUtils.isEmpty(operand1) || TextUtils.isEmpty(operand2)) {
            return "";
        }
        String[] fraction1 = operand1.split("/");
        String[] fraction2 = operand2.split("/");
        BigInteger numerator1 = new BigInteger(fraction1[0]);
        BigInteger numerator2 = new BigInteger(fraction2[0]);

        // Two fractions use the lcm of their denominators, e.g. 1/4 + 1/6 becomes 3 + 2 over 12,
        // "5/12"; two integers are summed without reduction.
        if (fraction1.length == 2 && fraction2.length == 2) {
            BigInteger commonDenominator = lcm(new BigInteger(fraction1[1]), new BigInteger(fraction2[1]));
            numerator1 = numerator1.multiply(commonDenominator.divide(new BigInteger(fraction1[1])));
            numerator2 = numerator2.multiply(commonDenominator.divide(new BigInteger(fraction2[1])));
            BigInteger additionNumerator = numerator1.add(numerator2);
            return divideFractions(additionNumerator.toString(), commonDenominator.toString());
        } else if (fraction2.length == 2) {
            BigInteger commonDenominator = new BigInteger(fraction2[1]);
            numerator1 = numerator1.multiply(commonDenominator);
            BigInteger additionNumerator = numerator1.add(numerator2);
            return divideFractions(additionNumerator.toString(), commonDenominator.toString());
        } else if (fraction1.length == 2) {
            BigInteger commonDenominator = new BigInteger(fraction1[1]);
            numerator2 = numerator2.multiply(commonDenominator);
            BigInteger additionNumerator = numerator1.add(numerator2);
            return divideFractions(additionNumerator.toString(), commonDenominator.toString());
        } else {
            BigInteger additionNumerator = numerator1.add(numerator2);
            return additionNumerator.toString();
        }
    }

    public static String subtractFractions(String operand1, String operand2) {
        if (TextUtils.isEmpty(operand1) || TextUtils.isEmpty(operand2)) {
            return "";
        }
        String[] fraction1 = operand1.split("/");
        String[] fraction2 = operand2.split("/");
        BigInteger numerator1 = new BigInteger(fraction1[0]);
        BigInteger numerator2 = new BigInteger(fraction2[0]);

        // Mirrors addFractions with the second operand subtracted, e.g. 1/2 - 1/3 uses lcm 6 and
        // gives 3 - 2 over 6, "1/6".
        if (fraction1.length == 2 && fraction2.length == 2) {
            BigInteger commonDenominator = lcm(new BigInteger(fraction1[1]), new BigInteger(fraction2[1]));
            numerator1 = numerator1.multiply(commonDenominator.divide(new BigInteger(fraction1[1])));
            numerator2 = numerator2.multiply(commonDenominator.divide(new BigInteger(fraction2[1])));
            BigInteger substractNumerator = numerator1.subtract(numerator2);
            return divideFractions(substractNumerator.toString(), commonDenominator.toString());
        } else if (fraction2.length == 2) {
            BigInteger commonDenominator = new BigInteger(fraction2[1]);
            numerator1 = numerator1.multiply(commonDenominator);
            BigInteger substractNumerator = numerator1.subtract(numerator2);
            return divideFractions(substractNumerator.toString(), commonDenominator.toString());
        } else if (fraction1.length == 2) {
            BigInteger commonDenominator = new BigInteger(fraction1[1]);
            numerator2 = numerator2.multiply(commonDenominator);
            BigInteger substractNumerator = numerator1.subtract(numerator2);
            return divideFractions(substractNumerator.toString(), commonDenominator.toString());
        } else {
            BigInteger substractNumerator = numerator1.subtract(numerator2);
            return substractNumerator.toString();
        }

    }

    public static String multiplyFractions(String operand1, String operand2) {
        if (TextUtils.isEmpty(operand1) || TextUtils.isEmpty(operand2)) {
            return "";
        }
        String[] fraction1 = operand1.split("/");
        String[] fraction2 = operand2.split("/");
        BigInteger numerator1 = new BigInteger(fraction1[0]);
        BigInteger numerator2 = new BigInteger(fraction2[0]);

        // A zero factor returns "0" at once, before any denominator is parsed.
        if (numerator1.signum() == 0 || numerator2.signum() == 0) {
            return "0";
        }

        // Numerators and denominators are multiplied separately, e.g. 2/3 × 3/4 gives 6 over 12,
        // reduced to "1/2".
        BigInteger molecular = numerator1.multiply(numerator2);
        BigInteger denominator = new BigInteger("1");


        if (fraction1.length == 2) {
            denominator = denominator.multiply(new BigInteger(fraction1[1]));
        }
        if (fraction2.length == 2) {
            denominator = denominator.multiply(new BigInteger(fraction2[1]));
        }
        // When the denominator product is 1, the plain product is returned without reduction.
        if (denominator.compareTo(new BigInteger("1")) == 0) {
            return molecular.toString();
        } else {
            return divideFractions(molecular.toString(), denominator.toString());
        }


    }

    /**
     * Works on the raw display text, so it also accepts ×, ÷ and square brackets; a '-' at
     * position 0 is ignored, so "-5" alone gives false while "3-5" gives true.
     */
    public static boolean hasOperator(String content) {
        if (!TextUtils.isEmpty(content)) {
            return content.contains("*") || content.contains("×") || content.contains("/") || content.contains("÷")
                    || content.contains("]") || content.contains("[")
                    || content.contains("+")
                    || content.substring(1, content.length()).contains("-")
                    || content.contains(")") || content.contains("(");
        }
        return false;
    }
}
