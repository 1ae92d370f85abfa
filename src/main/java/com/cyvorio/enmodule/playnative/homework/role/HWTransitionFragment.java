/*
 * Shows a short intro before a role-play dialogue. It reads the question info from the fragment
 * arguments, fills in both participants' names, avatars, role line and description, then runs a
 * countdown that ends by finishing the fragment. The countdown is a Handler that reposts itself
 * once a second, and the currentNum and isStartCount fields let it carry on across view
 * recreation. isExchange and whether the partner is a system account decide the side each name
 * appears on and the texts shown. finish also tells an optional listener, which lets the host know
 * the intro is over.
 */
package com.cyvorio.enmodule.playnative.homework.role;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;

@Scene("HWTransitionFragment")
public class HWTransitionFragment extends EnBaseUIFragment {
    public static final String BUNDLE_ARGS_ENQUESTION_INFO = "bundle_args_enquestion_info";
    private EnQuestionInfo enQuestionInfo;
    private IOHandlerService ioHandlerService;

    // 倒计时展示的数字
    private int currentNum = 3;

    // 是否开始倒计时
    private boolean isStartCount = false;

    // 作者头像
    @AttachViewStrId("image_right_avatar")
    ImageView image_right_avatar;

    // 助教头像
    @AttachViewStrId("image_left_avatar")
    ImageView image_left_avatar;

    // 左侧名字
    @AttachViewStrId("text_left_name")
    TextView text_left_name;

    // 右侧名字
    @AttachViewStrId("text_right_name")
    TextView text_right_name;

    // 数字
    @AttachViewStrId("text_num")
    TextView text_num;

    // 描述
    @AttachViewStrId("text_des")
    TextView text_des;

    // 角色
    @AttachViewStrId("text_role")
    TextView text_role;

    // 题干标题
    @AttachViewStrId("text_theme_title")
    TextView text_theme_title;

    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: the message at 0 s shows 3, then 2 at 1 s and 1 at 2 s; at 3 s currentNum is
            // 0, so the else branch finishes. Any other message code also finishes.
            if (msg.what == 1 && currentNum > 0) {
                text_num.setText(currentNum + "");
                currentNum--;
                handler.sendEmptyMessageDelayed(1, 1000L);
            } else {
                finish();
            }
        }
    };


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        ioHandlerService = (IOHandlerService) getSystemService("srv_io_handler");
        // getArguments must not be null; a missing key only leaves enQuestionInfo null, which
        // skips all the text and avatar setup below.
        enQuestionInfo = (EnQuestionInfo) getArguments()
                .getSerializable(HWTransitionFragment.BUNDLE_ARGS_ENQUESTION_INFO);
        return View.inflate(getContext(), R.layout.en_fragment_transition_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("情景对话");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_333333));
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        String strRole = getString(R.string.text_hw_transtion_role);

        if (enQuestionInfo != null) {
            // Both are used without checks, so the info must carry both the author and the
            // partner.
            EnQuestionInfo.UserInfo creator = enQuestionInfo.authorInfo;
            EnQuestionInfo.UserInfo robot = enQuestionInfo.partnerInfo;
            // In exchange mode the role line names the partner, the creator's name goes on the
            // left and the partner's on the right, and a fixed title replaces the theme title.
            if (enQuestionInfo.isExchange) {
                // 反串

                // 角色
                text_role.setText(String.format(strRole, robot.name));
                text_theme_title.setText(R.string.text_hw_transtion_title);
                text_left_name.setText(creator.name);
                text_right_name.setText(robot.name);

                text_des.setText(R.string.text_hw_transtion_exchange);
            } else {
                // Otherwise the creator's name is on the right and the partner's on the left,
                // under the question's own theme title.
                text_role.setText(String.format(strRole, enQuestionInfo.authorInfo.name));
                text_theme_title.setText(enQuestionInfo.themeTitle);
                text_left_name.setText(robot.name);
                text_right_name.setText(creator.name);
                if (robot.isSystem) {
                    // AI助教未匹配
                    text_des.setText(R.string.text_hw_transtion_no_match);
                } else {
                    // 已匹配
                    String strText = getString(R.string.text_hw_transtion_match);
                    text_des.setText(String.format(strText, robot.name));
                }
            }
            // This avatar block runs in both modes: the creator's picture always loads into the
            // right image through a RoundDisplayer, with a default head image resource passed in.
            ImageFetcher.getInstance().loadImage(creator.avatar,
                    new RoundDisplayer(image_right_avatar,
                            getResources().getColor(R.color.white),
                            UIUtils.dip2px(2.0F)),
                    R.drawable.default_headphoto_img);
            // A system partner gets a fixed local head image instead of a network load, matching
            // the unmatched description set above.
            if (robot.isSystem) {
                // AI助教未匹配
                image_left_avatar.setImageResource(R.drawable.icon_english_voice_default_head);
            } else {
                ImageFetcher.getInstance().loadImage(robot.avatar,
                        new RoundDisplayer(image_left_avatar,
                                getResources().getColor(R.color.white),
                                UIUtils.dip2px(2.0F)),
                        R.drawable.default_headphoto_img);
            }
        }
        // 开始倒计时
        if (!isStartCount) {
            isStartCount = true;
            // The first message shows the first number at once; the handler delays each later one
            // itself.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Drops pending ticks so the handler never touches the views of a destroyed layout.
        handler.removeCallbacksAndMessages(null);
        // 视图重建时继续倒计时
        isStartCount = false;
    }

    @Override
    public void finish() {
        // The listener runs after the base finish; it is optional and may never be set.
        super.finish();
        if (mOnFragmentFinshListener != null) {
            mOnFragmentFinshListener.onFinish();
        }
    }

    private OnFragmentFinishListener mOnFragmentFinshListener;

    public void setOnFragmentFinshListener(OnFragmentFinishListener onSkipFragmentFinishListener) {
        this.mOnFragmentFinshListener = onSkipFragmentFinishListener;
    }

    public interface OnFragmentFinishListener {
        void onFinish();
    }
}
