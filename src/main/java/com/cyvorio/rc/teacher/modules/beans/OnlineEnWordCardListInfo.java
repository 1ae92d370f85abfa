/*
 * Parses word cards: each element of the "data" array becomes an EnWordCardInfo, whose "content"
 * value is a JSON document held as text and parsed again into an EnWordContentInfo.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineEnWordCardListInfo extends BaseObject implements Serializable {
    public ArrayList<String> cardList = new ArrayList<>();


    public List<EnWordCardInfo> wordCards;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // wordCards is created only for a non-empty array, so otherwise it stays null or
                // keeps an earlier list. Any exception is logged and stops the loop, keeping the
                // cards parsed so far.
                wordCards = new ArrayList<EnWordCardInfo>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    EnWordCardInfo score = new EnWordCardInfo();
                    // A null element still yields an EnWordCardInfo with default fields.
                    score.parse(jsonArray.optJSONObject(i));
                    wordCards.add(score);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inner, non-static class, so each card is tied to the enclosing list object that creates it.
     */
    public class EnWordCardInfo extends BaseObject {
        public EnWordContentInfo contentInfo;


        public String wordId;
        public String word;
        public int wordType;
        public int subject;
        public String updateTime;
        public EnWordContentInfo content;

        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            if (jsonObject != null) {
                try {
                    wordId = jsonObject.optString("wordId");
                    word = jsonObject.optString("word");
                    wordType = jsonObject.optInt("wordType");
                    subject = jsonObject.optInt("subject");
                    updateTime = jsonObject.optString("updateTime");

                    // The content text is parsed into its own JSONObject. If it is not a JSON
                    // object, the constructor throws and the catch logs it; contentInfo and
                    // content then stay null while the fields above keep their values.
                    String jschitr = jsonObject.optString("content");
                    JSONObject jDataObj = new JSONObject(jschitr);
                    // contentInfo and content are set to the same object, so either field reaches
                    // the parsed content.
                    contentInfo = content = new EnWordContentInfo();
                    content.parse(jDataObj);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
