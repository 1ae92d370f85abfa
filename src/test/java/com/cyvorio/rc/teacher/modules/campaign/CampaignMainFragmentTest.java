/*
 * Drives the app from the assignment tab into the activities list, then into a campaign and its
 * mission detail, checking gold, completion counts and the progress dialog against the seeded
 * server data. A second test edits one stored activity URL so that it ends in a bare "&share". It
 * then checks that the web page still opens with that URL, and restores the URL afterwards.
 */
package com.cyvorio.rc.teacher.modules.campaign;

import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment;
import com.cyvorio.rc.teacher.modules.campaign.dialog.CampaignMissionProgressDialog;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Store;

/**
 * 活动与金币任务: 布置页"更多活动"列出两个活动, 点"完成任务赚金币"进入任务列表, 再点"邀请老师得金币"
 * 看到邀请了两位老师、一位已完成、得到 100 金币
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CampaignMainFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    private static String text(MainActivity activity, int id) {
        // The cast result is dereferenced at once, so this throws if the id is not on the top
        // page; callers wait for the right page first.
        return ((TextView) top(activity).getView().findViewById(id)).getText().toString();
    }

    /** 列表的头和底下的加载更多不是活动: 有了活动才算回来 */
    private static boolean loaded(ListView list) {
        // With one header and one footer, getCount must be at least 3 before the list counts as
        // loaded, and a getChildCount above 0 means rows have been laid out.
        return list.getChildCount() > 0 && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void campaignFromTheActivitiesListShowsMyInvitations() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Teacher.openTab(activity, "布置");
        // Waits for the "more" entry before tapping it, because the tab's page may not have built
        // its views yet.
        waitFor(() -> top(activity).getView().findViewById(R.id.more) != null);
        Touch.tap(top(activity).getView().findViewById(R.id.more));
        // Exactly two activity rows are expected from the seeded data, and tapping the image in
        // child 0 must open the campaign.
        waitFor(() -> top(activity) instanceof MainActivitiesFragment
                && ((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildCount() == 2);
        Touch.tap(((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildAt(0)
                .findViewById(R.id.iv_activity));
        waitFor(() -> top(activity) instanceof CampaignMainFragment
                && loaded((ListView) top(activity).getView().findViewById(R.id.campaign_list)));
        assertEquals("100", text(activity, R.id.tv_campaign_gold));

        ListView campaigns = (ListView) top(activity).getView().findViewById(R.id.campaign_list);
        // tapItem is given the header count as its position, which is the first campaign row below
        // the headers.
        Touch.tapItem(campaigns, campaigns.getHeaderViewsCount());
        // The null check keeps text() from failing while the detail view is still being built. The
        // wait ends once "1/2已完成" shows, meaning one of the two invited teachers has finished.
        waitFor(() -> top(activity) instanceof CampaignDetailFragment
                && top(activity).getView().findViewById(R.id.tv_campaign_detail_complete_state_count) != null
                && "1/2已完成".equals(text(activity, R.id.tv_campaign_detail_complete_state_count)));
        assertEquals("100", text(activity, R.id.tv_campaign_detail_gold));
        assertEquals("已邀请2位老师", text(activity, R.id.tv_campaign_detail_complete_state));
        // 点任务的说明: 弹框写着完成了几次和任务的要求
        View task = top(activity).getView().findViewById(R.id.tv_campaign_detail_task_info);
        Touch.tap(task);
        waitFor(() -> top(activity) instanceof CampaignMissionProgressDialog
                && ((TextView) top(activity).getView().findViewById(R.id.tv_campaign_dialog_title)).getText().toString().startsWith("已完成"));
        // Idles so the dialog's entrance settles before the screenshot is taken.
        ClassJobs.idle();
        Touch.screenshot(activity, "campaign_task");
        // Back must dismiss the dialog and leave the detail page on top.
        ClassJobs.back(activity);
        waitFor(() -> top(activity) instanceof CampaignDetailFragment);
    }

    /** 活动链接里有不带等号的参数 (如 "&share"): 点开照样进网页 */
    @Test
    public void activityLinkWithAParameterWithoutValueOpensThePage() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // The Store entry is changed in place, so the finally block must put the original url
        // back; otherwise later tests would see the extra parameter.
        JSONObject reading = Store.find("activities", "activityId", "80002");
        String url = reading.getString("url");
        reading.put("url", url + "&share");
        try {
            Teacher.openTab(activity, "布置");
            waitFor(() -> top(activity).getView().findViewById(R.id.more) != null);
            Touch.tap(top(activity).getView().findViewById(R.id.more));
            waitFor(() -> top(activity) instanceof MainActivitiesFragment
                    && ((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildCount() == 2);
            // Child 1 is the activity whose link now ends in "&share".
            Touch.tap(((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildAt(1)
                    .findViewById(R.id.iv_activity));
            waitFor(() -> top(activity) instanceof WebFragment);
            // Only the end of the URL is compared, so anything the app places before the stored
            // link does not affect the check.
            assertTrue(top(activity).getArguments().getString(WebFragment.WEBURL).endsWith(url + "&share"));
        } finally {
            reading.put("url", url);
        }
    }
}
