/*
 * Asks for a mail address and posts a request to export a homework's match results to it, then
 * switches to a success panel. The export button works in two modes: while the mail panel is
 * visible it validates the input, stores it in exportMail and starts a load whose onProcess posts
 * homeworkId and exportMail as JSON. When onGet sees an available result it hides the mail panel,
 * shows the address, relabels the button and saves the address in preferences, after which the
 * button only closes the screen. The saved address fills the input on the next visit.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MathMatchExportFragment extends BaseUIFragment<UIFragmentHelper> {

    private View mailLayout;
    private View successLayout;
    private EditText mailInput;
    private TextView successMailText;
    private TextView exportButton;
    private ImageView closeButton;
    private String homeworkId;
    /**
     * Set only when the button is tapped with a valid address, and read by both onProcess and
     * onGet.
     */
    private String exportMail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        this.setTitleStyle(1);
        // getArguments() must be non-null here, so the fragment has to be created with arguments
        // carrying homework_id.
        homeworkId = getArguments().getString("homework_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_math_match_export, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Keeps the keyboard hidden at first, and pans the window rather than resizing it when the
        // keyboard opens, so the input box stays in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mailLayout = view.findViewById(R.id.export_mail);
        successLayout = view.findViewById(R.id.export_success);
        mailInput = (EditText) view.findViewById(R.id.edit_export_mail);
        successMailText = (TextView) view.findViewById(R.id.export_success_mail);
        exportButton = (TextView) view.findViewById(R.id.export_button);
        closeButton = (ImageView) view.findViewById(R.id.close);
        exportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The mail panel's visibility doubles as the screen state: visible means nothing
                // has been exported yet, gone means onGet has already shown the success panel.
                if (mailLayout.getVisibility() == View.VISIBLE) {
                    // An empty input, or one that StringUtils.isEmail rejects, stops here with a
                    // toast and sends nothing.
                    if (TextUtils.isEmpty(mailInput.getText().toString())) {
                        ToastUtils.showLongToast(getActivity(), "请输入邮箱地址！");
                        return;
                    } else if (!StringUtils.isEmail(mailInput.getText().toString())) {
                        ToastUtils.showLongToast(getActivity(), "请输入正确的邮箱地址！");
                        return;
                    }
                    exportMail = mailInput.getText().toString();
                    loadDefaultData(2);
                } else {
                    finish();
                }
            }
        });

        // Prefills the box with the address saved after the last successful export; if none was
        // saved the box stays empty.
        if (!TextUtils.isEmpty(AppPreferences.getString("prefs_export_mail", null))) {
            mailInput.setText(AppPreferences.getString("prefs_export_mail", null));
        }

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public BaseObject onProcess(int what, int arg1, Object... params) {
        super.onProcess(what, arg1, params);
        // Body fields are homeworkId and mailAddress; a JSONException only prints and leaves out
        // the key that failed.
        String url = OnlineServices.getMatchResultExportUrl();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("homeworkId", homeworkId);
            // The address is taken from the box when the button is tapped, so edits made after
            // that do not change what is sent.
            jsonObject.put("mailAddress", exportMail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new DataAcquirer<BaseObject>().post(url, jsonObject.toString(), new BaseObject());
    }

    @Override
    public void onGet(int what, int arg1, BaseObject baseObject, Object... params) {
        super.onGet(what, arg1, baseObject, params);

        // Only an available result switches panels and stores the address, so on any other result
        // the mail panel stays and the button can be tapped again.
        if (baseObject.isAvailable()) {
            mailLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            successMailText.setText(exportMail);
            exportButton.setText("完成");
            closeButton.setImageResource(R.drawable.class_detail_close);
            // Saved only after success, so the prefill always holds the last address that went
            // through.
            AppPreferences.setValue("prefs_export_mail", exportMail);
        }
    }
}
