/*
 * Picks a numeric keyboard code for a question and builds the keyboard view for that code.
 * getKeyboardType maps questionType through a fixed table. getKeyboardTypeAt uses the same table,
 * except for six question types where it reads the right answer at an index and picks the keyboard
 * that fits its pieces. createKeyBoard switches on the code: sized keyboards get baseWidth and
 * aspectRatio, and choice keyboards get items copied from questionInfo.choices. One shared
 * instance is reached through getInstance.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.support.annotation.FloatRange;
import android.text.TextUtils;

import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.ArrangeQuestionView;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 创建键盘工厂
 * 
 */
public class KeyBoardFactory {

	/**
	 * Created lazily on the first getInstance call and then shared by all callers.
	 */
	private static KeyBoardFactory instance;

	/**
	 * The outer null check skips the lock once the instance exists; the inner check stops a thread
	 * that waited on the lock from building a second instance.
	 */
	public static KeyBoardFactory getInstance() {
		if (instance == null) {
			synchronized (KeyBoardFactory.class) {
				if (instance == null) {
					instance = new KeyBoardFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * 根据题型获取到该题型需要调用的键盘
	 * 
	 * @param questionInfo
	 *            题目信息
	 * @return
	 */
	public int getKeyboardTypeAt(QuestionInfo questionInfo, int index) {
		int ques_type = questionInfo.questionType;
		switch (ques_type) {
		case 0:
		case 8:
		case 10:
		case 23:
		case 60:
		case 65:
			// With no answers, or an index past the end of the list, the fallback is 7, the same
			// code the default branch gives.
			if (questionInfo.rightAnswers == null || index >= questionInfo.rightAnswers.size()) {
				return 7;
			}
			// 哪一种类型键盘更合适，就显示哪个键盘
			String[] chars = questionInfo.rightAnswers.get(index).content.split("\\|");
			int curCharType = -1;
			for (int i = 0; i < chars.length; i++) {
				String c = chars[i];
				int type;
				// Order matters, because each piece takes the first rule it matches: "x" hits the
				// single-letter rule (6) before the letter rules, "12.5" gives 5, and an empty
				// piece also gives 5 because the digit pattern allows zero characters.
				if (c.matches("^[><=]{1}$")) {
					// 比较符号
					type = 3;
				} else if (c.matches("^[+\\-×÷]{1}$")) {
					// 运算符号
					type = 4;
				} else if (c.matches("^[0-9.]*$")) {
					// 数字
					type = 5;
				} else if (c.matches("^[xyz]$")) {
					// x,y,z
					type = 6;
				} else if (c.matches("^[a-zA-Z-\\s]*$") && questionInfo.subject != 0 || questionInfo.subject == 2) {
					// 英文字母
					type = 8;
				} else if (c.matches("^[a-zA-Z-\\s]*$") && questionInfo.showType != 0) {
					// 英文字母
					type = 8;
				} else if (c.contains("x") || c.contains("y") || c.contains("z") || c.contains("²")) {
					// 包含x,y,z或者²
					type = 1;
				} else {
					// Anything else, for example Chinese text or "(3)", gets 10.
					type = 10;
				}

				// The first piece sets the type; the first later piece of a different type returns
				// 1 at once, so "3|+|4" gives 5, then 4, and returns 1.
				if (curCharType != -1 && curCharType != type) {
					// 类型不一致时使用数字键盘
					return 1;
				} else {
					curCharType = type;
				}
			}
			// Every piece had the same type, so that type is returned; an empty pieces array
			// leaves -1, which no case in createKeyBoard matches.
			return curCharType;
		// Question types from here on use the same fixed codes as getKeyboardType.
		case 1:
		case 7:
		case 24:
		case 57:
		case 61:
		case 63:
			return 9;
		case 2:
		case 3:
		case 4:
		case 6:
		case 11:
		case 26:
		case 28:
		case 64:
		case 71:
		case 74:
			return 7;
		case 5:
		case 27:
		case 75:
			return 2;
		case 12:
		case 72:
			return 19;
		case 15:
		case 69:
			return 18;
		case 29:
		case 70:
			return 11;
		case 31:
			return 12;
		case 32:
			return 13;
		default:
			return 7;

		}
	}

	/**
	 * 根据题型获取到该题型需要调用的键盘
	 * 
	 * @param questionInfo
	 *            题目信息
	 * @return
	 */
	public int getKeyboardType(QuestionInfo questionInfo) {
		// Same table as getKeyboardTypeAt's fixed branches; question types 0, 8, 10, 23, 60 and 65
		// have no case here and fall to the default 7.
		int ques_type = questionInfo.questionType;
		switch (ques_type) {
		case 1:
		case 7:
		case 24:
		case 57:
		case 61:
		case 63:
			return 9;
		case 2:
		case 3:
		case 4:
		case 6:
		case 11:
		case 26:
		case 28:
		case 64:
		case 71:
		case 74:
			return 7;
		case 5:
		case 27:
		case 75:
			return 2;
		case 12:
		case 72:
			return 19;
		case 15:
		case 69:
			return 18;
		case 29:
		case 70:
			return 11;
		case 31:
			return 12;
		case 32:
			return 13;
		default:
			return 7;

		}
	}

	/**
	 * 请使用createKeyBoard(Context context, int keyboardType, QuestionInfo
	 * questionInfo, int baseWidth, float aspectRatio)
	 * 
	 * @param context
	 * @param keyboardType
	 * @return
	 */
	public IKeyBoardView createKeyBoard(Context context, int keyboardType, QuestionInfo questionInfo) {
		// Passes 0 for both baseWidth and aspectRatio.
		return createKeyBoard(context, keyboardType, questionInfo, 0, 0);
	}

	/***
	 * 通过给题目选项如A,B,C等按钮设置宽和宽高比，根据选项的宽高调整键盘的高度以和选项同宽
	 * 
	 * @param context
	 *            上下文对象
	 * @param keyboardType
	 *            键盘类型
	 * @param questionInfo
	 *            题目内容
	 * @param baseWidth
	 *            沿用的建盘宽度
	 * @param aspectRatio
	 *            沿用的建盘宽高比，范围从0到1
	 * @return IKeyBoardView 键盘实例
	 */
	public IKeyBoardView createKeyBoard(Context context, int keyboardType, QuestionInfo questionInfo, int baseWidth,
			@FloatRange(from = 0.0, to = 1.0) float aspectRatio) {
		// Codes without a case here, including 7, 12 and 13 that the type methods return, skip the
		// switch and reach the final return null.
		switch (keyboardType) {
		case 1:
			return new NumericKeyBoard(context, baseWidth, aspectRatio);
		case 2:
			return new JudgeKeyBoard(context, baseWidth, aspectRatio);
		case 3:
			return new CompareKeyBoard(context,baseWidth, aspectRatio);
		case 4:
			return new MathKeyBoard(context,baseWidth, aspectRatio);
		case 5:
			return new DailKeyBoard(context,baseWidth, aspectRatio);
		case 6:
			return new XYZKeyBoard(context,baseWidth, aspectRatio);
		case 8:
			return new EnglishKeyBoardView(context);
		case 9:
			// A null question returns null before any field is read; for every type except 57 at
			// least one right answer must exist, because its first value is read.
			String rightAnswer = "";
			if (questionInfo == null) {
				return null;
			}
			if (questionInfo.questionType != 57) {
				rightAnswer = questionInfo.rightAnswers.get(0).value;
			}
			String extraNote = "";
			// extraNote is passed only for question types 1, 63 and 24, and only when the question
			// is not editable.
			if (questionInfo.questionType == 1
					|| questionInfo.questionType == 63
					|| questionInfo.questionType == 24) {
				if (!questionInfo.isEditable) {
					// 可编辑模式下不显示正确答案
					extraNote = questionInfo.extraNote;
				}
			}
			// Only question type 7 makes the choice keyboard single-select.
			boolean isMultiable = questionInfo.questionType != 7;
			List<ChoiceKeyBoard.KeyBoardChoiceItem> keyBoardChoiceItems = new ArrayList<ChoiceKeyBoard.KeyBoardChoiceItem>();
			for (int i = 0; i < questionInfo.choices.size(); i++) {
				ChoiceKeyBoard.KeyBoardChoiceItem keyBoardChoiceItem = new ChoiceKeyBoard.KeyBoardChoiceItem();
				keyBoardChoiceItem.choiceKey = questionInfo.choices.get(i).code;
				keyBoardChoiceItem.choiceDetail = questionInfo.choices.get(i).content;
				// For question type 63, the choice text is rewritten by StringUtils.convert when
				// needConvert asks for it.
				if (questionInfo.questionType == 63 && StringUtils.needConvert(keyBoardChoiceItem.choiceDetail)) {
					keyBoardChoiceItem.choiceDetail = StringUtils.convert(keyBoardChoiceItem.choiceDetail);
				}
				// An empty or null value leaves choiceLabel as the item's own default.
				if (!TextUtils.isEmpty(questionInfo.choices.get(i).value)) {
					keyBoardChoiceItem.choiceLabel = questionInfo.choices.get(i).value;
				}
				keyBoardChoiceItems.add(keyBoardChoiceItem);
			}
			return new ChoiceKeyBoard(context,keyBoardChoiceItems, isMultiable, extraNote, rightAnswer);
		case 10:
			return new NumberOperatorKeyBoard(context, baseWidth, aspectRatio);
		case 11:
			return new DegenerateKeyBoardView(context);
		case 14:
			return new HwrKeyBoard(context);
		case 15:
			return new NewEnglishKeyBoardView(context);
		case 16:
			// Switch cases share one scope, so this case reuses the variables declared in case 9
			// and prepares them the same way, but builds items with text and detail and no label.
			rightAnswer = "";
			if (questionInfo == null) {
				return null;
			}
			if (questionInfo.questionType != 57) {
				rightAnswer = questionInfo.rightAnswers.get(0).value;
			}
			extraNote = "";
			if (questionInfo.questionType == 1
					|| questionInfo.questionType == 63
					|| questionInfo.questionType == 24) {
				if (!questionInfo.isEditable) {
					// 可编辑模式下不显示正确答案
					extraNote = questionInfo.extraNote;
				}
			}
			isMultiable = questionInfo.questionType != 7;
			List<EnMatchChoiceKeyBoard.KeyBoardChoiceItem> keyBoardChoiceItems_test
					= new ArrayList<>();
			for (int i = 0; i < questionInfo.choices.size(); i++) {
				EnMatchChoiceKeyBoard.KeyBoardChoiceItem keyBoardChoiceItem = new EnMatchChoiceKeyBoard.KeyBoardChoiceItem();
				keyBoardChoiceItem.text = questionInfo.choices.get(i).code;
				keyBoardChoiceItem.detail = questionInfo.choices.get(i).content;
				if (questionInfo.questionType == 63 && StringUtils.needConvert(keyBoardChoiceItem.detail)) {
					keyBoardChoiceItem.detail = StringUtils.convert(keyBoardChoiceItem.detail);
				}
				keyBoardChoiceItems_test.add(keyBoardChoiceItem);
			}
			return new EnMatchChoiceKeyBoard(context,keyBoardChoiceItems_test, isMultiable, extraNote, rightAnswer);
		case 17:
			// Same preparation as case 16, but for the word-hero keyboard, which also gets
			// setShowResult(true) before it is returned.
			rightAnswer = "";
			if (questionInfo == null) {
				return null;
			}
			if (questionInfo.questionType != 57) {
				rightAnswer = questionInfo.rightAnswers.get(0).value;
			}
			extraNote = "";
			if (questionInfo.questionType == 1
					|| questionInfo.questionType == 63
					|| questionInfo.questionType == 24) {
				if (!questionInfo.isEditable) {
					// 可编辑模式下不显示正确答案
					extraNote = questionInfo.extraNote;
				}
			}
			isMultiable = questionInfo.questionType != 7;
			List<EnWordHeroChoiceKeyBoard.KeyBoardChoiceItem> choiceItems
					= new ArrayList<>();
			for (int i = 0; i < questionInfo.choices.size(); i++) {
				EnWordHeroChoiceKeyBoard.KeyBoardChoiceItem choiceItem = new EnWordHeroChoiceKeyBoard.KeyBoardChoiceItem();
				choiceItem.text = questionInfo.choices.get(i).code;
				choiceItem.detail = questionInfo.choices.get(i).content;
				if (questionInfo.questionType == 63 && StringUtils.needConvert(choiceItem.detail)) {
					choiceItem.detail = StringUtils.convert(choiceItem.detail);
				}
				choiceItems.add(choiceItem);
			}
			EnWordHeroChoiceKeyBoard EnwchoiceKeyBoard = new EnWordHeroChoiceKeyBoard(context,choiceItems, isMultiable, extraNote, rightAnswer);
			EnwchoiceKeyBoard.setShowResult(true);
			return EnwchoiceKeyBoard;
		case 18:
			return new VerticalCalculationKeyboardView(context);
		case 19:
			// QuestionUtils turns the question into the input the arrange keyboard needs.
			ArrangeQuestionView.ArrangeQuestionInfo arrangeQuestionInfo = QuestionUtils.toArrangeQuestionInfo(questionInfo);
			return new ArrangeKeyboardView(context, arrangeQuestionInfo);
		}
		return null;
	}

	/**
	 * Reads the "keyboard_content" array of the JSON object in content as strings; a missing array
	 * or any parse error leaves the list empty, and a keyboard is still returned.
	 */
	public  SudokuKeyBoardView createSudokuKeyBoard(Context context, String content){
		List<String> data = new ArrayList<String>();
		try{
			JSONObject keyboardObj = new JSONObject(content);
			JSONArray keyboard = keyboardObj.optJSONArray("keyboard_content");
			if(keyboard != null){
				for(int i = 0; i<keyboard.length();i++){
					data.add(keyboard.optString(i));
				}

			}
		}catch(Exception e){

		}
		return new SudokuKeyBoardView(context, data);
	}

	/**
	 * The list is handed to the view unchanged.
	 */
	public TwentyFourPointKeyBoardView createTwentyFourPointKeyBoard(Context context,List<String> keyboard){
		return new TwentyFourPointKeyBoardView(context, keyboard);
	}
}
