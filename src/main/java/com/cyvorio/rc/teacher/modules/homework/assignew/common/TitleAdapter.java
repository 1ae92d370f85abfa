/*
 * Renders a three-level tree of CommonSection nodes as nested RecyclerViews. The outer adapter
 * binds each top-level node to a TitleHolder, which builds a ChapterAdapter over that node's
 * children. Each ChapterHolder in turn builds a SectionAdapter over its own children. Title rows
 * and chapter headers report onGroupClicked, and leaf rows report onSectionClicked, all through
 * the one OnSectionListener handed down from the outer adapter. Whether a child list shows is set
 * only in bind from the node's isGroup flag, so toggling a node means changing the flag and
 * rebinding, for example through setSections.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;

import java.util.List;

/**
 * <pre>
 * 标题adapter
 * </pre>
 */
public class TitleAdapter extends RecyclerView.Adapter<TitleAdapter.TitleHolder> {

    /**
     * Held by reference; the adapter reads this list on every count and bind rather than keeping
     * its own copy.
     */
    public List<CommonSection> sections;
    /**
     * Passed unchanged to every TitleHolder, and from there to the chapter and leaf levels, so one
     * listener receives clicks from all three levels.
     */
    public OnSectionListener listener;

    public TitleAdapter(List<CommonSection> sections, OnSectionListener listener) {
        this.sections = sections;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and each rebind builds fresh child adapters,
     * so nested lists reflect the new data and isGroup flags.
     */
    public void setSections(List<CommonSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public TitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View titleView = LayoutInflater.from(context).inflate(R.layout.layout_select_title_item, parent, false);
        return new TitleHolder(titleView);
    }

    @Override
    public void onBindViewHolder(TitleHolder holder, int position) {
        // getItemCount already reports 0 for a null or empty list, so this return only makes a
        // stray bind against such a list do nothing instead of throwing.
        if (sections == null || sections.size() == 0) {
            return;
        }
        CommonSection commonSection = sections.get(position);
        holder.bind(commonSection, listener);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, which is why the constructor and setSections accept
        // null.
        return sections == null ? 0 : sections.size();
    }

    /**
     * Top-level row: a title text plus an inner RecyclerView listing the node's children as
     * chapters.
     */
    public static class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView chapterList;

        private OnSectionListener listener;

        public TitleHolder(View itemView) {
            super(itemView);
            chapterList = (RecyclerView) itemView.findViewById(R.id.rv_content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }

        public void bind(final CommonSection section, OnSectionListener listener) {
            // Stored on the holder so the click closure reads the listener from the most recent
            // bind when a recycled holder is reused.
            this.listener = listener;
            titleView.setText(section.sectionName);
            // Replaced on every bind, so the closure always reports the section this holder
            // currently shows, not one from an earlier position.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (TitleHolder.this.listener != null) {
                        TitleHolder.this.listener.onGroupClicked(section);
                    }
                }
            });

            // A new adapter and layout manager are created on each bind; nothing of the inner list
            // survives a rebind.
            ChapterAdapter adapter = new ChapterAdapter(section.children, this.listener);
            chapterList.setLayoutManager(new LinearLayoutManager(chapterList.getContext(), LinearLayoutManager.VERTICAL, false));
            chapterList.setAdapter(adapter);
            // isGroup true means collapsed: a node with isGroup set shows only its title, and its
            // children stay bound but hidden.
            if (section.isGroup) {
                chapterList.setVisibility(View.GONE);
                // The same visibility change is passed to the GrowingIO SDK alongside the real
                // call, here and at each other visibility change.
                VdsAgent.onSetViewVisibility(chapterList, View.GONE);
            } else {
                chapterList.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(chapterList, View.VISIBLE);
            }
        }
    }

    //==============================================章节====================================================
    public static class ChapterAdapter extends RecyclerView.Adapter<ChapterHolder> {

        public List<CommonSection> chapters;
        public OnSectionListener listener;

        public ChapterAdapter(List<CommonSection> chapters, OnSectionListener listener) {
            this.chapters = chapters;
            this.listener = listener;
        }

        @Override
        public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View chapterView = LayoutInflater.from(context).inflate(R.layout.layout_select_chapter_item, parent, false);
            return new ChapterHolder(chapterView);
        }

        @Override
        public void onBindViewHolder(ChapterHolder holder, int position) {
            // Same empty-list guard as the outer adapter; getItemCount below yields 0 for null or
            // empty children.
            if (chapters == null || chapters.size() == 0) {
                return;
            }
            CommonSection section = chapters.get(position);
            holder.bind(section, listener);
        }

        @Override
        public int getItemCount() {
            return chapters == null ? 0 : chapters.size();
        }
    }

    /**
     * Middle-level row: a clickable header with an expand icon, plus an inner list of leaf
     * sections.
     */
    public static class ChapterHolder extends RecyclerView.ViewHolder {
        private RelativeLayout titleLayout;
        private TextView titleView;
        private View expandIcon;
        private RecyclerView sectionList;

        public OnSectionListener listener;

        public ChapterHolder(View itemView) {
            super(itemView);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_title);
            sectionList = (RecyclerView) itemView.findViewById(R.id.rv_content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            expandIcon = itemView.findViewById(R.id.expand_collapse_icon);
        }

        public void bind(final CommonSection section, OnSectionListener listener) {
            this.listener = listener;
            titleView.setText(section.sectionName);
            // The listener sits on the whole header layout, so taps anywhere on it, not only on
            // the text, report onGroupClicked.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (ChapterHolder.this.listener != null) {
                        ChapterHolder.this.listener.onGroupClicked(section);
                    }
                }
            });

            // Uses the bind parameter, which is the same object just stored in this.listener.
            SectionAdapter adapter = new SectionAdapter(section.children, listener);
            sectionList.setLayoutManager(new LinearLayoutManager(sectionList.getContext(), LinearLayoutManager.VERTICAL, false));
            sectionList.setAdapter(adapter);

            // The icon's selected state tracks expansion: selected when the leaf list is visible
            // (isGroup false), unselected when collapsed.
            if (section.isGroup) {
                sectionList.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(sectionList, View.GONE);
                expandIcon.setSelected(false);
            } else {
                sectionList.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(sectionList, View.VISIBLE);
                expandIcon.setSelected(true);
            }

        }
    }

    public static class SectionAdapter extends RecyclerView.Adapter<SectionHolder> {
        public List<CommonSection> sections;
        public OnSectionListener listener;

        public SectionAdapter(List<CommonSection> sections, OnSectionListener listener) {
            this.sections = sections;
            this.listener = listener;
        }

        @Override
        public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View sectionView = LayoutInflater.from(context).inflate(R.layout.layout_select_section_item, parent, false);
            SectionHolder sectionHolder = new SectionHolder(sectionView);
            return sectionHolder;
        }

        @Override
        public void onBindViewHolder(SectionHolder holder, int position) {
            if (sections == null || sections.size() == 0) {
                return;
            }
            CommonSection section = sections.get(position);
            holder.bind(section, listener);
        }

        @Override
        public int getItemCount() {
            return sections == null ? 0 : sections.size();
        }
    }

    /**
     * Leaf row with no nested list; a tap reports onSectionClicked rather than onGroupClicked.
     */
    public static class SectionHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView contentView;

        public OnSectionListener listener;

        public SectionHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }

        public void bind(final CommonSection section, OnSectionListener listener) {
            this.listener = listener;
            contentView.setText(section.sectionName);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (SectionHolder.this.listener != null) {
                        SectionHolder.this.listener.onSectionClicked(section);
                    }
                }
            });

        }
    }

    /**
     * onGroupClicked comes from title rows and chapter headers; onSectionClicked only from leaf
     * rows.
     */
    public interface OnSectionListener {

        void onGroupClicked(CommonSection section);

        void onSectionClicked(CommonSection section);
    }
}
