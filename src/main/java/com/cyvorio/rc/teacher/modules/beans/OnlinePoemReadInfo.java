/*
 * Builds a poem reading page: header fields (cover, title, author, author image) and a list of
 * modules, each pointing at questions taken from a caller-supplied list of MultiQuestionInfo.
 * parseModules reads each module's media straight from the module JSON, while parseLegacyModules
 * reads it from the stem of the module's first question. In both paths a module's "list" holds
 * question numbers that findQuestion resolves against the supplied list, and numbers with no match
 * are dropped. Modules are appended, so calling a parse method twice on one object duplicates
 * them.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诗词阅读数据
 */
public class OnlinePoemReadInfo implements Serializable {
    public String coverImage;
    public String title;
    public String author;
    public String authorImage;
    public List<PoemModule> modules = new ArrayList<OnlinePoemReadInfo.PoemModule>();

    /**
     * Linear search returning the first question whose questionNo equals index, or null when the
     * list is null or nothing matches; with duplicate numbers the earliest entry wins.
     */
    private static MultiQuestionInfo findQuestion(int index, List<MultiQuestionInfo> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (index == (list.get(i).questionNo)) {
                    return list.get(i);
                }
            }
        }
        return null;
    }

    public void parseModules(JSONObject obj, List<MultiQuestionInfo> list) {
        coverImage = obj.optString("cover_image");
        title = obj.optString("title");
        author = obj.optString("author");
        authorImage = obj.optString("author_image");
        // author_image is read before the loop because each module copies the page's author image
        // after it is parsed.
        if (obj.has("models")) {
            JSONArray jsonArray = obj.optJSONArray("models");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                PoemModule module = new PoemModule();
                module.parseFromJson(json, list);
                module.authorImage = authorImage;
                modules.add(module);
            }
        }
    }

    public void parseLegacyModules(JSONObject obj, List<MultiQuestionInfo> list) {
        coverImage = obj.optString("cover_image");
        title = obj.optString("title");
        author = obj.optString("author");
        authorImage = obj.optString("author_image");
        if (obj.has("models")) {
            JSONArray jsonArray = obj.optJSONArray("models");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                PoemModule module = new PoemModule();
                // The only difference from parseModules is the call to parseLegacy for each
                // module.
                module.parseLegacy(json, list);
                module.authorImage = authorImage;
                modules.add(module);
            }
        }
    }

    public static class PoemModule implements Serializable {
        public String questionId;
        public String coverUrl;
        public int answerType;
        public String content;
        public String imageUrl;
        public String moduleData;
        public String description;
        public ArrayList<MultiQuestionInfo> questionInfos = new ArrayList<>();

        public String moduleName;

        public String title;
        public String videoUrl;
        public String text;
        public String thumbUrl;
        public String coverImage;
        public int type;
        public int mediaType;
        public String audioUrl;
        public List<String> questionIds = new ArrayList<String>();
        public List<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();
        public String authorImage;

        public PoemModule() {
        }

        /**
         * Media fields come straight from the module JSON; each matched question goes into both
         * questionIds and questions, in the order of "list".
         */
        public void parseFromJson(JSONObject json, List<MultiQuestionInfo> list) {
            title = json.optString("title");
            videoUrl = json.optString("video_url");
            text = json.optString("text");
            thumbUrl = json.optString("thumb_url");
            coverImage = json.optString("cover_image");
            type = json.optInt("type");
            mediaType = json.optInt("media_type");
            audioUrl = json.optString("audio_url");
            if (json.has("list")) {
                JSONArray jsonArray = json.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MultiQuestionInfo question = findQuestion(jsonArray.optInt(i), list);
                        if (question != null) {
                            questionIds.add(question.questionId);
                            questions.add(question);
                        }
                    }
                }
            }
        }

        /**
         * Legacy format: only type and title sit on the module itself, and the media details are a
         * JSON string stored in the first question's stem.
         */
        public void parseLegacy(JSONObject json, List<MultiQuestionInfo> list) {
            type = json.optInt("type");
            title = json.optString("title");
            if (json.has("list")) {
                JSONArray jsonArray = json.optJSONArray("list");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MultiQuestionInfo question = findQuestion(jsonArray.optInt(i), list);
                        if (question != null) {
                            questionIds.add(question.questionId);
                            // When media_type is not 0 the first question only carries the media,
                            // so it is kept out of questions while its id stays in questionIds.
                            // Example: list [3, 4, 5] with media_type 1 gives ids for 3, 4 and 5
                            // but questions 4 and 5 only.
                            if (i != 0 || json.optInt("media_type") == 0) {
                                questions.add(question);
                            }
                        }
                        // 第一题的题干中保存媒体信息
                        if (i == 0 && question != null) {
                            // If the first number has no match, no media is read at all; mediaType
                            // comes from the stem's "type" key, not the module's, and a stem that
                            // is not valid JSON prints the trace and leaves the media fields
                            // unset.
                            JSONObject mediaObj;
                            try {
                                mediaObj = new JSONObject(question.question);
                                videoUrl = mediaObj.optString("video_url");
                                text = mediaObj.optString("text");
                                coverImage = mediaObj.optString("cover_image");
                                mediaType = mediaObj.optInt("type");
                                audioUrl = mediaObj.optString("audio_url");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

}
