/*
 * Builds a three-stage pass-rate chart in code as three stacked rows: rate boxes, a rounded bar of
 * dots and stage names, and a row of people counts. initView derives two widths from the screen
 * width, cellWidth for the spacing of the rate boxes, dots and names and columnWidth for the count
 * columns, and lays out every view once. setData only changes text on those views, so it can be
 * called repeatedly after construction.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;

public class QuestionStepPassView extends LinearLayout {

    private int screenWidth;
    private int cellWidth;
    private int columnWidth;

    private TextView passRate1;
    private TextView passRate2;
    private TextView passRate3;

    private TextView stepName1;
    private TextView stepName2;
    private TextView stepName3;

    private TextView peopleCount1;
    private TextView peopleCount2;
    private TextView peopleCount3;
    private TextView peopleCount4;

    public QuestionStepPassView(Context context) {
        super(context);
        initView();
    }

    public QuestionStepPassView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        screenWidth = UIUtils.getScreenWidth((Activity) getContext());
        // Six gaps share the width left after 305dp of fixed content; if the screen is 1080 px and
        // that 305dp comes to 915 px, cellWidth is (1080 - 915) / 6 = 27.
        cellWidth = (screenWidth - UIUtils.dip2px(305.0F)) / 6;
        // Three count columns share the width left after 62dp; with a 1080 px screen and 186 px
        // for the 62dp, each is (1080 - 186) / 3 = 298.
        columnWidth = (screenWidth - UIUtils.dip2px(62.0F)) / 3;
        setOrientation(VERTICAL);

        LinearLayout rateCard = new LinearLayout(getContext());
        rateCard.setOrientation(HORIZONTAL);
        LayoutParams rateParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rateParams.setMargins(UIUtils.dip2px(20.0F), 0, UIUtils.dip2px(20.0F), 0);
        rateCard.setLayoutParams(rateParams);

        passRate1 = new TextView(getContext());
        passRate2 = new TextView(getContext());
        passRate3 = new TextView(getContext());
        // The first rate box is offset by 10dp plus one cell and the other two by 10dp plus two
        // cells, giving the later boxes the wider gap.
        styleRateView(passRate1, UIUtils.dip2px(10.0F) + cellWidth);
        styleRateView(passRate2, UIUtils.dip2px(10.0F) + cellWidth * 2);
        styleRateView(passRate3, UIUtils.dip2px(10.0F) + cellWidth * 2);
        rateCard.addView(passRate1);
        rateCard.addView(passRate2);
        rateCard.addView(passRate3);
        addView(rateCard);

        LinearLayout stepCard = new LinearLayout(getContext());
        stepCard.setOrientation(HORIZONTAL);
        LayoutParams stepParams = new LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(20.0F));
        stepParams.setMargins(UIUtils.dip2px(15.0F), UIUtils.dip2px(5.0F), UIUtils.dip2px(15.0F), 0);
        stepCard.setLayoutParams(stepParams);
        stepCard.setBackgroundResource(R.drawable.bg_corner_f0f0f0);
        stepCard.setGravity(Gravity.CENTER_VERTICAL);

        View dot1 = new View(getContext());
        View dot2 = new View(getContext());
        View dot3 = new View(getContext());
        View dot4 = new View(getContext());
        // The first dot sits 5dp in, the other three one cell apart, so four dots bracket the
        // three stage names.
        styleDivider(dot1, UIUtils.dip2px(5.0F));
        styleDivider(dot2, cellWidth);
        styleDivider(dot3, cellWidth);
        styleDivider(dot4, cellWidth);

        stepName1 = new TextView(getContext());
        stepName2 = new TextView(getContext());
        stepName3 = new TextView(getContext());
        styleStepView(stepName1);
        styleStepView(stepName2);
        styleStepView(stepName3);
        stepCard.addView(dot1);
        stepCard.addView(stepName1);
        stepCard.addView(dot2);
        stepCard.addView(stepName2);
        stepCard.addView(dot3);
        stepCard.addView(stepName3);
        stepCard.addView(dot4);
        addView(stepCard);

        LinearLayout countCard = new LinearLayout(getContext());
        countCard.setOrientation(HORIZONTAL);
        LayoutParams countParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        countParams.setMargins(UIUtils.dip2px(17.0F), UIUtils.dip2px(2.0F), UIUtils.dip2px(5.0F), 0);
        countCard.setLayoutParams(countParams);

        peopleCount1 = new TextView(getContext());
        peopleCount2 = new TextView(getContext());
        peopleCount3 = new TextView(getContext());
        peopleCount4 = new TextView(getContext());
        // Four counts against three rates, one per dot; three take columnWidth and the last a
        // fixed 40dp.
        styleCountView(peopleCount1, columnWidth);
        styleCountView(peopleCount2, columnWidth);
        styleCountView(peopleCount3, columnWidth);
        styleCountView(peopleCount4, UIUtils.dip2px(40.0F));
        countCard.addView(peopleCount1);
        countCard.addView(peopleCount2);
        countCard.addView(peopleCount3);
        countCard.addView(peopleCount4);
        addView(countCard);
    }

    /**
     * The margins argument becomes the left margin of a 75 by 34 dp box.
     */
    private void styleRateView(TextView rateView, int margins) {
        LinearLayout.LayoutParams rateParams = new LayoutParams(UIUtils.dip2px(75.0F), UIUtils.dip2px(34.0F));
        rateParams.setMargins(margins, 0, 0, 0);
        rateView.setBackgroundResource(R.drawable.bg_step_question_pass_rate);
        rateView.setGravity(Gravity.CENTER);
        rateView.setPadding(0, 0, 0, UIUtils.dip2px(4.0F));
        rateView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_01affe));
        rateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rateView.setLayoutParams(rateParams);
    }

    private void styleStepView(TextView stepView) {
        LayoutParams stepParams = new LayoutParams(UIUtils.dip2px(75.0F), UIUtils.dip2px(34.0F));
        // Every stage name is pushed one cellWidth right of the view before it in the bar.
        stepParams.setMargins(cellWidth, 0, 0, 0);
        stepView.setGravity(Gravity.CENTER);
        stepView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_333333));
        stepView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        stepView.setLayoutParams(stepParams);
    }

    /**
     * The margins argument sets the view's width, not a margin.
     */
    private void styleCountView(TextView countView, int margins) {
        LayoutParams countParams = new LayoutParams(margins, LayoutParams.WRAP_CONTENT);
        countView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_8f969e));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        countView.setLayoutParams(countParams);
    }

    private void styleDivider(View dot, int margins) {
        LayoutParams dotParams = new LayoutParams(UIUtils.dip2px(10.0F), UIUtils.dip2px(10.0F));
        dotParams.setMargins(margins, 0, 0, 0);
        dot.setLayoutParams(dotParams);
        dot.setBackgroundResource(R.drawable.bg_corner_c1c4c9);
    }

    /**
     * Requires at least three passRates, three stageInfo entries and four passCounts; fewer throws
     * index errors.
     */
    public void setData(ProblemSolvingBeans result) {
        passRate1.setText("通过率" + result.passRates[0] + "%");
        passRate2.setText("通过率" + result.passRates[1] + "%");
        passRate3.setText("通过率" + result.passRates[2] + "%");
        stepName1.setText(result.stageInfo.get(0));
        stepName2.setText(result.stageInfo.get(1));
        stepName3.setText(result.stageInfo.get(2));
        peopleCount1.setText(result.passCounts[0] + "人");
        peopleCount2.setText(result.passCounts[1] + "人");
        peopleCount3.setText(result.passCounts[2] + "人");
        peopleCount4.setText(result.passCounts[3] + "人");
    }
}
