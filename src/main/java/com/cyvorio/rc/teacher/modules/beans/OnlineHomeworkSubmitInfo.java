/*
 * Turns one homework-submission report response into a flat bean that the teacher screens read
 * through its public fields. parse reads the scalar fields from the "data" object and the class
 * counts from its nested "submitData". It fills the rank, duplicate-account and confirm-account
 * lists and builds the ordered `sections` list from three sources: answerData, courseSectionList
 * and questionList. The Parcel round trip carries only a fixed subset of the scalar fields. parse
 * appends to the lists without clearing them, so parsing the same instance twice adds a second
 * copy of every item.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.MathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineHomeworkSubmitInfo extends BaseObject implements
        Parcelable, Serializable {
    /**
     * answerSeconds, totalCount and reportRequire are read from the nested submitData object, as
     * are submitCount, studentCount, allRightCount and urgeAllStatus; the other scalars come
     * straight from data.
     */
    public int answerSeconds;
    public int totalCount;
    public String reportId;
    public int rightRate;
    public String reportRequire;
    /**
     * Stays null unless submitData carries a weakQuestionInfo object.
     */
    public HomeWorkWeakQuestion weakQuestionInfo;
    public long assignTime;
    public int questionCount;
    public String description;
    public int reportState;
    public int articleCount;

    public String homeworkId;
    public int avgRate;
    public int submitRate;
    public String reportUrl;
    /**
     * submitCount and studentCount are kept as the raw strings from submitData, not parsed to
     * numbers.
     */
    public String submitCount;
    public String studentCount;
    public int allRightCount;
    public int reportDone;
    public String homeworkContent;
    public long pubTime;
    public long endTime;
    public String assignHomeworkCoin;
    public String assignHomeworkCoinMax;
    public int assignHomeworkCoinStatus;
    public String assignHomeworkCoinDesc;
    public int questionNum;
    public String questionType;
    public String className;
    public int overTimeFlag;
    public int urgeAllStatus;
    public String sectionName;
    public String articleNum;
    public int matchTime;

    public String shareUrl;
    /**
     * Filled from submitData.list and then sorted by score, highest first.
     */
    public List<HomeworkRankItem> rankItems = new ArrayList<>();
    /**
     * Sections are appended in the order parse meets them. That is answerData first (the named
     * lists in a fixed order, or the array form), then each courseSectionList entry, then
     * questionList.
     */
    public List<QuestionSectionItem> sections = new ArrayList<>();
    /**
     * Set only when data holds a non-empty weakKnowledge array; otherwise null.
     */
    public WeakQuestionItem weakKnowledge;
    /**
     * One item per duplicateList entry, each carrying the shared username, a count and the numeric
     * ids of the accounts that share it.
     */
    public ArrayList<DuplicateNameItem> duplicateItems = new ArrayList<>();
    public ArrayList<DuplicateNameItem> confirmItems = new ArrayList<>();
    public ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> multiHomeworkDetails = new ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>();
    public String noCommitNotice = "";
    /**
     * Null unless data has an ocrInfo object.
     */
    public OcrInfo ocrInfo;
    public String teachingAssistName;

    public OnlineHomeworkSubmitInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a mismatch would shift
     * every later value into the wrong field. Fields not written there (reportId, rightRate,
     * weakQuestionInfo, urgeAllStatus, the lists and so on) keep their defaults, so the lists of
     * an unparcelled copy are empty.
     */
    protected OnlineHomeworkSubmitInfo(Parcel in) {
        homeworkId = in.readString();
        avgRate = in.readInt();
        submitCount = in.readString();
        studentCount = in.readString();
        reportUrl = in.readString();
        homeworkContent = in.readString();
        assignHomeworkCoin = in.readString();
        assignHomeworkCoinMax = in.readString();
        assignHomeworkCoinStatus = in.readInt();
        noCommitNotice = in.readString();
        allRightCount = in.readInt();
        assignHomeworkCoinDesc = in.readString();
        pubTime = in.readLong();
        endTime = in.readLong();
        questionNum = in.readInt();
        questionType = in.readString();
        className = in.readString();
        overTimeFlag = in.readInt();
        reportDone = in.readInt();
        shareUrl = in.readString();
        sectionName = in.readString();
        articleNum = in.readString();
        submitRate = in.readInt();
        teachingAssistName = in.readString();
        matchTime = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<OnlineHomeworkSubmitInfo> CREATOR = new Creator<OnlineHomeworkSubmitInfo>() {
        @Override
        public OnlineHomeworkSubmitInfo createFromParcel(Parcel in) {
            return new OnlineHomeworkSubmitInfo(in);
        }

        @Override
        public OnlineHomeworkSubmitInfo[] newArray(int size) {
            return new OnlineHomeworkSubmitInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, with the
     * matching read method for its type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(homeworkId);
        dest.writeInt(avgRate);
        dest.writeString(submitCount);
        dest.writeString(studentCount);
        dest.writeString(reportUrl);
        dest.writeString(homeworkContent);
        dest.writeString(assignHomeworkCoin);
        dest.writeString(assignHomeworkCoinMax);
        dest.writeInt(assignHomeworkCoinStatus);
        dest.writeString(noCommitNotice);
        dest.writeInt(allRightCount);
        dest.writeString(assignHomeworkCoinDesc);
        dest.writeLong(pubTime);
        dest.writeLong(endTime);
        dest.writeInt(questionNum);
        dest.writeString(questionType);
        dest.writeString(className);
        dest.writeInt(overTimeFlag);
        dest.writeInt(reportDone);
        dest.writeString(shareUrl);
        dest.writeString(sectionName);
        dest.writeString(articleNum);
        dest.writeInt(submitRate);
        dest.writeString(teachingAssistName);
        dest.writeInt(matchTime);
    }

    /**
     * Reads everything from the "data" child of the response after the base class has parsed the
     * envelope. Sub-objects and lists are each guarded by has/opt checks, so missing keys leave
     * fields at their defaults. The opt getters give empty strings and zeros for absent scalars.
     */
    @Override
    public void parse(JSONObject json) {
        super.parse(json);

        // Without a data object only what super.parse set is filled, and the lists stay empty.
        JSONObject data = json.optJSONObject("data");
        if (null == data) {
            return;
        }
        homeworkId = data.optString("homeworkId");
        // teachingAssistName is read here, before the answerData lists, because the bsList section
        // below takes it as its name.
        teachingAssistName = data.optString("teachingAssistName");
        avgRate = data.optInt("avgRate");
        submitRate = data.optInt("submitRate");
        reportUrl = data.optString("reportUrl");
        assignHomeworkCoin = data.optString("assignHomeworkCoin");
        assignHomeworkCoinMax = data.optString("assignHomeworkCoinMax");
        assignHomeworkCoinStatus = data.optInt("assignHomeworkCoinStatus");
        noCommitNotice = data.optString("noCommitNotice");
        assignHomeworkCoinDesc = data.optString("assignHomeworkCoinDesc");
        homeworkContent = data.optString("homeworkContent");
        pubTime = data.optLong("pubTime");
        endTime = data.optLong("endTime");
        className = data.optString("className");
        overTimeFlag = data.optInt("overTimeFlag");
        reportDone = data.optInt("reportDone");
        shareUrl = data.optString("shareUrl");
        questionNum = data.optInt("questionNum");
        questionType = data.optString("questionType");
        sectionName = data.optString("sectionName");
        articleNum = data.optString("articleNum");
        matchTime = data.optInt("matchTime");
        reportId = data.optString("reportId");
        rightRate = data.optInt("rightRate");
        assignTime = data.optLong("assignTime");
        questionCount = data.optInt("questionCount");
        description = data.optString("description");
        reportState = data.optInt("reportState");
        articleCount = data.optInt("articleCount");

        // The submission counts and the rank list live one level down, in submitData.
        if (data.has("submitData")) {
            JSONObject compleJ = data.optJSONObject("submitData");
            if (compleJ != null) {
                submitCount = compleJ.optString("submitCount");
                studentCount = compleJ.optString("studentCount");
                allRightCount = compleJ.optInt("allRightCount");
                urgeAllStatus = compleJ.optInt("urgeAllStatus");
                answerSeconds = compleJ.optInt("answerSeconds");
                totalCount = compleJ.optInt("totalCount");
                reportRequire = compleJ.optString("reportRequire");
                JSONObject weakJ = compleJ.optJSONObject("weakQuestionInfo");
                if (weakJ != null) {
                    // 薄弱题与单独请求的薄弱题接口同一结构, 包一层 data 交给它解析
                    weakQuestionInfo = new HomeWorkWeakQuestion();
                    try {
                        weakQuestionInfo.parse(new JSONObject().put("data", weakJ));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Each rank entry is wrapped as it stands; an empty or absent list leaves
                // rankItems unchanged.
                JSONArray rankJ = compleJ.optJSONArray("list");
                if (rankJ != null && rankJ.length() > 0) {
                    for (int i = 0; i < rankJ.length(); i++) {
                        HomeworkRankItem item = new HomeworkRankItem(rankJ.optJSONObject(i));
                        rankItems.add(item);
                    }
                }
            }
        }

        if (data.has("ocrInfo")) {
            JSONObject orcJ = data.optJSONObject("ocrInfo");
            if (orcJ != null) {
                ocrInfo = new OcrInfo(orcJ);
            }
        }

        // The comparator returns rhs minus lhs, so higher scores come first. Example: lhs score
        // "90" and rhs "85" give 85 − 90 = −5, which keeps 90 ahead of 85.
        if (rankItems.size() > 0) {
            Collections.sort(rankItems, new Comparator<HomeworkRankItem>() {
                @Override
                public int compare(HomeworkRankItem lhs, HomeworkRankItem rhs) {
                    return MathUtils.parseInt(rhs.score)
                            - MathUtils.parseInt(lhs.score);
                }
            });
        }

        if (data.has("weakKnowledge")) {
            JSONArray wkJ = data.optJSONArray("weakKnowledge");
            if (wkJ != null && wkJ.length() > 0) {
                weakKnowledge = new WeakQuestionItem(wkJ);
            }
        }

        // Each duplicateList entry becomes one item; displayName is the count followed by the
        // account suffix, e.g. count 3 gives "3个账号".
        JSONArray domDuplicateJ = data.optJSONArray("duplicateList");
        if (domDuplicateJ != null && domDuplicateJ.length() > 0) {
            for (int i = 0; i < domDuplicateJ.length(); i++) {
                JSONObject domDupJ = domDuplicateJ.optJSONObject(i);
                DuplicateNameItem item = new DuplicateNameItem();
                item.count = domDupJ.optInt("count");
                item.displayName = item.count + "个账号";
                item.name = domDupJ.optString("username");
                JSONArray subArray = domDupJ.optJSONArray("studentIds");
                item.studentIds = new ArrayList<>();
                // studentIds are read as ints and held as a list on the item.
                for (int j = 0; j < subArray.length(); j++) {
                    item.studentIds.add(subArray.optInt(j));
                }
                duplicateItems.add(item);
            }
        }
        // confirmList reuses DuplicateNameItem but fills mobile and a string studentId instead of
        // studentIds; each names one account to remind, so count is 1.
        JSONArray confirmListJ = data.optJSONArray("confirmList");
        if (confirmListJ != null && confirmListJ.length() > 0) {
            for (int i = 0; i < confirmListJ.length(); i++) {
                JSONObject datum = confirmListJ.optJSONObject(i);
                DuplicateNameItem item = new DuplicateNameItem();
                item.mobile = datum.optString("mobile");
                item.name = datum.optString("username");
                item.studentId = datum.optString("studentId");
                item.count = 1;
                confirmItems.add(item);
            }
        }

        // answerData comes in two shapes. As an object it holds named lists that each map to fixed
        // sections. Otherwise the else branch reads it as an array of grouped entries.
        if (data.has("answerData")) {
            JSONObject answerJ = data.optJSONObject("answerData");
            if (answerJ != null) {
                // spList questions are grouped by practiceId in first-seen order. Example: ids A,
                // B, A give section A with 2 questions and then section B with 1. Each section
                // takes its practiceUrl, packBody and practiceName from its first question.
                if (answerJ.has("spList")) {
                    JSONArray spJ = answerJ.optJSONArray("spList");
                    if (spJ != null && spJ.length() > 0) {
                        ArrayList<QuestionSectionItem.QuestionItem> qstList = new ArrayList<>();
                        for (int i = 0; i < spJ.length(); i++) {
                            QuestionSectionItem.QuestionItem qstItem = new QuestionSectionItem.QuestionItem(spJ.optJSONObject(i));
                            qstList.add(qstItem);
                        }
                        ArrayList<String> spIdList = new ArrayList<>();
                        for (QuestionSectionItem.QuestionItem item : qstList) {
                            // contains on an ArrayList makes this de-duplication quadratic in the
                            // number of questions, which is fine for small lists.
                            if (!spIdList.contains(item.practiceId)) {
                                spIdList.add(item.practiceId);
                            }
                        }
                        // One sectionType-118 section per distinct practiceId, built by scanning
                        // the whole question list for matching ids.
                        for (int i = 0; i < spIdList.size(); i++) {
                            QuestionSectionItem sectionItem = new QuestionSectionItem();
                            sectionItem.sectionName = "视频精练";
                            sectionItem.sectionType = 118;
                            int csize = qstList.size();
                            for (int j = 0; j < csize; j++) {
                                QuestionSectionItem.QuestionItem qItem = qstList.get(j);
                                if (qItem.practiceId.equals(spIdList.get(i))) {
                                    sectionItem.questions.add(qItem);
                                }
                            }
                            // The section cannot be empty here, because every id in spIdList came
                            // from at least one question.
                            QuestionSectionItem.QuestionItem qItem = sectionItem.questions.get(0);
                            sectionItem.practiceUrl = qItem.practiceUrl;
                            sectionItem.packBody = qItem.packBody;
                            sectionItem.practiceName = qItem.practiceName;
                            // Stored as a string, e.g. 2 questions give "2".
                            sectionItem.questionCount = sectionItem.questions.size() + "";
                            sectionItem.practiceId = qItem.practiceId;
                            sections.add(sectionItem);
                        }
                    }
                }
                // Each remaining named list becomes one section when non-empty. They are appended
                // in the fixed order ksList, jcList, fbList, qwList, bsList, kxList, pdList,
                // sujiaoList, regardless of key order in the JSON.
                if (answerJ.has("ksList")) {
                    JSONArray kxJ = answerJ.optJSONArray("ksList");
                    if (kxJ != null && kxJ.length() > 0) {
                        QuestionSectionItem kxModule = new QuestionSectionItem();
                        kxModule.sectionName = "口算练习";
                        for (int i = 0; i < kxJ.length(); i++) {
                            kxModule.questions.add(new QuestionSectionItem.QuestionItem(kxJ
                                    .optJSONObject(i)));
                        }
                        sections.add(kxModule);
                    }
                }
                if (answerJ.has("jcList")) {
                    JSONArray jcJ = answerJ.optJSONArray("jcList");
                    if (jcJ != null && jcJ.length() > 0) {
                        QuestionSectionItem jcModule = new QuestionSectionItem();
                        jcModule.sectionName = "基础训练";
                        for (int i = 0; i < jcJ.length(); i++) {
                            jcModule.questions.add(new QuestionSectionItem.QuestionItem(jcJ
                                    .optJSONObject(i)));
                        }
                        sections.add(jcModule);
                    }
                }
                if (answerJ.has("fbList")) {
                    JSONArray fbJ = answerJ.optJSONArray("fbList");
                    if (fbJ != null && fbJ.length() > 0) {
                        QuestionSectionItem fbModule = new QuestionSectionItem();
                        fbModule.sectionName = "分步解题";
                        for (int i = 0; i < fbJ.length(); i++) {
                            fbModule.questions.add(new QuestionSectionItem.QuestionItem(fbJ
                                    .optJSONObject(i)));
                        }
                        sections.add(fbModule);
                    }
                }
                if (answerJ.has("qwList")) {
                    JSONArray qwJ = answerJ.optJSONArray("qwList");
                    if (qwJ != null && qwJ.length() > 0) {
                        QuestionSectionItem qwModule = new QuestionSectionItem();
                        qwModule.sectionName = "趣味题目";
                        for (int i = 0; i < qwJ.length(); i++) {
                            qwModule.questions
                                    .add(new QuestionSectionItem.QuestionItem(qwJ
                                            .optJSONObject(i)));
                        }
                        sections.add(qwModule);
                    }
                }
                // The bsList section is named by teachingAssistName from the response, not by a
                // fixed label.
                if (answerJ.has("bsList")) {
                    JSONArray bsJ = answerJ.optJSONArray("bsList");
                    if (bsJ != null && bsJ.length() > 0) {
                        QuestionSectionItem qwModule = new QuestionSectionItem();
                        qwModule.sectionName = teachingAssistName;
                        for (int i = 0; i < bsJ.length(); i++) {
                            qwModule.questions
                                    .add(new QuestionSectionItem.QuestionItem(bsJ
                                            .optJSONObject(i)));
                        }
                        sections.add(qwModule);
                    }
                }
                if (answerJ.has("kxList")) {
                    JSONArray kxJ = answerJ.optJSONArray("kxList");
                    if (kxJ != null && kxJ.length() > 0) {
                        QuestionSectionItem kxModule = new QuestionSectionItem();
                        kxModule.sectionName = "选择题";
                        for (int i = 0; i < kxJ.length(); i++) {
                            kxModule.questions.add(new QuestionSectionItem.QuestionItem(kxJ
                                    .optJSONObject(i)));
                        }
                        sections.add(kxModule);
                    }
                }
                if (answerJ.has("pdList")) {
                    JSONArray pdJ = answerJ.optJSONArray("pdList");
                    if (pdJ != null && pdJ.length() > 0) {
                        QuestionSectionItem pdModule = new QuestionSectionItem();
                        pdModule.sectionName = "判断题";
                        for (int i = 0; i < pdJ.length(); i++) {
                            pdModule.questions.add(new QuestionSectionItem.QuestionItem(pdJ
                                    .optJSONObject(i)));
                        }
                        sections.add(pdModule);
                    }
                }
                if (answerJ.has("sujiaoList")) {
                    JSONArray suJ = answerJ.optJSONArray("sujiaoList");
                    if (suJ != null && suJ.length() > 0) {
                        QuestionSectionItem suModule = new QuestionSectionItem();
                        suModule.sectionName = "苏教专练";
                        // Only the spList and sujiaoList sections set sectionType; the others keep
                        // its default.
                        suModule.sectionType = 128;
                        for (int i = 0; i < suJ.length(); i++) {
                            suModule.questions.add(new QuestionSectionItem.QuestionItem(suJ
                                    .optJSONObject(i)));
                        }
                        sections.add(suModule);
                    }
                }
            } else {
                // answerData given as an array instead of an object
                JSONArray onlyQuesionJ = data.optJSONArray("answerData");
                if (onlyQuesionJ != null && onlyQuesionJ.length() > 0) {
                    // Course section name and id are empty strings here, so no course heading is
                    // attached.
                    addSectionsFromArray(onlyQuesionJ, "", "");
                }
            }
        }

        // Each course section's answerData array is expanded with that section's name and id. The
        // course heading then lands on the first section that entry produces.
        if (data.has("courseSectionList")) {
            JSONArray courseSectionArray = data.optJSONArray("courseSectionList");
            if (courseSectionArray != null && courseSectionArray.length() > 0) {
                for (int i = 0; i < courseSectionArray.length(); i++) {
                    String courSectionName = courseSectionArray.optJSONObject(i).optString("courseSectionName");
                    String courSectionId = courseSectionArray.optJSONObject(i).optString("courseSectionId");
                    JSONArray jsonArray = courseSectionArray.optJSONObject(i).optJSONArray("answerData");
                    addSectionsFromArray(jsonArray, courSectionName, courSectionId);
                }
            }
        }

        // Only types 67, 48 and 76 (read as poem-style modules) and type 66 produce sections;
        // entries of any other type are skipped.
        if (data.has("questionList")) {
            JSONArray questionList = data.optJSONArray("questionList");
            for (int i = 0; i < questionList.length(); i++) {
                JSONObject qQuestionJ = questionList.optJSONObject(i);
                // This local questionType hides the field of the same name; the field keeps the
                // value read earlier from data.
                int questionType = qQuestionJ.optInt("questionType");
                if (questionType == 67 || questionType == 48 || questionType == 76) {
                    OnlinePoemReadInfo poemInfo = new OnlinePoemReadInfo();
                    ArrayList<MultiQuestionInfo> questions = new ArrayList<>();

                    // A poem-style entry without an answerData key adds nothing, even if its
                    // question text is present.
                    if (qQuestionJ.has("answerData")) {
                        JSONArray qustList = qQuestionJ.optJSONArray("answerData");
                        if (qustList != null) {
                            for (int j = 0; j < qustList.length(); j++) {
                                MultiQuestionInfo questionInfo = new MultiQuestionInfo(qustList.optJSONObject(j));
                                questions.add(questionInfo);
                            }
                        }

                        // The "question" value is a JSON string that is parsed here. If it is not
                        // valid JSON the exception is printed, and no sections are added for this
                        // entry.
                        try {
                            poemInfo.parseModules(new JSONObject(qQuestionJ.optString("question")),
                                    questions);
                            addPoemSections(poemInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (questionType == 66) {
                    // A type-66 entry becomes a single section holding its title, video info and
                    // packBody, with one question per subQuestion.
                    QuestionSectionItem sectionItem = new QuestionSectionItem();
                    sectionItem.questionType = questionType;
                    sectionItem.title = qQuestionJ.optString("title");
                    sectionItem.videoInfo = VideoInfo.parse(qQuestionJ, "videoInfo");
                    // On malformed question JSON, packBody stays null but the section is still
                    // added.
                    try {
                        sectionItem.packBody = new PackBody(new JSONObject(qQuestionJ.optString("question")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (qQuestionJ.has("subQuestions")) {
                        JSONArray subQuestionJ = qQuestionJ.optJSONArray("subQuestions");
                        if (subQuestionJ != null) {
                            for (int j = 0; j < subQuestionJ.length(); j++) {
                                JSONObject subjsonObject = subQuestionJ.optJSONObject(j);
                                // Only id, right rate, number and correctness are copied for each
                                // sub-question.
                                QuestionSectionItem.QuestionItem qstItem = new QuestionSectionItem.QuestionItem();
                                qstItem.questionId = subjsonObject.optString("questionId");
                                qstItem.rightRate = subjsonObject.optInt("rightRate");
                                qstItem.questionNo = subjsonObject.optString("questionNo");
                                qstItem.isRight = subjsonObject.optInt("isRight");
                                sectionItem.questions.add(qstItem);
                            }
                        }
                    }
                    sections.add(sectionItem);
                }
            }
        }
    }

    /**
     * Adds one section per poem module, named by the module, and copies each question's id, rate,
     * number, index and correctness. questionNo and questionIndex are turned into strings, e.g. 3
     * becomes "3". A module with no questions adds nothing.
     */
    private void addPoemSections(OnlinePoemReadInfo poemInfo) {
        for (int i = 0; i < poemInfo.modules.size(); i++) {
            OnlinePoemReadInfo.PoemModule poemModule = poemInfo.modules.get(i);
            QuestionSectionItem kxModule = new QuestionSectionItem();
            kxModule.sectionName = poemModule.moduleName;
            for (int j = 0; j < poemModule.questions.size(); j++) {
                QuestionSectionItem.QuestionItem questionItem = new QuestionSectionItem.QuestionItem();
                MultiQuestionInfo questionInfo = poemModule.questions.get(j);
                questionItem.questionId = questionInfo.questionId;
                questionItem.rightRate = questionInfo.rightRate;
                questionItem.questionNo = questionInfo.questionNo + "";
                questionItem.questionIndex = questionInfo.questionIndex + "";
                questionItem.isRight = questionInfo.isRight;
                kxModule.questions.add(questionItem);
            }
            if (poemModule.questions.size() > 0) {
                sections.add(kxModule);
            }
        }
    }

    /**
     * Expands an array of grouped entries into sections. For each entry with a non-empty
     * questionList, questions of the listed standalone types each become their own section. The
     * rest are gathered into one group section named by the entry's sectionName. The group section
     * is appended after that entry's standalone sections, so types [1, 13, 2] give section(13) and
     * then group(1, 2). A course name attaches only when entry 0 itself has questions.
     */
    private void addSectionsFromArray(JSONArray onlyQuesionJ, String courSectionName,String courSectionId) {
        for (int i = 0; i < onlyQuesionJ.length(); i++) {
            JSONObject opJ = onlyQuesionJ.optJSONObject(i);
            if (opJ != null) {
                    if (opJ.has("questionList")) {
                        JSONArray qstArray = opJ.optJSONArray("questionList");
                        if (qstArray != null && qstArray.length() > 0) {
                            QuestionSectionItem module = new QuestionSectionItem();
                            module.sectionName = opJ.optString("sectionName");

                            // The course-section name goes on the first entry's group section
                            // unless its first question is standalone, so a course heading
                            // appears once.
                            if(i == 0){
                                module.courseSectionName = courSectionName;
                            }

                            for (int j = 0; j < qstArray.length(); j++) {

                                QuestionSectionItem.QuestionItem item1 = new QuestionSectionItem.QuestionItem(qstArray
                                        .optJSONObject(j));
                                // these question types get a section of their own
                                if(item1.questionType == 13 || item1.questionType == 43 || item1.questionType == 36
                                        || item1.questionType == 44 || item1.questionType == 115 || item1.questionType == 116){
                                    QuestionSectionItem questionSectionItem = new QuestionSectionItem();
                                    questionSectionItem.sectionName = opJ.optString("sectionName");

                                    // Only the very first question of the first entry can take the
                                    // course heading away from the group section. A standalone
                                    // question at any later position leaves the heading on the
                                    // group.
                                    if(i == 0 && j == 0){
                                        questionSectionItem.courseSectionName = courSectionName;
                                        module.courseSectionName = null;
                                    }

                                    // The course section id is set on standalone sections only;
                                    // group sections never get it here.
                                    questionSectionItem.courseSectionId = courSectionId;

                                    questionSectionItem.questionType = item1.questionType;
                                    questionSectionItem.questionData = item1.questionData;
                                    // The standalone section parses the full question JSON itself;
                                    // the QuestionItem built above is used only for its type, data
                                    // and sub-questions.
                                    questionSectionItem.parseQuestion(qstArray
                                            .optJSONObject(j));
                                    if(item1.subQuestions != null){
                                        questionSectionItem.questions.addAll(item1.subQuestions);
                                    }
                                    sections.add(questionSectionItem);
                                } else {
                                    module.questions.add(item1);
                                }
                            }

                            // If every question in an entry was standalone, the empty group
                            // section is dropped.
                            if(module.questions.size() > 0){
                                sections.add(module);
                            }
                        }
                    }
            }
        }
    }

    /**
     * Holds the scan details from ocrInfo: group, names, remark, page numbers and image URLs.
     */
    public static class OcrInfo implements Serializable {
        public String homeworkName;
        public ArrayList<String> pages = new ArrayList<>();
        public ArrayList<String> images = new ArrayList<>();
        public String remark;

        public int groupId;
        public String groupName;
        public String homeworkContent;
        public List<Integer> pageNumbers = new ArrayList<>();
        public ArrayList<String> imageUrls = new ArrayList<>();

        public OcrInfo(JSONObject json) {
            groupId = json.optInt("groupId");
            groupName = json.optString("groupName");
            homeworkContent = json.optString("homeworkContent");
            homeworkName = json.optString("homeworkName");
            remark = json.optString("remark");

            // Page numbers are read with optInt, so a non-numeric entry becomes 0.
            if (json.has("pages")) {
                JSONArray pageArray = json.optJSONArray("pages");
                if (pageArray != null && pageArray.length() > 0) {
                    for (int i = 0; i < pageArray.length(); i++)
                        pageNumbers.add(pageArray.optInt(i));
                }
            }

            // Image URLs come from the "imgs" key and are kept in source order.
            if (json.has("imgs")) {
                JSONArray imgsJ = json.optJSONArray("imgs");
                if (imgsJ != null && imgsJ.length() > 0) {
                    for (int i = 0; i < imgsJ.length(); i++) {
                        imageUrls.add(imgsJ.optString(i));
                    }
                }
            }
        }
    }
}
