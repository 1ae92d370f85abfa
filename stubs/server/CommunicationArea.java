/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the communication area
 * (notices, surveys and oral work to parents: publishing through com.cyvorio.fs, the sent list, details,
 * reminders, withdrawals); its data is data/communication.json (table notices: one row per notice and class).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class CommunicationArea {

    private static final String[] TYPE_NAMES = {"", "口语练习", "调查", "通知", "", "调查"};

    private CommunicationArea() {
    }

    static void register() {
        Store.seed("communication");
        StandInServer.route("/teacher/class/bind-parent-count", request -> {
            JSONArray classes = new JSONArray();
            int students = 0;
            int parents = 0;
            for (JSONObject cls : Store.where("classes", "teacherId", teacher(request.token()).getString("userId"))) {
                JSONArray relations = new JSONArray();
                for (JSONObject student : Store.where("students", "classId", cls.getString("classId"))) {
                    relations.put(new JSONObject().put("studentId", student.getString("studentId"))
                            .put("parentId", student.optString("parentId")));
                    students++;
                    parents += student.optString("parentId").isEmpty() ? 0 : 1;
                }
                classes.put(new JSONObject().put("classId", cls.getString("classId")).put("relationList", relations));
            }
            return share(new JSONObject()).put("classInfoList", classes).put("studentNum", students).put("parentNum", parents);
        });
        StandInServer.route("/teacher/normal-notice/create", request -> create(request, 3));
        StandInServer.route("/teacher/survey/create-survey", request -> create(request, 2));
        StandInServer.route("/teacher/oral/create-oralwork", request -> create(request, 1));
        StandInServer.route("/teacher/notice/notice-list", request -> {
            JSONObject teacher = teacher(request.token());
            JSONArray list = new JSONArray();
            long minId = Long.parseLong(request.param("minId", "0"));
            List<JSONObject> rows = new ArrayList<>(Store.where("notices", "teacherId", teacher.getString("userId")));
            rows.sort((a, b) -> Long.compare(b.optLong("noticeId"), a.optLong("noticeId")));
            for (JSONObject row : rows) {
                if ((minId == 0 || row.optLong("noticeId") < minId) && list.length() < 10) {
                    list.put(item(row, teacher));
                }
            }
            return share(new JSONObject()).put("bindStatus", 2).put("list", list);
        });
        StandInServer.route("/teacher/normal-notice/detail-second", CommunicationArea::detail);
        StandInServer.route("/teacher/survey/survey-detail-second", CommunicationArea::detail);
        StandInServer.route("/teacher/oral/oral-info-second", CommunicationArea::detail);
        StandInServer.route("/teacher/survey/short-question-detail", request -> {
            JSONObject notice = notice(request);
            JSONArray answers = new JSONArray();
            for (JSONObject vote : answers(notice, request.param("questionId", ""))) {
                answers.put(new JSONObject().put("text", vote.getJSONObject("answer").getString("text"))
                        .put("userName", vote.getJSONObject("parent").getString("parentName")).put("time", vote.getLong("time")));
            }
            return new JSONObject().put("type", notice.optInt("isAnonymous")).put("answerList", answers);
        });
        StandInServer.route("/teacher/option-detail", request -> {
            JSONObject notice = notice(request);
            String optionId = request.param("optionId", "");
            JSONArray questions = notice.optJSONArray("questions");
            for (int q = 0; questions != null && q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                JSONArray options = question.getJSONArray("options");
                for (int o = 0; o < options.length(); o++) {
                    JSONObject option = options.getJSONObject(o);
                    if (!option.getString("optionId").equals(optionId)) {
                        continue;
                    }
                    JSONArray users = new JSONArray();
                    for (JSONObject vote : answers(notice, question.getString("id"))) {
                        if (chose(vote, optionId)) {
                            users.put(new JSONObject().put("name", vote.getJSONObject("parent").getString("parentName"))
                                    .put("headPhoto", vote.getJSONObject("parent").optString("headPhoto")));
                        }
                    }
                    String pic = question.getJSONObject("message").optString("pic");
                    return new JSONObject().put("index", q + 1).put("content", question.getJSONObject("message").getString("text"))
                            .put("imageUrl", pic.isEmpty() ? "" : StandInServer.fileUrl(pic)).put("option", option.getString("option"))
                            .put("title", option.getString("title")).put("img", "").put("userList", users);
                }
            }
            throw new StandInServer.ApiError(10002, "该选项不存在");
        });
        StandInServer.route("/teacher/notice/remind", request -> {
            JSONObject notice = notice(request);
            for (JSONObject parent : unread(notice)) {
                if ("0".equals(request.param("userId")) || parent.getString("parentId").equals(request.param("userId"))) {
                    notice.getJSONArray("reminds").put(new JSONObject().put("parentId", parent.getString("parentId"))
                            .put("type", request.intParam("type", 1)));
                }
            }
            return new JSONObject();
        });
        StandInServer.route("/teacher/notice/invite-bind", request -> {
            JSONObject notice = notice(request);
            notice.put("invitedToBind", 1);
            return new JSONObject().put("noticeId", notice.getString("noticeId"));
        });
        StandInServer.route("/teacher/survey/del-survey", CommunicationArea::withdraw);
        StandInServer.route("/teacher/delete-notice", CommunicationArea::withdraw);
    }

    /** The teacher that a token names: the teacher builders send the userId, the fs builders the login token. */
    private static JSONObject teacher(String token) throws StandInServer.ApiError {
        JSONObject user = Store.find("users", "userId", token);
        user = user == null ? Store.find("users", "token", token) : user;
        if (user == null) {
            throw new StandInServer.ApiError(10002, "请先登录");
        }
        return user;
    }

    private static JSONObject share(JSONObject data) throws Exception {
        return data.put("shareHeading", "家校通知").put("shareSubheading", "请家长加入班级查看通知")
                .put("shareUrl", StandInServer.url() + "/share/home-school?from=teacher");
    }

    /** Publishes a notice (3), survey (2) or oral work (1) to each class of the JSON body: one row per class. */
    private static Object create(Request request, int type) throws Exception {
        JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        JSONObject teacher = teacher(body.optString("token"));
        JSONArray classIds = body.getJSONArray("classId");
        JSONArray notices = new JSONArray();
        JSONArray ids = new JSONArray();
        for (int i = 0; i < classIds.length(); i++) {
            JSONObject cls = Store.find("classes", "classId", classIds.getString(i));
            String id = Store.nextId();
            Store.table("notices").add(new JSONObject().put("noticeId", id).put("messageType", type)
                    .put("teacherId", teacher.getString("userId")).put("classId", cls.getString("classId"))
                    .put("className", cls.getString("className")).put("message", body.getJSONObject("message"))
                    .put("details", body.optJSONArray("details") == null ? new JSONArray() : body.getJSONArray("details"))
                    .put("isAnonymous", type == 2 ? body.optInt("type") : 0).put("num", body.optInt("num", 1))
                    .put("show", body.optInt("show")).put("startTime", body.getLong("startTime"))
                    .put("endTime", body.optLong("endTime")).put("createTime", System.currentTimeMillis())
                    .put("readBy", new JSONArray()).put("votes", new JSONArray()).put("reminds", new JSONArray()));
            notices.put(new JSONObject().put("noticeId", id).put("classId", cls.getString("classId")));
            ids.put(id);
        }
        return share(new JSONObject()).put("noticeList", notices).put("noticeIds", ids);
    }

    private static JSONObject notice(Request request) throws StandInServer.ApiError {
        JSONObject notice = Store.find("notices", "noticeId", request.param("noticeId", ""));
        if (notice == null) {
            throw new StandInServer.ApiError(10002, "该消息已撤回");
        }
        return notice;
    }

    private static Object withdraw(Request request) throws Exception {
        Store.table("notices").remove(notice(request));
        return new JSONObject();
    }

    /** 1 not started, 2 running, 3 ended (by start and end time, in seconds). */
    private static int status(JSONObject notice) {
        long now = System.currentTimeMillis() / 1000;
        long end = notice.optLong("endTime");
        return notice.optLong("startTime") > now ? 1 : end > 0 && end < now ? 3 : 2;
    }

    private static JSONObject item(JSONObject notice, JSONObject teacher) throws Exception {
        int type = notice.getInt("messageType");
        return new JSONObject().put("id", notice.getString("noticeId")).put("messageId", notice.getString("noticeId"))
                .put("messageType", type).put("type", type).put("typeName", TYPE_NAMES[type])
                .put("status", status(notice)).put("issuer", teacher.optString("userName"))
                .put("createTime", notice.getLong("createTime")).put("startTime", notice.getLong("startTime"))
                .put("endTime", notice.optLong("endTime")).put("numReply", answered(notice).size())
                .put("allStudentNum", Store.where("students", "classId", notice.getString("classId")).size())
                .put("isCreator", 1).put("content", notice.getJSONObject("message").toString())
                .put("noticeExtend", new JSONObject().put("isAnonymous", notice.optInt("isAnonymous")))
                .put("classInfo", new JSONObject().put("classId", notice.getString("classId"))
                        .put("className", notice.getString("className")));
    }

    /** The parents of the notice's class who read it (notice) or voted (survey) or submitted (oral work). */
    private static List<JSONObject> answered(JSONObject notice) throws Exception {
        List<JSONObject> parents = new ArrayList<>();
        JSONArray by = notice.getJSONArray(notice.getInt("messageType") == 3 ? "readBy" : "votes");
        for (int i = 0; i < by.length(); i++) {
            Object entry = by.get(i);
            parents.add(Store.find("parents", "parentId", entry instanceof JSONObject
                    ? ((JSONObject) entry).getString("parentId") : entry));
        }
        return parents;
    }

    private static List<JSONObject> unread(JSONObject notice) throws Exception {
        List<JSONObject> parents = new ArrayList<>();
        List<JSONObject> answered = answered(notice);
        for (JSONObject student : Store.where("students", "classId", notice.getString("classId"))) {
            JSONObject parent = Store.find("parents", "parentId", student.optString("parentId"));
            if (parent != null && !answered.contains(parent)) {
                parents.add(parent);
            }
        }
        return parents;
    }

    private static JSONArray readers(JSONObject notice, List<JSONObject> parents, int read) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject parent : parents) {
            int message = 0;
            int phone = 0;
            JSONArray reminds = notice.getJSONArray("reminds");
            for (int i = 0; i < reminds.length(); i++) {
                if (reminds.getJSONObject(i).getString("parentId").equals(parent.getString("parentId"))) {
                    message |= reminds.getJSONObject(i).getInt("type") == 1 ? 1 : 0;
                    phone |= reminds.getJSONObject(i).getInt("type") == 2 ? 1 : 0;
                }
            }
            list.put(new JSONObject().put("userId", parent.getString("parentId")).put("name", parent.getString("parentName"))
                    .put("mobile", parent.getString("mobile")).put("headPhoto", parent.optString("headPhoto"))
                    .put("isBind", 1).put("isRead", read).put("isMessageRemind", message).put("isPhoneRemind", phone));
        }
        return list;
    }

    /** An oral work's submissions (its votes hold each parent's work, its files by their keys in data/files/). */
    private static JSONArray submissions(JSONObject notice) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray votes = notice.getInt("messageType") == 1 ? notice.getJSONArray("votes") : new JSONArray();
        for (int i = 0; i < votes.length(); i++) {
            JSONObject vote = votes.getJSONObject(i);
            JSONObject parent = Store.find("parents", "parentId", vote.getString("parentId"));
            JSONObject work = Store.copy(vote.getJSONObject("work"));
            work.getJSONObject("audio").put("url", StandInServer.fileUrl(work.getJSONObject("audio").getString("url")));
            for (int p = 0; p < work.getJSONArray("pic").length(); p++) {
                work.getJSONArray("pic").put(p, StandInServer.fileUrl(work.getJSONArray("pic").getString(p)));
            }
            for (int v = 0; v < work.getJSONArray("video").length(); v++) {
                JSONObject video = work.getJSONArray("video").getJSONObject(v);
                video.put("url", StandInServer.fileUrl(video.getString("url"))).put("thumbnail", StandInServer.fileUrl(video.getString("thumbnail")));
            }
            list.put(new JSONObject().put("userId", parent.getString("parentId")).put("parentId", parent.getString("parentId"))
                    .put("oralDetailId", vote.getString("oralDetailId")).put("homeworkTime", vote.getLong("homeworkTime"))
                    .put("name", parent.getString("parentName")).put("headPhoto", parent.optString("headPhoto"))
                    .put("work", work.toString()).put("isRepair", 0));
        }
        return list;
    }

    private static Object detail(Request request) throws Exception {
        JSONObject notice = notice(request);
        JSONObject teacher = teacher(notice.getString("teacherId"));
        List<JSONObject> unread = unread(notice);
        JSONArray unreadList = readers(notice, unread, 0);
        boolean allMessage = unread.size() > 0;
        boolean allPhone = unread.size() > 0;
        for (int i = 0; i < unreadList.length(); i++) {
            allMessage &= unreadList.getJSONObject(i).getInt("isMessageRemind") == 1;
            allPhone &= unreadList.getJSONObject(i).getInt("isPhoneRemind") == 1;
        }
        // 家长还没绑定的学生: 收不到通知, 列在未读里 (isBind 0), 老师可邀请家长绑定
        for (JSONObject student : Store.where("students", "classId", notice.getString("classId"))) {
            if (Store.find("parents", "parentId", student.optString("parentId")) == null) {
                unreadList.put(new JSONObject().put("userId", student.getString("studentId")).put("name", student.optString("studentName"))
                        .put("mobile", "").put("headPhoto", "").put("isBind", 0).put("isRead", 0)
                        .put("isMessageRemind", 0).put("isPhoneRemind", 0));
            }
        }
        int parents = unread.size() + answered(notice).size();
        // 班里有家长没绑定, 老师还没从提示里邀请过他们: 打开详情时提示绑定率
        int unbound = unreadList.length() - unread.size();
        boolean pop = unbound > 0 && notice.optInt("invitedToBind") == 0;
        JSONObject data = share(new JSONObject()).put("noticeId", notice.getString("noticeId"))
                .put("text", notice.getJSONObject("message").toString()).put("headUrl", teacher.optString("headPhoto"))
                .put("teacherName", teacher.optString("userName")).put("className", notice.getString("className"))
                .put("startTime", notice.getLong("startTime")).put("endTime", notice.optLong("endTime"))
                .put("isFinish", status(notice) == 3 ? 1 : 0).put("partNum", parents - unread.size())
                .put("unPartNum", unreadList.length()).put("allParentNum", parents + unbound)
                .put("allStudentNum", Store.where("students", "classId", notice.getString("classId")).size())
                .put("isAllMessageRemind", allMessage ? 1 : 0).put("isAllPhoneRemind", allPhone ? 1 : 0)
                .put("unReadList", unreadList)
                .put("readList", readers(notice, answered(notice), 1))
                .put("isAnonymous", notice.optInt("isAnonymous")).put("show", notice.optInt("show"))
                .put("num", notice.optInt("num")).put("submitList", submissions(notice)).put("isPopWindow", pop ? 1 : 0);
        if (pop) {
            data.put("popWindow", new JSONObject().put("unBindNum", unbound).put("message", unbound + "位家长未绑定")
                    .put("inviteBindUrl", data.getString("shareUrl")).put("valueTransUrl", ""));
        }
        JSONArray options = new JSONArray();
        JSONArray details = notice.getJSONArray("details");
        JSONArray votes = notice.getJSONArray("votes");
        for (int i = 0; i < details.length(); i++) {
            JSONObject option = Store.copy(details.getJSONObject(i));
            JSONArray users = new JSONArray();
            for (int v = 0; v < votes.length(); v++) {
                if (votes.getJSONObject(v).getString("option").equals(option.getString("option"))) {
                    JSONObject parent = Store.find("parents", "parentId", votes.getJSONObject(v).getString("parentId"));
                    users.put(new JSONObject().put("name", parent.getString("parentName")).put("photo", parent.optString("headPhoto")));
                }
            }
            options.put(option.put("num", users.length())
                    .put("percent", votes.length() == 0 ? 0 : users.length() * 100 / votes.length()).put("userList", users));
        }
        if (notice.has("questions")) {
            data.put("teacherId", notice.getString("teacherId")).put("message", notice.getJSONObject("message").toString())
                    .put("questionList", questions(notice));
        }
        return data.put("detail", options.toString());
    }

    /** A multi-question survey's answers to one question: each voter's answer (answer) with the parent (parent) and time. */
    private static List<JSONObject> answers(JSONObject notice, String questionId) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        JSONArray votes = notice.getJSONArray("votes");
        for (int v = 0; v < votes.length(); v++) {
            JSONArray given = votes.getJSONObject(v).getJSONArray("answers");
            for (int a = 0; a < given.length(); a++) {
                if (given.getJSONObject(a).getString("questionId").equals(questionId)) {
                    answers.add(new JSONObject().put("answer", given.getJSONObject(a)).put("time", votes.getJSONObject(v).getLong("time"))
                            .put("parent", Store.find("parents", "parentId", votes.getJSONObject(v).getString("parentId"))));
                }
            }
        }
        return answers;
    }

    /** The answer (one of answers()) chose this option. */
    private static boolean chose(JSONObject answer, String optionId) throws Exception {
        JSONArray chosen = answer.getJSONObject("answer").optJSONArray("optionIds");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            if (chosen.getString(i).equals(optionId)) {
                return true;
            }
        }
        return false;
    }

    /** A multi-question survey's questions, each with its answer count and, per option, the votes and their share. */
    private static JSONArray questions(JSONObject notice) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray questions = notice.getJSONArray("questions");
        for (int q = 0; q < questions.length(); q++) {
            JSONObject question = Store.copy(questions.getJSONObject(q));
            List<JSONObject> answers = answers(notice, question.getString("id"));
            String pic = question.getJSONObject("message").optString("pic");
            question.getJSONObject("message").put("pic", pic.isEmpty() ? "" : StandInServer.fileUrl(pic));
            JSONArray options = question.getJSONArray("options");
            int most = 0;
            int max = -1;
            for (int o = 0; o < options.length(); o++) {
                JSONObject option = options.getJSONObject(o);
                int num = 0;
                for (JSONObject answer : answers) {
                    num += chose(answer, option.getString("optionId")) ? 1 : 0;
                }
                if (num > max) {
                    max = num;
                    most = o;
                }
                option.put("num", num).put("percent", answers.isEmpty() ? 0 : num * 100 / answers.size()).put("img", "");
            }
            list.put(question.put("num", answers.size()).put("maxOptions", most));
        }
        return list;
    }
}
