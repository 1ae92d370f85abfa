/*
 * Shows one chat user's profile: the user id arrives in the "im_user_id" argument, and the send
 * button is hidden when that id is the signed-in user's own account id or the stored
 * "easymobUsername" value. loadDefaultData(1) starts the load. onProcess builds a GET request for
 * user-detail-info with that id as seeUserId, and onGet fills the avatar, name and two class lists
 * from the returned OnlineUserDetail. One click listener serves all tappable views: the send
 * button closes the fragment, and the avatar opens a picture preview once a result has arrived.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineUserDetail;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 * 用户详细资料fragment
 *
 */
public class ChatUserDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Holds one row per class the user teaches, added in onGet in list order; hidden when that
     * list is null or empty.
     */
    @AttachViewId(R.id.ll_teach)
    private LinearLayout teachLayout;
    /**
     * Same as teachLayout, but for the classes the user has joined.
     */
    @AttachViewId(R.id.ll_join)
    private LinearLayout joinLayout;
    @AttachViewId(R.id.tv_user_name)
    private TextView userNameView;
    @AttachViewId(R.id.tv_send)
    private TextView sendView;
    @AttachViewId(R.id.iv_user_img)
    private ImageView userImageView;
    @AttachViewId(R.id.rl_user_icon)
    private RelativeLayout userIconLayout;
    /**
     * Injected by service key and read only to get the signed-in user's id for the self check.
     */
    @SystemService("com.knownbox.wb.teacher_login_service")
    private LoginService loginService;

    private final int startIndex = 0;
    private final int endIndex = 1;
    /**
     * Stays null until onGet runs, so the avatar click checks it before opening the preview.
     */
    private OnlineUserDetail userDetail;

    /**
     * Null when the fragment has no arguments; onProcess then sends an empty seeUserId.
     */
    private String chatUserId;

    public ChatUserDetailFragment() {

    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if(getArguments() != null){
            chatUserId = getArguments().getString("im_user_id");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_user_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        Utils.hideSoftInput(getActivity());
        getTitleBar().setTitle("详细资料");
        userIconLayout.setOnClickListener(clickListener);
        // Hides the send button on the user's own profile; an id that matches either the account
        // id or the saved IM username counts as self.
        if(TextUtils.equals(chatUserId, loginService.getCurrentUser().userId) ||
                TextUtils.equals(chatUserId, AppPreferences.getString("easymobUsername", null))){
            sendView.setVisibility(View.GONE);
            // Each visibility change is also passed to VdsAgent, next to the setVisibility call
            // that does the work.
            VdsAgent.onSetViewVisibility(sendView, View.GONE);
        }else{
            sendView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(sendView, View.VISIBLE);
            // The listener is attached only in this branch, so a hidden send button never gets
            // one.
            sendView.setOnClickListener(clickListener);
        }
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadType, int firstPosition, Object... args) {
        // A null id is replaced with "" so the query parameter always has a string value.
        String url = OnlineServices.buildSharkUrl("/xuser/info/user-detail-info",
                new KeyValuePair("seeUserId", chatUserId == null ? "" : chatUserId));
        DataAcquirer<OnlineUserDetail> acquirer = new DataAcquirer<OnlineUserDetail>();
        return acquirer.get(url, new OnlineUserDetail());
    }

    @Override
    public void onGet(int loadType, int firstPosition, BaseObject result, Object... args) {
        super.onGet(loadType, firstPosition, result, args);
        userDetail = (OnlineUserDetail) result;
        // The avatar is drawn rounded at 27dp, with default_img as the fallback image.
        ImageFetcher.getInstance().loadImage(userDetail.headUrl,
                new RoundedBitmapDisplayer(userImageView, UIUtils.dip2px(27), UIUtils.dip2px(27), 0, 1),
                R.drawable.default_img);

        userNameView.setText(userDetail.name);

        // A null list and an empty list are handled alike: the whole teach section is hidden
        // rather than left as an empty block.
        if (userDetail.teachClasses != null && userDetail.teachClasses.size() > 0) {
            for (int i = 0; i < userDetail.teachClasses.size(); i++) {
                OnlineUserDetail.UserDetailClass userDetailClass = userDetail.teachClasses.get(i);
                View classItemView = createClassItemView(0, i, userDetailClass.signUrl, userDetailClass.className, userDetailClass.subject);
                teachLayout.addView(classItemView);
            }
        } else {
            teachLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(teachLayout, View.GONE);
        }

        if (userDetail.joinClasses != null && userDetail.joinClasses.size() > 0) {
            for (int i = 0; i < userDetail.joinClasses.size(); i++) {
                OnlineUserDetail.UserDetailClass userDetailClass = userDetail.joinClasses.get(i);
                View classItemView = createClassItemView(0, i, userDetailClass.signUrl, userDetailClass.className, userDetailClass.subject);
                joinLayout.addView(classItemView);
            }
        } else {
            joinLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(joinLayout, View.GONE);
        }
    }

    /**
     * Inflates one class row, fills in the name and subject, and loads the class image with 5dp
     * rounding and icon_class_default as the fallback. The image gets the shared click listener,
     * whose switch has no case for iv_class_img.
     */
    private View createClassItemView(int type, int position, String signUrl, String className, String subject) {
        View view = View.inflate(getContext(), R.layout.layout_user_detail_class_item, null);
        ImageView classImageView = (ImageView) view.findViewById(R.id.iv_class_img);
        TextView classNameView = (TextView) view.findViewById(R.id.tv_class_name);
        TextView subjectView = (TextView) view.findViewById(R.id.tv_subject);
        classNameView.setText(className);
        subjectView.setText(subject);
        ImageFetcher imageFetcher = ImageFetcher.getInstance();
        imageFetcher.loadImage(signUrl,
                new RoundedBitmapDisplayer(classImageView, UIUtils.dip2px(5), UIUtils.dip2px(5), 0, 1),
                R.drawable.icon_class_default);
        classImageView.setOnClickListener(clickListener);
        return view;
    }

    /**
     * 点击事件的监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){

        // Dispatches on the clicked view's id; ids with no case do nothing.
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()){
                case R.id.tv_send:
                    finish();
                    break;
                case R.id.rl_user_icon:
                    // Before the detail loads there is no headUrl, so a tap on the avatar is
                    // ignored.
                    if (userDetail != null) {
                        getUIFragmentHelper().showPicPreview(false, userDetail.headUrl);
                    }
            }
        }
    };
}
