/*
 * Adds analytics to ProjectionFragment's scan handling for courseware, microcourse and class-test
 * downloads. onCreateImpl copies the arguments into inherited fields and into a params map, and
 * buildBundle passes that map on under "params". onScanResult sends an event chosen by the
 * "action" argument held in classId.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.modules.homework.detail.ProjectionFragment;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.SerializableMap;

import java.util.HashMap;
import java.util.Map;

public class CoursewareScanCodeFragment extends ProjectionFragment {
    private String primaryId;
    private SerializableMap paramsMap = new SerializableMap();
    private Map<String, String> extraParams = new HashMap<String, String>(0);

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The inherited fields are filled from differently named arguments: classId from
            // action, chapterId from gradeId, pageId from volumeId, studentId from unitId,
            // teacherId from textbookVersionId. Without arguments they stay as inherited and the
            // map stays empty.
            classId = bundle.getString("action");
            primaryId = bundle.getString("primaryId");
            extraParams.put("action", classId);
            extraParams.put("primaryId", primaryId);
            paramsMap.setMap(extraParams);

            subjectId=getArguments().getString("subjectId");
            chapterId=getArguments().getString("gradeId");
            pageId=getArguments().getString("volumeId");
            studentId=getArguments().getString("unitId");
            teacherId=getArguments().getString("textbookVersionId");
        }
    }

    @Override
    protected Bundle buildBundle() {
        // When arguments exist, the map is added to that same bundle; otherwise a new bundle
        // carries only the map.
        Bundle result = getArguments();
        if (result == null) {
            result = new Bundle();
        }
        result.putSerializable("params", paramsMap);
        return result;
    }

    @Override
    public void onScanResult(String result) {
        super.onScanResult(result);
        LogUtil.e("scan", "getResult " + result);
        HashMap<String, String> map = BoxLogUtils.createParams();
        // The load of a "cyvorio" result (or the toast and the restart for any other) is done by
        // ProjectionFragment.onScanResult above.
        // The analytics event is sent whether or not the code was valid. The event name and id key
        // depend on the action passed in the arguments.
        if (!TextUtils.isEmpty(classId)) {
            // An action other than these three sends no event.
            if (classId.equals("download_microcourse")) {
                map.put("micro_class_id", primaryId);
                BoxLogUtils.logEventWithParams("jxwk06", map, false);
            } else if (classId.equals("download_courseware")) {
                map.put("courseware_id", primaryId);
                BoxLogUtils.logEventWithParams("jxkj05", map, false);
            } else if (classId.equals("download_classtest")) {
                map.put("stc_id", primaryId);
                BoxLogUtils.logEventWithParams("jxdy05", map, false);
            }
        }
    }
}
