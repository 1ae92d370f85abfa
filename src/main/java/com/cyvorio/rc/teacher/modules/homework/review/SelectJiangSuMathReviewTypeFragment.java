/*
 * Shows a vertical list of review types fetched from the subtype list URL and opens the screen
 * that matches the tapped type. onViewCreatedImpl sets up the title bar, the description-dialog
 * trigger and the RecyclerView, then calls loadData(0, 1). onProcess fetches an
 * OnlineMathReviewInfo, and onGet hands its questionTypes to the adapter, which binds each entry
 * into a holder. A tap on a row passes from the holder through OnItemClick to openReviewType,
 * which builds the argument bundle and shows the next fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMathReviewInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

public class SelectJiangSuMathReviewTypeFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Created in onViewCreatedImpl and used by onGet without a null check, so a result must arrive
     * only after the view has been set up.
     */
    private ReviewTypeAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_jiangsu_math_review_type, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // The title comes from the "practice_title" argument; when the fragment has no arguments,
        // no title is set.
        if (null != getArguments()) {
            getUIFragmentHelper().getBoxTitleBar().setTitle(getArguments().getString("practice_title"));
        }
        // Tapping the description text opens the explanatory dialog at top gravity instead of
        // navigating anywhere.
        view.findViewById(R.id.tv_review_type_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the instrumentation agent before the dialog is built.
                VdsAgent.onClick(this, v);
                FrameDialog dialog = FrameDialog.createCenterDialog(getActivity(), JiangSuMathReviewTypeDescDialog.class, Gravity.TOP, null);
                dialog.show(null);
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_review_type);
        // Rows report taps through OnItemClick, so the static adapter and holder reach the
        // fragment only through this anonymous listener.
        adapter = new ReviewTypeAdapter(new OnItemClick() {
            @Override
            public void onItemClick(OnlineMathReviewInfo.QuestionType type) {
                openReviewType(type);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Starts the one load of the type list; onProcess does not read the 0 and 1 passed here.
        loadData(0, 1);
    }

    /**
     * Every handled code sets "subject_type" to "0", "homework_type" to the code and
     * "practice_title" to the row title. Code 1282 opens the unit section picker, while 1281, 1283
     * and 1284 open the test preview.
     */
    private void openReviewType(OnlineMathReviewInfo.QuestionType type) {
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", "0");
        bundle.putInt("homework_type", type.type);
        // A code that matches no case falls through, so the bundle is dropped and nothing opens.
        switch (type.type) {
            case 1281:
                bundle.putString("practice_title", type.title);
                showFragment((MathJiangSuTestPreviewFragment) Fragment.instantiate(getActivity(), MathJiangSuTestPreviewFragment.class.getName(), bundle));
                break;
            case 1282:
                bundle.putString("practice_title", type.title);
                showFragment((JiangSuUnitPracticeSelectSectionFragment) Fragment.instantiate(getActivity(), JiangSuUnitPracticeSelectSectionFragment.class.getName(), bundle));
                break;
            case 1283:
                bundle.putString("practice_title", type.title);
                showFragment((MathJiangSuTestPreviewFragment) Fragment.instantiate(getActivity(), MathJiangSuTestPreviewFragment.class.getName(), bundle));
                break;
            case 1284:
                bundle.putString("practice_title", type.title);
                showFragment((MathJiangSuTestPreviewFragment) Fragment.instantiate(getActivity(), MathJiangSuTestPreviewFragment.class.getName(), bundle));
                break;
        }
    }

    /**
     * Ignores its type, page and extra arguments, so every call requests the same subtype list URL
     * and passes a new OnlineMathReviewInfo to DataAcquirer.
     */
    @Override
    public BaseObject onProcess(int type, int page, Object... objects) {
        DataAcquirer<OnlineMathReviewInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(OnlineServices.getSubtypeListUrl(), new OnlineMathReviewInfo());
    }

    @Override
    public void onGet(int type, int page, BaseObject baseObject, Object... objects) {
        super.onGet(type, page, baseObject, objects);
        // The instanceof check skips a null or differently typed result and leaves the list as it
        // was; a null questionTypes list renders as zero rows.
        if (baseObject instanceof OnlineMathReviewInfo) {
            OnlineMathReviewInfo info = (OnlineMathReviewInfo) baseObject;
            adapter.setTypes(info.questionTypes);
        }
    }

    /**
     * Adds nothing to the base behaviour, so after a failed load the list stays empty or keeps its
     * previous rows.
     */
    @Override
    public void onFail(int type, int page, BaseObject baseObject, Object... objects) {
        super.onFail(type, page, baseObject, objects);
    }

    /**
     * Keeps the list reference it is given rather than a copy, so later changes to that list
     * appear only after another notify.
     */
    private static class ReviewTypeAdapter extends RecyclerView.Adapter<ReviewTypeHolder> {
        private List<OnlineMathReviewInfo.QuestionType> types;
        private OnItemClick listener;

        ReviewTypeAdapter(OnItemClick listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public ReviewTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ReviewTypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_jiangsu_math_review_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ReviewTypeHolder holder, int position) {
            holder.bind(types.get(position), listener);
        }

        @Override
        public int getItemCount() {
            // types stays null until the first successful load, so the list shows no rows before
            // then.
            if (null == types) {
                return 0;
            }
            return types.size();
        }

        public void setTypes(List<OnlineMathReviewInfo.QuestionType> types) {
            this.types = types;
            // Redraws every row because the whole list may have been replaced.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up its three views once per inflated row and keeps the type and listener from the
     * latest bind.
     */
    private static class ReviewTypeHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private OnItemClick listener;
        private OnlineMathReviewInfo.QuestionType type;

        ReviewTypeHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_review_type_icon);
            titleView = itemView.findViewById(R.id.tv_review_type_title);
            descView = itemView.findViewById(R.id.tv_review_type_desc);
            // The click handler is set once per holder and reads type and listener at tap time, so
            // a recycled holder reports whichever row it was last bound to. A tap before any bind
            // finds listener null and does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (null != listener) {
                        listener.onItemClick(type);
                    }
                }
            });
        }

        public void bind(OnlineMathReviewInfo.QuestionType type, OnItemClick listener) {
            this.type = type;
            this.listener = listener;
            // Loads type.icon into iconView, passing hd_default_image as the default drawable.
            ImageUtil.displayImage(type.icon, iconView, R.drawable.hd_default_image);
            titleView.setText(type.title);
            descView.setText(type.desc);
        }
    }

    /**
     * Carries the tapped row's QuestionType from a holder back to the fragment.
     */
    private interface OnItemClick {
        void onItemClick(OnlineMathReviewInfo.QuestionType type);
    }
}
