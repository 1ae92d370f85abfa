/*
 * Parses a Chinese exam into two flat lists: a navigation list of question items, and the
 * questions in display order. Stem groups become a header question followed by their
 * sub-questions. Other groups contribute only their sub-questions, with the group title on the
 * first one.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChineseExameQuestionList  extends BaseObject{
    public ArrayList<String> questionItems = new ArrayList<>();

	public String examId;
	public List<OnlineHomeworkDetail.Question> questions = new ArrayList<OnlineHomeworkDetail.Question>();
	public List<QuestionSectionItem.QuestionItem> questionNavi = new ArrayList<QuestionSectionItem.QuestionItem>();
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json != null) {
			JSONObject jsonData = json.optJSONObject("data");
			examId = jsonData.optString("examId");
			if (jsonData.has("questionNavi")) {
				JSONArray jsonNavi = jsonData.optJSONArray("questionNavi");
				if(jsonNavi != null && jsonNavi.length()>0){
					// Each navigation entry is added only when it has a question id. Its own
					// sub-questions are then added right after it, flattening two levels into one
					// list.
					for(int i = 0; i < jsonNavi.length(); i++){
						QuestionSectionItem.QuestionItem item = new QuestionSectionItem.QuestionItem();
						item.parseStem(jsonNavi.optJSONObject(i));
						if (!TextUtils.isEmpty(item.questionId)) {
							questionNavi.add(item);
						}
						if(item.subQuestions != null && !item.subQuestions.isEmpty()){
							questionNavi.addAll(item.subQuestions);
						}
					}
				}
			}
			if (jsonData.has("questionList")) {
				JSONArray jsonQuestions = jsonData.optJSONArray("questionList");
				if(jsonQuestions != null && jsonQuestions.length()>0){
					for(int i = 0; i < jsonQuestions.length(); i++){
						JSONObject jsonItem = jsonQuestions.optJSONObject(i);
						if (jsonItem != null) {
							// optInt returns 0 when "questionTypes" is missing, so such a group
							// takes the stem path. Only an explicit -1 goes to parseSubQuestions.
							if (jsonItem.optInt("questionTypes") != -1) {
								parseStemQuestion(jsonItem);
							} else {
								parseSubQuestions(jsonItem);
							}
						}
					}
				}
			}
		}
	}
	private void parseSubQuestions(JSONObject json) {
		JSONArray array = json.optJSONArray("subQuestionList");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonSon = array.optJSONObject(i);
				OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(jsonSon);
				// Only the first sub-question carries the group title and the group size. For
				// example, three entries give subQuestionCount2 = 3 on the first and leave the
				// other two at their defaults.
				if (i == 0) {
					question.title = json.optString("typeTitle");
					question.subQuestionCount2 = array.length();
				}
				questions.add(question);
			}
		}
	}
	
	private void parseStemQuestion(JSONObject json) {
		JSONObject jsonStem = json.optJSONObject("stemInfo");
		// Builds a synthetic header row before the sub-questions. The stem text goes into
		// knowledgePoint, questionType -1 marks the row, it counts as submitted, and itemCount
		// takes readingTag.
		OnlineHomeworkDetail.Question questionItem = new OnlineHomeworkDetail.Question();
		questionItem.knowledgePoint = jsonStem.optString("question");
		questionItem.question = "";
		questionItem.questionType = -1;
		questionItem.title = json.optString("typeTitle");
		questionItem.isSubmitted = true;
		questionItem.itemCount = jsonStem.optInt("readingTag");
		questions.add(questionItem);
		JSONArray jsonSons = json.optJSONArray("subQuestionList");
		if(jsonSons != null && jsonSons.length()>0){
			for(int i = 0; i < jsonSons.length(); i++){
				JSONObject jsonSon = jsonSons.optJSONObject(i);
				OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question(jsonSon);
				questions.add(question);
			}
		}
		
	}
}
