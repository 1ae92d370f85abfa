/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the assign area (the assign
 * tab's tiles, books, sections, question packages and questions of each subject, preview and publish); its
 * data is data/assign.json. A published homework goes into the shared table "homeworks", one row per homework
 * and class, with the names the homework list reads (see ResultsArea); its questions go into
 * "homeworkQuestions".
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class AssignArea {

    private static final String[] TABS = {"", "ksList", "jcList", "fbList"};

    private AssignArea() {
    }

    static void register() {
        Store.seed("assign");
        StandInServer.route("/teacher/tiku-new/get-homework-type-list-new", request -> {
            JSONArray groups = new JSONArray();
            for (JSONObject group : Store.table("homeworkTypeGroups")) {
                List<JSONObject> items = "-1".equals(group.getString("subject")) ? usualTypes(request)
                        : Store.where("homeworkTypes", "subject", group.getString("subject"));
                groups.put(Store.copy(group).put("list", StandInServer.array(items)));
            }
            JSONArray banners = new JSONArray();
            for (JSONObject banner : Store.table("assignBanners")) {
                banners.put(Store.copy(banner).put("pic", StandInServer.url() + "/files/" + banner.getString("pic"))
                        .put("url", StandInServer.url() + banner.getString("path")));
            }
            JSONArray notices = new JSONArray();
            for (JSONObject notice : Store.table("assignNotices")) {
                notices.put(Store.copy(notice).put("url", StandInServer.url() + notice.getString("path")));
            }
            return new JSONObject().put("bannerList", banners).put("noticeList", notices)
                    .put("homeworkTypeList", groups);
        });
        StandInServer.route("/teacher/usually-assign", request -> {
            JSONObject row = Store.find("usuallyAssign", "teacherId", request.token());
            if (row == null) {
                row = new JSONObject().put("teacherId", request.token());
                Store.table("usuallyAssign").add(row);
            }
            row.put("selectedTypes", request.param("selectedTypes", ""));
            return new JSONObject();
        });
        StandInServer.route("/teacher/task/pop-midterm", request -> new JSONObject().put("status", 0));
        StandInServer.route("/teacher/book-list", request -> books(Store.table("textbooks")));
        StandInServer.route("/teacher/section-chs/get-jiaocai-by-type",
                request -> books(Store.where("textbooks", "type", request.param("type", ""))));
        StandInServer.route("/teacher/sync-sections", request -> sections(request.param("bookId", ""),
                request.param("volume", "1"), ""));
        StandInServer.route("/teacher/tiku-new/get-section", request -> {
            JSONArray units = new JSONArray();
            for (String volume : new String[]{"1", "2"}) {
                JSONArray tree = sections(request.param("jiaoCaiId", ""), volume, "");
                for (int i = 0; i < tree.length(); i++) {
                    units.put(tree.get(i));
                }
            }
            return units;
        });
        StandInServer.route("/teacher/shuffled-sections", request -> sections(request.param("bookId", ""),
                request.param("volume", "1"), ""));
        // the English question types of the chosen sections, one tab per kind ("词汇", "句子")
        StandInServer.route("/teacher/tiku-new/get-section-more", request -> {
            JSONArray chosen = new JSONArray(request.param("courseSectionId", "[]"));
            JSONArray tabs = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                for (JSONObject course : Store.where("enCourses", "courseSectionId", chosen.getJSONObject(i).getString("courseSectionId"))) {
                    JSONObject tab = null;
                    for (int t = 0; t < tabs.length(); t++) {
                        tab = tabs.getJSONObject(t).getString("courseSectionName").equals(course.getString("tab")) ? tabs.getJSONObject(t) : tab;
                    }
                    if (tab == null) {
                        tab = new JSONObject().put("subject", "2").put("courseSectionName", course.getString("tab"))
                                .put("courseSectionShowType", 0).put("flag", "").put("list", new JSONArray());
                        tabs.put(tab);
                    }
                    tab.getJSONArray("list").put(Store.copy(course));
                }
            }
            return tabs;
        });
        // the English questions of the chosen words and question types, per section and type
        StandInServer.route("/teacher/english-questions", request -> {
            JSONArray chosen = new JSONArray(request.param("submitData", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                JSONArray infos = chosen.getJSONObject(i).getJSONArray("categoryQuestionInfo");
                for (int c = 0; c < infos.length(); c++) {
                    List<String> words = ids(infos.getJSONObject(c).getJSONArray("categoryItemIds").toString());
                    for (String type : ids(infos.getJSONObject(c).getJSONArray("questionCategoryItemIds").toString())) {
                        JSONArray questions = new JSONArray();
                        for (JSONObject question : Store.where("enQuestions", "courseSectionId", sectionId)) {
                            if (question.getString("questionCategoryItemId").equals(type)
                                    && words.contains(question.getString("categoryItemId"))) {
                                questions.put(Store.copy(question).put("id", question.getString("questionId"))
                                        .put("fourthLevelCourseSectionId", sectionId)
                                        .put("fourthLevelCourseSectionName", question.getString("sectionName")));
                            }
                        }
                        if (questions.length() > 0) {
                            data.put(new JSONObject().put("questionType", 1).put("list", new JSONArray()
                                    .put(new JSONObject().put("maxQuestionCount", questions.length()).put("list", questions))));
                        }
                    }
                }
            }
            return data;
        });
        StandInServer.route("/teacher/sct-question-chs/preview-tab-questions", request -> {
            JSONArray list = new JSONArray();
            for (String id : ids(request.param("sectionIds", ""))) {
                List<JSONObject> questions = Store.where("dictationQuestions", "courseSectionId", id);
                JSONObject section = Store.find("sections", "courseSectionId", id);
                list.put(new JSONObject().put("courseSectionId", id).put("questionNum", questions.size())
                        .put("sectionName", section == null ? "" : section.getString("sectionName"))
                        .put("questionList", StandInServer.array(questions)));
            }
            return new JSONObject().put("type", request.intParam("tabType", 7)).put("list", list);
        });
        StandInServer.route("/teacher/tiku-new/choose-questions-config", request -> {
            JSONArray tabs = new JSONArray();
            String[] names = {"", "口算练习", "基础训练", "分步解题"};
            for (int tab = 1; tab < names.length; tab++) {
                tabs.put(new JSONObject().put("type", tab).put("name", names[tab]).put("strategies", new JSONArray()));
            }
            JSONArray counts = new JSONArray();
            for (String id : ids(request.param("courseSectionIds", ""))) {
                counts.put(new JSONObject().put("courseSectionId", id).put("ksMaxCount", packageQuestions(id, 1))
                        .put("jcMaxCount", packageQuestions(id, 2)).put("fbMaxCount", packageQuestions(id, 3)));
            }
            return new JSONObject().put("tabConfig", tabs).put("questionCounts", counts);
        });
        for (int tab = 1; tab < TABS.length; tab++) {
            final int type = tab;
            StandInServer.route("/homework/daily-homework/choose-" + TABS[tab].substring(0, 2) + "-pack-list",
                    request -> {
                        JSONArray list = new JSONArray();
                        for (String id : ids(request.param("courseSectionIds", ""))) {
                            JSONArray packs = new JSONArray();
                            for (JSONObject pack : Store.where("mathPackages", "courseSectionId", id)) {
                                if (pack.getInt("tab") == type) {
                                    packs.put(Store.copy(pack).put("questionNum",
                                            pack.getJSONArray("questionList").length()));
                                }
                            }
                            JSONObject section = Store.find("sections", "courseSectionId", id);
                            list.put(new JSONObject().put("sectionId", Integer.parseInt(id))
                                    .put("sectionName", section == null ? "" : section.getString("sectionName"))
                                    .put("list", packs));
                        }
                        return new JSONObject().put("list", list);
                    });
        }
        StandInServer.route("/teacher/tiku-new/get-questions-unsatisfy-list", request -> new JSONArray());
        StandInServer.route("/teacher/tiku-new/transfer-tiku-data", request -> new JSONObject()
                .put("dataTime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("startTime", String.valueOf(System.currentTimeMillis() / 1000)));
        StandInServer.route("/teacher/homework-new/math-preview-questions", request -> {
            JSONObject posted = new JSONObject(new String(request.body, "UTF-8"));
            JSONObject data = new JSONObject();
            for (int tab = 1; tab < TABS.length; tab++) {
                String ids = posted.optString(TABS[tab].substring(0, 2) + "QuestionIds", "");
                if (!ids.isEmpty()) {
                    data.put(TABS[tab], questionsBySection(ids(ids)));
                }
            }
            return data;
        });
        StandInServer.route("/teacher/class-list", request -> {
            List<JSONObject> classes = Store.where("classes", "teacherId", request.token());
            return new JSONObject().put("classCount", classes.size())
                    .put("list", new JSONObject().put("list", StandInServer.array(classes)));
        });
        StandInServer.route("/teacher/class/get-class-prop", request -> new JSONArray());
        StandInServer.route("/teacher/homework-new/get-homework-coin", request -> new JSONObject()
                .put("homeworkCoinFlag", 0).put("canReward", 0).put("isShow", 0).put("coinAvailable", 0));
        StandInServer.route("/teacher/homework-new/assign-homework", AssignArea::assign);
        StandInServer.route("/teacher/source-assign", AssignArea::assign);
        StandInServer.route("/teacher/homework-new/get-homework-notice", request -> {
            List<String> classNames = new ArrayList<>();
            JSONObject homework = null;
            for (String id : ids(request.param("homeworkId", ""))) {
                homework = Store.find("homeworks", "homeworkId", id);
                if (homework == null) {
                    throw new StandInServer.ApiError(10002, "练习不存在");
                }
                classNames.add(homework.getString("className"));
            }
            if (homework == null) {
                throw new StandInServer.ApiError(10002, "练习不存在");
            }
            return notice(homework).put("className", String.join(",", classNames))
                    .put("classNames", String.join(",", classNames)).put("homeworkCount", classNames.size());
        });
        StandInServer.route("/teacher/homework-new/get-assign-homework-coin-info", request -> new JSONObject());
        // 练习册: the teacher's groups of a subject, newest first, 15 a page after the cursor's group
        StandInServer.route("/teacher/homework-new/homework-group-list", request -> {
            long cursor = Long.parseLong(request.param("minGroupId", "0"));
            JSONArray list = new JSONArray();
            List<JSONObject> groups = new ArrayList<>(Store.where("homeworkGroups", "teacherId", request.token()));
            groups.sort((a, b) -> Long.compare(b.optLong("groupId"), a.optLong("groupId")));
            for (JSONObject group : groups) {
                if (group.getString("subject").equals(request.param("subject", "")) && list.length() < 15
                        && (cursor == 0 || group.getLong("groupId") < cursor)) {
                    List<JSONObject> homeworks = Store.where("homeworks", "groupId", group.getString("groupId"));
                    List<String> classIds = new ArrayList<>();
                    List<String> classNames = new ArrayList<>();
                    for (JSONObject homework : homeworks) {
                        if (!classIds.contains(homework.getString("classId"))) {
                            classIds.add(homework.getString("classId"));
                            classNames.add(homework.getString("className"));
                        }
                    }
                    list.put(Store.copy(group).put("homeworkNum", homeworks.size()).put("assignCount", homeworks.size())
                            .put("classIds", String.join(",", classIds)).put("className", String.join(",", classNames))
                            .put("classId", classIds.isEmpty() ? "" : classIds.get(0)));
                }
            }
            return list;
        });
        StandInServer.route("/teacher/homework-new/create-homework-group", request -> {
            JSONObject group = new JSONObject().put("groupId", Store.nextId()).put("teacherId", request.token())
                    .put("subject", request.param("subject", "")).put("groupName", request.param("groupName", ""));
            Store.table("homeworkGroups").add(group);
            return new JSONObject().put("groupId", group.getString("groupId")).put("groupName", group.getString("groupName"));
        });
        // a group goes with the homework published in it
        StandInServer.route("/teacher/homework-new/delete-homework-group", request -> {
            String groupId = request.param("groupId", "");
            if (Store.table("homeworkGroups").removeIf(group -> group.optString("groupId").equals(groupId)
                    && group.optString("teacherId").equals(request.token()))) {
                Store.table("homeworks").removeIf(homework -> homework.optString("groupId").equals(groupId));
                return new JSONObject();
            }
            throw new StandInServer.ApiError(10002, "练习册不存在");
        });

        // 随堂测试：数独比赛 (tile subject 0, type 5); its tile is in data/assign_kinds.json
        Store.seed("assign_kinds");
        StandInServer.route("/teacher/create-sudoku-match", AssignArea::createSudokuMatch);
        StandInServer.route("/teacher/activity-notice", request -> {
            JSONObject homework = Store.find("homeworks", "homeworkId", request.param("homeworkId", ""));
            if (homework == null) {
                throw new StandInServer.ApiError(10002, "练习不存在");
            }
            return notice(homework);
        });
        registerKindsA();
        registerKindsB();
    }

    /** 其他作业类型 (a): holiday, monthly papers, in-class matches, English and Chinese matches, review course, video. */
    private static void registerKindsA() {
    }

    /** 其他作业类型 (b): Chinese special training, riddles, poems, reading, AI course, English kinds, OCR, analysis. */
    private static void registerKindsB() {
    }

    /** A sudoku match: one row of "homeworks" per class, of type 51, with one question per game. */
    private static Object createSudokuMatch(Request request) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        long start = Long.parseLong(request.param("startTime", "-1"));
        JSONObject user = AccountArea.user(request);
        JSONArray homeworkIds = new JSONArray();
        for (String classId : ids(request.param("classIds", ""))) {
            JSONObject classRow = Store.find("classes", "classId", classId);
            if (classRow == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            String homeworkId = Store.nextId();
            Store.table("homeworks").add(new JSONObject().put("homeworkId", homeworkId).put("homeworkType", 51)
                    .put("questionType", "51").put("subject", "0").put("subjectType", "0")
                    .put("homeworkName", request.param("matchName")).put("sectionName", request.param("matchName"))
                    .put("classId", classId).put("className", classRow.getString("className"))
                    .put("teacherId", request.token()).put("teacherName", user == null ? "" : user.optString("userName"))
                    .put("startTime", start < 0 ? now : start).put("pubTime", start < 0 ? now : start)
                    .put("createTime", now).put("endTime", Long.parseLong(request.param("finishTime", "-1")))
                    .put("matchTime", request.intParam("matchTime", 0)).put("publishStatus", 1)
                    .put("isSelfAssigned", 1).put("isSelf", 1).put("rewardCoin", 0)
                    .put("rankStatus", request.param("rankStatus", "0")).put("groupId", "")
                    .put("questionNum", new JSONArray(request.param("assignQuestionTypes", "[]")).length()));
            homeworkIds.put(homeworkId);
        }
        return new JSONObject().put("homeworkIds", homeworkIds);
    }

    /** The "常用" group: the types the teacher saved, in the saved order. */
    private static List<JSONObject> usualTypes(Request request) throws Exception {
        JSONObject row = Store.find("usuallyAssign", "teacherId", request.token());
        List<JSONObject> items = new ArrayList<>();
        for (String typeId : row == null ? new ArrayList<String>() : ids(row.optString("selectedTypes"))) {
            JSONObject type = Store.find("homeworkTypes", "typeId", typeId);
            if (type != null) {
                items.add(Store.copy(type).put("isAdded", true));
            }
        }
        return items;
    }

    /** Books grouped as book-list answers them: per subject, per grade. */
    private static JSONArray books(List<JSONObject> books) throws Exception {
        JSONArray subjects = new JSONArray();
        for (JSONObject book : books) {
            JSONObject subject = null;
            for (int i = 0; i < subjects.length(); i++) {
                if (subjects.getJSONObject(i).getString("subject").equals(book.getString("subject"))) {
                    subject = subjects.getJSONObject(i);
                }
            }
            if (subject == null) {
                subject = new JSONObject().put("subject", book.getString("subject")).put("type", book.getString("type"))
                        .put("holidayUnavalibleJiaoCaiIds", new JSONArray()).put("jiaocaiList", new JSONArray());
                subjects.put(subject);
            }
            JSONArray grades = subject.getJSONArray("jiaocaiList");
            JSONObject grade = null;
            for (int i = 0; i < grades.length(); i++) {
                if (grades.getJSONObject(i).getString("grade").equals(book.getString("grade"))) {
                    grade = grades.getJSONObject(i);
                }
            }
            if (grade == null) {
                grade = new JSONObject().put("grade", book.getString("grade")).put("gradeName", book.getString("gradeName"))
                        .put("list", new JSONArray());
                grades.put(grade);
            }
            grade.getJSONArray("list").put(Store.copy(book).put("isLegalJiaocai", 1));
        }
        return subjects;
    }

    /** The section tree of a book's volume, under a parent ("" = the units). */
    static JSONArray sections(String bookId, String volume, String parentId) throws Exception {
        JSONArray tree = new JSONArray();
        for (JSONObject section : Store.where("sections", "jiaoCaiId", bookId)) {
            if (section.getString("volume").equals(volume) && section.getString("parentId").equals(parentId)) {
                JSONObject node = Store.copy(section);
                JSONArray children = sections(bookId, volume, section.getString("courseSectionId"));
                if (children.length() > 0) {
                    node.put("list", children);
                }
                tree.put(node);
            }
        }
        return tree;
    }

    /** Ids sent as a JSON array ("[1,2]") or a comma list ("1,2"). */
    static List<String> ids(String value) {
        List<String> ids = new ArrayList<>();
        for (String id : value.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static int packageQuestions(String sectionId, int tab) throws Exception {
        int count = 0;
        for (JSONObject pack : Store.where("mathPackages", "courseSectionId", sectionId)) {
            count += pack.getInt("tab") == tab ? pack.getJSONArray("questionList").length() : 0;
        }
        return count;
    }

    /** Questions by id, grouped by their section. */
    private static JSONArray questionsBySection(List<String> questionIds) throws Exception {
        JSONArray sections = new JSONArray();
        for (String id : questionIds) {
            JSONObject question = Store.find("questions", "questionId", id);
            if (question == null) {
                continue;
            }
            String sectionId = question.getString("courseSectionId");
            JSONObject section = null;
            for (int i = 0; i < sections.length(); i++) {
                if (sections.getJSONObject(i).getString("courseSectionId").equals(sectionId)) {
                    section = sections.getJSONObject(i);
                }
            }
            if (section == null) {
                JSONObject row = Store.find("sections", "courseSectionId", sectionId);
                section = new JSONObject().put("courseSectionId", sectionId).put("baseSectionId", sectionId)
                        .put("sectionName", row == null ? "" : row.getString("sectionName"))
                        .put("questionList", new JSONArray());
                sections.put(section);
            }
            section.getJSONArray("questionList").put(Store.copy(question));
        }
        return sections;
    }

    /** Publishes a homework: one row of "homeworks" per class, its questions in "homeworkQuestions". */
    static Object assign(Request request) throws Exception {
        List<String> classIds = ids(request.param("classIds", ""));
        if (classIds.isEmpty()) {
            throw new StandInServer.ApiError(10002, "请选择班级");
        }
        JSONArray keys = new JSONArray(request.param("questionIds", "").isEmpty() ? "[]" : request.param("questionIds"));
        long now = System.currentTimeMillis() / 1000;
        long pubTime = Long.parseLong(request.param("pubTime", "-1"));
        JSONObject user = AccountArea.user(request);
        JSONArray list = new JSONArray();
        JSONArray classes = new JSONArray();
        // a homework without a name is named after the sections of its questions
        List<String> sections = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            JSONObject question = question(keys.getString(i));
            JSONObject section = question == null ? null
                    : Store.find("sections", "courseSectionId", question.optString("courseSectionId"));
            if (section != null && !sections.contains(section.getString("sectionName"))) {
                sections.add(section.getString("sectionName"));
            }
        }
        String name = request.param("homeworkName", String.join("、", sections));
        for (String classId : classIds) {
            JSONObject classRow = Store.find("classes", "classId", classId);
            if (classRow == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            String homeworkId = Store.nextId();
            JSONObject homework = new JSONObject().put("homeworkId", homeworkId).put("homeworkType", 0)
                    .put("questionType", request.param("questionType", "0")).put("subject", request.param("subject", ""))
                    .put("subjectType", request.param("subject", "")).put("homeworkName", name).put("sectionName", name)
                    .put("classId", classId).put("className", classRow.getString("className"))
                    .put("teacherId", request.token()).put("teacherName", user == null ? "" : user.optString("userName"))
                    .put("startTime", pubTime < 0 ? now : pubTime).put("pubTime", pubTime < 0 ? now : pubTime)
                    .put("createTime", now).put("endTime", Long.parseLong(request.param("endTime", "-1")))
                    .put("publishStatus", 1).put("isSelfAssigned", 1).put("isSelf", 1)
                    .put("rewardCoin", Integer.parseInt(request.param("coinCount", "0")))
                    .put("rankStatus", request.param("rankStatus", "0")).put("groupId", request.param("groupId", ""))
                    .put("questionNum", keys.length());
            Store.table("homeworks").add(homework);
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                JSONObject question = question(key);
                Store.table("homeworkQuestions").add((question == null ? new JSONObject().put("questionId", key)
                        : Store.copy(question)).put("homeworkId", homeworkId).put("questionKey", key));
            }
            list.put(new JSONObject().put("homeworkId", homeworkId).put("classId", classId)
                    .put("className", classRow.getString("className")));
            classes.put(Store.copy(classRow));
        }
        return notice(Store.find("homeworks", "homeworkId", list.getJSONObject(0).getString("homeworkId")))
                .put("successNotice", "布置练习成功").put("homeworkList", list).put("classInfo", classes);
    }

    /** The question an entry key names ("sectionId|questionId", or a question id). */
    private static JSONObject question(String key) {
        JSONObject question = null;
        for (String part : key.split("\\|")) {
            question = question == null ? Store.find("questions", "questionId", part) : question;
            question = question == null ? Store.find("dictationQuestions", "questionId", part) : question;
            question = question == null ? Store.find("enQuestions", "questionId", part) : question;
        }
        return question;
    }

    private static JSONObject notice(JSONObject homework) throws Exception {
        return new JSONObject().put("className", homework.getString("className"))
                .put("teacherName", homework.getString("teacherName")).put("subject", homework.getString("subject"))
                .put("questionType", homework.getString("questionType")).put("pubTime", homework.getLong("pubTime"))
                .put("endTime", homework.getLong("endTime")).put("questionCnt", homework.getInt("questionNum"))
                .put("homeworkName", homework.getString("homeworkName"))
                .put("homeworkType", String.valueOf(homework.getInt("homeworkType")))
                .put("shareUrl", StandInServer.url() + "/share/homework/" + homework.getString("homeworkId"));
    }
}
