/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the listening courses
 * (com.cyvorio.bukelistening), the teaching resources and the live lessons; its data is data/listen.json,
 * the section audio files data/files/section_*.wav and the resource banner's picture data/files/resource_banner.png. Payment answers unpaid: a course counts as bought only
 * through a row of listenPurchases, which no request of the app writes (an order is kept in payOrders, unpaid).
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ListenArea {

    private ListenArea() {
    }

    static void register() {
        Store.seed("listen");
        registerListening();
        registerResources();
        registerLive();
    }

    // ---- listening courses ----

    private static void registerListening() {
        StandInServer.route("/listen/main/get-main-page", request -> {
            String userId = AccountArea.userId(request);
            JSONArray cates = new JSONArray();
            for (JSONObject cate : Store.table("listenCategories")) {
                cates.put(Store.copy(cate).put("courseList", courses(Store.where("listenCourses", "categoryId", cate.getString("cateId")))));
            }
            JSONArray subscribe = new JSONArray();
            for (JSONObject sub : Store.where("listenSubscriptions", "userId", userId)) {
                JSONObject course = Store.find("listenCourses", "courseId", sub.getString("courseId"));
                JSONObject last = sections(course.getString("courseId")).get(0);
                subscribe.put(new JSONObject().put("courseId", course.getString("courseId")).put("courseName", course.getString("courseName"))
                        .put("coverUrl", course.getString("coverUrl")).put("sectionId", last.getString("sectionId"))
                        .put("sectionName", last.getString("sectionName")).put("sectionNumber", last.getInt("sectionNumber"))
                        .put("openTime", sub.getLong("updateTime")));
            }
            List<JSONObject> radios = radios();
            List<JSONObject> classRank = rank(classMembers(userId));
            JSONObject myself = new JSONObject().put("userId", userId).put("rankNumber", String.valueOf(rankOf(classRank, userId)))
                    .put("headPhoto", "").put("userName", listenerName(userId));
            JSONArray rankList = new JSONArray();
            for (int i = 0; i < Math.min(5, classRank.size()); i++) {
                rankList.put(new JSONObject().put("userId", classRank.get(i).getString("userId")).put("rankNumber", String.valueOf(i + 1))
                        .put("headPhoto", "").put("userName", listenerName(classRank.get(i).getString("userId"))));
            }
            JSONArray people = peopleListen();
            JSONArray catePeople = new JSONArray();
            for (int i = 0; i < Math.min(3, people.length()); i++) {
                catePeople.put(people.get(i));
            }
            return new JSONObject().put("taskStatus", 0).put("nowTime", now()).put("bannerList", new JSONArray())
                    .put("radio", radios.isEmpty() ? new JSONObject() : radio(radios.get(0), userId))
                    .put("rankList", new JSONObject().put("myself", myself).put("list", rankList))
                    .put("subscribe", subscribe).put("cateList", cates).put("catePeople", catePeople)
                    .put("cateMiddle", StandInServer.array(Store.table("listenCategories")))
                    .put("message", messages(userId));
        });
        StandInServer.route("/listen/main/get-category-course", request ->
                new JSONObject().put("list", courses(Store.where("listenCourses", "categoryId", request.param("categoryId")))));
        StandInServer.route("/listen/listen/get-course-detail", request -> {
            String userId = AccountArea.userId(request);
            JSONObject course = course(request.param("courseId"));
            JSONObject info = Store.copy(course).put("totalCount", sections(course.getString("courseId")).size())
                    .put("updatedCount", sections(course.getString("courseId")).size())
                    .put("introduction", new JSONObject().put("description", course.getString("description"))
                            .put("courseContentImage", course.getString("courseContentImage")).put("playTimes", course.getInt("playTimes")))
                    .put("sectionList", sectionList(course.getString("courseId"), userId));
            boolean listened = false;
            for (JSONObject history : Store.where("listenHistory", "userId", userId)) {
                listened |= course.getString("courseId").equals(section(history.getString("sectionId")).getString("courseId"));
            }
            return new JSONObject().put("productType", 0).put("course", info)
                    .put("userStatus", new JSONObject().put("hasBought", bought(userId, course.getString("courseId")) ? 1 : 0)
                            .put("hasListened", listened ? 1 : 0).put("studyStudents", new JSONObject().put("count", String.valueOf(learners(userId, course.getString("courseId")).length()))
                                    .put("list", learners(userId, course.getString("courseId")))));
        });
        StandInServer.route("/listen/listen/get-product-detail", request -> {
            String userId = AccountArea.userId(request);
            JSONObject course = course(request.param("courseId"));
            int count = sections(course.getString("courseId")).size();
            return new JSONObject().put("courseInfo", new JSONObject().put("productId", course.getString("productId"))
                    .put("productTitle", course.getString("productTitle")).put("productDesc", course.getString("productDesc"))
                    .put("price", course.getString("price")).put("isFinish", course.getInt("isFinish")).put("totalNum", count)
                    .put("updateNum", count).put("courseName", course.getString("courseName")).put("courseId", course.getString("courseId"))
                    .put("courseCoverImage", course.getString("coverUrl")).put("isPopWindow", 0)
                    .put("courseContent", new JSONObject().put("playTimes", course.getInt("playTimes")).put("description", course.getString("description"))
                            .put("courseContentImage", course.getString("courseContentImage")))
                    .put("sectionList", sectionList(course.getString("courseId"), userId)))
                    .put("learning", new JSONObject().put("number", learners(userId, course.getString("courseId")).length())
                            .put("list", learners(userId, course.getString("courseId"))));
        });
        StandInServer.route("/listen/play/get-section-list", request ->
                new JSONObject().put("list", sectionList(section(request.param("sectionId")).getString("courseId"), AccountArea.userId(request))));
        StandInServer.route("/listen/play/get-play-info", request -> {
            String userId = AccountArea.userId(request);
            JSONObject section = sectionJson(section(request.param("sectionId")), userId);
            JSONObject course = course(section.getString("courseId"));
            // 播放类型: 试听的一节(2)、赠送的试听(3)照它的状态, 其余正常播放(1)
            return Store.copy(section).put("grayStatus", 0).put("productType", 0).put("canShare", 1).put("playType", Math.max(1, section.getInt("status")))
                    .put("productId", course.getString("productId")).put("productTitle", course.getString("productTitle"))
                    .put("productDesc", course.getString("productDesc")).put("price", course.getString("price"))
                    .put("isCollection", collection(userId, section.getString("sectionId")) == null ? 0 : 1).put("isRadio", 0)
                    .put("subscribeCount", Store.where("listenSubscriptions", "courseId", course.getString("courseId")).size())
                    .put("courseDescription", new JSONArray()).put("isShare", Store.where("listenShares", "userId", userId).stream().anyMatch(share -> share.optString("sectionId").equals(section.optString("sectionId"))) ? 1 : 0).put("listenCount", Store.where("listenHistory", "sectionId", section.getString("sectionId")).size())
                    .put("studentList", new JSONArray()).put("sectionList", sectionList(course.getString("courseId"), userId));
        });
        // 播放开始: 记入收听历史(同一节只留一条, 移到最前)
        StandInServer.route("/listen/play/begin-play", request -> {
            String userId = AccountArea.userId(request);
            JSONObject section = section(body(request).optString("sectionId", request.param("sectionId")));
            JSONObject history = history(userId, section.getString("sectionId"));
            if (history == null) {
                history = new JSONObject().put("historyId", Store.nextId()).put("userId", userId).put("sectionId", section.getString("sectionId"))
                        .put("listenTime", 0).put("isFinish", 0);
            }
            Store.table("listenHistory").remove(history);
            Store.table("listenHistory").add(0, history.put("addTime", now()));
            return new JSONObject();
        });
        // 播放暂停或结束: 累加收听时长, 听到结尾算听完 (播放位置是应用每秒读一次的, 差不到一秒)
        StandInServer.route("/listen/play/finish-play", request -> {
            JSONObject body = body(request);
            JSONObject section = section(body.optString("sectionId", request.param("sectionId")));
            JSONObject history = history(AccountArea.userId(request), section.getString("sectionId"));
            if (history != null) {
                history.put("listenTime", history.getLong("listenTime") + body.optLong("listenTime"));
                if (body.optLong("listenPosition") + 1000 >= section.getLong("totalTime") * 1000) {
                    history.put("isFinish", 1);
                }
            }
            return new JSONObject();
        });
        // 布克电台: 电台课程的各期, 新的在前; sectionId 是上一页最后一期(0 从头)
        StandInServer.route("/listen/main/radio-list", request -> {
            String userId = AccountArea.userId(request);
            List<JSONObject> rows = after(radios(), "sectionId", request.param("sectionId", "0"));
            int size = request.intParam("pageSize", 10);
            JSONArray list = new JSONArray();
            for (JSONObject section : rows.subList(0, Math.min(size, rows.size()))) {
                list.put(radio(section, userId));
            }
            return new JSONObject().put("nowTime", now()).put("hasMore", rows.size() > size ? "1" : "0").put("list", list);
        });
        // 大家都在听: 有人听过的课程, 听的人多的在前
        StandInServer.route("/listen/main/people-listen", request -> new JSONObject().put("list", peopleListen()));
        // 每周收听榜: 班级榜是老师各班的学生, 全国榜是所有听过的人; 按收听时长排
        StandInServer.route("/listen/listen/get-class-rank", request -> {
            String userId = AccountArea.userId(request);
            return rankInfo(rank(classMembers(userId)), userId);
        });
        StandInServer.route("/listen/listen/get-country-rank", request -> {
            String userId = AccountArea.userId(request);
            return rankInfo(rank(null), userId);
        });
        // 点赞(奖励): 每人给同一个人只记一次; 答那人得到的总数
        StandInServer.route("/user/prize/set-prize", request -> {
            String userId = AccountArea.userId(request);
            String toUserId = request.param("userId", userId);
            if (prizes(toUserId).stream().noneMatch(prize -> prize.optString("userId").equals(userId))) {
                Store.table("listenPrizes").add(new JSONObject().put("userId", userId).put("toUserId", toUserId));
            }
            return new JSONObject().put("prizeCount", String.valueOf(prizes(toUserId).size()));
        });
        StandInServer.route("/user/history/my-listen-history", request -> {
            List<JSONObject> rows = after(Store.where("listenHistory", "userId", AccountArea.userId(request)), "historyId", request.param("historyId"));
            int size = request.intParam("pageSize", 20);
            JSONArray list = new JSONArray();
            for (JSONObject history : rows.subList(0, Math.min(size, rows.size()))) {
                JSONObject section = section(history.getString("sectionId"));
                list.put(Store.copy(history).put("coverUrl", course(section.getString("courseId")).getString("coverUrl"))
                        .put("sectionName", section.getString("sectionName")).put("sectionNumber", section.getInt("sectionNumber"))
                        .put("totalTime", section.getLong("totalTime")).put("courseName", course(section.getString("courseId")).getString("courseName")));
            }
            return new JSONObject().put("nowTime", now()).put("hasMore", rows.size() > size ? "1" : "0").put("list", list);
        });
        StandInServer.route("/user/collection/set-collection", request -> {
            String userId = AccountArea.userId(request);
            String sectionId = sectionId(request);
            if (collection(userId, sectionId) == null) {
                Store.table("listenCollections").add(0, new JSONObject().put("collectionId", Store.nextId()).put("userId", userId).put("sectionId", sectionId));
            }
            return new JSONObject();
        });
        StandInServer.route("/user/collection/cancel-collection", request -> {
            Store.table("listenCollections").remove(collection(AccountArea.userId(request), sectionId(request)));
            return new JSONObject();
        });
        StandInServer.route("/user/collection/my-collection", request -> {
            List<JSONObject> rows = after(Store.where("listenCollections", "userId", AccountArea.userId(request)), "collectionId", request.param("collectionId"));
            JSONArray list = new JSONArray();
            for (JSONObject collection : rows.subList(0, Math.min(20, rows.size()))) {
                JSONObject section = section(collection.getString("sectionId"));
                JSONObject course = course(section.getString("courseId"));
                list.put(new JSONObject().put("collectionId", collection.getString("collectionId")).put("sectionId", section.getString("sectionId"))
                        .put("totalTime", section.getLong("totalTime")).put("coverUrl", course.getString("coverUrl"))
                        .put("sectionName", section.getString("sectionName")).put("sectionNumber", section.getInt("sectionNumber"))
                        .put("courseName", course.getString("courseName")));
            }
            return new JSONObject().put("hasMore", rows.size() > 20 ? 1 : 0).put("list", list);
        });
        StandInServer.route("/user/subscribe/my-subscribe", request -> {
            String userId = AccountArea.userId(request);
            List<JSONObject> rows = Store.where("listenSubscriptions", "userId", userId);
            JSONArray list = new JSONArray();
            for (int i = 0; i < rows.size(); i++) {
                JSONObject course = course(rows.get(i).getString("courseId"));
                List<JSONObject> sections = sections(course.getString("courseId"));
                JSONObject last = sections.get(sections.size() - 1);
                list.put(new JSONObject().put("courseId", course.getString("courseId")).put("updateTime", rows.get(i).getLong("updateTime"))
                        .put("coverUrl", course.getString("coverUrl")).put("sectionName", last.getString("sectionName"))
                        .put("sectionNumber", last.getInt("sectionNumber")).put("courseName", course.getString("courseName"))
                        .put("isFinish", course.getInt("isFinish")).put("totalNumber", sections.size()));
            }
            return new JSONObject().put("hasMore", 0).put("messageCount", Store.where("listenMessages", "userId", userId).size()).put("list", list);
        });
        StandInServer.route("/user/message/my-message", request -> {
            JSONArray rows = messages(AccountArea.userId(request));
            return new JSONObject().put("hasMore", 0).put("newMessageCount", rows.length()).put("list", rows);
        });
        // 送给同学: 老师各班的学生里还没收到这一节的; 送出的记在 listenShares
        StandInServer.route("/user/share/get-share-user", request ->
                new JSONObject().put("list", shareUsers(AccountArea.userId(request), request.param("sectionId"))));
        StandInServer.route("/user/share/set-share", request -> {
            String userId = AccountArea.userId(request);
            JSONObject body = body(request);
            String sectionId = section(body.optString("sectionId", request.param("sectionId"))).getString("sectionId");
            JSONArray to = body.optJSONArray("userId") == null ? new JSONArray() : body.getJSONArray("userId");
            for (int i = 0; i < to.length(); i++) {
                Store.table("listenShares").add(new JSONObject().put("userId", userId).put("toUserId", to.getString(i)).put("sectionId", sectionId));
            }
            return new JSONObject().put("list", shareUsers(userId, sectionId));
        });
        // 支付下单: 订单记下, 但支付总是未完成(payStatus 0), 不记购买
        StandInServer.route("/payment/create-order", request -> {
            JSONObject order = new JSONObject().put("orderId", Store.nextId()).put("userId", AccountArea.userId(request))
                    .put("productId", request.param("productID", "")).put("payStatus", 0);
            Store.table("payOrders").add(order);
            return Store.copy(order).put("userId", (Object) null);
        });
        StandInServer.route("/user/history/my-listen-record", request -> {
            String userId = request.param("userId", AccountArea.userId(request));
            JSONObject user = Store.find("users", "userId", userId);
            long total = 0;
            JSONArray foot = new JSONArray();
            List<String> courseIds = new ArrayList<>();
            for (JSONObject history : Store.where("listenHistory", "userId", userId)) {
                total += history.getLong("listenTime");
                String courseId = section(history.getString("sectionId")).getString("courseId");
                if (!courseIds.contains(courseId)) {
                    courseIds.add(courseId);
                    foot.put(new JSONObject().put("courseId", courseId).put("coverUrl", course(courseId).getString("coverUrl"))
                            .put("courseName", course(courseId).getString("courseName")));
                }
            }
            // 学生的学校是他班级老师的学校
            JSONObject student = Store.find("students", "studentId", userId);
            JSONObject school = student == null ? user : Store.find("users", "userId", Store.find("classes", "classId", student.getString("classId")).getString("teacherId"));
            return new JSONObject().put("userName", listenerName(userId))
                    .put("headPhoto", user == null ? "" : user.getString("headPhoto")).put("schoolName", school == null ? "" : school.getString("school"))
                    .put("classRank", rankOf(rank(classMembers(userId)), userId)).put("totalTime", total).put("prizeCount", prizes(userId).size()).put("listenFoot", foot);
        });
    }

    /** The user's messages with the course and the section they tell of. */
    private static JSONArray messages(String userId) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject message : Store.where("listenMessages", "userId", userId)) {
            JSONObject section = section(message.getString("sectionId"));
            JSONObject course = course(section.getString("courseId"));
            list.put(Store.copy(message).put("courseName", course.getString("courseName")).put("coverUrl", course.getString("coverUrl"))
                    .put("sectionName", section.getString("sectionName")).put("sectionNumber", section.getInt("sectionNumber"))
                    .put("audioUrl", StandInServer.fileUrl(section.getString("audioFile"))));
        }
        return list;
    }

    /** The sections of the radio courses, the newest issue first. */
    private static List<JSONObject> radios() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : Store.where("listenCourses", "isRadio", 1)) {
            rows.addAll(sections(course.getString("courseId")));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("openTime"), a.optLong("openTime")));
        return rows;
    }

    private static JSONObject radio(JSONObject section, String userId) throws Exception {
        JSONObject history = history(userId, section.getString("sectionId"));
        return new JSONObject().put("openTime", section.getLong("openTime")).put("courseId", section.getString("courseId"))
                .put("sectionId", section.getString("sectionId")).put("audioUrl", StandInServer.fileUrl(section.getString("audioFile")))
                .put("sectionName", section.getString("sectionName")).put("sectionNumber", section.getInt("sectionNumber"))
                .put("coverUrl", course(section.getString("courseId")).getString("coverUrl"))
                .put("listenCount", Store.where("listenHistory", "sectionId", section.getString("sectionId")).size())
                .put("listenTime", history == null ? 0 : history.getLong("listenTime")).put("redPoint", history == null ? 1 : 0);
    }

    /** Courses (not the radio) someone has listened to, with how many listened and the first listener's name, most listened first. */
    private static JSONArray peopleListen() throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject course : Store.where("listenCourses", "isRadio", 0)) {
            List<String> users = new ArrayList<>();
            for (JSONObject history : Store.table("listenHistory")) {
                if (section(history.getString("sectionId")).getString("courseId").equals(course.getString("courseId"))
                        && !users.contains(history.getString("userId"))) {
                    users.add(history.getString("userId"));
                }
            }
            if (!users.isEmpty()) {
                JSONArray photos = new JSONArray();
                for (String user : users) {
                    photos.put("");
                }
                rows.add(new JSONObject().put("courseId", course.getString("courseId")).put("courseName", course.getString("courseName"))
                        .put("coverUrl", course.getString("coverUrl")).put("listenCount", users.size())
                        .put("userName", listenerName(users.get(0))).put("studentList", photos));
            }
        }
        rows.sort((a, b) -> b.optInt("listenCount") - a.optInt("listenCount"));
        return StandInServer.array(rows);
    }

    /** A listener's name: a user's, or a student's. */
    private static String listenerName(String userId) {
        JSONObject user = Store.find("users", "userId", userId);
        JSONObject student = Store.find("students", "studentId", userId);
        return user != null ? user.optString("userName") : student != null ? student.optString("studentName") : "";
    }

    /** The students of the teacher's classes and the teacher; for a student, the students of the student's class. */
    private static List<String> classMembers(String userId) throws Exception {
        List<String> members = new ArrayList<>();
        members.add(userId);
        JSONObject self = Store.find("students", "studentId", userId);
        for (JSONObject classRow : self == null ? Store.where("classes", "teacherId", userId) : Store.where("classes", "classId", self.getString("classId"))) {
            for (JSONObject student : Store.where("students", "classId", classRow.getString("classId"))) {
                members.add(student.getString("studentId"));
            }
        }
        return members;
    }

    /** The other class members who have listened to the course, as the course's learners. */
    private static JSONArray learners(String userId, String courseId) throws Exception {
        JSONArray list = new JSONArray();
        for (String member : classMembers(userId)) {
            boolean listened = false;
            for (JSONObject history : Store.where("listenHistory", "userId", member)) {
                listened |= courseId.equals(section(history.getString("sectionId")).getString("courseId"));
            }
            if (listened && !member.equals(userId)) {
                list.put(new JSONObject().put("userId", member).put("userName", listenerName(member)).put("headPhoto", ""));
            }
        }
        return list;
    }

    /** Total listen time per listener (only the given members, or everyone for null), longest first. */
    private static List<JSONObject> rank(List<String> members) throws Exception {
        java.util.Map<String, Long> times = new java.util.LinkedHashMap<>();
        for (JSONObject history : Store.table("listenHistory")) {
            String userId = history.getString("userId");
            if ((members == null || members.contains(userId)) && history.getLong("listenTime") > 0) {
                times.merge(userId, history.getLong("listenTime"), Long::sum);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (java.util.Map.Entry<String, Long> time : times.entrySet()) {
            rows.add(new JSONObject().put("userId", time.getKey()).put("listenTime", time.getValue()));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("listenTime"), a.optLong("listenTime")));
        return rows;
    }

    /** 1-based place of the user in the ranking, 0 when not in it. */
    private static int rankOf(List<JSONObject> rank, String userId) throws Exception {
        for (int i = 0; i < rank.size(); i++) {
            if (rank.get(i).getString("userId").equals(userId)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static JSONObject rankInfo(List<JSONObject> rank, String userId) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < rank.size(); i++) {
            list.put(rankRow(rank, rank.get(i).getString("userId"), userId));
        }
        return new JSONObject().put("userInfo", rankRow(rank, userId, userId)).put("rankList", list);
    }

    private static List<JSONObject> prizes(String toUserId) {
        return Store.where("listenPrizes", "toUserId", toUserId);
    }

    private static JSONObject rankRow(List<JSONObject> rank, String userId, String viewerId) throws Exception {
        int place = rankOf(rank, userId);
        String rankText = String.valueOf(place);
        return new JSONObject().put("userId", userId).put("userName", listenerName(userId)).put("headPhoto", "")
                .put("listenTime", place == 0 ? 0 : rank.get(place - 1).getLong("listenTime")).put("rank", rankText).put("userRank", rankText)
                .put("rankMessage", place == 0 ? "本周还没有收听" : "本周第" + place + "名")
                .put("prizeCount", String.valueOf(prizes(userId).size()))
                .put("isPrized", prizes(userId).stream().anyMatch(prize -> prize.optString("userId").equals(viewerId)) ? 1 : 0);
    }

    private static JSONObject body(Request request) throws Exception {
        String text = new String(request.body, StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject();
    }

    private static String sectionId(Request request) throws Exception {
        return body(request).optString("sectionId", request.param("sectionId"));
    }

    /** Unix seconds, as the listening screens read times. */
    private static String now() throws Exception {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static JSONObject course(String courseId) throws Exception {
        JSONObject course = Store.find("listenCourses", "courseId", courseId);
        if (course == null) {
            throw new StandInServer.ApiError(10002, "课程不存在");
        }
        return course;
    }

    private static JSONObject section(String sectionId) throws Exception {
        JSONObject section = Store.find("listenSections", "sectionId", sectionId);
        if (section == null) {
            throw new StandInServer.ApiError(10002, "章节不存在");
        }
        return section;
    }

    private static List<JSONObject> sections(String courseId) throws Exception {
        return Store.where("listenSections", "courseId", courseId);
    }

    private static boolean bought(String userId, String courseId) throws Exception {
        for (JSONObject purchase : Store.where("listenPurchases", "userId", userId)) {
            if (courseId.equals(purchase.getString("courseId"))) {
                return true;
            }
        }
        return false;
    }

    /** A section as the user may hear it: status 1 bought, 2 free trial, 0 locked; the audio only where it may play. */
    private static JSONObject sectionJson(JSONObject section, String userId) throws Exception {
        JSONObject course = course(section.getString("courseId"));
        int status = bought(userId, course.getString("courseId")) ? 1 : section.getInt("isFree") == 1 ? 2 : 0;
        JSONObject history = history(userId, section.getString("sectionId"));
        return new JSONObject().put("courseId", course.getString("courseId")).put("courseName", course.getString("courseName"))
                .put("sectionId", section.getString("sectionId")).put("sectionNumber", section.getInt("sectionNumber"))
                .put("sectionName", section.getString("sectionName")).put("status", status)
                .put("audioUrl", status == 0 ? "" : StandInServer.fileUrl(section.getString("audioFile")))
                .put("listenTime", history == null ? 0 : history.getLong("listenTime")).put("lastPlay", 0)
                .put("coverUrl", course.getString("coverUrl")).put("totalTime", section.getLong("totalTime"));
    }

    private static JSONArray sectionList(String courseId, String userId) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject section : sections(courseId)) {
            list.put(sectionJson(section, userId));
        }
        return list;
    }

    private static JSONArray courses(List<JSONObject> rows) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject course : rows) {
            list.put(new JSONObject().put("courseId", course.getString("courseId")).put("courseName", course.getString("courseName"))
                    .put("coverUrl", course.getString("coverUrl")));
        }
        return list;
    }

    private static JSONArray shareUsers(String userId, String sectionId) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject classRow : Store.where("classes", "teacherId", userId)) {
            for (JSONObject student : Store.where("students", "classId", classRow.getString("classId"))) {
                boolean shared = false;
                for (JSONObject share : Store.where("listenShares", "toUserId", student.getString("studentId"))) {
                    shared |= share.getString("sectionId").equals(sectionId);
                }
                if (!shared) {
                    list.put(new JSONObject().put("userId", student.getString("studentId")).put("userName", student.getString("studentName")).put("headPhoto", ""));
                }
            }
        }
        return list;
    }

    private static JSONObject history(String userId, String sectionId) throws Exception {
        for (JSONObject history : Store.where("listenHistory", "userId", userId)) {
            if (sectionId.equals(history.getString("sectionId"))) {
                return history;
            }
        }
        return null;
    }

    private static JSONObject collection(String userId, String sectionId) throws Exception {
        for (JSONObject collection : Store.where("listenCollections", "userId", userId)) {
            if (sectionId.equals(collection.getString("sectionId"))) {
                return collection;
            }
        }
        return null;
    }

    /** The rows after the one whose id field has the given value (all rows for an empty or unknown id). */
    private static List<JSONObject> after(List<JSONObject> rows, String field, String id) throws Exception {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getString(field).equals(id)) {
                return rows.subList(i + 1, rows.size());
            }
        }
        return rows;
    }

    // ---- teaching resources ----

    private static void registerResources() {
        StandInServer.route("/education/textbook/version", request -> {
            JSONArray setting = new JSONArray();
            for (JSONObject row : Store.where("textbookSettings", "userId", AccountArea.userId(request))) {
                setting.put(new JSONObject().put("subjectId", row.getInt("subjectId")).put("textbookVersionId", row.getInt("textbookVersionId")));
            }
            return new JSONObject().put("setting", setting).put("filter", StandInServer.array(Store.table("textbookFilters")));
        });
        // 保存教材版本: textbookVersion = {"<subjectId>":<textbookVersionId>,...}
        StandInServer.route("/education/textbook/set-version", request -> {
            String userId = AccountArea.userId(request);
            JSONObject versions = new JSONObject(request.param("textbookVersion", "{}"));
            for (java.util.Iterator<String> names = versions.keys(); names.hasNext(); ) {
                String subjectId = names.next();
                JSONObject row = null;
                for (JSONObject setting : Store.where("textbookSettings", "userId", userId)) {
                    row = setting.getString("subjectId").equals(subjectId) ? setting : row;
                }
                if (row == null) {
                    row = new JSONObject().put("userId", userId).put("subjectId", subjectId);
                    Store.table("textbookSettings").add(row);
                }
                row.put("textbookVersionId", versions.getInt(subjectId));
            }
            return new JSONObject();
        });
        // 推荐: 轮播图, 老师当前单元的课件, 正在直播(没有就是最近一节)的直播课, 已结束的直播课
        StandInServer.route("/education/courseware/recommend", request -> {
            JSONObject unit = unit(request, AccountArea.userId(request));
            JSONObject subject = textbookFilter(unit.getInt("subjectId"));
            JSONArray lists = new JSONArray();
            for (JSONObject row : Store.where("coursewares", "unitId", unit.getString("id"))) {
                if (row.getInt("type") == 1) {
                    lists.put(new JSONObject().put("id", row.getInt("id")).put("cover", row.getString("cover")).put("title", row.getString("title"))
                            .put("hotValue", row.getInt("hotValue")).put("showHot", 1).put("url", row.getString("url")));
                }
            }
            JSONObject live = null;
            JSONArray ended = new JSONArray();
            for (JSONObject row : Store.table("liveCourses")) {
                live = live == null || row.getInt("status") == 2 || live.getInt("status") == 3 ? row : live;
                if (row.getInt("status") == 3) {
                    ended.put(Store.copy(row));
                }
            }
            // 轮播图: 图片是文件服务器上的文件
            JSONArray banners = new JSONArray();
            for (JSONObject row : Store.table("resourceBanners")) {
                banners.put(Store.copy(row).put("imgUrl", StandInServer.fileUrl(row.getString("imgFile"))));
            }
            return new JSONObject().put("banner", banners).put("activity", new JSONArray()).put("skillGet", ended)
                    .put("liveCourse", live == null ? new JSONObject() : Store.copy(live))
                    .put("qualityCourseware", new JSONObject().put("isQualityCourseware", 1).put("subject", subject.getString("name"))
                            .put("version", version(subject, unit.getInt("textbookVersionId"))).put("grade", grade(unit).optString("gradeName"))
                            .put("volume", grade(unit).optString("volumeName")).put("unit", unit.getString("unitName")).put("lists", lists));
        });
        StandInServer.route("/education/courseware/lists", request -> coursewareList(unit(request, AccountArea.userId(request))));
        // 导学微课: classId 是年级, gradeId 是册, editionId 是教材版本(-1 未选)
        StandInServer.route("/teacher/video-course-list", request -> coursewareList(unit(request.intParam("subjectId", -1),
                request.intParam("editionId", -1), request.intParam("classId", -1), request.intParam("gradeId", -1), -1, AccountArea.userId(request))));
        StandInServer.route("/teacher/select-lession", request -> {
            JSONArray units = new JSONArray();
            for (JSONObject unit : Store.where("textbookUnits", "textbookVersionId", request.param("editionId"))) {
                if (unit.getString("gradeId").equals(request.param("classId")) && unit.getString("volumeId").equals(request.param("gradeId"))) {
                    units.put(Store.copy(unit));
                }
            }
            return units;
        });
        StandInServer.Handler gradeInfo = request -> {
            JSONObject subject = textbookFilter(request.intParam("subjectId", 0));
            JSONArray textbook = new JSONArray();
            for (JSONObject grade : Store.where("textbookGrades", "subjectId", subject.getString("id"))) {
                JSONArray versions = new JSONArray();
                for (int i = 0; i < subject.getJSONArray("textbook").length(); i++) {
                    JSONObject book = subject.getJSONArray("textbook").getJSONObject(i);
                    // 封面: 文件服务器上每个版本自己颜色的图
                    versions.put(new JSONObject().put("textbookVersionId", book.getInt("id")).put("name", book.getString("name"))
                            .put("cover", StandInServer.fileUrl(book.getString("coverFile"))).put("hasMicrocourse", 1));
                }
                textbook.put(Store.copy(grade).put("version", versions));
            }
            return new JSONObject().put("textbook", textbook);
        };
        StandInServer.route("/teacher/course-grade-info", gradeInfo);
        StandInServer.route("/teacher/video-course-second-info", gradeInfo);
        // 随堂测的年级选择
        StandInServer.route("/teacher/video-course-second", gradeInfo);
        // 单元: data 是单元数组
        StandInServer.Handler lessons = request -> {
            JSONArray units = new JSONArray();
            for (JSONObject unit : Store.where("textbookUnits", "textbookVersionId", request.param("editionId"))) {
                if (unit.getString("gradeId").equals(request.param("classId")) && unit.getString("volumeId").equals(request.param("volumeId"))) {
                    units.put(Store.copy(unit));
                }
            }
            return units;
        };
        StandInServer.route("/teacher/course-lesson", lessons);
        // 随堂测的单元选择
        StandInServer.route("/teacher/lession-list", lessons);
        StandInServer.route("/education/courseware/saved", request -> {
            JSONArray courseware = new JSONArray();
            for (JSONObject saved : Store.where("savedCoursewares", "userId", AccountArea.userId(request))) {
                courseware.put(Store.copy(Store.find("coursewares", "id", saved.getString("resourceId"))).put("canDelete", 1));
            }
            return new JSONObject().put("pageIndex", 1).put("isLastPage", 1).put("courseware", courseware);
        });
        StandInServer.route("/education/courseware/delete", request -> {
            for (JSONObject saved : Store.where("savedCoursewares", "userId", AccountArea.userId(request))) {
                if (saved.getString("resourceId").equals(request.param("resourceId")) && saved.getString("type").equals(request.param("type"))) {
                    Store.table("savedCoursewares").remove(saved);
                }
            }
            return new JSONObject();
        });
    }

    /** The courseware list answer (courseware, micro courses, filters) of one unit. */
    private static JSONObject coursewareList(JSONObject unit) throws Exception {
        JSONObject subject = textbookFilter(unit.getInt("subjectId"));
        JSONArray courseware = new JSONArray();
        JSONArray microcourse = new JSONArray();
        for (JSONObject row : Store.where("coursewares", "unitId", unit.getString("id"))) {
            (row.getInt("type") == 2 ? microcourse : row.getInt("type") == 1 ? courseware : new JSONArray()).put(Store.copy(row).put("canDelete", 0));
        }
        JSONArray grades = new JSONArray();
        for (JSONObject grade : Store.where("textbookGrades", "subjectId", unit.getString("subjectId"))) {
            grades.put(Store.copy(grade));
        }
        JSONArray subjects = new JSONArray();
        for (JSONObject filter : Store.table("textbookFilters")) {
            subjects.put(new JSONObject().put("id", filter.getInt("id")).put("name", filter.getString("name")));
        }
        return new JSONObject().put("pageIndex", 1).put("isLastPage", 1).put("isFullSubjectTeacher", 0).put("isSchoolLevelUser", 0)
                .put("subjectId", unit.getInt("subjectId")).put("subject", subject.getString("name"))
                .put("gradeId", unit.getInt("gradeId")).put("volumeId", unit.getInt("volumeId")).put("grade", grade(unit).getString("name"))
                .put("volume", "").put("textbookVersionId", unit.getInt("textbookVersionId")).put("version", version(subject, unit.getInt("textbookVersionId")))
                .put("unitId", unit.getInt("id")).put("unit", unit.getString("unitName"))
                .put("unitCourseId", 0).put("unitCourse", "").put("extendResource", new JSONArray())
                .put("courseware", courseware).put("microcourse", microcourse)
                .put("filter", new JSONObject().put("subject", subjects).put("grade", grades));
    }

    private static JSONObject textbookFilter(int subjectId) throws Exception {
        JSONObject filter = Store.find("textbookFilters", "id", subjectId);
        return filter == null ? Store.table("textbookFilters").get(0) : filter;
    }

    private static String version(JSONObject subject, int textbookVersionId) throws Exception {
        for (int i = 0; i < subject.getJSONArray("textbook").length(); i++) {
            if (subject.getJSONArray("textbook").getJSONObject(i).getInt("id") == textbookVersionId) {
                return subject.getJSONArray("textbook").getJSONObject(i).getString("name");
            }
        }
        return "";
    }

    private static JSONObject grade(JSONObject unit) throws Exception {
        for (JSONObject grade : Store.where("textbookGrades", "subjectId", unit.getString("subjectId"))) {
            if (grade.getInt("gradeId") == unit.getInt("gradeId") && grade.getInt("volumeId") == unit.getInt("volumeId")) {
                return grade;
            }
        }
        return new JSONObject().put("name", "");
    }

    /**
     * The unit that the courseware filters name; a filter not given (-1, 0 or missing) falls back to the
     * teacher's saved textbook version, then to the first grade and the first unit that match.
     */
    private static JSONObject unit(Request request, String userId) throws Exception {
        return unit(request.intParam("subjectId", -1), request.intParam("textbookVersionId", -1), request.intParam("gradeId", -1),
                request.intParam("volumeId", -1), request.intParam("unitId", -1), userId);
    }

    private static JSONObject unit(int subjectId, int versionId, int gradeId, int volumeId, int unitId, String userId) throws Exception {
        subjectId = subjectId == -1 ? Store.table("textbookFilters").get(0).getInt("id") : subjectId;
        for (JSONObject setting : Store.where("textbookSettings", "userId", userId)) {
            versionId = versionId == -1 && setting.getInt("subjectId") == subjectId ? setting.getInt("textbookVersionId") : versionId;
        }
        for (JSONObject unit : Store.where("textbookUnits", "subjectId", subjectId)) {
            if ((versionId == -1 || unit.getInt("textbookVersionId") == versionId) && (gradeId == -1 || unit.getInt("gradeId") == gradeId)
                    && (volumeId == -1 || unit.getInt("volumeId") == volumeId) && (unitId <= 0 || unit.getInt("id") == unitId)) {
                return unit;
            }
        }
        // 选定的书还没有单元: 这本书的空单元, 资源列表是空的
        if (versionId != -1 && gradeId != -1 && volumeId != -1 && unitId <= 0) {
            return new JSONObject().put("id", 0).put("subjectId", subjectId).put("gradeId", gradeId).put("volumeId", volumeId)
                    .put("textbookVersionId", versionId).put("unitName", "");
        }
        throw new StandInServer.ApiError(10002, "没有这个单元的资源");
    }

    // ---- live lessons ----

    private static void registerLive() {
        StandInServer.route("/live/live-course/course-list", request -> {
            JSONArray banner = new JSONArray();
            JSONArray history = new JSONArray();
            for (JSONObject live : Store.table("liveCourses")) {
                (live.getInt("top") == 1 ? banner : history).put(Store.copy(live));
            }
            return new JSONObject().put("isSchoolVip", 0).put("coin", Store.find("users", "userId", AccountArea.userId(request)).optInt("coin")).put("bannerList", banner).put("historyList", history);
        });
        StandInServer.route("/live/live-course/get-coursing-detail", request -> {
            JSONObject live = Store.find("liveCourses", "liveId", request.param("liveId"));
            if (live == null) {
                throw new StandInServer.ApiError(10002, "直播课不存在");
            }
            // 观看者的角色: 主讲人 "1", 其他人都是观众 "3"
            boolean lecturer = live.getString("lecturerUserId").equals(AccountArea.userId(request));
            // 课件的每一页: 文件服务上的图片
            JSONArray ppt = new JSONArray();
            for (int i = 0; i < live.getJSONArray("pptList").length(); i++) {
                ppt.put(StandInServer.fileUrl(live.getJSONArray("pptList").getString(i)));
            }
            return Store.copy(live).put("pptList", ppt).put("isSubscribe", 0).put("roleId", lecturer ? "1" : "3").put("roleName", lecturer ? "主讲" : "观众");
        });
        // 学员的提问: 直播里 question_txt 的消息, 有以它为 srcMessageId 的回复即已回复; 按 page/pageSize 分页
        StandInServer.route("/live/question/list", request -> {
            List<JSONObject> questions = new ArrayList<>();
            for (JSONObject message : Store.where("liveMessages", "liveId", request.param("liveId"))) {
                if ("question_txt".equals(message.optString("type"))) {
                    questions.add(message);
                }
            }
            JSONArray list = new JSONArray();
            JSONArray page = Store.page(questions, request);
            for (int i = 0; i < page.length(); i++) {
                JSONObject question = page.getJSONObject(i);
                boolean replied = false;
                for (JSONObject reply : Store.where("liveMessages", "srcMessageId", question.getString("messageId"))) {
                    replied |= reply.optString("type").startsWith("reply_");
                }
                list.put(new JSONObject().put("question", question.optString("text")).put("srcMessageId", question.getString("messageId"))
                        .put("srcName", question.optString("nickName")).put("isGood", question.optInt("isGood")).put("isReply", replied ? 1 : 0));
            }
            int size = request.intParam("pageSize", questions.size());
            return new JSONObject().put("list", list).put("hasMore", request.intParam("page", 1) * size < questions.size() ? 1 : 0);
        });
        // 主持人把提问设为(或取消)优质问题
        StandInServer.route("/live/question/set-good-status", request -> {
            JSONObject question = Store.find("liveMessages", "messageId", request.param("messageId"));
            if (question == null || !"question_txt".equals(question.optString("type"))) {
                throw new StandInServer.ApiError(10002, "问题不存在");
            }
            question.put("isGood", 1 - question.optInt("isGood"));
            return new JSONObject().put("isGood", question.getInt("isGood"));
        });
        // 赞赏: 可选的金币数和自己的金币
        StandInServer.route("/live/coin/my-coin", request -> {
            JSONObject live = Store.find("liveCourses", "liveId", request.param("liveId"));
            if (live == null) {
                throw new StandInServer.ApiError(10002, "直播课不存在");
            }
            JSONArray rewards = new JSONArray();
            for (JSONObject reward : Store.table("liveRewards")) {
                rewards.put(reward.getInt("coins"));
            }
            return new JSONObject().put("coinTotal", Store.find("users", "userId", AccountArea.userId(request)).optInt("coin"))
                    .put("teacherName", live.getString("teacherName")).put("rewardList", rewards);
        });
        // 赞赏老师: 从自己的金币里扣, 消息存进直播的消息
        StandInServer.route("/live/coin/reward", request -> {
            JSONObject user = Store.find("users", "userId", AccountArea.userId(request));
            int coins = request.intParam("coinCount", 0);
            if (coins <= 0 || coins > user.optInt("coin")) {
                throw new StandInServer.ApiError(10002, "金币不足");
            }
            user.put("coin", user.optInt("coin") - coins);
            keepLiveMessage(request);
            return new JSONObject().put("coin", user.getInt("coin"));
        });
        StandInServer.route("/live/live-course/upload", request -> {
            keepLiveMessage(request);
            return new JSONObject();
        });
        // 直播消息: direction=down 取 messageId 之后的, up 取之前的; 没有 messageId 时从头(down)或从尾(up)
        StandInServer.route("/live/live-course/get-history-list", request -> {
            List<JSONObject> rows = Store.where("liveMessages", "liveId", request.param("liveId"));
            int at = -1;
            for (int i = 0; i < rows.size(); i++) {
                at = rows.get(i).getString("messageId").equals(request.param("messageId")) ? i : at;
            }
            int size = request.intParam("pageSize", 0) > 0 ? request.intParam("pageSize", 0) : rows.size();
            boolean up = "up".equals(request.param("direction"));
            List<JSONObject> page = up ? rows.subList(Math.max(0, (at < 0 ? rows.size() : at) - size), at < 0 ? rows.size() : at)
                    : rows.subList(at + 1, Math.min(rows.size(), at + 1 + size));
            // from: 发送者的聊天账号, 即其用户id (聊天以用户id登录)
            JSONArray messages = new JSONArray();
            for (JSONObject row : page) {
                JSONObject message = Store.copy(row).put("from", row.getString("userId"));
                // 语音消息: 录音是文件服务上的文件
                if (row.has("voiceFile")) {
                    message.put("voiceUrl", StandInServer.fileUrl(row.getString("voiceFile"))).remove("voiceFile");
                }
                messages.put(message);
            }
            return messages;
        });
    }

    /** 发到直播间的一条消息(message 是其 JSON), 记在这节直播的消息里 */
    private static void keepLiveMessage(Request request) throws Exception {
        if (Store.find("liveCourses", "liveId", request.param("liveId")) == null) {
            throw new StandInServer.ApiError(10002, "直播课不存在");
        }
        JSONObject message = new JSONObject(request.param("message"));
        Store.table("liveMessages").add(message.put("liveId", request.param("liveId"))
                .put("userId", AccountArea.userId(request)).put("messageId", message.optString("messageId", Store.nextId())));
    }
}
