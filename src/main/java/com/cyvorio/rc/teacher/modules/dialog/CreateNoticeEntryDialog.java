/*
 * An entry menu with three options, research, oral work and notice. Each option logs its own
 * analytics event with the user id, puts classItem into a bundle under "class_item", opens the
 * matching creation page through the UI fragment helper and dismisses the menu. Views are found
 * and wired directly in onCreateView, using one shared listener.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class CreateNoticeEntryDialog extends FrameDialog {
    /**
     * Passed unchanged to whichever creation page is opened, with its value at click time.
     */
    private ClassItem classItem;
    private TextView researchView;
    private TextView oralWorkView;
    private TextView noticeView;

    /**
     * One listener serves all three options and tells them apart by view id. A click on any other
     * view does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_research:
                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    // When no user info is available an empty string is logged, so the map never
                    // holds a null user id.
                    eventMap.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
                    BoxLogUtils.logEventWithParams("jxtb04", eventMap, false);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("class_item", classItem);
                    // Page 2 is opened for research, 1 for oral work and 3 for notices; these
                    // numbers have to match what openCreateCommunication expects.
                    getUIFragmentHelper().openCreateCommunication(2, bundle);
                    // The menu is dismissed only after the page has been requested.
                    dismiss();
                    break;
                case R.id.tv_oral_work:
                    HashMap<String, String> eventMap2 = new HashMap<String, String>();
                    eventMap2.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
                    BoxLogUtils.logEventWithParams("jxtb05", eventMap2, false);

                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("class_item", classItem);
                    getUIFragmentHelper().openCreateCommunication(1, bundle2);
                    dismiss();
                    break;
                case R.id.tv_notice:
                    HashMap<String, String> eventMap3 = new HashMap<String, String>();
                    eventMap3.put("user_id", BaseApp.getUserInfo() == null ? "" : BaseApp.getUserInfo().userId);
                    BoxLogUtils.logEventWithParams("jxtb03", eventMap3, false);

                    Bundle bundle3 = new Bundle();
                    bundle3.putSerializable("class_item", classItem);
                    getUIFragmentHelper().openCreateCommunication(3, bundle3);
                    dismiss();
                    break;
            }

        }
    };

    /**
     * Unlike the other dialogs, no saved state is read here. The listeners are attached as soon as
     * the layout is inflated.
     */
    @Override
    public View onCreateView(Bundle savedInstanceState) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_create_notice_entry, null);
        researchView = (TextView) view.findViewById(R.id.tv_research);
        oralWorkView = (TextView) view.findViewById(R.id.tv_oral_work);
        noticeView = (TextView) view.findViewById(R.id.tv_notice);
        researchView.setOnClickListener(clickListener);
        oralWorkView.setOnClickListener(clickListener);
        noticeView.setOnClickListener(clickListener);
        return view;
    }
}
