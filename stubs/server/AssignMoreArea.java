/*
 * Part of the stand-in for the app's servers (see StandInServer): more handlers of the assign area (maths
 * choosing, the holidays' recommend and extension, matches, reading ability and exams); its data is
 * data/assign_more.json.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class AssignMoreArea {

    private AssignMoreArea() {
    }

    /** The class's students that have a reading ability, ranked by it (rankNo, of totalCnt). */
    private static List<JSONObject> ranked(String classId) throws Exception {
        List<JSONObject> tested = new java.util.ArrayList<>();
        for (JSONObject student : Store.where("students", "classId", classId)) {
            JSONObject ability = Store.find("readingAbilities", "studentId", student.getString("studentId"));
            if (ability != null) {
                tested.add(Store.copy(ability).put("studentName", student.getString("studentName")));
            }
        }
        tested.sort((a, b) -> b.optInt("scoreL") - a.optInt("scoreL"));
        for (int i = 0; i < tested.size(); i++) {
            tested.get(i).put("rankNo", i + 1).put("totalCnt", tested.size());
        }
        return tested;
    }

    /** 没测过的班的阅读水平: 它年级的 (该年级平均值), 记进 readingClasses */
    private static JSONObject gradeReading(String classId, JSONObject level, String examId, int status) throws Exception {
        JSONObject reading = new JSONObject().put("classId", classId).put("examId", examId).put("status", status)
                .put("scoreL", level.getInt("scoreL")).put("scoreLType", 2).put("grade", level.getString("grade"))
                .put("periodL", Store.copy(level.getJSONObject("periodL")));
        Store.table("readingClasses").add(reading);
        return reading;
    }

    /** 班里待布置 (examStatus 4) 的评测; 没测过的班没有时, 它年级的评测 (readingGradeExams 的一行, 没有 classId) */
    static JSONObject pendingExam(JSONObject classRow) throws Exception {
        JSONObject exam = null;
        for (JSONObject row : Store.where("readingExams", "classId", classRow.getString("classId"))) {
            exam = row.optInt("examStatus") == 4 ? row : exam;
        }
        boolean tested = Store.find("readingClasses", "classId", classRow.getString("classId")) != null;
        return exam != null || tested ? exam : Store.find("readingGradeExams", "grade", classRow.getString("grade"));
    }

    static void register() {
        Store.seed("assign_more");
        Store.seed("assign_preview");
        // 数学选题的一个题包: 给了题 (questionIds) 就是这些题; 改了难度、题量就从这一节这个难度的题里另选, 换下的 (removeQuestionIds) 不选
        StandInServer.route("/homework/daily-homework/choose-questions-by-pack", request -> {
            String sectionId = request.param("courseSectionId", "");
            List<String> given = AssignArea.ids(request.param("questionIds", ""));
            List<String> removed = AssignArea.ids(request.param("removeQuestionIds", ""));
            int difficulty = request.intParam("difficulty", 1);
            int wanted = request.intParam("questionNum", 0);
            JSONArray list = new JSONArray();
            int count = 0;
            for (JSONObject question : Store.where("questions", "courseSectionId", sectionId)) {
                if (!"0".equals(question.optString("subject")) || question.has("recommendPackageId")) {
                    continue;
                }
                count++;
                if (given.isEmpty() && !removed.contains(question.getString("questionId"))
                        && question.optInt("difficulty") == difficulty && list.length() < wanted) {
                    list.put(AssignArea.previewed(question));
                }
            }
            for (String id : given) {
                JSONObject question = Store.find("questions", "questionId", id);
                if (question != null) {
                    list.put(AssignArea.previewed(question));
                }
            }
            JSONObject section = Store.find("sections", "courseSectionId", sectionId);
            return new JSONObject().put("courseSectionId", sectionId).put("sectionName", section == null ? "" : section.getString("sectionName"))
                    .put("questionNum", list.length()).put("maxQuestionCount", count).put("questionList", list);
        });
        // 推荐暑期计划确认推荐: 每个班记下一条推荐; 家长收得到的 (有家长账号的学生) 与收不到的, 班级与分享链接
        StandInServer.route("/teacher/homework-new/assign-holiday-recommend", request -> {
            JSONObject config = Store.find("holidayConfigs", "subject", request.param("subject", ""));
            List<String> classIds = AssignArea.ids(request.param("classIds", ""));
            if (config == null || classIds.isEmpty()) {
                throw new StandInServer.ApiError(10002, "请选择班级");
            }
            int accept = 0;
            int students = 0;
            JSONArray classes = new JSONArray();
            for (String classId : classIds) {
                JSONObject classRow = Store.find("classes", "classId", classId);
                if (classRow == null) {
                    throw new StandInServer.ApiError(10002, "班级不存在");
                }
                List<JSONObject> members = Store.where("students", "classId", classId);
                for (JSONObject student : members) {
                    accept += Store.find("parents", "studentId", student.getString("studentId")) == null ? 0 : 1;
                }
                students += members.size();
                Store.table("holidayRecommends").add(new JSONObject().put("recommendId", Store.nextId()).put("classId", classId)
                        .put("subject", request.param("subject", "")).put("jiaoCaiId", request.param("jiaoCaiId", ""))
                        .put("teacherId", request.token()).put("addTime", System.currentTimeMillis() / 1000));
                classes.put(new JSONObject().put("groupId", classRow.optString("groupId")).put("classId", classId)
                        .put("className", classRow.getString("className")).put("studentNum", String.valueOf(members.size()))
                        .put("isJoin", !classRow.optString("groupId").isEmpty()));
            }
            return new JSONObject().put("recommendRate", String.valueOf(students == 0 ? 0 : 100 * accept / students))
                    .put("acceptCount", String.valueOf(accept)).put("unAcceptCount", String.valueOf(students - accept))
                    .put("shareUrl", StandInServer.url() + "/share/holiday-plan/#/plan/" + request.param("subject", ""))
                    .put("shareTitle", config.optString("holidayName")).put("shareContent", "暑期计划如下，请家长查收")
                    .put("classList", classes);
        });
        // 暑期计划分享到了哪个班 (分享时报告)
        StandInServer.route("/teacher/summer-holiday-share-report", request -> {
            Store.table("holidayShares").add(new JSONObject().put("groupId", request.param("groupId", ""))
                    .put("classId", request.param("classId", "")).put("teacherId", request.token()));
            return new JSONObject();
        });
        // 自主选题: 所选小节的一类数学题 (题所在题包的类: 口算练习 aistructure-preview, 分步解题 aianalysis-preview, 其余基础训练),
        // 按题型 (counts)、难度 (counts2)、布置过没有 (counts3) 筛, 按布置次数或正确率排 (counts4),
        // 一页十题 (intValue 页码); 答案按题目的协议以客户端的 DES 钥匙加密
        StandInServer.Handler autonomous = request -> {
            int tab = request.path.contains("aistructure") ? 1 : request.path.contains("aianalysis") ? 3 : 2;
            int type = request.intParam("counts", 0);
            int difficulty = request.intParam("counts2", 0);
            int arranged = request.intParam("counts3", 0);
            int sort = request.intParam("counts4", 1);
            List<JSONObject> found = new java.util.ArrayList<>();
            for (String sectionId : AssignArea.ids(request.param("sectionIdsJson", ""))) {
                List<JSONObject> questions = Store.where("questions", "courseSectionId", sectionId);
                for (JSONObject pack : Store.where("mathPackages", "courseSectionId", sectionId)) {
                    for (String id : AssignArea.ids(pack.getJSONArray("questionList").toString())) {
                        JSONObject question = Store.find("questions", "questionId", id);
                        if (!questions.contains(question)) {
                            questions.add(question);
                        }
                    }
                }
                for (JSONObject question : questions) {
                    int times = Store.where("homeworkQuestions", "questionId", question.getString("questionId")).size();
                    if ("0".equals(question.optString("subject")) && !question.has("recommendPackageId")
                            && AssignArea.tab(question) == tab
                            && (type == 0 || question.optInt("questionType") == type)
                            && (difficulty == 0 || question.optInt("difficulty") == difficulty)
                            && (arranged == 0 || (arranged > 0) == (times > 0))) {
                        found.add(Store.copy(question).put("assignCount", times).put("courseSectionId", sectionId));
                    }
                }
            }
            if (sort > 1) {
                String key = sort < 4 ? "assignCount" : "rightRate";
                found.sort((a, b) -> (sort % 2 == 0 ? 1 : -1) * (b.optInt(key) - a.optInt(key)));
            }
            int page = Math.max(1, request.intParam("intValue", 1));
            JSONArray sections = new JSONArray();
            for (JSONObject question : found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10))) {
                JSONObject section = Store.find("sections", "courseSectionId", question.getString("courseSectionId"));
                sections.put(new JSONObject().put("courseSectionId", question.getString("courseSectionId"))
                        .put("baseSectionId", question.getString("courseSectionId"))
                        .put("sectionName", section == null ? "" : section.getString("sectionName")).put("questionNum", 1)
                        .put("questionList", new JSONArray().put(AssignArea.previewed(question)
                                .put("typeId", question.optString("questionType")).put("showType", question.optInt("questionType"))
                                .put("costTime", question.optInt("spendTime", 60)))));
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
                    .generateSecret(new javax.crypto.spec.DESKeySpec("YOUR_KEY_PREFIXYOUR_KEY_SUFFIX".getBytes("UTF-8"))));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(sections.toString().getBytes("UTF-8")));
        };
        StandInServer.route("/teacher/autonomous-preview", autonomous);
        StandInServer.route("/teacher/aistructure-preview", autonomous);
        StandInServer.route("/teacher/aianalysis-preview", autonomous);
        // 单元复习的智能组题: 所选单元各小节的数学题至多 num 道; sort 1 随机, 2 按单元 (小节) 的顺序
        StandInServer.route("/teacher/tiku-new/paper-produce", request -> {
            List<JSONObject> found = new java.util.ArrayList<>();
            for (String unitId : AssignArea.ids(request.param("courseSectionIds", ""))) {
                for (JSONObject section : Store.where("sections", "parentId", unitId)) {
                    for (JSONObject question : Store.where("questions", "courseSectionId", section.getString("courseSectionId"))) {
                        if ("0".equals(question.optString("subject")) && !question.has("recommendPackageId")) {
                            found.add(question);
                        }
                    }
                }
            }
            if (request.intParam("sort", 1) == 1) {
                java.util.Collections.shuffle(found);
            }
            JSONArray sections = new JSONArray();
            JSONObject last = null;
            for (JSONObject question : found.subList(0, Math.min(found.size(), request.intParam("num", 30)))) {
                if (last == null || !last.getString("courseSectionId").equals(question.getString("courseSectionId"))) {
                    JSONObject section = Store.find("sections", "courseSectionId", question.getString("courseSectionId"));
                    last = new JSONObject().put("courseSectionId", question.getString("courseSectionId"))
                            .put("sectionName", section.getString("sectionName")).put("questionNum", 0).put("questionList", new JSONArray());
                    sections.put(last);
                }
                last.getJSONArray("questionList").put(AssignArea.previewed(question));
                last.put("questionNum", last.getInt("questionNum") + 1);
            }
            return new JSONObject().put("type", 3).put("jcList", sections);
        });
        // 英语基础练习的单词卡: 所选单词 (words) 各自的卡片, 图片和读音给文件地址; 纠错的类型; 纠错记下 (单词、类型、说明)
        StandInServer.route("/teacher/tiku-new/get-word-cards", request -> {
            JSONArray cards = new JSONArray();
            for (String word : request.param("words", "").split(",")) {
                JSONObject row = Store.find("wordCards", "word", word);
                if (row != null) {
                    JSONObject card = Store.copy(row);
                    JSONObject content = card.getJSONObject("content");
                    for (String file : new String[]{"image", "audio"}) {
                        content.put(file, StandInServer.fileUrl(content.getString(file)));
                    }
                    cards.put(card.put("content", content.toString()));
                }
            }
            return cards;
        });
        StandInServer.route("/teacher/en-card-feedback-types", request -> StandInServer.array(Store.table("wordCardFeedbackTypes")));
        StandInServer.route("/teacher/tiku-new/wordcard-feedback", request -> {
            if (Store.find("wordCards", "word", request.param("word", "")) == null || request.param("type", "").isEmpty()) {
                throw new StandInServer.ApiError(10002, "请选择纠错类型");
            }
            JSONObject feedback = new JSONObject().put("feedbackId", Store.nextId()).put("teacherId", request.token())
                    .put("word", request.param("word")).put("type", request.param("type")).put("detail", request.param("detail", ""));
            Store.table("wordCardFeedbacks").add(feedback);
            return new JSONObject().put("feedbackId", feedback.getString("feedbackId"));
        });
        // 能力评测: 老师各班的阅读测评 (readingExams), 按班列出
        StandInServer.route("/teacher/reading-exam/exam-list", request -> {
            JSONArray classes = new JSONArray();
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                List<JSONObject> exams = Store.where("readingExams", "classId", classRow.getString("classId"));
                if (!exams.isEmpty()) {
                    classes.put(new JSONObject().put("classId", classRow.getString("classId")).put("className", classRow.getString("className"))
                            .put("grade", classRow.getString("grade")).put("examList", StandInServer.array(exams)));
                }
            }
            return new JSONObject().put("ruleUrl", StandInServer.url() + "/share/reading-exam-rules").put("classExamList", classes);
        });
        // 阅读能力评测的介绍页 (data/files 里的网页)
        StandInServer.route("/teacher/page/reading-ability-evaluation.html", request -> new StandInServer.Raw(200,
                "text/html; charset=UTF-8", StandInServer.getFile("reading-ability-evaluation.html")));
        // 立即评测: 班里待布置 (examStatus 4) 的评测布置下去, 成了进行中 (0), 记成这个班的一份语文练习;
        // 没测过的班按它年级的阅读水平 (readingGradeLevels, 该年级平均值) 记下: 跳过 (isAssignExam 2) status 3, 布置了评测 status 2 (评测中)
        StandInServer.route("/teacher/reading-exam/assign-exam", request -> {
            JSONObject classRow = Store.find("classes", "classId", request.param("classId", ""));
            JSONObject level = Store.find("readingGradeLevels", "grade", classRow == null ? "" : classRow.getString("grade"));
            JSONObject reading = Store.find("readingClasses", "classId", request.param("classId", ""));
            if ("2".equals(request.param("isAssignExam", "")) && level != null) {
                reading = reading != null ? reading : gradeReading(classRow.getString("classId"), level, "", 3);
                return new JSONObject().put("status", reading.getInt("status")).put("examId", reading.getString("examId")).put("homeworkList", new JSONArray())
                        .put("scoreLInfo", new JSONObject().put("scoreL", reading.optString("scoreL")).put("periodL", reading.getJSONObject("periodL")));
            }
            JSONObject exam = classRow == null ? null : pendingExam(classRow);
            // 年级的评测: 记成这个班待布置的一份
            if (exam != null && !exam.has("classId")) {
                exam = Store.copy(exam).put("examId", Store.nextId()).put("classId", classRow.getString("classId")).put("examStatus", 4);
                Store.table("readingExams").add(exam);
            }
            if (classRow == null || exam == null) {
                throw new StandInServer.ApiError(10002, "这个班没有要布置的评测");
            }
            JSONObject user = AccountArea.user(request);
            long now = System.currentTimeMillis() / 1000;
            JSONObject homework = new JSONObject().put("homeworkId", Store.nextId()).put("homeworkType", 0).put("questionType", "1055")
                    .put("subject", "1").put("subjectType", "1").put("homeworkName", exam.getString("examName"))
                    .put("sectionName", exam.getString("examName")).put("classId", classRow.getString("classId"))
                    .put("className", classRow.getString("className")).put("teacherId", request.token())
                    .put("teacherName", user == null ? "" : user.optString("userName")).put("startTime", now).put("pubTime", now)
                    .put("createTime", now).put("endTime", exam.getLong("endTime")).put("publishStatus", 1).put("bookName", "")
                    .put("isSelfAssigned", 1).put("isSelf", 1).put("rewardCoin", 0).put("questionNum", exam.getInt("articleCount"))
                    .put("articleCount", exam.getInt("articleCount")).put("examId", exam.getString("examId"));
            Store.table("homeworks").add(homework);
            exam.put("examStatus", 0).put("homeworkId", homework.getString("homeworkId"));
            if (reading == null && level != null) {
                gradeReading(classRow.getString("classId"), level, exam.getString("examId"), 2);
            }
            return new JSONObject().put("status", 1).put("examId", exam.getString("examId")).put("homeworkList", new JSONArray()
                    .put(new JSONObject().put("homeworkId", homework.getString("homeworkId")).put("classId", classRow.getString("classId"))
                            .put("className", classRow.getString("className"))));
        });
        // 一个班的阅读能力: 班级的水平 (readingClasses), 各项能力 (readingDimensions), 测过的学生按水平排名 (readingAbilities)
        StandInServer.route("/teacher/read-ability/class-ability", request -> {
            String classId = request.param("classId", "");
            JSONObject reading = Store.find("readingClasses", "classId", classId);
            JSONObject classRow = Store.find("classes", "classId", classId);
            if (reading == null || classRow == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            List<JSONObject> students = Store.where("students", "classId", classId);
            List<JSONObject> tested = ranked(classId);
            JSONArray list = StandInServer.array(tested);
            return new JSONObject().put("classInfo", new JSONObject().put("classId", classId)
                            .put("className", classRow.getString("className")).put("scoreL", reading.getInt("scoreL")))
                    .put("abilityRadar", new JSONObject().put("submitRate", students.isEmpty() ? 0 : 100 * tested.size() / students.size())
                            .put("dimensionDetail", StandInServer.array(Store.where("readingDimensions", "classId", classId))))
                    .put("studentList", list);
        });
        // 一个学生的阅读能力: 在班里测过的学生中的名次, 他的各项能力 (readingDimensions 中他的)
        StandInServer.route("/teacher/student-ability", request -> {
            for (JSONObject student : ranked(request.param("classId", ""))) {
                if (student.getString("studentId").equals(request.param("studentId", ""))) {
                    return new JSONObject().put("abilityRadar", new JSONObject().put("studentInfo", student)
                            .put("dimensionDetail", StandInServer.array(Store.where("readingDimensions", "studentId", student.getString("studentId")))));
                }
            }
            throw new StandInServer.ApiError(10002, "该学生还没有测评");
        });
        // 班级阅读的一篇文章: 标题、难度 (readingArticles), 正文与小题 (readingTexts), 字数, 所属的类
        StandInServer.route("/teacher/reading-homework/article-preview", request -> {
            JSONObject article = Store.find("readingArticles", "questionId", request.param("questionId", ""));
            JSONObject text = Store.find("readingTexts", "questionId", request.param("questionId", ""));
            if (article == null || text == null) {
                throw new StandInServer.ApiError(10002, "文章不存在");
            }
            JSONObject item = Store.find("readingItems", "itemId", article.getString("itemId"));
            JSONArray questions = new JSONArray();
            for (int i = 0; i < text.getJSONArray("subQuestions").length(); i++) {
                questions.put(AssignArea.previewed(text.getJSONArray("subQuestions").getJSONObject(i)));
            }
            return Store.copy(text).put("subQuestions", questions).put("readingTitle", article.getString("ariticleName")).put("scoreL", article.getString("scoreL") + "L")
                    .put("readingWordCount", String.valueOf(text.getString("question").length()))
                    .put("itemList", new JSONArray().put(item.getString("itemName")));
        });
    }
}
