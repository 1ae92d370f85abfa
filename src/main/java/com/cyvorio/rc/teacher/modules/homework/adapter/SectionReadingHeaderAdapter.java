/*
 * Renders reading entries grouped into sections with a pinned section header, on top of
 * PinnedHeaderAdapter. One list serves as both section and item data: bindSection and
 * configureHeader read sectionName from the entry at a position, while onItemBound fills a row
 * that switches between a normal layout and a poetry layout by type. Selection for a reading's
 * first package is read from and written to a HomeworkService looked up through the Context. The
 * select button's label is re-read from that service after every tap. Taps on a row's content
 * panel go to the OnItemClickListener.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionReadingHeaderAdapter extends PinnedHeaderAdapter {

    private Context context;
    /**
     * The empty list is replaced in the constructor by the datas reference, the same one handed to
     * the superclass.
     */
    private List<OnlineSectionReadingInfo.ReadingInfo> readingInfos = new ArrayList<>();

    private OnItemClickListener listener;
    /**
     * Null if the Context has no service under that name; both uses below check for null.
     */
    private HomeworkService homeworkService;

    public SectionReadingHeaderAdapter(Context context, List datas, List<Integer> headerPos, OnItemClickListener listener) {
        super(context, datas, headerPos);
        this.context = context;
        // Unchecked assignment from the raw List; get() later casts to ReadingInfo, so the list
        // must hold only ReadingInfo objects.
        this.readingInfos = datas;
        this.listener = listener;
        // The cast throws ClassCastException if some other type comes back; a null result stays
        // null.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View createItemView() {
        return View.inflate(context, R.layout.layout_reading_title_item, null);
    }

    @Override
    public ViewHolder createItemHolder(View headerView) {
        return new ItemHolder(headerView);
    }

    /**
     * 行内容在onItemBound中绑定
     */
    @Override
    public void bindItem(int position, ViewHolder holder) {
    }

    @Override
    public void onItemBound(final int position, ViewHolder holder, View headerView) {
        ItemHolder itemHolder = (ItemHolder) holder;
        final OnlineSectionReadingInfo.ReadingInfo info = readingInfos.get(position);
        // Adds 《》 only when the title is not already wrapped, so "静夜思" becomes "《静夜思》" while
        // "《静夜思》" is left as is. Both title views get the text, so whichever layout is visible
        // shows it.
        if (info.title.startsWith("《") && info.title.endsWith("》")) {
            itemHolder.title.setText(info.title);
            itemHolder.poetryTitle.setText(info.title);
        } else {
            itemHolder.title.setText("《" + info.title + "》");
            itemHolder.poetryTitle.setText("《" + info.title + "》");
        }
        itemHolder.infoText.setText(info.description);
        ImageUtil.displayRoundedImage(info.imageUrl, 5, itemHolder.image, R.drawable.image_previewer_book);
        // Any type other than 1 to 4 leaves resId at 0.
        int resId = 0;
        switch (info.type) {
            case 1:
                //同步阅读
                resId = R.drawable.reading_statistics_flag_synchro;
                break;
            case 2:
                //课外阅读
                resId = R.drawable.reading_statistics_flag_out_of_class;
                break;
            case 3:
                //精选
                resId = R.drawable.reading_statistics_flag_selection;
                break;
            case 4:
                //诗词
                resId = R.drawable.reading_statistics_flag_poetry;
                break;
        }
        itemHolder.flag.setImageResource(resId);

        itemHolder.poetryInfo.setText(info.description);
        itemHolder.poetryAuthor.setText(info.author);
        // Type 4 shows the poetry layout and hides the normal one, and every other type does the
        // reverse, so a recycled row never shows both.
        if (info.type == 4) {
            itemHolder.poetryContent.setVisibility(View.VISIBLE);
            itemHolder.normalContent.setVisibility(View.GONE);
        } else {
            itemHolder.poetryContent.setVisibility(View.GONE);
            itemHolder.normalContent.setVisibility(View.VISIBLE);
        }

        // A new layout manager and ReadingSelectStatusAdapter are built on every bind, so the
        // horizontal list reflects this row's info and not a recycled row's.
        itemHolder.selectList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ReadingSelectStatusAdapter selectStatusAdapter = new ReadingSelectStatusAdapter(context);
        itemHolder.selectList.setAdapter(selectStatusAdapter);
        selectStatusAdapter.setReadingInfo(info);
        itemHolder.contentPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(info);
                }
            }
        });
        // Only the first package's id is used as the selection key. A row with no packages hides
        // the button and drops its listener, so a recycled view cannot act on an earlier row's id.
        if (info.packageList.size() > 0) {
            final String sectionId = String.valueOf(info.packageList.get(0).packageId);
            itemHolder.poetrySelect.setVisibility(View.VISIBLE);
            updateSelectState(itemHolder.poetrySelect, sectionId);
            itemHolder.poetrySelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the id is not selected, isReadingSelected is called with a null reading;
                    // otherwise selectTab is called with the id. In both cases the label is then
                    // read back from the service rather than toggled locally.
                    if (homeworkService != null) {
                        if (!homeworkService.isTabSelected(sectionId)) {
                            homeworkService.isReadingSelected(sectionId, (OnlineSectionReadingInfo.ReadingInfo) null);
                        } else {
                            homeworkService.selectTab(sectionId + "");
                        }
                    }
                    updateSelectState((TextView) v, sectionId);
                }
            });
        } else {
            itemHolder.poetrySelect.setOnClickListener(null);
            itemHolder.poetrySelect.setVisibility(View.GONE);
        }
    }

    /**
     * 更新选入状态
     *
     * @param v
     */
    private void updateSelectState(TextView v, String id) {
        // With no service nothing changes and the view keeps its old state. A selected id puts the
        // view in the unselected state with blue text and the 移除 label; otherwise it becomes
        // selected with white text and the 选入 label.
        if (homeworkService != null) {
            if (homeworkService.isTabSelected(String.valueOf(id))) {
                v.setSelected(false);
                v.setTextColor(v.getContext().getResources().getColor(R.color.blue_default));
                v.setText("移除");

                //移除
            } else {
                v.setSelected(true);
                v.setTextColor(v.getContext().getResources().getColor(R.color.white));
                v.setText("选入");
            }
        }

    }

    @Override
    public View createSectionView() {
        return View.inflate(context, R.layout.layout_reading_header, null);
    }

    @Override
    public ViewHolder createSectionHolder(View headerView) {
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void bindSection(int position, ViewHolder holder) {
        HeaderViewHolder h = (HeaderViewHolder) holder;
        h.titleText.setText(readingInfos.get(position).sectionName);
    }

    @Override
    public int getSectionPosition(int position) {
        // Builds a probe carrying only this row's sectionId and returns the index of the first
        // entry that equals it under ReadingInfo.equals, or -1 when none does.
        OnlineSectionReadingInfo.ReadingInfo info = new OnlineSectionReadingInfo.ReadingInfo(null);
        info.sectionId = readingInfos.get(position).sectionId;
        return readingInfos.indexOf(info);
    }

    public void bindExtraView(int type, ViewHolder holder) {

    }

    @Override
    public void configureHeader(View v, int position) {
        TextView v2 = (TextView) v.findViewById(R.id.tv_section_title);
        // The pinned header shows the sectionName of the entry at the section position found for
        // the given row.
        int pos = getSectionPosition(position);
        v2.setText(readingInfos.get(pos).sectionName);
    }


    /**
     * Holds the views of both the normal and the poetry layout of one item; onItemBound shows one
     * and hides the other.
     */
    public static class ItemHolder extends ViewHolder {

        public View normalContent;
        public View poetryContent;

        //普通的阅读内容
        public TextView title;
        public ImageView image;
        public TextView infoText;
        public ImageView flag;
        public RecyclerView selectList;
        public FrameLayout contentPanel;

        //诗词内容
        public TextView poetryTitle;
        public TextView poetryAuthor;
        public TextView poetryInfo;
        public TextView poetrySelect;

        public ItemHolder(View root) {
            contentPanel = (FrameLayout) root.findViewById(R.id.ll_contentPanel);
            normalContent = root.findViewById(R.id.ll_content_normal);
            title = (TextView) root.findViewById(R.id.tv_title);
            infoText = (TextView) root.findViewById(R.id.tv_info);
            image = (ImageView) root.findViewById(R.id.iv_image);
            flag = (ImageView) root.findViewById(R.id.iv_flag);
            selectList = (RecyclerView) root.findViewById(R.id.rv_select);

            poetryContent = root.findViewById(R.id.ll_content_poetry);
            poetryTitle = (TextView) root.findViewById(R.id.tv_title_poetry);
            poetryAuthor = (TextView) root.findViewById(R.id.tv_author_poetry);
            poetryInfo = (TextView) root.findViewById(R.id.tv_info_poetry);
            poetrySelect = (TextView) root.findViewById(R.id.tv_select_poetry);
        }
    }

    /**
     * Holds a header row's title; configureHeader reads the same tv_section_title id directly from
     * the pinned view.
     */
    public static class HeaderViewHolder extends ViewHolder {

        public TextView titleText;

        public HeaderViewHolder(View root) {
            titleText = (TextView) root.findViewById(R.id.tv_section_title);
        }
    }

    /**
     * Receives the row's ReadingInfo when its content panel is tapped.
     */
    public interface OnItemClickListener {

        public void onItemClick(OnlineSectionReadingInfo.ReadingInfo readingInfo);
    }
}
