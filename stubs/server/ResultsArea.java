/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/results.json, and data/results_english_dictation.json (陈静's class, her English paper dictations, an exam with a resit: an
 * exam answer whose submitTime is after the exam's end, and her school's red envelope: "redEnvelopes", a lucky-draw
 * envelope of coins shared by count teachers, with the shares already taken in "records"), and data/results_ai_lesson.json
 * (苏晴's class and her AI homework: its questions name the AI lesson's step they are, "cellId" in "aiCells").
 *
 * Homework results. Published homework is table "homeworks", one row per homework and class, with the names
 * the homework list reads (OnlineHomeworkInfo.HomeworkItem): homeworkId, homeworkType, questionType, subject,
 * subjectType, homeworkName, sectionName, classId, className, teacherId, startTime, pubTime, createTime,
 * endTime (seconds, -1 = no deadline), publishStatus (1 published, 0 not yet), isSelfAssigned, isSelf,
 * rewardCoin, questionNum. The counts (tijiaoNum, totalNum) are computed from "homeworkAnswers" and "students".
 * "homeworkQuestions" holds each homework's questions (listName = the answer list they belong to, questionNo, rightAnswer, the choices in questionItem),
 * "homeworkAnswers" each student's answers ({questionId: choice}) and the teacher's voice comment,
 * "homeworkUrges" the students urged, "missions" the task card's tasks (each on one homework; its steps follow that homework; its page, /h5/task, is its jumpData). A weekly report
 * (homeworkType 9) covers the week from its weekStartTime; its page, /h5/weekly-report, counts the class's homework of that week and each student's wrong questions. Photo check: "ocrPages" holds the pages a teacher's pictures are checked
 * against (in the order sent), "ocrRecords" each check kept as a record; "matchExports" the match results asked for by mail.
 * The photo check is a plain stand-in of the checking service: no package recognises handwritten answers, so the marks
 * are the stored page's (picked by how many checks the teacher has done) and the boxes even bands over the picture;
 * the picture is only read for being blank. What the records list counts (pages, questions, checks) comes from the kept records.
 * English dubbing (questionType 47): its one question holds the sentences to dub ("steps"), each answer the score the
 * speech scoring gave each sentence ("scores") and its words' scores as the player records them ("colorNotes"), the question
 * as published its video (videoName, videoUrl, videoCoverImg, knowledges; a seeded homework row holds them itself), and the
 * homework row the student stuck on top (stickStudentId).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

final class ResultsArea {

    private ResultsArea() {
    }

