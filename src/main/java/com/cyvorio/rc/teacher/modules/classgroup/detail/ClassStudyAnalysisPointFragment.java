/*
 * Shows how a class did on one knowledge section: question count, average accuracy, average time,
 * city and national comparison rates, and a ring chart of students split into letter bands.
 * onCreateImpl reads the class and section from the arguments, and onViewCreatedImpl wires the
 * views and starts a load. onProcess fetches the section detail, and onGet stores it in
 * statusPoint, fills ratios and colors and feeds the chart. Ending a sector touch leads to
 * updateSectionInfo, which shows that band's tip and a SectionAdapter list of its students read
 * from statusPoint. onFail offers a reload that repeats the same load.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassStatusSpecialPoint;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.CircleChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassStudyAnalysisPointFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Read from the class_info argument; onProcess dereferences it, so the fragment needs that
     * argument to load anything.
     */
    private ClassItem classItem;
    private String sectionId;
    private String sectionName;
    private BoxEmptyView emptyView;
    private TextView titleView;
    private View closeView;
    private TextView assignNumView;
    private TextView averageAccuracyView;
    private TextView consumingTimeView;
    private TextView accuracyCityView;
    private TextView accuracyCountryView;
    private View sectionTipsIconPanel;
    private TextView sectionTipsView;
    private ListView studentListView;
    private View infoView;
    private CircleChart chartView;
    private TextView knowHintView;
    private TextView knowActionView;
    /**
     * Last loaded section detail, set in onGet and read later by updateSectionInfo and
     * SectionAdapter, which both assume a load has succeeded.
     */
    private OnlineClassStatusSpecialPoint statusPoint;
    private String largestSectionKey;
    private DecimalFormat decimalFormat;

    /**
     * Keys must match the band keys returned in studentsByLetter; a key missing here makes
     * computeChartData unbox null and throw.
     */
    public final static Map<String, Integer> colorMap = new HashMap<String, Integer>();
    /**
     * String resources holding each band's tip; updateSectionInfo unboxes tipMap.get(key), so
     * every key the chart reports must appear here.
     */
    public final static Map<String, Integer> tipMap = new HashMap<String, Integer>();

    static {
        colorMap.put("S", R.color.color_chart_s);
        colorMap.put("A", R.color.color_chart_a);
        colorMap.put("B", R.color.color_chart_b);
        colorMap.put("C", R.color.color_chart_c);
        colorMap.put("D", R.color.color_chart_d);
        colorMap.put("E", R.color.color_chart_e);

        tipMap.put("S", R.string.class_detail_status_section_tips_s);
        tipMap.put("A", R.string.class_detail_status_section_tips_a);
        tipMap.put("B", R.string.class_detail_status_section_tips_b);
        tipMap.put("C", R.string.class_detail_status_section_tips_c);
        tipMap.put("D", R.string.class_detail_status_section_tips_d);
        tipMap.put("E", R.string.class_detail_status_section_tips_e);
    }

    /**
     * Filled by computeChartData in the entry order of studentsByLetter, so index i lines up with
     * the i-th key passed to the chart.
     */
    private List<Float> ratios = new ArrayList<Float>();
    /**
     * Resolved color values rather than resource ids, kept index-for-index with ratios.
     */
    private List<Integer> colors= new ArrayList<Integer>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // sectionId and sectionName are read only when class_info is present; otherwise all
            // three stay null.
            if (bundle.containsKey("class_info")) {
                classItem = (ClassItem) bundle.getSerializable("class_info");
                sectionId = bundle.getString("section_id");
                sectionName = bundle.getString("section_name");
            }
        }
        setSlideable(true);
        setEnableScroll(false);
        // The 00 pattern pads to at least two digits, so 5 becomes 05 in formatTime output.
        decimalFormat = new DecimalFormat("00");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_class_detail_status_point, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        emptyView = getUIFragmentHelper().getBoxEmptyView();
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(sectionName);

        closeView = view.findViewById(R.id.close);
        closeView.setOnClickListener(this);

        assignNumView = (TextView) view.findViewById(R.id.assign_num);
        averageAccuracyView = (TextView) view.findViewById(R.id.average_accuracy);
        consumingTimeView = (TextView) view.findViewById(R.id.consuming_time);
        accuracyCityView = (TextView) view.findViewById(R.id.accuracy_city);
        accuracyCountryView = (TextView) view.findViewById(R.id.accuracy_country);

        sectionTipsIconPanel = view.findViewById(R.id.section_tips_icon_panel);
        sectionTipsView = (TextView) view.findViewById(R.id.section_tips);
        studentListView = (ListView) view.findViewById(R.id.student_list);
        infoView = view.findViewById(R.id.info);
        infoView.setOnClickListener(this);

        knowHintView = (TextView) view.findViewById(R.id.know_hint);
        knowActionView = (TextView) view.findViewById(R.id.know_action);

        chartView = (CircleChart) view.findViewById(R.id.chart);
        chartView.setItemSelectListener(new CircleChart.OnItemSelectListener() {
            // Per-listener memory of the last key that passed the filter below.
            private String lastSelected;

            @Override
            public void onItemSelect(String key, boolean selected) {
                // Repeated selection of the same sector is ignored
                if (selected || TextUtils.isEmpty(key) || !key.equals(lastSelected)) {
                    // Records an analytics event for the band letter; keys outside S to E log
                    // nothing but still update lastSelected and redraw.
                    if ("S".equalsIgnoreCase(key)) {
                        UmengUtils.onEvent(UmengUtils.analysisSectorS);
                    } else if ("A".equalsIgnoreCase(key)) {
                        UmengUtils.onEvent(UmengUtils.analysisSectorA);
                    } else if ("B".equalsIgnoreCase(key)) {
                        UmengUtils.onEvent(UmengUtils.analysisSectorB);
                    } else if ("C".equalsIgnoreCase(key)) {
                        UmengUtils.onEvent(UmengUtils.analysisSectorC);
                    } else if ("D".equalsIgnoreCase(key)) {
                        UmengUtils.onEvent(UmengUtils.analysisSectorD);
                    } else if ("E".equalsIgnoreCase(key)) {
                        UmengUtils.onEvent(UmengUtils.analysisSectorE);
                    }

                    lastSelected = key;
                    chartView.invalidate();
                }
            }

            @Override
            public void onItemSelectEnd(final String key, final boolean selected) {
                // Hands the update to UiThreadHandler as a queued runnable, so the view changes
                // run from that handler rather than inside the chart callback.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateSectionInfo(key, selected);
                    }
                });
            }
        });
        // Hidden until onGet has data for it, and stays hidden when no band has any students.
        chartView.setVisibility(View.GONE);

        // Load id 1 starts the fetch; the retry in onFail repeats this same call.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadId,int loadType, Object... extras) {
        // Throws if classItem is null, which happens when the arguments lacked class_info.
        String url = OnlineServices.sectionDetailUrl(classItem.classId, sectionId);
        DataAcquirer<OnlineClassStatusSpecialPoint> acquirer = new DataAcquirer<OnlineClassStatusSpecialPoint>();
        OnlineClassStatusSpecialPoint object = acquirer.get(url, new OnlineClassStatusSpecialPoint());
        return object;
    }

    @Override
    public void onGet(int loadId, int loadType, BaseObject baseObject, Object... extras) {
        super.onGet(loadId, loadType, baseObject, extras);
        if (baseObject instanceof OnlineClassStatusSpecialPoint) {
            statusPoint = (OnlineClassStatusSpecialPoint) baseObject;

            // Must run before setData, which reads the ratios and colors filled here.
            computeChartData();
            if (statusPoint.studentsByLetter.size() > 0) {
                // Keys are passed twice, as labels and as selection keys; keySet and entrySet of
                // the same unchanged map iterate in the same order, so both line up with ratios
                // and colors.
                chartView.setData(statusPoint.studentsByLetter.keySet().toArray(new String[0]),
                        ratios.toArray(new Float[0]),
                        colors.toArray(new Integer[0]),
                        statusPoint.studentsByLetter.keySet().toArray(new String[0]));
                chartView.startAnimation();
                chartView.setVisibility(View.VISIBLE);
            } else {
                knowHintView.setText("暂无知识点分布");
                knowActionView.setVisibility(View.GONE);
            }
            assignNumView.setText(String.valueOf(statusPoint.totalQuestionNum) + "题");
            // Adding 0.5 and then truncating rounds to the nearest percent for non-negative rates:
            // 72.5 gives 73, and 72.4 gives 72.
            averageAccuracyView.setText(String.valueOf((int) (statusPoint.avgRightRate + 0.5)) + "%");
            consumingTimeView.setText(formatTime((int) statusPoint.avgSpendTime));
            // Pattern 00.0 keeps one decimal and at least two integer digits, so 8.36 prints as
            // 08.4.
            accuracyCityView.setText("全市:" + new DecimalFormat("00.0").format(statusPoint.avgCityRightRate) + "%");
            accuracyCountryView.setText("全国:" + new DecimalFormat("00.0").format(statusPoint.avgProvinceRightRate) + "%");
        }
    }

    @Override
    public void onFail(int loadId, int loadType, final BaseObject baseObject, Object... extras) {
        super.onFail(loadId, loadType, baseObject, extras);
        // The retry restarts the load and then hides the empty view itself.
        emptyView.showEmpty(R.drawable.loading_error, "sorry!加载失败", null, "重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDefaultData(1);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    // Fills the chart ratios and colors per section and remembers the section with most students
    private void computeChartData() {
        // total is a float, so each size/total below divides in floating point; for example, sizes
        // 3 and 1 give 0.75 and 0.25.
        float total = 0.0f;
        int largest = 0;
        ratios.clear();
        colors.clear();
        for (Map.Entry<String, List<OnlineClassStatusSpecialPoint.Student>> item : statusPoint.studentsByLetter.entrySet()) {
            total+=item.getValue().size();
            // Strict > keeps the first key in iteration order when two bands tie.
            if (item.getValue().size() > largest) {
                largest = item.getValue().size();
                largestSectionKey = item.getKey();
            }
        }

        // Ratios and colors are appended in the same loop, so their indices stay paired.
        for (Map.Entry<String, List<OnlineClassStatusSpecialPoint.Student>> item : statusPoint.studentsByLetter.entrySet()) {
            ratios.add(item.getValue().size()/total);
            colors.add(getResources().getColor(colorMap.get(item.getKey())));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.info) {
            UmengUtils.onEvent(UmengUtils.analysisLegend);
            View dialogView = View.inflate(getActivity(), R.layout.dialog_class_detail_status_section_info, null);
            // Empty title and button texts with a null listener; the dialog is closed through its
            // own close view, wired just below.
            final CommonDialog dialog = DialogUtils.showViewDialog(getActivity(), dialogView, "" , "" , "", null);
            dialogView.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show(this);
        }
    }

    /**
     * When selected is true the band details are hidden, otherwise they are shown for key; the key
     * must exist in both tipMap and studentsByLetter.
     */
    private void updateSectionInfo(String key, boolean selected) {
        if (selected) {
            sectionTipsIconPanel.setVisibility(View.GONE);
            sectionTipsView.setVisibility(View.GONE);
            studentListView.setVisibility(View.GONE);
        } else {
            sectionTipsIconPanel.setVisibility(View.VISIBLE);
            sectionTipsView.setVisibility(View.VISIBLE);
            studentListView.setVisibility(View.VISIBLE);

            // The tip format takes the band's student count, and Html.fromHtml renders any markup
            // in the formatted string.
            String sectionTipsFormat = getString(tipMap.get(key));
            String sectionTipsStr = String.format(sectionTipsFormat, statusPoint.studentsByLetter.get(key).size());
            sectionTipsView.setText(Html.fromHtml(sectionTipsStr));
            // A new adapter is built for each selection, and each one reloads all remark names
            // from the database in its constructor.
            studentListView.setAdapter(new SectionAdapter(getActivity().getApplicationContext(), key));
        }
    }

    // Formats milliseconds as mm'ss"cc
    private String formatTime(int milliseconds) {
        // Example: 125340 ms gives 125 s and 2 min, with 5 s left over, and 12534 % 100 gives 34
        // hundredths, printed as 02'05"34; minutes above 99 print with more digits.
        int seconds = milliseconds / 1000;
        int minutes = seconds / 60;
        int centseconds = milliseconds / 10 % 100;
        return decimalFormat.format(minutes) +"'"+ decimalFormat.format(seconds % 60) + "\"" + decimalFormat.format(centseconds);
    }
    
    private class SectionAdapter extends BaseAdapter {
        private Context context;
        public String sectionKey;

        /**
         * Remark names keyed by student id, loaded once per adapter in the constructor.
         */
        private Map<String, String> remarkNames;

        public SectionAdapter(Context context, String sectionKey) {
            this.context = context;
            this.sectionKey = sectionKey;
            remarkNames = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
        }
        
        @Override
        public int getCount() {
            // No key means an empty list; otherwise the key must exist in studentsByLetter, or get
            // returns null and size throws.
            if (TextUtils.isEmpty(sectionKey)) {
                return 0;
            }

            return statusPoint.studentsByLetter.get(sectionKey).size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; rows read their student straight from statusPoint by
            // index.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            ViewHolder holder;
            if (v == null) {
                v = View.inflate(context, R.layout.class_detail_status_student_item, null);
                // The holder is tagged on first inflation so recycled rows skip the three
                // findViewById lookups.
                holder = new ViewHolder();
                holder.avatarView = (ImageView) v.findViewById(R.id.head);
                holder.nameView = (TextView) v.findViewById(R.id.name);
                holder.accuracyView = (TextView) v.findViewById(R.id.accuracy);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Guard for a missing key; getCount already returns 0 in that case, so the list
            // requests no rows.
            if (TextUtils.isEmpty(sectionKey)) {
                return v;
            }

            // Row i shows the i-th student of the selected band, in the order the band's list
            // holds them.
            ImageUtil.displayImage(statusPoint.studentsByLetter.get(sectionKey).get(i).headPhoto, holder.avatarView,
                    R.drawable.icon_class_genric);
            String sid = statusPoint.studentsByLetter.get(sectionKey).get(i).studentId;
            // A remark name set by the teacher takes precedence over the student's own name
            if(TextUtils.isEmpty(remarkNames.get(sid))) {
                holder.nameView.setText(statusPoint.studentsByLetter.get(sectionKey).get(i).userName);
            } else {
                holder.nameView.setText(remarkNames.get(sid));
            }
            // Uses the same +0.5 truncation as the page average, so 66.6 shows as 67%.
            holder.accuracyView.setText("" + (int)(statusPoint.studentsByLetter.get(sectionKey).get(i).rightRate + 0.5) + "%");
            return v;
        }

        private class ViewHolder {
            public ImageView avatarView;
            public TextView nameView;
            public TextView accuracyView;
        }
    }
}
