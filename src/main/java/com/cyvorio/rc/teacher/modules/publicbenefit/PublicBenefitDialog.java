/*
 * A dialog configured through chainable setters and filled in just before it appears. show copies
 * the image URL, a type-dependent title and the detail link's visibility into the view built by
 * onCreateView. Tapping detail opens the URL in WebFragment, and both detail and close dismiss the
 * dialog.
 */
package com.cyvorio.rc.teacher.modules.publicbenefit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 公益版弹框: 加班/建班后点亮的公益星数与公益活动图片, 查看详情打开活动页
 */
public class PublicBenefitDialog extends FrameDialog implements View.OnClickListener {

    /**
     * 4: 加入或创建班级
     */
    private int mType;
    private String mImageUrl;
    private String mDetailUrl;
    private int mJoinedClassCount;
    private View mView;

    /**
     * The setters only store values and return this for chaining. They must be called before show,
     * which reads them once.
     */
    public PublicBenefitDialog setType(int type) {
        mType = type;
        return this;
    }

    public PublicBenefitDialog setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
        return this;
    }

    public PublicBenefitDialog setDetailUrl(String detailUrl) {
        mDetailUrl = detailUrl;
        return this;
    }

    public PublicBenefitDialog setJoinedClassCount(int count) {
        mJoinedClassCount = count;
        return this;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        mView = View.inflate(getActivityIn(), R.layout.dialog_public_benefit, null);
        // The dialog itself handles both clicks and tells them apart by view id in onClick.
        mView.findViewById(R.id.tv_benefit_detail).setOnClickListener(this);
        mView.findViewById(R.id.iv_benefit_close).setOnClickListener(this);
        return mView;
    }

    /**
     * 内容在创建时已建好, 显示前填入各 set 方法给的值
     */
    @Override
    public void show(BaseUIFragment<?> parent) {
        ImageUtil.displayImage(mImageUrl, (ImageView) mView.findViewById(R.id.iv_benefit_image), R.drawable.default_img);
        TextView title = (TextView) mView.findViewById(R.id.tv_benefit_title);
        // Only type 4 rewrites the title, e.g. a count of 3 gives 恭喜你为公益点亮3颗公益星; for other types
        // the title stays as it was.
        if (mType == 4) {
            title.setText("恭喜你为公益点亮" + mJoinedClassCount + "颗公益星");
        }
        // A null or empty detail URL hides the detail button, so the WebFragment branch in onClick
        // is reached only when a URL is set.
        mView.findViewById(R.id.tv_benefit_detail).setVisibility(TextUtils.isEmpty(mDetailUrl) ? View.GONE : View.VISIBLE);
        super.show(parent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_benefit_detail) {
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.WEBURL, mDetailUrl);
            showFragment(WebFragment.class, bundle);
        }
        dismiss();
    }
}
