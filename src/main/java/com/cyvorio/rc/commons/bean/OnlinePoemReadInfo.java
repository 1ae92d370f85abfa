/*
 * Parses one poem-reading detail: cover, title, author, author image, and one PoemModule per
 * element of the "models" array. parseDetail appends modules without clearing the list, so calls
 * for several sections accumulate in one list. Each module carries the sectionIndex and
 * authorImage of the call that added it.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePoemReadInfo implements Serializable {
    public String coverImage; //封面图片
    public String title;
    public String author;
    public String authorImage;
    public List<PoemModule> modules = new ArrayList<>();

    /**
     * When "models" is absent or not an array, only the four top-level strings are updated and
     * modules is left as it was.
     */
    public void parseDetail(JSONObject jsonObject, int sectionIndex) {
        coverImage = jsonObject.optString("cover_image");
        title = jsonObject.optString("title");
        author = jsonObject.optString("author");
        authorImage = jsonObject.optString("author_image");
        if (jsonObject.has("models")) {
            JSONArray modelArray = jsonObject.optJSONArray("models");
            for(int i=0;modelArray != null && i<modelArray.length();i++) {
                JSONObject modelObject = modelArray.optJSONObject(i);
                PoemModule poemModule = new PoemModule();
                poemModule.parse(modelObject);
                // These two values are copied onto each module after its own parse, because
                // PoemModule.parse does not read them.
                poemModule.authorImage = authorImage;
                poemModule.sectionIndex = sectionIndex;
                modules.add(poemModule);
            }
        }

    }

    /**
     * One module of a poem section. parse fills the text and media fields and appends the ids from
     * the "list" array to imageIds.
     */
    public static class PoemModule implements Serializable {
        public String title;
        public String coverImage;
        public String videoUrl;
        public String authorImage;
        public String audioUrl;
        public String text;
        public int type;
        public int mediaType;
        public List<Integer> imageIds = new ArrayList<>();
        public List<QuestionInfo> questions = new ArrayList<>();
        public int sectionIndex;

        /**
         * Missing string keys become empty strings and missing numbers become 0. imageIds is
         * appended to, not cleared.
         */
        public void parse(JSONObject jsonObject) {
            title = jsonObject.optString("title");
            type = jsonObject.optInt("type");
            mediaType = jsonObject.optInt("media_type");
            coverImage = jsonObject.optString("cover_image");
            videoUrl = jsonObject.optString("video_url");
            audioUrl = jsonObject.optString("audio_url");
            text = jsonObject.optString("text");
            if (jsonObject.has("list")) {
                JSONArray imageIdsArray = jsonObject.optJSONArray("list");
                if (imageIdsArray != null) {
                    for (int i=0;i<imageIdsArray.length();i++) {
                        // A non-numeric element becomes 0.
                        imageIds.add(imageIdsArray.optInt(i));
                    }
                }
            }
        }
    }
}
