/*
 * Parses a submission report: homework id, average rate, report link and coin reward details from
 * the data object, then a ranked list of students and a list of per-item overview entries. After
 * filling rankItems from submitData.list, parse sorts them by right rate, highest first, so
 * callers get them already ranked. answerData becomes overviewData in response order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.MathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 口语测试数据管理
 */
public class OnlineReadingHomeworkSubmitInfo extends BaseObject implements Serializable {
    public String reportId;
    public int rightRate;


    public String                           homeworkId;
    /**
     * Sorted by parse, highest rightRate first.
     */
    public List<HomeworkRankItem>           rankItems    = new ArrayList<>();
    public List<ReadingHomeworkOverviewData> overviewData = new ArrayList<>();
    // 提交人数
    public String submitCount;
    // 班级人数
    public String studentCount;
    // 报告链接
    public String reportUrl;
    public int avgRate;
    public String assignHomeworkCoin;
    public String assignHomeworkCoinMax;
    public int assignHomeworkCoinStatus;
    public String assignHomeworkCoinDesc;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        // Without data both lists stay empty.
        if (dataObj == null) {
            return;
        }
        homeworkId = dataObj.optString("homeworkId");
        avgRate = dataObj.optInt("avgRate");
        reportUrl = dataObj.optString("reportUrl");
        assignHomeworkCoin = dataObj.optString("assignHomeworkCoin");
        assignHomeworkCoinMax = dataObj.optString("assignHomeworkCoinMax");
        assignHomeworkCoinStatus = dataObj.optInt("assignHomeworkCoinStatus");
        assignHomeworkCoinDesc = dataObj.optString("assignHomeworkCoinDesc");

        if (dataObj.has("submitData")) {
            JSONObject submitDataObj = dataObj.optJSONObject("submitData");
            if (submitDataObj != null) {
                // Counts stay strings as sent; this rightRate is the overall value, apart from
                // each item's own rate.
                submitCount = submitDataObj.optString("submitCount");
                studentCount = submitDataObj.optString("studentCount");
                rightRate = submitDataObj.optInt("rightRate");
                JSONArray array = submitDataObj.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        HomeworkRankItem item = new HomeworkRankItem(array.optJSONObject(i));
                        rankItems.add(item);
                    }
                }
            }
        }
        // Sorting runs after all items are added and is skipped for an empty list.
        if (rankItems.size() > 0) {
            Collections.sort(rankItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareScore((HomeworkRankItem) o1, (HomeworkRankItem) o2);
                }

                public int compareScore(HomeworkRankItem item1, HomeworkRankItem item2) {
                    // Subtracting item1 from item2 sorts in descending order: for items with rates
                    // 75 and 90, compare gives 90 - 75 = 15 > 0, so 90 comes first.
                    // Collections.sort is stable, so equal rates keep response order.
                    return MathUtils.parseInt(item2.rightRate) - MathUtils.parseInt(item1.rightRate);
                }
            });
        }

        // answerData does not depend on submitData and is kept in response order.
        if (dataObj.has("answerData")){
            JSONArray answerArray = dataObj.optJSONArray("answerData");
            if (answerArray != null) {
                for (int i = 0; i < answerArray.length(); i++) {
                    JSONObject classObj = answerArray.optJSONObject(i);
                    ReadingHomeworkOverviewData overview = new ReadingHomeworkOverviewData(classObj);
                    overviewData.add(overview);
                }
            }
        }
    }
}
