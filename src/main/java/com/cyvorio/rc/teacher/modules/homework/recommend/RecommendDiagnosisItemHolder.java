/*
 * Binds a diagnosis card in the recommended-homework list. It shows the class name, with an expand
 * arrow when several classes exist. Depending on the diagnosis state, it then shows either a
 * prompt to post homework or the unit, score, ranking text and a list of weak points. View
 * references are looked up once in the constructor and reused on every bind, so each branch sets
 * visibility on both of its alternatives. Clicks on the class name and on the info area go to the
 * listener from setOnItemClickListener, with the position, an action code and the bound info; the
 * listener is read at click time.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendDiagnosisInfo;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;

public class RecommendDiagnosisItemHolder extends BaseRecommendHomeworkHolder {

    /**
     * Kept to build the weak-point rows and the text views that are created at bind time.
     */
    private Context context;

    private TextView unitText;
    private TextView scoreText;
    private TextView overDescText;
    /**
     * Receives the same value as the score text and draws it as circular progress.
     */
    ProgressCircleView progressView;
    private LinearLayout weakLayout;
    private View noWeakView;

    private TextView classNameText;
    private ImageView arrowView;

    private View itemInfoView;
    private View hintHomeworkView;
    private View hintPostHomeworkView;

    /**
     * Passed to the listener as the anchor when the class name is clicked, in place of the clicked
     * view itself.
     */
    private View popAnchorView;

    /**
     * Null until setOnItemClickListener is called; each click checks it before forwarding.
     */
    private MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener;

    public RecommendDiagnosisItemHolder(Context context, View itemView) {
        super(itemView);

        this.context = context;

        unitText = (TextView) itemView.findViewById(R.id.unit);
        scoreText = (TextView) itemView.findViewById(R.id.score);

        progressView = (ProgressCircleView) itemView.findViewById(R.id.progress);

        weakLayout = (LinearLayout) itemView.findViewById(R.id.weak);
        noWeakView = itemView.findViewById(R.id.no_weak);

        classNameText = (TextView) itemView.findViewById(R.id.class_name);
        arrowView = (ImageView) itemView.findViewById(R.id.arrow);

        overDescText = (TextView) itemView.findViewById(R.id.over_desc);

        itemInfoView = itemView.findViewById(R.id.item_info);
        hintHomeworkView = itemView.findViewById(R.id.hint_homework);
        hintPostHomeworkView = itemView.findViewById(R.id.hint_post_homework);

        popAnchorView = itemView.findViewById(R.id.pop_anchor);
    }

    @Override
    public void bindExtra(BaseRecommendHomeworkInfo data, int position) {
        RecommendDiagnosisInfo info = (RecommendDiagnosisInfo) data;
        if (info != null) {
            if (info.expanded) {
                arrowView.setImageResource(R.drawable.icon_arrow_class_list_up);
            } else {
                arrowView.setImageResource(R.drawable.icon_arrow_class_list_down);
            }
        }
    }

    @Override
    void bindInfo(BaseRecommendHomeworkInfo data, final int position) {
        // The cast assumes this holder only gets RecommendDiagnosisInfo items; info.classes must
        // be non-null below, because its size is read without a check.
        final RecommendDiagnosisInfo info = (RecommendDiagnosisInfo) data;
        if (info != null) {
            if (info.classInfo != null) {
                classNameText.setText(info.classInfo.className);
            } else {
                // Cleared explicitly so a recycled holder does not keep an earlier item's class
                // name.
                classNameText.setText("");
            }
            // Switching classes needs two or more, so a single class gets no listener and, further
            // down, no arrow; the null branch removes a listener left by an earlier binding.
            if (info.classes.size() > 1) {
                classNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Flips the flag on the shared info object itself, so the next bind of
                        // this position shows the same arrow direction.
                        info.expanded = !info.expanded;
                        if (info.expanded) {
                            arrowView.setImageResource(R.drawable.icon_arrow_class_list_up);
                        } else {
                            arrowView.setImageResource(R.drawable.icon_arrow_class_list_down);
                        }
                        if (itemClickListener != null) {
                            // Action code 3 identifies the class-name toggle to the listener,
                            // which receives popAnchorView rather than v.
                            itemClickListener.onItemClick(popAnchorView, position, 3, info);
                        }
                    }
                });
            } else {
                classNameText.setOnClickListener(null);
            }
            if (info.classes.size() <= 1) {
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
                if (info.expanded) {
                    arrowView.setImageResource(R.drawable.icon_arrow_class_list_up);
                } else {
                    arrowView.setImageResource(R.drawable.icon_arrow_class_list_down);
                }
            }

            // State 0 shows only the post-homework hint; state 1 shows the diagnosis details plus
            // the homework hint. Any other value changes no visibility, so the views keep whatever
            // the previous binding left.
            if (info.diagnosisResultState == 0) {
                itemInfoView.setVisibility(View.GONE);
                // Each visibility change is mirrored to VdsAgent so the analytics agent records it
                // as well.
                VdsAgent.onSetViewVisibility(itemInfoView, View.GONE);
                hintHomeworkView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(hintHomeworkView, View.GONE);
                hintPostHomeworkView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(hintPostHomeworkView, View.VISIBLE);
            } else if (info.diagnosisResultState == 1) {
                itemInfoView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(itemInfoView, View.VISIBLE);
                hintHomeworkView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(hintHomeworkView, View.VISIBLE);
                hintPostHomeworkView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(hintPostHomeworkView, View.GONE);

                unitText.setText(info.sectionName);
                // Builds "超过" + city + percent + "%的班级"; for cityName X and overAreaPercent 80 the
                // text reads 超过X80%的班级.
                overDescText.setText("超过" + info.cityName + info.overAreaPercent + "%的班级");
                scoreText.setText(String.valueOf(info.score));
                progressView.setProgress(info.score);

                // An empty title list shows the no-weak-point view instead of the list; titles
                // must be non-null.
                if (info.titles.size() == 0) {
                    noWeakView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(noWeakView, View.VISIBLE);
                    weakLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(weakLayout, View.GONE);
                } else {
                    noWeakView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(noWeakView, View.GONE);
                    weakLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(weakLayout, View.VISIBLE);
                    // Needed because the holder is reused: without clearing, rows from earlier
                    // bindings would pile up under the new ones.
                    weakLayout.removeAllViews();

                    TextView titleView = new TextView(context);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    titleView.setTextColor(Color.parseColor("#ff7171"));
                    // The header counts all titles, including those beyond the three rows shown;
                    // five titles give 5项需注意.
                    titleView.setText(info.titles.size() + "项需注意");
                    weakLayout.addView(titleView);

                    // show at most three weak points
                    int max = Math.min(3, info.titles.size());
                    // titles, details and stateNames are read as parallel lists by index, so
                    // details and stateNames need at least max entries.
                    for (int i = 0; i < max; i++) {
                        View itemView = View.inflate(context, R.layout.item_main_diagnosis_weak, null);
                        weakLayout.addView(itemView);
                        // The row is inflated without a parent, so it only has layout params after
                        // addView supplies defaults from the LinearLayout; reading them earlier
                        // would give null.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                        layoutParams.setMargins(0, UIUtils.dip2px(8.0f), 0, 0);
                        TextView nameView = (TextView) itemView.findViewById(R.id.name);
                        TextView labelView = (TextView) itemView.findViewById(R.id.label);
                        nameView.setText(info.titles.get(i)+"："+info.details.get(i));
                        labelView.setText(info.stateNames.get(i));
                    }

                    // Picks the footer after the rows: exactly one title adds the encouragement
                    // text, more than three adds "..." to show rows were cut off, and two or three
                    // add nothing. With five titles the list is the header, three rows, then
                    // "...".
                    if (info.titles.size() == 1) {
                        TextView txtBottom = new TextView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, UIUtils.dip2px(8.0f), 0, 0);
                        txtBottom.setLayoutParams(layoutParams);
                        txtBottom.setLineSpacing(UIUtils.dip2px(8.0f), 1.0f);
                        txtBottom.setText("优秀的老师和班级\n继续加油！");
                        txtBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                        txtBottom.setTextColor(ContextCompat.getColor(context, R.color.color_666666));

                        weakLayout.addView(txtBottom);
                    } else if (info.titles.size() > 3){
                        TextView txtBottom = new TextView(context);

                        txtBottom.setText("...");
                        txtBottom.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
                        txtBottom.setTextColor(ContextCompat.getColor(context, R.color.color_666666));

                        weakLayout.addView(txtBottom);
                    }
                }

                // Action code 4; this listener is only set in state 1, when the info area is
                // visible.
                itemInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position, 4, info);
                        }
                    }
                });
            }
        }
    }

    /**
     * May be called before or after binding, since the click handlers read the field only when
     * clicked.
     */
    public void setOnItemClickListener(MainRecommendHomeworkAdapter.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
