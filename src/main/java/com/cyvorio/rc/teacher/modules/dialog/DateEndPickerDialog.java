/*
 * A bottom-anchored dialog for picking a deadline relative to a caller-supplied base time, with
 * two panels. The quick panel offers fixed choices: same day 22:00, next day 22:00, one week
 * later, no limit, or a custom time. Each fixed choice is computed from baseTime and reported once
 * through DatePickerListener before the dialog closes. The custom choice swaps in a date picker
 * and an hour picker, which write into selectedCalendar; Done checks that value against the
 * current time and baseTime before reporting it. setBaseTime and setSelectedOption must be called
 * before the view is created, because onCreateView reads both.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateEndPickerDialog extends FrameDialog {

    /**
     * Builds the dialog through FrameDialog.create, aligns it to the parent's bottom edge and
     * gives it the bottom animation style.
     */
    public static DateEndPickerDialog newInstance(Activity activity) {
        DateEndPickerDialog instance = FrameDialog.create(activity, DateEndPickerDialog.class, 0, null);
        instance.setAlign(RelativeLayout.ALIGN_PARENT_BOTTOM);
        instance.setAnimationType(AnimType.ANIM_NONE);
        instance.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return instance;
    }

    private String earlyTimeTip = "练习截止时间不能早于当前发布时间";
    /**
     * First selectable moment. initPickers rounds it up to a whole hour and then advances it day
     * by day, so after that call it no longer holds the start; resetTimes restores it.
     */
    private Calendar startCalendar = Calendar.getInstance(Locale.CHINESE); //可选日期的起始时间
    /**
     * Reference time supplied by the caller. resetTimes, the quick options and the Done check all
     * dereference it, so it must be set before they run.
     */
    private Calendar baseTime; //基准时间
    /**
     * Set to true for the one-week and custom results, and to false for same day, next day and no
     * limit.
     */
    private boolean timeSelected;
    /**
     * Time the pickers build up: the date picker writes year, month and day, the hour picker
     * writes the hour, and Done clears the minutes before checking and reporting.
     */
    private Calendar selectedCalendar = Calendar.getInstance(Locale.CHINESE); //已经选择的时间
    /**
     * One of the five option labels; highlightSelectedOption colours the matching entry. The
     * values match the selectedValue strings sent to the listener, so the last callback's value
     * can be passed back in.
     */
    private String selectedOption;

    private SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");
    private LinearLayout timePanel;
    private LinearLayout pickerPanel;
    private NumberPicker datePicker;
    private NumberPicker hourPicker;
    /**
     * One Date per selectable day; the date picker's value is an index into this list.
     */
    private List<Date> dateList; //可选择的时间列表
    private View cancelView;
    private View doneView;
    private View closeView;
    private TextView titleView;
    private TextView todayView;
    private TextView tomorrowView;
    private TextView weekView;
    private TextView selectView;
    private TextView unselectView;

    @Override
    public View onCreateView(Bundle bundle) {
        // Binds the views and routes every button to clickListener and both pickers to
        // valueChangeListener.
        View view = View.inflate(getActivityIn(), R.layout.dialog_end_picker_date_time, null);

        timePanel = (LinearLayout) view.findViewById(R.id.ll_time_panel);
        pickerPanel = (LinearLayout) view.findViewById(R.id.ll_picker_panel);
        datePicker = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_date);
        hourPicker = (NumberPicker) view.findViewById(R.id.dialog_datepicker_datetime_hour);
        cancelView = view.findViewById(R.id.dialog_datepicker_datetime_cancel);
        doneView = view.findViewById(R.id.dialog_datepicker_datetime_done);
        closeView = view.findViewById(R.id.dialog_datepicker_close);
        titleView = (TextView) view.findViewById(R.id.dialog_datepicker_datetime_title);

        todayView = (TextView) view.findViewById(R.id.tv_today);
        tomorrowView = (TextView) view.findViewById(R.id.tv_tomorrow);
        weekView = (TextView) view.findViewById(R.id.tv_week);
        selectView = (TextView) view.findViewById(R.id.tv_select);
        unselectView = (TextView) view.findViewById(R.id.tv_unselect);

        todayView.setOnClickListener(clickListener);
        tomorrowView.setOnClickListener(clickListener);
        weekView.setOnClickListener(clickListener);
        selectView.setOnClickListener(clickListener);
        unselectView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);

        datePicker.setOnValueChangedListener(valueChangeListener);
        hourPicker.setOnValueChangedListener(valueChangeListener);

        cancelView.setOnClickListener(clickListener);
        doneView.setOnClickListener(clickListener);

        // Must run before initPickers: resetTimes moves startCalendar to baseTime plus one hour,
        // and initPickers then rounds that value and builds the day list from it. Without
        // baseTime, startCalendar keeps the time the dialog was constructed.
        refreshQuickOptions();
        initPickers();

        return view;
    }

    /**
     * 显示时间选择器
     */
    private void showPickerPanel() {
        // The title shows the year of selectedCalendar in blue, and Cancel and Done replace the
        // close button.
        closeView.setVisibility(View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        timePanel.setVisibility(View.GONE);
        pickerPanel.setVisibility(View.VISIBLE);

        titleView.setText(yearFormat.format(selectedCalendar.getTime()));
        titleView.setTextColor(Color.parseColor("#48c2ff"));
    }

    /**
     * 显示快速时间选择器
     */
    private void showTimePanel() {
        // Restores the quick-option panel and its grey title. The custom selection is not reset,
        // so reopening the picker continues from the earlier values.
        closeView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        doneView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        timePanel.setVisibility(View.VISIBLE);
        pickerPanel.setVisibility(View.GONE);

        titleView.setText("截止时间");
        titleView.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * 初始化时间选择器
     */
    private void initPickers() {
        titleView.setText("截止时间");
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        // Reads the hour before the rounding below. For example, baseTime 14:20 gives
        // startCalendar 15:20, so the hour picker starts at 15 while the day list starts at 16:00.
        hourPicker.setValue(startCalendar.get(Calendar.HOUR_OF_DAY));

        // Zero-padded labels from "00时" to "23时". The label index equals the hour, so the picker
        // value can be used directly as HOUR_OF_DAY.
        String[] hourLabels = new String[24];
        for (int i = 0; i < hourLabels.length; i++) {
            if (i < 10) {
                hourLabels[i] = "0" + i + "时";
            } else {
                hourLabels[i] = i + "时";
            }
        }
        hourPicker.setDisplayedValues(hourLabels);

        Calendar endDate = Calendar.getInstance(Locale.CHINESE);
        // Rounds up to the next whole hour: 15:20 becomes 16:00, and 23:30 rolls over to 00:00 of
        // the next day. A time already on the hour is unchanged. Seconds and milliseconds are not
        // cleared.
        if (startCalendar.get(Calendar.MINUTE) == 0) {
            startCalendar.set(Calendar.MINUTE, 0);
        } else {
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        // Copies only the rounded start's date into selectedCalendar; its hour and minutes remain
        // those set by resetTimes.
        selectedCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        endDate.setTime(startCalendar.getTime());
        endDate.add(Calendar.MONTH, 3);

        dateList = new ArrayList<>();
        // The comparison is inclusive, so the day exactly three months after the start is
        // included. Because a three-month span covers 89 to 92 days, the list holds 90 to 93
        // entries.
        while (startCalendar.getTimeInMillis() <= endDate.getTimeInMillis()) {
            dateList.add(startCalendar.getTime());
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        datePicker.setMinValue(0);
        datePicker.setMaxValue(dateList.size() - 1);
        datePicker.setDisplayedValues(buildDayLabels(dateList));
        // Index 0 is the first day, which matches the date just copied into selectedCalendar.
        datePicker.setValue(0);
    }

    public boolean isTimeSelected() {
        return timeSelected;
    }

    public void resetTimes() {
        // Both calendars restart one hour after baseTime. Requires baseTime to be non-null.
        startCalendar.setTimeInMillis(baseTime.getTimeInMillis());
        startCalendar.add(Calendar.HOUR_OF_DAY, 1);

        selectedCalendar.setTimeInMillis(baseTime.getTimeInMillis());
        selectedCalendar.add(Calendar.HOUR_OF_DAY, 1);
    }

    public void refreshQuickOptions() {
        if (baseTime != null) {
            Calendar today = Calendar.getInstance(Locale.CHINESE);
            today.setTimeInMillis(baseTime.getTimeInMillis());
            // today is copied from baseTime, so the day-of-month check always matches and only the
            // hour decides. A base hour of 20 shows the same-day option; a base hour of 21 hides
            // it.
            if (baseTime.get(Calendar.HOUR_OF_DAY) < 21 && today.get(Calendar.DAY_OF_MONTH) == baseTime.get(Calendar.DAY_OF_MONTH)) {
                todayView.setVisibility(View.VISIBLE);
            } else {
                todayView.setVisibility(View.GONE);
            }

            resetTimes();
            highlightSelectedOption();
        }
    }

    /**
     * 刷新快速选择条目显示
     */
    private void highlightSelectedOption() {
        todayView.setTextColor(Color.parseColor("#333333"));
        tomorrowView.setTextColor(Color.parseColor("#333333"));
        weekView.setTextColor(Color.parseColor("#333333"));
        selectView.setTextColor(Color.parseColor("#333333"));
        unselectView.setTextColor(Color.parseColor("#333333"));
        // A switch on a String throws NullPointerException when the value is null, so
        // selectedOption must be set before this runs. Unknown values leave all five entries grey.
        switch (selectedOption) {
            case "当日 22:00":
                todayView.setTextColor(Color.parseColor("#48c2ff"));
                break;
            case "次日 22:00":
                tomorrowView.setTextColor(Color.parseColor("#48c2ff"));
                break;
            case "一周后":
                weekView.setTextColor(Color.parseColor("#48c2ff"));
                break;
            case "自选时间":
                selectView.setTextColor(Color.parseColor("#48c2ff"));
                break;
            case "不限时间":
                unselectView.setTextColor(Color.parseColor("#48c2ff"));
                break;
            default:
                break;
        }
    }

    /**
     * 根据时间列表生成日期标签
     */
    private String[] buildDayLabels(List<Date> dates) {
        String[] labels = new String[dates.size()];
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);

        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);
            String week = DateUtils.getWeekDay(date.getTime());
            // Labels compare month and day only, against the device's current date rather than
            // baseTime. Matches become "今天" or "明天"; any other day becomes, for example, "03月05日
            // 周" followed by the weekday text from DateUtils.
            if (dayFormat.format(calendar.getTime()).equals(dayFormat.format(date))) {
                labels[i] = "今天";
            } else if (dayFormat.format(getTomorrow().getTime()).equals(dayFormat.format(date))) {
                labels[i] = "明天";
            } else {
                labels[i] = dayFormat.format(date) + " 周" + week;
            }
        }

        return labels;
    }

    /**
     * 获取明天的时间
     */
    private Calendar getTomorrow() {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * 选择当日选项
     */
    private void selectToday() {
        // The cutoff is 21:00 on baseTime's day, keeping baseTime's seconds.
        Calendar todayCalendar = Calendar.getInstance(Locale.CHINESE);
        todayCalendar.setTimeInMillis(baseTime.getTimeInMillis());
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.HOUR_OF_DAY, 21);
        // A base time before the cutoff produces a 22:00 deadline on that day. formatRelativeTime
        // receives both the deadline and the current time in seconds.
        if (baseTime.getTimeInMillis() < todayCalendar.getTimeInMillis()) {
            todayCalendar.set(Calendar.MINUTE, 0);
            todayCalendar.set(Calendar.HOUR_OF_DAY, 22);
            timeSelected = false;

            if (datePickerListener != null) {
                datePickerListener.onDateTimeSelected(todayCalendar, DateUtils.formatRelativeTime(todayCalendar.getTimeInMillis() / 1000,
                        System.currentTimeMillis() / 1000), "当日 22:00");
            }
        } else {
            // todayCalendar shares baseTime's day, so this comparison is false and the "超过九点不可选择"
            // toast is the one shown. The click handler still dismisses the dialog afterwards.
            if (baseTime.get(Calendar.DAY_OF_MONTH) > todayCalendar.get(Calendar.DAY_OF_MONTH)) {
                ToastUtil.showToast(getContext(), earlyTimeTip);
            } else {
                ToastUtil.showToast(getContext(), "超过九点不可选择");
            }
        }
    }

    /**
     * 选择次日选项
     */
    private void selectTomorrow() {
        // The deadline is 22:00 on the day after baseTime, so a base time of 23:40 still yields
        // 22:00 the following day.
        Calendar tomorrowCalendar = Calendar.getInstance(Locale.CHINESE);
        tomorrowCalendar.setTimeInMillis(baseTime.getTimeInMillis());
        tomorrowCalendar.set(Calendar.HOUR_OF_DAY, 22);
        tomorrowCalendar.set(Calendar.MINUTE, 0);
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        timeSelected = false;

        if (baseTime.getTimeInMillis() >= tomorrowCalendar.getTimeInMillis()) {
            ToastUtil.showToast(getContext(), earlyTimeTip);
        } else if (datePickerListener != null) {
            datePickerListener.onDateTimeSelected(tomorrowCalendar, DateUtils.formatRelativeTime(tomorrowCalendar.getTimeInMillis() / 1000,
                    System.currentTimeMillis() / 1000), "次日 22:00");
        }
    }

    /**
     * 选择一周后选项
     */
    private void selectOneWeek() {
        // Rounds baseTime up by clearing the minutes and adding one hour, then moves seven days
        // ahead. For example, 14:35 becomes 15:00 a week later.
        Calendar oneWeekCalendar = Calendar.getInstance(Locale.CHINESE);
        oneWeekCalendar.setTimeInMillis(baseTime.getTimeInMillis());
        oneWeekCalendar.set(Calendar.MINUTE, 0);
        oneWeekCalendar.add(Calendar.HOUR_OF_DAY, 1);
        oneWeekCalendar.add(Calendar.DAY_OF_MONTH, 7);
        timeSelected = true;

        if (baseTime.getTimeInMillis() >= oneWeekCalendar.getTimeInMillis()) {
            ToastUtil.showToast(getContext(), earlyTimeTip);
        } else if (datePickerListener != null) {
            datePickerListener.onDateTimeSelected(oneWeekCalendar, DateUtils.formatRelativeTime(oneWeekCalendar.getTimeInMillis() / 1000,
                    System.currentTimeMillis() / 1000), "一周后");
        }
    }

    public void setBaseTime(Calendar baseTime) {
        this.baseTime = baseTime;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    /**
     * 选择监听
     */
    public interface DatePickerListener {
        /**
         * 时间选择结果回调
         *
         * @param calendar      选择的完整时间, 不限时间时为 null
         * @param time          用于页面显示的时间
         * @param selectedValue 选中的选项
         */
        void onDateTimeSelected(Calendar calendar, String time, String selectedValue);
    }

    /**
     * May be null. Every result path checks it, so without a listener the choices only close the
     * dialog.
     */
    private DatePickerListener datePickerListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //快速选择
                case R.id.tv_today:
                    // Logs an analytics event before handling the choice.
                    UmengUtils.onEvent(UmengUtils.bChooseclassDdllistSameday22Click);
                    selectToday();
                    // Dismisses even when selectToday only showed a toast, so a rejected quick
                    // choice still closes the dialog without a result.
                    dismiss();
                    break;
                case R.id.tv_tomorrow:
                    UmengUtils.onEvent(UmengUtils.bChooseclassDdllistNextday22Click);
                    selectTomorrow();
                    dismiss();
                    break;
                case R.id.tv_week:
                    UmengUtils.onEvent(UmengUtils.bChooseclassDdllistOneweekClick);
                    selectOneWeek();
                    dismiss();
                    break;
                case R.id.tv_select:
                    UmengUtils.onEvent(UmengUtils.bChooseclassDdllistCustomedClick);
                    showPickerPanel();
                    break;
                case R.id.tv_unselect:
                    //不限时间
                    UmengUtils.onEvent(UmengUtils.bChooseclassDdllistUnlimitedClick);
                    // The no-limit result reports a null calendar. timeSelected is cleared only
                    // when a listener is set.
                    if (datePickerListener != null) {
                        timeSelected = false;
                        datePickerListener.onDateTimeSelected(null, "不限时间", "不限时间");
                    }
                    dismiss();
                    break;

                //自选截止时间
                case R.id.dialog_datepicker_datetime_cancel:
                    // Returns to the quick panel without sending anything.
                    showTimePanel();
                    break;
                case R.id.dialog_datepicker_datetime_done:
                    // Set before validation, so a rejected custom time still leaves isTimeSelected
                    // returning true.
                    timeSelected = true;
                    selectedCalendar.set(Calendar.MINUTE, 0);
                    // The chosen hour must be later than both the current time and baseTime.
                    // Otherwise a toast is shown and the early return keeps the dialog open for
                    // another try.
                    if (selectedCalendar.getTimeInMillis() <= Calendar.getInstance(Locale.CHINESE).getTimeInMillis() ||
                            selectedCalendar.getTimeInMillis() <= baseTime.getTimeInMillis()) {
                        ToastUtil.showToast(getActivity(), earlyTimeTip);
                        return;
                    }

                    //提交数值
                    if (datePickerListener != null) {
                        // Minutes were cleared before the check above.
                        Calendar now = Calendar.getInstance(Locale.CHINESE);
                        // Today and tomorrow, matched by month and day, get the relative text from
                        // DateUtils.
                        if (dayFormat.format(now.getTime()).equals(dayFormat.format(selectedCalendar.getTime()))) {
                            //如果是当日
                            datePickerListener.onDateTimeSelected(selectedCalendar, DateUtils.formatRelativeTime(selectedCalendar.getTimeInMillis() / 1000,
                                    System.currentTimeMillis() / 1000), "自选时间");
                        } else if (dayFormat.format(getTomorrow().getTime()).equals(dayFormat.format(selectedCalendar.getTime()))) {
                            //如果是次日
                            datePickerListener.onDateTimeSelected(selectedCalendar, DateUtils.formatRelativeTime(selectedCalendar.getTimeInMillis() / 1000,
                                    System.currentTimeMillis() / 1000), "自选时间");
                        } else {
                            // Later days get an absolute label, for example "2025年03月05日 14:00",
                            // with minutes written as a literal 00.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:00");
                            datePickerListener.onDateTimeSelected(selectedCalendar, format.format(selectedCalendar.getTime()), "自选时间");
                        }
                    }

                    dismiss();
                    break;
                // Closes without a callback, so the caller's previous choice stands.
                case R.id.dialog_datepicker_close:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private NumberPicker.OnValueChangeListener valueChangeListener = (picker, oldVal, newVal) -> {
        switch (picker.getId()) {
            case R.id.dialog_datepicker_datetime_date:
                // The bounds check keeps an out-of-range picker value from indexing past dateList.
                if (newVal >= 0 && newVal < dateList.size()) {
                    Date date = dateList.get(newVal);
                    Calendar calendar = Calendar.getInstance(Locale.CHINESE);
                    calendar.setTime(date);
                    // Copies only year, month and day, so the hour chosen separately is kept. The
                    // title switches to the chosen day's year, which matters when the three-month
                    // list crosses into a new year.
                    selectedCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
                    selectedCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                    titleView.setText(yearFormat.format(calendar.getTime()));
                }
                break;
            case R.id.dialog_datepicker_datetime_hour:
                // The picker value maps straight to HOUR_OF_DAY because the labels are indexed
                // from 0 to 23.
                selectedCalendar.set(Calendar.HOUR_OF_DAY, newVal);
                break;
            default:
                break;
        }
    };

    /**
     * Replaces any earlier listener; results only reach the most recent one.
     */
    public void setDatePickerListener(DatePickerListener listener) {
        this.datePickerListener = listener;
    }
}
