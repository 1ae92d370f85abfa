/*
 * Lets the user add a school by picking a region, typing a name and confirming. The region
 * selector's callback fills both the visible location path and locationCode, and a text watcher on
 * the name enables the confirm button once a location is shown and the name has at least two
 * characters. Confirm calls loadData with action 1. onProcess builds the save-and-match request
 * for that action, and onGet reacts to the reply: it may show an experience toast, opens the
 * match-result screen with the name and location, notifies the listener and closes this screen.
 */
package com.cyvorio.rc.teacher.modules.profile.national;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.beans.NationalPlatformPostSchoolBean;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NationalPlatformAddSchoolFragment extends BaseUIFragment<UIFragmentHelper> {

    private TextView locationText;
    private LinearLayout selectSchoolLayout;
    private TextView confirmButton;
    private EditText schoolNameEdit;

    /*表示添加地域编码*/
    private String locationCode;
    /**
     * This listener is optional; onGet calls it after opening the result screen and before
     * finishing.
     */
    private OnAddSuccessListener addSuccessListener;

    public void setOnAddSuccessListener(OnAddSuccessListener listener) {
        addSuccessListener = listener;
    }

    interface OnAddSuccessListener {
        void onAddSuccess();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_national_platform_add_school, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("添加学校");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        locationText = (TextView) view.findViewById(R.id.tv_school_location);
        selectSchoolLayout = (LinearLayout) view.findViewById(R.id.ll_select_school);
        selectSchoolLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // A new selector is created on every tap and slides in from the bottom.
                        // Its callback is the only place that sets locationText and locationCode.
                        NationalPlatformSelectSchoolFragment schoolFragment = newFragment(
                                getActivity(), NationalPlatformSelectSchoolFragment.class);
                        schoolFragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
                        schoolFragment
                                .setLocationSelectListener(
                                        new NationalPlatformSelectSchoolFragment.OnLocationSelectCompletedListener() {
                                            @Override
                                            public void onLocationSelected(CityItem province,
                                                    CityItem city, CityItem county,
                                                    CityItem school) {
                                                // Each present level adds its name: "/"-separated
                                                // for display and "_"-separated for the code. For
                                                // example, province P, city C and no county give
                                                // "P/C" and "P_C". A null province with a city
                                                // present makes both strings start with a separator.
                                                StringBuffer locationBuffer = new StringBuffer();
                                                StringBuffer locationCodeBuiiffer = new StringBuffer();
                                                if (province != null) {
                                                    locationBuffer.append(province.name);
                                                    locationCodeBuiiffer.append(province.name);
                                                }

                                                if (city != null) {
                                                    locationBuffer.append("/");
                                                    locationBuffer.append(city.name);
                                                    locationCodeBuiiffer.append("_");
                                                    locationCodeBuiiffer.append(city.name);
                                                }

                                                if (county != null) {
                                                    locationBuffer.append("/");
                                                    locationBuffer.append(county.name);
                                                    locationCodeBuiiffer.append("_");
                                                    locationCodeBuiiffer.append(county.name);
                                                }
                                                // Setting locationText does not fire the name
                                                // field's watcher, so the confirm button's state is
                                                // only recomputed on the next edit to the name.
                                                locationText.setText(locationBuffer.toString());
                                                locationCode = locationCodeBuiiffer.toString();
                                            }
                                        });
                        Bundle bundle = new Bundle();
                        // 表示添加/匹配学校
                        bundle.putInt("SELECT_SCHOOL_FROM", 1);
                        schoolFragment.setArguments(bundle);
                        showFragment(schoolFragment);
                    }
                });

        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 表示添加学校
                loadData(1, 1);
            }
        });
        schoolNameEdit = (EditText) view.findViewById(R.id.et_school_name);
        // Any inserted chunk that contains one of the listed ASCII or full-width punctuation
        // characters is dropped entirely, as is a chunk that is exactly one space or one newline.
        // Returning null keeps the input unchanged. For example, pasting "ab!" inserts nothing,
        // while pasting "a b" is kept.
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                    int dstart, int dend) {
                Pattern emoji = Pattern.compile(
                        "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher emojiMatcher = emoji.matcher(source.toString());
                if (emojiMatcher.find() || source.toString().equals(" ") || source.toString()
                        .contentEquals("\n")) {
                    return "";
                }
                return null;
            }
        };
        // The punctuation filter runs first, and the length filter then caps the name at 30
        // characters.
        schoolNameEdit
                .setFilters(new InputFilter[] {emojiFilter, new InputFilter.LengthFilter(30)});
        schoolNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String address = locationText.getText().toString();
                String name = schoolNameEdit.getText().toString();
                // For example, with location "P/C", the name "X" leaves the button disabled and
                // "XY" enables it. With no location chosen, it stays disabled whatever the name.
                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name) && name.length() >= 2) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    public BaseObject onProcess(int action, int i, Object... objects) {
        switch (action) {
            case 1:
                DataAcquirer<NationalPlatformPostSchoolBean> acquirer1 = new DataAcquirer<NationalPlatformPostSchoolBean>();
                // The request sends an empty first argument, the typed name and locationCode,
                // which holds the "_"-joined names and not the "/" display text.
                String url = OnlineServices.getSaveMatchSchoolUrl("", schoolNameEdit.getText().toString(), locationCode);
                return acquirer1.get(url, new NationalPlatformPostSchoolBean());

            default:
                break;
        }
        return super.onProcess(action, i, objects);
    }

    @Override
    public void onGet(int action, int i, BaseObject baseObject, Object... objects) {
        super.onGet(action, i, baseObject, objects);
        NationalPlatformPostSchoolBean schoolBean = (NationalPlatformPostSchoolBean) baseObject;
        // The toast appears only for a positive experience value and is built from the string
        // resource, the number and a fixed suffix. A null bean skips the toast but still continues
        // to the result screen.
        if (schoolBean != null && schoolBean.experience > 0) {
            ToastUtil.showToast(getActivity(),
                    getResources().getString(R.string.achieve_task_tip) + schoolBean.experience
                            + "经验值");
        }
        Bundle bundle = new Bundle();
        // The result screen receives the typed name and the "/" display path under the keys it
        // reads in onViewCreatedImpl.
        bundle.putString("MATCH_SCHOOL_NAME", schoolNameEdit.getText().toString());
        bundle.putString("MATCH_SCHOOL_ADDRESS", locationText.getText().toString());
        showFragment(NationalPlatformMatchResultFragment.class, bundle);
        if (addSuccessListener != null) {
            addSuccessListener.onAddSuccess();
        }
        finish();
    }

    @Override
    public void onFail(int action, int i, BaseObject baseObject, Object... objects) {
        // Failure only defers to the base class, so the user stays on this screen with the entered
        // data.
        super.onFail(action, i, baseObject, objects);
    }
}
