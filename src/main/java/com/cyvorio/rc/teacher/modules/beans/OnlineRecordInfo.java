/*
 * Decrypts and parses one page of saved records from a server response into a three-level object
 * tree. parse passes the response's "data" text through decryptText and decryptBytes and reads the
 * page fields from the resulting JSON. Each "list" entry becomes a RecordItem, whose constructor
 * builds one TaskDetail per "taskDetail" entry, and each TaskDetail holds a Point and an ImgResult
 * for every entry of its "result" array. decryptText turns any failure into an empty string, so a
 * bad payload ends as a JSON error that parse catches and prints, leaving the page fields
 * unchanged.
 */
package com.cyvorio.rc.teacher.modules.beans;

import cn.cyvorio.scanthing.Point;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineRecordInfo extends BaseObject implements Serializable{
    public int totalPages;
    public int currentPageNo;
    public int nextPageNo;
    public boolean hasMore;
    public int questions;
    public long savingTimes;
    public String shareText;
    /**
     * Only appended to by parse and never cleared here, so a second parse call on the same object
     * adds its items after the first call's.
     */
    public ArrayList<RecordItem> records = new ArrayList<RecordItem>();

    /**
     * parse joins these two strings, prefix first, into the decryption key; DESKeySpec takes the
     * first 8 bytes of the joined string's bytes and throws InvalidKeyException if there are
     * fewer, which decryptText turns into an empty result.
     */
    private String keyPrefix = "KEY1";
    private String keySuffix = "KEY2";

    /**
     * Read on every decryptBytes call, so assigning another transformation changes how later
     * payloads are decrypted; ECB mode takes no IV, which is why init is given only the key.
     */
    public String cipherTransformation = "DES/ECB/PKCS7Padding";

    /**
     * Builds a DES key from the key string, decrypts data in a single doFinal call and returns the
     * plaintext bytes; any failure, such as a short or null key, bad padding or an unsupported
     * transformation, is rethrown as a plain Exception with the original as its cause.
     */
    public byte[] decryptBytes(String decryptKey, byte[] data) throws Exception {
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(decryptKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            cipher.init(Cipher.DECRYPT_MODE, securekey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Base64-decodes data, decrypts it with decKey and turns the bytes into a String with the
     * default charset; every Throwable, including the NullPointerException from a null data, is
     * swallowed and the empty string returned, so callers cannot tell a failure from an empty
     * plaintext.
     */
    public String decryptText(String decKey, String data) {
        String result = "";
        try {
            byte[] bytes = decryptBytes(decKey, Base64.decodeBase64(data.getBytes()));
            result = new String(bytes);
        } catch (Throwable e) {
        }
        return result;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        try {
            // the "data" field holds Base64-encoded DES ciphertext of the actual JSON
            String jsonDecodeString =
                    decryptText(keyPrefix + keySuffix, jsonObject.optString("data"));
            jsonDecodeString = jsonDecodeString.toString();
            // When decryption failed the string is empty, and new JSONObject("") throws
            // JSONException, caught below, so no field is assigned.
            JSONObject json = new JSONObject(jsonDecodeString);
            if (json != null) {
                // optInt and optLong give 0 and optString gives an empty string for a missing key,
                // so absent page fields read as zero or empty rather than failing.
                totalPages = json.optInt("totalPages");
                currentPageNo = json.optInt("currentPageNo");
                nextPageNo = json.optInt("nextPageNo");
                questions = json.optInt("questions");
                savingTimes = json.optLong("savingTimes");
                shareText = json.optString("shareText");
                // Only the integer 1 counts as true; 0, any other number or a missing key gives
                // false.
                hasMore = json.optInt("hasMore") == 1;
                JSONArray jsonArray = json.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject returns null for a non-object element, and RecordItem's
                        // constructor then throws NullPointerException; the catch below ends the
                        // loop, keeping the items already added.
                        JSONObject jsonTitle = jsonArray.optJSONObject(i);
                        RecordItem recordItem = new RecordItem(jsonTitle);
                        records.add(recordItem);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One dated record and its task images. The JSON constructor leaves id at 0 and selected at
     * false; only the three-argument constructor sets id.
     */
    public static class RecordItem implements Serializable {
        public int id;
        public int taskId;
        public int status;
        public int totalCnt;
        public int completeCnt;
        public long time;
        public String date;
        public String picUrlMini;
        public String week;
        public  ArrayList<TaskDetail> taskDetails = new ArrayList<TaskDetail>();
        public int totalQuestionCount;
        public int correctQuestionCount;
        public boolean selected;

        public RecordItem(){

        }

        public RecordItem(int id,String date,String week) {
            this.id = id;
            this.date = date;
            this.week = week;
        }

        public RecordItem(JSONObject jsonTitle) {
            taskId = jsonTitle.optInt("taskId");
            status = jsonTitle.optInt("status");
            totalCnt = jsonTitle.optInt("totalCnt");
            completeCnt = jsonTitle.optInt("completeCnt");
            time = jsonTitle.optLong("time");
            date = jsonTitle.optString("date");
            picUrlMini = jsonTitle.optString("picUrlMini");
            week = jsonTitle.optString("week");
            JSONArray taskDetailJsonArray = jsonTitle.optJSONArray("taskDetail");
            // A missing "taskDetail" array leaves taskDetails empty and both question counts at 0.
            if(taskDetailJsonArray != null){
                for(int j = 0; j < taskDetailJsonArray.length(); j++){
                    JSONObject jsonObject = taskDetailJsonArray.optJSONObject(j);
                    TaskDetail taskDetail = new TaskDetail(jsonObject);
                    // The record's counts come from the first detail only: for details reporting 3
                    // of 5 and 4 of 6 correct, the record shows 3 of 5.
                    if(j == 0){
                        correctQuestionCount = taskDetail.correctQuestionCount;
                        totalQuestionCount = taskDetail.totalQuestionCount;
                    }
                    // Each detail learns its position and the group size, e.g. three details get
                    // index 0, 1, 2 and totalCount 3 each; taskId is copied from the record
                    // because the detail JSON is not read for it.
                    taskDetail.totalCount = taskDetailJsonArray.length();
                    taskDetail.index = j;
                    taskDetail.taskId = taskId;
                    taskDetails.add(taskDetail);
                }

            }

        }

        public int getId() {
            return id;
        }
    }

    public static class TaskDetail implements Serializable {
        public int imgId;
        public String picUrl;
        public int totalQuestionCount;
        public int correctQuestionCount;
        public ArrayList<Point>  points;
        public ArrayList<ImgResult> imgResults;
        public int totalCount;
        public int index;
        public int taskId;
        public int wrongCount = 0;
        public int resultCount = 0;

        /**
         * Requires "result", and in each result entry "pos" and "content"; if any is missing,
         * optJSONArray or optJSONObject returns null and the constructor throws
         * NullPointerException, which reaches the catch in parse.
         */
        public TaskDetail(JSONObject jsonTitle) {
            imgId = jsonTitle.optInt("imgId");
            picUrl = jsonTitle.optString("picUrl");
            totalQuestionCount = jsonTitle.optInt("totalQuestionCount");
            correctQuestionCount = jsonTitle.optInt("correctQuestionCount");
            JSONArray jsonArray = jsonTitle.optJSONArray("result");
            imgResults = new ArrayList<>();
            points = new ArrayList<Point>();
            resultCount = jsonArray.length();
            for(int k =0;k<jsonArray.length();k++){
                JSONObject jsonObjectResult = jsonArray.optJSONObject(k);
                ImgResult imgResult = new ImgResult();
                Point point = new Point();
                // pos holds left, top, right and bottom in that order; optDouble returns NaN for a
                // missing or non-numeric entry, and the cast keeps it as float NaN.
                JSONArray jsonStartArray = jsonObjectResult.optJSONArray("pos");
                point.left = (float)jsonStartArray.optDouble(0);
                point.top = (float)jsonStartArray.optDouble(1);
                point.right = (float)jsonStartArray.optDouble(2);
                point.bottom = (float)jsonStartArray.optDouble(3);
                imgResult.answer = jsonObjectResult.optInt("answer");
                // Answer 1 leaves the point unselected; any other value, including 0 from a
                // missing key, selects it and counts it as wrong, so answers 1, 0 and 2 give
                // wrongCount 2.
                point.selected = imgResult.answer!=1;
                if(point.selected){
                    wrongCount++;
                }
                // Each optional key overwrites its Point field only when present, so an absent key
                // keeps Point's own default rather than an empty string or 0.
                if(jsonObjectResult.has("reason")) {
                   point.text = jsonObjectResult.optString("reason");
                }
                if(jsonObjectResult.has("knowName")){
                    point.label = jsonObjectResult.optString("knowName");
                }
                if(jsonObjectResult.has("reasonex")){
                    point.imageUri = jsonObjectResult.optString("reasonex");
                }
                if(jsonObjectResult.has("feedback")){
                    point.index = jsonObjectResult.optInt("feedback");
                }
                if(jsonObjectResult.has("feedbackEnglish")){
                    point.width = jsonObjectResult.optInt("feedbackEnglish");
                }
                if(jsonObjectResult.has("subject")){
                    point.height = jsonObjectResult.optInt("subject");
                }
                JSONObject contentJsonObject = jsonObjectResult.optJSONObject("content");
                point.path = contentJsonObject.optString("data");
                point.type = contentJsonObject.optString("rightAnswer");
                // The same Point object sits in points and in its ImgResult, so a change made
                // through one list shows through the other; both lists keep result order.
                imgResult.point = point;
                this.points.add(point);
                imgResults.add(imgResult);
            }
        }
    }

    /**
     * Pairs one result's answer code with the Point built for it in TaskDetail.
     */
    public static class ImgResult implements Serializable {
        public Point point;
        public int answer;
    }
}
