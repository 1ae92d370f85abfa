/*
 * Models pinyin entries for a multi-type list adapter: itemType 0 marks a detail entry parsed from
 * its own JSON, and itemType 1 marks a child built from a question's JSON. buildFromQuestions
 * turns each question into a child and appends it to subItems with a 1-based position.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPinYinInfo implements MultiItemEntity, Serializable {
    public ArrayList<String> wordInfos = new ArrayList<>();
    public int type;
    public ArrayList<String> questions = new ArrayList<>();
    public String word;
    public ArrayList<PreviewPinYinInfo> subItems = new ArrayList<>();
    public int order;
    public String tone;

    /*数据类别  0:拼音详情(也是本身),1:子项*/
    public int itemType;
    /*拼音类型位置*/
    public int position;

    /*拼音文字*/
    public String content;
    /*拼音图片*/
    public String imageUrl;
    /*拼音音频*/
    public String audioUrl;
    /*拼音动图*/
    public String gifUrl;
    /*拼音视频*/
    public String videoUrl;
    /*拼音title*/
    public String title;

    /*一个字母图片列表帅选数据*/
    public ArrayList<PreviewPinYinInfo> children = new ArrayList<>();


    /**
     * Returns the 0 or 1 set by parseJson or buildFromQuestions, which lets the adapter pick a
     * layout.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    public void parseJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            content = jsonObject.optString("content");
            // word mirrors content, so code reading either field sees the same text.
            word = content;
            imageUrl = jsonObject.optString("image");
            audioUrl = jsonObject.optString("audio");
            videoUrl = jsonObject.optString("video");
            title = jsonObject.optString("title");
            gifUrl = jsonObject.optString("gif");
            itemType = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * subItems is never cleared here, so each call appends more children after any already
     * present.
     */
    public void buildFromQuestions( List<MultiQuestionInfo> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                PreviewPinYinInfo info = new PreviewPinYinInfo();
                info.parseJson(list.get(i).question);
                // position and order are 1-based: the third question becomes position 3. Because
                // the child's own parseJson sets itemType to 0, the 1 must be assigned after it,
                // as it is here.
                info.position=i+1;
                info.order = info.position;
                info.itemType=1;
                subItems.add(info);
            }
        }
    }

}
