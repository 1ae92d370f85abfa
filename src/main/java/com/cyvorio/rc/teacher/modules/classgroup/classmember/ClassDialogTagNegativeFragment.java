/*
 * Fragment that shows a three-column grid of tags, fetched with tag type "2", and rates the
 * selected students with whichever tag is tapped. loadData's first argument picks the branch in
 * onProcess, which builds the request, and in onGet, which applies the result: type 1 is the tag
 * list and type 2 is a rating. A tap with operation 2 opens ClassEditTagDetailFragment for that
 * tag. Any other tap sends a rating carrying the tag id. After a rating succeeds, the arguments
 * and the rating result go to the friend pages from getFriendIds, and any friend change reloads
 * the tag list.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberRateInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTagInfos;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter.ClassDialogTagAdapter;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

public class ClassDialogTagNegativeFragment extends BaseUIFragment<BaseUIFragmentHelper> {

    private RecyclerView tagRecycler;
    private ClassDialogTagAdapter tagAdapter;

    private String selectId;
    private String classId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Both ids are read from the arguments here, so arguments must be set before the view is
        // created; they later build the rate URL in onProcess.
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

        // Type 1 requests the tag list with subType 1; onFriendsDataChange reloads the same list
        // with subType 2.
        loadData(1, 1);
    }

    private ClassDialogTagAdapter.OnTagClickListener tagClickListener = new ClassDialogTagAdapter.OnTagClickListener() {
        @Override
        public void onTagClick(OnlineClassTagInfos.ClassTagInfo classTagInfo, int operation) {
            if (operation == 2) {
                Bundle args = new Bundle();
                args.putInt("from", 2);
                // tag_type 2 matches the "2" used to request this grid's tags in onProcess.
                args.putInt("tag_type", 2);
                args.putSerializable("class_tag_info", classTagInfo);
                ClassEditTagDetailFragment tagDetailFragment = ClassEditTagDetailFragment.newFragment(getActivity(), ClassEditTagDetailFragment.class);
                tagDetailFragment.setArguments(args);
                showFragment(tagDetailFragment);
            } else {
                // Both events are logged for every rating tap.
                UmengUtils.onEvent(UmengUtils.studentsClickAllSubmit);
                UmengUtils.onEvent(UmengUtils.studentsClickOneSubmit);
                // The tag id travels as param[0] and is cast back to String in onProcess.
                loadData(2, 2, classTagInfo.tagId);
            }
        }
    };

    @Override
    public BaseObject onProcess(int type, int subType, Object... param) {
        if (type == 1) {
            String url = OnlineServices.teacherTagsUrl("2");
            return new DataAcquirer<OnlineClassTagInfos>()
                    .get(url, new OnlineClassTagInfos());
        } else if (type == 2) {
            String url = OnlineServices.rateStudentUrl(classId, selectId, (String) param[0]);
            return new DataAcquirer<OnlineClassMemberRateInfo>()
                    .get(url, new OnlineClassMemberRateInfo());
        }
        // Any type other than 1 or 2 produces no request.
        return null;
    }

    @Override
    public void onGet(int type, int subType, BaseObject obj, Object... param) {
        // The content view is shown before branching, so it appears for both result types.
        showContent();
        if (type == 1) {
            OnlineClassTagInfos tagInfos = (OnlineClassTagInfos) obj;
            tagAdapter.setTags(tagInfos.classTags);
        } else if (type == 2) {
            OnlineClassMemberRateInfo rateInfo = (OnlineClassMemberRateInfo) obj;
            // A copy of the arguments is made so the added keys don't change this fragment's own
            // arguments; class_id and the other original keys carry over to the friends.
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

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // The same three friend ids are used for both sending and receiving data changes.
        return new String[]{"ClassMember", "StudentEvaluate", "ClassMemberMarkPointDialog"};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        loadData(1, 2);
    }

}
