/*
 * Lets a teacher pick one textbook version for each subject and saves the choices to the server.
 * Once the view is built, loadData(1) runs: onProcess fetches the version list and onGet copies it
 * into beanList, which the adapter also shows, marking versions the server already has as saved.
 * Submit checks that each subject has a selected version, then loadData(2) posts the choices as a
 * JSON map from subject id to version id. A successful save resets stored course and video
 * filters, records that the user has set a version, notifies the friend fragments and closes the
 * page.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.schoolservice.live.LiveCourseListFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.SettingTextBookAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineTextBook;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.SettingSubjectBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.SettingTextBookBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.HWBaseUIFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.recommend.RecommendFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingTextBookFragment extends HWBaseUIFragment {
    private static final String TAG = "SettingTextBookFragment";
    /**
     * Subjects with their candidate versions. The adapter holds this same list object, so it is
     * cleared and refilled in place rather than replaced, and onProcess reads the selected flags
     * from it when saving.
     */
    private List<SettingTextBookBean> beanList;
    private ListView listView;
    private SettingTextBookAdapter adapter;
    private View submitButton;
    private View emptyView;
    /**
     * Whether the user may leave without saving. It is set from the launch arguments in
     * onViewCreatedImpl and also picks which event name is logged on save.
     */
    private boolean backEnabled = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_setting_textbook, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key while leaving is disabled, so the only way out is a successful
        // save, which calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backEnabled) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        BoxLogUtils.logEventWithParams("jxwd03", BoxLogUtils.buildBaseParams(), false);

        // With no arguments the flag defaults to 1002, which takes the locked branch: no
        // slide-back and no back button.
        int backViewFlag = getArguments() != null ? (Integer) getArguments().get("back_view_status") : 1002;

        if (backViewFlag == 1002) {
            backEnabled = false;
            setSlideable(false);
            getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        } else {
            backEnabled = true;
            setSlideable(true);
            getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        }
        getUIFragmentHelper().getTitleBar().setTitle("设置我的教材");

        listView = (ListView) view.findViewById(R.id.textBookListview);

        // The list is created before the adapter and before the first load, so onGet fills the
        // same instance the adapter displays.
        beanList = new ArrayList<>();
        adapter = new SettingTextBookAdapter(this, beanList);
        listView.setAdapter(adapter);

        submitButton = view.findViewById(R.id.text_submit);
        submitButton.setOnClickListener(clickListener);
        emptyView = getEmptyView();
        // The empty view shares the click listener, and tapping it retries the type 1 load.
        emptyView.setOnClickListener(clickListener);

        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int type, int pageNum, Object... objects) {
        if (type == 1) {
            String url = OnlineServices.getTextbookVersionUrl();
            DataAcquirer<OnLineTextBook> acquirer = new DataAcquirer<OnLineTextBook>();
            return acquirer.get(url, new OnLineTextBook());
        } else if (type == 2) {
            String url = OnlineServices.SET_TEXTBOOK_VERSION();
            JSONObject jsonObject = new JSONObject();
            HashMap<String, String> map = BoxLogUtils.buildBaseParams();
            StringBuffer subjectId = new StringBuffer();
            StringBuffer editionId = new StringBuffer();
            try {
                // For each subject only the first selected version counts, because the inner loop
                // breaks on it. Example: subjects 1 and 2 with versions 5 and 7 selected give the
                // JSON {"1":5,"2":7}, subject_id "1,2" and edition_id "5,7". The comma is left off
                // only after the last subject in the list.
                for (int p = 0, size = this.beanList.size(); p < size; p++) {
                    SettingTextBookBean bean = this.beanList.get(p);
                    for (int i = 0, sizeb = bean.textbooks.size(); i < sizeb; i++) {
                        TextSelectBean textSelectBean = bean.textbooks.get(i);
                        if (textSelectBean.selected) {
                            jsonObject.put(bean.textBook.selectId + "", textSelectBean.selectId);
                            if (p < size - 1) {
                                subjectId.append(bean.textBook.selectId).append(",");
                                editionId.append(textSelectBean.selectId).append(",");
                            } else {
                                subjectId.append(bean.textBook.selectId);
                                editionId.append(textSelectBean.selectId);
                            }
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
            }
            // The comma-joined ids go only into the logged event. The server receives the JSON
            // built above as textbookVersion.
            map.put("subject_id", subjectId.toString());
            map.put("edition_id", editionId.toString());
            // The event name depends on whether the page was opened with back allowed.
            if (backEnabled) {
                BoxLogUtils.logEventWithParams("jxwd04", map, false);
            } else {
                BoxLogUtils.logEventWithParams("jxan04", map, false);
            }
            List<KeyValuePair> pairs = OnlineServices.buildCommonParams();
            pairs.add(new KeyValuePair("textbookVersion", jsonObject.toString()));
            DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
            return acquirer.post(url, pairs, new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int type, int pageNum, BaseObject result, Object... objects) {
        // showContent runs before either branch, so the response replaces any empty or loading
        // view.
        super.onGet(type, pageNum, result, objects);

        showContent();
        if (type == 1) {
            OnLineTextBook data = (OnLineTextBook) result;
            // The contents are replaced in place so the adapter, which holds this list, sees the
            // new data after notifyDataSetChanged.
            beanList.clear();
            beanList.addAll(data.textBooks);
            boolean foundFlag = false;
            List<SettingSubjectBean> subjectBeanList = data.settings;
            // Pre-selects saved versions by matching a bean's textBook.selectId to a setting's
            // subjectId, then a version's selectId to that setting's textbookVersionId.
            for (SettingTextBookBean bean : beanList) {
                for (SettingSubjectBean subjectBean : subjectBeanList) {
                    if (bean.textBook.selectId == subjectBean.subjectId) {
                        for (TextSelectBean textSelectBean : bean.textbooks) {
                            if (textSelectBean.selectId == subjectBean.textbookVersionId) {
                                textSelectBean.selected = true;
                                foundFlag = true;
                                break;
                            }
                        }
                        if (foundFlag) {
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else if (type == 2) {
            // 清除已保存的选课数据
            clearCourseSelection();
            // 标记当前用户已设置教材版本
            AppPreferences.setValue("isSetTextbookVersion" + Utils.getCurrentUser().userId, true);
            ToastUtils.showShortToast(getContext(), "保存成功！");
            // Sends the action tag with the friend data change so receivers can tell this save
            // apart. The page closes only here, after the save succeeded.
            Bundle info = new Bundle();
            info.putString("friend_action", "setting_text_book_version");
            notifyFriendsDataChange(info);
            finish();
        }
    }

    @Override
    public void onFail(int type, int pageNum, BaseObject result, Object... objects) {
        super.onFail(type, pageNum, result, objects);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle info) {
        return new Class[]{MainTeachResouceFragment.class, RecommendFragment.class, CoursewareFragment.class, LiveCourseListFragment.class, VideoCourseListFragment.class};
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Submit checks before posting: the first subject with no selected version shows a
            // toast and stops, so loadData(2) runs only when every subject has one. An empty
            // beanList passes the check and is posted as an empty map.
            if (v == submitButton) {
                // 提交教材版本
                for (SettingTextBookBean bean : beanList) {
                    boolean selectFlag = false;
                    for (TextSelectBean textSelectBean : bean.textbooks) {
                        if (textSelectBean.selected) {
                            selectFlag = true;
                            break;
                        }
                    }
                    if (!selectFlag) {
                        ToastUtils.showShortToast(getContext(), "请选择教材版本");
                        return;
                    }
                }
                loadData(2, 1);
            } else if (v == emptyView) {
                loadData(1, 1);
            }
        }
    };

    // 清除已保存的选课数据
    private void clearCourseSelection() {
        // This fallback prefix is used when there is no current user, so the keys below are still
        // written.
        String userId = "unknowUserId";
        UserItem userItem = Utils.getCurrentUser();
        if (userItem != null) {
            userId = userItem.userId;
        }
        // Resets each per-user course key (subject, version, grade, volume, unit) and each video
        // key (the same plus unit course) to -1 after a new textbook version is saved.
        PreferencesController.putInt(userId + "course_subjectId", -1);
        PreferencesController.putInt(userId + "course_textbookVersionId", -1);
        PreferencesController.putInt(userId + "course_gradeId", -1);
        PreferencesController.putInt(userId + "course_volumeId", -1);
        PreferencesController.putInt(userId + "course_unitId", -1);

        PreferencesController.putInt(userId + "video_subjectId", -1);
        PreferencesController.putInt(userId + "video_textbookVersionId", -1);
        PreferencesController.putInt(userId + "video_gradeId", -1);
        PreferencesController.putInt(userId + "video_volumeId", -1);
        PreferencesController.putInt(userId + "video_unitId", -1);
        PreferencesController.putInt(userId + "video_unitCourseId", -1);
    }
}
