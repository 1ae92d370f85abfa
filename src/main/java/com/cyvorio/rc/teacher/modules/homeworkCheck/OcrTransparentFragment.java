/*
 * Loads the list of OCR homework groups as soon as its view is created, then forwards to the next
 * screen and closes itself. The next screen depends on a group id stored per user: a negative id
 * or a positive id opens the homework editor, and 0 opens the create-type selector. For a positive
 * id, the group's name, max page and last page are looked up in the fetched list and added to the
 * arguments. A failed load just finishes. finish also notifies an optional listener first.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OcrGroupInfos;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;

@Scene("mathAssignOCRHomework")
public class OcrTransparentFragment extends BaseUIFragment<UIFragmentHelper> {

    private int mAssignType;

    public static final String USER_FROM = "user_from";
    private int mUserFrom;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // Both values are forwarded unchanged to whichever fragment is opened next.
            mAssignType = getArguments().getInt("homework_type");
            mUserFrom = getArguments().getInt(USER_FROM);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ocr_transparent_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Starts the framework load, which runs onProcess and then ends in onGet or onFail.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadType, int action, Object... objects) {
        String url = OnlineServices.getOcrGroupListUrl();
        return new DataAcquirer<OcrGroupInfos>().get(url, new OcrGroupInfos());
    }

    @Override
    public void onPreAction(int loadType, int action) {

    }

    @Override
    public void onGet(int loadType, int action, BaseObject baseObject, Object... objects) {
        OcrGroupInfos groupInfos = (OcrGroupInfos) baseObject;
        whereTogo(groupInfos);
    }

    @Override
    public void onFail(int loadType, int action, BaseObject baseObject, Object... objects) {
        super.onFail(loadType, action, baseObject, objects);
        finish();
    }


    /**
     * 回调
     */
    public interface OnFinishListener {
        void onFinish();
    }

    private OnFinishListener onFinishListener;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private void whereTogo(OcrGroupInfos groupInfos) {
        // The key combines a fixed prefix with the current user id, so each user has their own
        // stored value; a missing value reads as 0.
        int groupId = AppPreferences.getInt("ocr_last_position" + Utils.getCurrentUser().userId, 0);
        Bundle args = new Bundle();
        args.putInt("homework_type", mAssignType);
        args.putInt("homework_id", groupId);
        args.putInt(USER_FROM, mUserFrom);
        // The raw cast requires the group list to be an ArrayList at runtime.
        args.putParcelableArrayList("homework_book_resource", (ArrayList) groupInfos.groupInfos);
        // A negative id opens the editor without a name or page data, while a positive id adds
        // them from the fetched list.
        if (groupId < 0) {
            OcrHomeworkEditFragment ocrHomeworkEditFragment = newFragment(getActivity(), OcrHomeworkEditFragment.class);
            ocrHomeworkEditFragment.setArguments(args);
            showFragment(ocrHomeworkEditFragment);
        } else if (groupId > 0) {
            // If the id is not in the list, the lookups return their defaults; for example, id 5
            // with no matching group gives name "", max page 0 and last page 0.
            String groupName = getGroupName(groupInfos, groupId);
            int maxPage = getMaxPage(groupInfos, groupId);
            int lastPage = getLastPage(groupInfos, groupId);
            args.putString("homework_name", groupName);
            args.putInt("group_max_page", maxPage);
            args.putInt("group_last_page", lastPage);
            OcrHomeworkEditFragment ocrHomeworkEditFragment = newFragment(getActivity(), OcrHomeworkEditFragment.class);
            ocrHomeworkEditFragment.setArguments(args);
            showFragment(ocrHomeworkEditFragment);
        } else {
            // Id 0 opens the create-type selector instead, marked with source_from 0.
            args.putInt("source_from", 0);
            OcrSelectCreateHomeworkTypeFragment ocrSelectCreateHomeworkTypeFragment = newFragment(getActivity(), OcrSelectCreateHomeworkTypeFragment.class);
            ocrSelectCreateHomeworkTypeFragment.setArguments(args);
            showFragment(ocrSelectCreateHomeworkTypeFragment);
        }

        // The transparent fragment removes itself after handing over, so it never stays on screen.
        finish();
    }

    /**
     * Linear search that returns the first entry with a matching groupId and skips null entries;
     * the two page lookups below use the same pattern.
     */
    private String getGroupName(OcrGroupInfos groupInfos, int groupId) {
        if (groupInfos != null && groupInfos.groupInfos != null) {
            for (int i = 0; i < groupInfos.groupInfos.size(); i++) {
                OcrGroupInfos.OcrGroupInfo ocrGroupInfo = groupInfos.groupInfos.get(i);
                if (ocrGroupInfo != null && ocrGroupInfo.groupId == groupId) {
                    return ocrGroupInfo.groupName;
                }
            }
        }
        return "";
    }

    private int getMaxPage(OcrGroupInfos groupInfos, int groupId) {
        if (groupInfos != null && groupInfos.groupInfos != null) {
            for (int i = 0; i < groupInfos.groupInfos.size(); i++) {
                OcrGroupInfos.OcrGroupInfo ocrGroupInfo = groupInfos.groupInfos.get(i);
                if (ocrGroupInfo != null && ocrGroupInfo.groupId == groupId) {
                    return ocrGroupInfo.maxPage;
                }
            }
        }
        return 0;
    }

    private int getLastPage(OcrGroupInfos groupInfos, int groupId) {
        if (groupInfos != null && groupInfos.groupInfos != null) {
            for (int i = 0; i < groupInfos.groupInfos.size(); i++) {
                OcrGroupInfos.OcrGroupInfo ocrGroupInfo = groupInfos.groupInfos.get(i);
                if (ocrGroupInfo != null && ocrGroupInfo.groupId == groupId) {
                    return ocrGroupInfo.lastPage;
                }
            }
        }
        return 0;
    }

    @Override
    public void finish() {
        // The listener is told before the framework finishes the fragment, on both the success and
        // the failure path.
        if (onFinishListener != null) {
            onFinishListener.onFinish();
        }
        super.finish();
    }
}
