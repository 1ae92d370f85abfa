/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the classes area (my classes,
 * create and join, members, settings, transfer, evaluation and tags, groups, dynamics); its data is
 * data/classes.json (classes, students, parents, tags, groups, dynamics, comments, applies).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ClassesArea {

    private static final String[] GRADES = {"", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private static final int MAX_CLASSES = 20;

    private ClassesArea() {
    }

    static void register() {
        Store.seed("classes");
        StandInServer.route("/teacher/class/my-class", ClassesArea::myClasses);
        StandInServer.route("/teacher/class/get-class-count", request -> new JSONObject().put("teacherInfo",
                new JSONObject().put("maxCount", MAX_CLASSES).put("createdCount", owned(request).size())));
        StandInServer.route("/teacher/class/create-class", ClassesArea::createClasses);
        StandInServer.route("/teacher/msg/list", request -> StandInServer.array(Store.where("applies", "adminId",
                request.token())));
        StandInServer.route("/teacher/member/get-class-student", ClassesArea::members);
        StandInServer.route("/teacher/class/get-class-head-photo-list", request -> new JSONObject().put("list",
                new JSONArray().put(StandInServer.fileUrl("class_photo_1.png")).put(StandInServer.fileUrl("class_photo_2.png"))));
        StandInServer.route("/teacher/class/modify-class", request -> {
            JSONObject row = classOf(request);
            for (String field : new String[]{"className", "headPhoto", "jiaoCaiId"}) {
                if (!request.param(field, "").isEmpty()) {
                    row.put(field, request.param(field));
                }
            }
            return row;
        });
        StandInServer.route("/teacher/class/complete-class", request -> classOf(request)
                .put("grade", request.param("grade")).put("classNumber", request.param("classNumber")));
        StandInServer.route("/teacher/class/modify-join-policy", request -> classOf(request)
                .put("isClose", request.param("policy")));
        StandInServer.route("/teacher/class/delete-class", ClassesArea::removeClass);
        StandInServer.route("/teacher/class/exit-class-teacher", ClassesArea::removeClass);
        StandInServer.route("/teacher/user-new/search-teacher", request -> {
            JSONArray found = new JSONArray();
            String query = request.param("query", "");
            for (JSONObject user : Store.table("users")) {
                if (!user.optString("userId").equals(request.token()) && !query.isEmpty()
                        && (user.optString("mobile").contains(query) || user.optString("userName").contains(query))) {
                    found.put(new JSONObject().put("teacherId", user.optString("userId"))
                            .put("userName", user.optString("userName")).put("mobile", user.optString("mobile"))
                            .put("headPhoto", user.optString("headPhoto")).put("sex", user.optString("sex"))
                            .put("school", user.optString("school")).put("kSubject", user.optString("subject"))
                            .put("certificateStatus", user.optInt("certificateStatus")));
                }
            }
            return found;
        });
        StandInServer.route("/teacher/class/transfer-class", request -> classOf(request)
                .put("transferToId", request.param("toTeacherId")));
        StandInServer.route("/teacher/class/cancel-transfer-class", request -> classOf(request).put("transferToId", ""));
        StandInServer.route("/teacher/class/refuse-class", request -> classOf(request).put("transferToId", ""));
        StandInServer.route("/teacher/refuse-transfer", request -> classOf(request).put("transferToId", ""));
        StandInServer.route("/teacher/class/accept-class", ClassesArea::accept);
        StandInServer.route("/teacher/accept-transfer", ClassesArea::accept);
    }

    /** The classes the teacher holds (transfers included). */
    private static List<JSONObject> owned(Request request) {
        return Store.where("classes", "teacherId", request.token());
    }

    private static JSONObject classOf(Request request) throws StandInServer.ApiError {
        JSONObject row = Store.find("classes", "classId", request.param("classId", request.param("class_id", "")));
        if (row == null) {
            throw new StandInServer.ApiError(10002, "班级不存在");
        }
        return row;
    }

    private static JSONObject user(String userId) {
        JSONObject user = Store.find("users", "userId", userId);
        return user == null ? new JSONObject() : user;
    }

    private static Object myClasses(Request request) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray transferList = new JSONArray();
        JSONArray acceptList = new JSONArray();
        for (JSONObject row : owned(request)) {
            String to = row.optString("transferToId");
            if (to.isEmpty()) {
                list.put(row);
            } else {
                JSONObject receiver = user(to);
                transferList.put(Store.copy(row).put("transferTeacherMap", new JSONObject().put("teacherId", to)
                        .put("userName", receiver.optString("userName")).put("mobile", receiver.optString("mobile"))
                        .put("headPhoto", receiver.optString("headPhoto"))));
            }
        }
        JSONObject me = user(request.token());
        for (JSONObject row : Store.where("classes", "transferToId", request.token())) {
            JSONObject from = user(row.optString("teacherId"));
            acceptList.put(Store.copy(row).put("isAdmin", 0).put("transferTeacherMap", new JSONObject()
                    .put("teacherId", from.optString("userId")).put("teacherName", me.optString("userName"))
                    .put("headPhoto", from.optString("headPhoto"))
                    .put("content", new JSONArray().put(from.optString("userName") + "将" + row.optString("className")
                            + "移交给您")).put("fromTeacherName", from.optString("userName"))
                    .put("fromMobile", from.optString("mobile"))));
        }
        int count = owned(request).size();
        return new JSONObject().put("classCount", count).put("maxClassCount", MAX_CLASSES)
                .put("teacherInfo", new JSONObject().put("createdCount", count).put("maxCount", MAX_CLASSES)
                        .put("applyCount", Store.where("applies", "adminId", request.token()).size()))
                .put("list", new JSONObject().put("list", list).put("transferList", transferList)
                        .put("acceptList", acceptList));
    }

    private static Object createClasses(Request request) throws Exception {
        JSONArray wanted = new JSONArray(request.param("data", "[]"));
        JSONArray created = new JSONArray();
        for (int i = 0; i < wanted.length(); i++) {
            JSONObject one = wanted.getJSONObject(i);
            String grade = one.getString("grade");
            String id = Store.nextId();
            String gradeName = GRADES[Integer.parseInt(grade)];
            JSONObject row = new JSONObject().put("classId", id)
                    .put("className", gradeName + one.getString("classNumber") + "班").put("grade", grade)
                    .put("gradeName", gradeName).put("classNumber", one.getString("classNumber"))
                    .put("classCode", "K" + id).put("teacherId", request.token()).put("studentNum", 0)
                    .put("isAdmin", 1).put("isClose", "N").put("canAssign", true).put("editable", true);
            Store.table("classes").add(row);
            created.put(new JSONObject().put("className", row.get("className")).put("classCode", row.get("classCode")));
        }
        JSONObject teacher = user(request.token());
        return new JSONObject().put("list", created).put("teacherName", teacher.optString("userName"))
                .put("subject", teacher.optString("subject")).put("shareUrl", StandInServer.url() + "/share/class?from=create");
    }

    private static Object removeClass(Request request) throws Exception {
        Store.table("classes").remove(classOf(request));
        return null;
    }

    private static Object accept(Request request) throws Exception {
        JSONObject row = classOf(request);
        if (!request.token().equals(row.optString("transferToId"))) {
            throw new StandInServer.ApiError(10002, "班级未移交给您");
        }
        return row.put("teacherId", request.token()).put("transferToId", "");
    }

    private static Object members(Request request) throws Exception {
        JSONObject row = classOf(request);
        List<JSONObject> students = Store.where("students", "classId", row.getString("classId"));
        JSONArray list = new JSONArray();
        int total = 0;
        int parents = 0;
        for (JSONObject student : students) {
            List<JSONObject> family = Store.where("parents", "studentId", student.getString("studentId"));
            parents += family.size();
            total += student.optInt("score");
            list.put(new JSONObject().put("userId", student.getString("studentId"))
                    .put("studentId", student.getString("studentId")).put("userName", student.optString("studentName"))
                    .put("firstCharter", student.optString("firstCharter", "#")).put("score", student.optInt("score"))
                    .put("headPhoto", "").put("isBindParent", family.isEmpty() ? 0 : 1)
                    .put("isInGroup", Store.find("groupMembers", "studentId", student.getString("studentId")) == null ? 0 : 1));
        }
        JSONObject admin = user(row.optString("teacherId"));
        JSONArray teachers = new JSONArray().put(new JSONObject().put("userId", admin.optString("userId"))
                .put("userName", admin.optString("userName")).put("headPhoto", admin.optString("headPhoto"))
                .put("subject", admin.optString("subject")).put("isAdmin", "1"));
        return new JSONObject().put("studentNum", students.size()).put("teacherNum", teachers.length())
                .put("parentNum", parents).put("totalScore", total).put("list", list).put("teacherList", teachers);
    }

    static List<JSONObject> rows(JSONArray array) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }
}
