/*
 * Builds a sectioned list on top of BaseQuickAdapter: entries marked isHeader get their own view
 * type and the header layout, and convert routes each bound entry to convertHead or convertItem.
 */
package com.cyvorio.rc.teacher.modules.homework.rvadapter;

import android.support.annotation.LayoutRes;
import android.view.ViewGroup;

import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.SectionEntity;

import java.util.List;

/**
 * 分组列表适配器：分组头用 sectionHeadResId 布局，其余条目用 layoutResId 布局
 */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    /**
     * Compared against the type from getDefItemViewType, where normal entries return 0.
     */
    protected static final int SECTION_HEADER_VIEW = 0x00000444;

    protected int mSectionHeadResId;

    public BaseSectionQuickAdapter(@LayoutRes int layoutResId, @LayoutRes int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.mSectionHeadResId = sectionHeadResId;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // mData is the parent adapter's list, and position must lie inside it.
        return mData.get(position).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_HEADER_VIEW) {
            return createBaseViewHolder(parent, mSectionHeadResId);
        }
        // Normal entries fall through to the parent, which inflates layoutResId.
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(K helper, T item) {
        if (item.isHeader) {
            convertHead(helper, item);
        } else {
            convertItem(helper, item);
        }
    }

    protected abstract void convertHead(K helper, T item);

    protected abstract void convertItem(K helper, Object item);
}
