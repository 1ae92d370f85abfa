/*
 * Lets the teacher pick up to nine pages to check from a numbered page grid. setData must run
 * before the view is built. It fills pageNumbers with 1..pageCount and sectionStarts with the
 * first page of each block of twenty, and these two lists back the two RecyclerViews. The
 * five-column vertical grid shows every page and toggles its membership in selectedPages, while
 * the horizontal strip shows one "start~end" label per block. Scrolling the grid moves the strip's
 * highlight, tapping a strip label scrolls the grid, and the finish button hands selectedPages to
 * OnFinishListener.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要批改的页码
 */

public class OcrChoosePageDialog extends FrameDialog {

    @AttachViewId(R.id.id_root)
    View rootView;
    @AttachViewId(R.id.id_recycler_horizontal)
    RecyclerView horizontalRecycler;
    @AttachViewId(R.id.id_recycler_vertical)
    RecyclerView verticalRecycler;
    @AttachViewId(R.id.id_finish)
    View finishButton;

    private HorizontalAdapter horizontalAdapter;
    private VerticalAdapter verticalAdapter;

    /**
     * Number of pages offered; setData substitutes 150 when the caller passes zero or a negative
     * count.
     */
    private int pageCount = 0;
    /**
     * Page marked with the lastPageText badge; the grid is scrolled to it when the dialog opens.
     */
    private int currentPage = 0;
    private List<Integer> pageNumbers = new ArrayList<>();
    /**
     * First page number of each 20-page block, such as 1, 21, 41, with one horizontal item per
     * entry.
     */
    private List<Integer> sectionStarts = new ArrayList<>();

    /**
     * Block highlighted after the previous scroll event, kept so the strip is only touched when
     * the block actually changes.
     */
    private int lastSection = 0;

