/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the classes area (my classes,
 * create and join, members, settings, transfer, evaluation and tags, groups, dynamics); its data is
 * data/classes.json (classes, students, parents, tags, groups, dynamics, comments, applies).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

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
        StandInServer.route("/teacher/msg/list", request -> {
            JSONArray list = new JSONArray();
            for (JSONObject apply : Store.table("applies")) {
                // 管理员看到待他审核的申请, 申请人看到自己待审核的申请(msgType 2)
                if (request.token().equals(apply.optString(apply.optInt("msgType") == 2 ? "applicantId" : "adminId"))) {
                    list.put(apply);
                }
            }
            return list;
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
                Store.table("students").add(new JSONObject().put("studentId", Store.nextId())
                        .put("classId", apply.getString("classId")).put("score", 0).put("firstCharter", "W")
                        .put("studentName", apply.getJSONObject("data").getString("username")));
            }
            return apply.put("status", "1".equals(request.param("status")) ? 1 : 2);
        });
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
        StandInServer.route("/teacher/member/get-tag-icons", request -> new JSONArray()
                .put(StandInServer.fileUrl("class_photo_1.png")).put(StandInServer.fileUrl("class_photo_2.png")));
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
            return new JSONObject().put("list", list).put("hasMore", false).put("unreadCount", 0);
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
                        .put("isAuthor", request.token().equals(row.optString("teacherId"))).put("userType", 1));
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
        StandInServer.route("/teacher/fragment-new/get-notice-list", request -> new JSONObject().put("hasMore", false)
                .put("list", new JSONArray()));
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
                        .put("applyCount", pending(request)))
                .put("list", new JSONObject().put("list", list).put("transferList", transferList)
                        .put("acceptList", acceptList));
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
        return new JSONObject().put("hasMore", false).put("list", list).put("positiveScore", positive)
                .put("negativeScore", negative);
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

    /** 班级学情: 按本班该学科作业的提交与答对情况, 每个作业的知识点一项 */
    private static Object learningSituation(Request request) throws Exception {
        JSONObject row = classOf(request);
        JSONObject book = Store.find("textbooks", "jiaoCaiId", request.param("jiaoCaiId", ""));
        int students = Store.where("students", "classId", row.getString("classId")).size();
        JSONArray practised = new JSONArray();
        JSONArray all = new JSONArray();
        int homeworks = 0;
        int submitted = 0;
        int right = 0;
        int answered = 0;
        double spent = 0;
        for (JSONObject homework : Store.where("homeworks", "classId", row.getString("classId"))) {
            if (book == null || !book.optString("subject").equals(homework.optString("subject"))) {
                continue;
            }
            homeworks++;
            int pointRight = 0;
            int pointAnswered = 0;
            for (JSONObject answer : Store.where("homeworkAnswers", "homeworkId", homework.getString("homeworkId"))) {
                submitted++;
                spent += answer.optDouble("spendTime", 0);
                for (JSONObject question : Store.where("homeworkQuestions", "homeworkId", homework.getString("homeworkId"))) {
                    pointAnswered++;
                    pointRight += question.optString("rightAnswer").equals(answer.getJSONObject("answers")
                            .optString(question.getString("questionId"))) ? 1 : 0;
                }
            }
            right += pointRight;
            answered += pointAnswered;
            JSONObject point = point(book.getString("jiaoCaiId"), homework.optString("sectionName"))
                    .put("avgRightRate", pointAnswered == 0 ? 0 : pointRight * 100.0 / pointAnswered);
            practised.put(point);
            all.put(point);
        }
        for (JSONObject section : Store.where("sections", "jiaoCaiId", request.param("jiaoCaiId", ""))) {
            if (section.optInt("mLevel") == 2) {
                all.put(point(section.getString("jiaoCaiId"), section.getString("sectionName")).put("avgRightRate", 0));
            }
        }
        return new JSONObject().put("homeworkCount", homeworks).put("sections1", practised).put("sections2", all)
                .put("avgRightRate", answered == 0 ? 0 : right * 100 / answered)
                .put("avgCommitRate", homeworks * students == 0 ? 0 : submitted * 100 / (homeworks * students))
                .put("avgSpendTime", submitted == 0 ? 0 : spent / submitted);
    }

    /** 知识点及其所在单元, 按名字在教材的章节里找 */
    private static JSONObject point(String jiaoCaiId, String name) throws Exception {
        JSONObject point = new JSONObject().put("courseSection3Id", "").put("courseSection3Name", name)
                .put("courseSection2Id", "").put("courseSection2Name", "");
        for (JSONObject section : Store.where("sections", "jiaoCaiId", jiaoCaiId)) {
            if (name.equals(section.optString("sectionName"))) {
                JSONObject unit = Store.find("sections", "courseSectionId", section.optString("parentId"));
                point.put("courseSection3Id", section.getString("courseSectionId"))
                        .put("courseSection2Id", section.optString("parentId"))
                        .put("courseSection2Name", unit == null ? "" : unit.optString("sectionName"));
            }
        }
        return point;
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
        return new JSONObject().put("studentNum", students.size()).put("teacherNum", teachers.length())
                .put("parentNum", parents).put("totalScore", total).put("list", list).put("teacherList", teachers);
    }
}
