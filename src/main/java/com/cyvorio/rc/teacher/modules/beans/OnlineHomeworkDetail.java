/*
 * Parses a homework detail response into a flat, display-ordered list of questions plus the list
 * of types. parse reads the header fields and walks "questionList". Entries of questionType 48 are
 * expanded by parseModelQuestions into one header row per model, each followed by that model's
 * child questions. Other entries go in as one Question, followed by any questions of their
 * readingItem. Question extends OnlineBaseQuestions, and its constructor picks one of several
 * shapes by questionType and by whether "stepQuestionList" is present, with parseChoiceItems
 * filling the fields the choice and blank views read.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.utils.EnCourseUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineHomeworkDetail extends BaseObject implements Serializable {
    public ArrayList<OnlineHomeworkDetail.Type> typeList = new ArrayList<>();
    public int averageRightRate;
    public ArrayList<String> questionList = new ArrayList<>();


    public String homeworkId;
    public int rightRate;
    public String homeworkContent;

    public String questionType;

    public List<Type> types = new ArrayList<>();

    public List<Question> questions = new ArrayList<>();

    @Override
    public void parse(JSONObject demoJson) {
        super.parse(demoJson);
        if (demoJson != null) {
            JSONObject data = demoJson.optJSONObject("data");
            homeworkId = data.optString("homeworkId");
            rightRate = data.optInt("rightRate");
            homeworkContent = data.optString("homeworkContent");
            // This homework-level string is later passed to every top-level Question as its
            // subjectCode.
            questionType = data.optString("questionType");
            averageRightRate = data.optInt("averageRightRate");
            JSONArray typesJs = data.optJSONArray("type");
            if (typesJs != null) {
                for (int i = 0; i < typesJs.length(); i++) {
                    JSONObject json = typesJs.optJSONObject(i);
                    types.add(new Type(json));
                }
            }

            JSONArray serverQuestions = data.optJSONArray("questionList");
            if (serverQuestions != null) {
                for (int j = 0; j < serverQuestions.length(); j++) {
                    // A Question is built for every entry to learn its type; for type 48 it is
                    // then discarded and the raw JSON is parsed again.
                    Question question = new Question(serverQuestions.optJSONObject(j), questionType);
                    if (question.questionType == 48) {
                        parseModelQuestions(serverQuestions.optJSONObject(j), j);
                    } else {
                        // Type 62 entries are not added themselves, but their readingItem
                        // questions still are, so those appear without their parent row.
                        if (question.questionType != 62) {
                            questions.add(question);
                        }
                        if (question.readingItem != null) {
                            // Reading sub-questions follow their parent directly, in server order.
                            questions.addAll(question.readingItem.questions);
                        }
                    }
                }
            }
        }
    }

    /**
     * 解析模块数据，拆分成多道题来显示
     */
    private void parseModelQuestions(JSONObject serverQuestions, int pos) {
        // Splits one type-48 entry into rows. The entry's "question" string is parsed as JSON to
        // get "models" and an optional "author_image" tip, and the children come from
        // "questionList" or, failing that, "subQuestionList". For example, children numbered 1, 2,
        // 3 with model A listing [1,3] and model B listing [2] add A, child 1 (pageIndex 1), child
        // 3 (2), B, child 2 (3).
        int pageIndex;
        JSONObject question = null;
        String questionTip = "";
        try {
            question = new JSONObject(serverQuestions.optString("question"));
            questionTip = question.optString("author_image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If "question" is missing or not valid JSON, the parse above throws, the exception is
        // logged, and the whole entry adds nothing.
        if (question == null) {
            return;
        }

        List<Question> children = new ArrayList<>();
        List<Integer> childNos = new ArrayList<>();
        JSONArray childQuestionArr = serverQuestions.optJSONArray("questionList");
        if (childQuestionArr == null) {
            childQuestionArr = serverQuestions.optJSONArray("subQuestionList");
        }
        if (childQuestionArr != null && childQuestionArr.length() > 0) {
            for (int i = 0; i < childQuestionArr.length(); i++) {
                JSONObject childQuestionJson = childQuestionArr.optJSONObject(i);
                // Each child's pageIndex starts as its server "questionNo", which is kept in
                // childNos for the model lookup to match against.
                Question childQuestion = new Question(childQuestionJson);
                children.add(childQuestion);
                childNos.add(childQuestion.pageIndex);
            }
        }


        if (question.has("models")) {
            JSONArray modelArr = question.optJSONArray("models");
            if (modelArr != null) {
                // pageIndex runs across all models of this entry, so children are numbered 1, 2, 3
                // and on in display order rather than by their server numbers.
                pageIndex = 0;
                for (int i = 0; i < modelArr.length(); i++) {
                    JSONObject model = modelArr.optJSONObject(i);
                    String title = model.optString("title");
                    model.optString("video_url");
                    List<Integer> itemNoList = new ArrayList<>();
                    if (model.has("list")) {
                        JSONArray dataArr = model.optJSONArray("list");
                        if (dataArr != null && dataArr.length() > 0) {
                            for (int j = 0; j < dataArr.length(); j++) {
                                itemNoList.add(dataArr.optInt(j));
                            }
                        }
                    }

                    // Each model's header row copies the whole entry. Its question is then
                    // replaced by the model's JSON, and it is marked as a submitted model item
                    // carrying the shared tip.
                    Question massQuestion = new Question(serverQuestions);
                    massQuestion.question = model.toString();
                    massQuestion.questionType = serverQuestions.optInt("questionType");
                    massQuestion.isModelItem = true;
                    massQuestion.title = title;
                    massQuestion.isSubmitted = true;
                    massQuestion.questionTip = questionTip;

                    this.questions.add(massQuestion);

                    // A model without a "list" still gets its header row, with subQuestionCount2
                    // set to 0.
                    if (itemNoList.size() == 0) {
                        massQuestion.subQuestionCount2 = 0;
                        continue;
                    }
                    for (int j = 0; j < itemNoList.size(); j++) {
                        // Finds the child whose server number equals the listed number, and skips
                        // numbers with no matching child. A child listed by two models is the same
                        // object added twice, and it keeps the later pageIndex.
                        int childPos = childNos.indexOf(itemNoList.get(j));
                        if (childPos < 0) {
                            continue;
                        }
                        Question children2 = children.get(childPos);
                        pageIndex++;
                        children2.pageIndex = pageIndex;
                        children2.isModelItem = true;
                        this.questions.add(children2);
                    }
                    // Counts the listed numbers, including any that matched no child, so it can
                    // exceed the number of rows actually added after the header.
                    massQuestion.subQuestionCount2 = itemNoList.size();
                }
            }
        }
    }

    public class Type extends BaseObject implements Serializable {
        public String shortName;
        public int index;
        public ArrayList<String> questions = new ArrayList<>();

        public String typeName;
        public String typeId;


        public String id;
        public String name;

        /**
         * Fills only id, name, typeName and typeId; shortName, index and questions keep their
         * defaults.
         */
        public Type(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            typeName = json.optString("typeName");
            typeId = json.optString("typeId");
        }
    }

    public static class Question extends OnlineBaseQuestions {


        public String paperQuestionNo;
        public VideoInfo videoInfo;
        public OnlineReadingHomeworkInfo readingHomework;
        public String rateColor;
        public String questionScore;
        public int tag;

        public ReadingQuestionItem readingItem;

        public String questionPackId;
        public String packName;
        public int packQuestionNum;
        public boolean isModelItem = false;//是否是模块面单中的题
        public String hint;
        public String analysis;
        public int itemCount;
        public int subQuestionCount2;
        public int extraIndex;
        public String title;

        public PackBody packBody;
        public boolean hasAnswer = false;

        public ProblemSolvingBeans problemSolving;

        public int modelIndex = -1;

        public float packAvgRightRate;//套题的平均正确率
        public int questionPackType;//套题的类型

        public String role;//列表的角色, 由适配器写入
        public boolean showQuestionNo;//显示题目自己的题号
        public int videoFlag;//1: 题目带讲解视频
        public String videoId;
        public String videoName;
        public double videoRightRate;
        public int videoQuestionCount;
        public boolean showCourseSection;
        public String courseSectionName;
        public int subType;
        public boolean showRate;
        public boolean hasReadingContent;
        public String readingContent;
        public String mediaInfo;//视频地址
        public String groupName;//题组名称
        public int groupCount;
        public String categoryId;
        public String extraInfo;
        public String moduleData;
        public String pageJson;//点读页数据
        public int moduleType;
        public int detailType;

        public Question() {
        }

        public Question(JSONObject json) {
            this(json, "");
        }

        /**
         * Builds a question from one server entry; a null entry leaves every field at its default.
         * subjectCode only steers how "stepQuestionList" is read.
         */
        public Question(JSONObject json, String subjectCode) {
            if (json == null) {
                return;
            }
            questionId = json.optString("questionId");
            question = json.optString("question");
            questionType = json.optInt("questionType");
            // Several inherited fields take keys with other names: difficulty from "displayType",
            // selectedIndex from "rate", pageIndex from "questionNo" and, below, sectionId from
            // "title".
            difficulty = json.optInt("displayType");
            selectedIndex = json.optInt("rate");

            rateColor = json.optString("rateColor");
            questionScore = json.optString("questionScore");
            pageIndex = json.optInt("questionNo");

            tag = json.optInt("tag");

            // optDouble yields NaN when "packAvgRightRate" is absent, and the cast keeps NaN as a
            // float.
            packAvgRightRate = (float) json.optDouble("packAvgRightRate");

            questionPackType = json.optInt("questionPackType");

            //packBody解析
            if (json.optJSONObject("packBody") != null) {
                packBody = new PackBody(json.optJSONObject("packBody"));
            }

            packName = json.optString("packName");
            questionPackId = json.optString("questionPackId");
            packQuestionNum = json.optInt("packQuestionNum");

            paperQuestionNo = json.optString("paperQuestionNo");
            videoInfo = VideoInfo.parse(json, "videoInfo");

            sectionId = json.optString("title");

            showQuestionNo = json.optBoolean("showQuestionNo");
            videoFlag = json.optInt("videoFlag");
            videoId = json.optString("videoId");
            videoName = json.optString("videoName");
            videoRightRate = json.optDouble("videoRightRate");
            videoQuestionCount = json.optInt("videoQuestionCount");
            showCourseSection = json.optBoolean("showCourseSection");
            courseSectionName = json.optString("courseSectionName");
            subType = json.optInt("subType");
            showRate = json.optBoolean("showRate");
            hasReadingContent = json.optBoolean("hasReadingContent");
            readingContent = json.optString("readingContent");
            mediaInfo = json.optString("mediaInfo");
            groupName = json.optString("groupName");
            groupCount = json.optInt("groupCount");
            categoryId = json.optString("categoryId");
            extraInfo = json.optString("extraInfo");
            pageJson = json.optString("pageJson");
            moduleData = json.optString("moduleData");
            moduleType = json.optInt("moduleType");
            detailType = json.optInt("detailType");

            // Types 17 and 30, and type 10, are finished here by their own parsers. They skip the
            // step and choice parsing below, so their choice fields stay unset.
            if (questionType == 17 || questionType == 30) {
                readingHomework = new OnlineReadingHomeworkInfo(json);
                return;
            } else if (questionType == 10) {
                problemSolving = new ProblemSolvingBeans(json);
                return;
            }

            if (json.has("stepQuestionList")) {
                // A JSONException here, for example when "stepQuestionList" is not an array, is
                // caught with no logging, and the rest of this block is skipped.
                try {
                    // For special course types, each step's JSON text is kept as a blank answer;
                    // an empty step list falls back to plain choices.
                    if (EnCourseUtils.isSpecialCourseType(subjectCode)) {
                        JSONArray subQuestions = json.getJSONArray("stepQuestionList");
                        if (subQuestions.length() > 0) {
                            for (int i = 0; i < subQuestions.length(); i++) {
                                JSONObject answerItem = subQuestions.getJSONObject(i);
                                if (this.blankAnswers == null) {
                                    this.blankAnswers = new ArrayList<>();
                                }
                                this.blankAnswers.add(answerItem.toString());
                            }
                        } else {
                            parseChoiceItems(json);
                        }
                    } else {
                        // Other subjects build a reading item from the whole entry and still read
                        // choices when the step list is empty, so both can be set.
                        readingItem = new ReadingQuestionItem(json);
                        if (json.getJSONArray("stepQuestionList").length() == 0) {
                            parseChoiceItems(json);
                        }
                    }

                } catch (JSONException e) {
                }
            } else {
                parseChoiceItems(json);
            }
        }

        /**
         * Reads the answer and choices shared by choice and blank questions; correctAnswers comes
         * from the inherited parseAnswers applied to rightAnswer.
         */
        void parseChoiceItems(JSONObject json) {
            rightAnswer = json.optString("rightAnswer");
            questionTip = json.optString("shortQuestion");
            correctAnswers = parseAnswers(rightAnswer);
            choiceItems = new ArrayList<ChoiceItem>();

            JSONArray choices = json.optJSONArray("questionItem");
            if (null != choices) {
                // A non-object entry makes optJSONObject return null, so the next call throws. The
                // catch logs it and the loop keeps the other choices.
                for (int k = 0; k < choices.length(); k++) {
                    try {
                        ChoiceItem choiceItem =
                                new ChoiceItem();
                        choiceItem.label = choices.optJSONObject(k).optString("itemCode");
                        choiceItem.content = choices.optJSONObject(k).optString("questionItem");
                        choiceItems.add(choiceItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 选择题视图 (QuestionSelectView) 读题干 content、答案 rightAnswerJson、选项 choiceList (label、content);
            // 填空题视图 (QuestionBlanksView) 读题干 questionContent、答案 rightAnswer
            content = questionContent = question;
            rightAnswerJson = rightAnswer;
            choiceList = choiceItems;
        }

    }

}
