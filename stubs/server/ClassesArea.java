/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the classes area (my classes,
 * create and join, members, settings, transfer, evaluation and tags, groups, dynamics); its data is
 * data/classes.json (classes, students, parents, tags, groups, dynamics, likes, comments, applies, class photos
 * and tag icons).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClassesArea {

    private static final String[] GRADES = {"", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private static final int MAX_CLASSES = 20;

    private ClassesArea() {
    }

    static void register() {
        Store.seed("classes");
        // 种子动态的视频和封面写的是文件名, 送出的是文件服务器上的地址
        try {
            for (JSONObject row : Store.table("dynamics")) {
                for (String field : new String[]{"video", "videoPicture", "videoCoverUrl", "photoUrl"}) {
                    if (!row.optString(field).isEmpty()) {
                        row.put(field, StandInServer.fileUrl(row.getString(field)));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StandInServer.route("/teacher/class/my-class", ClassesArea::myClasses);
        StandInServer.route("/teacher/class/get-class-count", request -> new JSONObject().put("teacherInfo",
                new JSONObject().put("maxCount", MAX_CLASSES).put("createdCount", owned(request).size())));
        StandInServer.route("/teacher/class/create-class", ClassesArea::createClasses);
        StandInServer.route("/teacher/msg/list", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject apply : Store.table("applies")) {
                // 管理员看到待他审核的申请, 申请入班的老师看到自己的申请(msgType 2)
                if (request.token().equals(apply.optString("adminId"))) {
                    list.put(apply);
                } else if (request.token().equals(apply.optString("applicantId"))) {
                    String admin = user(apply.getString("adminId")).optString("userName");
                    JSONObject mine = Store.copy(apply).put("msgType", 2);
                    mine.getJSONObject("data").put("adminUserName", admin).put("desc", "我申请加入"
                            + mine.getJSONObject("data").optString("className") + ", 等待" + admin + "老师审核");
                    list.put(mine);
                }
            }
            return list;
        });
        StandInServer.route("/teacher/class/search", request -> {
            // 按班级号或班级管理员的手机号找
            String code = request.param("classCode", "");
            JSONArray found = new JSONArray();
            for (JSONObject row : Store.table("classes")) {
                if (code.equalsIgnoreCase(row.optString("classCode")) || code.equals(user(row.optString("teacherId")).optString("mobile"))) {
                    found.put(searchClass(row));
                }
            }
            return found;
        });
        StandInServer.route("/teacher/class/get-school-class", request -> {
            // 同校别的老师的班级, grade 为 0 时不分年级
            String school = user(request.token()).optString("schoolId");
            int grade = request.intParam("grade", 0);
            JSONArray found = new JSONArray();
            for (JSONObject row : Store.table("classes")) {
                JSONObject admin = user(row.optString("teacherId"));
                if (!request.token().equals(admin.optString("userId")) && school.equals(admin.optString("schoolId"))
                        && (grade == 0 || String.valueOf(grade).equals(row.optString("grade")))) {
                    found.put(searchClass(row));
                }
            }
            return found;
        });
        StandInServer.route("/teacher/class/get-list-by-grade-class", request -> sameClasses(request, new JSONArray(request.param("data", "[]"))));
        StandInServer.route("/teacher/class/join-class", request -> {
            JSONObject row = classOf(request);
            if (request.token().equals(row.optString("teacherId")) || teaches(request.token(), row.getString("classId"))) {
                throw new StandInServer.ApiError(10002, "您已在该班级中");
            }
            for (JSONObject apply : Store.where("applies", "applicantId", request.token())) {
                if (apply.getString("classId").equals(row.getString("classId")) && apply.optInt("status") == 0) {
                    throw new StandInServer.ApiError(10002, "已申请加入该班级, 请等待审核");
                }
            }
            JSONObject me = user(request.token());
            Store.table("applies").add(new JSONObject().put("applyId", Store.nextId()).put("adminId", row.getString("teacherId"))
                    .put("applicantId", request.token()).put("msgType", 1).put("status", 0).put("classId", row.getString("classId"))
                    .put("img", me.optString("headPhoto")).put("applyTimes", "1")
                    .put("startTime", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                    .put("data", new JSONObject().put("desc", me.optString("userName") + "老师申请加入" + row.optString("className"))
                            .put("userInfo", "老师 " + me.optString("userName")).put("className", row.optString("className"))
                            .put("username", me.optString("userName"))));
            return welfare(request, new JSONObject());
        });
        StandInServer.route("/teacher/class/checked-teacher-join-class", request -> {
            JSONObject apply = apply(request);
            if ("1".equals(request.param("status")) && apply.getInt("status") == 0) {
                Store.table("classTeachers").add(new JSONObject().put("classId", apply.getString("classId"))
                        .put("userId", apply.getString("applicantId")));
            }
            return apply.put("status", "1".equals(request.param("status")) ? 1 : 2);
        });
        StandInServer.route("/teacher/class/remind-teacher", request -> {
            JSONObject apply = apply(request);
            if (apply.getJSONObject("data").optInt("urgeStatus") != 0) {
                throw new StandInServer.ApiError(10002, "已经提醒过了");
            }
            apply.getJSONObject("data").put("urgeStatus", 1);
            return null;
        });
        StandInServer.route("/teacher/class/checked-join-class", request -> {
            JSONObject apply = apply(request);
            if ("1".equals(request.param("status")) && apply.getInt("status") == 0) {
                // 申请的是学生的家长: 学生入班, 家长随之绑定
                JSONObject data = apply.getJSONObject("data");
                String studentId = Store.nextId();
                String parentId = Store.nextId();
                Store.table("parents").add(new JSONObject().put("parentId", parentId).put("studentId", studentId)
                        .put("parentName", data.optString("parentName")).put("mobile", data.optString("mobile")));
                Store.table("students").add(new JSONObject().put("studentId", studentId).put("parentId", parentId)
                        .put("classId", apply.getString("classId")).put("score", 0)
                        .put("firstCharter", firstCharter(data.getString("username"))).put("studentName", data.getString("username")));
            }
            return apply.put("status", "1".equals(request.param("status")) ? 1 : 2);
        });
        StandInServer.route("/teacher/member/get-class-student", ClassesArea::members);
        // 通讯录里点开的家庭资料和老师资料: 名字是本老师给他起的备注名 (没有时是他自己的名字)
        StandInServer.route("/teacher/member/get-student-detail", request -> {
            JSONObject student = Store.find("students", "studentId", request.param("userId", ""));
            if (student == null) {
                throw new StandInServer.ApiError(10002, "学生不存在");
            }
            String name = student.optString("studentName");
            JSONArray parents = new JSONArray();
            for (JSONObject parent : Store.where("parents", "studentId", student.getString("studentId"))) {
                String parentName = parent.optString("parentName");
                parents.put(new JSONObject().put("userId", parent.getString("parentId")).put("parentId", parent.getString("parentId"))
                        .put("headPhoto", "").put("username", parentName).put("nickname", parentName).put("mobile", parent.optString("mobile"))
                        .put("easeUserId", "").put("name", remarkName(request, "userId", parent.getString("parentId"), parentName))
                        .put("nickName", parentName));
            }
            return new JSONObject().put("userInfo", new JSONObject().put("userId", student.getString("studentId"))
                    .put("studentId", student.getString("studentId")).put("headPhoto", "").put("username", name).put("nickname", name)
                    .put("studentName", remarkName(request, "studentId", student.getString("studentId"), name)).put("nickName", name))
                    .put("parentInfo", parents);
        });
        StandInServer.route("/teacher/member/get-teacher-detail", request -> {
            JSONObject teacher = Store.find("users", "userId", request.param("userId", ""));
            if (teacher == null) {
                throw new StandInServer.ApiError(10002, "老师不存在");
            }
            String name = teacher.optString("userName");
            JSONArray classes = new JSONArray();
            for (JSONObject row : Store.where("classes", "teacherId", teacher.getString("userId"))) {
                classes.put(new JSONObject().put("classCode", row.optString("classCode")).put("headPhoto", row.optString("headPhoto"))
                        .put("className", row.optString("className")));
            }
            return new JSONObject().put("userInfo", new JSONObject().put("userId", teacher.getString("userId"))
                    .put("teacherId", teacher.optString("teacherId")).put("headPhoto", teacher.optString("headPhoto")).put("username", name)
                    .put("nickname", name).put("mobile", teacher.optString("mobile")).put("easeUserId", ""))
                    .put("classList", classes).put("userName", remarkName(request, "userId", teacher.getString("userId"), name))
                    .put("nickName", name).put("canSendMessage", false).put("chatId", "");
        });
        // 给家长或老师起备注名 (学生的在 edit-remark-name), 每位老师各自一份
        StandInServer.route("/teacher/user-new/remark-name", request -> {
            String userId = request.param("userId", "");
            if (Store.find("parents", "parentId", userId) == null && Store.find("users", "userId", userId) == null) {
                throw new StandInServer.ApiError(10002, "用户不存在");
            }
            JSONObject row = null;
            for (JSONObject remark : Store.where("remarkNames", "teacherId", request.token())) {
                row = remark.optString("userId").equals(userId) ? remark : row;
            }
            if (row == null) {
                row = new JSONObject().put("teacherId", request.token()).put("userId", userId);
                Store.table("remarkNames").add(row);
            }
            row.put("remarkName", request.param("remarkName", ""));
            return new JSONObject();
        });
        StandInServer.route("/teacher/class/remove-student", request -> {
            // 从班级移除选中的学生 (学生号以逗号隔开)
            List<String> ids = java.util.Arrays.asList(request.param("studentId", "").split(","));
            for (JSONObject student : Store.where("students", "classId", classOf(request).getString("classId"))) {
                if (ids.contains(student.getString("studentId"))) {
                    Store.table("students").remove(student);
                }
            }
            return null;
        });
        StandInServer.route("/teacher/class/reset-student-password", request -> {
            // 学生的密码重置为初始密码 666666 (页面在成功时告诉老师)
            for (JSONObject student : Store.where("students", "classId", classOf(request).getString("classId"))) {
                if (student.getString("studentId").equals(request.param("studentId", ""))) {
                    student.put("password", "666666");
                    return null;
                }
            }
            throw new StandInServer.ApiError(10002, "学生不在这个班级");
        });
        StandInServer.route("/teacher/duplicate-delete", request -> {
            // 重名学生里老师选中移除的账号, 学生号以逗号隔开
            List<JSONObject> students = Store.where("students", "classId", classOf(request).getString("classId"));
            List<String> ids = java.util.Arrays.asList(request.param("stringBuilder", "").split(","));
            List<JSONObject> removed = new ArrayList<>();
            for (JSONObject student : students) {
                if (ids.contains(student.getString("studentId"))) {
                    removed.add(student);
                }
            }
            if (removed.isEmpty()) {
                throw new StandInServer.ApiError(10002, "请选择要移除的学生");
            }
            Store.table("students").removeAll(removed);
            return null;
        });
        StandInServer.route("/teacher/class/duplicate-notice", request -> {
            // 提醒没确认的学生 (的家长), 记下 noticed, 之后不再列出
            JSONArray ids = new JSONArray(request.param("studentIds", "[]"));
            for (JSONObject student : Store.where("students", "classId", classOf(request).getString("classId"))) {
                for (int i = 0; i < ids.length(); i++) {
                    if (student.getString("studentId").equals(ids.getString(i))) {
                        student.put("noticed", true);
                    }
                }
            }
            return null;
        });
        StandInServer.route("/teacher/class/get-class-head-photo-list", request -> new JSONObject().put("list", files("classPhotos")));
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
        // 加入的老师退出班级: 只去掉他在班里的一行, 班级还在
        StandInServer.route("/teacher/class/exit-class-teacher", request -> {
            String classId = classOf(request).getString("classId");
            Store.table("classTeachers").removeIf(joined -> classId.equals(joined.optString("classId"))
                    && request.token().equals(joined.optString("userId")));
            return null;
        });
        // 班里除我以外的老师 (管理员和加入的老师), 移除老师和转让管理员列出他们
        StandInServer.route("/teacher/class/get-class-teacher", request -> {
            JSONObject row = classOf(request);
            List<String> ids = new ArrayList<>();
            ids.add(row.optString("teacherId"));
            for (JSONObject joined : Store.where("classTeachers", "classId", row.getString("classId"))) {
                ids.add(joined.getString("userId"));
            }
            JSONArray list = new JSONArray();
            for (String id : ids) {
                JSONObject teacher = user(id);
                if (!id.equals(request.token())) {
                    list.put(new JSONObject().put("teacherId", id).put("userName", teacher.optString("userName"))
                            .put("teacherName", teacher.optString("userName"))
                            .put("headPhoto", teacher.optString("headPhoto")).put("mobile", teacher.optString("mobile"))
                            .put("sex", teacher.optString("sex")).put("certificateStatus", teacher.optInt("certificateStatus")));
                }
            }
            return list;
        });
        StandInServer.route("/teacher/class/remove-class-teacher", request -> {
            JSONObject joined = classTeacher(request, request.param("teacherId", ""));
            Store.table("classTeachers").remove(joined);
            return null;
        });
        // 管理员把班级交给班里的另一位老师, 自己留在班里做加入的老师
        StandInServer.route("/teacher/transfer-manager", request -> {
            JSONObject joined = classTeacher(request, request.param("toTeacherId", ""));
            joined.put("userId", request.token());
            return classOf(request).put("teacherId", request.param("toTeacherId"));
        });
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
        StandInServer.route("/teacher/class/invite-class", request -> {
            JSONObject row = classOf(request);
            if (user(request.param("teacherId", "")).length() == 0) {
                throw new StandInServer.ApiError(10002, "老师不存在");
            }
            JSONObject invite = new JSONObject().put("inviteId", Store.nextId()).put("classId", row.getString("classId"))
                    .put("teacherId", request.param("teacherId")).put("subject", request.param("subject", ""))
                    .put("fromId", request.token());
            Store.table("invites").add(invite);
            return invite;
        });
        StandInServer.route("/teacher/class/transfer-class", request -> classOf(request)
                .put("transferToId", request.param("toTeacherId")));
        StandInServer.route("/teacher/class/cancel-transfer-class", request -> classOf(request).put("transferToId", ""));
        StandInServer.route("/teacher/class/refuse-class", ClassesArea::refuse);
        StandInServer.route("/teacher/refuse-transfer", ClassesArea::refuse);
        StandInServer.route("/teacher/member/get-teacher-tags", request -> {
            JSONArray tags = new JSONArray();
            for (JSONObject tag : Store.where("tags", "teacherID", request.token())) {
                if (tag.optString("tagType").equals(request.param("type", tag.optString("tagType")))) {
                    tags.put(tag);
                }
            }
            return tags;
        });
        StandInServer.route("/teacher/member/get-tag-icons", request -> files("tagIcons"));
        StandInServer.route("/teacher/add-tag", request -> {
            JSONObject tag = new JSONObject().put("tagID", Store.nextId()).put("teacherID", request.token())
                    .put("tagType", request.param("tagType"));
            Store.table("tags").add(tag);
            return editTag(tag, request);
        });
        StandInServer.route("/teacher/edit-tag", request -> editTag(tag(request), request));
        StandInServer.route("/teacher/delete-tag", request -> {
            Store.table("tags").remove(tag(request));
            return null;
        });
        StandInServer.route("/teacher/member/rate-student", ClassesArea::rate);
        StandInServer.route("/teacher/member/reset-student-score", request -> {
            for (String id : request.param("student_ids", "").split(",")) {
                JSONObject student = Store.find("students", "studentId", id);
                if (student != null) {
                    student.put("score", 0);
                }
            }
            return null;
        });
        StandInServer.route("/teacher/member-report", request -> report(request, request.param("selectId")));
        StandInServer.route("/teacher/class-report", request -> report(request, null));
        StandInServer.route("/teacher/member/del-student-tag", request -> {
            JSONObject record = Store.find("behaviours", "behaviourId", request.param("studentTagId"));
            if (record != null) {
                Store.table("behaviours").remove(record);
                JSONObject student = Store.find("students", "studentId", record.getString("studentId"));
                student.put("score", student.optInt("score") - record.optInt("tagScore"));
            }
            return null;
        });
        StandInServer.route("/teacher/user-new/check-illegal-info", request -> {
            if (request.param("strinfo", "").contains("赌博")) {
                throw new StandInServer.ApiError(10002, "涉及敏感词汇");
            }
            return null;
        });
        StandInServer.route("/teacher/fragment-new/create-fragment", ClassesArea::publish);
        StandInServer.route("/teacher/fragment-new/get-list", request -> {
            List<JSONObject> rows = Store.where("dynamics", "classId", request.param("class_id", ""));
            JSONArray list = new JSONArray();
            long below = Long.parseLong(request.param("min_id", "0"));
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (below == 0 || rows.get(i).getLong("fragmentId") < below) {
                    list.put(dynamic(rows.get(i), request));
                }
            }
            return new JSONObject().put("list", list).put("hasMore", false)
                    .put("unreadCount", news(request, request.param("class_id", "")).size());
        });
        StandInServer.route("/teacher/dynamic-detail", request -> dynamic(dynamicOf(request.param("dynamicId", "")), request));
        StandInServer.route("/teacher/fragment-new/modify-like", request -> {
            JSONObject row = dynamicOf(request.param("fragment_id", ""));
            JSONObject mine = like(row, request.token());
            if ("1".equals(request.param("status")) && mine == null) {
                JSONObject user = user(request.token());
                Store.table("likes").add(new JSONObject().put("prizeId", Store.nextId())
                        .put("fragmentId", row.getString("fragmentId")).put("userId", request.token())
                        .put("userName", user.optString("userName")).put("headPhoto", user.optString("headPhoto"))
                        .put("isAuthor", request.token().equals(row.optString("teacherId"))).put("userType", 1)
                        .put("addTime", System.currentTimeMillis() / 1000));
            } else if ("0".equals(request.param("status")) && mine != null) {
                Store.table("likes").remove(mine);
            }
            return new JSONObject().put("isLike", like(row, request.token()) != null)
                    .put("likeNum", Store.where("likes", "fragmentId", row.getString("fragmentId")).size());
        });
        StandInServer.route("/teacher/fragment-new/get-like-list", request -> new JSONObject().put("hasMore", false)
                .put("list", StandInServer.array(Store.where("likes", "fragmentId", request.param("fragment_id", "")))));
        StandInServer.route("/teacher/fragment-new/del-fragment", request -> removeDynamic(request.param("fragment_id", "")));
        StandInServer.route("/teacher/delete-dynamic", request -> removeDynamic(request.param("dynamicId", "")));
        StandInServer.route("/teacher/fragment-new/create-comment", request -> {
            JSONObject row = dynamicOf(request.param("fragment_id", ""));
            JSONObject to = Store.find("comments", "replyId", request.param("reply_id", ""));
            String name = user(request.token()).optString("userName");
            String toName = to == null ? "" : to.optString("userName");
            JSONObject comment = new JSONObject().put("replyId", Store.nextId()).put("fragmentId", row.getString("fragmentId"))
                    .put("dynamicId", row.getString("fragmentId")).put("content", request.param("message"))
                    .put("userName", name).put("fromUserName", name).put("replyToUserName", toName).put("toUserName", toName)
                    .put("userId", request.token()).put("isAuthor", request.token().equals(row.optString("teacherId")))
                    .put("headPhoto", user(request.token()).optString("headPhoto")).put("addTime", System.currentTimeMillis() / 1000);
            Store.table("comments").add(comment);
            return comment;
        });
        StandInServer.route("/teacher/fragment-new/del-comment", request -> {
            Store.table("comments").remove(Store.find("comments", "replyId", request.param("reply_id", "")));
            return null;
        });
        StandInServer.route("/teacher/dynamics-reply-list", request -> new JSONObject().put("hasMore", false)
                .put("list", StandInServer.array(Store.where("comments", "fragmentId", request.param("dynamicId", "")))));
        StandInServer.route("/teacher/fragment-new/get-notice-list", request -> {
            // 别人给我的动态点的赞和写的评论, 新的在前; 读过后不再算新消息
            String classId = request.param("class_id", "");
            List<JSONObject> news = news(request, classId, 0);
            news.sort((a, b) -> Long.compare(b.optLong("addTime"), a.optLong("addTime")));
            JSONObject seen = Store.find("dynamicReads", "key", request.token() + "/" + classId);
            if (seen == null) {
                Store.table("dynamicReads").add(seen = new JSONObject().put("key", request.token() + "/" + classId));
            }
            seen.put("readTime", System.currentTimeMillis() / 1000);
            // 按 page (从1起) 分页, 每页 20 条
            int page = Math.max(1, request.intParam("page", 1));
            int from = Math.min(news.size(), (page - 1) * 20);
            return new JSONObject().put("hasMore", page * 20 < news.size())
                    .put("list", StandInServer.array(news.subList(from, Math.min(news.size(), page * 20))));
        });
        StandInServer.route("/teacher/group/group-list", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject group : Store.where("groups", "classId", request.param("classId", ""))) {
                list.put(group(group));
            }
            return new JSONObject().put("maxCount", 50).put("maxGroupCount", 10).put("list", list);
        });
        StandInServer.route("/teacher/group/create-group", request -> {
            JSONObject group = new JSONObject().put("groupId", Store.nextId()).put("classId", request.param("classId"));
            Store.table("groups").add(group);
            return group(editGroup(group, request));
        });
        StandInServer.route("/teacher/group/update-group", request -> {
            JSONObject group = Store.find("groups", "groupId", request.param("groupId", ""));
            if (group == null) {
                throw new StandInServer.ApiError(10002, "分组不存在");
            }
            return group(editGroup(group, request));
        });
        StandInServer.route("/teacher/group/delete-group", request -> {
            JSONArray ids = new JSONArray(request.param("groupIds", "[]"));
            for (int i = 0; i < ids.length(); i++) {
                Store.table("groups").remove(Store.find("groups", "groupId", ids.get(i)));
            }
            return null;
        });
        StandInServer.route("/teacher/multi-class-book", request -> {
            JSONObject row = classOf(request);
            JSONObject book = Store.find("textbooks", "jiaoCaiId", row.optString("jiaoCaiId"));
            JSONArray list = new JSONArray();
            JSONArray subjects = new JSONArray();
            if (book != null) {
                list.put(new JSONObject().put("jiaoCaiId", book.getString("jiaoCaiId")).put("jiaoCaiName", book.optString("name"))
                        .put("type", book.optInt("type")).put("gradeName", book.optString("gradeName"))
                        .put("subject", book.optString("subject")));
                subjects.put(book.optString("subject"));
            }
            return new JSONObject().put("showSubject", subjects).put("list", list);
        });
        StandInServer.route("/teacher/homework-new/learning-situation-statistics", ClassesArea::learningSituation);
        StandInServer.route("/teacher/homework-new/learning-situation-section-detail", ClassesArea::sectionDetail);
        StandInServer.route("/teacher/homework-new/statistics", ClassesArea::studentRank);
        StandInServer.route("/teacher/homework-new/banner-list", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject activity : Store.table("activities")) {
                String url = activity.optString("url");
                list.put(Store.copy(activity).put("url", url.isEmpty() ? "" : StandInServer.url() + url));
            }
            return new JSONObject().put("picList", list);
        });
        StandInServer.route("/teacher/activity/get-activity-list", request -> {
            JSONArray list = new JSONArray();
            int gold = 0;
            for (JSONObject campaign : Store.table("campaigns")) {
                JSONArray photos = new JSONArray();
                List<JSONObject> joins = Store.where("campaignJoins", "activityId", campaign.getString("activityId"));
                for (JSONObject join : joins) {
                    photos.put(join.optString("headPhoto"));
                    gold += request.token().equals(join.optString("inviterId")) ? join.optInt("coin") : 0;
                }
                list.put(Store.copy(campaign).put("joinCount", joins.size()).put("headPhotos", photos));
            }
            return new JSONObject().put("goldCount", String.valueOf(gold)).put("shopUrl", "").put("list", list);
        });
        StandInServer.route("/teacher/campaign-detail", ClassesArea::campaign);
        StandInServer.route("/teacher/campaign-standards", ClassesArea::campaign);
        StandInServer.route("/teacher/class/accept-class", ClassesArea::accept);
        StandInServer.route("/teacher/accept-transfer", ClassesArea::accept);
    }

    /** 搜到的一个班级: 管理员、认证与学生名单 */
    /** The school's classes of other teachers that have the grade and class number of one wanted ({grade, classNumber}). */
    private static JSONArray sameClasses(Request request, JSONArray wanted) throws Exception {
        String school = user(request.token()).optString("schoolId");
        JSONArray found = new JSONArray();
        for (JSONObject row : Store.table("classes")) {
            JSONObject admin = user(row.optString("teacherId"));
            if (request.token().equals(admin.optString("userId")) || !school.equals(admin.optString("schoolId"))) {
                continue;
            }
            for (int i = 0; i < wanted.length(); i++) {
                JSONObject one = wanted.getJSONObject(i);
                if (one.optString("grade").equals(row.optString("grade")) && one.optString("classNumber").equals(row.optString("classNumber"))) {
                    found.put(searchClass(row));
                }
            }
        }
        return found;
    }

    private static JSONObject searchClass(JSONObject row) throws Exception {
        JSONObject admin = user(row.optString("teacherId"));
        StringBuilder names = new StringBuilder();
        for (JSONObject student : Store.where("students", "classId", row.getString("classId"))) {
            names.append(names.length() == 0 ? "" : "、").append(student.optString("studentName"));
        }
        return new JSONObject().put("classId", row.getString("classId")).put("grade", row.optString("grade"))
                .put("classNumber", row.optString("classNumber")).put("className", row.optString("className"))
                .put("classHeadPhoto", row.optString("headPhoto")).put("teacherUserName", admin.optString("userName"))
                .put("certificateStatus", admin.optInt("certificateStatus")).put("desc", names.toString());
    }

    /** Whether the teacher has joined the class as one of its teachers. */
    private static boolean teaches(String userId, String classId) {
        for (JSONObject joined : Store.where("classTeachers", "classId", classId)) {
            if (userId.equals(joined.optString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** 公益星: 老师带的每个班 (建的与加入的) 点亮一颗; 详情页带上这个数 */
    private static JSONObject welfare(Request request, JSONObject data) throws Exception {
        int classes = owned(request).size() + Store.where("classTeachers", "userId", request.token()).size();
        return data.put("welfareStar", classes).put("welfareJumpUrl", StandInServer.url() + "/h5/welfare?stars=" + classes);
    }

    /** 名字第一个字的拼音首字母: 一级汉字在 GB2312 里按拼音排列, 首字母以各字母的第一个字为界; 别的字为 "#" */
    static String firstCharter(String name) {
        final int[] starts = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896, 50371,
                50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
        final String letters = "ABCDEFGHJKLMNOPQRSTWXYZ";
        if (name.isEmpty()) {
            return "#";
        }
        char first = name.charAt(0);
        if (first < 128) {
            return Character.isLetter(first) ? String.valueOf(Character.toUpperCase(first)) : "#";
        }
        byte[] gb = String.valueOf(first).getBytes(java.nio.charset.Charset.forName("GB2312"));
        int code = gb.length == 2 ? (gb[0] & 0xff) << 8 | (gb[1] & 0xff) : 0;
        for (int i = 0; i < letters.length(); i++) {
            if (code >= starts[i] && code < starts[i + 1]) {
                return String.valueOf(letters.charAt(i));
            }
        }
        return "#";
    }

    /** The URLs of the files of a table of data/classes.json (class photos, tag icons). */
    private static JSONArray files(String table) {
        JSONArray urls = new JSONArray();
        for (JSONObject row : Store.table(table)) {
            urls.put(StandInServer.fileUrl(row.optString("file")));
        }
        return urls;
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

    private static JSONObject apply(Request request) throws StandInServer.ApiError {
        JSONObject apply = Store.find("applies", "applyId", request.param("applyId", ""));
        if (apply == null) {
            throw new StandInServer.ApiError(10002, "申请不存在");
        }
        return apply;
    }

    /** 本老师给 key 为 id 的人起的备注名, 没起过时是 name */
    private static String remarkName(Request request, String key, String id, String name) {
        for (JSONObject remark : Store.where("remarkNames", "teacherId", request.token())) {
            if (remark.optString(key).equals(id) && !remark.optString("remarkName").isEmpty()) {
                return remark.optString("remarkName");
            }
        }
        return name;
    }

    /** 我管理的这个班里加入的这位老师那一行 */
    private static JSONObject classTeacher(Request request, String userId) throws Exception {
        JSONObject row = classOf(request);
        if (!request.token().equals(row.optString("teacherId"))) {
            throw new StandInServer.ApiError(10002, "只有班级管理员可以操作");
        }
        for (JSONObject joined : Store.where("classTeachers", "classId", row.getString("classId"))) {
            if (userId.equals(joined.optString("userId"))) {
                return joined;
            }
        }
        throw new StandInServer.ApiError(10002, "这位老师不在班里");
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
                list.put(holidayAssignable(row));
            } else {
                JSONObject receiver = user(to);
                transferList.put(Store.copy(row).put("transferTeacherMap", new JSONObject().put("teacherId", to)
                        .put("userName", receiver.optString("userName")).put("mobile", receiver.optString("mobile"))
                        .put("headPhoto", receiver.optString("headPhoto"))));
            }
        }
        // 加入的班级 (还在的): 别的老师建的, 我不是管理员
        for (JSONObject joined : Store.where("classTeachers", "userId", request.token())) {
            JSONObject row = Store.find("classes", "classId", joined.getString("classId"));
            if (row != null) {
                list.put(holidayAssignable(row).put("isAdmin", 0));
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
                        .put("applyCount", pending(request)))
                .put("list", new JSONObject().put("list", list).put("transferList", transferList)
                        .put("acceptList", acceptList));
    }

    /**
     * 班级行的副本, holidayAssignable (英语定制假期练习看它): 这个班还没有存下的英语假期作业;
     * canAssign (别的假期练习页看它, 每个班只能布置一次): 这个班还没有存下的假期作业
     */
    static JSONObject holidayAssignable(JSONObject row) throws Exception {
        boolean set = Store.where("homeworks", "classId", row.getString("classId")).stream()
                .anyMatch(homework -> homework.optInt("homeworkType") == 10 && "2".equals(homework.optString("subject")));
        boolean any = Store.where("homeworks", "classId", row.getString("classId")).stream()
                .anyMatch(homework -> homework.optInt("homeworkType") == 10);
        return Store.copy(row).put("holidayAssignable", !set).put("canAssign", !any);
    }

    /** 待我审核的申请数 */
    private static int pending(Request request) {
        int count = 0;
        for (JSONObject apply : Store.where("applies", "adminId", request.token())) {
            count += apply.optInt("msgType") != 2 && apply.optInt("status") == 0 ? 1 : 0;
        }
        return count;
    }

    private static Object createClasses(Request request) throws Exception {
        JSONArray wanted = new JSONArray(request.param("data", "[]"));
        // 同校已有同年级同班号的班级 (别的老师建的): 不强建时 30000, 由老师选是否加入
        if (!"1".equals(request.param("force", "0")) && sameClasses(request, wanted).length() > 0) {
            throw new StandInServer.ApiError(30000, "学校已有这些班级");
        }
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
                    .put("isAdmin", 1).put("isClose", "N").put("editable", true)
                    .put("groupId", "g" + id);
            // 班级的教材: 它这个年级的同步数学教材, 没有就用下面最近一个年级的 (同种子班级的教材一样), 学情按它列出
            int at = -1;
            for (JSONObject book : Store.table("textbooks")) {
                int of = Arrays.asList(GRADES).indexOf(book.optString("gradeName"));
                if (of > at && of <= Integer.parseInt(grade) && "0".equals(book.optString("subject")) && "1".equals(book.optString("type"))) {
                    row.put("jiaoCaiId", book.getString("jiaoCaiId")).put("jiaoCaiName", book.optString("name"));
                    at = of;
                }
            }
            Store.table("classes").add(row);
            // 新班级的群 (ImArea 的群由班级和 imGroups 的一行组成)
            ImArea.group("g" + id);
            created.put(new JSONObject().put("className", row.get("className")).put("classCode", row.get("classCode")));
        }
        JSONObject teacher = user(request.token());
        return welfare(request, new JSONObject()).put("list", created).put("teacherName", teacher.optString("userName"))
                .put("subject", teacher.optString("subject")).put("shareUrl", StandInServer.url() + "/share/class?from=create");
    }

    private static JSONObject tag(Request request) throws StandInServer.ApiError {
        JSONObject tag = Store.find("tags", "tagID", request.param("tagId", ""));
        if (tag == null) {
            throw new StandInServer.ApiError(10002, "标签不存在");
        }
        return tag;
    }

    private static Object editTag(JSONObject tag, Request request) throws Exception {
        return tag.put("tagName", request.param("tagName")).put("tagIcon", request.param("imageUrl", ""))
                .put("tagScore", Integer.parseInt(request.param("tagPoint", "0").replace("+", "").trim()));
    }

    /** 给学生评分: 每个学生记一条表现, 加上标签的分数 */
    private static Object rate(Request request) throws Exception {
        JSONObject tag = Store.find("tags", "tagID", request.param("tag_id", ""));
        StringBuilder unbound = new StringBuilder();
        String[] ids = request.param("student_ids", "").split(",");
        for (String id : ids) {
            JSONObject student = Store.find("students", "studentId", id);
            if (tag == null || student == null) {
                throw new StandInServer.ApiError(10002, "评分失败");
            }
            student.put("score", student.optInt("score") + tag.optInt("tagScore"));
            Store.table("behaviours").add(new JSONObject().put("behaviourId", Store.nextId())
                    .put("classId", request.param("class_id")).put("studentId", id)
                    .put("studentName", student.optString("studentName")).put("tagName", tag.optString("tagName"))
                    .put("tagScore", tag.optInt("tagScore")).put("tagIcon", tag.optString("tagIcon"))
                    .put("isAllStudent", ids.length > 1 ? 1 : 0).put("addTime", System.currentTimeMillis() / 1000));
            if (Store.where("parents", "studentId", id).isEmpty()) {
                unbound.append(unbound.length() == 0 ? "" : "、").append(student.optString("studentName"));
            }
        }
        return new JSONObject().put("isUnbind", unbound.length() > 0).put("unbindStudentName", unbound.toString());
    }

    private static Object report(Request request, String studentId) throws Exception {
        JSONArray list = new JSONArray();
        int positive = 0;
        int negative = 0;
        for (JSONObject record : Store.where("behaviours", "classId", request.param("classId", ""))) {
            if (studentId == null || studentId.equals(record.optString("studentId"))) {
                list.put(record);
                positive += Math.max(0, record.optInt("tagScore"));
                negative += Math.min(0, record.optInt("tagScore"));
            }
        }
        // rate: 积极分占全部分数的百分比
        int rate = positive - negative == 0 ? 0 : Math.round(positive * 100f / (positive - negative));
        return new JSONObject().put("hasMore", false).put("list", list).put("positiveScore", positive)
                .put("negativeScore", negative).put("rate", rate);
    }

    private static JSONObject dynamicOf(String id) throws StandInServer.ApiError {
        JSONObject row = Store.find("dynamics", "fragmentId", id);
        if (row == null) {
            throw new StandInServer.ApiError(10002, "动态已删除");
        }
        return row;
    }

    private static JSONObject like(JSONObject dynamic, String userId) throws Exception {
        for (JSONObject like : Store.where("likes", "fragmentId", dynamic.getString("fragmentId"))) {
            if (userId.equals(like.optString("userId"))) {
                return like;
            }
        }
        return null;
    }

    /** 一条动态, 带上看它的老师是否点过赞、点赞数与评论 */
    private static JSONObject dynamic(JSONObject row, Request request) throws Exception {
        List<JSONObject> comments = Store.where("comments", "fragmentId", row.getString("fragmentId"));
        return Store.copy(row).put("isLike", like(row, request.token()) != null)
                .put("prizeNum", Store.where("likes", "fragmentId", row.getString("fragmentId")).size())
                .put("commentNum", comments.size()).put("replyCount", String.valueOf(comments.size()))
                .put("comments", StandInServer.array(comments));
    }

    /** 发布动态: 图片的宽高按上传的文件算 */
    private static Object publish(Request request) throws Exception {
        String picture = request.param("picture", "");
        int width = 0;
        int height = 0;
        byte[] file = picture.isEmpty() ? null : StandInServer.getFile(picture.substring(picture.lastIndexOf('/') + 1));
        if (file != null) {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
            width = image == null ? 0 : image.getWidth();
            height = image == null ? 0 : image.getHeight();
        }
        JSONObject user = user(request.token());
        JSONObject row = new JSONObject().put("fragmentId", Store.nextId()).put("classId", request.param("class_id"))
                .put("teacherId", request.token()).put("content", request.param("content", ""))
                .put("picture", picture).put("thumbnailPic", picture).put("photoUrl", picture)
                .put("pictureWidth", width).put("pictureHeight", height).put("photoWidth", width).put("photoHeight", height)
                .put("video", request.param("video", "")).put("videoPicture", request.param("video_picture", ""))
                .put("videoCoverUrl", request.param("video_picture", ""))
                .put("videoTimeLength", request.intParam("video_time_length", 0))
                .put("contentType", request.intParam("contentType", 0)).put("extraInfo", request.param("extraInfo", ""))
                .put("authorUserName", user.optString("userName")).put("authorHeadPhoto", user.optString("headPhoto"))
                .put("addTime", System.currentTimeMillis() / 1000);
        Store.table("dynamics").add(row);
        return row;
    }

    private static Object removeDynamic(String id) throws Exception {
        Store.table("dynamics").remove(dynamicOf(id));
        return null;
    }

    private static JSONObject editGroup(JSONObject group, Request request) throws Exception {
        if (!request.param("groupName", "").isEmpty()) {
            group.put("groupName", request.param("groupName"));
        }
        if (request.param("studentIds") != null) {
            group.put("studentIds", new JSONArray(request.param("studentIds").replaceAll("([0-9A-Za-z]+)", "\"$1\"")));
        }
        return group;
    }

    /** 分组连同组里学生 */
    private static JSONObject group(JSONObject group) throws Exception {
        JSONArray students = new JSONArray();
        JSONArray ids = group.optJSONArray("studentIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject student = Store.find("students", "studentId", ids.getString(i));
            students.put(new JSONObject().put("studentId", ids.getString(i)).put("headPhoto", "")
                    .put("userName", student == null ? "" : student.optString("studentName")));
        }
        return new JSONObject().put("groupId", group.get("groupId")).put("groupName", group.optString("groupName"))
                .put("studentCount", students.length()).put("studentList", students);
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

    /**
     * 班级学情: 按本班该学科学生交的练习与答对情况, 每个知识点 (教材的小节、练过的题所在的小节) 一项; 没人答过的知识点
     * 正确率为 -1 (页面读作"暂未出题"), 不算练过
     */
    private static Object learningSituation(Request request) throws Exception {
        JSONObject row = classOf(request);
        String jiaoCaiId = request.param("jiaoCaiId", "");
        JSONObject book = Store.find("textbooks", "jiaoCaiId", jiaoCaiId);
        int students = Store.where("students", "classId", row.getString("classId")).size();
        // 知识点 (小节的 courseSectionId) -> {答对的题, 答过的题}
        Map<String, int[]> points = new LinkedHashMap<>();
        for (JSONObject section : Store.where("sections", "jiaoCaiId", jiaoCaiId)) {
            if (section.optInt("mLevel") == 2) {
                points.put(section.getString("courseSectionId"), new int[2]);
            }
        }
        int homeworks = 0;
        int submitted = 0;
        double spent = 0;
        int right = 0;
        int answered = 0;
        for (JSONObject homework : Store.where("homeworks", "classId", row.getString("classId"))) {
            if (book == null || !book.optString("subject").equals(homework.optString("subject")) || !practice(homework)) {
                continue;
            }
            homeworks++;
            // 只算班里现在的学生交的 (移出的学生不算), 和学习排行一样
            for (JSONObject student : Store.where("students", "classId", row.getString("classId"))) {
                JSONObject answer = ResultsArea.answer(homework, student.getString("studentId"));
                if (answer == null) {
                    continue;
                }
                submitted++;
                spent += answer.optDouble("spendTime", 0);
                for (JSONObject question : ResultsArea.questions(homework)) {
                    int correct = ResultsArea.right(question, answer) ? 1 : 0;
                    right += correct;
                    answered++;
                    String section = question.optString("courseSectionId");
                    if (Store.find("sections", "courseSectionId", section) != null) {
                        int[] point = points.computeIfAbsent(section, id -> new int[2]);
                        point[0] += correct;
                        point[1]++;
                    }
                }
            }
        }
        JSONArray practised = new JSONArray();
        JSONArray all = new JSONArray();
        for (Map.Entry<String, int[]> entry : points.entrySet()) {
            int[] counts = entry.getValue();
            JSONObject point = point(entry.getKey()).put("avgRightRate", counts[1] == 0 ? -1 : counts[0] * 100.0 / counts[1]);
            all.put(point);
            if (counts[1] > 0) {
                practised.put(point);
            }
        }
        return new JSONObject().put("homeworkCount", homeworks).put("sections1", practised).put("sections2", all)
                .put("avgRightRate", answered == 0 ? 0 : right * 100 / answered)
                .put("avgCommitRate", homeworks * students == 0 ? 0 : submitted * 100 / (homeworks * students))
                .put("avgSpendTime", submitted == 0 ? 0 : spent / submitted);
    }

    /**
     * 学习排行: 本班每个学生在这段时间 (timeRange 天, 0 为全部) 发布的练习里的提交率、正确率和每题用时 (毫秒);
     * 一题没答的学生正确率、用时为 -1 (页面读作"未提交")
     */
    private static Object studentRank(Request request) throws Exception {
        String classId = classOf(request).getString("classId");
        int days = request.intParam("timeRange", 0);
        List<JSONObject> homeworks = new ArrayList<>();
        for (JSONObject homework : Store.where("homeworks", "classId", classId)) {
            if (practice(homework) && (days == 0 || homework.optLong("pubTime") >= System.currentTimeMillis() / 1000 - days * 86400L)) {
                homeworks.add(homework);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject student : homeworks.isEmpty() ? new ArrayList<JSONObject>() : Store.where("students", "classId", classId)) {
            int submitted = 0;
            int right = 0;
            int answered = 0;
            double spent = 0;
            for (JSONObject homework : homeworks) {
                JSONObject answer = ResultsArea.answer(homework, student.getString("studentId"));
                if (answer != null) {
                    submitted++;
                    spent += answer.optDouble("spendTime", 0);
                    right += right(homework, answer);
                    answered += ResultsArea.questions(homework).size();
                }
            }
            list.put(new JSONObject().put("studentId", student.getString("studentId")).put("userName", student.optString("studentName"))
                    .put("headPhoto", "").put("submitRate", submitted * 100.0 / homeworks.size())
                    .put("avgRightRate", answered == 0 ? -1 : right * 100 / answered)
                    .put("avgSpendTime", answered == 0 ? -1 : (int) (spent * 1000 / answered)));
        }
        return list;
    }

    /** 学生交的练习: 练习周报 (homeworkType 9) 是报告, 练习册 (1) 是装着每天练习的壳, 模拟考试 (3) 的答卷不在练习的答案里, 还没发布的没人做过 */
    private static boolean practice(JSONObject homework) {
        int type = homework.optInt("homeworkType");
        return type != 9 && type != 1 && type != 3 && homework.optInt("publishStatus", 1) == 1;
    }

    /** 一份答卷答对的题数 */
    private static int right(JSONObject homework, JSONObject answer) throws Exception {
        int right = 0;
        for (JSONObject question : ResultsArea.questions(homework)) {
            right += ResultsArea.right(question, answer) ? 1 : 0;
        }
        return right;
    }

    /** 知识点 (教材的一节) 及其所在单元 */
    private static JSONObject point(String sectionId) throws Exception {
        JSONObject section = Store.find("sections", "courseSectionId", sectionId);
        JSONObject unit = Store.find("sections", "courseSectionId", section.optString("parentId"));
        return new JSONObject().put("courseSection3Id", sectionId).put("courseSection3Name", section.optString("sectionName"))
                .put("courseSection2Id", section.optString("parentId"))
                .put("courseSection2Name", unit == null ? "" : unit.optString("sectionName"));
    }

    /** 知识点学情报告的分档: 正确率不低于这些数的学生分在 S、A、B、C、D 档, 其余在 E 档 */
    private static final String[] LETTERS = {"S", "A", "B", "C", "D", "E"};
    private static final int[] FLOORS = {95, 85, 75, 60, 40, 0};

    /**
     * 知识点学情报告: 本班练习里这些知识点 (sectionIds, 逗号隔开) 的题数, 本班学生答这些题的正确率与每题用时 (毫秒),
     * 学生按各自的正确率分档; 全市、全国的正确率是同城学校的班级、所有班级的学生答这些题的正确率
     */
    private static Object sectionDetail(Request request) throws Exception {
        JSONObject row = classOf(request);
        List<String> ids = java.util.Arrays.asList(request.param("sectionIds", "").split(","));
        int questions = 0;
        for (JSONObject homework : Store.where("homeworks", "classId", row.getString("classId"))) {
            if (!practice(homework)) {
                continue;
            }
            for (JSONObject question : ResultsArea.questions(homework)) {
                questions += ids.contains(question.optString("courseSectionId")) ? 1 : 0;
            }
        }
        Map<String, double[]> students = sectionAnswers(row, ids);
        double[] sum = new double[3];
        JSONArray levels = new JSONArray();
        for (int i = 0; i < LETTERS.length; i++) {
            JSONArray data = new JSONArray();
            for (JSONObject student : Store.where("students", "classId", row.getString("classId"))) {
                double[] counts = students.get(student.getString("studentId"));
                double rate = counts == null ? -1 : counts[0] * 100 / counts[1];
                if (rate >= FLOORS[i] && (i == 0 || rate < FLOORS[i - 1])) {
                    data.put(new JSONObject().put("studentId", student.getString("studentId"))
                            .put("userName", student.optString("studentName")).put("headPhoto", "").put("rightRate", rate));
                }
            }
            if (data.length() > 0) {
                levels.put(new JSONObject().put("letter", LETTERS[i]).put("data", data));
            }
        }
        for (double[] counts : students.values()) {
            for (int i = 0; i < 3; i++) {
                sum[i] += counts[i];
            }
        }
        String city = city(row);
        double[] cities = new double[2];
        double[] country = new double[2];
        for (JSONObject other : Store.table("classes")) {
            for (double[] counts : sectionAnswers(other, ids).values()) {
                for (double[] total : city.equals(city(other)) ? new double[][]{cities, country} : new double[][]{country}) {
                    total[0] += counts[0];
                    total[1] += counts[1];
                }
            }
        }
        return new JSONObject().put("totalQuestionNum", questions).put("avgRightRate", sum[1] == 0 ? 0 : sum[0] * 100 / sum[1])
                .put("avgSpendTime", sum[1] == 0 ? 0 : sum[2] / sum[1])
                .put("avgCityRightRate", cities[1] == 0 ? 0 : cities[0] * 100 / cities[1])
                .put("avgProvinceRightRate", country[1] == 0 ? 0 : country[0] * 100 / country[1]).put("resultLevel", levels);
    }

    /** 班里现在的每个学生答过的这些知识点的题: {答对的题, 答过的题, 用时 (毫秒, 一份练习的用时按题数分到每题)} */
    private static Map<String, double[]> sectionAnswers(JSONObject classRow, List<String> sectionIds) throws Exception {
        Map<String, double[]> students = new LinkedHashMap<>();
        for (JSONObject homework : Store.where("homeworks", "classId", classRow.getString("classId"))) {
            if (!practice(homework)) {
                continue;
            }
            List<JSONObject> questions = ResultsArea.questions(homework);
            for (JSONObject student : Store.where("students", "classId", classRow.getString("classId"))) {
                JSONObject answer = ResultsArea.answer(homework, student.getString("studentId"));
                if (answer == null) {
                    continue;
                }
                for (JSONObject question : questions) {
                    if (sectionIds.contains(question.optString("courseSectionId"))) {
                        double[] counts = students.computeIfAbsent(student.getString("studentId"), id -> new double[3]);
                        counts[0] += ResultsArea.right(question, answer) ? 1 : 0;
                        counts[1]++;
                        counts[2] += answer.optDouble("spendTime", 0) * 1000 / questions.size();
                    }
                }
            }
        }
        return students;
    }

    /** 班级所在的城市: 班主任学校的 cityCode */
    private static String city(JSONObject classRow) {
        JSONObject school = Store.find("schools", "schoolId", user(classRow.optString("teacherId")).optString("schoolId"));
        return school == null ? "" : school.optString("cityCode");
    }

    /** 活动详情: 我邀请的老师、得到的金币、今天各任务的完成次数与离结束的时间 */
    private static Object campaign(Request request) throws Exception {
        JSONObject campaign = Store.find("campaigns", "activityId", request.param("activityId", ""));
        if (campaign == null) {
            throw new StandInServer.ApiError(10002, "活动不存在");
        }
        JSONArray joins = new JSONArray();
        int coins = 0;
        int success = 0;
        for (JSONObject join : Store.where("campaignJoins", "activityId", campaign.getString("activityId"))) {
            if (request.token().equals(join.optString("inviterId"))) {
                joins.put(join);
                coins += join.optInt("coin");
                success += join.optInt("status") == 1 ? 1 : 0;
            }
        }
        int published = Store.where("homeworks", "teacherId", request.token()).size();
        JSONArray tasks = new JSONArray();
        for (JSONObject task : Store.where("campaignTasks", "activityId", campaign.getString("activityId"))) {
            tasks.put(Store.copy(task).put("finishTimes", Math.min(published, task.optInt("totalTimes"))));
        }
        long left = java.time.Duration.between(java.time.LocalDateTime.now(), java.time.LocalDateTime.parse(
                campaign.getString("endTime").replace(' ', 'T'))).toMinutes();
        return new JSONObject().put("status", campaign.optString("status")).put("startTime", campaign.optString("startTime"))
                .put("endTime", campaign.optString("endTime")).put("multiple", campaign.optString("multiple"))
                .put("titleInfo", new JSONObject().put("sub", campaign.optString("sub")).put("join", "已邀请" + joins.length() + "位老师"))
                .put("totalCoin", String.valueOf(coins)).put("totalJoin", joins.length()).put("successJoin", success)
                .put("rewardDay", Math.max(0, left / 1440)).put("rewardHour", Math.max(0, left % 1440 / 60))
                .put("rewardMinute", Math.max(0, left % 60)).put("ruleUrl", StandInServer.url() + campaign.optString("ruleUrl"))
                .put("taskList", tasks).put("joinList", joins).put("nextPage", 0);
    }

    private static Object refuse(Request request) throws Exception {
        JSONObject row = classOf(request);
        if (!request.token().equals(row.optString("transferToId"))) {
            throw new StandInServer.ApiError(10002, "班级未移交给您");
        }
        return row.put("transferToId", "").put("refuseReason", request.param("reason", ""));
    }

    private static boolean inGroup(String studentId) {
        for (JSONObject group : Store.table("groups")) {
            if (group.optJSONArray("studentIds") != null && group.optJSONArray("studentIds").toString().contains("\"" + studentId + "\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 别人给我在这个班的动态点的赞 (replyType 1) 和写的评论 (0); since 不为 0 时只要上次读消息之后的
     */
    private static List<JSONObject> news(Request request, String classId, long since) throws Exception {
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject row : Store.where("dynamics", "classId", classId)) {
            if (!request.token().equals(row.optString("teacherId"))) {
                continue;
            }
            for (String table : new String[]{"likes", "comments"}) {
                for (JSONObject one : Store.where(table, "fragmentId", row.getString("fragmentId"))) {
                    if (!request.token().equals(one.optString("userId")) && one.optLong("addTime") > since) {
                        news.add(new JSONObject().put("replyId", one.opt(table.equals("likes") ? "prizeId" : "replyId"))
                                .put("fragmentId", row.getString("fragmentId")).put("dynamicId", row.getString("fragmentId"))
                                .put("userName", one.optString("userName"))
                                .put("headPhotoUrl", one.optString("headPhoto")).put("addTime", one.optLong("addTime"))
                                .put("replyType", table.equals("likes") ? 1 : 0).put("content", one.optString("content"))
                                .put("replyToName", one.optString("replyToUserName")).put("dynamicContent", row.optString("content"))
                                .put("imageUrl", row.optString("thumbnailPic")).put("videoThumbnailUrl", row.optString("videoPicture")));
                    }
                }
            }
        }
        return news;
    }

    /** 上次读消息之后的新消息 */
    private static List<JSONObject> news(Request request, String classId) throws Exception {
        JSONObject seen = Store.find("dynamicReads", "key", request.token() + "/" + classId);
        return news(request, classId, seen == null ? 0 : seen.optLong("readTime"));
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
                    .put("isInGroup", inGroup(student.getString("studentId")) ? 1 : 0));
        }
        JSONObject admin = user(row.optString("teacherId"));
        JSONArray teachers = new JSONArray().put(new JSONObject().put("userId", admin.optString("userId"))
                .put("userName", admin.optString("userName")).put("headPhoto", admin.optString("headPhoto"))
                .put("subject", admin.optString("subject")).put("isAdmin", "1"));
        for (JSONObject joined : Store.where("classTeachers", "classId", row.getString("classId"))) {
            JSONObject teacher = user(joined.getString("userId"));
            teachers.put(new JSONObject().put("userId", teacher.optString("userId")).put("userName", teacher.optString("userName"))
                    .put("headPhoto", teacher.optString("headPhoto")).put("subject", teacher.optString("subject")).put("isAdmin", "0"));
        }
        // 同名的学生: 家长绑定的那个账号留下, 其余的 (studentIds) 可移除; 没确认、没提醒过的学生待提醒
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
            if (same.size() > 1 && !names.contains(name)) {
                names.add(name);
                JSONObject kept = same.get(0);
                for (JSONObject one : same) {
                    kept = kept.optString("parentId").isEmpty() ? one : kept;
                }
                JSONArray surplus = new JSONArray();
                for (JSONObject one : same) {
                    if (one != kept) {
                        surplus.put(one.getLong("studentId"));
                    }
                }
                duplicates.put(new JSONObject().put("count", same.size()).put("username", name).put("studentIds", surplus));
            }
            if (student.has("confirmed") && !student.optBoolean("confirmed") && !student.optBoolean("noticed")) {
                unconfirmed.put(new JSONObject().put("mobile", student.optString("mobile")).put("username", name)
                        .put("studentId", student.getString("studentId")));
            }
        }
        return new JSONObject().put("studentNum", students.size()).put("teacherNum", teachers.length())
                .put("parentNum", parents).put("totalScore", total).put("list", list).put("teacherList", teachers)
                .put("duplicateList", duplicates).put("confirmList", unconfirmed);
    }
}
