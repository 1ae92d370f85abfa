/*
 * Base RecyclerView adapter that places an optional header view at position 0 ahead of a list of
 * items of type T. View type 0 marks the header and 1 every item; subclasses create and bind item
 * holders only, and receive positions already shifted past the header. getItemCount,
 * getItemViewType and getDataPosition all read the same headerView field, so setting a header
 * changes every layout-to-data mapping at once. Grid and staggered-grid layout managers are
 * adjusted so the header fills a whole row.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

     private View headerView;

     /**
      * Items only grow, through addItems; no member of this class removes or clears them.
      */
     private List<T> items = new ArrayList<>();

     private OnItemClickListener itemClickListener;

     public void setOnItemClickListener(OnItemClickListener itemClickListener) {
         this.itemClickListener = itemClickListener;
     }

     /**
      * Notifies an insertion at 0 for a first header, a removal when the header is cleared and a
      * change when another view replaces it.
      */
     public void setHeaderView(View headerView) {
         View oldHeaderView = this.headerView;
         this.headerView = headerView;
         if (oldHeaderView == null && headerView != null) {
             notifyItemInserted(0);
         } else if (oldHeaderView != null && headerView == null) {
             notifyItemRemoved(0);
         } else if (oldHeaderView != headerView) {
             notifyItemChanged(0);
         }
     }


     /**
      * Appends to the items already held, so adding 3 and then 2 gives 5, and redraws every row.
      */
     public void addItems(List<T> tItems) {
         items.addAll(tItems);
         notifyDataSetChanged();
     }

     @Override
     public int getItemViewType(int position) {
         // Without a header every position is type 1, so no row is taken for a header; with one,
         // only position 0 is type 0.
         if (headerView == null) {
             return 1;
         }
         if (position == 0) {
             return 0;
         } else {
             return 1;
         }
     }


     @Override
     public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         if (headerView != null && viewType == 0) {
             // Every header holder wraps the same headerView instance.
             return new Holder(headerView);
         }
         return onCreateItemViewHolder(parent, viewType);
     }

     public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

     @Override
     public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         // The header row has no data, so binding stops before any item lookup.
         if (getItemViewType(position) == 0) {
             return;
         }
         // The data index is the holder's layout position minus one when a header exists: with a
         // header and 3 items, layout position 2 maps to item 1.
         final int dataPosition = getDataPosition(holder);
         final T t = items.get(dataPosition);
         onBindItemViewHolder(holder, dataPosition, t);


         // The click handler captures this bind's index and item; when no listener is set, no
         // handler is attached here.
         if (itemClickListener != null) {
             holder.itemView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 @Instrumented
                 public void onClick(View v) {
                     VdsAgent.onClick(this, v);
                     itemClickListener.onItemClick(dataPosition, t);
                 }
             });
         }
     }


     public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int dataPosition, T t);

     @Override
     public void onAttachedToRecyclerView(RecyclerView recyclerView) {
         super.onAttachedToRecyclerView(recyclerView);
         final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
         if (layoutManager instanceof GridLayoutManager) {
             final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
             // the header spans the whole row
             ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                 @Override
                 public int getSpanSize(int position) {
                     // The header takes the full span count, so with 4 columns it gets 4 and fills
                     // the row; each item takes one cell.
                     return getItemViewType(position) == 0 ? gridManager.getSpanCount() : 1;
                 }
             });
         }
     }


     @Override
     public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
         super.onViewAttachedToWindow(holder);
         ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
         // In a staggered grid the view at layout position 0 is made full span, whether it is the
         // header or, when no header is set, the first item.
         if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
             ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(holder.getLayoutPosition() == 0);
         }
     }

     public int getDataPosition(RecyclerView.ViewHolder holder) {
         int layoutPosition = holder.getLayoutPosition();
         if (headerView != null) {
             return layoutPosition - 1;
         } else {
             return layoutPosition;
         }
     }

     public interface OnItemClickListener<T> {
         void onItemClick(int index, T t);
     }

     @Override
     public int getItemCount() {

         // The header adds one row: a header and 3 items give 4.
         return headerView == null ? items.size() : items.size() + 1;
     }

     public class Holder extends RecyclerView.ViewHolder {

         public Holder(View itemView) {
             super(itemView);
         }
     }

 }
