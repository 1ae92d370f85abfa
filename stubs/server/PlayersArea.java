/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/players.json. Also the speech-scoring server of the oral evaluation SDK, which the SDK reaches through
 * its own setting (OralEvalSDKFactory.initServerAndPort).
 */
package server;

import com.altemex.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class PlayersArea {

    private PlayersArea() {
    }

    static void register() {
        URI uri = URI.create(StandInServer.url());
        OralEvalSDKFactory.initServerAndPort(uri.getHost(), uri.getPort());
        StandInServer.route("/eval/opus", PlayersArea::evaluate);
        Store.seed("players");
        for (String homework : new String[]{"english-daily-homework", "preview-homework", "english-check-homework",
                "english-multiple-roles-reading-homework", "english-dubbing-homework", "english-phonics-homework",
                "english-word-hero-homework"}) {
            StandInServer.route("/teacher/" + homework + "/get-mock-homework-questions", PlayersArea::mockHomework);
        }
        StandInServer.route("/teacher/preview-homework/preview-questions", PlayersArea::previewQuestions);
        StandInServer.route("/teacher/holiday/show-extracurricular-list", PlayersArea::holidayLevels);
        StandInServer.route("/teacher/holiday/show-extracurricular-question-list", PlayersArea::holidayQuestions);
        // A speed match's trial: the match's questions, and its trial time in seconds (the match's experienceTime).
        StandInServer.route("/teacher/susuan-match/get-question-list", request -> {
            JSONObject match = Store.find("susuanMatches", "matchId", request.param("matchId"));
            return new JSONObject().put("homeworkId", request.param("matchId")).put("isMatch", 1)
                    .put("experienceTime", match == null ? 0 : match.optInt("experienceTime"))
                    .put("questionList", new JSONArray(Store.where("matchQuestions", "matchId", request.param("matchId"))));
        });
        StandInServer.route("/teacher/match-new/experience-sudo", PlayersArea::sudokuQuestions);
        StandInServer.route("/teacher/tiku-new/homework-question-reading", PlayersArea::readings);
        StandInServer.route("/teacher/match-new/experience-point", PlayersArea::pointQuestions);
        StandInServer.route("/teacher/english-match/get-mock-levels", request -> new JSONObject().put("stars", 0).put("isShowRank", false)
                .put("levels", new JSONArray(Store.where("enMatchLevels", "matchId", request.param("matchId")))));
        StandInServer.route("/teacher/english-match/create-mock-match-homework", PlayersArea::mockMatchHomework);
    }

    /**
     * The readings of the sections, grouped by section (in the order of their ids); a picture book (readingType 3) carries in readSource
     * the URL and size of its archive: books/<book>_<md5 of the archive>.zip, holding <book>.mp3, the pages
     * <book>-1.jpg ... and the timed sentences <book>.txt (LRC, one sentence a page).
     */
    private static Object readings(Request request) throws Exception {
        Map<String, JSONObject> sections = new LinkedHashMap<>();
        for (JSONObject row : Store.table("readings")) {
            JSONObject reading = Store.copy(row);
            if (reading.has("book")) {
                byte[] archive = bookArchive(reading);
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(archive)));
                String url = StandInServer.putFile("books/" + reading.getString("book") + "_" + md5 + ".zip", archive);
                reading.put("readSource", new JSONObject().put("downloadUrl", url).put("bookSize", archive.length).toString());
            }
            if (!sections.containsKey(reading.optString("courseSectionId"))) {
                sections.put(reading.optString("courseSectionId"), new JSONObject().put("courseSectionId", reading.optInt("courseSectionId"))
                        .put("sectionName", reading.optString("sectionName")).put("questionList", new JSONArray()));
            }
            sections.get(reading.optString("courseSectionId")).getJSONArray("questionList").put(reading);
        }
        // the sections in the book's order (by id), whichever data file seeded them first
        List<JSONObject> ordered = new java.util.ArrayList<>(sections.values());
        ordered.sort(java.util.Comparator.comparingInt(section -> section.optInt("courseSectionId")));
        return new JSONArray(ordered);
    }

    private static byte[] bookArchive(JSONObject reading) throws Exception {
        String name = reading.getString("book");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zipEntry(zip, name + ".mp3", StandInServer.getFile(reading.getString("audio")));
            JSONArray pages = reading.getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) {
                zipEntry(zip, name + "-" + (i + 1) + ".jpg", StandInServer.getFile(pages.getString(i)));
            }
            JSONArray lyric = reading.getJSONArray("lyric");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < lyric.length(); i++) {
                text.append(lyric.getString(i)).append('\n');
            }
            zipEntry(zip, name + ".txt", text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(0);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * A sudoku trial's questions: those of the sudoku types asked for (assignQuestionTypes [{type, difficulty}]), and
     * its time in seconds, the sum of the types' experienceTime.
     */
    private static Object sudokuQuestions(Request request) throws Exception {
        JSONArray types = new JSONArray(request.param("assignQuestionTypes", "[]"));
        JSONArray questions = new JSONArray();
        int seconds = 0;
        for (int i = 0; i < types.length(); i++) {
            for (JSONObject question : Store.where("sudokuQuestions", "sudoType", types.getJSONObject(i).optString("type"))) {
                questions.put(question);
            }
            JSONObject type = Store.find("sudokuTypes", "sudoType", types.getJSONObject(i).optString("type"));
            seconds += type == null ? 0 : type.optInt("experienceTime");
        }
        return new JSONObject().put("questionList", questions).put("experienceTime", seconds);
    }

    /** A trial of an English match level: the questions (a dubbing match's videos) of the match, grade and level asked for, flat. */
    private static Object mockMatchHomework(Request request) throws Exception {
        JSONArray questions = new JSONArray();
        for (JSONObject question : Store.where("enMatchQuestions", "matchId", request.param("matchId"))) {
            if (question.optString("grade").equals(request.param("grade")) && question.optString("levelId").equals(request.param("levelId"))) {
                questions.put(question.optInt("questionType") == 47 ? dubbingVideo(question) : question);
            }
        }
        JSONObject match = Store.find("enMatches", "matchId", request.param("matchId"));
        return new JSONObject().put("homeworkId", request.param("matchId") + "-" + request.param("levelId")).put("isMatch", 1)
                .put("matchCategory", match == null ? 0 : match.optInt("matchCategory")).put("questionList", questions);
    }

    /**
     * A 24-point trial's questions: at most questionNum of the sections asked for (sectionIds ["id", ...]), and its time in
     * seconds, the sum of those questions' experienceTime.
     */
    private static Object pointQuestions(Request request) throws Exception {
        JSONArray sections = new JSONArray(request.param("sectionIds", "[]"));
        JSONArray questions = new JSONArray();
        int seconds = 0;
        for (int i = 0; i < sections.length(); i++) {
            for (JSONObject question : Store.where("pointQuestions", "sectionId", sections.getString(i))) {
                if (questions.length() < request.intParam("questionNum", 0)) {
                    questions.put(question);
                    seconds += question.optInt("experienceTime");
                }
            }
        }
        return new JSONObject().put("questionList", questions).put("experienceTime", seconds);
    }

    /**
     * The extension levels of the classes' grades: for each type asked (type ["1", ...]) that has any, a level per course
     * section of holidayQuestions of that subject and type, in order; nothing is finished yet.
     */
    private static Object holidayLevels(Request request) throws Exception {
        JSONArray classIds = new JSONArray(request.param("classIds", "[]"));
        JSONArray types = new JSONArray(request.param("type", "[]"));
        JSONArray grades = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int c = 0; c < classIds.length(); c++) {
            JSONObject classRow = Store.find("classes", "classId", classIds.getString(c));
            if (classRow == null || !seen.add(classRow.getString("grade"))) {
                continue;
            }
            JSONArray typeList = new JSONArray();
            for (int t = 0; t < types.length(); t++) {
                java.util.Set<String> levels = new java.util.LinkedHashSet<>();
                for (JSONObject question : Store.where("holidayQuestions", "type", types.getString(t))) {
                    if (question.optString("subject").equals(request.param("subject"))) {
                        levels.add(question.getString("courseSectionId"));
                    }
                }
                JSONArray levelList = new JSONArray();
                for (String id : levels) {
                    List<JSONObject> rows = Store.where("holidayQuestions", "courseSectionId", id);
                    // a dialogue level's content: its lines in order
                    StringBuilder content = new StringBuilder();
                    for (JSONObject row : rows) {
                        String line = row.optString("question").startsWith("{") ? new JSONObject(row.getString("question")).optString("english_read") : "";
                        content.append(content.length() > 0 && !line.isEmpty() ? "\n" : "").append(line);
                    }
                    levelList.put(new JSONObject().put("courseSectionId", id).put("level", levelList.length() + 1)
                            .put("orderIndex", levelList.length()).put("status", 0).put("coin", 0).put("content", content.toString())
                            .put("questionsIntros", new JSONArray().put("共" + rows.size() + "题")));
                }
                if (levelList.length() > 0) {
                    typeList.put(new JSONObject().put("type", types.getInt(t)).put("total", levelList.length()).put("finish", 0)
                            .put("coin", 0).put("levelList", levelList));
                }
            }
            grades.put(new JSONObject().put("grade", classRow.getInt("grade")).put("typeList", typeList));
        }
        return grades;
    }

    /**
     * A holiday level's questions: those of the course section, challenge type and subject asked for (a video pack's
     * files as the file server's URLs), their number, and per named type (typeName) the number of its questions; the
     * level's word cards (their content as JSON text, its files as URLs); who reads a dialogue (the user asking) and with whom.
     */
    private static Object holidayQuestions(Request request) throws Exception {
        JSONArray questions = new JSONArray();
        Map<String, Integer> types = new LinkedHashMap<>();
        for (JSONObject row : Store.where("holidayQuestions", "courseSectionId", request.param("courseSectionId"))) {
            if (row.optString("type").equals(request.param("type")) && row.optString("subject").equals(request.param("subject"))) {
                JSONObject question = Store.copy(row);
                JSONObject pack = question.optJSONObject("packBody");
                if (pack != null) {
                    pack.put("VideoUrl", StandInServer.fileUrl(pack.getString("VideoUrl")))
                            .put("VideoCover", StandInServer.fileUrl(pack.getString("VideoCover")));
                    question.put("videoCoverUrl", StandInServer.fileUrl(question.getString("videoCoverUrl")));
                }
                questions.put(question);
                if (question.has("typeName")) {
                    types.merge(question.getString("typeName"), 1, Integer::sum);
                }
            }
        }
        JSONArray typeList = new JSONArray();
        for (Map.Entry<String, Integer> type : types.entrySet()) {
            typeList.put(new JSONObject().put("questionType", type.getKey()).put("questionNum", type.getValue()));
        }
        JSONArray cards = new JSONArray();
        for (JSONObject row : Store.where("holidayWordCards", "courseSectionId", request.param("courseSectionId"))) {
            JSONObject card = Store.copy(row);
            JSONObject content = card.getJSONObject("content");
            for (String file : new String[]{"image", "audio", "video"}) {
                if (content.has(file)) {
                    content.put(file, StandInServer.fileUrl(content.getString(file)));
                }
            }
            cards.put(card.put("content", content.toString()));
        }
        // a dialogue (challenge type 4) is read by the one asking, with the AI assistant as partner
        // (the modules send the login's token, the teacher's own pages its user id)
        JSONObject user = AccountArea.user(request) != null ? AccountArea.user(request) : Store.find("users", "token", request.token());
        return new JSONObject().put("homeworkId", request.param("courseSectionId")).put("isSummerHomework", 1)
                .put("currentUser", new JSONObject().put("studentId", user == null ? "" : user.getString("userId"))
                        .put("name", user == null ? "" : user.getString("realName")).put("avatar", user == null ? "" : user.optString("headPhoto")))
                .put("partner", Store.table("rolePartners").get(0))
                .put("type", request.intParam("type", 0)).put("questionNum", questions.length())
                .put("questionTypeList", typeList).put("questionList", questions)
                .put("hasWordCards", cards.length() > 0).put("wordCards", cards);
    }

    /**
     * The questions of the subject in each chosen section, questionNum at most where it is given: the English preview
     * sends course [{courseSectionId, questionNum}] and subjectType, the Chinese 课前预习 sends section [{courseSectionId}]
     * (a lesson) and subject; a lesson answers one section for each part of its preview (previewCourses), by its name.
     */
    private static Object previewQuestions(Request request) throws Exception {
        JSONArray course = new JSONArray(request.param("course", request.param("section", "[]")));
        String subject = request.param("subjectType", request.param("subject", ""));
        JSONArray sections = new JSONArray();
        for (int i = 0; i < course.length(); i++) {
            JSONObject chosen = course.getJSONObject(i);
            List<JSONObject> parts = Store.where("previewCourses", "sectionId", chosen.optString("courseSectionId"));
            if (parts.isEmpty()) {
                JSONObject part = Store.find("previewCourses", "courseSectionId", chosen.optString("courseSectionId"));
                parts = Collections.singletonList(part == null ? chosen : part);
            }
            for (JSONObject part : parts) {
                JSONArray questions = new JSONArray();
                for (JSONObject question : Store.where("questions", "sectionId", part.optString("courseSectionId"))) {
                    if (questions.length() < chosen.optInt("questionNum", Integer.MAX_VALUE) && question.optString("subject").equals(subject)) {
                        questions.put(listenPage(question));
                    }
                }
                sections.put(new JSONObject().put("courseSectionId", part.optString("courseSectionId"))
                        .put("sectionName", part.optString("sectionName")).put("questionList", questions));
            }
        }
        return sections;
    }

    /**
     * A 听课文 question as its page reads it: its page (picture, sound, and the areas read aloud with where they lie)
     * as the text pageJson, the files as URLs; other questions as they are.
     */
    static JSONObject listenPage(JSONObject question) throws Exception {
        if (!question.has("page")) {
            return question;
        }
        JSONObject page = Store.copy(question.getJSONObject("page"));
        page.put("page_url", StandInServer.fileUrl(page.getString("page_url"))).put("mp3_url", StandInServer.fileUrl(page.getString("mp3_url")));
        JSONArray areas = page.getJSONArray("pageDetail");
        for (int i = 0; i < areas.length(); i++) {
            areas.getJSONObject(i).put("mp3_url", StandInServer.fileUrl(areas.getJSONObject(i).getString("mp3_url")));
        }
        return Store.copy(question).put("pageJson", page.toString());
    }

    /**
     * The questions of an English trial, by the ids the app sends ("<section or order>|<questionId>"), from the
     * questions, the phonics questions or 单词英雄's questions (wordHeroQuestions): flat for the check and dubbing scenes (3, 5), else in groups of packs.
     */
    private static Object mockHomework(Request request) throws Exception {
        JSONArray ids = new JSONArray(request.param("questionIds", "[]"));
        JSONArray questions = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            JSONObject question = Store.find("questions", "questionId", id.substring(id.indexOf('|') + 1));
            question = question == null ? Store.find("phonicsQuestions", "questionId", id.substring(id.indexOf('|') + 1)) : question;
            question = question == null ? Store.find("wordHeroQuestions", "questionId", id.substring(id.indexOf('|') + 1)) : question;
            if (question != null) {
                questions.put(question.optInt("questionType") == 47 ? dubbingVideo(question) : question);
            }
        }
        int scene = request.intParam("homeworkScene", 0);
        return new JSONObject().put("homeworkScene", scene).put("questionList", scene == 3 || scene == 5 ? questions
                : new JSONArray().put(new JSONObject().put("list", new JSONArray().put(new JSONObject().put("list", questions)))));
    }

    /**
     * A dubbing video as its player reads it: the video's file as a URL, and its sentences (steps) as step questions,
     * each given an equal share of the video's length to be dubbed in.
     */
    static JSONObject dubbingVideo(JSONObject video) throws Exception {
        JSONArray steps = video.getJSONArray("steps");
        JSONArray stepQuestions = new JSONArray();
        long length = video.optLong("videoDuration");
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            stepQuestions.put(new JSONObject().put("questionId", step.getString("questionId")).put("question", new JSONObject()
                    .put("english_read", step.getString("english_read")).put("start_time", length * i / steps.length())
                    .put("end_time", length * (i + 1) / steps.length()).toString()));
        }
        String file = video.optString("videoUrl");
        return new JSONObject().put("questionId", video.getString("questionId")).put("questionType", video.getInt("questionType"))
                .put("videoName", video.optString("videoName")).put("videoUrl", file.isEmpty() ? "" : StandInServer.fileUrl(file))
                .put("videoCoverImg", video.optString("videoCoverImg")).put("videoDuration", length)
                .put("subCount", steps.length()).put("keyWork", video.optJSONArray("keyWords")).put("stepQuestionList", stepQuestions);
    }

    /**
     * Scores a recording (16 kHz mono 16-bit PCM, part "voice") against the text it was read from (part
     * "text", field DisplayText): each word gets the loudness of its share of the recording, the whole the
     * words' mean times the share of the expected length that was spoken. The header session-id names the
     * recording; the SDK plays it back from "<session-id>/mobile". A request that holds no recording at all (the
     * microphone gave nothing) is refused with 400.
     */
    private static Object evaluate(Request request) throws Exception {
        Request.Part voice = request.files.get("voice");
        byte[] pcm = voice == null ? new byte[0] : voice.data;
        if (pcm.length == 0) {
            return new StandInServer.Raw(400, "text/plain", "no voice".getBytes(StandardCharsets.UTF_8));
        }
        String text = new JSONObject(request.param("text", "{}")).optString("DisplayText").trim();
        boolean spaced = text.contains(" ");
        String[] words = text.isEmpty() ? new String[0] : text.split(spaced ? "\\s+" : "");
        double seconds = pcm.length / 32000.0;
        double expected = Math.max(1, words.length) * (spaced ? 0.5 : 0.3);
        JSONArray scored = new JSONArray();
        double sum = 0;
        for (int i = 0; i < words.length; i++) {
            double rms = rms(pcm, i * pcm.length / words.length, (i + 1) * pcm.length / words.length);
            double score = Math.round(100 * Math.min(1, rms / 0.05)) / 10.0;
            sum += score;
            scored.put(new JSONObject().put("text", words[i]).put("score", score).put("type", 7));
        }
        double rms = rms(pcm, 0, pcm.length);
        int integrity = (int) Math.round(100 * Math.min(1, seconds / expected));
        int score = (int) Math.round(integrity * sum / Math.max(1, words.length) / 10);
        JSONObject result = new JSONObject().put("score", score)
                .put("audioCheck", new JSONObject().put("volume", (int) Math.min(100, rms * 400))
                        .put("clipping", 0).put("cut", 0).put("noise", 0)
                        .put("tooShort", seconds < expected / 2).put("emptyAudio", rms < 0.005))
                .put("lines", new JSONArray().put(new JSONObject().put("sample", text).put("score", score)
                        .put("fluency", integrity).put("integrity", integrity).put("words", scored)));
        String id = Store.nextId();
        StandInServer.putFile(id + "/mobile", wav(pcm));
        StandInServer.Raw answer = StandInServer.Raw.json(result);
        answer.headers.put("session-id", StandInServer.fileUrl(id));
        return answer;
    }

    /** Root mean square of 16-bit little-endian samples between two byte offsets, 0 to 1. */
    private static double rms(byte[] pcm, int from, int to) {
        double sum = 0;
        for (int i = from - from % 2; i + 1 < to; i += 2) {
            double sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) / 32768.0;
            sum += sample * sample;
        }
        return Math.sqrt(sum / Math.max(1, (to - from) / 2));
    }

    private static byte[] wav(byte[] pcm) {
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length).put(pcm);
        return wav.array();
    }
}
