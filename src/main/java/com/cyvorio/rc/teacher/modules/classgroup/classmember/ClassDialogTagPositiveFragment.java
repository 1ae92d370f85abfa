/*
 * Fragment that shows a three-column grid of tags, fetched with tag type "1", and rates the
 * selected students with the tapped tag. The load, edit and rate flow matches
 * ClassDialogTagNegativeFragment, except that a different analytics event is logged. When the tag
 * list arrives and is not empty, a guide overlay can be shown once. It copies the first tag cell
 * onto a translucent layer with an arrow and hint text, positioned from screen size. The layer is
 * added to the root layout passed through setGuideLayout, and tapping it clears a stored
 * preference flag and removes the layer. setGuideLayout must run before the tag list arrives, or
 * the overlay is built but never attached.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.widget.BaseUIRootLayout;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberRateInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTagInfos;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter.ClassDialogTagAdapter;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

/**
 * 班级成员正面积分标签
 */
public class ClassDialogTagPositiveFragment extends BaseUIFragment<BaseUIFragmentHelper> {

    private RecyclerView tagRecycler;
    private ClassDialogTagAdapter tagAdapter;

    private String selectId;
    private String classId;
    /**
     * Kept as a field because the posted guide runnable reads classTags.get(0) after onGet
     * returns.
     */
    private OnlineClassTagInfos tagInfos;

    /**
     * Host view for the guide overlay; while it is null the overlay is never added.
     */
    private BaseUIRootLayout rootLayout;
    /**
     * Added in pixels to the overlay tag cell's top margin.
     */
    private int guideOffset;

