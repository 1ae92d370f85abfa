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

import java.net.URLEncoder;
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
        // 期中复习的弹框: 老师的学校办着期中复习活动 (midtermReviews: 学校和学科), 老师教这门 (掩码 1 数学 "0", 2 语文 "1",
        // 4 英语 "2"), 还没布置过这门的期中复习 (questionType 32) 时弹
        StandInServer.route("/teacher/task/pop-midterm", request -> {
            JSONObject user = AccountArea.user(request);
            for (JSONObject review : Store.where("midtermReviews", "schoolId", user == null ? "" : user.optString("schoolId"))) {
                String subject = review.getString("subject");
                boolean assigned = Store.where("homeworks", "teacherId", request.token()).stream().anyMatch(homework ->
                        "32".equals(homework.optString("questionType")) && subject.equals(homework.optString("subject")));
                if ((AccountArea.mask(user) >> Integer.parseInt(subject) & 1) == 1 && !assigned) {
                    return new JSONObject().put("status", 1).put("subjectType", subject);
                }
            }
            return new JSONObject().put("status", 0).put("subjectType", "");
        });
        // 某种学习方式 (studyModeName，如 sentenceExercise) 的教材，不给时全部教材 (科学的在 scienceBooks)
        StandInServer.route("/teacher/book-list", request -> {
            List<JSONObject> books = new ArrayList<>(request.param("studyModeName", "").isEmpty() ? Store.table("textbooks")
                    : Store.where("textbooks", "type", request.param("studyModeName")));
            books.addAll(request.param("studyModeName", "").isEmpty() ? Store.table("scienceBooks") : new ArrayList<>());
            // a teacher's own book (teacherId) is listed to that teacher only
            books.removeIf(book -> !book.optString("teacherId", request.token()).equals(request.token()));
            return books(books);
        });
        StandInServer.route("/teacher/section-chs/get-jiaocai-by-type",
                request -> books(Store.where("textbooks", "type", request.param("type", ""))));
        StandInServer.route("/teacher/sync-sections", request -> sections(request.param("bookId", ""),
                request.param("volume", "1"), ""));
        StandInServer.route("/teacher/tiku-new/get-section", request -> {
            JSONArray units = new JSONArray();
            for (String volume : new String[]{"1", "2"}) {
                JSONArray tree = sections(request.param("jiaoCaiId", ""), volume, "");
                for (int i = 0; i < tree.length(); i++) {
                    // 题库的课下还分小节 (sectionParts), 选题页按小节选题型
                    JSONArray lessons = tree.getJSONObject(i).optJSONArray("list");
                    for (int l = 0; lessons != null && l < lessons.length(); l++) {
                        List<JSONObject> parts = Store.where("sectionParts", "parentId", lessons.getJSONObject(l).getString("courseSectionId"));
                        if (!parts.isEmpty()) {
                            lessons.getJSONObject(l).put("list", StandInServer.array(parts));
                        }
                    }
                    units.put(tree.get(i));
                }
            }
            return units;
        });
        StandInServer.route("/teacher/shuffled-sections", request -> sections(request.param("bookId", ""),
                request.param("volume", "1"), ""));
        // the English question types of the chosen sections, one tab per kind ("词汇", "句子")
        StandInServer.route("/teacher/tiku-new/get-section-more", request -> {
            // 一节课的选题页: 这节课的各个题型页签 (sectionTabs)
            if (!request.param("courseSectionId", "[]").startsWith("[")) {
                JSONArray tabs = new JSONArray();
                for (JSONObject tab : Store.where("sectionTabs", "courseSectionId", request.param("courseSectionId"))) {
                    tabs.put(Store.copy(tab));
                }
                return tabs;
            }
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
            // 精选练习: 所选各课的题包 (enPackages), 一课一组
            JSONArray groups = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                JSONArray packages = new JSONArray();
                for (JSONObject pack : Store.where("enPackages", "courseSectionId", sectionId)) {
                    List<String> types = new ArrayList<>();
                    for (JSONObject question : enPackageQuestions(pack)) {
                        if (!types.contains(question.getString("questionCategoryItem"))) {
                            types.add(question.getString("questionCategoryItem"));
                        }
                    }
                    packages.put(new JSONObject().put("packageName", pack.getString("packageName")).put("isEssence", pack.getInt("isEssence"))
                            .put("knowledges", String.join("、", types)).put("questionNum", pack.getJSONArray("questionIds").length())
                            .put("questionIdList", pack.getJSONArray("questionIds")));
                }
                if (packages.length() > 0) {
                    String name = topicPlace(sectionId)[1];
                    groups.put(new JSONObject().put("courseSectionId", sectionId).put("courseSectionName", name)
                            .put("thirdCourseSectionId", sectionId).put("thirdLevelCourseSectionName", name).put("packageList", packages));
                }
            }
            if (groups.length() > 0) {
                tabs.put(new JSONObject().put("subject", "2").put("courseSectionName", "精选练习").put("courseSectionShowType", 4).put("list", groups));
            }
            return tabs;
        });
        // the English questions of the chosen words and question types, per section and type (单词英雄's own questions too)
        StandInServer.route("/teacher/english-questions", request -> {
            JSONArray chosen = new JSONArray(request.param("submitData", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                // 精选练习的题包 (packageList): 所选的题在 enPackageQuestions, 在课时的精选练习下
                JSONArray packs = chosen.getJSONObject(i).optJSONArray("packageList");
                for (int p = 0; packs != null && p < packs.length(); p++) {
                    JSONArray questions = new JSONArray();
                    for (String id : ids(packs.getJSONObject(p).getJSONArray("questionIds").toString())) {
                        questions.put(Store.copy(Store.find("enPackageQuestions", "questionId", id)).put("id", id)
                                .put("fourthLevelCourseSectionId", sectionId).put("fourthLevelCourseSectionName", "精选练习"));
                    }
                    data.put(new JSONObject().put("questionType", 1).put("list", new JSONArray()
                            .put(new JSONObject().put("maxQuestionCount", questions.length()).put("list", questions))));
                }
                JSONArray infos = chosen.getJSONObject(i).optJSONArray("categoryQuestionInfo");
                for (int c = 0; infos != null && c < infos.length(); c++) {
                    List<String> words = ids(infos.getJSONObject(c).getJSONArray("categoryItemIds").toString());
                    for (String type : ids(infos.getJSONObject(c).getJSONArray("questionCategoryItemIds").toString())) {
                        JSONArray questions = new JSONArray();
                        List<JSONObject> rows = new ArrayList<>(Store.where("enQuestions", "courseSectionId", sectionId));
                        rows.addAll(Store.where("wordHeroQuestions", "courseSectionId", sectionId));
                        for (JSONObject question : rows) {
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
        // 强化训练: the packages of the chosen sections (enPackages), one entry per fourth-level section (the section itself,
        // or the one a package names, such as 自由组题) under the tab 精选题包, each with the question types and count of its
        // questions, and the tabs of the questions that name one (questionTab: its question types)
        StandInServer.route("/teacher/english-strong-training-homework/get-section-more", request -> {
            JSONArray chosen = new JSONArray(request.param("courseSectionInfo", "[]"));
            JSONArray entries = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                String[] place = topicPlace(sectionId);
                java.util.Map<String, JSONObject> fourths = new java.util.LinkedHashMap<>();
                for (JSONObject pack : Store.where("enPackages", "courseSectionId", sectionId)) {
                    List<String> types = new ArrayList<>();
                    JSONArray tabs = new JSONArray();
                    for (JSONObject question : enPackageQuestions(pack)) {
                        if (!types.contains(question.getString("questionCategoryItem"))) {
                            types.add(question.getString("questionCategoryItem"));
                            String tabName = question.optString("questionTab");
                            JSONObject tab = null;
                            for (int t = 0; t < tabs.length(); t++) {
                                tab = tabs.getJSONObject(t).getString("questionTabName").equals(tabName) ? tabs.getJSONObject(t) : tab;
                            }
                            if (tab == null && !tabName.isEmpty()) {
                                tabs.put(tab = new JSONObject().put("questionTabName", tabName).put("list", new JSONArray()));
                            }
                            if (tab != null) {
                                tab.getJSONArray("list").put(new JSONObject().put("questionTypeName", question.getString("questionCategoryItem"))
                                        .put("questionType", question.getString("questionCategoryItemId")));
                            }
                        }
                    }
                    String fourthId = pack.optString("fourthLevelCourseSectionId", sectionId);
                    JSONObject entry = fourths.get(fourthId);
                    if (entry == null) {
                        entry = new JSONObject().put("thirdLevelCourseSectionId", sectionId)
                                .put("thirdLevelCourseSectionName", place[1]).put("fourthLevelCourseSectionId", fourthId)
                                .put("fourthLevelCourseSectionName", pack.optString("fourthLevelCourseSectionName", place[1]))
                                .put("packages", new JSONArray());
                        fourths.put(fourthId, entry);
                    }
                    entry.getJSONArray("packages").put(new JSONObject().put("packageName", pack.getString("packageName"))
                            .put("isEssence", pack.getInt("isEssence")).put("questionTypes", String.join("、", types))
                            .put("totalCount", pack.getJSONArray("questionIds").length()).put("questionIds", pack.getJSONArray("questionIds"))
                            .put("questionTypesInfo", tabs));
                }
                for (JSONObject entry : fourths.values()) {
                    entries.put(entry);
                }
            }
            return entries.length() == 0 ? new JSONArray()
                    : new JSONArray().put(new JSONObject().put("fourthLevelCourseSectionName", "精选题包").put("list", entries));
        });
        // 自由组题: a page (up to 20) of the package's questions of one type, after the question minQuestionId ("0": from
        // the first), and how many of that type it holds; the package is the fourth-level section's, by its key
        // (section_isEssence)
        StandInServer.route("/teacher/english-strong-training-homework/free-select-questions-paging", request -> {
            for (JSONObject pack : Store.where("enPackages", "fourthLevelCourseSectionId", request.param("courseSectionId", ""))) {
                if ((pack.getString("fourthLevelCourseSectionId") + "_" + pack.getInt("isEssence")).equals(request.param("questionPackId", ""))) {
                    JSONArray page = new JSONArray();
                    int total = 0;
                    boolean after = "0".equals(request.param("minQuestionId", "0"));
                    for (JSONObject question : enPackageQuestions(pack)) {
                        if (question.getString("questionCategoryItemId").equals(request.param("questionType", ""))) {
                            total++;
                            if (after && page.length() < 20) {
                                page.put(Store.copy(question));
                            }
                            after = after || question.getString("questionId").equals(request.param("minQuestionId", ""));
                        }
                    }
                    return new JSONObject().put("questionList", page).put("totalCount", total);
                }
            }
            throw new StandInServer.ApiError(10002, "题包不存在");
        });
        // 阅读练习: the question packages of a reading (questionId is the reading's id), each with its questions
        StandInServer.route("/teacher/tiku-new/get-reading-package", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject pack : Store.where("readingPackages", "readingId", request.param("questionId", ""))) {
                JSONArray questions = new JSONArray();
                for (String id : ids(pack.getJSONArray("questionIds").toString())) {
                    questions.put(Store.copy(Store.find("readingQuestions", "questionId", id)));
                }
                list.put(Store.copy(pack).put("questionCount", questions.length()).put("list", questions));
            }
            return new JSONObject().put("list", list);
        });
        // a package's questions: the package of the section whose key (section_isEssence) is packageId
        StandInServer.route("/teacher/english-strong-training-homework/get-package-questions", request -> {
            for (JSONObject pack : Store.where("enPackages", "courseSectionId", request.param("courseSectionId", ""))) {
                if ((pack.getString("courseSectionId") + "_" + pack.getInt("isEssence")).equals(request.param("packageId", ""))) {
                    JSONArray questions = new JSONArray();
                    for (JSONObject question : enPackageQuestions(pack)) {
                        // 考察点: 题目所属的题型
                        questions.put(Store.copy(question).put("knowledge", question.getString("questionCategoryItem")));
                    }
                    return questions;
                }
            }
            throw new StandInServer.ApiError(10002, "题包不存在");
        });
        // 一节课的精选练习题包 (sectionTabs 的 packageList) 里的题
        StandInServer.route("/teacher/tiku-new/get-package-questions", request -> {
            for (JSONObject tab : Store.table("sectionTabs")) {
                JSONArray packs = tab.optJSONArray("packageList");
                for (int p = 0; packs != null && p < packs.length(); p++) {
                    if (packs.getJSONObject(p).getString("packageId").equals(request.param("packageId", ""))) {
                        JSONArray questions = new JSONArray();
                        for (String id : ids(packs.getJSONObject(p).getJSONArray("questionIdList").toString())) {
                            questions.put(Store.copy(Store.find("enPackageQuestions", "questionId", id)));
                        }
                        return questions;
                    }
                }
            }
            throw new StandInServer.ApiError(10002, "题包不存在");
        });
        // 强化训练's preview: the chosen questions (questionsInfo [{courseSectionId, questionPacks [{questionPackId,
        // questionIds}]}]) per section and package
        StandInServer.route("/teacher/english-strong-training-homework/preview-questions", request -> {
            JSONArray chosen = new JSONArray(request.param("questionsInfo", "[]"));
            JSONArray sections = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                JSONArray packs = chosen.getJSONObject(i).getJSONArray("questionPacks");
                JSONArray packages = new JSONArray();
                for (int p = 0; p < packs.length(); p++) {
                    String packId = packs.getJSONObject(p).getString("questionPackId");
                    String name = "";
                    for (JSONObject pack : Store.where("enPackages", "courseSectionId", sectionId)) {
                        name = (sectionId + "_" + pack.getInt("isEssence")).equals(packId) ? pack.getString("packageName") : name;
                    }
                    JSONArray questions = new JSONArray();
                    for (String id : ids(packs.getJSONObject(p).getJSONArray("questionIds").toString())) {
                        questions.put(Store.copy(Store.find("enPackageQuestions", "questionId", id)));
                    }
                    packages.put(new JSONObject().put("fourthLevelCourseSectionName", name).put("list", questions));
                }
                sections.put(new JSONObject().put("courseSectionName", topicPlace(sectionId)[1]).put("list", packages));
            }
            return sections;
        });
        StandInServer.route("/teacher/sct-question-chs/preview-tab-questions", request -> {
            JSONArray list = new JSONArray();
            for (String id : ids(request.param("sectionIds", ""))) {
                List<JSONObject> questions = Store.where("dictationQuestions", "courseSectionId", id);
                JSONObject section = Store.find("sections", "courseSectionId", id);
                JSONArray words = new JSONArray();
                for (JSONObject question : questions) {
                    // 词语的读音: question 里的 audio 是 data/files 里的文件名, 给出它的地址
                    JSONObject content = new JSONObject(question.getString("question"));
                    words.put(Store.copy(question).put("question", content.put("audio", StandInServer.fileUrl(content.getString("audio"))).toString()));
                }
                list.put(new JSONObject().put("courseSectionId", id).put("questionNum", questions.size())
                        .put("sectionName", section == null ? "" : section.getString("sectionName"))
                        .put("questionList", words));
            }
            // 听写开始和结束时播的提示音
            JSONObject clips = Store.find("dictationClips", "type", String.valueOf(request.intParam("tabType", 7)));
            return new JSONObject().put("type", request.intParam("tabType", 7)).put("list", list)
                    .put("audioUrl", clips == null ? "" : StandInServer.fileUrl(clips.getString("audioUrl")))
                    .put("endAudioUrl", clips == null ? "" : StandInServer.fileUrl(clips.getString("endAudioUrl")));
        });
        // 语文日常练习：选中课时的题包（按 chTabs 分标签，看图写话的标签 tabId 为 7），题包的题目，预览时按题包取题
        for (String kind : new String[]{"basis", "reading"}) {
            StandInServer.route("/teacher/tiku-new/get-section-detail-chinese-" + kind, request -> chinesePackages(request, kind));
        }
        StandInServer.route("/teacher/selection-package-questions", request -> {
            JSONArray chosen = new JSONArray(request.param("jsonArray", "[]"));
            JSONArray questions = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                JSONArray packs = chosen.getJSONObject(i).getJSONArray("packageList");
                for (int p = 0; p < packs.length(); p++) {
                    for (String id : ids(packs.getJSONObject(p).getJSONArray("questionIds").toString())) {
                        JSONObject question = Store.find("questions", "questionId", id);
                        if (question != null) {
                            questions.put(previewed(question));
                        }
                    }
                }
            }
            return questions;
        });
        StandInServer.route("/teacher/selection-package-info", request -> {
            JSONObject pack = Store.find("chPackages", "packageId", request.param("obj", ""));
            // 语文复习巩固的复习包
            for (JSONObject section : Store.table("chineseReviewPackages")) {
                for (int k = 0; pack == null && k < section.getJSONArray("packageList").length(); k++) {
                    JSONObject review = section.getJSONArray("packageList").getJSONObject(k);
                    pack = review.getString("packageId").equals(request.param("obj", "")) ? review : null;
                }
            }
            if (pack == null) {
                throw new StandInServer.ApiError(10002, "题包不存在");
            }
            JSONArray questions = new JSONArray();
            for (String id : ids(pack.getJSONArray("questionIdList").toString())) {
                JSONObject question = Store.find("questions", "questionId", id);
                if (question != null) {
                    questions.put(previewed(question));
                }
            }
            return questions;
        });
        // 分类题包（生字、词语等）：题包的知识点、题型范围和题目
        StandInServer.route("/teacher/chinese-package-questions", request -> {
            JSONObject pack = null;
            for (JSONObject row : Store.where("chPackages", "categoryId", request.param("obj", ""))) {
                pack = row.getString("courseSectionId").equals(request.param("obj2", "")) ? row : pack;
            }
            if (pack == null) {
                throw new StandInServer.ApiError(10002, "题包不存在");
            }
            JSONArray questions = new JSONArray();
            for (String id : ids(pack.getJSONArray("questionIdList").toString())) {
                JSONObject question = Store.find("questions", "questionId", id);
                if (question != null) {
                    questions.put(previewed(question));
                }
            }
            return new JSONObject().put("knowledgeList", pack.optJSONArray("knowledgeList"))
                    .put("rangeList", pack.optJSONArray("rangeList")).put("questionList", questions);
        });
        // 预览：按课时返回所选题包中的题目
        StandInServer.Handler basket = request -> {
            JSONArray chosen = new JSONArray(request.param("submitData", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                JSONObject section = Store.find("sections", "courseSectionId", sectionId);
                section = section == null ? Store.find("sectionParts", "courseSectionId", sectionId) : section;
                String sectionName = section == null ? "" : section.getString("sectionName");
                JSONArray infos = new JSONArray();
                JSONArray packs = chosen.getJSONObject(i).optJSONArray("packageList");
                for (int p = 0; packs != null && p < packs.length(); p++) {
                    String packageId = packs.getJSONObject(p).getString("packageId");
                    JSONObject pack = Store.find("chPackages", "packageId", packageId);
                    // a picture writing package is named by its section's parent, the section and its category, and
                    // comes whole (no question ids)
                    for (JSONObject row : Store.where("chPackages", "courseSectionId", sectionId)) {
                        String name = (section == null ? "" : section.getString("parentId")) + sectionId + row.getString("categoryId");
                        pack = pack == null && name.equals(packageId) ? row : pack;
                    }
                    // 一节课的精选练习页签 (sectionTabs) 的题包: 它的题归在这个页签 (精选练习) 下
                    for (JSONObject tab : Store.where("sectionTabs", "courseSectionId", sectionId)) {
                        for (int t = 0; pack == null && tab.has("packageList") && t < tab.getJSONArray("packageList").length(); t++) {
                            JSONObject row = tab.getJSONArray("packageList").getJSONObject(t);
                            pack = row.getString("packageId").equals(packageId) ? new JSONObject().put("categoryId", "").put("packageId", packageId)
                                    .put("categoryName", tab.getString("courseSectionName")).put("questionIdList", row.getJSONArray("questionIdList")) : null;
                        }
                    }
                    JSONArray chosenIds = packs.getJSONObject(p).getJSONArray("questionIds");
                    JSONArray questions = new JSONArray();
                    for (String id : ids((chosenIds.length() == 0 && pack != null ? pack.getJSONArray("questionIdList") : chosenIds).toString())) {
                        JSONObject question = Store.find("questions", "questionId", id);
                        // 阅读理解的短文的题在 readingQuestions, 英语精选题包的题在 enPackageQuestions (答案已按空列出)
                        JSONObject reading = Store.find("readingQuestions", "questionId", id);
                        reading = reading == null ? Store.find("enPackageQuestions", "questionId", id) : reading;
                        if (question != null || reading != null) {
                            questions.put((question != null ? previewed(question) : Store.copy(reading)).put("id", id));
                        }
                    }
                    // the chosen package is the category item its questions are grouped under
                    infos.put(new JSONObject().put("categoryId", pack == null ? "" : pack.getString("categoryId"))
                            .put("categoryItemId", pack == null ? "" : pack.getString("packageId"))
                            .put("categoryItemName", pack == null ? "" : pack.optString("packageName", pack.optString("categoryName", pack.optString("title"))))
                            .put("maxQuestionCount", questions.length()).put("questionList", questions));
                }
                // 一节课的选题页 (sectionTabs) 所选: 词 (段落) × 题型, 一个词一组, 题在 sectionQuestions
                JSONArray picked = chosen.getJSONObject(i).optJSONArray("categoryQuestionInfo");
                for (int c = 0; picked != null && c < picked.length(); c++) {
                    JSONObject info = picked.getJSONObject(c);
                    List<String> types = ids(info.getJSONArray("questionCategoryItemIds").toString());
                    for (String word : ids(info.getJSONArray("categoryItemIds").toString())) {
                        JSONArray questions = new JSONArray();
                        String name = "";
                        for (JSONObject question : Store.where("sectionQuestions", "courseSectionId", sectionId)) {
                            if (question.getString("categoryItemId").equals(word) && types.contains(question.getString("questionCategoryItemId"))) {
                                questions.put(previewed(question).put("id", question.getString("questionId")));
                                name = question.getString("categoryItem");
                            }
                        }
                        infos.put(new JSONObject().put("categoryId", info.getString("categoryId")).put("categoryItemId", word)
                                .put("categoryItemName", name).put("maxQuestionCount", questions.length()).put("questionList", questions));
                    }
                }
                data.put(new JSONObject().put("courseSectionId", sectionId).put("courseSectionName", sectionName)
                        .put("sectionId", sectionId).put("sectionName", sectionName).put("categoryQuestionInfo", infos));
            }
            return data;
        };
        // 英语的一节课所选的词 × 题型 (bookId 2)
        StandInServer.route("/teacher/basket-questions", basket);
        StandInServer.route("/teacher/primary-basket-questions", basket);
        // 单元复习的题包 (homework_type_package) 也按课时取题
        StandInServer.route("/teacher/package-basket-questions", basket);
        // 同知识点替换 (primary-more-questions 语文, more-questions 别的学科): 每节每组 (categoryQuestionInfo) 换下的题 (replaceIds)
        // 换成这一节同一题型、同一知识点的另一道, 不是这些组里的也没换上过; 没有就不给, 组按它的 categoryItemId 回来
        StandInServer.Handler more = request -> {
            JSONArray sections = new JSONArray(request.param("essentialQuestionArray", "[]"));
            List<String> taken = new ArrayList<>();
            for (int i = 0; i < sections.length(); i++) {
                JSONArray groups = sections.getJSONObject(i).getJSONArray("categoryQuestionInfo");
                for (int g = 0; g < groups.length(); g++) {
                    taken.addAll(ids(groups.getJSONObject(g).optString("replaceIds") + "," + groups.getJSONObject(g).optString("unReplaceIds")));
                }
            }
            JSONArray data = new JSONArray();
            for (int i = 0; i < sections.length(); i++) {
                String sectionId = sections.getJSONObject(i).getString("courseSectionId");
                JSONObject section = Store.find("sections", "courseSectionId", sectionId);
                JSONArray groups = sections.getJSONObject(i).getJSONArray("categoryQuestionInfo");
                JSONArray infos = new JSONArray();
                for (int g = 0; g < groups.length(); g++) {
                    JSONArray questions = new JSONArray();
                    for (String id : ids(groups.getJSONObject(g).optString("replaceIds"))) {
                        JSONObject old = question(id);
                        old = old == null ? new JSONObject() : old;
                        JSONObject next = null;
                        for (String table : new String[] {"questions", "enQuestions"}) {
                            for (JSONObject other : Store.where(table, "courseSectionId", sectionId)) {
                                next = next == null && !taken.contains(other.getString("questionId")) && other.optString("knowledge").equals(old.optString("knowledge"))
                                        && other.optString("questionCategoryItemId").equals(old.optString("questionCategoryItemId", "-")) ? other : next;
                            }
                        }
                        if (next != null) {
                            taken.add(next.getString("questionId"));
                            questions.put(previewed(next).put("id", next.getString("questionId")));
                        }
                    }
                    infos.put(Store.copy(groups.getJSONObject(g)).put("questionList", questions));
                }
                data.put(new JSONObject().put("courseSectionId", sectionId).put("courseSectionName", section == null ? "" : section.getString("sectionName"))
                        .put("categoryQuestionInfo", infos));
            }
            return data;
        };
        StandInServer.route("/teacher/primary-more-questions", more);
        StandInServer.route("/teacher/more-questions", more);
        // 推荐作业的反馈: 可选的反馈类型
        StandInServer.route("/teacher/feedback-subject", request -> StandInServer.array(Store.table("feedbackSubjects")));
        // 题目报错: 老师对一道题的反馈 (错误类型、描述), 留下来; 没有这道题或描述少于10个字不收
        StandInServer.route("/teacher/tiku-new/question-feedback", request -> {
            if (question(request.param("questionId", "")) == null && Store.find("homeworkQuestions", "questionId", request.param("questionId", "")) == null) {
                throw new StandInServer.ApiError(10002, "题目不存在");
            }
            if (request.param("detail", "").trim().length() < 10) {
                throw new StandInServer.ApiError(10002, "描述至少需要10个字");
            }
            JSONObject feedback = new JSONObject().put("feedbackId", Store.nextId()).put("teacherId", request.token())
                    .put("questionId", request.param("questionId")).put("type", request.param("type", ""))
                    .put("detail", request.param("detail")).put("courseSectionId", request.param("courseSectionId", ""))
                    .put("homeworkId", request.param("homeworkId", ""));
            Store.table("questionFeedbacks").add(feedback);
            return new JSONObject().put("feedbackId", feedback.getString("feedbackId"));
        });
        // 旧版布置流程 (config flowType 1) 的选题数: 所选小节各题型要几道 ({"小节": {"ksCount": 5, "jcCount": 2}}), 按题包出题;
        // 题带着它的小节作它的知识点 (itemTitle, itemKey), 一个小节的题共一个题头
        Store.seed("assign_old_flow");
        StandInServer.route("/teacher/tiku-new/get-section-question-count", request -> {
            JSONArray counts = new JSONArray();
            for (String id : ids(request.param("courseSectionIds", ""))) {
                counts.put(new JSONObject().put("courseSectionId", id).put("ksMaxCount", packageQuestions(id, 1))
                        .put("jcMaxCount", packageQuestions(id, 2)).put("fbMaxCount", packageQuestions(id, 3)));
            }
            return counts;
        });
        StandInServer.route("/teacher/section-questions", request -> {
            JSONObject wanted = new JSONObject(request.param("jsonObject", "{}"));
            JSONObject data = new JSONObject();
            String[] kinds = {"", "ks", "jc", "fb"};
            for (int tab = 1; tab < kinds.length; tab++) {
                JSONArray list = new JSONArray();
                for (String id : ids(wanted.names() == null ? "" : wanted.names().toString())) {
                    JSONArray questions = new JSONArray();
                    JSONObject section = Store.find("sections", "courseSectionId", id);
                    for (JSONObject pack : Store.where("mathPackages", "courseSectionId", id)) {
                        for (int q = 0; pack.getInt("tab") == tab && q < pack.getJSONArray("questionList").length()
                                && questions.length() < wanted.getJSONObject(id).optInt(kinds[tab] + "Count"); q++) {
                            questions.put(previewed(question(pack.getJSONArray("questionList").getString(q)))
                                    .put("itemTitle", section.getString("sectionName")).put("itemKey", id));
                        }
                    }
                    if (questions.length() > 0) {
                        list.put(new JSONObject().put("courseSectionId", id).put("baseSectionId", id).put("questionList", questions));
                    }
                }
                data.put(kinds[tab] + "List", list);
            }
            return data;
        });
        // 改题 (act Improve 提高难度, Reduce 降低难度, Same 换题): 每一节 (data) 换下的题 (replaceId) 换成这一节同一类 (题包的类, 江苏速教的类型) 的
        // 另一道, 难度高一级、低一级或一样, 不是这一节留下的 (unReplaceId) 也不是已选的 (classIds); 没有就还是它自己;
        // 换上的题带着这一节作它的知识点 (itemTitle, itemKey)
        StandInServer.Handler replace = request -> {
            JSONArray data = new JSONArray(request.param("data", "[]"));
            List<String> taken = ids(request.param("classIds", ""));
            for (int i = 0; i < data.length(); i++) {
                taken.addAll(ids(data.getJSONObject(i).optString("replaceId") + "," + data.getJSONObject(i).optString("unReplaceId")));
            }
            int step = "Improve".equals(request.param("act", "")) ? 1 : "Reduce".equals(request.param("act", "")) ? -1 : 0;
            JSONArray list = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                String sectionId = data.getJSONObject(i).getString("courseSectionId");
                JSONObject section = Store.find("sections", "courseSectionId", sectionId);
                for (String id : ids(data.getJSONObject(i).optString("replaceId"))) {
                    JSONObject old = question(id);
                    List<JSONObject> others = new ArrayList<>();
                    for (JSONObject other : Store.where("questions", "courseSectionId", sectionId)) {
                        if (tab(other) == tab(old) && other.optString("sujiaoType").equals(old.optString("sujiaoType"))
                                && !taken.contains(other.getString("questionId")) && !other.has("recommendPackageId")) {
                            others.add(other);
                        }
                    }
                    JSONObject next = stepped(old, others, step);
                    taken.add(next.getString("questionId"));
                    list.put(previewed(next).put("replaceQuestionId", id).put("courseSectionId", sectionId).put("baseSectionId", sectionId)
                            .put("itemTitle", section == null ? "" : section.getString("sectionName")).put("itemKey", sectionId));
                }
            }
            return list;
        };
        // 英语、语文的改题 (replaceData): 每组想换的题 (wantToReplaceQuestionIds) 换成它那一节同一题型的另一道同科的题, 难度高一级
        // (improve-questions)、低一级 (reduce-questions) 或一样, 不是这些组里的也没换上过; 没有就还是它自己
        StandInServer.Handler enReplace = request -> {
            JSONArray groups = new JSONArray(request.param("replaceData", "[]"));
            List<String> taken = new ArrayList<>();
            for (int i = 0; i < groups.length(); i++) {
                taken.addAll(ids(groups.getJSONObject(i).optJSONArray("wantToReplaceQuestionIds") + "," + groups.getJSONObject(i).optJSONArray("unReplaceQuestionIds")));
            }
            int step = request.path.contains("improve") ? 1 : request.path.contains("reduce") ? -1 : 0;
            JSONArray list = new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                for (String id : ids(String.valueOf(groups.getJSONObject(i).optJSONArray("wantToReplaceQuestionIds")))) {
                    JSONObject old = question(id);
                    List<JSONObject> others = new ArrayList<>();
                    String table = Store.find("enQuestions", "questionId", id) != null ? "enQuestions" : "questions";
                    for (JSONObject other : Store.where(table, "courseSectionId", old.optString("courseSectionId"))) {
                        if (other.optString("questionCategoryItemId").equals(old.optString("questionCategoryItemId"))
                                && !taken.contains(other.getString("questionId"))) {
                            others.add(other);
                        }
                    }
                    JSONObject next = stepped(old, others, step);
                    taken.add(next.getString("questionId"));
                    list.put(previewed(next).put("replacedQuestionId", id).put("id", next.getString("questionId"))
                            .put("fourthLevelCourseSectionId", next.optString("courseSectionId")).put("courseSectionName", next.optString("sectionName")));
                }
            }
            return list;
        };
        StandInServer.route("/teacher/tiku-new/replace-question-new", replace);
        StandInServer.route("/teacher/tiku-new/replace-question", request -> request.param("replaceData", "").isEmpty() ? replace.handle(request) : enReplace.handle(request));
        StandInServer.route("/teacher/improve-questions", enReplace);
        StandInServer.route("/teacher/reduce-questions", enReplace);
        StandInServer.route("/teacher/tiku-new/choose-questions-config", request -> {
            JSONArray tabs = new JSONArray();
            String[] names = {"", "口算练习", "基础训练", "分步解题"};
            for (int tab = 1; tab < names.length; tab++) {
                tabs.put(new JSONObject().put("type", tab).put("name", names[tab]).put("strategies", StandInServer.array(Store.where("questionStrategies", "tabType", tab))));
            }
            JSONArray counts = new JSONArray();
            for (String id : ids(request.param("courseSectionIds", ""))) {
                counts.put(new JSONObject().put("courseSectionId", id).put("ksMaxCount", packageQuestions(id, 1))
                        .put("jcMaxCount", packageQuestions(id, 2)).put("fbMaxCount", packageQuestions(id, 3)));
            }
            // the further tabs of data's questionTabs (同步视频, type 4) are named where the sections have their packages
            for (JSONObject tab : Store.table("questionTabs")) {
                int count = 0;
                for (String id : ids(request.param("courseSectionIds", ""))) {
                    count += packageQuestions(id, tab.getInt("type"));
                }
                if (count > 0) {
                    tabs.put(Store.copy(tab).put("strategies", new JSONArray()));
                }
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
        // the reasons a teacher can give for questions they don't want, of the request's type when it names one
        StandInServer.route("/teacher/tiku-new/get-questions-unsatisfy-list", request -> StandInServer.array(
                request.param("type", "").isEmpty() ? Store.table("unsatisfyReasons")
                        : Store.where("unsatisfyReasons", "type", request.param("type"))));
        StandInServer.route("/teacher/tiku-new/transfer-tiku-data", request -> new JSONObject()
                .put("dataTime", String.valueOf(System.currentTimeMillis() / 1000))
                .put("startTime", String.valueOf(System.currentTimeMillis() / 1000)));
        StandInServer.route("/teacher/homework-new/math-preview-questions", request -> {
            JSONObject posted = new JSONObject(new String(request.body, "UTF-8"));
            JSONObject data = new JSONObject();
            // the tabs' lists, and the video tab's (spList)
            for (String list : new String[]{TABS[1], TABS[2], TABS[3], "spList"}) {
                String ids = posted.optString(list.substring(0, 2) + "QuestionIds", "");
                if (!ids.isEmpty()) {
                    data.put(list, questionsBySection(ids(ids)));
                }
            }
            return data;
        });
        StandInServer.route("/teacher/class-list", request -> {
            JSONArray classes = new JSONArray();
            for (JSONObject row : Store.where("classes", "teacherId", request.token())) {
                classes.put(ClassesArea.holidayAssignable(row));
            }
            return new JSONObject().put("classCount", classes.length()).put("list", new JSONObject().put("list", classes));
        });
        // the teacher's classes, each with whether it holds a prop
        StandInServer.route("/teacher/class/get-class-prop", request -> {
            JSONArray classes = new JSONArray();
            for (JSONObject row : Store.where("classes", "teacherId", request.token())) {
                classes.put(new JSONObject().put("classId", row.getString("classId"))
                        .put("isProp", Store.find("classProps", "classId", row.getString("classId")) == null ? "0" : "1"));
            }
            return classes;
        });
        StandInServer.route("/teacher/homework-new/get-homework-coin", AssignArea::homeworkCoin);
        StandInServer.route("/teacher/homework-new/assign-homework", AssignArea::assign);
        StandInServer.route("/teacher/source-assign", AssignArea::assign);
        StandInServer.route("/teacher/homework-new/get-homework-notice", request -> {
            List<String> classNames = new ArrayList<>();
            JSONArray classes = new JSONArray();
            JSONObject homework = null;
            for (String id : ids(request.param("homeworkId", ""))) {
                homework = Store.find("homeworks", "homeworkId", id);
                if (homework == null) {
                    throw new StandInServer.ApiError(10002, "练习不存在");
                }
                classNames.add(homework.getString("className"));
                JSONObject classRow = Store.find("classes", "classId", homework.optString("classId"));
                if (classRow != null) {
                    classes.put(Store.copy(classRow));
                }
            }
            if (homework == null) {
                throw new StandInServer.ApiError(10002, "练习不存在");
            }
            return notice(homework).put("className", String.join(",", classNames)).put("classInfo", classes)
                    .put("classNames", String.join(",", classNames)).put("homeworkCount", classNames.size());
        });
        // 布置得金币: a teacher's coin rule (assignCoinRules) pays once, for the teacher's first published homework
        StandInServer.route("/teacher/homework-new/get-assign-homework-coin-info", request -> {
            JSONObject rule = Store.find("assignCoinRules", "teacherId", request.token());
            List<String> homeworkIds = ids(request.param("homeworkIds", ""));
            boolean first = !homeworkIds.isEmpty() && Store.where("homeworks", "teacherId", request.token()).stream()
                    .allMatch(homework -> homeworkIds.contains(homework.optString("homeworkId")));
            if (rule == null || rule.has("homeworkIds") || !first) {
                return new JSONObject().put("status", 0);
            }
            rule.put("homeworkIds", new JSONArray(homeworkIds));
            JSONObject user = AccountArea.user(request);
            user.put("coin", user.optInt("coin") + rule.getInt("coin"));
            return new JSONObject().put("status", 1).put("coinInfo", new JSONObject().put("title", rule.getString("title"))
                    .put("desc", rule.getString("desc")).put("coin", String.valueOf(rule.getInt("coin"))).put("dateDesc", rule.getString("dateDesc")));
        });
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
        Store.seed("assign_poetry_match");
        StandInServer.route("/teacher/create-sudoku-match", AssignArea::createSudokuMatch);
        StandInServer.route("/teacher/activity-notice", request -> {
            JSONObject homework = Store.find("homeworks", "homeworkId", request.param("homeworkId", ""));
            if (homework == null) {
                throw new StandInServer.ApiError(10002, "练习不存在");
            }
            return notice(homework);
        });
        // 布置后的邀请弹框：这类练习的弹框 (data 的 invitePops)，没有时不带 data；分享的是这位老师的邀请页 (shareUrlStr)
        StandInServer.route("/teacher/task/invite-pop", request -> {
            JSONObject pop = Store.find("invitePops", "type", request.param("type", ""));
            if (pop == null) {
                return null;
            }
            JSONObject answer = Store.copy(pop), action = answer.getJSONObject("action");
            String page = StandInServer.url() + "/share/invite?from=" + AccountArea.userId(request) + "&type=" + pop.getString("type");
            return answer.put("action", action.put("shareUrl", StandInServer.url() + action.getString("shareUrl")
                    + "?shareUrlStr=" + URLEncoder.encode(page, "UTF-8")));
        });
        registerHolidayMatchAndReviewKinds();
        registerChineseEnglishAndAiKinds();
        registerScienceDictationAndPhonicsKinds();
        registerOcrAnalysisAndRecommendedKinds();
        registerOralCalculationMatch();
        registerEnglishDubbingKind();
        registerEnglishTextAndUnlistedKinds();
        AssignMoreArea.register();
    }

    /** 其他作业类型: holiday, monthly papers, in-class matches, English and Chinese matches, review course, video. */
    private static void registerHolidayMatchAndReviewKinds() {
        // 复习课 (tile 0/3): the review types, a book's units, the review packages of the chosen units (data's reviewPackages)
        StandInServer.route("/teacher/math-check-homework/get-types", request -> StandInServer.array(Store.table("mathReviewTypes")));
        StandInServer.route("/teacher/tiku-new/get-section-new", request -> sections(request.param("jiaoCaiId", ""),
                request.param("volume", "1"), ""));
        StandInServer.route("/homework/review-homework/get-package-list", request -> {
            JSONArray units = new JSONArray();
            for (String id : ids(request.param("courseSectionIds", ""))) {
                JSONArray packs = new JSONArray();
                for (JSONObject pack : Store.where("reviewPackages", "courseSectionId", id)) {
                    packs.put(Store.copy(pack).put("questionNum", pack.getJSONArray("questionList").length()));
                }
                JSONObject section = Store.find("sections", "courseSectionId", id);
                units.put(new JSONObject().put("sectionId", id).put("sectionName", section == null ? "" : section.getString("sectionName"))
                        .put("list", packs));
            }
            return new JSONArray().put(new JSONObject().put("type", 1).put("typeName", "单元题包").put("list", units))
                    .put(new JSONObject().put("type", 2).put("typeName", "智能组卷").put("list", new JSONArray()));
        });
        // a package's page: its questions (questionIds) by section, under the package's type
        StandInServer.route("/teacher/review-package-detail", request -> {
            JSONArray sections = questionsBySection(ids(request.param("questionIds", "")));
            for (int i = 0; i < sections.length(); i++) {
                sections.getJSONObject(i).put("questionNum", sections.getJSONObject(i).getJSONArray("questionList").length());
            }
            return new JSONObject().put("type", request.intParam("packageType", 0)).put("jcList", sections);
        });
        StandInServer.route("/teacher/tiku-new/review-question", request -> new JSONObject()
                .put("list", questionsBySection(ids(request.param("sectionQuestionIds", "")))));
        StandInServer.route("/teacher/homework-new/assign-homework-review-new", AssignArea::assign);
        // 期中复习 (type 32) and 期末复习 (type 31): the term packages of a book's volume (data's termReviewPackages);
        // the preview sends the ids of the chosen packages' questions (as packageIds) and shows them by section
        StandInServer.route("/teacher/math-check-homework/review-package-list", request -> {
            JSONArray packs = new JSONArray();
            for (JSONObject pack : Store.where("termReviewPackages", "jiaocaiId", request.param("jiaocaiId", ""))) {
                if (pack.getString("volume").equals(request.param("volume", "")) && pack.getString("type").equals(request.param("type", ""))) {
                    packs.put(Store.copy(pack).put("questionNum", pack.getJSONArray("questionList").length()));
                }
            }
            return packs;
        });
        StandInServer.route("/teacher/package-questions", request -> new JSONObject()
                .put("list", questionsBySection(ids(request.param("packageIds", "")))));
        // 同步视频 (tile 0/-3): the video packages (tab 4 of "mathPackages") of the chosen sections, one page; a package's questions
        StandInServer.route("/teacher/tiku-new/get-video-package-list", request -> {
            JSONArray courses = new JSONArray();
            String last = "";
            for (String id : request.param("lastRelateId", "").isEmpty() ? ids(request.param("courseSectionIds", ""))
                    : new ArrayList<String>()) {
                JSONArray packs = new JSONArray();
                for (JSONObject pack : Store.where("mathPackages", "courseSectionId", id)) {
                    if (pack.getInt("tab") == 4) {
                        JSONObject body = new JSONObject().put("TimeLength", pack.getLong("timeLength"))
                                .put("VideoUrl", StandInServer.url() + "/files/" + pack.getString("videoUrl")).put("VideoCover", "")
                                .put("Brief", pack.getString("desc")).put("QuestionCount", pack.getJSONArray("questionList").length());
                        packs.put(new JSONObject().put("questionPackId", pack.getInt("packId")).put("questionPackType", 4)
                                .put("packName", pack.getString("title")).put("estSpendTime", pack.getInt("estSpendTime"))
                                .put("packBody", body.toString()).put("questionList", pack.getJSONArray("questionList")));
                        last = pack.getString("packId");
                    }
                }
                JSONObject section = Store.find("sections", "courseSectionId", id);
                if (packs.length() > 0) {
                    courses.put(new JSONObject().put("courseSectionId", Integer.parseInt(id))
                            .put("sectionName", section == null ? "" : section.getString("sectionName")).put("packageList", packs));
                }
            }
            return new JSONObject().put("lastRelateId", last).put("lastRelateRecommendId", "").put("courseList", courses);
        });
        StandInServer.route("/teacher/tiku-new/get-video-question-list", request -> {
            JSONObject pack = Store.find("mathPackages", "packId", request.param("questionPackId", ""));
            if (pack == null) {
                throw new StandInServer.ApiError(10002, "题包不存在");
            }
            JSONArray questions = new JSONArray();
            for (String id : ids(pack.getJSONArray("questionList").toString())) {
                questions.put(previewed(Store.find("questions", "questionId", id)));
            }
            return new JSONObject().put("questionPackId", pack.getString("packId")).put("questionList", questions);
        });
        // 九九速算 (tile 0/9): the matches a teacher's classes may join; a class signed up is kept in "matchSignups"
        StandInServer.route("/teacher/susuan-match/match-join-list", request -> new JSONObject()
                .put("descImage", "").put("list", StandInServer.array(Store.table("susuanMatches"))));
        StandInServer.route("/teacher/new-match-detail", request -> {
            JSONObject match = match("susuanMatches", request);
            JSONArray classes = new JSONArray();
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                boolean applied = signup(match.getString("matchId"), classRow.getString("classId")) != null;
                classes.put(new JSONObject().put("classId", classRow.getString("classId"))
                        .put("className", classRow.getString("className")).put("headPhoto", classRow.optString("headPhoto"))
                        .put("matchGroup", classRow.getString("gradeName") + "组")
                        .put("isOpen", classRow.getString("grade").equals(match.getString("grade")))
                        .put("isApplied", applied).put("enrollStatus", applied ? 1 : 0));
            }
            return Store.copy(match).put("showLuckyDraw", false).put("lotteryUrl", "").put("availableList", classes)
                    .put("unavailableList", new JSONArray());
        });
        StandInServer.route("/teacher/apply-new-match", request -> {
            JSONObject match = match("susuanMatches", request);
            List<String> classIds = signUp(request, match, 6);
            String share = StandInServer.url() + "/share/match/" + match.getString("matchId") + "?classIds=" + String.join(",", classIds);
            return new JSONObject().put("shareUrl", share).put("topicNum", match.getInt("questionCount"))
                    .put("joinClassList", new JSONArray(classIds)).put("shareUrlList", new JSONObject().put("wechat", share));
        });
        // 英语比赛 (tile 2/15): the matches, the teacher's classes open to each, the classes signed up (list type 8)
        StandInServer.route("/teacher/english-match/match-join-list", request -> new JSONObject()
                .put("imageUrl", "").put("desc", "").put("list", StandInServer.array(Store.table("enMatches"))));
        StandInServer.route("/teacher/english-match/match-class-list", request -> {
            JSONObject match = match("enMatches", request);
            JSONArray classes = new JSONArray();
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                boolean joined = signup(match.getString("matchId"), classRow.getString("classId")) != null;
                classes.put(new JSONObject().put("classId", classRow.getString("classId"))
                        .put("className", classRow.getString("className")).put("photoUrl", classRow.optString("headPhoto"))
                        .put("grade", classRow.getInt("grade")).put("matchGroup", classRow.getString("gradeName") + "组")
                        .put("isOpen", classRow.getString("grade").equals(match.getString("grade")))
                        .put("hasJoined", joined).put("enrollStatus", joined ? 1 : 0));
            }
            return Store.copy(match).put("availableList", classes).put("unavailableList", new JSONArray());
        });
        StandInServer.route("/teacher/english-match/class-join-match", request -> {
            JSONObject match = match("enMatches", request);
            List<String> classIds = signUp(request, match, 8);
            JSONObject user = AccountArea.user(request);
            JSONArray classes = new JSONArray();
            JSONObject shareUrls = new JSONObject();
            String share = StandInServer.url() + "/share/match/" + match.getString("matchId");
            for (String classId : classIds) {
                classes.put(Store.copy(Store.find("classes", "classId", classId)));
                shareUrls.put(classId, share + "?classId=" + classId);
            }
            long now = System.currentTimeMillis() / 1000;
            return new JSONObject().put("joinClassList", new JSONArray(classIds)).put("classList", classes)
                    .put("shareUrlList", shareUrls).put("userName", user == null ? "" : user.optString("userName"))
                    .put("matchInfo", new JSONObject().put("matchName", match.getString("matchName"))
                            .put("startTime", Math.max(now, match.getLong("startTime"))).put("addTime", now)
                            .put("signTime", now).put("endTime", match.getLong("endTime")).put("shareUrl", share)
                            .put("topicNum", match.getInt("questionCount")).put("questionCount", match.getInt("questionCount"))
                            .put("teacherName", user == null ? "" : user.optString("userName")));
        });
        // 趣味比拼 (tile 1/18): as the English match; the classes signed up show in the homework list as type 11
        StandInServer.route("/teacher/chinese-match/match-join-list", request -> new JSONObject()
                .put("imageUrl", "").put("desc", "").put("list", StandInServer.array(Store.table("chMatches"))));
        StandInServer.route("/teacher/chinese-match/match-class-list", request -> {
            JSONObject match = match("chMatches", request);
            JSONArray classes = new JSONArray();
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                boolean joined = signup(match.getString("matchId"), classRow.getString("classId")) != null;
                classes.put(new JSONObject().put("classId", classRow.getString("classId"))
                        .put("className", classRow.getString("className")).put("photoUrl", classRow.optString("headPhoto"))
                        .put("groupName", classRow.getString("gradeName") + "组")
                        .put("opened", classRow.getString("grade").equals(match.getString("grade")))
                        .put("signedUp", joined).put("enrollStatus", joined ? 1 : 0));
            }
            return Store.copy(match).put("availableList", classes).put("unavailableList", new JSONArray());
        });
        StandInServer.route("/teacher/chinese-match/class-join-match", request -> {
            JSONObject match = match("chMatches", request);
            List<String> classIds = signUp(request, match, 11);
            JSONObject user = AccountArea.user(request);
            JSONArray classes = new JSONArray();
            JSONObject shareUrls = new JSONObject();
            String share = StandInServer.url() + "/share/match/" + match.getString("matchId");
            for (String classId : classIds) {
                classes.put(Store.copy(Store.find("classes", "classId", classId)));
                shareUrls.put(classId, share + "?classId=" + classId);
            }
            return new JSONObject().put("joinClassList", new JSONArray(classIds)).put("classInfo", classes)
                    .put("shareUrlList", shareUrls).put("matchName", match.getString("matchName"))
                    .put("teacherName", user == null ? "" : user.optString("userName"))
                    .put("addTime", System.currentTimeMillis() / 1000).put("endTime", match.getLong("endTime"))
                    .put("url", share).put("topicNum", match.getInt("questionCount"));
        });
        // 月考卷 (tiles 0/6, 2/19) and 语文能力调研 (1/6): a paper is set to classes as an exam (list type 3), each class once
        StandInServer.route("/teacher/exam/get-paper-list", request -> StandInServer.array(
                Store.where("papers", "subject", request.param("subject", ""))));
        StandInServer.route("/teacher/exam/get-paper-detail", request -> {
            JSONObject paper = paper(request);
            JSONArray classes = new JSONArray();
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                boolean set = exam(paper.getString("paperId"), classRow.getString("classId")) != null;
                classes.put(new JSONObject().put("classId", classRow.getString("classId"))
                        .put("className", classRow.getString("className")).put("grade", classRow.getString("grade"))
                        .put("headPhoto", classRow.optString("headPhoto")).put("transferState", "0")
                        .put("assignStatus", set ? "1" : "0").put("disabledTip", "").put("status", set ? "1" : "0")
                        .put("examInfo", set ? "已布置" : ""));
            }
            return new JSONObject().put("paper", paper).put("classList", classes);
        });
        StandInServer.route("/teacher/assign-paper", request -> setPaper(request, request.param("selectedClasses", "")));
        StandInServer.route("/teacher/exam/create-exam", request -> setPaper(request, request.param("classIds", "")));
        // 寒暑假作业 (tiles 0/4, 0/32): the holiday's config, a day's homework per day from the book's sections, one holiday
        // homework per class (list type 10)
        StandInServer.route("/teacher/homework-new/holiday-homework-config", request -> {
            JSONObject config = Store.find("holidayConfigs", "subject", request.param("subject", ""));
            if (config == null) {
                throw new StandInServer.ApiError(10002, "暂无假期作业");
            }
            return Store.copy(config).put("subject", config.getJSONArray("subject_list"))
                    .put("headerImg", StandInServer.fileUrl(config.getString("headerImg")))
                    .put("footerImg", StandInServer.fileUrl(config.getString("footerImg")));
        });
        StandInServer.route("/teacher/holiday/holiday-homework-overview", AssignArea::holidayOverview);
        // 语文假期作业 from its tile (1/20) asks the same overview under the names of getHolidayPreviewUrl
        StandInServer.route("/teacher/holiday-preview", request -> {
            String[][] names = {{"jiaoCaiId", "bookId"}, {"classIds", "showStartDatePicker"}, {"homeworkNum", "questionCount"},
                    {"startDate", "holidayStartDate"}, {"subject", "value2"}, {"endDate", "holidayEndDate"}};
            for (String[] name : names) {
                request.params.put(name[0], request.param(name[1], ""));
            }
            return holidayOverview(request);
        });
        StandInServer.route("/teacher/homework-new/holiday-homework-overview-recommend", AssignArea::holidayRecommend);
        StandInServer.route("/teacher/single-class-holiday-assign", AssignArea::assignHoliday);
        StandInServer.route("/teacher/homework-new/assign-holiday", AssignArea::assignHoliday);
        // 语文、英语、科学的定制假期练习 (tiles 1/20, 2/21, 10/34): a day's package is its section, whose questions the
        // preview asks for by that id; published in the summer form (classIds, the days' list), one holiday per class
        StandInServer.route("/teacher/homework-new/assign-summerholiday", AssignArea::assignHolidays);
        StandInServer.route("/teacher/homework-new/holiday-english-questions", request -> {
            JSONObject section = holidaySection(request.param("packageId", ""), "enQuestions", "timeCost");
            return new JSONArray().put(section.put("questionList", new JSONArray().put(new JSONObject()
                    .put("questionNum", section.getInt("questionNum")).put("list", section.getJSONArray("questionList")))));
        });
        StandInServer.route("/teacher/homework-new/holiday-chinese-questions", request -> new JSONArray().put(
                holidaySection(request.param("packageId", ""), "questions", "readingTime")));
        StandInServer.route("/teacher/homework-new/holiday-math-questions", request -> new JSONObject().put("jcList",
                new JSONArray().put(holidaySection(request.param("sectionId", ""), "questions", "timeCost"))));
        // 随堂测试：24点比赛 (the test tile's third kind)
        StandInServer.route("/teacher/match-new/get-point-types", request -> new JSONObject()
                .put("list", StandInServer.array(Store.table("pointTypes"))));
        StandInServer.route("/teacher/match-new/create-point-match", AssignArea::createPointMatch);
        StandInServer.route("/teacher/susuan-match/match-notice", request -> {
            JSONObject match = match("susuanMatches", request);
            List<String> classNames = new ArrayList<>();
            JSONArray classes = new JSONArray();
            long pubTime = 0;
            for (String classId : ids(request.param("classIds", ""))) {
                JSONObject homework = Store.find("homeworks", "homeworkId", signup(match.getString("matchId"), classId).getString("homeworkId"));
                classNames.add(homework.getString("className"));
                classes.put(Store.copy(Store.find("classes", "classId", classId)));
                pubTime = homework.getLong("pubTime");
            }
            return new JSONObject().put("className", String.join(",", classNames)).put("matchName", match.getString("matchName"))
                    .put("teacherName", AccountArea.user(request).getString("userName")).put("subject", "0").put("pubTime", pubTime).put("endTime", match.getLong("endTime"))
                    .put("questionCount", match.getInt("questionCount")).put("matchCategory", match.optString("matchCategory"))
                    .put("canLottery", -1).put("lotteryUrl", "").put("classInfo", classes);
        });
    }

    /** A 24-point match: one row of "homeworks" per class, of type 52, with the questions of its difficulty's section. */
    private static Object createPointMatch(Request request) throws Exception {
        long[] times = matchTimes(request);
        JSONArray homeworkIds = new JSONArray();
        for (String classId : ids(request.param("classIds", ""))) {
            homeworkIds.put(addMatchRow(request, times, classId, 52, "52", request.param("matchName"))
                    .put("courseSectionIds", request.param("courseSectionIds", "[]"))
                    .put("questionNum", request.intParam("questionNum", 0)).getString("homeworkId"));
        }
        if (homeworkIds.length() == 0) {
            throw new StandInServer.ApiError(10002, "请选择班级");
        }
        return new JSONObject().put("homeworkIds", homeworkIds);
    }

    /** A match's start (-1 = now, given as now) and finish (-1 = none) as posted, and now; refused when it ends before it starts. */
    private static long[] matchTimes(Request request) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        long start = Long.parseLong(request.param("startTime", "-1"));
        long finish = Long.parseLong(request.param("finishTime", "-1"));
        if (finish >= 0 && finish <= (start < 0 ? now : start)) {
            throw new StandInServer.ApiError(10002, "结束时间须晚于开始时间");
        }
        return new long[]{start < 0 ? now : start, finish, now};
    }

    /** A match's row of "homeworks" for one class, stored: type, name, times and ranking as posted; the caller adds its questions. */
    private static JSONObject addMatchRow(Request request, long[] times, String classId, int homeworkType, String questionType,
                                          String name) throws Exception {
        JSONObject classRow = Store.find("classes", "classId", classId);
        if (classRow == null) {
            throw new StandInServer.ApiError(10002, "班级不存在");
        }
        JSONObject user = AccountArea.user(request);
        JSONObject row = new JSONObject().put("homeworkId", Store.nextId()).put("homeworkType", homeworkType)
                .put("questionType", questionType).put("subject", "0").put("subjectType", "0")
                .put("homeworkName", name).put("sectionName", name)
                .put("classId", classId).put("className", classRow.getString("className"))
                .put("teacherId", request.token()).put("teacherName", user == null ? "" : user.optString("userName"))
                .put("startTime", times[0]).put("pubTime", times[0])
                .put("createTime", times[2]).put("endTime", times[1]).put("matchTime", request.intParam("matchTime", 0))
                .put("publishStatus", 1).put("isSelfAssigned", 1).put("isSelf", 1).put("rewardCoin", 0)
                .put("rankStatus", request.param("rankStatus", "0")).put("groupId", "");
        Store.table("homeworks").add(row);
        return row;
    }

    /** The match of the table that the request's matchId names. */
    private static JSONObject match(String table, Request request) throws Exception {
        JSONObject match = Store.find(table, "matchId", request.param("matchId", ""));
        if (match == null) {
            throw new StandInServer.ApiError(10002, "比赛不存在");
        }
        return match;
    }

    /**
     * Signs the request's classes up to a match (of the match's grade, each once): a row of "matchSignups" and a row
     * of "homeworks" (of the type the homework list shows such matches as) per class; answers the class ids.
     */
    private static List<String> signUp(Request request, JSONObject match, int homeworkType) throws Exception {
        List<String> classIds = ids(request.param("classIds", ""));
        if (classIds.isEmpty()) {
            throw new StandInServer.ApiError(10002, "请选择班级");
        }
        JSONObject user = AccountArea.user(request);
        long now = System.currentTimeMillis() / 1000;
        String matchId = match.getString("matchId");
        for (String classId : classIds) {
            JSONObject classRow = Store.find("classes", "classId", classId);
            if (classRow == null || !classRow.getString("grade").equals(match.getString("grade"))) {
                throw new StandInServer.ApiError(10002, "该年级比赛暂未开放");
            }
            if (signup(matchId, classId) != null) {
                throw new StandInServer.ApiError(10002, classRow.getString("className") + "已报名");
            }
            String homeworkId = Store.nextId();
            Store.table("matchSignups").add(new JSONObject().put("matchId", matchId).put("classId", classId)
                    .put("homeworkId", homeworkId).put("signTime", now));
            Store.table("homeworks").add(new JSONObject().put("homeworkId", homeworkId).put("homeworkType", homeworkType)
                    .put("questionType", String.valueOf(homeworkType)).put("subject", match.getString("subject"))
                    .put("subjectType", match.getString("subject")).put("matchId", matchId)
                    .put("homeworkName", match.getString("matchName")).put("sectionName", match.getString("matchName"))
                    .put("matchName", match.getString("matchName")).put("matchTitle", match.getString("matchName"))
                    .put("matchSubType", match.getInt("matchType")).put("matchType", match.getInt("matchType"))
                    .put("matchStatus", 1).put("matchStartTime", match.getLong("startTime"))
                    .put("matchEndTime", match.getString("endTime")).put("matchUrl", StandInServer.url() + "/share/match/" + matchId)
                    .put("classId", classId).put("className", classRow.getString("className"))
                    .put("teacherId", request.token()).put("teacherName", user == null ? "" : user.optString("userName"))
                    .put("startTime", Math.max(now, match.getLong("startTime"))).put("pubTime", now).put("createTime", now)
                    .put("endTime", match.getLong("endTime")).put("publishStatus", 1).put("isSelfAssigned", 1)
                    .put("isSelf", 1).put("rewardCoin", 0).put("rankStatus", "1").put("groupId", "")
                    .put("questionNum", match.getInt("questionCount")));
        }
        return classIds;
    }

    /** A holiday's homework: homeworkNum days from startDate, a week a stage, each day the questions of one section of the book. */
    private static Object holidayOverview(Request request) throws Exception {
        if (!"0".equals(request.param("subject", "0"))) {
            return subjectHolidayOverview(request);
        }
        List<JSONObject> sections = holidaySections(request.param("jiaoCaiId", ""), "questions");
        if (sections.isEmpty()) {
            throw new StandInServer.ApiError(10002, "本教材假期练习内容正在补充中");
        }
        int days = request.intParam("homeworkNum", 0);
        long start = Long.parseLong(request.param("startDate", "0"));
        JSONArray stages = new JSONArray();
        for (int day = 0; day < days; day++) {
            if (day % 7 == 0) {
                stages.put(new JSONObject().put("stageName", "第" + (day / 7 + 1) + "周").put("stageDesc", "")
                        .put("questionTypes", new JSONArray().put("基础训练")).put("list", new JSONArray()));
            }
            JSONObject section = sections.get(day % sections.size());
            List<String> questionIds = questionIds("questions", section.getString("courseSectionId"));
            stages.getJSONObject(day / 7).getJSONArray("list").put(new JSONObject()
                    .put("publishDate", start + day * 86400L).put("sectionName", section.getString("sectionName"))
                    .put("courseSectionId", section.getString("courseSectionId")).put("personalNum", 0).put("hasVideo", 0)
                    .put("ksQuestionList", new JSONArray().put(new JSONObject()
                            .put("courseSectionId", Integer.parseInt(section.getString("courseSectionId")))
                            .put("questionIds", String.join(",", questionIds)).put("questionCount", questionIds.size())))
                    .put("jcQuestionList", new JSONArray()).put("fbQuestionList", new JSONArray()).put("spQuestionList", new JSONArray()));
        }
        return new JSONObject().put("homeworkNum", days).put("homeworkList", stages);
    }

    /**
     * The Chinese, English and science holiday's homeworkNum days from startDate (science on Tuesdays and Thursdays, the
     * others on the other days, none on the holiday's undoHomeworkDates), a week a period, each day one section of the book
     * with its questions.
     */
    private static Object subjectHolidayOverview(Request request) throws Exception {
        String subject = request.param("subject", "");
        String questionTable = "2".equals(subject) ? "enQuestions" : "questions";
        List<JSONObject> sections = holidaySections(request.param("jiaoCaiId", ""), questionTable);
        JSONObject config = Store.find("holidayConfigs", "subject", subject);
        if (sections.isEmpty() || config == null) {
            throw new StandInServer.ApiError(10002, "本教材假期练习内容正在补充中");
        }
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        java.time.format.DateTimeFormatter monthDay = java.time.format.DateTimeFormatter.ofPattern("MM.dd");
        long start = Long.parseLong(request.param("startDate", "0"));
        long end = Long.parseLong(request.param("endDate", "0"));
        JSONArray periods = new JSONArray();
        JSONObject period = null;
        java.time.LocalDate first = java.time.Instant.ofEpochSecond(start).atZone(zone).toLocalDate();
        int day = 0;
        for (long date = start; day < request.intParam("homeworkNum", 0) && date <= end; date += 86400) {
            java.time.LocalDate local = java.time.Instant.ofEpochSecond(date).atZone(zone).toLocalDate();
            int weekday = local.getDayOfWeek().getValue();
            if ((weekday == 2 || weekday == 4) != "10".equals(subject)
                    || config.getJSONArray("undoHomeworkDates").toString().contains("\"" + local + "\"")) {
                continue;
            }
            String periodName = "第" + ((local.toEpochDay() - first.toEpochDay()) / 7 + 1) + "周";
            if (period == null || !period.getString("periodName").equals(periodName)) {
                period = new JSONObject().put("periodName", periodName).put("periodTime", local.format(monthDay))
                        .put("list", new JSONArray());
                periods.put(period);
            }
            period.put("periodTime", period.getString("periodTime").split("-")[0] + "-" + local.format(monthDay));
            JSONObject section = sections.get(day++ % sections.size());
            String sectionId = section.getString("courseSectionId");
            List<String> questionIds = questionIds(questionTable, sectionId);
            JSONObject row = new JSONObject().put("publishDate", date).put("pubtime", String.valueOf(date)).put("periodName", periodName)
                    .put("courseSectionId", sectionId).put("sectionName", section.getString("sectionName"))
                    .put("name", section.getString("sectionName")).put("questionPackId", sectionId);
            if ("1".equals(subject)) {
                row.put("chinesePackageId", sectionId).put("questionList", new JSONArray().put(new JSONObject()
                        .put("courseSectionId", sectionId).put("questionIds", new JSONArray(questionIds))));
            } else if ("2".equals(subject)) {
                row.put("englishPackageId", sectionId).put("questionList", String.join(",", questionIds));
            } else {
                row.put("questionId", String.join(",", questionIds));
            }
            period.getJSONArray("list").put(row);
        }
        return new JSONObject().put("homeworkNum", day).put("homeworkList", periods);
    }

    /** The sections of a book that hold questions in questionTable, the days of a holiday go through them in turn. */
    private static List<JSONObject> holidaySections(String jiaoCaiId, String questionTable) throws Exception {
        List<JSONObject> sections = new ArrayList<>();
        for (JSONObject section : Store.where("sections", "jiaoCaiId", jiaoCaiId)) {
            if (!Store.where(questionTable, "courseSectionId", section.getString("courseSectionId")).isEmpty()) {
                sections.add(section);
            }
        }
        return sections;
    }

    /** The ids of a section's questions in questionTable. */
    private static List<String> questionIds(String questionTable, String sectionId) throws Exception {
        List<String> questionIds = new ArrayList<>();
        for (JSONObject question : Store.where(questionTable, "courseSectionId", sectionId)) {
            questionIds.add(question.getString("questionId"));
        }
        return questionIds;
    }

    /** A section's questions for a holiday day's preview, with their time under timeKey (seconds; a minute a question without spendTime). */
    private static JSONObject holidaySection(String sectionId, String questionTable, String timeKey) throws Exception {
        JSONObject section = Store.find("sections", "courseSectionId", sectionId);
        if (section == null) {
            throw new StandInServer.ApiError(10002, "题包不存在");
        }
        List<JSONObject> questions = Store.where(questionTable, "courseSectionId", sectionId);
        return new JSONObject().put("courseSectionId", sectionId).put("sectionName", section.getString("sectionName"))
                .put("questionNum", questions.size()).put("questionList", StandInServer.array(questions))
                .put(timeKey, questions.stream().mapToInt(question -> question.optInt("spendTime", 60)).sum());
    }

    /** Sets a holiday's days (the summer form) to each class of classIds: one row of "homeworks" of type 10 per class. */
    private static Object assignHolidays(Request request) throws Exception {
        JSONArray days = new JSONArray(request.param("homeworkList", "[]"));
        if (days.length() == 0) {
            throw new StandInServer.ApiError(10002, "请选择练习");
        }
        JSONArray classes = new JSONArray();
        JSONArray homeworks = new JSONArray();
        JSONObject homework = null;
        for (String classId : ids(request.param("classIds", ""))) {
            JSONObject classRow = Store.find("classes", "classId", classId);
            if (classRow == null) {
                throw new StandInServer.ApiError(10002, "请选择班级");
            }
            homework = holiday(request, classRow, days.length(), days);
            classes.put(Store.copy(classRow));
            homeworks.put(new JSONObject().put("homeworkId", homework.getString("homeworkId")).put("classId", classId)
                    .put("className", classRow.getString("className")));
        }
        if (homework == null) {
            throw new StandInServer.ApiError(10002, "请选择班级");
        }
        return notice(homework).put("startDate", homework.getLong("startTime"))
                .put("endDate", homework.getLong("endTime")).put("successNotice", "布置假期作业成功").put("status", 0)
                .put("homeworkNum", days.length()).put("classInfo", classes).put("homeworkList", homeworks);
    }

    /**
     * 推荐暑期计划: the holiday's days (defaultHomeworkCount from its start), each day the questions of one section of
     * the book in class and one extension level of the subject (the levels of holidayQuestions) out of class.
     */
    private static Object holidayRecommend(Request request) throws Exception {
        String subject = request.param("subject", "");
        JSONObject config = Store.find("holidayConfigs", "subject", subject);
        JSONObject book = Store.find("textbooks", "jiaoCaiId", request.param("jiaoCaiId", ""));
        List<JSONObject> sections = holidaySections(request.param("jiaoCaiId", ""), "questions");
        if (config == null || book == null || sections.isEmpty()) {
            throw new StandInServer.ApiError(10002, "本教材假期练习内容正在补充中");
        }
        List<JSONObject> levels = new ArrayList<>();
        for (JSONObject question : Store.where("holidayQuestions", "subject", subject)) {
            if (levels.stream().noneMatch(level -> level.optString("courseSectionId").equals(question.optString("courseSectionId")))) {
                levels.add(question);
            }
        }
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        int days = config.getInt("defaultHomeworkCount");
        JSONArray list = new JSONArray();
        for (int day = 0; day < days; day++) {
            JSONObject section = sections.get(day % sections.size());
            long date = config.getLong("startHolidayTime") + day * 86400L;
            JSONObject subjectDay = new JSONObject().put("inLesson", new JSONObject()
                    .put("homeworkId", section.getString("courseSectionId")).put("courseSectionId", section.getString("courseSectionId"))
                    .put("sectionNames", section.getString("sectionName")).put("publishDate", date).put("isVideo", false));
            JSONArray outLesson = new JSONArray();
            if (!levels.isEmpty()) {
                JSONObject level = levels.get(day % levels.size());
                outLesson.put(new JSONObject().put("sectionName", "第" + (day % levels.size() + 1) + "关")
                        .put("sectionType", level.optString("type")));
            }
            list.put(new JSONObject().put("publishDate", date).put("hasHomeworkToady", "1")
                    .put("realDate", weekdays[java.time.Instant.ofEpochSecond(date).atZone(java.time.ZoneId.of("Asia/Shanghai"))
                            .getDayOfWeek().getValue() % 7])
                    .put(new String[]{"math", "chinese", "english"}[Integer.parseInt(subject)], subjectDay.put("outLesson", outLesson)));
        }
        return new JSONObject().put("jiaoCaiName", book.getString("name")).put("classIds", request.param("classIds", ""))
                .put("subjectName", new String[]{"数学", "语文", "英语"}[Integer.parseInt(subject)])
                .put("planWeek", (days + 6) / 7 + "周").put("weekTime", (days + 6) / 7).put("nowTime", System.currentTimeMillis() / 1000).put("homeworkList", list);
    }

    /** Sets a holiday's homework to a class: one row of "homeworks" of type 10, the days' homework kept with it. */
    private static Object assignHoliday(Request request) throws Exception {
        JSONObject classRow = Store.find("classes", "classId", request.param("classId", ""));
        if (classRow == null) {
            throw new StandInServer.ApiError(10002, "请选择班级");
        }
        JSONArray weeks = new JSONArray(request.param("homeworkList", "[]"));
        int days = 0;
        for (int i = 0; i < weeks.length(); i++) {
            days += weeks.getJSONObject(i).getJSONArray("list").length();
        }
        if (days == 0) {
            throw new StandInServer.ApiError(10002, "请选择练习");
        }
        JSONObject homework = holiday(request, classRow, days, weeks);
        String homeworkId = homework.getString("homeworkId");
        return notice(homework).put("startDate", homework.getLong("startTime")).put("endDate", homework.getLong("endTime"))
                .put("successNotice", "布置假期作业成功").put("status", 0).put("homeworkNum", days).put("classInfo", new JSONArray().put(Store.copy(classRow)))
                .put("homeworkList", new JSONArray().put(new JSONObject().put("homeworkId", homeworkId)
                        .put("classId", classRow.getString("classId")).put("className", classRow.getString("className"))));
    }

    /** Keeps a holiday's homework set to a class: a row of "homeworks" of type 10 with its days' homework. */
    private static JSONObject holiday(Request request, JSONObject classRow, int days, JSONArray homeworkList) throws Exception {
        JSONObject config = Store.find("holidayConfigs", "subject", request.param("subject", "0"));
        JSONObject user = AccountArea.user(request);
        long now = System.currentTimeMillis() / 1000;
        JSONObject homework = new JSONObject().put("homeworkId", Store.nextId()).put("homeworkType", 10).put("questionType", "10")
                .put("subject", request.param("subject", "0")).put("subjectType", request.param("subject", "0"))
                .put("homeworkName", config.getString("holidayName")).put("sectionName", config.getString("holidayName"))
                .put("title", config.getString("holidayName")).put("holidayStatus", 1).put("holidayNum", days)
                .put("holidayHomework", homeworkList).put("classId", classRow.getString("classId"))
                .put("className", classRow.getString("className")).put("teacherId", request.token())
                .put("teacherName", user == null ? "" : user.optString("userName"))
                .put("assignTeacherName", user == null ? "" : user.optString("userName"))
                .put("startTime", Long.parseLong(request.param("startTime", "0"))).put("pubTime", now).put("createTime", now)
                .put("endTime", Long.parseLong(request.param("endTime", "0"))).put("publishStatus", 1).put("isSelfAssigned", 1)
                .put("isSelf", 1).put("rewardCoin", 0).put("groupId", "").put("questionNum", days)
                .put("assignedLiveLesson", request.intParam("assignedLiveLesson", 0));
        Store.table("homeworks").add(homework);
        return homework;
    }

    /**
     * The reward coins of a new homework, by the rule the assign page explains: a class of at least minStudents
     * students gets them for its first homework of the day.
     */
    private static Object homeworkCoin(Request request) throws Exception {
        JSONObject rule = Store.table("homeworkCoinRules").get(0);
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        JSONArray available = new JSONArray();
        boolean large = false;
        for (JSONObject row : Store.where("classes", "teacherId", request.token())) {
            if (Store.where("students", "classId", row.getString("classId")).size() < rule.getInt("minStudents")) {
                continue;
            }
            large = true;
            if (Store.where("homeworks", "classId", row.getString("classId")).stream().noneMatch(h -> h.optLong("pubTime") >= today)) {
                available.put(new JSONObject().put("classId", row.getString("classId")).put("className", row.getString("className")));
            }
        }
        return new JSONObject().put("homeworkCoinFlag", true).put("isShow", large).put("canReward", available.length() > 0)
                .put("coinAvailable", available.length() > 0).put("coinAvailableCount", available.length())
                .put("coinCount", rule.getInt("coinCount")).put("disableTip", rule.getString("disableTip"))
                .put("availableClassList", available);
    }

    /** The paper that the request's paperId names. */
    private static JSONObject paper(Request request) throws Exception {
        JSONObject paper = Store.find("papers", "paperId", request.param("paperId", ""));
        if (paper == null) {
            throw new StandInServer.ApiError(10002, "试卷不存在");
        }
        return paper;
    }

    /** The exam of a paper set to a class, or null. */
    private static JSONObject exam(String paperId, String classId) {
        for (JSONObject row : Store.where("homeworks", "paperId", paperId)) {
            if (row.optString("classId").equals(classId)) {
                return row;
            }
        }
        return null;
    }

    /** Sets a paper to classes: one exam (a row of "homeworks" of type 3) per class; answers the classes, exam ids and each exam's times (the app sets its reminders from them). */
    private static Object setPaper(Request request, String classIdList) throws Exception {
        JSONObject paper = paper(request);
        List<String> classIds = ids(classIdList);
        if (classIds.isEmpty()) {
            throw new StandInServer.ApiError(10002, "请选择发布活动的班级");
        }
        JSONObject user = AccountArea.user(request);
        long now = System.currentTimeMillis() / 1000;
        JSONArray classes = new JSONArray();
        JSONArray examIds = new JSONArray();
        JSONArray examTimeList = new JSONArray();
        for (String classId : classIds) {
            JSONObject classRow = Store.find("classes", "classId", classId);
            if (classRow == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            if (exam(paper.getString("paperId"), classId) != null) {
                throw new StandInServer.ApiError(10002, classRow.getString("className") + "已布置该试卷");
            }
            String examId = Store.nextId();
            Store.table("homeworks").add(new JSONObject().put("homeworkId", examId).put("examId", examId)
                    .put("paperId", paper.getString("paperId")).put("homeworkType", 3).put("questionType", "3")
                    .put("subject", paper.getString("subject")).put("subjectType", paper.getString("subject"))
                    .put("homeworkName", paper.getString("title")).put("sectionName", paper.getString("gradePaperName"))
                    .put("examTitle", paper.getString("title")).put("examTime", paper.getLong("examTime"))
                    .put("examStartTime", paper.getLong("examTime")).put("examEndTime", paper.getLong("examEndTime"))
                    .put("examDuration", paper.getInt("duration")).put("timeLimit", paper.getInt("duration"))
                    .put("examArea", paper.getInt("examArea")).put("areaLevel", paper.getInt("areaLevel")).put("examStatus", 1)
                    .put("classId", classId).put("className", classRow.getString("className"))
                    .put("teacherId", request.token()).put("teacherName", user == null ? "" : user.optString("userName"))
                    .put("startTime", paper.getLong("examTime")).put("pubTime", now).put("createTime", now)
                    .put("endTime", paper.getLong("examEndTime")).put("publishStatus", 1).put("isSelfAssigned", 1)
                    .put("isSelf", 1).put("rewardCoin", 0).put("groupId", "").put("questionNum", 0));
            classes.put(new JSONObject().put("classId", classId).put("className", classRow.getString("className"))
                    .put("grade", classRow.getString("grade")).put("transferState", "0").put("assignStatus", "1"));
            examIds.put(examId);
            examTimeList.put(new JSONObject().put("examId", examId).put("title", paper.getString("title"))
                    .put("startTime", paper.getLong("examTime")).put("examEndTime", paper.getLong("examEndTime")));
        }
        return new JSONObject().put("shareUrl", StandInServer.url() + "/share/exam/" + examIds.getString(0))
                .put("classList", classes).put("examIds", examIds).put("examTimeList", examTimeList);
    }

    /** A class's sign-up to a match, or null. */
    private static JSONObject signup(String matchId, String classId) {
        for (JSONObject row : Store.where("matchSignups", "matchId", matchId)) {
            if (row.optString("classId").equals(classId)) {
                return row;
            }
        }
        return null;
    }

    /** 其他作业类型: science, regional review, oral dictation, dubbing, phonics. */
    private static void registerScienceDictationAndPhonicsKinds() {
        Store.seed("assign_science_dictation_phonics");
        // 科学：各科的课本 (科学的在 scienceBooks)，课本一册的课时
        StandInServer.route("/teacher/homework-book", request -> {
            List<JSONObject> books = new ArrayList<>(Store.table("textbooks"));
            books.addAll(Store.table("scienceBooks"));
            return books(books);
        });
        StandInServer.route("/teacher/default-exam-sections", request -> sections(request.param("bookId", ""),
                request.param("volume", "1"), ""));
        // 科学：所选课时的选择题 (kx) 和判断题 (pd) 各有几道
        StandInServer.route("/teacher/tiku-new/get-section-question-count-science", request -> {
            JSONArray counts = new JSONArray();
            for (String id : ids(request.param("courseSectionIds", ""))) {
                counts.put(new JSONObject().put("courseSectionId", id).put("kxMaxCount", scienceQuestions(id, "kx").size())
                        .put("pdMaxCount", scienceQuestions(id, "pd").size()));
            }
            return counts;
        });
        // 科学：按每个课时要的题数 ({"课时": {"kxCount": 5}}) 出题，按题型分列；题带着它的课时作它的知识点 (itemTitle, itemKey)，一个课时的题共一个题头
        StandInServer.route("/teacher/section-questions-refresh", request -> {
            JSONObject wanted = new JSONObject(request.param("jsonObject", "{}"));
            JSONObject data = new JSONObject();
            for (String type : new String[]{"kx", "pd"}) {
                JSONArray list = new JSONArray();
                for (String id : ids(wanted.names() == null ? "" : wanted.names().toString())) {
                    List<JSONObject> questions = scienceQuestions(id, type);
                    int count = Math.min(questions.size(), wanted.getJSONObject(id).optInt(type + "Count"));
                    if (count > 0) {
                        JSONArray rows = new JSONArray();
                        JSONObject section = Store.find("sections", "courseSectionId", id);
                        for (JSONObject question : questions.subList(0, count)) {
                            rows.put(Store.copy(question).put("itemTitle", section.getString("sectionName")).put("itemKey", id));
                        }
                        list.put(new JSONObject().put("courseSectionId", id).put("baseSectionId", id).put("questionList", rows));
                    }
                }
                data.put(type + "List", list);
            }
            return data;
        });
        // 自然拼读：各级别 (没给级别时是第一级)，所选级别的单元和课
        StandInServer.route("/teacher/english-phonics-homework/get-section-more", request -> {
            List<JSONObject> levels = Store.table("phonicsLevels");
            String level = request.param("courseSectionId", "");
            level = level.isEmpty() ? levels.get(0).getString("courseSectionId") : level;
            JSONArray levelList = new JSONArray();
            for (JSONObject row : levels) {
                levelList.put(Store.copy(row).put("hasSelected", row.getString("courseSectionId").equals(level) ? 1 : 0));
            }
            return new JSONObject().put("allLevelList", levelList).put("allSectionList", phonicsSections(level, ""));
        });
        // 自然拼读：所选课 (array 里的 courseSectionId) 的题，按题型分组
        StandInServer.route("/teacher/english-phonics-homework/preview-questions", request -> {
            JSONArray chosen = new JSONArray(request.param("array", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                JSONObject section = Store.find("sections", "courseSectionId", sectionId);
                JSONArray questions = new JSONArray();
                for (JSONObject question : Store.where("phonicsQuestions", "courseSectionId", sectionId)) {
                    questions.put(previewed(question).put("id", question.getString("questionId"))
                            .put("fourthLevelCourseSectionId", sectionId).put("fourthLevelCourseSectionName", section.getString("sectionName"))
                            .put("nationalAverageRightRate", nationalRate(question)));
                }
                if (questions.length() > 0) {
                    data.put(new JSONObject().put("questionType", 1).put("list", new JSONArray()
                            .put(new JSONObject().put("maxQuestionCount", questions.length()).put("list", questions))));
                }
            }
            return data;
        });
        // 单词英雄：所选课时 (courseSectionInfo 里的 courseSectionId) 的单词和题型，一个标签 (单词英雄)
        StandInServer.route("/teacher/english-word-hero-homework/get-section-more", request -> {
            JSONArray chosen = new JSONArray(request.param("courseSectionInfo", "[]"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                for (JSONObject course : Store.where("wordHeroCourses", "courseSectionId", chosen.getJSONObject(i).getString("courseSectionId"))) {
                    list.put(Store.copy(course));
                }
            }
            return list.length() == 0 ? new JSONArray() : new JSONArray().put(new JSONObject().put("subject", "2")
                    .put("courseSectionName", "单词英雄").put("courseSectionShowType", 0).put("flag", "").put("list", list));
        });
        // 英语口语默写：课本一册的单元；所选单元的单词，一个单元一包
        StandInServer.route("/teacher/english-dictation-homework/get-section-more", request -> sections(
                request.param("jiaoCaiId", ""), request.param("volume", "1"), ""));
        StandInServer.route("/teacher/english-dictation-homework/preview-questions", request -> {
            JSONArray data = new JSONArray();
            for (String id : ids(request.param("phonicsId", ""))) {
                JSONObject section = Store.find("sections", "courseSectionId", id);
                List<JSONObject> words = Store.where("dictationQuestions", "courseSectionId", id);
                if (section != null && !words.isEmpty()) {
                    data.put(new JSONObject().put("fourthLevelCourseSectionId", id).put("sectionName", section.getString("sectionName"))
                            .put("name", section.getString("sectionName")).put("list", StandInServer.array(words)));
                }
            }
            return data;
        });
    }

    /** 全国平均正确率: 所有班级的学生答这道题的正确率 (交了的每份答卷算一次, 没人答过是 0) */
    private static int nationalRate(JSONObject question) throws Exception {
        int right = 0;
        int answered = 0;
        for (JSONObject asked : Store.where("homeworkQuestions", "questionId", question.getString("questionId"))) {
            for (JSONObject answer : Store.where("homeworkAnswers", "homeworkId", asked.optString("homeworkId"))) {
                right += ResultsArea.right(asked, answer) ? 1 : 0;
                answered++;
            }
        }
        return answered == 0 ? 0 : right * 100 / answered;
    }

    /** The phonics units (and their lessons) of a level, as a tree. */
    private static JSONArray phonicsSections(String level, String parentId) throws Exception {
        JSONArray tree = new JSONArray();
        for (JSONObject section : Store.where("sections", "levelId", level)) {
            if (section.getString("parentId").equals(parentId)) {
                JSONObject node = Store.copy(section).put("isPublished", false);
                JSONArray children = phonicsSections(level, section.getString("courseSectionId"));
                if (children.length() > 0) {
                    node.put("list", children);
                }
                tree.put(node);
            }
        }
        return tree;
    }

    /** The science questions of a section, of one kind ("kx" choice, "pd" true or false). */
    private static List<JSONObject> scienceQuestions(String sectionId, String type) {
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject question : Store.where("questions", "courseSectionId", sectionId)) {
            if (type.equals(question.optString("scienceType"))) {
                questions.add(question);
            }
        }
        return questions;
    }

    /** 其他作业类型: OCR homework, class analysis, recommended homework and the JiangSu review. */
    private static void registerOcrAnalysisAndRecommendedKinds() {
        Store.seed("assign_ocr_analysis_recommended");
        // 江苏速教：复习的类型，各科的在线课本，苏教版课本一册某类型的检测题
        StandInServer.route("/teacher/math-local-homework/get-homework-subtype-list-for-sujiao",
                request -> StandInServer.array(Store.table("sujiaoTypes")));
        StandInServer.route("/teacher/online-books", request -> books(Store.table("textbooks")));
        StandInServer.route("/teacher/math-local-homework/preview-questions-test", request -> {
            JSONArray questions = new JSONArray();
            for (JSONObject question : Store.where("questions", "jiaoCaiId", request.param("jiaoCaiId", ""))) {
                if (question.optString("volume").equals(request.param("volume", ""))
                        && question.optString("sujiaoType").equals(request.param("type", ""))) {
                    questions.put(previewed(question));
                }
            }
            return new JSONObject().put("questionList", questions);
        });
        // 江苏速教单元练习：所选课时的练习题，按课时分列
        StandInServer.route("/teacher/terminal-course-preview", request -> {
            JSONArray list = new JSONArray();
            for (String id : ids(request.param("sectionIdsJson", "[]"))) {
                JSONObject section = Store.find("sections", "courseSectionId", id);
                JSONArray questions = new JSONArray();
                for (JSONObject question : Store.where("questions", "courseSectionId", id)) {
                    if ("1282".equals(question.optString("sujiaoType"))) {
                        questions.put(previewed(question));
                    }
                }
                list.put(new JSONObject().put("courseSectionId", id).put("baseSectionId", id)
                        .put("sectionName", section == null ? "" : section.getString("sectionName"))
                        .put("questionNum", questions.length()).put("questionList", questions));
            }
            return list;
        });
        // 推荐作业：某班的推荐题包 (每页 10 个)，题包某个 tab 的题 (tabType 为 0 时取第一个 tab)
        StandInServer.route("/teacher/recommend/recommend-homework-list-new", request -> {
            JSONObject classRow = Store.find("classes", "classId", request.param("classId", ""));
            if (classRow == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            // 换章节后只要那一节的题包 (sectionId 为 0 时是全部)
            String sectionId = request.param("sectionId", "0");
            List<JSONObject> packages = new ArrayList<>();
            for (JSONObject item : Store.table("recommendPackages")) {
                if ("0".equals(sectionId) || sectionId.isEmpty() || sectionId.equals(item.optString("courseSection3"))) {
                    packages.add(item);
                }
            }
            int from = (request.intParam("pageNum", 1) - 1) * 10;
            JSONArray list = new JSONArray();
            for (JSONObject item : packages.subList(Math.min(from, packages.size()), Math.min(from + 10, packages.size()))) {
                list.put(Store.copy(item).put("classId", classRow.getString("classId")));
            }
            return new JSONObject().put("recommendHomeworkList", list).put("pageNum", request.intParam("pageNum", 1))
                    .put("isEnd", from + 10 >= packages.size() ? 1 : 0);
        });
        // 旧的布置页 (场景 selectAssignType): 每科一页练习类型 (语文、英语分成模块), 数学页下面是推荐题包
        StandInServer.route("/teacher/tiku-new/get-homework-type-list", request -> {
            JSONArray subjects = new JSONArray();
            for (JSONObject group : Store.table("homeworkTypeGroups")) {
                String subject = group.getString("subject");
                if ("-1".equals(subject) || "100".equals(subject)) {
                    // 常用和工具是新布置页自己的分组
                    continue;
                }
                JSONArray types = StandInServer.array(Store.where("homeworkTypes", "subject", subject));
                JSONObject page = new JSONObject().put("subject", subject).put("list", types);
                if ("1".equals(subject) || "2".equals(subject)) {
                    page.put("modules", new JSONArray().put(new JSONObject().put("title", group.getString("title")).put("list", types)));
                }
                if ("0".equals(subject)) {
                    page.put("recommend", recommendRows(Store.table("recommendPackages")));
                }
                subjects.put(page);
            }
            return subjects;
        });
        // 推荐页 (场景 MainRecommendHomework): 某班的推荐题包, 一批两个; 换一批接着上一批的最后一个 (rank), 到头从第一个起
        StandInServer.route("/teacher/recommend/recommend-home-page", request -> {
            if (Store.find("classes", "classId", request.param("classId", "")) == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            List<JSONObject> packages = Store.table("recommendPackages");
            return new JSONObject().put("recommendHomeworkList", recommendRows(packages.subList(0, Math.min(2, packages.size()))))
                    .put("isShowreFreshbtn", packages.size() > 2 ? 1 : 0).put("homeworkStartPosition", 0);
        });
        StandInServer.route("/teacher/recommend/refresh-recommend-homework-list", request -> {
            List<JSONObject> packages = Store.table("recommendPackages");
            int from = request.intParam("lastRankId", 0) >= packages.size() ? 0 : request.intParam("lastRankId", 0);
            return new JSONObject().put("recommendHomeworkList", recommendRows(packages.subList(from, Math.min(from + 2, packages.size()))));
        });
        // 推荐页的开始作业 (题包详情): 这个班的全部推荐题包, 详情按其中的 pageId 找到点的那个
        StandInServer.route("/teacher/tiku-new/recommend-homework-list", request -> {
            JSONObject classRow = Store.find("classes", "classId", request.param("classId", ""));
            if (classRow == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            JSONArray list = recommendRows(Store.table("recommendPackages"));
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("classId", classRow.getString("classId"));
            }
            return new JSONObject().put("recommendHomeworkList", list).put("isEnd", 1);
        });
        // 题包详情: 题包的题, 至多老师要的题数 (questionCount)
        StandInServer.route("/teacher/tiku-new/recommend-homework-detail", request -> {
            JSONObject item = Store.find("recommendPackages", "packageId", request.param("packageId", ""));
            if (item == null) {
                throw new StandInServer.ApiError(10002, "题包不存在");
            }
            JSONArray questions = new JSONArray();
            for (JSONObject question : Store.where("questions", "recommendPackageId", item.getString("packageId"))) {
                if (questions.length() < request.intParam("questionCount", item.getInt("questionCount"))) {
                    questions.put(previewed(question));
                }
            }
            return new JSONObject().put("questionNum", questions.length()).put("questionList", questions);
        });
        StandInServer.route("/teacher/recommend/recommend-homework-detail", request -> {
            JSONObject item = Store.find("recommendPackages", "packageId", request.param("packageId", ""));
            if (item == null) {
                throw new StandInServer.ApiError(10002, "题包不存在");
            }
            JSONArray tabs = item.getJSONArray("tabList");
            String tabType = request.param("tabType", "0");
            tabType = "0".equals(tabType) ? tabs.getJSONObject(0).getString("tabType") : tabType;
            JSONArray questions = new JSONArray();
            for (JSONObject question : Store.where("questions", "recommendPackageId", item.getString("packageId"))) {
                if (question.getString("tabType").equals(tabType)) {
                    questions.put(previewed(question).put("keyPrefix", question.getString("courseSectionId"))
                            .put("category", item.getString("category")).put("tags", "全国平均正确率" + question.getInt("rightRate") + "%"));
                }
            }
            return new JSONObject().put("questionNum", questions.length()).put("tabList", tabs).put("questionList", questions);
        });
        // 学情分析：老师各班本章的总评 (status 0 为还没有分析结果)
        StandInServer.route("/teacher/recommend/get-class-analysis-list", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                JSONObject analysis = Store.find("classAnalyses", "classId", classRow.getString("classId"));
                if (analysis == null) {
                    continue;
                }
                // the report: the chapter's score against the compared area, and its findings
                JSONArray findings = new JSONArray();
                if (analysis.has("conclusion")) {
                    findings.put(new JSONObject().put("type", 7).put("title", "本章总评")
                            .put("conclusion", analysis.getString("conclusion")).put("suggest", analysis.getString("suggest")));
                }
                JSONArray students = analysis.has("areaRightRate") ? new JSONArray().put(rightRateFinding(classRow.getString("classId"), null,
                        analysis.getInt("areaRightRate"), analysis.getString("compareScope"))) : new JSONArray();
                JSONObject result = new JSONObject().put("diagnosisResultState", analysis.getInt("status")).put("student", students)
                        .put("classId", classRow.getString("classId")).put("className", classRow.getString("className"))
                        .put("sectionName", analysis.getString("chapterName")).put("score", analysis.getInt("score"))
                        .put("cityName", analysis.getString("compareScope")).put("overAreaPercent", analysis.getInt("exceedRate"))
                        .put("overLasttimeScore", analysis.getInt("ascendRate")).put("noticeNum", findings.length())
                        .put("teachingAnalysis", findings);
                list.put(new JSONObject().put("classId", classRow.getString("classId"))
                        .put("className", classRow.getString("className")).put("score", analysis.getInt("score"))
                        .put("sectionId", analysis.getString("sectionId")).put("sectionName", analysis.getString("chapterName"))
                        .put("teachingAnalysis", new JSONArray().put(Store.copy(analysis).put("noticeState", 0).put("type", 7)
                                .put("title", "本章总评").put("feature", analysis.getString("chapterName"))
                                .put("result", result))));
            }
            return list;
        });
        // 学情分析的章节: 这本书的单元, 班上布置过其中的题的单元可以分析 (issetAnalysis)
        StandInServer.route("/teacher/recommend/get-section-list-for-recommend", request -> {
            JSONArray units = sections(request.param("jiaoCaiId", ""), request.param("volume", "1"), "");
            for (int i = 0; i < units.length(); i++) {
                units.getJSONObject(i).put("issetAnalysis", unitQuestions(request.param("classId", ""), units.getJSONObject(i).getString("courseSectionId")).isEmpty() ? 0 : 1);
            }
            return units;
        });
        // 一个单元的学情分析: 全班在这个单元的题上的平均正确率, 学生的正确率排行
        StandInServer.route("/teacher/recommend/get-analysis-result", request -> {
            String classId = request.param("classId", "");
            JSONObject classRow = Store.find("classes", "classId", classId);
            JSONObject unit = Store.find("sections", "courseSectionId", request.param("sectionId", ""));
            List<String> questions = unit == null ? new ArrayList<>() : unitQuestions(classId, unit.getString("courseSectionId"));
            if (classRow == null || questions.isEmpty()) {
                throw new StandInServer.ApiError(10003, "该章节还没有布置练习，暂无分析");
            }
            JSONObject finding = rightRateFinding(classId, questions, 85, "全市");
            return new JSONObject().put("diagnosisResultState", 1).put("classId", classId).put("className", classRow.getString("className"))
                    .put("sectionName", unit.getString("sectionName")).put("score", finding.getInt("selfRightNum")).put("cityName", "全市")
                    .put("overAreaPercent", 0).put("overLasttimeScore", 0).put("noticeNum", 0).put("student", new JSONArray().put(finding))
                    .put("teachingAnalysis", new JSONArray());
        });
        // 拍照布置：老师的口算书，布置须知，发布 (一个班一份练习，页码和上传的照片随练习保存)
        StandInServer.route("/teacher/ocr/group-list", request -> new JSONObject()
                .put("list", StandInServer.array(Store.where("ocrGroups", "teacherId", request.token()))));
        // 口算本: 新建 (名称2-12字), 改名, 删除; 都是这位老师自己的
        StandInServer.route("/teacher/ocr/add-homework-group", request -> {
            String name = request.param("name", "").trim();
            if (name.length() < 2 || name.length() > 12) {
                throw new StandInServer.ApiError(10002, "口算本名称2-12字");
            }
            JSONObject group = new JSONObject().put("groupId", Store.nextId()).put("teacherId", request.token())
                    .put("groupName", name).put("lastPage", 0).put("maxPage", 100);
            Store.table("ocrGroups").add(group);
            return Store.copy(group);
        });
        StandInServer.route("/teacher/ocr/update-group-name", request -> {
            JSONObject group = ocrGroup(request);
            String name = request.param("groupName", "").trim();
            if (name.length() < 2 || name.length() > 12) {
                throw new StandInServer.ApiError(10002, "口算本名称2-12字");
            }
            group.put("groupName", name);
            return Store.copy(group);
        });
        StandInServer.route("/teacher/ocr/delete-group", request -> {
            Store.table("ocrGroups").remove(ocrGroup(request));
            return new JSONObject();
        });
        StandInServer.route("/teacher/homework-new/ocr-get-notice",
                request -> new JSONObject().put("notice", "学生拍照上传后自动批改"));
        StandInServer.route("/teacher/homework-new/ocr-assign-homework", request -> {
            JSONArray pages = new JSONArray(request.param("pages", "[]"));
            JSONArray images = new JSONArray(request.param("imgs", "[]"));
            String content = request.param("homeworkContent", "");
            if (pages.length() == 0 && images.length() == 0 && (content.isEmpty() || "null".equals(content))) {
                throw new StandInServer.ApiError(10002, "请选择页码或上传照片");
            }
            JSONObject group = Store.find("ocrGroups", "groupId", request.param("ocrGroupId", "-1"));
            JSONObject published = (JSONObject) assign(request);
            for (int i = 0; i < published.getJSONArray("homeworkList").length(); i++) {
                JSONObject homework = Store.find("homeworks", "homeworkId",
                        published.getJSONArray("homeworkList").getJSONObject(i).getString("homeworkId"));
                homework.put("homeworkType", 16).put("questionType", "16").put("remark", content)
                        .put("homeworkName", group == null ? "口算练习" : group.getString("groupName"))
                        .put("sectionName", group == null ? "口算练习" : group.getString("groupName"))
                        .put("ocrPages", pages).put("ocrImages", images);
            }
            return published.put("homeworkName", group == null ? "口算练习" : group.getString("groupName"))
                    .put("homeworkType", "16").put("questionType", "16").put("remark", content);
        });
    }

    /** 其他作业类型: Chinese special training, riddles, poems, reading, AI course, English kinds, OCR, analysis. */
    private static void registerChineseEnglishAndAiKinds() {
        Store.seed("assign_chinese_english_ai");
        // 语文专项训练：专题类型 (type=zhuanti)，复习类型 (type 为空)
        StandInServer.route("/teacher/homework-new/review-type-list",
                request -> StandInServer.array(Store.where("reviewTypes", "flag", request.param("type", ""))));
        // 专项训练·文学常识：四页 (名人作家、文学名著、传统节日、合称)，页下分组，组下篇目，篇目带它的题数
        StandInServer.route("/teacher/tiku-new/literature-common-sense", request -> {
            JSONArray pages = new JSONArray(StandInServer.array(Store.table("literatureSense")).toString());
            for (int p = 0; p < pages.length(); p++) {
                JSONArray groups = pages.getJSONObject(p).getJSONArray("list");
                for (int g = 0; g < groups.length(); g++) {
                    JSONArray items = groups.getJSONObject(g).getJSONArray("list");
                    for (int i = 0; i < items.length(); i++) {
                        items.getJSONObject(i).put("maxQuestionCount",
                                Store.where("questions", "courseSectionId", items.getJSONObject(i).getString("courseSectionId")).size());
                    }
                }
            }
            return pages;
        });
        // 专项训练·句子练习：教材上下两册 (按册序)，册下单元，单元下小节，小节带它的题数
        StandInServer.route("/teacher/sections-with-term", request -> {
            JSONArray volumes = new JSONArray();
            for (String volume : new String[]{"1", "2"}) {
                JSONArray units = sections(request.param("bookId", ""), volume, "");
                for (int u = 0; u < units.length(); u++) {
                    JSONArray items = units.getJSONObject(u).optJSONArray("list");
                    for (int i = 0; items != null && i < items.length(); i++) {
                        items.getJSONObject(i).put("maxQuestionCount",
                                Store.where("questions", "courseSectionId", items.getJSONObject(i).getString("courseSectionId")).size());
                    }
                }
                volumes.put(new JSONObject().put("courseSectionId", request.param("bookId", "") + "-" + volume)
                        .put("sectionName", "1".equals(volume) ? "上册" : "下册").put("list", units));
            }
            return volumes;
        });
        // 专项训练选好的小节 (array: courseSectionId, questionNum) 取题，按小节所在的页或单元分组
        StandInServer.route("/teacher/math-package-questions", request -> {
            JSONArray asked = new JSONArray(request.param("array", "[]"));
            JSONArray groups = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                String sectionId = asked.getJSONObject(i).getString("courseSectionId");
                List<JSONObject> questions = Store.where("questions", "courseSectionId", sectionId);
                JSONArray questionList = previewed(StandInServer.array(questions.subList(0,
                        Math.min(questions.size(), asked.getJSONObject(i).getInt("questionNum")))));
                String[] place = topicPlace(sectionId);
                JSONObject group = null;
                for (int g = 0; g < groups.length(); g++) {
                    group = groups.getJSONObject(g).getString("title").equals(place[0]) ? groups.getJSONObject(g) : group;
                }
                if (group == null) {
                    group = new JSONObject().put("title", place[0]).put("list", new JSONArray());
                    groups.put(group);
                }
                group.getJSONArray("list").put(new JSONObject().put("courseSectionId", sectionId)
                        .put("sectionName", place[1]).put("questionList", questionList));
            }
            return new JSONObject().put("list", groups);
        });
        // 语文复习巩固：复习类型，某册期中/期末 (termType 1/2) 某学期的复习包
        StandInServer.route("/teacher/tiku-new/get-chinese-review-type-list", request -> StandInServer.array(Store.table("chineseReviewTypes")));
        StandInServer.route("/teacher/sct-question-chs/get-chinese-review-term-package-list", request -> {
            List<JSONObject> sections = new ArrayList<>();
            for (JSONObject section : Store.where("chineseReviewPackages", "jiaoCaiId", request.param("jiaoCaiId", ""))) {
                if (section.getString("termType").equals(request.param("termType", ""))
                        && section.getString("volume").equals(request.param("volume", ""))) {
                    // 每个包的题和它们的用时 (questionInfo 的 spendTime 是毫秒, 题的 spendTime 是秒)
                    JSONObject copy = Store.copy(section);
                    for (int k = 0; k < copy.getJSONArray("packageList").length(); k++) {
                        JSONObject pack = copy.getJSONArray("packageList").getJSONObject(k);
                        JSONArray info = new JSONArray();
                        for (String id : ids(pack.getJSONArray("questionIdList").toString())) {
                            JSONObject question = Store.find("questions", "questionId", id);
                            info.put(new JSONObject().put("questionId", id).put("courseSectionId", section.getString("courseSectionId"))
                                    .put("spendTime", question == null ? 0 : question.optLong("spendTime") * 1000));
                        }
                        pack.put("questionInfo", info);
                    }
                    sections.add(copy);
                }
            }
            return StandInServer.array(sections);
        });
        // 复习包预览：按单元返回所选复习包的题
        StandInServer.route("/teacher/package-basket-questions-v2", request -> {
            JSONArray chosen = new JSONArray(request.param("submitData", "[]"));
            JSONArray data = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                JSONObject section = Store.find("chineseReviewPackages", "courseSectionId", sectionId);
                String sectionName = section == null ? "" : section.getString("courseSectionName");
                JSONArray infos = new JSONArray();
                JSONArray packs = chosen.getJSONObject(i).optJSONArray("packageList");
                for (int p = 0; packs != null && p < packs.length(); p++) {
                    String packageId = packs.getJSONObject(p).getString("packageId");
                    JSONObject chosenPack = new JSONObject().put("categoryId", "").put("packageName", "");
                    for (int k = 0; section != null && k < section.getJSONArray("packageList").length(); k++) {
                        JSONObject pack = section.getJSONArray("packageList").getJSONObject(k);
                        chosenPack = pack.getString("packageId").equals(packageId) ? pack : chosenPack;
                    }
                    JSONArray questions = new JSONArray();
                    for (String id : ids(packs.getJSONObject(p).getJSONArray("questionIds").toString())) {
                        JSONObject question = Store.find("questions", "questionId", id);
                        if (question != null) {
                            questions.put(previewed(question).put("id", id));
                        }
                    }
                    infos.put(new JSONObject().put("categoryId", chosenPack.getString("categoryId")).put("categoryItemId", packageId)
                            .put("categoryItemName", chosenPack.getString("packageName")).put("maxQuestionCount", questions.length()).put("questionList", questions));
                }
                data.put(new JSONObject().put("courseSectionId", sectionId).put("courseSectionName", sectionName)
                        .put("sectionId", sectionId).put("sectionName", sectionName).put("categoryQuestionInfo", infos));
            }
            return data;
        });
        // 汉语乐园的可布置班级 (value = subject)
        StandInServer.route("/teacher/subject-class-list", request -> {
            JSONArray classes = new JSONArray();
            for (JSONObject row : Store.where("classes", "teacherId", request.token())) {
                classes.put(ClassesArea.holidayAssignable(row));
            }
            return new JSONObject().put("classCount", classes.length()).put("list", new JSONObject().put("list", classes));
        });
        // 汉语乐园：谜语分组，每组带它的题
        StandInServer.route("/teacher/tiku-new/get-playfield-list", request -> {
            JSONArray sections = new JSONArray();
            for (JSONObject section : Store.table("riddleSections")) {
                sections.put(Store.copy(section).put("questionCnt", section.getJSONArray("questionList").length())
                        .put("questionList", previewed(section.getJSONArray("questionList"))));
            }
            return sections;
        });
        // 文学园地：年级段和模块，模块下的篇目 (按 lastCourseSectionId 之后分页)，篇目的题
        StandInServer.route("/teacher/chinese-homework/get-range-type-list",
                request -> StandInServer.array(Store.table("literaryLevels")));
        StandInServer.route("/teacher/chinese-homework/get-special-subject-list", request -> {
            List<JSONObject> items = Store.where("literaryItems", "module", request.param("courseSectionIds", ""));
            String last = request.param("lastCourseSectionId", "0");
            int from = 0;
            for (int i = 0; i < items.size(); i++) {
                from = items.get(i).getString("courseSectionId").equals(last) ? i + 1 : from;
            }
            int size = request.intParam("pageSize", 20);
            return StandInServer.array(items.subList(from, Math.min(items.size(), from + size)));
        });
        StandInServer.route("/teacher/chinese-homework/questionlist-preview", request -> {
            JSONObject item = Store.find("literaryItems", "courseSectionId", request.param("courseSectionId", ""));
            if (item == null) {
                throw new StandInServer.ApiError(10002, "篇目不存在");
            }
            List<JSONObject> questions = Store.where("literaryQuestions", "courseSectionId", item.getString("courseSectionId"));
            return new JSONArray().put(new JSONObject().put("courseSectionId", item.getString("courseSectionId"))
                    .put("title", item.getString("name")).put("coverUrl", item.getString("coverUrl"))
                    .put("questionNum", questions.size())
                    .put("question", new JSONObject().put("title", item.getString("name")).toString())
                    .put("subQuestionList", previewed(StandInServer.array(questions))));
        });
        // 诗词风韵：课本列表，某年级的诗 ("-1" 或空为全部)，一首诗的模块和题
        StandInServer.route("/teacher/online-book-list", request -> books(Store.table("textbooks")));
        StandInServer.route("/teacher/poem-read-section-list", request -> {
            String grade = request.param("grade", "");
            JSONArray poems = new JSONArray();
            for (JSONObject poem : Store.table("poems")) {
                if (grade.isEmpty() || "-1".equals(grade) || grade.equals(poem.getString("grade"))) {
                    poems.put(new JSONObject().put("questionId", poem.getString("questionId"))
                            .put("courseSectionId", poem.getString("courseSectionId")).put("name", poem.getString("name"))
                            .put("title", poem.getString("title")).put("author", poem.getString("author")));
                }
            }
            return poems;
        });
        StandInServer.route("/teacher/tiku-new/preview-chinese-poetry-question-list", request -> {
            JSONObject poem = Store.find("poems", "questionId", request.param("questionId", ""));
            if (poem == null) {
                throw new StandInServer.ApiError(10002, "诗词不存在");
            }
            JSONObject content = new JSONObject().put("title", poem.getString("title")).put("author", poem.getString("author"))
                    .put("models", poem.getJSONArray("models"));
            return new JSONArray().put(Store.copy(poem).put("question", content.toString())
                    .put("subQuestionList", previewed(poem.getJSONArray("subQuestionList")))
                    .put("questionCount", String.valueOf(poem.getJSONArray("subQuestionList").length())));
        });
        // 英语期中复习：测试类型，某册某学期的试卷，一份试卷的题
        StandInServer.route("/teacher/english-check-homework/get-types",
                request -> StandInServer.array(Store.table("paperTestTypes")));
        StandInServer.route("/teacher/english-check-homework/get-term-paper-list", request -> {
            JSONArray papers = new JSONArray();
            String sectionId = "";
            for (JSONObject paper : Store.where("papers", "jiaoCaiId", request.param("jiaoCaiId", ""))) {
                if (paper.getString("volume").equals(request.param("volume", "1"))
                        && paper.getString("type").equals(request.param("type", ""))) {
                    papers.put(new JSONObject().put("id", paper.getString("id")).put("title", paper.getString("title")));
                    sectionId = sectionId.isEmpty() ? paper.getString("sectionId") : sectionId;
                }
            }
            return new JSONObject().put("sectionId", sectionId).put("paperList", papers);
        });
        StandInServer.route("/teacher/en-paper-test-question", request -> {
            JSONObject paper = Store.find("papers", "id", request.param("paperId", ""));
            if (paper == null) {
                throw new StandInServer.ApiError(10002, "试卷不存在");
            }
            List<JSONObject> questions = Store.where("questions", "courseSectionId", paper.getString("sectionId"));
            return new JSONObject().put("expectedTime", 60 * questions.size())
                    .put("questionList", StandInServer.array(questions));
        });
        // 班级阅读：老师各班的阅读水平 (还没测评的班 status 0)，某班某类的文章 (按 maxId 之后分页，已布置给该班的做标记)
        StandInServer.route("/teacher/reading-exam/class-list", request -> {
            JSONArray classes = new JSONArray();
            JSONArray grades = new JSONArray();
            List<String> gradeIds = new ArrayList<>();
            int exams = 0;
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                JSONObject reading = Store.find("readingClasses", "classId", classRow.getString("classId"));
                exams += Store.where("readingExams", "classId", classRow.getString("classId")).size();
                JSONObject exam = AssignMoreArea.pendingExam(classRow);
                JSONObject pending = exam == null ? new JSONObject() : Store.copy(exam);
                JSONObject level = Store.find("readingGradeLevels", "grade", classRow.getString("grade"));
                if (!gradeIds.contains(classRow.getString("grade"))) {
                    gradeIds.add(classRow.getString("grade"));
                    grades.put(new JSONObject().put("grade", classRow.getString("grade")).put("gradeName", classRow.optString("gradeName")).put("available", 1));
                }
                classes.put((reading != null ? Store.copy(reading) : new JSONObject().put("classId", classRow.getString("classId"))
                        .put("grade", classRow.getString("grade")).put("status", 0).put("examId", "")
                        // 没测过的班带它年级的阅读水平 (该年级平均值)
                        .put("scoreL", level == null ? 0 : level.getInt("scoreL")).put("scoreLType", 2)
                        .put("periodL", level == null ? new JSONObject().put("min", "").put("max", "") : Store.copy(level.getJSONObject("periodL")))
                        .put("examInfo", pending))
                        .put("className", classRow.getString("className")).put("headPhoto", classRow.optString("headPhoto")));
            }
            return new JSONObject().put("classList", classes).put("gradeList", grades).put("showExam", exams > 0 ? 1 : 0);
        });
        StandInServer.route("/teacher/reading-homework/article-list-by-item", request -> {
            JSONObject reading = Store.find("readingClasses", "classId", request.param("classId", ""));
            JSONObject classRow = Store.find("classes", "classId", request.param("classId", ""));
            // 没测过的班 (一年级的不测) 按它年级的阅读水平
            reading = reading != null || classRow == null ? reading : Store.find("readingGradeLevels", "grade", classRow.getString("grade"));
            if (reading == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            String itemId = request.param("itemId", Store.table("readingItems").get(0).getString("itemId"));
            List<JSONObject> articles = Store.where("readingArticles", "itemId", itemId);
            int from = 0;
            for (int i = 0; i < articles.size(); i++) {
                from = articles.get(i).getString("questionId").equals(request.param("maxId", "0")) ? i + 1 : from;
            }
            JSONArray list = new JSONArray();
            for (JSONObject article : articles.subList(from, Math.min(articles.size(), from + request.intParam("pageSize", 30)))) {
                boolean assigned = false;
                for (JSONObject asked : Store.where("homeworkQuestions", "questionKey",
                        article.getString("courseSectionId") + "|" + article.getString("questionId"))) {
                    JSONObject homework = Store.find("homeworks", "homeworkId", asked.getString("homeworkId"));
                    assigned = assigned || homework != null && homework.getString("classId").equals(request.param("classId", ""));
                }
                // 文章本身是它的主题目
                list.put(Store.copy(article).put("hasAssigned", assigned ? 1 : 0).put("mainQuestionId", article.getString("questionId")));
            }
            return new JSONObject().put("scoreL", reading.getInt("scoreL")).put("periodL", reading.getJSONObject("periodL"))
                    .put("allPeriodL", new JSONArray()).put("hasExam", 0).put("currentItemId", itemId)
                    .put("articleList", list).put("itemList", StandInServer.array(Store.table("readingItems")));
        });
        // AI课：AI课的课本、课本某册的单元、所选单元的课时；按课时布置 (nodeIds 为 "单元|课时")
        StandInServer.route("/teacher/ai-class/get-jiaocai", request -> books(Store.table("aiTextbooks")));
        StandInServer.route("/teacher/ai-class/get-section", request -> sections(request.param("jiaoCaiId", ""),
                request.param("volume", "1"), ""));
        StandInServer.route("/teacher/ai-class/get-section-node-list", request -> {
            JSONArray sections = new JSONArray();
            for (String id : ids(request.param("courseSectionIds", ""))) {
                JSONObject section = Store.find("sections", "courseSectionId", id);
                sections.put(new JSONObject().put("sectionId", id)
                        .put("sectionName", section == null ? "" : section.getString("sectionName"))
                        .put("nodeList", StandInServer.array(Store.where("aiNodes", "sectionId", id))));
            }
            return sections;
        });
        // AI课的课时预览：所选课时的讲义，带它的环节和环节间的跳转
        StandInServer.route("/teacher/ai-class/get-mock-node-list", request -> {
            JSONArray nodes = new JSONArray();
            for (String id : ids(request.param("nodeIds", ""))) {
                JSONObject node = Store.find("aiNodes", "nodeId", id);
                if (node != null) {
                    nodes.put(Store.copy(node).put("cellInfoList", StandInServer.array(Store.where("aiCells", "nodeId", id)))
                            .put("cellActionList", StandInServer.array(Store.where("aiCellActions", "nodeId", id))));
                }
            }
            return nodes;
        });
        StandInServer.route("/teacher/week-repeat-assign", request -> {
            JSONObject answer = (JSONObject) assign(request);
            List<String> nodeIds = ids(request.param("nodeIds", ""));
            int nodes = nodeIds.size();
            JSONArray list = answer.getJSONArray("homeworkList");
            for (int i = 0; i < list.length(); i++) {
                String homeworkId = list.getJSONObject(i).getString("homeworkId");
                Store.find("homeworks", "homeworkId", homeworkId).put("questionType", "2004").put("questionNum", nodes);
                // 练习的题是所选课时的环节的题 (带着环节 cellId), 同种子里的 AI 课练习
                for (String node : nodeIds) {
                    for (JSONObject cell : Store.where("aiCells", "nodeId", node.substring(node.indexOf('|') + 1))) {
                        JSONObject info = cell.getJSONObject("questionInfo");
                        Store.table("homeworkQuestions").add(new JSONObject().put("questionId", info.getString("questionId"))
                                .put("homeworkId", homeworkId).put("questionNo", Store.where("homeworkQuestions", "homeworkId", homeworkId).size() + 1)
                                .put("questionType", 1).put("cellId", cell.getString("cellId"))
                                .put("question", info.getString("stem")).put("rightAnswer", info.getString("answer")));
                    }
                }
            }
            return answer.put("questionType", "2004").put("questionCnt", nodes);
        });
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

    /** The ids of the questions a class was given (its homework's questions) that lie in the unit or one of its sections. */
    private static List<String> unitQuestions(String classId, String unitId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject homework : Store.where("homeworks", "classId", classId)) {
            for (JSONObject question : ResultsArea.questions(homework)) {
                JSONObject section = Store.find("sections", "courseSectionId", question.optString("courseSectionId"));
                if (question.optString("courseSectionId").equals(unitId) || section != null && section.optString("parentId").equals(unitId)) {
                    ids.add(question.optString("questionId"));
                }
            }
        }
        return ids;
    }

    /**
     * 学生的正确率 (type 4): the class's students who answered, each by the mean right rate of their homework (only the given
     * questions when a list is given), ranked from the highest; the class's rate is the mean of theirs, against the area's.
     */
    private static JSONObject rightRateFinding(String classId, List<String> questionIds, int area, String scope) throws Exception {
        List<JSONObject> ranks = new ArrayList<>();
        for (JSONObject student : Store.where("students", "classId", classId)) {
            int right = 0;
            int count = 0;
            int rates = 0;
            for (JSONObject answer : Store.where("homeworkAnswers", "studentId", student.getString("studentId"))) {
                JSONObject homework = Store.find("homeworks", "homeworkId", answer.optString("homeworkId"));
                if (homework == null || !homework.optString("classId").equals(classId)) {
                    continue;
                }
                if (questionIds == null) {
                    rates += ResultsArea.studentRate(homework, answer);
                    count++;
                    continue;
                }
                for (JSONObject question : ResultsArea.questions(homework)) {
                    if (questionIds.contains(question.optString("questionId"))) {
                        right += ResultsArea.right(question, answer) ? 1 : 0;
                        count++;
                    }
                }
            }
            if (count > 0) {
                ranks.add(new JSONObject().put("userName", student.getString("studentName")).put("headPhoto", "")
                        .put("value", questionIds == null ? rates / count : right * 100 / count));
            }
        }
        ranks.sort((a, b) -> b.optInt("value") - a.optInt("value"));
        int sum = 0;
        for (JSONObject rank : ranks) {
            sum += rank.getInt("value");
        }
        int rate = ranks.isEmpty() ? 0 : sum / ranks.size();
        return new JSONObject().put("type", 4).put("title", "正确率").put("selfRightNum", rate).put("areaAvgeRightNum", area)
                .put("state", rate >= 90 ? 0 : rate >= 75 ? 1 : 2).put("stateName", new JSONArray().put("优秀").put("良好").put("待提高"))
                .put("stateValue", new JSONArray().put(90).put(75).put(0))
                .put("conclusion", "本班正确率" + rate + "%，" + (rate >= area ? "高于" : "低于") + scope + "平均" + area + "%")
                .put("suggest", "关注正确率排在后面的学生").put("rank", StandInServer.array(ranks));
    }

    /** The section tree of a book's volume, under a parent ("" = the units). */
    static JSONArray sections(String bookId, String volume, String parentId) throws Exception {
        JSONArray tree = new JSONArray();
        for (JSONObject section : Store.where("sections", "jiaoCaiId", bookId)) {
            if (section.getString("volume").equals(volume) && section.getString("parentId").equals(parentId)) {
                JSONObject node = Store.copy(section);
                JSONArray children = sections(bookId, volume, section.getString("courseSectionId"));
                // a lesson (mLevel 2) always carries its list of points, empty when it has none
                if (children.length() > 0 || section.optInt("mLevel") == 2) {
                    node.put("list", children);
                }
                tree.put(node);
            }
        }
        return tree;
    }

    /** The group a topic section is listed under (a literature page or a book's unit) and its own name. */
    private static String[] topicPlace(String sectionId) throws Exception {
        for (JSONObject page : Store.table("literatureSense")) {
            for (int g = 0; g < page.getJSONArray("list").length(); g++) {
                JSONArray items = page.getJSONArray("list").getJSONObject(g).getJSONArray("list");
                for (int i = 0; i < items.length(); i++) {
                    if (items.getJSONObject(i).getString("courseSectionId").equals(sectionId)) {
                        return new String[]{page.getString("sectionName"), items.getJSONObject(i).getString("sectionName")};
                    }
                }
            }
        }
        JSONObject section = Store.find("sections", "courseSectionId", sectionId);
        section = section == null ? Store.find("sectionParts", "courseSectionId", sectionId) : section;
        JSONObject unit = section == null ? null : Store.find("sections", "courseSectionId", section.getString("parentId"));
        return new String[]{unit == null ? "" : unit.getString("sectionName"), section == null ? "" : section.getString("sectionName")};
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

    /** An English package's questions (enPackageQuestions), in the package's order. */
    private static List<JSONObject> enPackageQuestions(JSONObject pack) throws Exception {
        List<JSONObject> questions = new ArrayList<>();
        for (String id : ids(pack.getJSONArray("questionIds").toString())) {
            questions.add(Store.find("enPackageQuestions", "questionId", id));
        }
        return questions;
    }

    private static int packageQuestions(String sectionId, int tab) throws Exception {
        int count = 0;
        for (JSONObject pack : Store.where("mathPackages", "courseSectionId", sectionId)) {
            count += pack.getInt("tab") == tab ? pack.getJSONArray("questionList").length() : 0;
        }
        return count;
    }

    /** 语文精选题包：所选课时中某一类（基础 basis、朗读背诵 reading）的题包，一个标签。 */
    private static JSONObject chinesePackages(Request request, String kind) throws Exception {
        JSONArray tabs = new JSONArray();
        JSONArray order = new JSONArray();
        for (JSONObject tab : Store.where("chTabs", "kind", kind)) {
            JSONArray sections = new JSONArray();
            for (String id : ids(request.param("courseSectionIds", ""))) {
                JSONObject section = Store.find("sections", "courseSectionId", id);
                JSONArray packs = new JSONArray();
                for (JSONObject pack : Store.where("chPackages", "courseSectionId", id)) {
                    if (pack.getString("kind").equals(kind) && pack.getInt("tabId") == tab.getInt("tabId")) {
                        JSONObject row = Store.copy(pack).put("questionNum", pack.getJSONArray("questionIdList").length());
                        // 阅读理解 (tabId 8): a reading, with its question packages (questionPackage)
                        if (pack.has("readingId")) {
                            JSONArray readingPacks = new JSONArray();
                            for (JSONObject reading : Store.where("readingPackages", "readingId", pack.getString("readingId"))) {
                                readingPacks.put(new JSONObject().put("packageId", reading.getString("questionId"))
                                        .put("packageName", reading.getString("title")).put("questionCount", reading.getJSONArray("questionIds").length()));
                            }
                            row.put("questionPackage", readingPacks);
                        }
                        packs.put(pack.has("image") ? row.put("image", StandInServer.fileUrl(pack.getString("image"))) : row);
                    }
                }
                // a section is listed under the tabs it has packages in
                if (packs.length() > 0) {
                    sections.put(new JSONObject().put("courseSectionId", id).put("subject", "1")
                            .put("courseSectionName", section == null ? "" : section.getString("sectionName"))
                            .put("parentId", section == null ? "" : section.getString("parentId")).put("packageList", packs));
                }
            }
            // a tab is listed where the chosen sections have packages of it
            if (sections.length() > 0) {
                order.put(tab.getInt("tabId"));
                tabs.put(new JSONObject().put("tabId", tab.getInt("tabId")).put("tabName", tab.getString("tabName"))
                        .put("courseSectionList", sections));
            }
        }
        return new JSONObject().put("tabOrder", order).put("package", tabs);
    }

    /** Questions by id, grouped by their section; each carries its section as its knowledge point (itemTitle, itemKey), so a section's rows share one head. */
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
            section.getJSONArray("questionList").put(previewed(question).put("itemTitle", section.getString("sectionName")).put("itemKey", sectionId));
        }
        return sections;
    }

    /** A question as the previews get it: its right answer (and each step's, 分步解题) is the list of blanks, as the results send it. */
    static JSONObject previewed(JSONObject question) throws Exception {
        JSONObject previewed = Store.copy(question).put("rightAnswer", ResultsArea.blanks(question, question.optString("rightAnswer")));
        return question.has("stepQuestionList") ? previewed.put("stepQuestionList", previewed(question.getJSONArray("stepQuestionList"))) : previewed;
    }

    /** Recommended packages as the recommend rows read them; rank is the package's place (from 1) in the seeded list. */
    private static JSONArray recommendRows(List<JSONObject> packages) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject item : packages) {
            rows.put(Store.copy(item).put("packageTitle", item.getString("title")).put("scene", item.getString("label"))
                    .put("categoryDesc", item.getString("knowledgePoint")).put("recommendReason", item.getString("reason"))
                    .put("name", item.getString("title")).put("pageId", item.getString("packageId")).put("packId", item.getString("packageId"))
                    .put("rank", Store.table("recommendPackages").indexOf(item) + 1));
        }
        return rows;
    }

    /** Questions as the previews get them, in their order. */
    private static JSONArray previewed(JSONArray questions) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            list.put(previewed(questions.getJSONObject(i)));
        }
        return list;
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
            // 课前预习的题在预习内容下, 练习以它的课时命名; 一节课的小节 (sectionParts) 下选的题 (连同它精选练习的题包的) 以这个小节命名
            String chosen = keys.getString(i).split("\\|")[0];
            JSONObject preview = Store.find("previewCourses", "courseSectionId", chosen);
            String section = question == null ? "" : topicPlace(preview != null ? preview.getString("sectionId")
                    : Store.find("sectionParts", "courseSectionId", chosen) != null ? chosen : question.optString("courseSectionId", packageSection(question)))[1];
            if (!section.isEmpty() && !sections.contains(section)) {
                sections.add(section);
            }
        }
        String name = request.param("homeworkName", String.join("、", sections));
        // the articles or poems it holds: as many as the setting asks (个性阅读), else the reading articles, poems and
        // literary pieces its keys name
        JSONObject setting = new JSONObject(request.param("featureParams", "").startsWith("{") ? request.param("featureParams") : "{}");
        List<String> pieces = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            for (String part : keys.getString(i).split("\\|")) {
                if (!pieces.contains(part) && (Store.find("readingArticles", "questionId", part) != null
                        || Store.find("poems", "courseSectionId", part) != null
                        || Store.find("literaryItems", "courseSectionId", part) != null)) {
                    pieces.add(part);
                }
            }
        }
        int articles = setting.optInt("articleNum", pieces.size());
        for (String classId : classIds) {
            JSONObject classRow = Store.find("classes", "classId", classId);
            if (classRow == null) {
                throw new StandInServer.ApiError(10002, "班级不存在");
            }
            String homeworkId = Store.nextId();
            JSONObject homework = new JSONObject().put("homeworkId", homeworkId).put("homeworkType", 0)
                    .put("questionType", kind(request, keys)).put("subject", request.param("subject", ""))
                    .put("subjectType", request.param("subject", "")).put("homeworkName", name).put("sectionName", name)
                    .put("classId", classId).put("className", classRow.getString("className"))
                    .put("teacherId", request.token()).put("teacherName", user == null ? "" : user.optString("userName"))
                    .put("startTime", pubTime < 0 ? now : pubTime).put("pubTime", pubTime < 0 ? now : pubTime)
                    .put("createTime", now).put("endTime", Long.parseLong(request.param("endTime", "-1")))
                    .put("publishStatus", pubTime > now ? 0 : 1).put("bookName", bookName(classRow, request.param("subject", ""), keys))
                    .put("isSelfAssigned", 1).put("isSelf", 1)
                    .put("rewardCoin", Integer.parseInt(request.param("coinCount", "0")))
                    .put("rankStatus", request.param("rankStatus", "0")).put("groupId", request.param("groupId", ""))
                    .put("questionNum", keys.length() > 0 ? keys.length() : articles).put("articleCount", articles)
                    .put("featureParams", setting);
            Store.table("homeworks").add(homework);
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                JSONObject question = question(key);
                // 课前预习的题带着它那部分预习内容的名字 (认读生字、认读拼音), 结果按它分组
                JSONObject part = question == null ? null : Store.find("previewCourses", "courseSectionId", question.optString("sectionId"));
                Store.table("homeworkQuestions").add((question == null ? new JSONObject().put("questionId", key)
                        : Store.copy(question).put("listName", listName(question)).put("questionNo", i + 1))
                        .put("homeworkId", homeworkId).put("questionKey", key).putOpt("sectionName", part == null ? null : part.getString("sectionName")));
            }
            list.put(new JSONObject().put("homeworkId", homeworkId).put("classId", classId)
                    .put("className", classRow.getString("className")));
            classes.put(Store.copy(classRow));
        }
        JSONObject answer = notice(Store.find("homeworks", "homeworkId", list.getJSONObject(0).getString("homeworkId")))
                .put("successNotice", "布置练习成功").put("homeworkList", list).put("classInfo", classes);
        // 老师还没布置的这一科的任务 (missions) 随这份练习完成: 答 taskStatus/popType 1, 带任务名和任务页
        for (JSONObject mission : Store.where("missions", "teacherId", request.token())) {
            if (mission.optString("homeworkId").isEmpty() && mission.optString("subject").equals(request.param("subject", ""))) {
                mission.put("homeworkId", list.getJSONObject(0).getString("homeworkId"));
                String page = StandInServer.url() + "/h5/task?missionId=" + mission.getString("missionId");
                answer.put("taskStatus", 1).put("taskTitle", mission.getString("title")).put("taskUrl", page)
                        .put("popType", 1).put("popTitle", mission.getString("title")).put("popUrl", page);
                break;
            }
        }
        return answer;
    }

    /** A homework's book: the class's book when it is of the homework's subject, else the book of its first question's section (a review package's unit for the Chinese review). */
    private static String bookName(JSONObject classRow, String subject, JSONArray keys) throws Exception {
        JSONObject book = Store.find("textbooks", "jiaoCaiId", classRow.optString("jiaoCaiId"));
        if (book != null && book.optString("subject").equals(subject)) {
            return classRow.optString("jiaoCaiName");
        }
        JSONObject question = keys.length() > 0 ? question(keys.getString(0)) : null;
        JSONObject section = question == null ? null : Store.find("sections", "courseSectionId", question.optString("courseSectionId"));
        section = section != null || question == null ? section : Store.find("chineseReviewPackages", "courseSectionId", question.optString("courseSectionId"));
        book = section == null ? null : Store.find("textbooks", "jiaoCaiId", section.optString("jiaoCaiId"));
        return book == null ? "" : book.optString("name");
    }

    /**
     * A published homework's kind, its questionType as the notice and the lists name it: the one the request names
     * (速教's type, the review's types, the source's type), a preview (35), a literary piece's (1003), an English
     * paper's (its test type's), a dubbing video's (47), a 强化训练 package's (37), else its subject's daily practice
     * (data's dailyKinds).
     */
    private static String kind(Request request, JSONArray keys) throws Exception {
        String named = request.param("sujiaoQuestionType", request.param("types", request.param("questionType", "")));
        JSONObject daily = Store.find("dailyKinds", "subject", request.param("subject", ""));
        String[] first = keys.length() > 0 ? keys.getString(0).split("\\|") : new String[]{""};
        JSONObject paper = Store.find("papers", "sectionId", first[0]);
        JSONObject question = question(first[first.length - 1]);
        if (keys.length() > 0 && Store.find("literaryItems", "courseSectionId", keys.getString(0).split("\\|")[0]) != null) {
            return "1003";
        } else if ("1".equals(request.param("isPreviewHomework", "0"))) {
            return "35";
        } else if (paper != null) {
            return Store.find("paperTestTypes", "type", paper.getString("type")).getString("questionType");
        } else if (Store.find("enPackageQuestions", "questionId", first[first.length - 1]) != null) {
            return "37";
        } else if (question != null && question.optInt("questionType") == 47) {
            return "47";
        }
        return !named.isEmpty() ? named : daily == null ? "" : daily.getString("questionType");
    }

    /** 改题换上的题: 候选里难度高一级 (step 1) 或低一级 (-1) 里最近的, 一样难的 (0) 取第一道; 没有就还是它自己 */
    private static JSONObject stepped(JSONObject old, List<JSONObject> others, int step) {
        JSONObject next = old;
        for (JSONObject other : others) {
            int level = other.optInt("difficulty") - old.optInt("difficulty");
            int best = next == old ? Integer.MAX_VALUE : (next.optInt("difficulty") - old.optInt("difficulty")) * step;
            if (step == 0 ? level == 0 && next == old : level * step > 0 && level * step < best) {
                next = other;
            }
        }
        return next;
    }

    /** The tab of the maths package a question sits in (口算 1, 分步解题 3, ...), else 基础训练 (2). */
    static int tab(JSONObject question) throws Exception {
        JSONObject pack = mathPackage(question);
        return pack == null ? 2 : pack.getInt("tab");
    }

    /** The maths package a question sits in, or null. */
    private static JSONObject mathPackage(JSONObject question) throws Exception {
        for (JSONObject pack : Store.table("mathPackages")) {
            for (int i = 0; i < pack.getJSONArray("questionList").length(); i++) {
                if (pack.getJSONArray("questionList").getString(i).equals(question.optString("questionId"))) {
                    return pack;
                }
            }
        }
        return null;
    }

    /** The section of the maths package a question sits in (旧版布置流程的分步解题只在它的题包上有小节), else "". */
    private static String packageSection(JSONObject question) throws Exception {
        JSONObject pack = mathPackage(question);
        return pack == null ? "" : pack.getString("courseSectionId");
    }

    /** The results' list a published question goes into: its maths package's tab (口算 ksList, 基础训练 jcList, ...), a science question's kind (选择题 kxList, 判断题 pdList), else 基础训练. */
    private static String listName(JSONObject question) throws Exception {
        JSONObject pack = mathPackage(question);
        return question.has("scienceType") ? question.getString("scienceType") + "List" : pack == null ? "jcList" : pack.getInt("tab") < TABS.length ? TABS[pack.getInt("tab")] : "spList";
    }

    /** The question an entry key names ("sectionId|questionId", or a question id): its last part that is a question. */
    static JSONObject question(String key) throws Exception {
        JSONObject question = null;
        String[] parts = key.split("\\|");
        for (int i = parts.length - 1; i >= 0; i--) {
            String part = parts[i];
            question = question == null ? Store.find("questions", "questionId", part) : question;
            question = question == null ? Store.find("dictationQuestions", "questionId", part) : question;
            question = question == null ? Store.find("enQuestions", "questionId", part) : question;
            question = question == null ? Store.find("wordHeroQuestions", "questionId", part) : question;
            question = question == null ? Store.find("enPackageQuestions", "questionId", part) : question;
            question = question == null ? Store.find("literaryQuestions", "questionId", part) : question;
            question = question == null ? Store.find("phonicsQuestions", "questionId", part) : question;
            question = question == null ? Store.find("roleReadings", "questionId", part) : question;
            question = question == null ? Store.find("readingQuestions", "questionId", part) : question;
            question = question == null ? Store.find("sectionQuestions", "questionId", part) : question;
            question = question == null ? readingArticle(part) : question;
            question = question == null ? subQuestion(part) : question;
        }
        return question;
    }

    /** 带小题的题按它的第一道小题布置 (语文课前小题): 那道小题, 带着它那道题的课和预习内容 */
    private static JSONObject subQuestion(String id) throws Exception {
        for (JSONObject whole : Store.table("questions")) {
            JSONArray subs = whole.has("subQuestions") ? whole.getJSONArray("subQuestions") : new JSONArray();
            for (int i = 0; i < subs.length(); i++) {
                if (subs.getJSONObject(i).optString("questionId").equals(id)) {
                    return Store.copy(subs.getJSONObject(i)).put("courseSectionId", whole.getString("courseSectionId")).put("sectionId", whole.getString("sectionId"));
                }
            }
        }
        return null;
    }

    /** 班级阅读的一篇文章作为题, 如结果所读: 标题、难度 (readingArticles), 正文与小题 (readingTexts); 它是课外阅读 (readingType 2) */
    private static JSONObject readingArticle(String id) throws Exception {
        JSONObject article = Store.find("readingArticles", "questionId", id);
        JSONObject text = Store.find("readingTexts", "questionId", id);
        return article == null || text == null ? null : Store.copy(text).put("courseSectionId", article.getString("courseSectionId"))
                .put("questionType", 13).put("title", article.getString("ariticleName")).put("level", article.getString("scoreL"))
                .put("readingType", 2).put("stepQuestionList", text.getJSONArray("subQuestions"));
    }

    /** The teacher's own 口算本 that the request names by groupId. */
    private static JSONObject ocrGroup(Request request) throws Exception {
        JSONObject group = Store.find("ocrGroups", "groupId", request.param("groupId", ""));
        if (group == null || !group.optString("teacherId").equals(request.token())) {
            throw new StandInServer.ApiError(10002, "口算本不存在");
        }
        return group;
    }

    private static JSONObject notice(JSONObject homework) throws Exception {
        return new JSONObject().put("className", homework.getString("className"))
                .put("teacherName", homework.getString("teacherName")).put("subject", homework.getString("subject"))
                .put("questionType", homework.getString("questionType")).put("pubTime", homework.getLong("pubTime"))
                .put("endTime", homework.getLong("endTime")).put("questionCnt", homework.getInt("questionNum"))
                .put("homeworkName", homework.getString("homeworkName")).put("articleCount", homework.optInt("articleCount"))
                .put("homeworkType", String.valueOf(homework.getInt("homeworkType")))
                .put("shareUrl", StandInServer.url() + "/share/homework/" + homework.getString("homeworkId")
                        + "?subject=" + homework.getString("subject") + "&classId=" + homework.optString("classId")
                        + "&token=" + URLEncoder.encode(homework.optString("teacherId"), "UTF-8"))
                .put("startTime", homework.optLong("startTime")).put("remark", homework.optString("remark"));
    }

    /** 其他作业类型: English dubbing (tile 2/23), its videos (questions of questionType 47) and albums. */
    private static void registerEnglishDubbingKind() {
        Store.seed("assign_english_dubbing");
        // 所选单元的配音：推荐的视频按单元分组，含这些视频的专辑
        StandInServer.route("/teacher/english-dubbing-homework/get-section-more", request -> {
            JSONArray chosen = new JSONArray(request.param("courseSectionInfo", "[]"));
            JSONArray recommended = new JSONArray();
            JSONArray albums = new JSONArray();
            List<String> albumIds = new ArrayList<>();
            for (int i = 0; i < chosen.length(); i++) {
                String chosenId = chosen.getJSONObject(i).getString("courseSectionId");
                for (JSONObject unit : Store.table("sections")) {
                    String unitId = unit.getString("courseSectionId");
                    if (!unitId.equals(chosenId) && !unit.getString("parentId").equals(chosenId)) {
                        continue;
                    }
                    JSONArray videos = new JSONArray();
                    for (JSONObject question : Store.where("questions", "courseSectionId", unitId)) {
                        if (question.optInt("questionType") == 47) {
                            videos.put(dubbingVideo(question));
                            JSONObject album = Store.find("dubbingAlbums", "packageId", question.getString("packageId"));
                            if (album != null && !albumIds.contains(album.getString("packageId"))) {
                                albumIds.add(album.getString("packageId"));
                                albums.put(Store.copy(album).put("packageId", album.getInt("packageId")));
                            }
                        }
                    }
                    if (videos.length() > 0) {
                        recommended.put(new JSONObject().put("secondLevelCourseSectionId", unitId)
                                .put("secondLevelCourseSectionName", unit.getString("sectionName")).put("questions", videos));
                    }
                }
            }
            JSONArray tabs = new JSONArray();
            if (recommended.length() > 0) {
                tabs.put("推荐");
            }
            if (albums.length() > 0) {
                tabs.put("专辑");
            }
            return new JSONObject().put("tab", tabs).put("recommendContent", recommended).put("packageContent", albums);
        });
        // 专辑详情：专辑的视频，被布置的次数是这些视频发布到各班的次数之和
        StandInServer.route("/teacher/english-dubbing-homework/get-album-detail", request -> {
            JSONObject album = Store.find("dubbingAlbums", "packageId", request.param("packageId", ""));
            if (album == null) {
                throw new StandInServer.ApiError(10002, "专辑不存在");
            }
            JSONArray videos = new JSONArray();
            int times = 0;
            for (JSONObject question : Store.where("questions", "packageId", album.getString("packageId"))) {
                JSONObject video = dubbingVideo(question);
                videos.put(video);
                times += video.getInt("totalTimes");
            }
            return Store.copy(album).put("packageId", album.getInt("packageId")).put("videoCount", videos.length())
                    .put("totalTimes", times).put("questionList", videos);
        });
        // 视频详情：配音的句子；待发布的配音练习的预览按练习 (homeworkId) 问它那道题的
        StandInServer.Handler videoDetail = request -> {
            JSONObject asked = Store.find("homeworkQuestions", "homeworkId", request.param("homeworkId", ""));
            JSONObject question = Store.find("questions", "questionId", request.param("questionId", asked == null ? "" : asked.getString("questionId")));
            if (question == null || question.optInt("questionType") != 47) {
                throw new StandInServer.ApiError(10002, "视频不存在");
            }
            JSONArray sentences = new JSONArray();
            for (int i = 0; i < question.getJSONArray("steps").length(); i++) {
                sentences.put(question.getJSONArray("steps").getJSONObject(i).getString("english_read"));
            }
            return dubbingVideo(question).put("videoUrl", question.getString("videoUrl").isEmpty() ? "" : StandInServer.fileUrl(question.getString("videoUrl")))
                    .put("source", question.getString("source")).put("keyWords", question.getJSONArray("keyWords"))
                    .put("knowledges", question.getJSONArray("knowledges")).put("subCount", sentences.length())
                    .put("stepQuestionList", sentences);
        };
        StandInServer.route("/teacher/english-dubbing-homework/get-video-detail", videoDetail);
        StandInServer.route("/teacher/preview-homework/preview-dubbing-homework", videoDetail);
    }

    /** A dubbing video as the lists show it; totalTimes counts the classes it was published to. */
    private static JSONObject dubbingVideo(JSONObject question) throws Exception {
        JSONObject section = Store.find("sections", "courseSectionId", question.getString("courseSectionId"));
        return new JSONObject().put("questionId", question.getString("questionId"))
                .put("questionType", question.getInt("questionType"))
                .put("fourthLevelCourseSectionId", question.getString("courseSectionId"))
                .put("fourthLevelCourseSectionName", section == null ? "" : section.getString("sectionName"))
                .put("totalTimes", Store.where("homeworkQuestions", "questionId", question.getString("questionId")).size())
                .put("difficulty", question.getInt("difficulty")).put("videoName", question.getString("videoName"))
                .put("videoCoverImg", question.getString("videoCoverImg")).put("videoDuration", question.getInt("videoDuration"));
    }

    /**
     * 其他作业类型: 随堂测试的口算比赛 (tile 0/5 的第一种)。题来自所选知识点 (data/assign_oral_calculation_match.json)，
     * 发起时每个班一场比赛 (练习表中 homeworkType 3001, questionType 2001)，题随比赛存入 homeworkQuestions。
     */
    private static void registerOralCalculationMatch() {
        Store.seed("assign_oral_calculation_match");
        // 预览：出题框中各知识点 (courseSectionId) 按所选题数 (questionNum) 取题，作为口算练习 (ksList)
        StandInServer.route("/teacher/math-questions", request -> {
            JSONArray wanted = new JSONArray(request.param("array", "[]"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < wanted.length(); i++) {
                String id = wanted.getJSONObject(i).getString("courseSectionId");
                List<JSONObject> questions = Store.where("questions", "courseSectionId", id);
                int count = Math.min(questions.size(), wanted.getJSONObject(i).optInt("questionNum"));
                JSONObject section = Store.find("sections", "courseSectionId", id);
                String name = section == null ? "" : section.getString("sectionName");
                // 题如预览所读 (答案是各空的列表)，各带着它的知识点 (itemTitle, itemKey)，同一知识点的题共用一个题头
                JSONArray rows = new JSONArray();
                for (JSONObject question : questions.subList(0, count)) {
                    rows.put(previewed(question).put("itemTitle", name).put("itemKey", id));
                }
                list.put(new JSONObject().put("courseSectionId", id).put("sectionName", name).put("questionList", rows));
            }
            return new JSONObject().put("ksList", list);
        });
        StandInServer.route("/teacher/match-new/create-online-match-v1", request -> {
            String name = request.param("matchName", "").trim();
            if (name.length() < 2 || name.length() > 10) {
                throw new StandInServer.ApiError(10002, "比赛名称在2-10个字符");
            }
            List<String> classIds = ids(request.param("classIds", ""));
            if (classIds.isEmpty()) {
                throw new StandInServer.ApiError(10002, "请选择班级");
            }
            JSONArray keys = new JSONArray(request.param("questionIds", "[]"));
            if (keys.length() == 0) {
                throw new StandInServer.ApiError(10002, "出题框中没有题目");
            }
            long[] times = matchTimes(request);
            JSONArray homeworkIds = new JSONArray();
            for (String classId : classIds) {
                String homeworkId = addMatchRow(request, times, classId, 3001, "2001", name).put("competitionName", name)
                        .put("questionIds", keys).put("questionNum", keys.length()).getString("homeworkId");
                for (int i = 0; i < keys.length(); i++) {
                    // 题以 "知识点|题号" 发来
                    String key = keys.getString(i);
                    JSONObject question = Store.find("questions", "questionId", key.substring(key.indexOf('|') + 1));
                    Store.table("homeworkQuestions").add((question == null ? new JSONObject().put("questionId", key)
                            : Store.copy(question)).put("homeworkId", homeworkId).put("questionKey", key).put("listName", "ksList").put("questionNo", i + 1));
                }
                homeworkIds.put(homeworkId);
            }
            return new JSONObject().put("homeworkIds", homeworkIds);
        });
    }

    /** 英语课文 (分角色朗读, type 14) 和其他没有入口的作业类型 */
    private static void registerEnglishTextAndUnlistedKinds() {
        Store.seed("assign_english_texts_and_unlisted");
        Store.seed("assign_reading_poems");
        Store.seed("assign_chinese_reading");
        // 一个课时的诗词 (value 4): first 的题面是诗的朗读 (题目、作者、诗句, 各带读音), third 的题面是注释 [{title, text}], forth 列出配套的题
        StandInServer.route("/teacher/section-detail", request -> {
            JSONObject poem = Store.find("sectionPoems", "sectionId", request.param("sectionId", ""));
            if (poem == null) {
                throw new StandInServer.ApiError(10002, "课时不存在");
            }
            String audio = StandInServer.fileUrl(poem.getString("audio"));
            JSONArray verses = new JSONArray();
            for (int i = 0; i < poem.getJSONArray("verses").length(); i++) {
                verses.put(new JSONObject().put("text", poem.getJSONArray("verses").getString(i)).put("audio", audio));
            }
            JSONObject read = new JSONObject().put("title", new JSONObject().put("text", poem.getString("title")).put("audio", audio))
                    .put("author", new JSONObject().put("text", poem.getString("author")).put("audio", audio)).put("verses", verses);
            JSONArray questions = new JSONArray();
            for (String id : ids(poem.getJSONArray("questionIds").toString())) {
                questions.put(Store.copy(Store.find("poemQuestions", "questionId", id)));
            }
            return new JSONObject().put("poetryName", poem.getString("poetryName")).put("minutes", poem.getInt("minutes"))
                    .put("first", new JSONObject().put("question", new JSONObject().put("chinese_read", read).toString()))
                    .put("third", new JSONObject().put("question", poem.getJSONArray("notes").toString()))
                    .put("forth", new JSONObject().put("list", questions));
        });
        // 所选课时的课文: 每个课时一项, 列出它的课文 (rolePackages), 每篇课文的各句 (roleReadings: 角色, 英文, 中文, 读音)
        StandInServer.route("/teacher/english-multiple-roles-reading-homework/get-section-more", request -> {
            JSONArray chosen = new JSONArray(request.param("courseSectionInfo", "[]"));
            JSONArray items = new JSONArray();
            for (int i = 0; i < chosen.length(); i++) {
                String sectionId = chosen.getJSONObject(i).getString("courseSectionId");
                JSONArray packages = new JSONArray();
                for (JSONObject pack : Store.where("rolePackages", "courseSectionId", sectionId)) {
                    JSONArray questions = new JSONArray();
                    for (JSONObject line : Store.where("roleReadings", "packageId", pack.getString("packageId"))) {
                        questions.put(new JSONObject().put("questionId", line.getString("questionId"))
                                .put("shortQuestion", line.getString("english_read")).put("question", new JSONObject()
                                        .put("role", line.getString("role")).put("english_read", line.getString("english_read"))
                                        .put("chinese_text", line.getString("chinese_text")).put("type", "role")
                                        .put("role_img", "").put("audio_url", StandInServer.fileUrl(line.getString("audio")))));
                    }
                    packages.put(Store.copy(pack).put("totalCount", questions.length()).put("questions", questions));
                }
                if (packages.length() > 0) {
                    items.put(new JSONObject().put("thirdCourseSectionId", sectionId).put("forthLevelCourseSectionId", sectionId)
                            .put("thirdLevelCourseSectionName", topicPlace(sectionId)[1]).put("packages", packages));
                }
            }
            return items;
        });
        // 课前预习: 一个课时的预习内容 (previewCourses), 各有几道题 (题库 questions 里这一学科、这一内容的题)
        StandInServer.route("/teacher/preview-course-tree", request -> {
            JSONArray courses = new JSONArray();
            for (JSONObject course : Store.where("previewCourses", "sectionId", request.param("sectionId", ""))) {
                int count = 0;
                for (JSONObject question : Store.where("questions", "sectionId", course.getString("courseSectionId"))) {
                    count += question.optString("subject").equals(request.param("subjectType", "")) ? 1 : 0;
                }
                courses.put(Store.copy(course).put("questionNumber", count));
            }
            return courses;
        });
        // 语文单元复习: 单元复习课本 (type sectionTest) 一册的单元, 有单元复习题包的可选 (available); 所选单元的题包
        StandInServer.route("/teacher/section-chs/get-sections-by-type", request -> {
            JSONArray units = sections(request.param("jiaoCaiId", ""), request.param("volume", "1"), "");
            for (int i = 0; i < units.length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                boolean packed = false;
                for (JSONObject pack : Store.where("chPackages", "courseSectionId", unit.getString("courseSectionId"))) {
                    packed |= pack.getString("kind").equals("unitReview");
                }
                unit.put("available", packed ? 1 : 0);
            }
            return units;
        });
        StandInServer.route("/teacher/sct-question-chs/get-chinese-review-unit-package-list", request -> chinesePackages(request, "unitReview"));
        // 英语期中复习的单元测试: 一册一学期的单元, 各带它的单元测试卷 (papers 里 type 1, unitId 是这个单元)
        StandInServer.route("/teacher/paper-test-sections", request -> {
            JSONArray units = new JSONArray();
            JSONArray tree = sections(request.param("bookId", ""), request.param("volume", "1"), "");
            for (int i = 0; i < tree.length(); i++) {
                JSONObject unit = tree.getJSONObject(i);
                JSONArray papers = new JSONArray();
                for (JSONObject paper : Store.where("papers", "unitId", unit.getString("courseSectionId"))) {
                    if ("1".equals(paper.getString("type"))) {
                        papers.put(new JSONObject().put("id", paper.getString("id")).put("title", paper.getString("title")));
                    }
                }
                units.put(new JSONObject().put("courseSectionId", unit.getString("courseSectionId")).put("sectionName", unit.getString("sectionName"))
                        .put("hasQuestion", papers.length() > 0 ? 1 : 0).put("papers", papers));
            }
            return units;
        });
    }
}
