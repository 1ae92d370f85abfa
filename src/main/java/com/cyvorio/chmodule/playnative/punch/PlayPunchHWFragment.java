/*
 * Runs punch practice on top of the homework play fragment. For task 0, onProcess posts the
 * answers from buildSubmitJson(false) to the punch commit URL, and other task ids go to the
 * superclass. When that response arrives, a nextHomeworkId of -1 opens
 * HomeworkPunchOverviewFragment in the main module. Every task-0 response is then passed to
 * notifyPlayData, and a refresh action is sent to the friend fragment returned by getFriendIds.
 */
package com.cyvorio.chmodule.playnative.punch;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.chmodule.playnative.homework.PlayChHWFragment;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.chmodule.utils.ChUtils;
import com.cyvorio.rc.commons.bean.ThroughResultInfo;
import com.cyvorio.rc.commons.services.module.ModuleManager;

/**
 * 口算特训练习
 */
public class PlayPunchHWFragment extends PlayChHWFragment {
    /**
     * Set from the fragment arguments once the view is created; stays null when the fragment has
     * no arguments.
     */
    private String punchHomeworkType;   // 口算习题类型

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        ChUtils.injectViews(this.getClass(), this);
        super.onViewCreatedImpl(view, savedInstanceState);

        if (getArguments() != null) {
            punchHomeworkType = getArguments().getString("bundle_args_punch_homework_type");
        }
    }

    @Override
    public BaseObject onProcess(int taskId, int actionId, Object... objects) {
        // Task id 0 is the answer submission; all other task ids keep the superclass behaviour.
        if (taskId == 0) {
            String jsonAnswer = buildSubmitJson(false);
            String url = ChOnlineServices.getPunchCommitAnswerUrl();
            return new DataAcquirer<ThroughResultInfo>().post(url, jsonAnswer, new ThroughResultInfo());
        }
        return super.onProcess(taskId, actionId, objects);
    }

    @Override
    public void onGet(int taskId, int actionId, BaseObject baseObject, Object... objects) {
        super.onGet(taskId, actionId, baseObject, objects);
        if (taskId == 0) {
            // The result is cast and read without a null check, so a task-0 callback needs a
            // non-null ThroughResultInfo.
            ThroughResultInfo throughResultInfo = (ThroughResultInfo) baseObject;
            if (throughResultInfo.nextHomeworkId == -1) {
                ModuleManager moduleManager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
                // The marker is written into this fragment's own arguments bundle, and that same
                // bundle becomes the overview screen's arguments.
                getArguments().putString("args_punch_homework_from", "args_punch_homework_from_doing");
                moduleManager.showModuleWithArg(this, "module_id_cyvorio_main", "HomeworkPunchOverviewFragment", getArguments());   // 结束界面
            }
            // Runs whether or not the practice has ended, so play data is still updated after the
            // overview screen is requested.
            notifyPlayData(baseObject);

            Bundle bundle = new Bundle();
            bundle.putString(ChActionUtils.friendAction, "action_refresh_punch_detail");
            // The end flag is true exactly when nextHomeworkId is -1; for example, a response with
            // nextHomeworkId 42 sends false along with the refresh action.
            bundle.putBoolean("action_is_punch_end", throughResultInfo.nextHomeworkId == -1);
            notifyFriendsDataChange(bundle);
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // The bundle is ignored; every call returns the same single friend id.
        return new String[]{"SignInDetailFragment"};
    }
}
