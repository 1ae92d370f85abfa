/*
 * Lets a logged-in user change their password, with three masked inputs (old, new, confirm) and a
 * "保存" title-bar action. submitNewPassword checks the inputs on the UI side and stops at the first
 * failure, shaking that field and showing a toast. When every check passes it calls
 * loadDefaultData(0), and the overridden callbacks handle the request: onPreAction disables the
 * save button, onProcess posts both passwords DES-encrypted and Base64-encoded, onGet stores the
 * returned token on currentUser and in UserTable, and onFail shows the error and re-enables
 * saving.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import cn.cyvorio.scanthing.utils.EncryptUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import org.apache.commons.codec.binary.Base64;

/**
 * 修改密码
 */
public class ModifyPasswordFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * The three inputs get the same setup in onViewCreatedImpl, and submitNewPassword and
     * onProcess read their text directly.
     */
    private ClearableEditText oldPasswordEdit;
    private ClearableEditText newPasswordEdit;
    private ClearableEditText confirmPasswordEdit;

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };
    /**
     * Set in onCreateImpl. onGet writes the new token into this object and uses its userId to pick
     * the database row, so it must be non-null by the time a request succeeds.
     */
    private UserItem currentUser;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The user's record is captured once, at creation, rather than re-read when the save
        // succeeds.
        setSlideable(true);
        currentUser = Utils.getCurrentUser();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_modifypsd, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("修改密码");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // The right-hand title text acts as the save button. onPreAction disables it and onFail
        // enables it again.
        getUIFragmentHelper().getBoxTitleBar().setRightText("保存", new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                submitNewPassword();
            }
        });

        oldPasswordEdit = (ClearableEditText) view.findViewById(R.id.now_password_edit);
        oldPasswordEdit.setBackgroundColor(Color.WHITE);
        oldPasswordEdit.setHint("原密码");
        // Limits input to ASCII digits and letters, so symbols and spaces can't be typed. Together
        // with setMaxLength(20) this caps what the later format checks ever see.
        oldPasswordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPasswordEdit.addTextChangedListener(passwordWatcher);
        oldPasswordEdit.setMaxLength(20);

        newPasswordEdit = (ClearableEditText) view.findViewById(R.id.new_password_edit);
        newPasswordEdit.setBackgroundColor(Color.WHITE);
        newPasswordEdit.setHint("新密码:6-20位且含有数字、字母");
        newPasswordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdit.addTextChangedListener(passwordWatcher);
        newPasswordEdit.setMaxLength(20);

        confirmPasswordEdit = (ClearableEditText) view.findViewById(R.id.second_new_password_edit);
        confirmPasswordEdit.setBackgroundColor(Color.WHITE);
        confirmPasswordEdit.setHint("再次输入新密码");
        confirmPasswordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEdit.addTextChangedListener(passwordWatcher);
        confirmPasswordEdit.setMaxLength(20);
        // Runs on every focus change of the confirm field, whether gaining or losing, and checks
        // the new-password field rather than the confirm field. It only gives early feedback and
        // does not block anything, because submitNewPassword repeats the same checks.
        confirmPasswordEdit.setOnFocusChangedListener(new ClearableEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                String pswNew = newPasswordEdit.getText();
                if (TextUtils.isEmpty(pswNew)) {
                    // The shake and toast are posted to the UI thread instead of run inline.
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AnimUtils.shakeView(newPasswordEdit);
                            ToastUtil.showToast(getActivity(), "请输入新密码");
                        }
                    });
                    return;
                }

                if (!StringUtils.isValidNewPassword(pswNew)) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AnimUtils.shakeView(newPasswordEdit);
                            ToastUtil.showToast(getActivity(), "请输入6-20位含有数字、字母的新密码");
                        }
                    });
                    return;
                }
            }
        });
    }

    /**
     * Runs the checks in a fixed order and reports only the first failure: empty old, empty new,
     * empty confirm, then old against isValidPassword, new and confirm against isValidNewPassword,
     * and finally equality. For example, with old "abc123", new "abc1234" and confirm "abc1235",
     * every field is filled and well-formed, so the mismatch check is the one that fires. The
     * values read here are not passed on, because onProcess reads the fields again.
     */
    private void submitNewPassword() {
        final String pswOld = oldPasswordEdit.getText();
        final String pswNew = newPasswordEdit.getText();
        final String pswConfirm = confirmPasswordEdit.getText();
        if (TextUtils.isEmpty(pswOld)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(oldPasswordEdit);
                    ToastUtil.showToast(getActivity(), "请输入原密码");
                }
            });
            return;
        }

        if (TextUtils.isEmpty(pswNew)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(newPasswordEdit);
                    ToastUtil.showToast(getActivity(), "请输入新密码");
                }
            });
            return;
        }

        if (TextUtils.isEmpty(pswConfirm)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(confirmPasswordEdit);
                    ToastUtil.showToast(getActivity(), "请再次输入新密码");
                }
            });
            return;
        }

        // The old password uses isValidPassword, a different rule from the new-password check
        // below.
        if (!StringUtils.isValidPassword(pswOld)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(oldPasswordEdit);
                    ToastUtil.showToast(getActivity(), "原密码不符合规则，请重新输入");
                }
            });
            return;
        }

        if (!StringUtils.isValidNewPassword(pswNew)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(newPasswordEdit);
                    ToastUtil.showToast(getActivity(), "请输入6-20位含有数字、字母的新密码");
                }
            });
            return;
        }

        if (!StringUtils.isValidNewPassword(pswConfirm)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(confirmPasswordEdit);
                    ToastUtil.showToast(getActivity(), "请输入6-20位含有数字、字母的新密码");
                }
            });
            return;
        }

        // Both fields are shaken because the mismatch can't be blamed on either one.
        if (!pswNew.equals(pswConfirm)) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(newPasswordEdit);
                    AnimUtils.shakeView(confirmPasswordEdit);
                    ToastUtil.showToast(getActivity(), "两次输入密码不一致，请重新输入");
                }
            });
            return;
        }

        // The keyboard is hidden before loading starts, and nothing after this point re-checks the
        // input.
        UIUtils.hideInputMethod(getActivity());
        loadDefaultData(0);
    }

    /**
     * Disabling the save text stops further taps from starting another request until onFail turns
     * it back on. On success the fragment finishes instead.
     */
    @Override
    public void onPreAction(int what, int type) {
        super.onPreAction(what, type);
        UmengUtils.onEvent(UmengUtils.profileSettingsModifypsd);
        getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(false);
    }

    /**
     * Reads the old and new fields again at this point rather than using params. Each value goes
     * through EncryptUtils.desEncrypt, then Base64, then becomes a String, and both are posted
     * together to the modify-password URL. The parsed OnlineLoginInfo is returned as the result.
     */
    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        String oldPwd = new String(Base64.encodeBase64(EncryptUtils.desEncrypt(oldPasswordEdit.getText())));
        String newPwd = new String(Base64.encodeBase64(EncryptUtils.desEncrypt(newPasswordEdit.getText())));
        DataAcquirer<OnlineLoginInfo> acquirer = new DataAcquirer<>();
        String url = OnlineServices.getModifyPasswordUrl();
        OnlineLoginInfo loginInfo = acquirer.post(url, OnlineServices.modifyPasswordParams(oldPwd, newPwd), new OnlineLoginInfo());
        return loginInfo;
    }

    /**
     * Runs only for an OnlineLoginInfo result. The token from loginInfo.userItem replaces
     * currentUser's token, and that object is written back to the row whose USERID matches.
     */
    @Override
    public void onGet(int what, int type, BaseObject result) {
        super.onGet(what, type, result);
        if (result != null && result instanceof OnlineLoginInfo) {
            OnlineLoginInfo loginInfo = (OnlineLoginInfo) result;
            currentUser.token = loginInfo.userItem.token;
            long count = DataBaseManager.getInstance().getTable(UserTable.class).update(currentUser,
                    "USERID = ?",
                    new String[]{currentUser.userId});
            // An update count of -1 leaves the screen open with no toast, so the success message
            // and finish() happen only after the local write is accepted.
            if (count != -1) {
                ToastUtil.showToast(getActivity(), "修改成功");
                finish();
            }
        }
    }

    /**
     * Builds the message through ErrorManager from the raw response and its error description. It
     * then restores the content view and re-enables the save button that onPreAction disabled, so
     * the user can try again.
     */
    @Override
    public void onFail(int what, int type, BaseObject result) {
        super.onFail(what, type, result);
        String errorContent = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), errorContent);
        showContent();
        getUIFragmentHelper().getBoxTitleBar().setRightTextEnable(true);
    }
}
