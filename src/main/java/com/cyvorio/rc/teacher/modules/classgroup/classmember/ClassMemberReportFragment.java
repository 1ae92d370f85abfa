/*
 * Lists behaviour records for one student or for the whole class, above a header with positive and
 * negative scores and an animated rate circle, and lets the teacher filter by date and delete
 * records. The arguments read in onCreateViewImpl choose between the member report (select_type 0)
 * and the class report (select_type 2). onProcess builds requests for action 0 (load a page) and
 * action 1 (delete a record). onGet applies their results: page loads set hasMore and, for type 1,
 * fill the header, while deletes drop the record from the adapter. The date dialog and the
 * adapter's delete listener feed dateType and the record to delete back into these loads.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberReportInfos;
import com.cyvorio.rc.teacher.modules.beans.OnlineUserBase;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter.ClassMemberReportAdapter;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassReportDateDialog;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassReportDeleteDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClassMemberReportFragment extends ListFragment<UIFragmentHelper, OnlineClassMemberReportInfos.OnlineClassMemberReportInfo> {

    private TextView positiveView;
    private TextView negativeView;
    private TextView rateView;
    private ProgressCircleView rateCircle;

    private String classId;
    /**
     * Paging cursor sent with report requests: "0" for a fresh load, otherwise the smallest
     * behaviourId already in the list.
     */
    private String lastId;
    private String selectId;
    private String selectName;
    /**
     * 0 requests a single member's report using selectId and 2 the whole-class report; for action
     * 0, any other value falls through to super.onProcess.
     */
    private int selectType;
    /**
     * Date filter index from ClassReportDateDialog, sent as a string in report URLs and handed
     * back to the dialog under select_tag.
     */
    private int dateType = 0;

    /**
     * Scratch copy of the adapter items, sorted only to find the cursor, so the adapter itself is
     * never reordered.
     */
    private List<OnlineClassMemberReportInfos.OnlineClassMemberReportInfo> reportList = new ArrayList<>();
    /**
     * The record being deleted: onProcess stores it for action 1, and onGet removes that same
     * object, so each delete relies on this pairing.
     */
    private OnlineClassMemberReportInfos.OnlineClassMemberReportInfo selectedInfo;

    /**
     * Created in buildListAdapter, then used by onProcess and onGet to read and change the shown
     * items.
     */
    private ClassMemberReportAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        classId = getArguments().getString("class_id");
        selectId = getArguments().getString("select_id");
        selectName = getArguments().getString("select_name");
        selectType = getArguments().getInt("select_type");
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        View headerView = View.inflate(getActivity(), R.layout.layout_class_member_report, null);
        // The score header is added as a list header, so it scrolls together with the records.
        listView.addHeaderView(headerView);
        // An empty name means the whole-class view, which gets a fixed title.
        if (TextUtils.isEmpty(selectName)) {
            getUIFragmentHelper().getBoxTitleBar().setTitle("全班表现报告");
        } else {
            getUIFragmentHelper().getBoxTitleBar().setTitle(selectName);
        }
        getUIFragmentHelper().getBoxTitleBar().setBackImage(R.drawable.class_detail_close);
        getUIFragmentHelper().getBoxTitleBar().setTitleColor(getActivity().getResources().getColor(R.color.black_333333));
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(getActivity().getResources().getColor(R.color.white));
        getUIFragmentHelper().getBoxTitleBar().setRightImage(R.drawable.icon_member_report_date,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengUtils.onEvent(UmengUtils.studentsSelectionWidget);
                        Bundle tagArgs = new Bundle();
                        tagArgs.putInt("select_tag", dateType);
                        ClassReportDateDialog frameDialog = FrameDialog.create(getActivity(),
                                ClassReportDateDialog.class, 0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, tagArgs);
                        frameDialog.setAlign(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        frameDialog.setOnSelectDateClickListener(dateListener);
                        frameDialog.show(ClassMemberReportFragment.this);
                    }
                });

        positiveView = (TextView) headerView.findViewById(R.id.tv_positive);
        negativeView = (TextView) headerView.findViewById(R.id.tv_negative);
        rateView = (TextView) headerView.findViewById(R.id.tv_rate);
        rateCircle = (ProgressCircleView) headerView.findViewById(R.id.pc_rate);

        // Loading starts only after the header views are found, because onGet writes to them.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        if (action == 0 && selectType == 0) {
            lastId = "0";
            // Type 2 continues from the current list. The items are copied and sorted ascending by
            // behaviourId, and the first id becomes lastId: ids 40, 35 and 38 sort to 35, 38, 40
            // and give lastId "35". An empty list keeps "0".
            if (type == 2) {
                reportList.clear();
                reportList.addAll(adapter.getItems());
                Collections.sort(reportList, new Comparator<OnlineClassMemberReportInfos.OnlineClassMemberReportInfo>() {
                    @Override
                    public int compare(OnlineClassMemberReportInfos.OnlineClassMemberReportInfo lhs,
                                       OnlineClassMemberReportInfos.OnlineClassMemberReportInfo rhs) {
                        return lhs.behaviourId - rhs.behaviourId;
                    }
                });
                if (reportList != null && !reportList.isEmpty()) {
                    lastId = reportList.get(0).behaviourId + "";
                }
            }
            String reportUrl = OnlineServices.getMemberReportUrl(classId, selectId, lastId, dateType + "");
            DataAcquirer<OnlineClassMemberReportInfos> acquirer = new DataAcquirer<>();
            return acquirer.get(reportUrl, new OnlineClassMemberReportInfos());
        } else if (action == 0 && selectType == 2) {
            lastId = "0";
            if (type == 2) {
                reportList.clear();
                reportList.addAll(adapter.getItems());
                Collections.sort(reportList, new Comparator<OnlineClassMemberReportInfos.OnlineClassMemberReportInfo>() {
                    @Override
                    public int compare(OnlineClassMemberReportInfos.OnlineClassMemberReportInfo lhs,
                                       OnlineClassMemberReportInfos.OnlineClassMemberReportInfo rhs) {
                        return lhs.behaviourId - rhs.behaviourId;
                    }
                });
                if (reportList != null && !reportList.isEmpty()) {
                    lastId = reportList.get(0).behaviourId + "";
                }
            }
            String reportUrl = OnlineServices.getClassReportUrl(classId, lastId, dateType + "");
            DataAcquirer<OnlineClassMemberReportInfos> acquirer = new DataAcquirer<>();
            return acquirer.get(reportUrl, new OnlineClassMemberReportInfos());
        } else if (action == 1) {
            // objects[0] is the record passed by deleteListener; its behaviourId goes into the
            // POST parameters.
            selectedInfo = (OnlineClassMemberReportInfos.OnlineClassMemberReportInfo) objects[0];
            String deleteUrl = OnlineServices.delStudentTagUrl();
            ArrayList<KeyValuePair> params = OnlineServices.buildStudentTagParams(selectedInfo.behaviourId);
            DataAcquirer<OnlineUserBase> acquirer = new DataAcquirer<OnlineUserBase>();
            return acquirer.post(deleteUrl, params, new OnlineUserBase());
        }
        // Any other action, or action 0 with a select type other than 0 or 2, goes to the parent.
        return super.onProcess(action, type, objects);
    }

    @Override
    public void onGet(int action, int type, BaseObject baseObject, Object... objects) {
        super.onGet(action, type, baseObject, objects);
        if (action == 0) {
            OnlineClassMemberReportInfos infos = (OnlineClassMemberReportInfos) baseObject;
            setHasMore(infos.hasMore);
            // Only type 1 loads update the header; type 2 loads leave it as it is.
            if (type == 1) {
                // The scores are shown as absolute values, so a negativeScore of -12 reads as 12
                // in its label.
                positiveView.setText("积极向上的:" + Math.abs(infos.positiveScore) + "分");
                negativeView.setText("需要修正的:" + Math.abs(infos.negativeScore) + "分");
                int rate = infos.rate;
                // A zero rate is set directly. Any other rate counts up from 0 over 1000 ms: with
                // 75, the circle and the label both climb through the values to 75%.
                if (rate == 0) {
                    rateCircle.setProgress(0);
                    rateView.setText("0%");
                } else {
                    ValueAnimator percentAnimate = ValueAnimator.ofInt(0, rate);
                    percentAnimate.setDuration(1000);
                    percentAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int percent = (int) valueAnimator.getAnimatedValue();
                            rateCircle.setProgress(percent);
                            rateView.setText(percent + "%");
                        }
                    });
                    percentAnimate.start();
                }
            }
        } else if (action == 1) {
            ToastUtil.showToast(getActivity(), "删除成功");
            // The deleted record is taken out of the adapter's own list and redrawn, with no
            // reload.
            adapter.getItems().remove(selectedInfo);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void clearData() {
        // Empties the list by giving the adapter null items, passed through a raw List cast.
        adapter.setItems((List) null);
    }

    @Override
    protected SingleTypeAdapter<OnlineClassMemberReportInfos.OnlineClassMemberReportInfo> buildListAdapter() {
        // The delete listener is wired here, so a delete on any row leads to deleteListener and
        // then to action 1.
        adapter = new ClassMemberReportAdapter(getActivity());
        adapter.setOnDeleteListener(deleteListener);
        return adapter;
    }

    @Override
    public List<OnlineClassMemberReportInfos.OnlineClassMemberReportInfo> parseItems(BaseObject bo) {
        // Only report responses give rows; any other result, such as the delete response, yields
        // null.
        if (bo instanceof OnlineClassMemberReportInfos) {
            return ((OnlineClassMemberReportInfos) bo).reports;
        }
        return null;
    }

    private ClassReportDeleteDialog.OnSelectDeleteClickListener deleteListener = new ClassReportDeleteDialog.OnSelectDeleteClickListener() {
        @Override
        public void onSelectDelete(OnlineClassMemberReportInfos.OnlineClassMemberReportInfo info) {
            UmengUtils.onEvent(UmengUtils.studentsDeleteReward);
            // The record travels as objects[0] to onProcess, which stores it in selectedInfo for
            // the matching onGet.
            loadData(1, 2, info);
        }
    };
    private ClassReportDateDialog.OnSelectDateClickListener dateListener = new ClassReportDateDialog.OnSelectDateClickListener() {
        @Override
        public void onSelectDate(int position) {
            // A new date filter resets the cursor to "0" before reloading, so the new range does
            // not continue from the old list.
            dateType = position;
            lastId = "0";
            loadDefaultData(1);
        }
    };


}
