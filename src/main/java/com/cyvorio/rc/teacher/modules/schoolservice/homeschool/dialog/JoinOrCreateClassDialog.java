/*
 * Builds a dialog that offers two choices, joining an existing class or creating a new one. The
 * close icon only dismisses the dialog. Each choice logs a typed "jxgt16" event and its own event,
 * opens a fragment with the same "source" argument, then logs a second event tagged with that
 * source.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.dialog;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.SearchClassFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

public class JoinOrCreateClassDialog extends FrameDialog {

	@Override
	public View onCreateView(Bundle savedInstanceState) {
		View contentView = View.inflate(getActivityIn(), R.layout.dialog_add_or_join_class, null);
		contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        // Join path: sends type "1" and opens SearchClassFragment, then logs "zc1n" after the
        // fragment is shown.
        contentView.findViewById(R.id.ll_join_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("source", "havestudent");
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", "1");
                BoxLogUtils.logEventWithParams("jxgt16", hashMap, false);
                //加入班级
                BoxLogUtils.logEvent("hzxx044");
                showFragment(SearchClassFragment.class, args);

                // A new map is built rather than reusing the first one, so this event carries only
                // "source" and not the earlier "type".
                hashMap = new HashMap<>();
                hashMap.put("source", "havestudent");
                BoxLogUtils.logEventWithParams("zc1n", hashMap, false);
            }
        });
		// Create path has the same steps as the join path, but sends type "2", opens
		// CreateClassFragment and ends with "zc1m".
		contentView.findViewById(R.id.ll_create_class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("source", "havestudent");
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", "2");
                BoxLogUtils.logEventWithParams("jxgt16", hashMap, false);
                //创建班级
                BoxLogUtils.logEvent("hzxx045");
                showFragment(CreateClassFragment.class, args);

                hashMap = new HashMap<>();
                hashMap.put("source", "havestudent");
                BoxLogUtils.logEventWithParams("zc1m", hashMap, false);
            }
        });
		return contentView;
	}
}