    static void register() {
        Store.seed("results");
        Store.seed("results_english_dictation");
        Store.seed("results_ai_lesson");
        registerPhotoCheck();
        StandInServer.route("/teacher/homework-new/homework-list", request -> {
            long min = Long.parseLong(request.param("minHomeworkId", "0"));
            List<JSONObject> rows = new ArrayList<>();
            int published = 0;
            int unpublished = 0;
            for (JSONObject homework : Store.where("homeworks", "teacherId", request.token())) {
                boolean shown = published(homework);
                published += shown ? 1 : 0;
                unpublished += shown ? 0 : 1;
                // 练习册 (1) 和假期练习 (4) 里的练习列在它们里面 (gather-homework-list)
                boolean gather = homework.optInt("homeworkType") == 1 || homework.optInt("homeworkType") == 4;
                if (shown && (gather || homework.optString("gatherId").isEmpty()) && (min == 0 || homework.getLong("homeworkId") < min)) {
                    rows.add(listRow(homework));
                }
            }
            rows.sort((a, b) -> Long.compare(b.optLong("homeworkId"), a.optLong("homeworkId")));
            // 假期作业的邀请卡 (holidayStatus 3): 首页上, 老师还有班没布置假期作业时
            JSONObject holiday = Store.find("holidayConfigs", "subject", "0");
            boolean open = false;
            for (JSONObject classRow : Store.where("classes", "teacherId", request.token())) {
                open |= ClassesArea.holidayAssignable(classRow).getBoolean("canAssign");
            }
            if (min == 0 && holiday != null && open) {
                rows.add(0, new JSONObject().put("homeworkId", "").put("homeworkType", 10).put("holidayStatus", 3).put("subject", "0")
                        .put("startTime", holiday.getLong("startHolidayTime")).put("endTime", holiday.getLong("endHolidayTime")));
            }
            JSONArray tasks = new JSONArray();
            for (JSONObject mission : Store.where("missions", "teacherId", request.token())) {
                tasks.put(mission(mission));
            }
            // 奖励卡片: 老师还没领、没过期的奖励 (列表显示第一个)
            JSONArray prizes = new JSONArray();
            for (JSONObject prize : Store.where("prizes", "teacherId", request.token())) {
                if (!prize.optBoolean("opened") && prize.optLong("endTimestamp") > System.currentTimeMillis() / 1000) {
                    prizes.put(Store.copy(prize));
                }
            }
            // 拼手气红包卡片: 老师还没拆的红包
            JSONArray envelopes = new JSONArray();
            for (JSONObject envelope : Store.where("redEnvelopes", "teacherId", request.token())) {
                if (!envelope.optBoolean("opened")) {
                    envelopes.put(new JSONObject().put("pkgId", envelope.getInt("pkgId")).put("desc", envelope.optString("desc"))
                            .put("coin", envelope.getInt("coin")).put("count", envelope.getInt("count")).put("headPhoto", envelope.optString("headPhoto")));
                }
            }
            return new JSONObject().put("list", StandInServer.array(rows.subList(0, Math.min(10, rows.size()))))
                    .put("hasMore", rows.size() > 10).put("publishedCount", published).put("unpubCount", unpublished)
                    .put("newTaskList", tasks).put("prizeList", prizes).put("pkgList", envelopes).put("isShowMallBtn", 0).put("mallUrl", "");
        });
        // 打开奖励: 金币进老师的账户, 记下领取 (recordId); 领过的不能再领, 过了期限的答 10003.
        // 不带 activityPrizeId (我的页): 老师的奖励, 各自的类型和领取状态 (1 已领)
        StandInServer.route("/teacher/activity/get-prize-record", request -> {
            if (request.param("activityPrizeId") == null) {
                JSONArray list = new JSONArray();
                for (JSONObject prize : Store.where("prizes", "teacherId", request.token())) {
                    list.put(new JSONObject().put("type", prize.optInt("type")).put("state", prize.optBoolean("opened") ? 1 : 0));
                }
                return list;
            }
            JSONObject prize = Store.find("prizes", "activityPrizeId", request.intParam("activityPrizeId", 0));
            if (prize == null || !prize.optString("teacherId").equals(request.token()) || prize.optBoolean("opened")) {
                throw new StandInServer.ApiError(10002, "奖励不存在");
            }
            if (prize.optLong("endTimestamp") <= System.currentTimeMillis() / 1000) {
                throw new StandInServer.ApiError(10003, "奖励已过期");
            }
            String recordId = Store.nextId();
            prize.put("opened", true).put("recordId", Integer.parseInt(recordId));
            JSONObject user = AccountArea.user(request);
            user.put("coin", user.optInt("coin") + Integer.parseInt(prize.optString("coin", "0")));
            return new JSONObject().put("activityPrizeId", prize.optInt("activityPrizeId")).put("userId", request.token())
                    .put("coin", Integer.parseInt(prize.optString("coin", "0"))).put("state", 1).put("endTime", prize.optString("endTime"))
                    .put("prizeRecord", new JSONObject().put("recordId", Integer.parseInt(recordId)));
        });
        // 拆红包: 老师分得没领的金币里平均的一份 (最后一个拿走余下的), 金币进她的账户; 答红包的标题、她分得的、领了的个数和每人的记录 (分得最多的是手气最佳)
        StandInServer.route("/teacher/activity/get-pkg-reward", request -> {
            JSONObject envelope = Store.find("redEnvelopes", "pkgId", request.intParam("pkgId", 0));
            if (envelope == null || !envelope.optString("teacherId").equals(request.token()) || envelope.optBoolean("opened")) {
                throw new StandInServer.ApiError(10002, "红包不存在");
            }
            JSONArray records = envelope.getJSONArray("records");
            int left = envelope.getInt("coin");
            for (int i = 0; i < records.length(); i++) {
                left -= records.getJSONObject(i).getInt("coins");
            }
            int share = left / (envelope.getInt("count") - records.length());
            JSONObject user = AccountArea.user(request);
            records.put(new JSONObject().put("userId", request.token()).put("userName", user.optString("userName"))
                    .put("openTime", System.currentTimeMillis() / 1000).put("coins", share));
            envelope.put("opened", true);
            user.put("coin", user.optInt("coin") + share);
            int most = 0;
            for (int i = 0; i < records.length(); i++) {
                most = Math.max(most, records.getJSONObject(i).getInt("coins"));
            }
            JSONArray shown = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                shown.put(Store.copy(record).put("headPhoto", "").put("winner", record.getInt("coins") == most ? 1 : 0));
            }
            return new JSONObject().put("detailInfo", envelope.optString("desc")).put("title", envelope.optString("title"))
                    .put("headPhoto", envelope.optString("headPhoto")).put("coins", share).put("receivedCount", records.length()).put("records", shown);
        });
        // 任务卡片的说明页: 任务的几步和各步的进度
        StandInServer.route("/h5/task", request -> {
            JSONObject mission = Store.find("missions", "missionId", request.param("missionId", ""));
            if (mission == null || !mission.optString("teacherId").equals(request.token())) {
                throw new StandInServer.ApiError(10002, "任务不存在");
            }
            JSONArray steps = mission(mission).getJSONArray("steps");
            StringBuilder body = new StringBuilder("<p>" + mission.optString("subtitle") + "</p><ol>");
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                body.append("<li>").append(step.optString("desc")).append(step.getInt("status") == 2 ? " 已完成" : "")
                        .append(step.has("progress") ? " " + step.optString("progress") : "").append("</li>");
            }
            // 页尾带去推荐页 (场景 MainRecommendHomework) 的链接
            body.append("</ol><a href=\"hybird://method/openScene?url=").append(java.net.URLEncoder.encode("app://open_scene/MainRecommendHomework", "UTF-8"))
                    .append("\">看看推荐练习</a>");
            return page(mission.optString("title"), body.toString());
        });
        // 周报的网页: 这一周班里这一科的练习, 每名学生交了几份、做错的题 (订正带着这些题号去错题展示)
        StandInServer.route("/h5/weekly-report", request -> {
            JSONObject report = Store.find("homeworks", "weeklyReportId", request.param("weeklyReportId", ""));
            if (report == null || !report.optString("teacherId").equals(request.token())) {
                throw new StandInServer.ApiError(10002, "周报不存在");
            }
            List<JSONObject> week = new ArrayList<>();
            for (JSONObject homework : Store.where("homeworks", "classId", report.optString("classId"))) {
                long start = homework.optLong("startTime");
                if (homework.optInt("homeworkType") == 0 && homework.optString("subject").equals(report.optString("subject"))
                        && start >= report.optLong("weekStartTime") && start < weekEnd(report) + 86400L) {
                    week.add(homework);
                }
            }
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("MM月dd日");
            StringBuilder body = new StringBuilder("<p>" + report.optString("className") + " "
                    + day.format(report.optLong("weekStartTime") * 1000L) + " - " + day.format(weekEnd(report) * 1000L)
                    + " 本周练习" + week.size() + "份</p><ul>");
            for (JSONObject student : Store.where("students", "classId", report.optString("classId"))) {
                int submitted = 0;
                JSONArray wrong = new JSONArray();
                for (JSONObject homework : week) {
                    JSONObject answer = answer(homework, student.optString("studentId"));
                    submitted += answer == null ? 0 : 1;
                    for (JSONObject question : answer == null ? new ArrayList<JSONObject>() : questions(homework)) {
                        if (!right(question, answer)) {
                            wrong.put(question.optLong("questionId"));
                        }
                    }
                }
                body.append("<li>").append(student.optString("studentName")).append(" 交了").append(submitted).append("份, 错")
                        .append(wrong.length()).append("题");
                if (wrong.length() > 0) {
                    body.append(" <a href=\"hybird://method/Correct?subject=").append(report.optString("subject"))
                            .append("&studentId=").append(student.optString("studentId")).append("&jsonStr=").append(wrong)
                            .append("&process=\">订正</a>");
                }
                body.append("</li>");
            }
            // 分享到班群: 页面把周报 (标题、这一周、网址) 交给 App 发进选的班群
            String share = new JSONObject().put("title", report.optString("homeworkName")).put("text", report.optString("className") + " "
                    + day.format(report.optLong("weekStartTime") * 1000L) + " - " + day.format(weekEnd(report) * 1000L))
                    .put("url", StandInServer.url() + "/h5/weekly-report?weeklyReportId=" + report.optString("weeklyReportId")).toString();
            body.append("</ul><a href=\"hybird://method/doShare?platform=IMGroup&data=")
                    .append(java.net.URLEncoder.encode(share, "UTF-8")).append("&jsCallBack=\">分享到班群</a>");
            return page(report.optString("homeworkName"), body.toString());
        });
        // 练习总览 (GenericHomeworkDetailFragment): 提交情况和学生名次
        StandInServer.route("/teacher/homework-new/homework-rank", request -> {
            JSONObject homework = homework(request);
            JSONObject info = (JSONObject) submitInfo(request);
            JSONObject submit = info.getJSONObject("submitData");
            JSONObject group = Store.find("classes", "classId", homework.optString("classId"));
            return info.put("list", submit.getJSONArray("list")).put("tijiaoNum", Integer.parseInt(submit.getString("submitCount")))
                    .put("studentNum", submit.getInt("totalCount")).put("classCode", group == null ? "" : group.optString("classCode"))
                    .put("description", homework.optString("remark"));
        });
        // 待发布的练习 (publishStatus 0): 新的在前, 下一页接着上一页最后一份的 homeworkId; 发布时间没到的 status 为 0
        StandInServer.route("/teacher/homework-new/unpublished-homework-list", request -> {
            long max = Long.parseLong(request.param("maxHomeworkId", "0"));
            long now = System.currentTimeMillis() / 1000;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject homework : Store.where("homeworks", "teacherId", request.token())) {
                if (!published(homework) && (max == 0 || homework.getLong("homeworkId") < max)) {
                    rows.add(listRow(homework).put("assignTime", homework.optLong("pubTime"))
                            .put("status", homework.optLong("pubTime") > now ? 0 : 1));
                }
            }
            rows.sort((a, b) -> Long.compare(b.optLong("homeworkId"), a.optLong("homeworkId")));
            return new JSONObject().put("list", StandInServer.array(rows.subList(0, Math.min(10, rows.size()))))
                    .put("hasMore", rows.size() > 10);
        });
        // 练习的题目预览 (待发布的情景对话): 按课时一组, 每段对话 (package) 和它的每一句 (角色、英文、中文)
        StandInServer.route("/teacher/homework-new/homework-preview", request -> {
            JSONObject homework = homework(request);
            JSONArray packages = new JSONArray();
            for (JSONObject question : questions(homework)) {
                JSONArray lines = new JSONArray();
                JSONArray steps = question.optJSONArray("steps") == null ? new JSONArray() : question.getJSONArray("steps");
                for (int i = 0; i < steps.length(); i++) {
                    JSONObject step = steps.getJSONObject(i);
                    lines.put(new JSONObject().put("questionId", step.optString("questionId")).put("question", new JSONObject()
                            .put("role", step.optString("role")).put("english_read", step.optString("english_read"))
                            .put("chinese_text", step.optString("chinese_text"))));
                }
                packages.put(new JSONObject().put("packageId", question.optString("questionId")).put("packageTitle", question.optString("question"))
                        .put("packageName", question.optString("questionPackName")).put("totalCount", lines.length()).put("list", lines));
            }
            return new JSONArray().put(new JSONObject().put("thirdCourseSectionId", homework.optString("homeworkId"))
                    .put("thirdLevelCourseSectionName", homework.optString("sectionName")).put("list", packages));
        });
        // 待发布的纸质口算 (questionType 40) 的内容: 班级、老师、时间和练习册的页码、说明 (ocrInfo)
        StandInServer.route("/teacher/offline-oral-homework-detail", request -> {
            JSONObject homework = homework(request);
            return new JSONObject().put("className", homework.optString("className")).put("teacherName", homework.optString("teacherName"))
                    .put("publishTime", homework.optLong("pubTime")).put("pubTime", homework.optLong("pubTime"))
                    .put("endTime", homework.optLong("endTime")).put("subject", homework.optString("subject"))
                    .put("homeworkType", homework.optString("homeworkType")).put("questionType", homework.optString("questionType"))
                    .put("questionCnt", questions(homework).size()).put("ocrInfo", homework.optJSONObject("ocrInfo"));
        });
        StandInServer.route("/teacher/homework-new/delete-homework", request -> {
            if (request.param("homeworkId", "").isEmpty() && !request.param("gatherId", "").isEmpty()) {
                return deleteGather(request);
            }
            JSONObject homework = homework(request);
            if (!homework.optString("teacherId").equals(request.token())) {
                throw new StandInServer.ApiError(10002, "只能删除自己布置的练习");
            }
            Store.table("homeworks").remove(homework);
            return new JSONObject();
        });
        // 删除周报 (homeworkType 9): 按它的 weeklyReportId
        StandInServer.route("/teacher/delete-weekly-report", request -> {
            JSONObject report = Store.find("homeworks", "weeklyReportId", request.param("weeklyReportId", ""));
            if (report == null || !report.optString("teacherId").equals(request.token())) {
                throw new StandInServer.ApiError(10002, "周报不存在");
            }
            Store.table("homeworks").remove(report);
            return new JSONObject();
        });
        StandInServer.route("/teacher/homework-remark", request -> {
            JSONObject homework = homework(request);
            if (!homework.optString("teacherId").equals(request.token())) {
                throw new StandInServer.ApiError(10002, "只能给自己布置的练习写备注");
            }
            homework.put("remark", request.param("remarkEdit", ""));
            return new JSONObject();
        });
        // 备注名: 老师给学生起的名字, 每位老师各自一份
        StandInServer.route("/teacher/user-new/remark-name-list", request ->
                new JSONObject().put("list", StandInServer.array(Store.where("remarkNames", "teacherId", request.token()))));
        StandInServer.route("/teacher/user-new/edit-remark-name", request -> {
            String studentId = request.param("studentId", "");
            if (Store.find("students", "studentId", studentId) == null) {
                throw new StandInServer.ApiError(10002, "学生不存在");
            }
            JSONObject row = null;
            for (JSONObject remark : Store.where("remarkNames", "teacherId", request.token())) {
                row = remark.optString("studentId").equals(studentId) ? remark : row;
            }
            if (row == null) {
                row = new JSONObject().put("teacherId", request.token()).put("studentId", studentId);
                Store.table("remarkNames").add(row);
            }
            row.put("remarkName", request.param("remarkName", ""));
            return new JSONObject();
        });
        // 再次布置: 同一份练习的题目布置给所选班级, 每班一份新练习
        // 英语配音的再次布置 (reuse-homework) 带着同样的参数, 答同样的内容
        StandInServer.Handler reuse = request -> {
            JSONObject homework = homework(request);
            JSONArray classIds = new JSONArray(request.param("classIds", "[]"));
            if (classIds.length() == 0) {
                throw new StandInServer.ApiError(10002, "请选择班级");
            }
            long now = System.currentTimeMillis() / 1000;
            long pubTime = Long.parseLong(request.param("pubTime", "-1"));
            JSONArray list = new JSONArray();
            JSONArray classes = new JSONArray();
            JSONObject copy = null;
            for (int i = 0; i < classIds.length(); i++) {
                JSONObject classRow = Store.find("classes", "classId", classIds.getString(i));
                if (classRow == null) {
                    throw new StandInServer.ApiError(10002, "班级不存在");
                }
                copy = Store.copy(homework).put("homeworkId", Store.nextId()).put("classId", classRow.getString("classId"))
                        .put("className", classRow.getString("className")).put("teacherId", request.token())
                        .put("startTime", pubTime < 0 ? now : pubTime).put("pubTime", pubTime < 0 ? now : pubTime)
                        .put("createTime", now).put("endTime", Long.parseLong(request.param("endTime", "-1")))
                        .put("homeworkName", request.param("homeworkName", homework.optString("homeworkName")))
                        .put("rankStatus", request.param("rankStatus", "0")).put("remark", "");
                Store.table("homeworks").add(copy);
                for (JSONObject question : questions(homework)) {
                    Store.table("homeworkQuestions").add(Store.copy(question).put("homeworkId", copy.getString("homeworkId")));
                }
                list.put(new JSONObject().put("homeworkId", copy.getString("homeworkId")).put("classId", classRow.getString("classId"))
                        .put("className", classRow.getString("className")));
                classes.put(Store.copy(classRow));
            }
            return new JSONObject().put("homeworkId", copy.getString("homeworkId")).put("className", copy.getString("className"))
                    .put("successNotice", "布置练习成功").put("homeworkList", list).put("classInfo", classes);
        };
        StandInServer.route("/teacher/reuse-assign", reuse);
        StandInServer.route("/teacher/reuse-homework", reuse);
        // 练习册 (homeworkType 1): 一行代表练习册, 其中的练习带着它的 gatherId
        StandInServer.route("/teacher/gather-homework-list", request -> {
            long last = Long.parseLong(request.param("lastID", "0"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject homework : Store.where("homeworks", "gatherId", request.param("gatherId", ""))) {
                if (homework.optInt("homeworkType") != 1 && homework.optString("teacherId").equals(request.token())
                        && (last == 0 || homework.getLong("homeworkId") < last)) {
                    rows.add(listRow(homework));
                }
            }
            rows.sort((a, b) -> Long.compare(b.optLong("homeworkId"), a.optLong("homeworkId")));
            return new JSONObject().put("list", StandInServer.array(rows.subList(0, Math.min(10, rows.size()))))
                    .put("hasMore", rows.size() > 10);
        });
        StandInServer.route("/teacher/delete-gather", ResultsArea::deleteGather);
        // 模拟考试 (homeworkType 3): 考试时间内作答, 交卷的分数在 "examAnswers"
        StandInServer.Handler examDetail = request -> {
            JSONObject exam = Store.find("homeworks", "examId", request.param("examId", ""));
            if (exam == null) {
                throw new StandInServer.ApiError(10002, "试卷不存在");
            }
            List<JSONObject> students = Store.where("students", "classId", exam.optString("classId"));
            JSONArray submitted = new JSONArray();
            JSONArray resit = new JSONArray();
            JSONArray absent = new JSONArray();
            int scoreSum = 0;
            int rateSum = 0;
            for (JSONObject student : students) {
                JSONObject answer = null;
                for (JSONObject row : Store.where("examAnswers", "examId", exam.optString("examId"))) {
                    answer = row.optString("studentId").equals(student.optString("studentId")) ? row : answer;
                }
                JSONObject item = new JSONObject().put("studentId", student.optString("studentId"))
                        .put("userName", student.optString("studentName")).put("headPhoto", "");
                if (answer == null) {
                    absent.put(item);
                } else if (answer.optLong("submitTime") > exam.optLong("examEndTime")) {
                    // 考试结束后才交卷的是补考, 单列, 不计入平均
                    resit.put(item.put("orderId", resit.length() + 1).put("totalScore", answer.optString("totalScore"))
                            .put("rightRate", answer.optString("rightRate")).put("spendTime", answer.optLong("spendTime")));
                } else {
                    scoreSum += answer.optInt("totalScore");
                    rateSum += answer.optInt("rightRate");
                    submitted.put(item.put("orderId", submitted.length() + 1).put("totalScore", answer.optString("totalScore"))
                            .put("rightRate", answer.optString("rightRate")).put("spendTime", answer.optLong("spendTime")));
                }
            }
            int n = Math.max(1, submitted.length());
            return new JSONObject().put("status", examStatus(exam)).put("title", exam.optString("examTitle"))
                    .put("className", exam.optString("className")).put("subjectType", exam.optString("subjectType"))
                    .put("startTime", exam.optLong("examStartTime")).put("examTime", exam.optLong("examStartTime"))
                    .put("examEndTime", exam.optLong("examEndTime")).put("duration", exam.optInt("timeLimit"))
                    .put("totalCount", students.size()).put("studentNum", students.size())
                    .put("submitCount", submitted.length()).put("completedCount", submitted.length())
                    .put("submitStudentNum", submitted.length()).put("questionNum", exam.optString("questionNum"))
                    .put("examStatus", examStatus(exam)).put("subject", exam.optString("subject"))
                    .put("notInvolvedStudentNum", absent.length()).put("avgTotalScore", scoreSum / n).put("avgRightRate", rateSum / n)
                    .put("submitStudentList", submitted).put("notInvolvedStudentList", absent)
                    .put("resitStudentList", resit).put("resitCount", resit.length()).put("resitStudentNum", resit.length())
                    .put("doingStudentList", new JSONArray());
        };
        StandInServer.route("/teacher/examination-detail", examDetail);
        // 英语考试 (questionType 45) 的结果统计读同样的考试详情
        StandInServer.route("/teacher/exam/get-exam-detail", examDetail);
        // 英语考试的答题统计: 试卷的每道题和交卷学生答对它的比例 (rate)
        StandInServer.route("/teacher/exam/exam-result-by-questions", request -> {
            JSONObject exam = exam(request);
            JSONArray list = new JSONArray();
            for (JSONObject question : questions(exam)) {
                list.put(choiceItem(question).put("rate", examRate(exam, question)).put("showIndex", true)
                        .put("paperQuestionNo", question.optInt("questionNo")).put("questionScore", question.optInt("questionScore")));
            }
            return list;
        });
        // 语文考试的答题统计: 按题型分组的题号和交卷学生答对的比例
        StandInServer.route("/teacher/exam/get-exam-stats", request -> {
            JSONObject exam = exam(request);
            JSONArray types = new JSONArray();
            for (JSONObject question : questions(exam)) {
                JSONObject type = types.length() == 0 ? null : types.getJSONObject(types.length() - 1);
                if (type == null || !type.optString("typeTitle").equals(question.optString("typeTitle"))) {
                    type = new JSONObject().put("typeTitle", question.optString("typeTitle")).put("questionList", new JSONArray());
                    types.put(type);
                }
                type.getJSONArray("questionList").put(new JSONObject().put("questionId", question.optString("questionId"))
                        .put("questionNo", String.valueOf(question.optInt("questionNo"))).put("questionType", question.optInt("questionType"))
                        .put("rightRate", examRate(exam, question)));
            }
            return new JSONObject().put("typeList", types);
        });
        // 英语考试一名学生的试卷: 得分、正确率、用时, 每道题她的答案和对错
        StandInServer.route("/teacher/exam/exam-result-by-student", request -> {
            JSONObject exam = exam(request);
            JSONObject answer = examAnswer(exam, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生没有参加考试");
            }
            JSONArray list = new JSONArray();
            JSONArray types = new JSONArray();
            for (JSONObject question : questions(exam)) {
                JSONObject item = choiceItem(question).put("isRight", right(question, answer) ? "Y" : "N")
                        .put("answer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId"))))
                        .put("paperQuestionNo", String.valueOf(question.optInt("questionNo"))).put("fullScore", question.optString("questionScore"))
                        .put("score", right(question, answer) ? question.optInt("questionScore") : 0);
                list.put(item);
                // 语文考试按题型分组 (questionByTypes)
                JSONObject type = types.length() == 0 ? null : types.getJSONObject(types.length() - 1);
                if (type == null || !type.optString("typeTitle").equals(question.optString("typeTitle"))) {
                    type = new JSONObject().put("questionTypes", question.optString("questionType")).put("typeTitle", question.optString("typeTitle"))
                            .put("subQuestionList", new JSONArray());
                    types.put(type);
                }
                type.getJSONArray("subQuestionList").put(item);
            }
            return new JSONObject().put("questionByTypes", types).put("answerTime", answer.optLong("spendTime")).put("rightRate", answer.optInt("rightRate"))
                    .put("totalScore", answer.optInt("totalScore")).put("questionList", list);
        });
        // 英语考试一道题的答题分布: 选了每个选项的学生 (name 为所选, percent 为占交卷学生的比例) 和题目本身 (questionInfo)
        StandInServer.route("/teacher/en-exam-question-detail", request -> {
            JSONObject exam = Store.find("homeworks", "examId", request.param("homeworkId", ""));
            JSONObject question = exam == null ? null : Store.find("homeworkQuestions", "questionId", request.param("questionId", ""));
            if (question == null || !question.optString("homeworkId").equals(exam.optString("homeworkId"))) {
                throw new StandInServer.ApiError(10002, "题目不存在");
            }
            return distribution(question, Store.where("examAnswers", "examId", exam.optString("examId")))
                    .put("questionInfo", choiceItem(question).put("rate", examRate(exam, question)));
        });
        // 练习一道题的答题分布 (薄弱题打开的题): 同上, 从交了的学生的答案
        StandInServer.route("/teacher/homework-new/homework-question-result", request -> {
            JSONObject homework = homework(request);
            JSONObject question = homeworkQuestion(homework, request.param("questionId", ""));
            return distribution(question, Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId")));
        });
        // 一名学生的考试作答: 试卷的每道题, 她的答案和对错 (examAnswers 的 answers), 答对的题数
        StandInServer.route("/teacher/math-exam-student-detail", request -> {
            JSONObject exam = Store.find("homeworks", "examId", request.param("examId", ""));
            JSONObject answer = null;
            for (JSONObject row : exam == null ? new ArrayList<JSONObject>() : Store.where("examAnswers", "examId", exam.optString("examId"))) {
                answer = row.optString("studentId").equals(request.param("studentId", "")) ? row : answer;
            }
            if (answer == null || !answer.has("answers")) {
                throw new StandInServer.ApiError(10002, "该学生没有参加考试");
            }
            JSONArray list = new JSONArray();
            int right = 0;
            for (JSONObject question : questions(exam)) {
                right += right(question, answer) ? 1 : 0;
                list.put(choiceItem(question).put("isRight", right(question, answer) ? "Y" : "N")
                        .put("answer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId")))));
            }
            return new JSONObject().put("examRightCount", right).put("examQuestionList", list);
        });
        StandInServer.route("/teacher/exam/delete-exam", request -> {
            JSONObject exam = Store.find("homeworks", "examId", request.param("examId", ""));
            if (exam == null || !exam.optString("teacherId").equals(request.token())) {
                throw new StandInServer.ApiError(10002, "试卷不存在");
            }
            if (examStatus(exam) != 1) {
                throw new StandInServer.ApiError(10002, "进行中和已结束的活动不可以删除");
            }
            Store.table("homeworks").remove(exam);
            return new JSONObject();
        });
        // 重名学生: 老师选中的重名账号移出班级 (学生号以逗号隔开)
        StandInServer.route("/teacher/delete-student", request -> {
            List<String> ids = Arrays.asList(request.param("builder", "").split(","));
            List<JSONObject> removed = new ArrayList<>();
            for (JSONObject student : ownClassStudents(request)) {
                if (ids.contains(student.optString("studentId"))) {
                    removed.add(student);
                }
            }
            if (removed.isEmpty()) {
                throw new StandInServer.ApiError(10002, "请选择要移除的学生");
            }
            Store.table("students").removeAll(removed);
            return new JSONObject();
        });
        // 没确认的学生: 提醒过的记下 noticed, 之后不再列出
        StandInServer.route("/teacher/notice-student", request -> {
            JSONArray items = new JSONArray(request.param("duplicateNameItems", "[]"));
            List<JSONObject> students = ownClassStudents(request);
            for (int i = 0; i < items.length(); i++) {
                for (JSONObject student : students) {
                    if (student.optString("studentId").equals(items.getJSONObject(i).optString("studentId"))) {
                        student.put("noticed", true);
                    }
                }
            }
            return new JSONObject();
        });
        // 课堂讲题: 老师扫电脑上的码 (cyvorio 开头), 确认后电脑以这位老师登录讲这份练习, 取消则作废; 登录过的码过期 (60001)
        StandInServer.route("/teacher/pc/scan-qr-code", request -> {
            JSONObject login = Store.find("pcLogins", "uuid", request.param("uuid", ""));
            if (login != null && (login.has("homeworkId") || login.has("primaryId"))) {
                throw new StandInServer.ApiError(60001, "二维码已过期");
            }
            if (login == null) {
                Store.table("pcLogins").add(new JSONObject().put("uuid", request.param("uuid", "")).put("teacherId", request.token()));
            }
            return new JSONObject();
        });
        StandInServer.route("/teacher/pc/confirm-qr-code-login", request -> {
            JSONObject login = Store.find("pcLogins", "uuid", request.param("uuid", ""));
            if (login == null || !login.optString("teacherId").equals(request.token()) || login.has("homeworkId") || login.has("primaryId")) {
                throw new StandInServer.ApiError(60001, "二维码已过期");
            }
            // 资源页扫的码: 电脑的网页版下载这份资源 (action, primaryId); 否则讲这份练习
            if (request.param("primaryId") != null) {
                login.put("action", request.param("action", "")).put("primaryId", request.param("primaryId"));
            } else {
                login.put("homeworkId", homework(request).optString("homeworkId"));
            }
            return new JSONObject();
        });
        StandInServer.route("/teacher/pc/cancel-qr-code-login", request -> {
            JSONObject login = Store.find("pcLogins", "uuid", request.param("uuid", ""));
            if (login != null && !login.has("homeworkId") && !login.has("primaryId")) {
                Store.table("pcLogins").remove(login);
            }
            return new JSONObject();
        });
        StandInServer.Handler submitInfo = ResultsArea::submitInfo;
        StandInServer.route("/teacher/homework-new/homework-submit-result", submitInfo);
        StandInServer.route("/teacher/subject-submit-info", submitInfo);
        StandInServer.route("/teacher/poem-submit-info", submitInfo);
        StandInServer.route("/teacher/exercise-submit-info", submitInfo);
        StandInServer.route("/teacher/paper-oral-submit-info", submitInfo);
        StandInServer.route("/teacher/match-new/homework-submit-result", submitInfo);
        // 纸质口算的学情: 每个知识点 (题目的 knowId, knowledge) 交了的学生答对的比例、有错的人数和题数, 以及全对、未全对、未交的人数
        StandInServer.route("/teacher/homework-new/ocr-learning-analysis", request -> {
            JSONObject homework = homework(request);
            List<JSONObject> students = Store.where("students", "classId", homework.optString("classId"));
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            int fullMarks = 0;
            for (JSONObject answer : answers) {
                fullMarks += studentRate(homework, answer) == 100 ? 1 : 0;
            }
            JSONArray list = new JSONArray();
            for (JSONObject question : questions(homework)) {
                JSONObject point = null;
                for (int i = 0; i < list.length(); i++) {
                    point = list.getJSONObject(i).optString("knowId").equals(question.optString("knowId")) ? list.getJSONObject(i) : point;
                }
                if (point == null) {
                    point = new JSONObject().put("knowId", question.optInt("knowId")).put("knowledgeName", question.optString("knowledge"))
                            .put("questionCount", 0);
                    list.put(point);
                }
                point.put("questionCount", point.getInt("questionCount") + 1);
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject point = list.getJSONObject(i);
                int right = 0;
                int total = 0;
                int wrongStudents = 0;
                for (JSONObject answer : answers) {
                    boolean wrong = false;
                    for (JSONObject question : questions(homework)) {
                        if (question.optInt("knowId") == point.getInt("knowId")) {
                            total++;
                            right += right(question, answer) ? 1 : 0;
                            wrong |= !right(question, answer);
                        }
                    }
                    wrongStudents += wrong ? 1 : 0;
                }
                point.put("masterPercent", total == 0 ? 0 : right * 100 / total).put("studentCount", wrongStudents);
            }
            return new JSONObject().put("totalCount", students.size()).put("knowledgeCount", list.length()).put("showCount", list.length())
                    .put("fullMarksCount", fullMarks).put("notFullMarksCount", answers.size() - fullMarks)
                    .put("unsubmittedCount", students.size() - answers.size()).put("list", list);
        });
        // 学情分析的针对性口算练习: 题库里属于班上有人做错的知识点 (knowId) 的题; questionCount 为 -1 (或超出) 时全部, 否则前这么多道
        StandInServer.route("/teacher/ocr-preview", request -> {
            JSONObject homework = homework(request);
            List<String> missed = new ArrayList<>();
            for (JSONObject question : questions(homework)) {
                for (JSONObject answer : Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"))) {
                    if (!right(question, answer) && question.has("knowId")) {
                        missed.add(question.optString("knowId"));
                    }
                }
            }
            List<JSONObject> pool = new ArrayList<>();
            for (JSONObject question : Store.table("questions")) {
                if (question.has("knowId") && missed.contains(question.optString("knowId"))) {
                    pool.add(question);
                }
            }
            int count = Integer.parseInt(request.param("questionCount", "-1"));
            count = count < 1 || count > pool.size() ? pool.size() : count;
            JSONArray list = new JSONArray();
            for (JSONObject question : pool.subList(0, count)) {
                list.put(AssignArea.previewed(question));
            }
            return new JSONObject().put("homeworkName", homework.optString("homeworkName") + " 针对性练习").put("totalCount", pool.size())
                    .put("minCount", Math.min(1, pool.size())).put("maxCount", pool.size()).put("step", 1).put("questionNum", count)
                    .put("questionList", list);
        });
        // 一个知识点 (items2 为 knowId) 上做错的学生和题目 (items 为练习)
        StandInServer.route("/teacher/error-overview", request -> {
            JSONObject homework = Store.find("homeworks", "homeworkId", request.param("items", ""));
            if (homework == null) {
                throw new StandInServer.ApiError(10002, "练习不存在");
            }
            JSONArray studentList = new JSONArray();
            JSONArray questionList = new JSONArray();
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            for (JSONObject question : questions(homework)) {
                if (!question.optString("knowId").equals(request.param("items2", ""))) {
                    continue;
                }
                int wrong = 0;
                for (JSONObject answer : answers) {
                    wrong += right(question, answer) ? 0 : 1;
                }
                if (wrong > 0) {
                    questionList.put(new JSONObject().put("ocrQuestionId", question.optInt("questionId")).put("question", question.optString("question"))
                            .put("questionType", question.optInt("questionType")).put("errorStudentCount", wrong));
                }
            }
            for (JSONObject answer : answers) {
                int wrong = 0;
                for (JSONObject question : questions(homework)) {
                    wrong += question.optString("knowId").equals(request.param("items2", "")) && !right(question, answer) ? 1 : 0;
                }
                JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
                if (wrong > 0 && student != null) {
                    studentList.put(new JSONObject().put("studentId", student.optInt("studentId")).put("studentName", student.optString("studentName"))
                            .put("headPhoto", "").put("errorQuestionCount", wrong));
                }
            }
            return new JSONObject().put("studentCount", studentList.length()).put("errorQuestionCount", questionList.length())
                    .put("studentList", studentList).put("questionList", questionList);
        });
        // 知识点上的一道错题 (objects 为题, objects2 为练习): 做错它的学生和各人的答案
        StandInServer.route("/teacher/error-overview-question", request -> {
            JSONObject homework = Store.find("homeworks", "homeworkId", request.param("objects2", ""));
            JSONObject question = Store.find("homeworkQuestions", "questionId", request.param("objects", ""));
            if (homework == null || question == null || !question.optString("homeworkId").equals(homework.optString("homeworkId"))) {
                throw new StandInServer.ApiError(10002, "题目不存在");
            }
            JSONArray list = new JSONArray();
            for (JSONObject answer : Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"))) {
                JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
                if (!right(question, answer) && student != null) {
                    list.put(new JSONObject().put("studentName", student.optString("studentName")).put("headPhoto", "")
                            .put("content", question.optString("question")).put("rightAnswer", question.optString("rightAnswer"))
                            .put("studentAnswer", new JSONArray().put(new JSONObject().put("blank_id", 1)
                                    .put("content", answer.getJSONObject("answers").optString(question.optString("questionId")))).toString()));
                }
            }
            return new JSONObject().put("errorCount", list.length()).put("list", list);
        });
        // 一名学生在知识点 (items3) 上做错的题 (items 为学生, items2 为练习)
        StandInServer.route("/teacher/error-overview-student", request -> {
            JSONObject homework = Store.find("homeworks", "homeworkId", request.param("items2", ""));
            JSONObject answer = homework == null ? null : answer(homework, request.param("items", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONArray list = new JSONArray();
            for (JSONObject question : questions(homework)) {
                if (question.optString("knowId").equals(request.param("items3", "")) && !right(question, answer)) {
                    list.put(questionItem(question).put("knowPointId", question.optString("knowId")).put("rightAnswer", question.optString("rightAnswer"))
                            .put("studentAnswer", new JSONArray().put(new JSONObject().put("blank_id", 1)
                                    .put("content", answer.getJSONObject("answers").optString(question.optString("questionId")))).toString()));
                }
            }
            return new JSONObject().put("questionCount", list.length()).put("questionList", list);
        });
        // 纸质口算一名学生的批改: 她拍的每页 (pictures) 和页上每道题的框 (图片宽高的几分之几)、对错和题目, 以及对、错、漏的题数;
        // 按拍照检查的协议 DES 加密
        StandInServer.route("/teacher/homework-new/ocr-homework-result-student", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            List<JSONObject> questions = questions(homework);
            JSONArray pages = new JSONArray();
            int right = 0;
            JSONArray pictures = answer.optJSONArray("pictures") == null ? new JSONArray() : answer.getJSONArray("pictures");
            for (int p = 0; p < pictures.length(); p++) {
                JSONArray boxes = new JSONArray();
                int pageRight = 0;
                // 这页的 id 在这份练习里只属于它: 学生 id 和页码 (从 1 数), 改判时按它找到这名学生
                int imgId = answer.getInt("studentId") * 100 + p + 1;
                for (int i = 0; i < questions.size(); i++) {
                    JSONObject question = questions.get(i);
                    boolean correct = boxRight(question, answer, imgId);
                    pageRight += correct ? 1 : 0;
                    boxes.put(new JSONObject().put("pos", new JSONArray().put(0.1).put((double) i / questions.size()).put(0.9)
                                    .put((double) (i + 1) / questions.size())).put("answer", correct ? 1 : 0)
                            .put("content", new JSONObject().put("data", question.optString("question")
                                    + answer.getJSONObject("answers").optString(question.optString("questionId")))
                                    .put("rightAnswer", question.optString("rightAnswer"))));
                }
                right += pageRight;
                String url = StandInServer.fileUrl(pictures.getString(p));
                pages.put(new JSONObject().put("imgId", imgId).put("totalCount", questions.size()).put("rightCount", pageRight)
                        .put("picUrl", url).put("picUrlMini", url).put("pageNo", String.valueOf(p + 1)).put("isFeedback", 0).put("result", boxes));
            }
            int total = questions.size() * pictures.length();
            String submitted = new java.text.SimpleDateFormat("MM-dd HH:mm").format(answer.optLong("submitTime") * 1000L);
            return des("KEY_HEAD", new JSONObject().put("totalQuestionCount", total).put("correctQuestionCount", right)
                    .put("errorQuestionCount", total - right).put("missedCount", 0).put("pages", pictures.length())
                    .put("rightRate", String.valueOf(total == 0 ? 0 : right * 100 / total)).put("submitTime", submitted)
                    .put("submittedOnTime", onTime(homework, answer) == 1).put("onTime", onTime(homework, answer)).put("ocrResult", pages));
        });
        // 老师把一页 (imgId) 上的一个框 (j) 改判为对: 记进她的作答的 changedRight (这页 id/题号), 这页上此后算对
        StandInServer.route("/teacher/ocr-homework/change-check-result", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, String.valueOf(request.intParam("imgId", 0) / 100));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "没有这一页");
            }
            List<JSONObject> questions = questions(homework);
            if (!answer.has("changedRight")) {
                answer.put("changedRight", new JSONObject());
            }
            answer.getJSONObject("changedRight").put(request.param("imgId", "") + "/"
                    + questions.get(boxIndex(request.param("j", "[]"), questions.size())).optString("questionId"), 1);
            return new JSONObject();
        });
        // 英语配音 (47) 的概览另有视频、知识点和置顶的学生
        StandInServer.route("/teacher/english-homework-statistics/homework-submit-result-for-daily-homework", request -> {
            JSONObject data = (JSONObject) submitInfo(request);
            JSONObject homework = homework(request);
            // 情景对话 (38) 的概览是交了的学生的平均得分
            data.put("averageScore", data.optInt("rightRate"));
            // 英语的题目统计按题型分组 (answerData 为数组: 每个题型一组, 组里是所在课时的题和答对的比例)
            JSONArray groups = new JSONArray();
            for (JSONObject question : questions(homework)) {
                JSONObject group = groups.length() == 0 ? null : groups.getJSONObject(groups.length() - 1);
                if (group == null || !group.optString("questionType").equals(question.optString("questionType"))) {
                    group = new JSONObject().put("questionType", question.optString("questionType")).put("knowledge", question.optString("knowledge"))
                            .put("thirdLevelCourseSectionName", homework.optString("sectionName"))
                            .put("list", new JSONArray().put(new JSONObject().put("subGroupName", homework.optString("sectionName")).put("list", new JSONArray())));
                    groups.put(group);
                }
                group.getJSONArray("list").getJSONObject(0).getJSONArray("list").put(questionItem(question)
                        .put("orderIndex", String.valueOf(question.optInt("questionNo"))).put("rightRate", questionRate(homework, question)));
            }
            data.put("answerData", groups);
            if ("47".equals(homework.optString("questionType"))) {
                JSONArray list = data.getJSONObject("submitData").getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    item.put("sticky", item.optString("studentId").equals(homework.optString("stickStudentId")) ? "1" : "0");
                }
                JSONObject video = video(homework);
                data.put("videoName", video.optString("videoName")).put("videoUrl", video.optString("videoUrl"))
                        .put("coverUrl", video.optString("videoCoverImg")).put("videoCoverImg", video.optString("videoCoverImg"))
                        .put("knowledges", video.optJSONArray("knowledges")).put("notificationStatus", 0)
                        .put("difficulty", video.optString("difficulty")).put("totalTimes", video.optString("totalTimes"))
                        .put("assignHomeworkCoin", homework.optString("assignHomeworkCoin", "0"))
                        .put("assignHomeworkCoinMax", homework.optString("assignHomeworkCoinMax", "0"))
                        .put("coinMax", homework.optString("assignHomeworkCoinMax", "0"))
                        .put("assignHomeworkCoinStatus", homework.optInt("assignHomeworkCoinStatus"));
            }
            return data;
        });
        // 情景对话一名学生读一个角色 (roles): 对话的每一句 (题目为英文、中文和角色), 她读的那个角色的句子标着 isMine 和得分
        StandInServer.route("/teacher/en-role-student-details", request -> {
            JSONObject homework = Store.find("homeworks", "homeworkId", request.param("homeWorkId", ""));
            JSONObject answer = homework == null ? null : answer(homework, request.param("studentId", ""));
            JSONObject question = Store.find("homeworkQuestions", "questionId", request.param("questionPackageId", ""));
            if (answer == null || question == null || !question.optString("homeworkId").equals(homework.optString("homeworkId"))) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
            JSONArray lines = new JSONArray();
            for (int i = 0; i < question.getJSONArray("steps").length(); i++) {
                JSONObject step = question.getJSONArray("steps").getJSONObject(i);
                boolean mine = step.optString("role").equals(request.param("roles", ""));
                lines.put(new JSONObject().put("question", new JSONObject().put("english_read", step.optString("english_read"))
                                .put("chinese_text", step.optString("chinese_text")).put("role", step.optString("role")).toString())
                        .put("questionId", step.optString("questionId")).put("userName", mine ? student.optString("studentName") : "")
                        .put("avatar", "").put("isMine", mine).put("score", mine ? answer.getJSONObject("scores").optInt(step.optString("questionId")) : 0)
                        .put("answer", "").put("studentId", answer.optString("studentId")).put("homeworkId", homework.optString("homeworkId")));
            }
            return new JSONObject().put("answerData", lines).put("shareInfo", new JSONObject().put("url", "")
                    .put("title", question.optString("question")).put("desc", student.optString("studentName")));
        });
        // 布置练习得金币: 可领取 (1) 时领到老师的金币里, 之后是已领取 (2)
        StandInServer.route("/teacher/homework-new/send-assign-homework-coin", request -> {
            JSONObject homework = homework(request);
            if (!homework.optString("teacherId").equals(request.token()) || homework.optInt("assignHomeworkCoinStatus") != 1) {
                throw new StandInServer.ApiError(10002, "没有可领取的金币");
            }
            homework.put("assignHomeworkCoinStatus", 2);
            JSONObject user = AccountArea.user(request);
            user.put("coin", user.optInt("coin") + homework.optInt("assignHomeworkCoin"));
            return new JSONObject().put("assignHomeworkCoin", homework.optString("assignHomeworkCoin"))
                    .put("assignHomeworkCoinStatus", 2);
        });
        // 配音置顶 (operateType 1) 或取消 (2): 每份练习置顶一名交了的学生
        StandInServer.route("/teacher/english-homework-statistics/stick-top-student-homework", request -> {
            JSONObject homework = homework(request);
            String studentId = request.param("studentId", "");
            if (answer(homework, studentId) == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            homework.put("stickStudentId", "1".equals(request.param("operateType", "")) ? studentId : "");
            return new JSONObject();
        });
        // 语文听写 (homeworkType 12) 的概览另有听写设置: 每词播放次数和间隔秒数
        // 待发布的听写另列出听写的词, 按所在课时 (courseSectionList, 每个课时的题)
        StandInServer.route("/teacher/chinese-homework/get-dictation-homework-detail-by-type", request -> {
            JSONObject homework = homework(request);
            JSONArray sections = new JSONArray();
            for (JSONObject question : questions(homework)) {
                JSONObject section = null;
                for (int i = 0; i < sections.length(); i++) {
                    section = sections.getJSONObject(i).optString("courseSectionId").equals(question.optString("courseSectionId")) ? sections.getJSONObject(i) : section;
                }
                if (section == null) {
                    JSONObject place = Store.find("sections", "courseSectionId", question.optString("courseSectionId"));
                    String name = place == null ? homework.optString("sectionName") : place.optString("sectionName");
                    // 课时下的题 (questionList) 和交了的学生答对各题的比例 (answerData, 如概览的题目统计所读)
                    section = new JSONObject().put("courseSectionId", question.optString("courseSectionId")).put("sectionName", name)
                            .put("courseSectionName", name).put("courseName", name).put("questionList", new JSONArray())
                            .put("answerData", new JSONArray().put(new JSONObject().put("sectionName", name).put("questionList", new JSONArray())));
                    sections.put(section);
                }
                section.getJSONArray("questionList").put(questionItem(question));
                section.getJSONArray("answerData").getJSONObject(0).getJSONArray("questionList")
                        .put(questionItem(question).put("rightRate", questionRate(homework, question)));
            }
            return ((JSONObject) submitInfo(request)).put("featureParams", homework.optJSONObject("featureParams"))
                    .put("homeworkType", homework.optInt("homeworkType")).put("classId", homework.optString("classId"))
                    .put("questionCnt", questions(homework).size()).put("courseSectionList", sections);
        });
        // 语文听写一名学生的作答: 听写的词 (各题的正确答案) 和她交的听写纸照片 (pictures, 图片网址的 JSON 数组文字)
        StandInServer.route("/teacher/chinese-homework/dictation-homework-result-by-student", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONArray words = new JSONArray();
            for (JSONObject question : questions(homework)) {
                words.put(question.optString("rightAnswer"));
            }
            JSONArray pictures = new JSONArray();
            for (int i = 0; answer.has("pictures") && i < answer.getJSONArray("pictures").length(); i++) {
                pictures.put(StandInServer.fileUrl(answer.getJSONArray("pictures").getString(i)));
            }
            return new JSONObject().put("questionContent", words).put("picUrl", pictures.toString());
        });
        // AI 课练习的概览: 一键提醒的状态在这里叫 remindStatus, 课时数 (练习的 questionNum) 叫 lessonCount
        StandInServer.route("/teacher/chinese-homework/get-homework-detail-by-type", request -> {
            JSONObject data = (JSONObject) submitInfo(request);
            JSONObject submitData = data.getJSONObject("submitData");
            return data.put("submitData", submitData.put("remindStatus", submitData.getInt("urgeAllStatus")))
                    .put("lessonCount", homework(request).optInt("questionNum"));
        });
        // AI 课的学情: 各课时 (题的环节 cellId 所在的 aiNodes) 的正确率 (rightRate, 掌握度 masterDegree 同它) 和平均用时
        // (交了的学生的用时按题数分到课时); 没全对的题, 有环节的以环节的形式 (questionInfo)
        StandInServer.route("/teacher/ai-analysis", request -> {
            JSONObject homework = homework(request);
            JSONArray wrong = new JSONArray();
            Map<String, JSONObject> nodes = new LinkedHashMap<>();
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            long spent = 0;
            for (JSONObject answer : answers) {
                spent += answer.optLong("spendTime") / answers.size();
            }
            List<JSONObject> questions = questions(homework);
            for (JSONObject question : questions) {
                int rate = questionRate(homework, question);
                JSONObject cell = Store.find("aiCells", "cellId", question.optString("cellId"));
                if (rate < 100) {
                    wrong.put(cell == null ? questionItem(question).put("rightRate", rate) : Store.copy(cell).put("rightRate", rate));
                }
                if (cell != null) {
                    if (!nodes.containsKey(cell.optString("nodeId"))) {
                        nodes.put(cell.optString("nodeId"), Store.copy(Store.find("aiNodes", "nodeId", cell.optString("nodeId")))
                                .put("count", 0).put("rateSum", 0).put("avgSpendTime", 0));
                    }
                    JSONObject node = nodes.get(cell.optString("nodeId"));
                    node.put("count", node.getInt("count") + 1).put("rateSum", node.getInt("rateSum") + rate)
                            .put("avgSpendTime", node.getLong("avgSpendTime") + spent / questions.size());
                    node.put("rightRate", node.getInt("rateSum") / node.getInt("count")).put("masterDegree", node.getInt("rateSum") / node.getInt("count"));
                }
            }
            return new JSONObject().put("nodeList", new JSONArray(nodes.values())).put("wrongQuestionList", wrong);
        });
        // AI 课一名学生的错题记录: 她做错了题的课时 (aiNodes), 按单元归组; 每课时她的一次作答 (frequency) 和那次的环节
        // (cellList: 她的答案 historyAnswer, 对错 isRight Y/N); cellInfoList 是这些环节的题. 练习的题 (homeworkQuestions) 各指着它的环节 (cellId)
        StandInServer.route("/teacher/ai-class/student-statistics-info", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONArray sections = new JSONArray();
            JSONArray cells = new JSONArray();
            Map<String, JSONObject> nodes = new LinkedHashMap<>();
            for (JSONObject question : questions(homework)) {
                JSONObject cell = Store.find("aiCells", "cellId", question.optString("cellId"));
                if (cell == null) {
                    continue;
                }
                JSONObject node = nodes.get(cell.optString("nodeId"));
                if (node == null) {
                    JSONObject lesson = Store.find("aiNodes", "nodeId", cell.optString("nodeId"));
                    node = Store.copy(lesson).put("wrongCount", 0).put("frequencyList", new JSONArray()
                            .put(new JSONObject().put("frequency", "1").put("cellList", new JSONArray())));
                    nodes.put(cell.optString("nodeId"), node);
                }
                boolean right = right(question, answer);
                node.put("wrongCount", node.getInt("wrongCount") + (right ? 0 : 1));
                node.getJSONArray("frequencyList").getJSONObject(0).getJSONArray("cellList").put(new JSONObject()
                        .put("cellId", cell.optString("cellId")).put("cellType", cell.optInt("cellType"))
                        .put("orderNumber", question.optInt("questionNo")).put("isRight", right ? "Y" : "N")
                        .put("historyAnswer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId")))));
                cells.put(Store.copy(cell));
            }
            for (JSONObject node : nodes.values()) {
                if (node.getInt("wrongCount") == 0) {
                    continue;
                }
                JSONObject section = null;
                for (int i = 0; i < sections.length(); i++) {
                    section = sections.getJSONObject(i).optString("sectionId").equals(node.optString("sectionId")) ? sections.getJSONObject(i) : section;
                }
                if (section == null) {
                    JSONObject unit = Store.find("sections", "courseSectionId", node.optString("sectionId"));
                    section = new JSONObject().put("sectionId", node.optString("sectionId"))
                            .put("sectionName", unit == null ? "" : unit.optString("sectionName")).put("nodeList", new JSONArray());
                    sections.put(section);
                }
                section.getJSONArray("nodeList").put(node);
            }
            return new JSONObject().put("studentAnswerList", sections).put("cellInfoList", cells);
        });
        // 待发布的 AI 课练习的课程预览: 它的题的环节所在的课时 (aiNodes), 按单元归组
        StandInServer.route("/teacher/ai-class/unpublished-homework-info", request -> {
            Map<String, JSONObject> sections = new LinkedHashMap<>();
            List<String> nodes = new ArrayList<>();
            for (JSONObject question : questions(homework(request))) {
                JSONObject cell = Store.find("aiCells", "cellId", question.optString("cellId"));
                JSONObject node = cell == null ? null : Store.find("aiNodes", "nodeId", cell.optString("nodeId"));
                if (node == null || nodes.contains(node.getString("nodeId"))) {
                    continue;
                }
                nodes.add(node.getString("nodeId"));
                JSONObject unit = Store.find("sections", "courseSectionId", node.optString("sectionId"));
                sections.putIfAbsent(node.optString("sectionId"), new JSONObject().put("sectionId", node.optString("sectionId"))
                        .put("sectionName", unit == null ? "" : unit.optString("sectionName")).put("nodeList", new JSONArray()));
                sections.get(node.optString("sectionId")).getJSONArray("nodeList").put(Store.copy(node));
            }
            return new JSONArray(sections.values());
        });
        // 英语学生报告: 每种题型一组, 组里是这名学生的每道题
        StandInServer.route("/teacher/english-homework-statistics/homework-result-by-student-for-daily-homework", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            if ("47".equals(homework.optString("questionType"))) {
                return dubbingResult(homework, answer);
            }
            // 情景对话 (38): 每段对话一行, 她的平均得分和对话里的角色
            if ("38".equals(homework.optString("questionType"))) {
                JSONArray packs = new JSONArray();
                for (JSONObject question : questions(homework)) {
                    List<String> roles = new ArrayList<>();
                    int sum = 0;
                    for (int i = 0; i < question.getJSONArray("steps").length(); i++) {
                        JSONObject step = question.getJSONArray("steps").getJSONObject(i);
                        if (!roles.contains(step.optString("role"))) {
                            roles.add(step.optString("role"));
                        }
                        sum += answer.getJSONObject("scores").optInt(step.optString("questionId"));
                    }
                    packs.put(new JSONObject().put("questionPackId", question.optString("questionId")).put("questionPackName", question.optString("questionPackName"))
                            .put("title", question.optString("question")).put("score", sum / Math.max(1, question.getJSONArray("steps").length())).put("roles", new JSONArray(roles)));
                }
                return new JSONArray().put(new JSONObject().put("thirdLevelCourseSectionName", homework.optString("sectionName"))
                        .put("thirdLevelCourseSectionId", homework.optString("homeworkId")).put("list", packs));
            }
            JSONArray data = new JSONArray();
            JSONObject group = null;
            for (JSONObject question : questions(homework)) {
                if (group == null || !group.optString("questionType").equals(question.optString("questionType"))) {
                    group = new JSONObject().put("questionType", question.optString("questionType"))
                            .put("knowledge", question.optString("knowledge")).put("list", new JSONArray())
                            .put("totalQuestionCount", 0).put("rightQuestionCount", 0);
                    data.put(group);
                }
                boolean right = right(question, answer);
                group.getJSONArray("list").put(questionItem(question).put("isRight", right ? 1 : 0)
                        .put("orderIndex", String.valueOf(question.optInt("questionNo")))
                        .put("answer", answer.getJSONObject("answers").optString(question.optString("questionId"))));
                group.put("totalQuestionCount", group.getInt("totalQuestionCount") + 1)
                        .put("rightQuestionCount", group.getInt("rightQuestionCount") + (right ? 1 : 0));
            }
            return data;
        });
        // 英语纸质听写 (3006 拍下纸上写的, 3009 拍下并批改): 概览另有听写的词 (questionList, 题目是词的读音, 正确答案是词) 和提交率
        StandInServer.route("/teacher/dictation-submit-info", request -> {
            JSONObject data = (JSONObject) submitInfo(request);
            JSONObject homework = homework(request);
            JSONArray words = new JSONArray();
            for (JSONObject question : questions(homework)) {
                words.put(dictationWord(question));
            }
            JSONObject submitData = data.getJSONObject("submitData");
            int submitRate = submitData.getInt("totalCount") == 0 ? 0 : submitData.getInt("submitCount") * 100 / submitData.getInt("totalCount");
            // 3006 只拍纸, 没有对错: 概览在"提交率"下显示的 rightRate 是提交率
            return data.put("questionList", words).put("homeworkQuestionType", homework.optString("questionType")).put("submitRate", submitRate)
                    .put("rightRate", "3006".equals(homework.optString("questionType")) ? submitRate : data.getInt("rightRate"));
        });
        // 一名学生的纸质听写: 听写的词和她拍的每页 (answerInfo: 图片, 提交时间, 对错的词数); 3009 的页另有每个词的框、对错、她写的和正确的词,
        // 按拍照检查的协议 DES 加密 (ocrResult)
        StandInServer.Handler paperDictation = request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            List<JSONObject> questions = questions(homework);
            JSONArray words = new JSONArray();
            JSONArray boxes = new JSONArray();
            int right = 0;
            for (int i = 0; i < questions.size(); i++) {
                JSONObject question = questions.get(i);
                words.put(dictationWord(question));
                right += right(question, answer) ? 1 : 0;
                boxes.put(new JSONObject().put("pos", new JSONArray().put(0.1).put((double) i / questions.size()).put(0.6)
                                .put((double) (i + 1) / questions.size())).put("answer", right(question, answer) ? 1 : 0)
                        .put("content", new JSONObject().put("data", answer.getJSONObject("answers").optString(question.optString("questionId")))
                                .put("rightAnswer", question.optString("rightAnswer"))));
            }
            String submitted = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(answer.optLong("submitTime") * 1000L);
            JSONArray pages = new JSONArray();
            JSONArray pictures = answer.getJSONArray("pictures");
            for (int p = 0; p < pictures.length(); p++) {
                JSONObject page = new JSONObject().put("id", homework.optString("homeworkId") + answer.optString("studentId") + p)
                        .put("studentId", answer.optString("studentId")).put("homeworkId", homework.optString("homeworkId"))
                        .put("imgId", String.valueOf(p + 1)).put("picUrl", StandInServer.fileUrl(pictures.getString(p)))
                        .put("modelName", homework.optString("sectionName")).put("addTime", submitted).put("totalCount", questions.size())
                        .put("correctCount", right).put("errorCount", questions.size() - right)
                        .put("rightRate", questions.isEmpty() ? 0 : right * 100 / questions.size());
                pages.put("3009".equals(homework.optString("questionType")) ? page.put("ocrResult", des("KEY_HEAD", boxes)) : page);
            }
            return new JSONObject().put("answerInfo", pages).put("questionList", words);
        };
        StandInServer.route("/teacher/english-offline-dictation-detail", paperDictation);
        StandInServer.route("/teacher/english-dictation-paper-detail", paperDictation);
        StandInServer.route("/teacher/homework-new/homework-urge", request -> {
            JSONObject homework = homework(request);
            String studentId = request.param("studentId", "");
            for (JSONObject student : Store.where("students", "classId", homework.optString("classId"))) {
                String id = student.optString("studentId");
                if ((studentId.isEmpty() || studentId.equals(id)) && answer(homework, id) == null
                        && urged(homework, id) == null) {
                    Store.table("homeworkUrges").add(new JSONObject().put("homeworkId",
                            homework.optString("homeworkId")).put("studentId", id));
                }
            }
            return new JSONObject();
        });
        // 竞赛结果导出到邮箱: 记下要寄的练习和地址
        StandInServer.route("/teacher/match-new/new-match-result-export", request -> {
            JSONObject posted = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
            JSONObject homework = Store.find("homeworks", "homeworkId", posted.optString("homeworkId"));
            if (homework == null) {
                throw new StandInServer.ApiError(10002, "练习不存在");
            }
            Store.table("matchExports").add(new JSONObject().put("homeworkId", homework.optString("homeworkId"))
                    .put("mailAddress", posted.optString("mailAddress")).put("teacherId", request.token()));
            return new JSONObject();
        });
        StandInServer.Handler resultByStudent = request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONObject data = new JSONObject();
            for (JSONObject question : questions(homework)) {
                String listName = question.optString("listName");
                JSONObject list = data.optJSONObject(listName);
                if (list == null) {
                    list = new JSONObject().put("questionList", new JSONArray()).put("questionNum", 0).put("rightNum", 0);
                    data.put(listName, list);
                }
                boolean right = right(question, answer);
                list.getJSONArray("questionList").put(questionItem(question).put("isRight", right ? 1 : 0)
                        .put("answer", answer.getJSONObject("answers").optString(question.optString("questionId"))));
                list.put("questionNum", list.getInt("questionNum") + 1).put("rightNum", list.getInt("rightNum") + (right ? 1 : 0));
            }
            return data;
        };
        // 班级阅读的提交情况和各篇文章 (answerData): 文章的小题 (readQuestions) 各自的正确率, 交了的学生平均的阅读和答题用时
        StandInServer.route("/teacher/reading-homework/class-reading-homework-result", request -> {
            JSONObject homework = homework(request);
            JSONObject data = (JSONObject) submitInfo(request);
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            long readingTime = 0;
            long answerTime = 0;
            for (JSONObject answer : answers) {
                readingTime += answer.optLong("readingTime");
                answerTime += answer.optLong("spendTime");
            }
            JSONArray readings = new JSONArray();
            for (JSONObject question : questions(homework)) {
                JSONArray readQuestions = new JSONArray();
                JSONArray steps = question.optJSONArray("stepQuestionList");
                for (int i = 0; steps != null && i < steps.length(); i++) {
                    readQuestions.put(questionItem(steps.getJSONObject(i)).put("rightRate", questionRate(homework, steps.getJSONObject(i))));
                }
                readings.put(new JSONObject().put("title", question.optString("title")).put("level", question.optString("level"))
                        .put("readingType", question.optInt("readingType")).put("readQuestions", readQuestions)
                        .put("readingTime", answers.isEmpty() ? 0 : readingTime / answers.size())
                        .put("answerTime", answers.isEmpty() ? 0 : answerTime / answers.size()));
            }
            // 班级的正确率: 练习概览读 submitData 里的
            data.getJSONObject("submitData").put("rightRate", data.getInt("rightRate"));
            return data.put("answerData", readings);
        });
        // 一名学生的班级阅读、个性阅读: 各篇文章 (questionList: 正文, 小题的选项、正确答案、她的答案和对错) 和题号导航 (questionNavi),
        // 她的阅读和答题用时; 答对的小题数和小题总数
        StandInServer.Handler readingByStudent = request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            int total = 0;
            int right = 0;
            JSONArray readings = new JSONArray();
            JSONArray navi = new JSONArray();
            for (JSONObject question : questions(homework, answer)) {
                JSONArray stepQuestions = new JSONArray();
                JSONArray stepNavi = new JSONArray();
                JSONArray steps = question.optJSONArray("stepQuestionList");
                for (int i = 0; steps != null && i < steps.length(); i++) {
                    boolean stepRight = right(steps.getJSONObject(i), answer);
                    stepQuestions.put(choiceItem(steps.getJSONObject(i)).put("questionNo", i + 1).put("isRight", stepRight ? 1 : 0)
                            .put("answer", blanks(steps.getJSONObject(i), answer.getJSONObject("answers").optString(steps.getJSONObject(i).optString("questionId")))));
                    stepNavi.put(questionItem(steps.getJSONObject(i)).put("questionNo", i + 1).put("isRight", stepRight ? 1 : 0));
                    total++;
                    right += stepRight ? 1 : 0;
                }
                readings.put(new JSONObject().put("questionId", question.optString("questionId")).put("question", question.optString("question"))
                        .put("title", question.optString("title")).put("level", question.optString("level"))
                        .put("readingType", question.optInt("readingType")).put("stepQuestionList", stepQuestions)
                        .put("readingTime", answer.optLong("readingTime")).put("answerTime", answer.optLong("spendTime")));
                navi.put(new JSONObject().put("stepQuestion", stepNavi));
            }
            return new JSONObject().put("homeworkId", homework.optString("homeworkId")).put("totalCount", total).put("rightCount", right)
                    .put("questionList", readings).put("questionNavi", navi);
        };
        StandInServer.route("/teacher/reading-homework/class-reading-result-by-student", readingByStudent);
        StandInServer.route("/teacher/reading-homework/reading-result-by-student", readingByStudent);
        StandInServer.route("/teacher/homework-new/reading-result-by-student", readingByStudent);
        StandInServer.route("/teacher/student-multi-reading", readingByStudent);
        // 个性阅读的提交情况: 学生各读各的文章, 正确率按她读的那几篇算; 题量 (questionCount) 是每人读的篇数
        StandInServer.route("/teacher/reading-homework/personal-reading-homework-result", request ->
                ((JSONObject) submitInfo(request)).put("questionCount", homework(request).getInt("questionNum")));
        // 班级阅读的题目概览: 各篇文章和它的小题 (选项、正确答案、交了的学生答对的比例 rate), 题号导航 (questionNavi) 为各篇和它的小题
        StandInServer.route("/teacher/reading-homework/reading-result-by-question", request -> {
            JSONObject homework = homework(request);
            JSONArray navi = new JSONArray();
            JSONArray readings = new JSONArray();
            for (JSONObject question : questions(homework)) {
                JSONObject reading = steps(homework, choiceItem(question), question);
                JSONArray stepNavi = new JSONArray();
                JSONArray steps = reading.optJSONArray("stepQuestionList");
                for (int i = 0; steps != null && i < steps.length(); i++) {
                    stepNavi.put(questionItem(steps.getJSONObject(i)).put("questionNo", i + 1).put("rightRate", steps.getJSONObject(i).getInt("rate")));
                    steps.getJSONObject(i).put("questionNo", i + 1);
                }
                navi.put(questionItem(question).put("stepQuestion", stepNavi));
                readings.put(reading);
            }
            return new JSONObject().put("homeworkId", homework.optString("homeworkId")).put("questionNavi", navi).put("questionList", readings);
        });
        StandInServer.route("/teacher/homework-new/homework-result-by-student", resultByStudent);
        StandInServer.route("/teacher/homework-new/homework-result-by-student-on-chinese-english", resultByStudent);
        StandInServer.route("/teacher/match-new/homework-result-by-student", resultByStudent);
        StandInServer.route("/teacher/homework-new/homework-result-by-student-science", resultByStudent);
        // 强化训练一名学生的作答: 按单元 (courseSectionName) 列出它的题包 (sectionName), 包里答对的题数和她的每道题; 文学园地的按篇 (sectionName)
        StandInServer.route("/teacher/chinese-homework/homework-result-by-student", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONArray units = new JSONArray();
            for (JSONObject question : questions(homework)) {
                JSONObject piece = Store.find("literaryItems", "courseSectionId", question.optString("courseSectionId"));
                String pack = piece == null ? "" : piece.getString("name");
                for (JSONObject one : Store.where("enPackages", "courseSectionId", question.optString("courseSectionId"))) {
                    pack = AssignArea.ids(one.getJSONArray("questionIds").toString()).contains(question.optString("questionId")) ? one.getString("packageName") : pack;
                }
                JSONObject unit = units.length() == 0 ? null : units.getJSONObject(units.length() - 1);
                if (unit == null || !unit.getString("courseSectionName").equals(question.optString("sectionName"))) {
                    units.put(unit = new JSONObject().put("courseSectionName", question.optString("sectionName")).put("list", new JSONArray()));
                }
                JSONArray packs = unit.getJSONArray("list");
                JSONObject section = packs.length() == 0 ? null : packs.getJSONObject(packs.length() - 1);
                if (section == null || !section.getString("sectionName").equals(pack)) {
                    packs.put(section = new JSONObject().put("sectionName", pack).put("questionNum", 0).put("rightNum", 0).put("questionList", new JSONArray()));
                }
                boolean right = right(question, answer);
                section.put("questionNum", section.getInt("questionNum") + 1).put("rightNum", section.getInt("rightNum") + (right ? 1 : 0))
                        .getJSONArray("questionList").put(questionItem(question).put("isRight", right ? 1 : 0)
                                .put("answer", answer.getJSONObject("answers").optString(question.optString("questionId"))));
            }
            return units;
        });
        // 薄弱题的题目 (questionIds 为 JSON 数组) 和各题的班级正确率: 题目列表的 rate, 题号导航的 rightRate;
        // 只列出部分题目, 各题写自己的题号 (showQuestionNo)
        StandInServer.route("/teacher/homework-new/homework-weak-questionlist", request -> {
            JSONObject homework = homework(request);
            JSONArray ids = new JSONArray(request.param("questionIds", "[]"));
            JSONArray list = new JSONArray();
            JSONArray navi = new JSONArray();
            for (JSONObject question : questions(homework)) {
                for (int i = 0; i < ids.length(); i++) {
                    if (ids.getString(i).equals(question.optString("questionId"))) {
                        int rate = questionRate(homework, question);
                        list.put(steps(homework, choiceItem(question), question).put("rate", rate).put("showQuestionNo", true));
                        syllables(homework, question, list);
                        navi.put(questionItem(question).put("rightRate", rate));
                    }
                }
            }
            return new JSONObject().put("homeworkId", homework.optString("homeworkId")).put("questionNavi", navi).put("questionList", list);
        });
        // 数学周报的错题 (周报页的"订正"带来学生和题号 questionList): 按所在练习分组, 每题带她的答案和正确答案
        StandInServer.route("/teacher/math-weekly-report/get-wrong-question-list", request -> {
            JSONArray ids = new JSONArray(request.param("questionList", "[]"));
            JSONArray sections = new JSONArray();
            List<JSONObject> taken = new ArrayList<>();
            for (int i = 0; i < ids.length(); i++) {
                // 布置给几个班的练习每班存一份题: 取练习里这名学生答错的那份; 一题错在两份练习里时题号来两次, 各取一份没列过的
                JSONObject question = null;
                JSONObject homework = null;
                JSONObject answer = null;
                for (JSONObject copy : Store.where("homeworkQuestions", "questionId", ids.getString(i))) {
                    homework = Store.find("homeworks", "homeworkId", copy.optString("homeworkId"));
                    answer = homework == null ? null : answer(homework, request.param("studentId", ""));
                    if (answer != null && !right(copy, answer) && !taken.contains(copy)) {
                        question = copy;
                        taken.add(copy);
                        break;
                    }
                }
                if (question == null || !homework.optString("teacherId").equals(request.token())) {
                    continue;
                }
                JSONObject section = null;
                for (int j = 0; j < sections.length(); j++) {
                    section = sections.getJSONObject(j).optString("courseSectionId").equals(homework.optString("homeworkId")) ? sections.getJSONObject(j) : section;
                }
                if (section == null) {
                    section = new JSONObject().put("sectionName", homework.optString("sectionName"))
                            .put("courseSectionId", homework.optString("homeworkId")).put("questionList", new JSONArray());
                    sections.put(section);
                }
                // 取的都是答错的那份
                section.getJSONArray("questionList").put(choiceItem(question).put("isRight", "N").put("answerTimes", 1)
                        .put("answer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId")))));
            }
            return sections;
        });
        // 一名学生每道题的作答: 题干、选项、她的答案和正确答案 (每空一项), 以及题号导航 (sectionType 为所在的组)
        StandInServer.route("/teacher/homework-new/homework-question-result-by-student", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONObject data = new JSONObject().put("homeworkId", homework.optString("homeworkId")).put("questionNavi", new JSONArray());
            for (JSONObject question : questions(homework)) {
                String listName = question.optString("listName");
                if (!data.has(listName)) {
                    data.put(listName, new JSONObject().put("questionList", new JSONArray()).put("rightNum", 0));
                }
                boolean right = right(question, answer);
                JSONObject list = data.getJSONObject(listName).put("rightNum", data.getJSONObject(listName).getInt("rightNum") + (right ? 1 : 0));
                // 朗读类的题带着评测分 (score)
                JSONObject item = choiceItem(question).put("isRight", right ? "Y" : "N")
                        .put("answer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId"))))
                        .putOpt("score", answer.has("scores") ? answer.getJSONObject("scores").opt(question.optString("questionId")) : null)
                        // 课文点读的页 (图、音和各句的位置), 文件为 URL
                        .putOpt("pageJson", PlayersArea.listenPage(question).opt("pageJson"));
                list.getJSONArray("questionList").put(item);
                // 认读拼音 (115) 的各个音节 (subQuestions): 她的作答、对错和评测分
                JSONArray subs = question.optInt("questionType") == 115 ? question.getJSONArray("subQuestions") : new JSONArray();
                JSONObject navi = questionItem(question).put("isRight", right ? 1 : 0).put("sectionType", SECTION_TYPES.getOrDefault(listName, 1));
                for (int i = 0; i < subs.length(); i++) {
                    String subId = subs.getJSONObject(i).getString("questionId");
                    boolean subRight = right(subs.getJSONObject(i), answer);
                    item.append("subQuestions", choiceItem(subs.getJSONObject(i)).put("isRight", subRight ? "Y" : "N")
                            .put("answer", blanks(subs.getJSONObject(i), answer.getJSONObject("answers").optString(subId)))
                            .putOpt("score", answer.has("scores") ? answer.getJSONObject("scores").opt(subId) : null));
                    // 题号导航里它换成它的音节 (StudentWorkQuestionList 展开 115): 带它的题号和对错
                    navi.append("subQuestions", questionItem(subs.getJSONObject(i)).put("questionNo", question.optInt("questionNo"))
                            .put("isRight", subRight ? 1 : 0));
                }
                data.getJSONArray("questionNavi").put(navi);
                // 语文练习和英语课前预习的作答按题组 (sectionName) 列成 questionList
                if ("1".equals(homework.optString("subject")) || "2".equals(homework.optString("subject"))) {
                    JSONArray sections = data.has("questionList") ? data.getJSONArray("questionList") : new JSONArray();
                    JSONObject section = sections.length() == 0 ? null : sections.getJSONObject(sections.length() - 1);
                    if (section == null || !section.optString("sectionName").equals(question.optString("sectionName"))) {
                        section = new JSONObject().put("sectionName", question.optString("sectionName")).put("rightNum", 0).put("questionList", new JSONArray());
                        sections.put(section);
                    }
                    // 认读拼音 (115) 没有自己的题目视图, 不自成一行: 列的是它的音节
                    JSONArray rows = item.has("subQuestions") ? item.getJSONArray("subQuestions") : new JSONArray().put(item);
                    for (int i = 0; i < rows.length(); i++) {
                        section.put("rightNum", section.getInt("rightNum") + ("Y".equals(rows.getJSONObject(i).get("isRight")) ? 1 : 0))
                                .getJSONArray("questionList").put(rows.get(i));
                    }
                    data.put("questionList", sections);
                }
            }
            return data;
        });
        // 听说练习的题目概览 (noticeId 为练习): 按题组 (groupName, 组里的题数 groupCount) 列出各题和答对的比例
        StandInServer.route("/teacher/question/detail", request -> {
            JSONObject homework = Store.find("homeworks", "homeworkId", request.param("noticeId", ""));
            if (homework == null) {
                throw new StandInServer.ApiError(10002, "练习不存在");
            }
            JSONObject data = new JSONObject().put("homeworkId", homework.optString("homeworkId")).put("questionNavi", new JSONArray());
            for (JSONObject question : questions(homework)) {
                int count = 0;
                for (JSONObject other : questions(homework)) {
                    count += other.optString("groupName").equals(question.optString("groupName")) ? 1 : 0;
                }
                if (!data.has(question.optString("listName"))) {
                    data.put(question.optString("listName"), new JSONArray());
                }
                int rate = questionRate(homework, question);
                data.getJSONArray(question.optString("listName")).put(choiceItem(question).put("rate", rate)
                        .putOpt("groupName", question.opt("groupName")).put("groupCount", count));
                data.getJSONArray("questionNavi").put(questionItem(question).put("rightRate", rate));
            }
            return data;
        });
        // 英语练习一名学生的每道题: 题号导航 (questionsNavigator, 按 orderIndex) 和按题型分的组 (组里的题、她的作答、对错和答对的题数)
        StandInServer.route("/teacher/english-homework-statistics/question-result-by-student-for-daily-homework", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONArray navigator = new JSONArray();
            JSONArray groups = new JSONArray();
            JSONObject group = null;
            for (JSONObject question : questions(homework)) {
                if (group == null || !group.optString("questionType").equals(question.optString("questionType"))) {
                    group = new JSONObject().put("questionType", question.optString("questionType")).put("knowledge", question.optString("knowledge"))
                            .put("rightNum", 0).put("list", new JSONArray());
                    groups.put(group);
                }
                boolean right = right(question, answer);
                group.put("rightNum", group.getInt("rightNum") + (right ? 1 : 0)).getJSONArray("list").put(choiceItem(question).put("isRight", right ? 1 : 0)
                        .put("answer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId")))));
                navigator.put(questionItem(question).put("orderIndex", String.valueOf(question.optInt("questionNo"))).put("isRight", right ? 1 : 0));
            }
            return new JSONObject().put("homeworkId", homework.optString("homeworkId")).put("questionsNavigator", navigator).put("questionList", groups);
        });
        StandInServer.Handler resultByQuestion = request -> {
            JSONObject homework = homework(request);
            JSONObject data = new JSONObject().put("homeworkId", homework.optString("homeworkId"));
            for (JSONObject question : questions(homework)) {
                String listName = question.optString("listName");
                if (!data.has(listName)) {
                    data.put(listName, new JSONArray());
                }
                data.getJSONArray(listName).put(steps(homework, choiceItem(question).put("rate", questionRate(homework, question)), question));
            }
            return data;
        };
        StandInServer.route("/teacher/homework-new/homework-result-by-question", resultByQuestion);
        StandInServer.route("/teacher/match-new/homework-result-by-question", resultByQuestion);
        StandInServer.route("/teacher/homework-new/homework-result-by-question-science", resultByQuestion);
        StandInServer.route("/teacher/chinese-homework/homework-question-result-by-question", resultByQuestion);
        // 分步解题的一道题: 交了的学生 (studentCnt) 里整题答对的比例, 各步 (answerStage, stageNo 为出错的那一步) 出错的学生;
        // 每步都对的学生在 stageNo -1 下
        StandInServer.route("/teacher/homework-new/applied-question-stats", request -> {
            JSONObject homework = homework(request);
            JSONObject question = null;
            for (JSONObject one : questions(homework)) {
                question = one.optString("questionId").equals(request.param("questionId", "")) ? one : question;
            }
            if (question == null || !question.has("stepQuestionList")) {
                throw new StandInServer.ApiError(10002, "题目不存在");
            }
            JSONArray stages = new JSONArray();
            JSONArray steps = question.getJSONArray("stepQuestionList");
            for (int i = 0; i <= steps.length(); i++) {
                stages.put(new JSONObject().put("stageNo", i < steps.length() ? steps.getJSONObject(i).getInt("stage") : -1)
                        .put("dstCnt", 0).put("studentList", new JSONArray()));
            }
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            for (JSONObject answer : answers) {
                JSONObject stage = stages.getJSONObject(failedStep(question, answer));
                JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
                stage.getJSONArray("studentList").put(new JSONObject().put("studentId", answer.optString("studentId"))
                        .put("name", student == null ? "" : student.optString("studentName")));
                stage.put("dstCnt", stage.getInt("dstCnt") + 1);
            }
            int right = stages.getJSONObject(steps.length()).getInt("dstCnt");
            // 没有人停在那里的步不列
            JSONArray reached = new JSONArray();
            for (int i = 0; i < stages.length(); i++) {
                if (stages.getJSONObject(i).getInt("dstCnt") > 0) {
                    reached.put(stages.getJSONObject(i));
                }
            }
            return new JSONObject().put("studentCnt", answers.size()).put("rightRate", answers.isEmpty() ? 0 : right * 100 / answers.size())
                    .put("answerStage", reached);
        });
        // 语文、英语练习的答题统计: 题号导航 (orderIndex 为题号) 和按题型分组的题目, 各题交了的学生答对的比例 (rate)
        // 语文的题目概览读 questionNavi 和组里的 questionList, 英语的读 questionNavigator 和组里的 list (它的 super.parse 也读语文的两项): 各科只送它读的
        StandInServer.route("/teacher/homework-new/homework-question-result-by-question-on-chinese-english", request -> {
            JSONObject homework = homework(request);
            boolean chinese = "1".equals(homework.optString("subject"));
            JSONArray navigator = new JSONArray();
            JSONArray groups = new JSONArray();
            for (JSONObject question : questions(homework)) {
                int rate = questionRate(homework, question);
                navigator.put(questionItem(question).put("orderIndex", String.valueOf(question.optInt("questionNo"))).put("rightRate", rate));
                // 课文动画 (66) 自成一项: 它的视频 (videoInfo) 取自题干里的动画
                if (question.optInt("questionType") == 66) {
                    groups.put(choiceItem(question).put("rate", rate).put("videoInfo", animation(question)));
                    continue;
                }
                JSONObject group = groups.length() == 0 ? null : groups.getJSONObject(groups.length() - 1);
                if (group == null || !group.optString("questionType").equals(question.optString("questionType"))) {
                    group = new JSONObject().put("questionType", question.optString("questionType")).put("knowledge", question.optString("knowledge"))
                            .put("sectionName", question.optString("sectionName")).put("questionNum", 0).put("list", new JSONArray());
                    groups.put(group);
                }
                // 题号写它在练习里的题号 (认读拼音的行不显示, 它的音节带着它的题号)
                group.getJSONArray("list").put(steps(homework, choiceItem(question).put("rate", rate).put("showQuestionNo", question.has("questionNo")), question));
                // 语文的题目概览读同一组的 questionList 和 questionNum
                if (chinese) {
                    group.put("questionList", group.getJSONArray("list")).put("questionNum", group.getInt("questionNum") + 1);
                }
                syllables(homework, question, group.getJSONArray("list"));
            }
            return new JSONObject().put("homeworkId", homework.optString("homeworkId")).put(chinese ? "questionNavi" : "questionNavigator", navigator)
                    .put("questionList", groups);
        });
        // 习题统计 (题目概览): 每道题和交了的学生答对它的比例 (rate), 以及平均正确率 (没人交时 -1); 待发布练习的练习概览读同样的题目; 语文、英语的按题型问 (没有题型可选)
        StandInServer.Handler analyze = request -> {
            JSONObject homework = homework(request);
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            double sum = 0;
            for (JSONObject answer : answers) {
                sum += studentShare(homework, answer);
            }
            JSONArray list = new JSONArray();
            for (JSONObject question : questions(homework)) {
                list.put(choiceItem(question).put("rate", questionRate(homework, question)));
            }
            // 平均了再取整, 同练习概览 (1e-9: 浮点的误差不让整数掉到下一个)
            return new JSONObject().put("homeworkId", homework.optString("homeworkId")).put("questionType", homework.optString("questionType"))
                    .put("averageRightRate", answers.isEmpty() ? -1 : (int) (sum / answers.size() + 1e-9)).put("type", new JSONArray()).put("questionList", list);
        };
        StandInServer.route("/teacher/homework-analyze", analyze);
        StandInServer.route("/teacher/await-questions", analyze);
        StandInServer.route("/teacher/homework-analyze-by-type", analyze);
        // 语文、英语练习一名学生的作答详情: 按题组 (sectionName) 分节, 各节答对的题数和题数, 每题她的答案 (每空一项) 和对错
        StandInServer.route("/teacher/homework-new/homework-result", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONArray sections = new JSONArray();
            JSONObject section = null;
            for (JSONObject question : questions(homework)) {
                String name = question.optString("sectionName", homework.optString("sectionName"));
                if (section == null || !section.optString("sectionName").equals(name)) {
                    section = new JSONObject().put("sectionName", name).put("rightCount", 0).put("totalCount", 0).put("questionList", new JSONArray());
                    sections.put(section);
                }
                boolean right = right(question, answer);
                String given = blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId")));
                section.put("rightCount", section.getInt("rightCount") + (right ? 1 : 0)).put("totalCount", section.getInt("totalCount") + 1)
                        .getJSONArray("questionList").put(choiceItem(question).put("isRight", right ? "Y" : "N").put("answer", given).put("originAnswer", given)
                                // 朗读、背诵的题带着评测分 (score)
                                .putOpt("score", answer.has("scores") ? answer.getJSONObject("scores").opt(question.optString("questionId")) : null));
            }
            return new JSONObject().put("list", sections);
        });
        // 一名学生的作答详情 (数学): 口算 (ksList) 和基础训练 (jcList) 的每道题, 她的答案, 对错和各组答对的题数
        StandInServer.route("/html5/homework/homework-result", request -> {
            JSONObject homework = homework(request);
            JSONObject answer = answer(homework, request.param("studentId", ""));
            if (answer == null) {
                throw new StandInServer.ApiError(10002, "该学生还没有提交");
            }
            JSONObject data = new JSONObject().put("ksRightCount", 0).put("jcRightCount", 0).put("ksList", new JSONArray()).put("jcList", new JSONArray());
            for (JSONObject question : questions(homework)) {
                String list = "ksList".equals(question.optString("listName")) ? "ks" : "jc";
                boolean right = right(question, answer);
                data.getJSONArray(list + "List").put(choiceItem(question).put("isRight", right ? "Y" : "N")
                        .put("answer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId")))));
                data.put(list + "RightCount", data.getInt(list + "RightCount") + (right ? 1 : 0));
            }
            return data;
        });
        // 一道选择题的答题分布: 选了每个选项的学生 (AList ...)
        StandInServer.route("/html5/homework/choice-detail", request -> {
            JSONObject homework = homework(request);
            JSONObject question = homeworkQuestion(homework, request.param("questionId", ""));
            JSONObject data = new JSONObject().put("rightAnswer", new JSONArray().put(new JSONObject().put("choice", question.optString("rightAnswer"))).toString());
            for (int i = 0; i < question.getJSONArray("questionItem").length(); i++) {
                String code = question.getJSONArray("questionItem").getJSONObject(i).getString("itemCode");
                JSONArray chose = new JSONArray();
                for (JSONObject answer : Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"))) {
                    JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
                    if (code.equals(answer.getJSONObject("answers").optString(question.optString("questionId"))) && student != null) {
                        chose.put(new JSONObject().put("studentId", student.optString("studentId")).put("studentName", student.optString("studentName"))
                                .put("headPhoto", "").put("answer", blanks(question, code)).put("isRight", right(question, answer) ? "Y" : "N"));
                    }
                }
                data.put(code + "List", chose);
            }
            return data;
        });
        StandInServer.route("/html5/homework/choice-question", request -> {
            JSONObject homework = homework(request);
            JSONObject question = homeworkQuestion(homework, request.param("questionId", ""));
            JSONArray list = new JSONArray();
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            int wrong = 0;
            for (int i = 0; i < question.getJSONArray("questionItem").length(); i++) {
                String code = question.getJSONArray("questionItem").getJSONObject(i).getString("itemCode");
                int num = 0;
                for (JSONObject answer : answers) {
                    num += code.equals(answer.getJSONObject("answers").optString(question.optString("questionId"))) ? 1 : 0;
                }
                wrong += code.equals(question.optString("rightAnswer")) ? 0 : num;
                list.put(new JSONObject().put("answer", code).put("num", num));
            }
            return new JSONObject().put("questionId", question.optString("questionId")).put("totalCount", answers.size())
                    .put("rightAnswer", new JSONArray().put(new JSONObject().put("choice", question.optString("rightAnswer"))).toString())
                    .put("wrongCount", wrong).put("question", question.optString("question"))
                    .put("rate", questionRate(homework, question)).put("list", list).put("questionItem", question.getJSONArray("questionItem"));
        });
        // 一道填空题的答题详情: 题干、正确答案 (每空一项), 交了的学生里答对和答错的人数
        StandInServer.route("/html5/homework/fillin-question", request -> {
            JSONObject homework = homework(request);
            JSONObject question = homeworkQuestion(homework, request.param("questionId", ""));
            List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
            int right = 0;
            for (JSONObject answer : answers) {
                right += right(question, answer) ? 1 : 0;
            }
            return choiceItem(question).put("rightCount", right).put("wrongCount", answers.size() - right).put("rate", questionRate(homework, question));
        });
        // 一道填空题答对 (rightList) 和答错 (errorList) 的学生, 各带她填的 (studentAnswer 和 answer, 每空一项)
        StandInServer.route("/html5/homework/fillin-detail", request -> {
            JSONObject homework = homework(request);
            JSONObject question = homeworkQuestion(homework, request.param("questionId", ""));
            JSONObject data = new JSONObject().put("rightList", new JSONArray()).put("errorList", new JSONArray());
            for (JSONObject answer : Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"))) {
                JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
                String given = blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId")));
                boolean right = right(question, answer);
                if (student != null) {
                    data.getJSONArray(right ? "rightList" : "errorList").put(choiceItem(question).put("studentId", student.optString("studentId"))
                            .put("studentName", student.optString("studentName")).put("headPhoto", "").put("studentAnswer", given)
                            .put("answer", given).put("isRight", right ? "Y" : "N"));
                }
            }
            return data;
        });
        StandInServer.route("/teacher/homework-new/add-voice-comments", request -> {
            JSONObject answer = answer(homework(request), request.param("studentId", ""));
            if (answer == null || request.param("url", "").isEmpty()) {
                throw new StandInServer.ApiError(10002, "评语上传失败");
            }
            answer.put("recorderUrl", request.param("url")).put("recorderTime", request.intParam("duration", 0));
            return new JSONObject().put("teacherExp", 0);
        });
    }

    /** Photo check: each picture is checked against the page the store holds for it, in the order the teacher sends them. */
    private static void registerPhotoCheck() {
        // 分享拍照检查得的金币 (account 的 ocrShare), 有金币可得时附上提示
        StandInServer.route("/teacher/ocr/share-page-config", request -> {
            int coin = Store.table("ocrShare").isEmpty() ? 0 : Store.table("ocrShare").get(0).optInt("canGetCoin");
            return new JSONObject().put("wxShareType", 1).put("shareText", coin > 0 ? "分享给老师，可得" + coin + "金币" : "")
                    .put("redirectType", 0).put("canGetCoin", coin)
                    .put("shareContent", new JSONObject().put("title", "拍照检查作业").put("subTitle", "").put("h5ShareUrl", ""));
        });
        StandInServer.route("/teacher/upload-image", request -> {
            String url = request.param("qrId", "");
            byte[] picture = StandInServer.getFile(url.substring(url.lastIndexOf('/') + 1));
            BufferedImage image = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
            if (image == null || blank(image)) {
                throw new StandInServer.ApiError(10009, "没有拍到作业，请重新拍照");
            }
            List<JSONObject> records = Store.where("ocrRecords", "teacherId", request.token());
            List<JSONObject> pages = Store.table("ocrPages");
            JSONArray questions = pages.get(records.size() % pages.size()).getJSONArray("questions");
            JSONArray result = new JSONArray();
            int right = 0;
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                boolean correct = question.optString("answer").equals(question.optString("rightAnswer"));
                right += correct ? 1 : 0;
                // 框的位置是图片宽高的几分之几 (左, 上, 右, 下), 如 ScanCheckView 所读
                result.put(new JSONObject().put("pos", new JSONArray().put(0.1).put((double) i / questions.length())
                        .put(0.9).put((double) (i + 1) / questions.length())).put("answer", correct ? 1 : 0)
                        .put("content", new JSONObject().put("data", question.optString("content"))
                                .put("rightAnswer", question.optString("rightAnswer"))));
            }
            String id = Store.nextId();
            JSONObject detail = new JSONObject().put("imgId", Integer.parseInt(id)).put("status", 1).put("picUrl", url)
                    .put("totalQuestionCount", questions.length()).put("correctQuestionCount", right).put("result", result);
            Store.table("ocrRecords").add(new JSONObject().put("taskId", Integer.parseInt(id)).put("teacherId", request.token())
                    .put("status", 1).put("totalCnt", 1).put("completeCnt", 1).put("time", System.currentTimeMillis() / 1000)
                    .put("picUrlMini", url).put("taskDetail", new JSONArray().put(detail)));
            return new JSONObject().put("imgId", Integer.parseInt(id)).put("taskId", Integer.parseInt(id)).put("storageType", request.intParam("storageType", 3));
        });
        StandInServer.route("/teacher/photo-check-result", request -> {
            JSONObject record = Store.find("ocrRecords", "taskId", request.param("recordId", ""));
            if (record == null) {
                throw new StandInServer.ApiError(10002, "没有这次检查");
            }
            return des("KEY_HEAD", Store.copy(record).put("teacherId", (Object) null));
        });
        // 检查页和批改记录里把这页 (recordId: 它的 imgId) 上的一个框 (j 或 pointArray) 改判为对: 框的 answer 和这页对的题数
        StandInServer.Handler changeCheck = request -> {
            for (JSONObject record : Store.where("ocrRecords", "teacherId", request.token())) {
                for (int d = 0; d < record.getJSONArray("taskDetail").length(); d++) {
                    JSONObject detail = record.getJSONArray("taskDetail").getJSONObject(d);
                    if (detail.optString("imgId").equals(request.param("recordId", ""))) {
                        JSONArray boxes = detail.getJSONArray("result");
                        boxes.getJSONObject(boxIndex(request.param("j", request.param("pointArray", "[]")), boxes.length())).put("answer", 1);
                        int right = 0;
                        for (int i = 0; i < boxes.length(); i++) {
                            right += boxes.getJSONObject(i).optInt("answer");
                        }
                        detail.put("correctQuestionCount", right);
                        return new JSONObject();
                    }
                }
            }
            throw new StandInServer.ApiError(10002, "没有这次检查");
        };
        StandInServer.route("/teacher/change-check-result", changeCheck);
        StandInServer.route("/teacher/update-point", changeCheck);
        StandInServer.Handler records = request -> {
            List<JSONObject> rows = Store.where("ocrRecords", "teacherId", request.token());
            int size = request.intParam("value", request.intParam("pageSize", 15));
            int page = request.intParam("pageNo", 1);
            JSONArray list = new JSONArray();
            for (int i = rows.size() - 1 - (page - 1) * size; i >= 0 && list.length() < size; i--) {
                list.put(Store.copy(rows.get(i)).put("teacherId", (Object) null));
            }
            // 共几页 (拍过的每张作业)、几题, 以及检查过几次, 都从留下的记录数
            int photos = 0;
            int questions = 0;
            for (JSONObject row : rows) {
                JSONArray details = row.getJSONArray("taskDetail");
                photos += details.length();
                for (int i = 0; i < details.length(); i++) {
                    questions += details.getJSONObject(i).optInt("totalQuestionCount");
                }
            }
            return des("KEY1KEY2", new JSONObject().put("totalPages", photos).put("currentPageNo", page).put("nextPageNo", page + 1)
                    .put("hasMore", page * size < rows.size() ? 1 : 0).put("questions", questions).put("savingTimes", rows.size())
                    .put("shareText", "").put("list", list));
        };
        StandInServer.route("/teacher/ocr-record-list", records);
        StandInServer.route("/teacher/check-history", records);
        StandInServer.route("/teacher/delete-ocr-records", request -> {
            JSONArray ids = new JSONArray(request.param("buildSelectedIdsJson", "[]"));
            for (int i = 0; i < ids.length(); i++) {
                JSONObject record = Store.find("ocrRecords", "taskId", ids.get(i));
                if (record != null && record.optString("teacherId").equals(request.token())) {
                    Store.table("ocrRecords").remove(record);
                }
            }
            return new JSONObject();
        });
        StandInServer.route("/teacher/delete-all-ocr-records", request -> {
            Store.table("ocrRecords").removeAll(Store.where("ocrRecords", "teacherId", request.token()));
            return new JSONObject();
        });
    }

    /** A picture of one colour throughout: nothing was taken. */
    private static boolean blank(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (Math.abs((image.getRGB(x, y) & 0xff) - (image.getRGB(0, 0) & 0xff)) > 64) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 改判的框 (j: [{"pos":"[左,上,右,下]"}], 图片宽高的几分之几) 是一页 count 个框里的第几个: 框按题的次序从上往下排 */
    private static int boxIndex(String j, int count) throws Exception {
        JSONArray pos = new JSONArray(new JSONArray(j).getJSONObject(0).getString("pos"));
        return (int) Math.round(pos.getDouble(1) * count);
    }

    /** The records' protocol: JSON text, DES (ECB, PKCS padding) with the client's key, Base64. */
    private static String des(String key, Object data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** 配音练习的视频: 布置的练习在它的题上 (文件为 URL, 被布置的次数是这个视频发到的班数), 种子里的练习记在练习上 */
    private static JSONObject video(JSONObject homework) throws Exception {
        for (JSONObject question : questions(homework)) {
            if (question.has("videoName")) {
                return Store.copy(question).put("videoUrl", question.getString("videoUrl").isEmpty() ? "" : StandInServer.fileUrl(question.getString("videoUrl")))
                        .put("totalTimes", Store.where("homeworkQuestions", "questionId", question.getString("questionId")).size());
            }
        }
        return homework;
    }

    /** 一名学生的配音: 她的得分、用时和老师的语音评语, 以及这份练习置顶的学生 */
    private static JSONObject dubbingResult(JSONObject homework, JSONObject answer) throws Exception {
        JSONObject video = video(homework);
        JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
        JSONObject stick = Store.find("students", "studentId", homework.optString("stickStudentId"));
        JSONObject teacher = Store.find("users", "userId", homework.optString("teacherId"));
        JSONArray list = new JSONArray();
        for (JSONObject question : questions(homework)) {
            JSONArray steps = new JSONArray();
            for (int i = 0; i < question.getJSONArray("steps").length(); i++) {
                JSONObject step = question.getJSONArray("steps").getJSONObject(i);
                steps.put(new JSONObject().put("questionId", step.optString("questionId")).put("answer", "")
                        .put("score", answer.getJSONObject("scores").optString(step.optString("questionId"), "0"))
                        .put("colorNote", answer.has("colorNotes") ? answer.getJSONObject("colorNotes").optString(step.optString("questionId")) : "")
                        .put("analysis", "").put("appraise", "")
                        .put("question", new JSONObject().put("english_read", step.optString("english_read")).toString()));
            }
            list.put(new JSONObject().put("questionId", question.optString("questionId")).put("answer", "").put("stepQuestionList", steps));
        }
        return new JSONObject().put("homeworkInfo", new JSONObject().put("homeworkId", homework.optString("homeworkId"))
                .put("studentId", answer.optString("studentId")).put("username", student.optString("studentName"))
                .put("headPhoto", "").put("rightRate", String.valueOf(studentRate(homework, answer)))
                .put("spendTime", answer.optLong("spendTime")).put("videoName", video.optString("videoName"))
                .put("videoUrl", video.optString("videoUrl")).put("videoCoverImg", video.optString("videoCoverImg"))
                .put("voiceUrl", answer.optString("recorderUrl")).put("voiceDuration", answer.optInt("recorderTime"))
                .put("teacherName", teacher == null ? "" : teacher.optString("userName"))
                .put("stickStudentId", homework.optString("stickStudentId"))
                .put("stickStudentName", stick == null ? "" : stick.optString("studentName"))
                .put("shareInfo", new JSONObject().put("shareUrl", "").put("title", video.optString("videoName"))
                        .put("description", "")))
                .put("list", list);
    }

    /** The students of a class of the teacher's (classId). */
    private static List<JSONObject> ownClassStudents(Request request) throws Exception {
        JSONObject group = Store.find("classes", "classId", request.param("classId", ""));
        if (group == null || !group.optString("teacherId").equals(request.token())) {
            throw new StandInServer.ApiError(10002, "班级不存在");
        }
        return Store.where("students", "classId", group.optString("classId"));
    }

    /**
     * A question's answers: for the single-choice types (1, 24, 63) by choice, each choice (name, as an answer), the share of
     * the answers (percent) and the students who chose it; for the other types in two groups, 错误 and 正确.
     */
    private static JSONObject distribution(JSONObject question, List<JSONObject> answers) throws Exception {
        JSONArray list = new JSONArray();
        if (!Arrays.asList(1, 24, 63).contains(question.optInt("questionType"))) {
            for (boolean rightGroup : new boolean[]{false, true}) {
                JSONArray students = new JSONArray();
                for (JSONObject answer : answers) {
                    JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
                    if (right(question, answer) == rightGroup && student != null) {
                        students.put(new JSONObject().put("studentName", student.optString("studentName")).put("headPhoto", "")
                                .put("answer", blanks(question, answer.getJSONObject("answers").optString(question.optString("questionId"))))
                                .put("isRight", rightGroup ? "Y" : "N"));
                    }
                }
                list.put(new JSONObject().put("name", rightGroup ? "正确" : "错误")
                        .put("percent", answers.isEmpty() ? 0 : students.length() * 100.0 / answers.size()).put("list", students));
            }
            return new JSONObject().put("questionType", question.optString("questionType")).put("totalCount", answers.size()).put("list", list);
        }
        for (int i = 0; i < question.getJSONArray("questionItem").length(); i++) {
            String code = question.getJSONArray("questionItem").getJSONObject(i).getString("itemCode");
            JSONArray chose = new JSONArray();
            for (JSONObject answer : answers) {
                JSONObject student = Store.find("students", "studentId", answer.optString("studentId"));
                if (code.equals(answer.getJSONObject("answers").optString(question.optString("questionId"))) && student != null) {
                    chose.put(new JSONObject().put("studentName", student.optString("studentName")).put("headPhoto", "")
                            .put("answer", blanks(question, code)).put("isRight", right(question, answer) ? "Y" : "N"));
                }
            }
            list.put(new JSONObject().put("name", blanks(question, code)).put("percent", answers.isEmpty() ? 0 : chose.length() * 100.0 / answers.size())
                    .put("list", chose));
        }
        return new JSONObject().put("questionType", question.optString("questionType")).put("totalCount", answers.size()).put("list", list);
    }

    private static JSONObject exam(Request request) throws Exception {
        JSONObject exam = Store.find("homeworks", "examId", request.param("examId", ""));
        if (exam == null) {
            throw new StandInServer.ApiError(10002, "试卷不存在");
        }
        return exam;
    }

    private static JSONObject examAnswer(JSONObject exam, String studentId) {
        for (JSONObject answer : Store.where("examAnswers", "examId", exam.optString("examId"))) {
            if (answer.optString("studentId").equals(studentId)) {
                return answer;
            }
        }
        return null;
    }

    /** The share of the exam's submitted students who answered the question right, in percent. */
    private static int examRate(JSONObject exam, JSONObject question) throws Exception {
        List<JSONObject> answers = Store.where("examAnswers", "examId", exam.optString("examId"));
        int right = 0;
        for (JSONObject answer : answers) {
            right += right(question, answer) ? 1 : 0;
        }
        return answers.isEmpty() ? 0 : right * 100 / answers.size();
    }

    private static JSONObject homework(Request request) throws Exception {
        JSONObject homework = Store.find("homeworks", "homeworkId", request.param("homeworkId", ""));
        if (homework == null) {
            throw new StandInServer.ApiError(10002, "练习不存在");
        }
        return homework;
    }

    /** Drops a workbook of the teacher's with the homework in it. */
    private static Object deleteGather(Request request) throws Exception {
        List<JSONObject> rows = Store.where("homeworks", "gatherId", request.param("gatherId", ""));
        if (rows.isEmpty() || !rows.get(0).optString("teacherId").equals(request.token())) {
            throw new StandInServer.ApiError(10002, "练习册不存在");
        }
        Store.table("homeworks").removeAll(rows);
        return new JSONObject();
    }

    static List<JSONObject> questions(JSONObject homework) {
        return Store.where("homeworkQuestions", "homeworkId", homework.optString("homeworkId"));
    }

    /** 一名学生的题: 练习的题; 个性阅读 (1001) 每人读的文章不同, 是她交的作答里答了小题的那几篇 */
    static List<JSONObject> questions(JSONObject homework, JSONObject answer) throws Exception {
        if (!"1001".equals(homework.optString("questionType")) || answer == null) {
            return questions(homework);
        }
        List<JSONObject> read = new ArrayList<>();
        for (JSONObject text : Store.table("readingTexts")) {
            JSONArray steps = text.getJSONArray("subQuestions");
            boolean answered = false;
            for (int i = 0; i < steps.length(); i++) {
                answered |= answer.getJSONObject("answers").has(steps.getJSONObject(i).getString("questionId"));
            }
            if (answered) {
                read.add(AssignArea.question(text.getString("questionId")));
            }
        }
        return read;
    }

    /** The homework's question of this id. */
    private static JSONObject homeworkQuestion(JSONObject homework, String questionId) throws Exception {
        for (JSONObject question : questions(homework)) {
            if (question.optString("questionId").equals(questionId)) {
                return question;
            }
        }
        throw new StandInServer.ApiError(10002, "题目不存在");
    }

    static JSONObject answer(JSONObject homework, String studentId) {
        for (JSONObject answer : Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"))) {
            if (answer.optString("studentId").equals(studentId)) {
                return answer;
            }
        }
        return null;
    }

    private static JSONObject urged(JSONObject homework, String studentId) {
        for (JSONObject urge : Store.where("homeworkUrges", "homeworkId", homework.optString("homeworkId"))) {
            if (urge.optString("studentId").equals(studentId)) {
                return urge;
            }
        }
        return null;
    }

    static boolean right(JSONObject question, JSONObject answer) throws Exception {
        // 没作答的题不算对 (没有正确答案的配音题也一样)
        String given = answer.getJSONObject("answers").optString(question.optString("questionId"));
        // 朗读的题 (认读生字、全文朗读、拼音的音节) 没有正确答案, 交的是评测分: 60 分算对 (AudioReadView.isRight); 认读拼音 (115) 看它的每个音节
        JSONObject scores = question.has("rightAnswer") ? null : answer.optJSONObject("scores");
        if (scores != null && scores.has(question.optString("questionId"))) {
            return scores.getInt(question.optString("questionId")) >= 60;
        }
        boolean read = scores != null && question.optInt("questionType") == 115;
        for (int i = 0; read && i < question.getJSONArray("subQuestions").length(); i++) {
            read = right(question.getJSONArray("subQuestions").getJSONObject(i), answer);
        }
        return read || !given.isEmpty() && rightAnswer(question).equals(given);
    }

    /** A question's right answer: as stored, or the choice (else the content) of its first blank where it is held as blanks (英语题库的题, as a list or its text). */
    private static String rightAnswer(JSONObject question) throws Exception {
        String stored = question.has("rightAnswer") ? question.get("rightAnswer").toString() : "";
        if (!stored.startsWith("[")) {
            return stored;
        }
        JSONObject first = new JSONArray(stored).getJSONObject(0);
        return first.optString("choice", first.optString("content"));
    }

    /** A student's share of right answers in percent, or -1 before submitting. */
    static int studentRate(JSONObject homework, JSONObject answer) throws Exception {
        return (int) studentShare(homework, answer);
    }

    /** The same share, not cut to a whole number (the class rate averages these). */
    static double studentShare(JSONObject homework, JSONObject answer) throws Exception {
        List<JSONObject> questions = new ArrayList<>();
        for (JSONObject question : questions(homework, answer)) {
            // 班级阅读的文章没有正确答案: 算的是它的小题 (stepQuestionList)
            JSONArray steps = question.has("rightAnswer") ? null : question.optJSONArray("stepQuestionList");
            for (int i = 0; i < (steps == null ? 1 : steps.length()); i++) {
                questions.add(steps == null ? question : steps.getJSONObject(i));
            }
        }
        // 拍照检查每页上每道题一个框, 老师在一页上改判为对的 (changedRight) 在那页算对: 改判过的作答按框数 (同批改详情)
        int pages = answer != null && answer.has("changedRight") ? answer.getJSONArray("pictures").length() : 1;
        int right = 0;
        for (JSONObject question : questions) {
            for (int p = 1; p <= pages; p++) {
                right += answer != null && boxRight(question, answer, answer.optInt("studentId") * 100 + p) ? 1 : 0;
            }
        }
        // 配音、情景对话 (题里是要读的句子 steps) 没有对错: 得分是每句评测分 (scores) 的平均; 别的题按对错算, 朗读的评测分已记成对错
        if (answer != null && answer.has("scores") && questions.stream().anyMatch(question -> question.has("steps"))) {
            double sum = 0;
            for (String id : answer.getJSONObject("scores").keySet()) {
                sum += answer.getJSONObject("scores").getInt(id);
            }
            return answer.getJSONObject("scores").length() == 0 ? 0 : sum / answer.getJSONObject("scores").length();
        }
        return answer == null ? -1 : questions.isEmpty() ? 100 : right * 100.0 / (questions.size() * pages);
    }

    /** 拍照检查一页 (imgId) 上这道题的框算对: 她答对了, 或老师在这页上把它改判为对 (changedRight) */
    private static boolean boxRight(JSONObject question, JSONObject answer, int imgId) throws Exception {
        return right(question, answer) || answer.has("changedRight")
                && answer.getJSONObject("changedRight").has(imgId + "/" + question.optString("questionId"));
    }

    /** The share of submitted students who answered the question right, in percent. */
    private static int questionRate(JSONObject homework, JSONObject question) throws Exception {
        List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
        int right = 0;
        for (JSONObject answer : answers) {
            right += right(question, answer) ? 1 : 0;
        }
        return answers.isEmpty() ? 0 : right * 100 / answers.size();
    }

    /** The report's groups by list: 视频精练 118, 口算 0, 基础训练 1, 分步解题 21. */
    private static final Map<String, Integer> SECTION_TYPES = Map.of("spList", 118, "ksList", 0, "jcList", 1, "fbList", 21);

    /** An answer as the question views read it, one item per blank: what a fill-in's blank (type 0) holds is its content, a choice its choice. */
    static String blanks(JSONObject question, String answer) throws Exception {
        if (answer.startsWith("[")) {
            return answer;
        }
        return new JSONArray().put(new JSONObject().put("blank_id", 1).put(question.optInt("questionType") == 0 ? "content" : "choice", answer)).toString();
    }

    /** 课文动画 (66) 的视频: 题干里的动画文件、封面和时长, 名字是题的名字 */
    private static JSONObject animation(JSONObject question) throws Exception {
        JSONObject pack = question.getJSONObject("question");
        return new JSONObject().put("videoUrl", StandInServer.fileUrl(pack.getString("VideoUrl"))).put("coverUrl", StandInServer.fileUrl(pack.getString("VideoCover")))
                .put("title", question.optString("title")).put("duration", pack.optLong("TimeLength"));
    }

    private static JSONObject questionItem(JSONObject question) throws Exception {
        Object content = question.opt("question");
        return new JSONObject().put("questionId", question.optString("questionId"))
                .put("questionNo", question.optInt("questionNo")).put("questionType", question.optInt("questionType"))
                .put("question", content instanceof JSONObject ? withFiles(new JSONObject(content.toString())).toString() : question.optString("question"))
                .putOpt("detailType", question.opt("detailType"));
    }

    /** A question's content held as JSON (a video, a poem): each file of data/files it names becomes that file's URL. */
    private static Object withFiles(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (String key : object.keySet().toArray(new String[0])) {
                object.put(key, withFiles(object.get(key)));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                ((JSONArray) value).put(i, withFiles(((JSONArray) value).get(i)));
            }
        } else if (value instanceof String && Store.dataFile("files/" + value).isFile()) {
            return StandInServer.fileUrl((String) value);
        }
        return value;
    }

    /** A word of an English dictation (questionType 65): its sound in the question (english_audio), the word as its right answer. */
    private static JSONObject dictationWord(JSONObject question) throws Exception {
        return questionItem(question).put("question", new JSONObject().put("english_audio", StandInServer.fileUrl(question.optString("audio"))).toString())
                .put("rightAnswer", new JSONArray().put(new JSONObject().put("blank_id", 1).put("content", question.optString("rightAnswer"))).toString());
    }

    /** A question with its choices (questionItem) and its right answer, one item per blank, as the question views draw it. */
    private static JSONObject choiceItem(JSONObject question) throws Exception {
        return questionItem(question).put("questionItem", question.optJSONArray("questionItem"))
                .put("rightAnswer", blanks(question, rightAnswer(question))).putOpt("title", question.opt("title"));
    }

    /** 认读拼音 (115) 的各个音节 (116) 列成行 (rows), 带它的题号和答对的比例: 列表不显示 115 的行, 显示的是它们 */
    private static void syllables(JSONObject homework, JSONObject question, JSONArray rows) throws Exception {
        JSONArray subs = question.optInt("questionType") == 115 ? question.getJSONArray("subQuestions") : new JSONArray();
        for (int i = 0; i < subs.length(); i++) {
            rows.put(choiceItem(subs.getJSONObject(i)).put("questionNo", question.optInt("questionNo"))
                    .put("showQuestionNo", true).put("rate", questionRate(homework, subs.getJSONObject(i))));
        }
    }

    /** 题目在布置页上显示的字: 生字卡的 word_spell (春(chūn)), 认读拼音的 content (chūn fēng); 别的题照题干 */
    private static String shownText(JSONObject question) throws Exception {
        JSONObject body = question.optString("question").startsWith("{") ? new JSONObject(question.optString("question")) : new JSONObject();
        return body.optString("word_spell", body.optString("content", question.optString("question")));
    }

    /** The index of the first step the student got wrong in a stepped question (分步解题), or the step count when all are right. */
    private static int failedStep(JSONObject question, JSONObject answer) throws Exception {
        JSONArray steps = question.getJSONArray("stepQuestionList");
        int i = 0;
        while (i < steps.length() && right(steps.getJSONObject(i), answer)) {
            i++;
        }
        return i;
    }

    /**
     * A question with steps as the question lists read it: its steps (a reading's questions) with the share right of each;
     * for a stepped question (分步解题) also the step names (stageInfo) and how many of those who submitted got through
     * each step (passCount: all, then past step 1, 2, 3).
     */
    private static JSONObject steps(JSONObject homework, JSONObject item, JSONObject question) throws Exception {
        if (!question.has("stepQuestionList")) {
            return item;
        }
        JSONArray steps = new JSONArray();
        for (int i = 0; i < question.getJSONArray("stepQuestionList").length(); i++) {
            JSONObject step = question.getJSONArray("stepQuestionList").getJSONObject(i);
            steps.put(Store.copy(step).put("rightAnswer", blanks(step, step.optString("rightAnswer")))
                    .put("rate", questionRate(homework, step)));
        }
        List<JSONObject> answers = Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId"));
        JSONArray passed = new JSONArray();
        for (int i = 0; i <= steps.length(); i++) {
            int count = 0;
            for (JSONObject answer : answers) {
                count += failedStep(question, answer) >= i ? 1 : 0;
            }
            passed.put(String.valueOf(count));
        }
        // 阅读题的小题没有步名
        if (!question.has("stageInfo")) {
            return item.put("stepQuestionList", steps);
        }
        return item.put("stageInfo", question.getJSONArray("stageInfo")).put("solutionCount", question.optInt("solutionCount"))
                .put("stepQuestionList", steps).put("passCount", passed);
    }

    /** 1 when the answer came in by the homework's endTime (or it has none), 0 after it or before any answer. */
    private static int onTime(JSONObject homework, JSONObject answer) {
        long end = homework.optLong("endTime", -1);
        return answer != null && (end == -1 || answer.optLong("submitTime") <= end) ? 1 : 0;
    }

    private static boolean closed(JSONObject homework) {
        long end = homework.optLong("endTime", -1);
        return end != -1 && end < System.currentTimeMillis() / 1000;
    }

    /** 1 before the exam starts, 2 while it runs, 3 after it ends. */
    private static int examStatus(JSONObject exam) {
        long now = System.currentTimeMillis() / 1000;
        return now < exam.optLong("examStartTime") ? 1 : now < exam.optLong("examEndTime") ? 2 : 3;
    }

    /** Whether the homework is published: one waiting (publishStatus 0) is published once its pubTime has passed, as the server does then. */
    private static boolean published(JSONObject homework) throws Exception {
        if (homework.optInt("publishStatus") == 0 && homework.optLong("pubTime") <= System.currentTimeMillis() / 1000) {
            homework.put("publishStatus", 1);
        }
        return homework.optInt("publishStatus") == 1;
    }

    private static JSONObject listRow(JSONObject homework) throws Exception {
        if (homework.optInt("homeworkType") == 3) {
            homework = Store.copy(homework).put("examStatus", examStatus(homework));
        }
        // 周报 (homeworkType 9): 一周 (weekStartTime 起 7 天) 到周日为止, 报告的班级, 网页
        if (homework.optInt("homeworkType") == 9) {
            JSONObject group = Store.find("classes", "classId", homework.optString("classId"));
            homework = Store.copy(homework).put("endTime", weekEnd(homework))
                    .put("classNames", new JSONArray().put(group == null ? homework.optString("className") : group.optString("className")))
                    .put("reportUrl", StandInServer.url() + "/h5/weekly-report?weeklyReportId=" + homework.optString("weeklyReportId"));
        }
        return Store.copy(homework)
                .put("tijiaoNum", Store.where("homeworkAnswers", "homeworkId", homework.optString("homeworkId")).size())
                .put("totalNum", String.valueOf(Store.where("students", "classId", homework.optString("classId")).size()))
                .put("homeworkCount", String.valueOf(Math.max(0, Store.where("homeworks", "gatherId", homework.optString("homeworkId")).size() - 1)))
                .put("deadlineStatus", closed(homework) ? 1 : 0).put("canAssignAgain", homework.optInt("homeworkType") == 0)
                .put("assignTime", homework.optLong("pubTime"));
    }

    /** A task of the homework list's task card: its steps follow the homework it names (assigned, submissions, 80% submitted). */
    private static JSONObject mission(JSONObject mission) throws Exception {
        JSONObject homework = Store.find("homeworks", "homeworkId", mission.optString("homeworkId"));
        int submitted = Store.where("homeworkAnswers", "homeworkId", mission.optString("homeworkId")).size();
        int students = homework == null ? 0 : Store.where("students", "classId", homework.optString("classId")).size();
        boolean reached = students > 0 && submitted * 5 >= students * 4;
        JSONArray steps = new JSONArray().put(new JSONObject().put("desc", "布置练习").put("status", homework == null ? 1 : 2));
        steps.put(new JSONObject().put("desc", "查看提交").put("status", homework == null ? 0 : 1).put("progress", submitted + "/" + students));
        steps.put(new JSONObject().put("desc", "提交率达80%").put("status", reached ? 2 : 0));
        // 没布置的任务带着它要布置的作业类型 (homeworkType) 和学科 (subject, 不写的是老师自己的), 去布置直接打开那一类的选题
        String assign = "sstTask_assignHomework" + (mission.has("homeworkType") ? "?" + (mission.has("subject")
                ? "subject=" + mission.optString("subject") + "&" : "") + "homeworkType=" + mission.optString("homeworkType") : "");
        // 不跟着练习的任务点开它的场景 (sceneUrl)
        JSONObject action = mission.has("sceneUrl") ? new JSONObject().put("text", "去布置").put("url", mission.getString("sceneUrl"))
                : homework == null ? new JSONObject().put("text", "去布置").put("url", assign)
                : new JSONObject().put("text", "查看练习").put("url", "sstTask_homeworkDetail?homeworkId=" + homework.optString("homeworkId")
                        + "&subject=" + homework.optString("subject"));
        return Store.copy(mission).put("steps", steps).put("action", action)
                .put("homeworkInfo", new JSONObject().put("homeworkId", mission.optString("homeworkId")))
                .put("jumpData", StandInServer.url() + "/h5/task?missionId=" + mission.optString("missionId"));
    }

    /** The last day of a weekly report's week: six days after its weekStartTime. */
    private static long weekEnd(JSONObject report) {
        return report.optLong("weekStartTime") + 6 * 86400L;
    }

    /** A web page of the stand-in: its title and body. */
    private static StandInServer.Raw page(String title, String body) {
        return new StandInServer.Raw(200, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Object submitInfo(Request request) throws Exception {
        JSONObject homework = homework(request);
        List<JSONObject> students = Store.where("students", "classId", homework.optString("classId"));
        JSONArray list = new JSONArray();
        int submitted = 0;
        double rateSum = 0;
        int allRight = 0;
        int pending = 0;
        int urgedCount = 0;
        for (JSONObject student : students) {
            String id = student.optString("studentId");
            JSONObject answer = answer(homework, id);
            double share = studentShare(homework, answer);
            int rate = (int) share;
            boolean urged = urged(homework, id) != null;
            submitted += answer == null ? 0 : 1;
            rateSum += Math.max(share, 0);
            allRight += rate == 100 ? 1 : 0;
            pending += answer == null ? 1 : 0;
            urgedCount += answer == null && urged ? 1 : 0;
            list.put(new JSONObject().put("studentId", id).put("userName", student.optString("studentName"))
                    .put("headPhoto", "").put("rightRate", String.valueOf(rate)).put("score", String.valueOf(rate))
                    .put("spendTime", answer == null ? 0 : answer.optLong("spendTime"))
                    .put("submitStatus", answer == null ? -1 : 1).put("onTime", onTime(homework, answer))
                    .put("urgeStatus", answer != null ? 0 : urged ? 3 : closed(homework) ? 2 : 1)
                    .put("recorderUrl", answer == null ? "" : answer.optString("recorderUrl"))
                    .put("recorderTime", answer == null ? 0 : answer.optInt("recorderTime"))
                    .put("associatedHomeworkId", homework.optString("homeworkId")));
        }
        // 名次: 交了的学生按正确率排
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            int higher = 0;
            for (int j = 0; j < list.length(); j++) {
                higher += list.getJSONObject(j).getInt("rightRate") > item.getInt("rightRate") ? 1 : 0;
            }
            item.put("rank", item.getInt("submitStatus") < 0 ? "" : String.valueOf(higher + 1));
        }
        int urgeAll = pending == 0 ? 0 : urgedCount == pending ? 3 : closed(homework) ? 2 : 1;
        JSONObject answerData = new JSONObject();
        JSONArray packs = new JSONArray();
        for (JSONObject question : questions(homework)) {
            // 课文动画 (66) 自成一项 (questionList), 带它的名字和视频
            if (question.optInt("questionType") == 66) {
                packs.put(questionItem(question).put("title", question.optString("title")).put("subQuestions", new JSONArray())
                        .put("videoInfo", animation(question)));
                continue;
            }
            // 文学园地的题归在它那篇下: 以篇名为题的一项 (66, 行上写篇名), 题在它的 subQuestions 里
            JSONObject piece = Store.find("literaryItems", "courseSectionId", question.optString("courseSectionId"));
            if (piece != null) {
                if (packs.length() == 0 || !packs.getJSONObject(packs.length() - 1).optString("title").equals(piece.getString("name"))) {
                    packs.put(new JSONObject().put("questionType", 66).put("title", piece.getString("name"))
                            .put("question", new JSONObject().put("title", piece.getString("name")).toString()));
                }
                packs.getJSONObject(packs.length() - 1).append("subQuestions", questionItem(question).put("rightRate", questionRate(homework, question)));
                continue;
            }
            String listName = question.optString("listName");
            if (!answerData.has(listName)) {
                answerData.put(listName, new JSONArray());
            }
            answerData.getJSONArray(listName).put(questionItem(question).put("rightRate", questionRate(homework, question)));
        }
        // 平均了再取整, 同答题统计的格子 (1e-9: 浮点的误差不让整数掉到下一个)
        int rate = submitted == 0 ? 0 : (int) (rateSum / submitted + 1e-9);
        // 薄弱题: 交了的学生里答对不到六成的题, 按知识点归在一起
        JSONArray weak = new JSONArray();
        JSONArray knowledges = new JSONArray();
        for (JSONObject question : questions(homework)) {
            int questionRate = questionRate(homework, question);
            if (submitted > 0 && questionRate < 60) {
                weak.put(steps(homework, questionItem(question), question).put("rate", questionRate));
                JSONObject point = null;
                for (int i = 0; i < knowledges.length(); i++) {
                    point = knowledges.getJSONObject(i).optString("title").equals(question.optString("knowledge")) ? knowledges.getJSONObject(i) : point;
                }
                if (point == null) {
                    point = new JSONObject().put("title", question.optString("knowledge")).put("questionIds", new JSONArray())
                            .put("knowledgeList", new JSONArray());
                    knowledges.put(point);
                }
                point.getJSONArray("questionIds").put(question.optLong("questionId"));
                point.getJSONArray("knowledgeList").put(new JSONObject().put("categoryItem", homework.optString("sectionName"))
                        .put("knowledgePnt", question.optString("knowledge")).put("showKnowledgePoint", true)
                        .put("knowledge", shownText(question)).put("knowledgeRightRate", questionRate));
            }
        }
        // 班里同名的学生 (duplicateList: 家长绑定的那个账号留下, 其余的 studentIds 可移除) 和还没确认、没提醒过的学生 (confirmList)
        JSONArray duplicates = new JSONArray();
        JSONArray unconfirmed = new JSONArray();
        List<String> names = new ArrayList<>();
        for (JSONObject student : students) {
            String name = student.optString("studentName");
            List<JSONObject> same = new ArrayList<>();
            for (JSONObject other : students) {
                if (other.optString("studentName").equals(name)) {
                    same.add(other);
                }
            }
            if (!names.contains(name) && same.size() > 1) {
                names.add(name);
                JSONObject kept = same.get(0);
                for (JSONObject one : same) {
                    kept = kept.optString("parentId").isEmpty() ? one : kept;
                }
                JSONArray surplus = new JSONArray();
                for (JSONObject one : same) {
                    if (one != kept) {
                        surplus.put(one.optLong("studentId"));
                    }
                }
                duplicates.put(new JSONObject().put("count", same.size()).put("username", name).put("studentIds", surplus));
            }
            if (student.has("confirmed") && !student.optBoolean("confirmed") && !student.optBoolean("noticed")) {
                unconfirmed.put(new JSONObject().put("mobile", student.optString("mobile")).put("username", name)
                        .put("studentId", student.optString("studentId")));
            }
        }
        return new JSONObject().put("duplicateList", duplicates).put("confirmList", unconfirmed).put("questionList", packs.length() == 0 ? null : packs)
                .put("homeworkId", homework.optString("homeworkId"))
                .put("className", homework.optString("className")).put("questionType", homework.optString("questionType"))
                .put("sectionName", homework.optString("sectionName")).put("pubTime", homework.optLong("pubTime"))
                .put("homeworkName", homework.optString("homeworkName")).put("publishTime", homework.optLong("pubTime"))
                .put("assignTime", homework.optLong("startTime")).put("endTime", homework.optLong("endTime"))
                .put("questionCount", questions(homework).size()).put("questionNum", questions(homework).size())
                .put("articleCount", homework.optInt("articleCount"))
                .put("rightRate", rate).put("avgRate", rate).put("reportId", homework.optString("homeworkId"))
                .put("reportState", closed(homework) || submitted * 5 >= students.size() * 4 ? 1 : 0)
                .put("submitData", new JSONObject().put("submitCount", String.valueOf(submitted))
                        .put("studentCount", String.valueOf(students.size())).put("totalCount", students.size())
                        .put("allRightCount", allRight).put("urgeAllStatus", urgeAll).put("list", list)
                        .put("weakQuestionInfo", new JSONObject().put("homeworkId", homework.optString("homeworkId"))
                                .put("questionNavi", weak).put("questionList", weak)))
                .put("weakKnowledge", knowledges).put("answerData", answerData);
    }
}
