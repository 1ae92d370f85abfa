/*
 * Lets the user pick one grade from a grid and, on confirm, returns its numeric id through
 * OnFinishListener. Callers pass grade numbers to setGrades, which turns each one into a display
 * name via EnUtils.gradeNames. The adapter shows those names and tracks a single selected name,
 * and the confirm button stays disabled until a name is tapped. On confirm, getSelectedId maps the
 * name back to its number by searching EnUtils.gradeNames, and the dialog leaves by sliding
 * upward.
 */
package com.cyvorio.enmodule.playnative.dialog;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class ChooseGradeDialog extends FrameDialog implements View.OnClickListener {

    @AttachViewStrId("grid_view")
    private GridView gridView;

    @AttachViewStrId("id_confirm")
    private View confirmButton;

    private ClassListAdapter adapter;

    private OnFinishListener finishListener;

    /**
     * Shared by the dialog and the inner adapter: setGrades appends to this list, and the adapter
     * reads it directly for count, items and row text.
     */
    private List<String> gradeNames = new ArrayList<>();

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_grade_choose, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The root becomes a clickable, dimmed backdrop, so taps on it are consumed by the root
        // view.
        mRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_black_60));
        mRootView.setClickable(true);
        setupAdapter();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.id_confirm) {
            // finishListener is called without a null check, so setFinishListener must be called
            // before confirm can be tapped; an id of 0 means no name was matched.
            finishListener.onFinish(adapter.getSelectedId());
            finish();
        }
    }

    @Override
    public Animator getOutAnimator() {
        int height = UIUtils.getScreenHeight(getActivity());
        // Moves the content panel from its top position to minus the screen height. For example,
        // on a 1920-pixel-tall screen it ends at translationY -1920, fully above the visible area,
        // after 200 ms of accelerating motion.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(mContentPanel, "translationY", mContentPanel.getTop(), -height);
        anim2.setDuration(200);
        anim2.setInterpolator(new AccelerateInterpolator());
        return anim2;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    private void setupAdapter() {
        adapter = new ClassListAdapter();
        adapter.setData(gradeNames);
        gridView.setAdapter(adapter);
        confirmButton.setOnClickListener(this);
        // Confirm starts faded and disabled; the row click handler in getView is the only place
        // that enables it.
        confirmButton.setAlpha(0.4f);
        confirmButton.setEnabled(false);
    }

    /**
     * Each grade number is looked up in EnUtils.gradeNames and appended in order. Null input adds
     * nothing, and repeated calls keep appending rather than replacing.
     */
    public void setGrades(List<Integer> grades) {
        if (grades != null) {
            for (int i = 0; i < grades.size(); i++) {
                gradeNames.add(EnUtils.gradeNames.get(grades.get(i)));
            }
        }
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnFinishListener {
        void onFinish(int clsId);
    }

    public interface OnItemClickListener {
    }

    public class ClassListAdapter extends BaseAdapter {

        private boolean hasSelection;

        private String selectedGrade;

        /**
         * Stores the list in the outer field, so passing the dialog's own gradeNames, as
         * setupAdapter does, leaves the same list in place.
         */
        public void setData(List<String> gradeNames) {
            ChooseGradeDialog.this.gradeNames = gradeNames;
        }

        @Override
        public int getCount() {
            return gradeNames.size();
        }

        @Override
        public Object getItem(int position) {
            return gradeNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled row without a ViewHolder tag is treated as new and inflated again.
            if (contentView == null || contentView.getTag() == null) {
                contentView = View.inflate(viewGroup.getContext(), R.layout.item_grade, null);
                holder = createViewHolder(contentView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            final String gradeName = (String) getItem(position);
            holder.nameView.setText(gradeName);
            // The listener is reset on every bind so that it captures this row's name. A tap
            // records that name as the single selection, redraws all rows and enables confirm.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    selectedGrade = gradeName;
                    hasSelection = true;
                    notifyDataSetChanged();
                    confirmButton.setAlpha(1.0f);
                    confirmButton.setEnabled(true);
                }
            });
            holder.nameView.setTextColor(getResources().getColorStateList(R.color.color_grade));
            holder.nameView.setBackgroundResource(R.drawable.selector_grade);

            // Before the first tap, this code leaves the rows' selected state alone. After a tap,
            // rows whose name equals selectedGrade are selected and all others are cleared.
            if (hasSelection) {
                if (TextUtils.equals(gradeName, selectedGrade)) {
                    holder.nameView.setSelected(true);
                } else {
                    holder.nameView.setSelected(false);
                }
            }

            return contentView;
        }

        /**
         * Returns 0 when nothing is chosen; otherwise returns the first key from 1 to the table
         * size whose name equals selectedGrade. For example, a selected name stored under key 3
         * gives 3, and a name found under no key in that range gives 0.
         */
        public int getSelectedId() {
            int id = 0;
            if (!TextUtils.isEmpty(selectedGrade)) {
                for (int i = 1; i <= EnUtils.gradeNames.size(); i++) {
                    if (TextUtils.equals(EnUtils.gradeNames.get(i), selectedGrade)) {
                        id = i;
                        break;
                    }
                }
            }
            return id;
        }

        private ViewHolder createViewHolder(View contentView) {
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) contentView.findViewById(R.id.id_grade_name);
            return holder;
        }
    }

    private static class ViewHolder {
        public TextView nameView;
    }
}
