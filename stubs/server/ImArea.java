/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the IM area (chat groups,
 * chat profiles, who read a group message, homework and notice cards, the upload token of chat media); its
 * data is data/im.json. A class group is made from a class of the store (classes, students, parents) and its
 * row in imGroups (mute-all); the messages sent are kept in imMessages, a group message's readers are the
 * rows of imReads (the members who opened it).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ImArea {

    private ImArea() {
    }

    static void register() {
        Store.seed("im");
        StandInServer.route("/teacher/user-new/get-qiniu-token", request -> new JSONObject()
                .put("token", "upload-" + request.token()).put("domain", StandInServer.url() + "/files"));
        StandInServer.route("/teacher/im-group/get-profile-info", request -> {
            JSONObject member = member(request.param("username", ""));
            return new JSONArray().put(new JSONObject().put("username", request.param("username"))
                    .put("nickname", member.optString("userName")).put("headPhoto", member.optString("headPhoto")));
        });
        StandInServer.route("/teacher/im-group/init", request -> new JSONObject().put("list", groups(request, null)));
        StandInServer.route("/teacher/im-group/group-info", request -> new JSONObject()
                .put("list", groups(request, request.param("groupIds", request.param("toUserId")))));
        StandInServer.route("/xuser/info/choice-contacts", request -> {
            JSONArray groupList = new JSONArray();
            for (JSONObject cls : Store.where("classes", "teacherId", AccountArea.userId(request))) {
                JSONArray contacts = new JSONArray();
                for (JSONObject parent : parents(cls.getString("groupId"))) {
                    contacts.put(new JSONObject().put("easemobUsername", parent.getString("parentId"))
                            .put("userName", parent.getString("parentName")).put("name", parent.getString("parentName"))
                            .put("headUrl", parent.optString("headPhoto")).put("avatarUrl", parent.optString("headPhoto"))
                            .put("restStatus", 3).put("type", 3));
                }
                groupList.put(new JSONObject().put("classId", cls.getString("classId")).put("className", cls.getString("className"))
                        .put("name", cls.getString("className")).put("memberCount", contacts.length()).put("list", contacts));
            }
            return new JSONObject().put("groupList", groupList);
        });
        StandInServer.route("/teacher/im-group/forbid-talk", request -> {
            group(request.param("groupId")).put("isSilent", request.intParam("status", 0));
            return null;
        });
        StandInServer.route("/teacher/im-group/send-message", request -> {
            Store.table("imMessages").add(new JSONObject().put("groupId", request.param("groupId"))
                    .put("messageId", request.param("messageId")).put("type", request.param("type"))
                    .put("message", request.param("message")).put("commonId", request.param("commonId")));
            return null;
        });
        StandInServer.route("/teacher/im-group/get-homework-message-info", request -> {
            // 作业 (3)、比赛 (4)、考试 (5) 或通知、调查、口语练习 (6-8) 的卡片: 每个 id 是一个班的那一份,
            // 卡片发到那个班的群; classIds 只在没有那一份时用来补
            JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
            int type = body.getInt("messageType");
            String idField = type == 3 ? "homeworkId" : type == 4 ? "matchId" : type == 5 ? "examId" : "noticeId";
            String table = type >= 6 ? "notices" : "homeworks";
            JSONArray commonIds = body.getJSONArray("commonIds");
            JSONArray classIds = body.getJSONArray("classIds");
            JSONArray classGroups = new JSONArray();
            JSONObject first = null;
            for (int i = 0; i < commonIds.length(); i++) {
                List<JSONObject> rows = Store.where(table, idField, commonIds.getString(i));
                if (rows.isEmpty() && i < classIds.length()) {
                    rows.add(new JSONObject().put("classId", classIds.getString(i)));
                }
                for (JSONObject row : rows) {
                    first = first == null ? row : first;
                    JSONObject cls = Store.find("classes", "classId", row.optString("classId"));
                    classGroups.put(new JSONObject().put("classId", row.optString("classId"))
                            .put("groupId", cls == null ? "" : cls.optString("groupId")).put(idField, commonIds.getString(i)));
                }
            }
            JSONObject row = first == null ? new JSONObject() : first;
            JSONObject answer = new JSONObject().put("messageType", type).put("subject", row.optString("subject"))
                    .put("homeworkTitle", row.optString("homeworkName")).put("homeworkClassGroup", classGroups)
                    .put("endTime", row.opt("endTime")).put("homeworkType", row.optInt("homeworkType"))
                    .put("questionNum", row.optInt("questionNum", Store.where("homeworkQuestions", "homeworkId", row.optString("homeworkId")).size()));
            return type >= 6 ? answer.put("content", row.optJSONObject("message") == null ? "" : row.getJSONObject("message").toString()) : answer;
        });
        StandInServer.route("/teacher/message-read-result", request -> {
            JSONArray list = new JSONArray();
            int members = parents(request.param("targetId")).size();
            for (String messageId : request.param("messageIds", "").split(",")) {
                int read = Store.where("imReads", "messageId", messageId).size();
                list.put(new JSONObject().put("messageId", messageId).put("readCount", read)
                        .put("unReadCount", members - read).put("showType", 1));
            }
            return new JSONObject().put("groupId", request.param("targetId")).put("groupPersonCount", members)
                    .put("list", list);
        });
        StandInServer.route("/teacher/im-group/get-message-person-list", request -> {
            String groupId = request.param("groupId");
            String messageId = request.param("messageId");
            List<String> readers = new ArrayList<>();
            for (JSONObject read : Store.where("imReads", "messageId", messageId)) {
                readers.add(read.getString("userId"));
            }
            JSONArray doList = new JSONArray();
            JSONArray unDoList = new JSONArray();
            List<String> readNames = new ArrayList<>();
            List<String> unreadNames = new ArrayList<>();
            for (JSONObject parent : parents(groupId)) {
                boolean read = readers.contains(parent.getString("parentId"));
                (read ? doList : unDoList).put(new JSONObject().put("parentId", parent.getString("parentId"))
                        .put("parentName", parent.getString("parentName")).put("userName", parent.getString("parentName"))
                        .put("headPhoto", parent.optString("headPhoto")));
                (read ? readNames : unreadNames).add(parent.getString("parentName"));
            }
            List<JSONObject> reminds = Store.where("imReminds", "messageId", messageId);
            return new JSONObject().put("groupId", groupId).put("messageId", messageId).put("messageType", 1)
                    .put("showType", 1).put("doCount", doList.length()).put("unDoCount", unDoList.length())
                    .put("readCount", doList.length()).put("unreadCount", unDoList.length())
                    .put("readMembers", String.join("、", readNames)).put("unreadMembers", String.join("、", unreadNames))
                    .put("remindMsg", reminded(reminds, "1")).put("remindVoice", reminded(reminds, "2"))
                    .put("msgRemind", 1).put("voiceRemind", 1).put("doList", doList).put("unDoList", unDoList);
        });
        StandInServer.route("/teacher/im-group/remind-user", request -> {
            Store.table("imReminds").add(new JSONObject().put("groupId", request.param("groupId"))
                    .put("messageId", request.param("messageId")).put("remindType", request.param("remindType")));
            return null;
        });
    }

    /** The class groups of the teacher (the request's token), or those named in groupIds. */
    private static JSONArray groups(Request request, String groupIds) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject cls : Store.where("classes", "teacherId", AccountArea.userId(request))) {
            String groupId = cls.getString("groupId");
            if (groupIds != null && !Arrays.asList(groupIds.split(",")).contains(groupId)) {
                continue;
            }
            JSONObject group = Store.copy(group(groupId));
            JSONArray parents = new JSONArray();
            for (JSONObject parent : parents(groupId)) {
                parents.put(member(parent.getString("parentId")).put("studentUserId", parent.getString("studentId")));
            }
            list.put(group.put("groupName", cls.getString("className")).put("classId", cls.getString("classId"))
                    .put("classCode", cls.getString("classCode")).put("classNumberTxt", cls.getString("className"))
                    .put("teacherList", new JSONArray().put(member(cls.getString("teacherId"))))
                    .put("memberList", parents).put("wxShareInfo", new JSONObject().put("title", "邀请家长加入" + cls.getString("className"))
                            .put("text", group.optString("inviteText")).put("url", StandInServer.url() + "/share/im-group?groupId=" + groupId)));
        }
        return list;
    }

    /** A class group's row in imGroups, added (not muted, with the invite text) where there is none: for a new class (ClassesArea) or one seeded without it. */
    static JSONObject group(String groupId) throws Exception {
        JSONObject group = Store.find("imGroups", "groupId", groupId);
        if (group == null) {
            group = new JSONObject().put("groupId", groupId).put("isSilent", 0)
                    .put("inviteText", "还有家长未进群，邀请他们加入吧").put("introUrl", "");
            Store.table("imGroups").add(group);
        }
        return group;
    }

    /** The parents of the students of a group's class. */
    private static List<JSONObject> parents(String groupId) {
        List<JSONObject> parents = new ArrayList<>();
        JSONObject cls = Store.find("classes", "groupId", groupId);
        for (JSONObject student : cls == null ? new ArrayList<JSONObject>() : Store.where("students", "classId", cls.optString("classId"))) {
            // 家长还没绑定的学生不在群里
            JSONObject parent = Store.find("parents", "parentId", student.optString("parentId"));
            if (parent != null) {
                parents.add(parent);
            }
        }
        return parents;
    }

    /** A chat member (a teacher by userId or a parent by parentId) as the group answers carry it. */
    private static JSONObject member(String userId) throws Exception {
        JSONObject user = Store.find("users", "userId", userId);
        JSONObject parent = Store.find("parents", "parentId", userId);
        JSONObject letter = Store.find("imLetters", "userId", userId);
        JSONObject row = user != null ? user : parent != null ? parent : new JSONObject();
        return new JSONObject().put("userId", userId)
                .put("userName", user != null ? user.optString("userName") : row.optString("parentName"))
                .put("mobile", row.optString("mobile")).put("headPhoto", row.optString("headPhoto"))
                .put("firstCharter", letter == null ? "" : letter.optString("firstCharter"));
    }

    private static boolean reminded(List<JSONObject> reminds, String remindType) {
        for (JSONObject remind : reminds) {
            if (remindType.equals(remind.optString("remindType"))) {
                return true;
            }
        }
        return false;
    }
}