    /**
     * Working copy of the chosen page numbers; the vertical adapter reads and edits it directly.
     */
    private ArrayList<Integer> selectedPages = new ArrayList<>();

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_ocr_homework_edit_page, null);
    }

    @Override
    public void onViewCreatedImpl(@NonNull View view, final Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        //初始化横向
        LinearLayoutManager hLayoutManager = new LinearLayoutManager(getContext());
        hLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecycler.setLayoutManager(hLayoutManager);
        horizontalAdapter = new HorizontalAdapter();
        horizontalRecycler.setAdapter(horizontalAdapter);

        //初始化纵向
        GridLayoutManager vLayoutManager = new GridLayoutManager(getContext(), 5);
        verticalRecycler.setLayoutManager(vLayoutManager);
        verticalAdapter = new VerticalAdapter();
        verticalRecycler.setAdapter(verticalAdapter);

        verticalRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last child laid out is taken as the bottom-most visible cell.
                View childAt = recyclerView.getLayoutManager().getChildAt(recyclerView.getLayoutManager().getChildCount() - 1);
                int position = recyclerView.getLayoutManager().getPosition(childAt);
                // Maps that cell's adapter position to a block. Position 29 gives (29-10)/20 = 0
                // and position 30 gives 1. Positions below 10 give a negative numerator that
                // integer division truncates to 0, e.g. -5/20 = 0.
                int section = (position - 10 ) / 20;
                // At the very bottom the last block is forced, because a short final block can
                // miss the threshold. With 45 pages the last position, 44, gives (44-10)/20 = 1,
                // never 2.
                if(!recyclerView.canScrollVertically(1)) section = sectionStarts.size() - 1;
                if(lastSection != section){
                    horizontalRecycler.smoothScrollToPosition(section);
                    horizontalAdapter.setSelectedSection(section);
                    lastSection = section;
                }

            }
        });

        // Adapter positions are zero-based while page numbers start at 1, hence the minus one.
        verticalRecycler.scrollToPosition(currentPage - 1);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Without a listener the finish button does nothing, not even close the dialog.
                if(finishListener != null){
                    finishListener.onFinish(selectedPages);
                    dismiss();
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Tapping the root view leaves through finish() without reporting the selection.
                finish();
            }
        });

    }

    /**
     * Must be called before the views are created, since the adapters and the initial scroll read
     * these fields then. The caller's numbers are copied into selectedPages, so later toggles do
     * not modify selectedNumbers itself.
     */
    public void setData(int currentPageCount, int currentPage, List<Integer> selectedNumbers){
        if(currentPageCount <= 0){
            this.pageCount = 150;
        }else{
            this.pageCount = currentPageCount;
        }
        // Rounds up: 45 pages gives 45/20 = 2, and since 2*20 < 45 it becomes 3 blocks starting at
        // 1, 21 and 41.
        int sectionCount =  pageCount / 20;
        if(sectionCount * 20 < pageCount) sectionCount++;
        for(int i =0; i<sectionCount; i++){
            sectionStarts.add(i * 20 + 1);
        }
        for(int i =0;i<pageCount; i++){
            pageNumbers.add(i + 1);
        }
        this.currentPage = currentPage;
        selectedPages.clear();
        selectedPages.addAll(selectedNumbers);
    }

    class HorizontalAdapter extends RecyclerView.Adapter{
        /**
         * Index into sectionStarts of the highlighted label, written both by label clicks and by
         * the grid's scroll listener.
         */
        private int selectedSection = 0;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createSectionHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindSectionHolder((HorizontalViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return sectionStarts.size();
        }

        @NonNull
        public HorizontalViewHolder createSectionHolder(@NonNull ViewGroup viewGroup, int i){
            return new HorizontalViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_ocr_page_horizzontal_layout, viewGroup, false));
        }

        public void bindSectionHolder(@NonNull HorizontalViewHolder holder, final int position){
            final int sectionStart = sectionStarts.get(position);
            // A block covers 20 pages, clipped to pageCount, so with 45 pages the last label reads
            // "41~45".
            int sectionEnd = sectionStart + 19;
            if(sectionEnd > pageCount) sectionEnd = pageCount;
            String text = sectionStart + "~" + sectionEnd;
            holder.sectionText.setText(text);
            holder.sectionText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Highlights this label immediately instead of waiting for the scroll listener
                    // to reach the block.
                    verticalRecycler.smoothScrollToPosition(sectionStart);
                    selectedSection = position;
                    // A full refresh is needed so the previously highlighted label loses its
                    // colour and divider.
                    notifyDataSetChanged();
                }
            });
            if(selectedSection == position){
                //选中状态
                holder.sectionText.setTextColor(getResources().getColor(R.color.color_01affe));
                holder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
            }else {
                holder.sectionText.setTextColor(getResources().getColor(R.color.color_8d969f));
                holder.divider.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.divider, View.GONE);
            }
        }

        public void setSelectedSection(int section){
            this.selectedSection = section;
            notifyDataSetChanged();
        }

        class HorizontalViewHolder extends RecyclerView.ViewHolder{

            TextView sectionText;

            View divider;

            public HorizontalViewHolder(View itemView) {
                super(itemView);
                sectionText = (TextView) itemView.findViewById(R.id.id_page_tv);
                divider = itemView.findViewById(R.id.id_divider);
            }

        }
    }

    class VerticalAdapter extends RecyclerView.Adapter{
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createPageHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindPageHolder((VerticalViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return pageNumbers.size();
        }

        @NonNull
        public VerticalViewHolder createPageHolder(@NonNull ViewGroup viewGroup, int i){
            return new VerticalViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_ocr_page_vertical_layout, viewGroup, false));
        }

        public void bindPageHolder(@NonNull VerticalViewHolder holder, int position){
            final int pageNum = pageNumbers.get(position);
            holder.pageText.setText(pageNum + "");
            // Only the page equal to currentPage shows the badge; with currentPage 0 no page shows
            // it.
            if(pageNum == currentPage){
                holder.lastPageText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.lastPageText, View.VISIBLE);
            }else {
                holder.lastPageText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.lastPageText, View.GONE);
            }

            // Colour and background are reapplied on every bind, so a recycled cell always mirrors
            // selectedPages.
            if(selectedPages.contains(pageNum)){
                holder.pageContainer.setBackgroundResource(R.drawable.bg_selected_page);
                holder.pageText.setTextColor(getResources().getColor(R.color.color_01affe));
            }else {
                holder.pageContainer.setBackgroundResource(R.drawable.bg_no_selected_page);
                holder.pageText.setTextColor(getResources().getColor(R.color.color_8d969f));
            }
            holder.pageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // The cast to Integer makes remove delete that page number rather than the
                    // element at index pageNum.
                    if(selectedPages.contains(pageNum)){
                        //取消
                        selectedPages.remove((Integer) pageNum);
                    }else {
                        //选中
                        if(selectedPages.size() < 9){
                            selectedPages.add(pageNum);
                        }else{
                            ToastUtil.showToast(getContext(), "\u4e00\u6b21\u6700\u591a\u9009\u62e99\u9875");
                        }
                    }
                    // Rebinds every page so the tapped cell's look follows the updated list.
                    verticalAdapter.notifyDataSetChanged();
                }
            });

        }

        class VerticalViewHolder extends RecyclerView.ViewHolder{

            View pageContainer;

            TextView lastPageText;

            TextView pageText;

            public VerticalViewHolder(View itemView) {
                super(itemView);
                pageContainer = itemView.findViewById(R.id.id_page_container);
                lastPageText = (TextView) itemView.findViewById(R.id.id_last_page);
                pageText = (TextView) itemView.findViewById(R.id.id_page_tv);
            }

        }
    }

    /**
     * Receives selectedPages when finish is tapped; while it is null the finish button is a no-op.
     */
    private OnFinishListener finishListener = null;

    public void setOnFinishListener(OnFinishListener listener){
        this.finishListener = listener;
    }

    public interface OnFinishListener{
        void onFinish(List<Integer> selectedNumbers);
    }

}
