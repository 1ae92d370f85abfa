/*
 * Lets the teacher change the remark (display name) of one student, given the student's id and
 * current name in the fragment arguments. The editor starts with the current name, and a clear
 * icon shows only while there is text. On the "完成" click, the text is checked and stored in
 * pendingRemark. onProcess posts it to the edit-remark service, and onGet writes the same value
 * into the local RemarksTable, asks StudentEvaluateFragment to refresh, and closes the fragment.
 * pendingRemark is the only state shared between the click handler, onProcess and onGet.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.regex.Pattern;

public class StudentRemarksFragment extends BaseUIFragment<UIFragmentHelper> {
    private String selectId;
    private String selectName;
    private RemarksTable remarksTable;
    private ImageView clearView;
    private EditText editText;
    /**
     * When non-null, this receives each of the editor watcher's three callbacks, after the clear
     * icon has been updated, with the same arguments.
     */
    private TextWatcher externalWatcher;
    /**
     * Declared volatile so that a value written by the click handler is visible to whichever
     * thread later reads it in onProcess or onGet.
     */
    private volatile String pendingRemark;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // getArguments() must be non-null here, or this throws. selectName may be null or empty,
        // in which case the editor starts blank and the clear icon is hidden.
        selectId = getArguments().getString("select_id");
        selectName = getArguments().getString("select_name");
        remarksTable = DataBaseManager.getInstance().getTable(RemarksTable.class);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_student_remarks, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("修改备注");
        getUIFragmentHelper().getBoxTitleBar().setRightText("完成", new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Text identical to selectName closes the fragment without a request. For example,
                // "Tom" left as "Tom" finishes, "Tom2" is posted, and "Tom!" only shows the toast.
                if (editText.getText() != null ) {
                    if (editText.getText().toString().equals(selectName)) {
                        finish();
                    } else {
                        if (isValidRemark(editText.getText().toString())) {
                            pendingRemark = editText.getText().toString();
                            // pendingRemark must be set before this call, because onProcess and
                            // onGet read this field rather than the editor.
                            loadDefaultData(1);
                        } else {
                            ToastUtil.showToast(getActivity(), "备注中包含特殊字符，请修改后提交");
                        }
                    }
                }
            }
        });

        clearView = (ImageView) view.findViewById(R.id.edit_text_clear);
        editText = (EditText) view.findViewById(R.id.edit_text_edt);
        // The text is set before the watcher is added, so this initial value fires no callbacks.
        // That is why the clear icon's visibility is set by hand just below.
        editText.setText(selectName);
        if (!TextUtils.isEmpty(selectName)) {
            clearView.setVisibility(View.VISIBLE);
        } else {
            clearView.setVisibility(View.GONE);
        }
        clearView.setOnClickListener(new OnBaseClickListener(){
            @Override
            public void onBaseClick(View v) {
                // Clearing the text triggers onTextChanged, which then hides the clear icon.
                editText.setText("");
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the editor's full current text, not the changed slice, to decide whether
                // the clear icon should show.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
                if (externalWatcher != null) {
                    externalWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

                if (externalWatcher != null) {
                    externalWatcher.beforeTextChanged(s, start, count, after);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (externalWatcher != null) {
                    externalWatcher.afterTextChanged(s);
                }
            }
        });
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Sends the text checked on click, not the current text of the editor, so edits made while
        // the request runs are not sent.
        return new DataAcquirer<BaseObject>().post(OnlineServices.getEditRemarkNameUrl(),
                OnlineServices.buildEditRemarkNameParams(selectId, pendingRemark),
                new BaseObject());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        // Loads the whole remark map only to test whether the key exists. An existing entry is
        // updated; otherwise a new one is saved.
        if (remarksTable.loadAllRemarks().keySet().contains(selectId)) {
            remarksTable.updateRemark(selectId, pendingRemark);
        } else {
            remarksTable.saveRemark(selectId, pendingRemark);
        }
        // StudentEvaluateFragment, named in getFriendsTags, is told to refresh so that the list shows
        // the new remark.
        Bundle args = new Bundle();
        args.putString(StudentEvaluateFragment.BUNDLE_ARG, StudentEvaluateFragment.ARG_REFRESH_STUDENT);
        notifyFriendsDataChange(args);
        // Finishes before handing the result to the base class's onGet.
        finish();
        super.onGet(action, type, result, objects);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arg0) {
        return new Class[] {StudentEvaluateFragment.class};
    }

    // An empty remark is allowed; otherwise only letters, digits and CJK characters
    private boolean isValidRemark(String name) {
        // Empty text passes without reaching the regex, so a remark can be cleared.
        if ("".equals(name)) {
            return true;
        }
        Pattern pattern = Pattern
                .compile("^[a-zA-Z0-9\u4e00-\u9fa5]+$");
        return pattern.matcher(name).matches();
    }
}
