/*
 * Shows a reward dialog that places the current user's round-cropped head photo inside one of two
 * milestone frames and asks whether to use that frame. The answer goes back through
 * UsePhotoFrameListener. The frame key comes from the fragment arguments when present, otherwise
 * from a stored preference, and it selects either a static frame image or a Lottie-animated frame.
 * Both buttons report the choice and then close the dialog, and both destroy callbacks stop the
 * animation views.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.EnUIFragmentHelper;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.xutils.Utils;

public class BenefitHeadPhotoDialog extends BaseUIFragment<EnUIFragmentHelper> implements View.OnClickListener{
    /**
     * Callback for the two buttons: true for the use button, false for the no-use button. It is
     * optional; with none set, either button only closes the dialog.
     */
    public interface UsePhotoFrameListener {
        void onChoice(boolean use);
    }

    private String frameName;
    private UsePhotoFrameListener listener;
    private LottieAnimationView frame1000Anim;
    private LottieAnimationView glowAnim;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Arguments take precedence: a fragment created with arguments never reads the preference,
        // even when the "frame" entry in them is missing and frameName ends up null.
        if (getArguments() != null) {
            frameName = getArguments().getString("frame");
        }else{
            frameName = AppPreferences.getString("key_welfare_head_frame", null);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.dialog_benefit_head_photo_reward, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ImageView ivHeadPhoto = view.findViewById(R.id.head_photo);
        ImageView ivHeadPhotoFrame100 = view.findViewById(R.id.head_photo_frame_100);
        frame1000Anim = view.findViewById(R.id.head_photo_frame_1000);
        glowAnim = view.findViewById(R.id.id_anmi_guang);
        TextView descView = view.findViewById(R.id.desc);
        view.findViewById(R.id.no_use).setOnClickListener(this);
        view.findViewById(R.id.use).setOnClickListener(this);

        UserItem item = Utils.getCurrentUser();
        // The photo loads only for a current user with a non-empty photo URL; otherwise the
        // layout's default image stays.
        if (item != null && !TextUtils.isEmpty(item.headPhoto)) {
            ImageFetcher.getInstance().loadImage(item.headPhoto, new RoundDisplayer(ivHeadPhoto), 0);
        }

        // Only the exact keys "frame_100" and "frame_1000" change the view. Any other key, or a
        // null or empty one, leaves both frames hidden and the description at its layout text.
        if (!TextUtils.isEmpty(frameName)) {
            if(TextUtils.equals("frame_100", frameName)){
                ivHeadPhotoFrame100.setVisibility(View.VISIBLE);
                descView.setText("累计捐赠100颗公益星啦");
            }else if(TextUtils.equals("frame_1000", frameName)){
                frame1000Anim.setVisibility(View.VISIBLE);
                frame1000Anim.playAnimation();
                descView.setText("累计捐赠1000颗公益星啦");
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.no_use) {
            if (listener != null) {
                listener.onChoice(false);
            }
            // finish() runs after the callback, so the choice is reported before the dialog
            // closes.
            finish();
        } else if (view.getId() == R.id.use) {
            if (listener != null) {
                listener.onChoice(true);
            }
            finish();
        }
    }

    public void setListener(UsePhotoFrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Whichever of this method and onDestroyViewImpl runs first releases glowAnim and nulls
        // the field, so the second call finds null and skips it.
        if (glowAnim != null) {
            glowAnim.cancelAnimation();
            glowAnim.destroyDrawingCache();
            glowAnim = null;
        }
        // The 1000 animation is released and nulled only while it is visible and still running; in
        // any other state the field is kept and nothing is cancelled.
        if (frame1000Anim != null && frame1000Anim.getVisibility() == View.VISIBLE && frame1000Anim.isAnimating()) {
            frame1000Anim.cancelAnimation();
            frame1000Anim.destroyDrawingCache();
            frame1000Anim = null;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (glowAnim != null) {
            glowAnim.cancelAnimation();
            glowAnim.destroyDrawingCache();
            glowAnim = null;
        }
        if (frame1000Anim != null && frame1000Anim.getVisibility() == View.VISIBLE && frame1000Anim.isAnimating()) {
            frame1000Anim.cancelAnimation();
            frame1000Anim.destroyDrawingCache();
            frame1000Anim = null;
        }
    }
}