    /**
     * Both values are read only when the guide runnable runs, so calling this any time before that
     * is enough.
     */
    public void setGuideLayout(BaseUIRootLayout rootLayout, int guideOffset) {
        this.rootLayout = rootLayout;
        this.guideOffset = guideOffset;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Both ids must be in the arguments before the view is created; they build the rate URL in
        // onProcess.
        this.selectId = getArguments().getString("select_id");
        this.classId = getArguments().getString("class_id");
        return View.inflate(getActivity(), R.layout.layout_class_dialog_tag_positive_or_negative, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        tagRecycler = (RecyclerView) view.findViewById(R.id.rv_tag);
        tagRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        tagAdapter = new ClassDialogTagAdapter(getActivity());
        tagRecycler.setAdapter(tagAdapter);
        tagRecycler.setItemAnimator(new DefaultItemAnimator());
        tagRecycler.addItemDecoration(new GridDividerItemDecoration());
        tagAdapter.setOnTagClickListener(tagClickListener);

        // Type 1 loads the tag list with subType 1; onFriendsDataChange reloads it with subType 2.
        loadData(1, 1);
    }

    private ClassDialogTagAdapter.OnTagClickListener tagClickListener = new ClassDialogTagAdapter.OnTagClickListener() {
        @Override
        public void onTagClick(OnlineClassTagInfos.ClassTagInfo classTagInfo, int operation) {
            if (operation == 2) {
                Bundle args = new Bundle();
                args.putInt("from", 2);
                // tag_type 1 matches the "1" used for this grid's tag request.
                args.putInt("tag_type", 1);
                args.putSerializable("class_tag_info", classTagInfo);
                ClassEditTagDetailFragment tagDetailFragment = ClassEditTagDetailFragment.newFragment(getActivity(), ClassEditTagDetailFragment.class);
                tagDetailFragment.setArguments(args);
                showFragment(tagDetailFragment);
            } else {
                UmengUtils.onEvent(UmengUtils.studentsSelectSomeRewardSubmit);
                // The tag id becomes param[0], which onProcess casts to String for the rate URL.
                loadData(2, 2, classTagInfo.tagId);
            }
        }
    };

    @Override
    public BaseObject onProcess(int type, int subType, Object... param) {
        if (type == 1) {
            String url = OnlineServices.teacherTagsUrl("1");
            return new DataAcquirer<OnlineClassTagInfos>()
                    .get(url, new OnlineClassTagInfos());
        } else if (type == 2) {
            String url = OnlineServices.rateStudentUrl(classId, selectId, (String) param[0]);
            return new DataAcquirer<OnlineClassMemberRateInfo>()
                    .get(url, new OnlineClassMemberRateInfo());
        }
        return null;
    }

    @Override
    public void onGet(int type, int subType, BaseObject obj, Object... param) {
        showContent();
        if (type == 1) {
            // Stored so showGuide's runnable can read the first tag.
            tagInfos = (OnlineClassTagInfos) obj;
            tagAdapter.setTags(tagInfos.classTags);
            // 展示第一次引导
            if (tagInfos.classTags != null && !tagInfos.classTags.isEmpty()) {
                showGuide();
            }
        } else if (type == 2) {
            OnlineClassMemberRateInfo rateInfo = (OnlineClassMemberRateInfo) obj;
            Bundle args = new Bundle(getArguments());
            args.putString("bundle_arg", "select_student_ids");
            args.putString("select_id", this.selectId);
            args.putBoolean("no_binding_students", rateInfo.isUnbind);
            args.putString("no_binding_students_name", rateInfo.unbindStudentName);
            args.putSerializable("activity_progress", rateInfo.progressInfo);
            notifyFriendsDataChange(args);
            ToastUtil.showToast(getActivity(), "评分添加成功", true);
        }
    }

    /**
     * 首次进入时展示积分标签引导
     */
    private void showGuide() {
        // Defaults to true, so the guide keeps appearing on tag loads until the overlay is tapped
        // and the flag is stored as false.
        final boolean show = PreferencesController
                .getBoolean("frist_member_point_guide", true);

        if (show) {
            // The work is posted instead of run inline; if the grid still has no laid-out child
            // when it runs, it returns without showing anything.
            UiThreadHandler.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tagRecycler.getChildCount() < 1) {
                        return;
                    }
                    // Only this first cell's measured height is used, so the copied cell matches
                    // the real row height.
                    View view = tagRecycler.getChildAt(0);
                    // Index 0 of the data corresponds to child 0 above.
                    final OnlineClassTagInfos.ClassTagInfo tagInfo = tagInfos.classTags.get(0);

                    final View tagItem = View.inflate(getActivity(), R.layout.layout_class_dialog_tag_item, null);

                    final ImageView iv_tag_image = (ImageView) tagItem.findViewById(R.id.iv_tag_image);
                    final TextView tv_tag_point = (TextView) tagItem.findViewById(R.id.tv_tag_point);
                    final TextView tv_tag_name = (TextView) tagItem.findViewById(R.id.tv_tag_name);

                    tv_tag_name.setText(tagInfo.tagName);

                    // One of three backgrounds is chosen by the score's sign: zero, positive or
                    // negative.
                    if (tagInfo.tagScore == 0) {
                        tv_tag_point.setBackgroundResource(R.drawable.bg_circle_10_c1c1c1_stroke_1);
                    } else if (tagInfo.tagScore > 0) {
                        tv_tag_point.setBackgroundResource(R.drawable.bg_circle_10_00b0ff_stroke_1);
                    } else {
                        tv_tag_point.setBackgroundResource(R.drawable.bg_circle_10_ff6666_stroke_1);
                    }
                    // Appending "" turns the int into a String; setText(int) would treat the score
                    // as a resource id.
                    tv_tag_point.setText(tagInfo.tagScore + "");
                    ImageUtil.displayImage(tagInfo.tagIcon, iv_tag_image, R.drawable.default_headphoto_img);

                    tagItem.setBackgroundColor(getResources().getColor(R.color.white));

                    // Full-size vertical layer with a translucent background that holds the copied
                    // cell, the arrow and the hint.
                    final LinearLayout guideLayout = new LinearLayout(getActivity());
                    guideLayout.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                    guideLayout.setOrientation(LinearLayout.VERTICAL);
                    guideLayout.setBackgroundColor(getResources().getColor(R.color.color_black_40));

                    // Cell width is the screen width minus 20dp on each side, split into 3
                    // columns; if dip2px(20) is 60 on a 1080-px screen, w = (1080 - 120) / 3 =
                    // 320.
                    int w = (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(20) * 2) / 3;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, view.getMeasuredHeight());
                    // With a density of 3 and a 1920-px height, this gives (1920 - 75 - 1410) / 2
                    // = 217 (integer division), plus 150, plus guideOffset.
                    params.topMargin = (UIUtils.getScreenHeight(getActivity()) - UIUtils.dip2px(25) - UIUtils.dip2px(70 + 400)) / 2 + UIUtils.dip2px(50) + guideOffset;
                    // The 20dp left margin matches the side padding subtracted in the width
                    // calculation.
                    params.leftMargin = UIUtils.dip2px(20);
                    guideLayout.addView(tagItem, params);

                    ImageView guideArrow = new ImageView(getActivity());
                    guideArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_guide_arrow));
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = UIUtils.dip2px(20);
                    guideLayout.addView(guideArrow, lp);

                    TextView guide = new TextView(getActivity());
                    guide.setText("选择表现,不同表现有不同的分数点\n点击完成,也会同步给家长");
                    guide.setTextColor(getResources().getColor(R.color.white));
                    guide.setTextSize(14);
                    guide.setPadding(UIUtils.dip2px(20), 0, 0, 0);
                    guideLayout.addView(guide);

                    // A tap anywhere on the layer dismisses it.
                    guideLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Storing false stops showGuide from building the overlay on later tag
                            // loads.
                            PreferencesController.putBoolean("frist_member_point_guide", false);

                            if (rootLayout != null) {
                                rootLayout.removeView(guideLayout);
                            }
                        }
                    });

                    // Without a root layout the overlay stays detached, and the flag can only be
                    // cleared by a tap on it.
                    if (rootLayout != null) {
                        rootLayout.addView(guideLayout);
                    }
                }
            });
        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // The same three friend ids as the negative-tag fragment, so a rating from either page
        // reaches the same friends.
        return new String[]{"ClassMember", "StudentEvaluate", "ClassMemberMarkPointDialog"};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // Any friend change reloads the tags, which can run showGuide again while the flag is
        // still true.
        loadData(1, 2);
    }

}
