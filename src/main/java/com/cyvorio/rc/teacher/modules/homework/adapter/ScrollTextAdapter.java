/*
 * Binds each CheckItemInfo to a one-line row and steps it through a status machine kept in
 * info.status: 0 shows plain text, 1 animates trailing dots, -1 shows a check mark and tells the
 * listener to move on, and -2 keeps the check mark. Each change from 1 to -1 and from -1 to -2
 * writes info.status and then calls notifyDataSetChanged, so the next bind draws the new state.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.CheckItemInfo;

/**
 * 批改界面滚动题目布局Adapter
 */
public class ScrollTextAdapter extends SingleTypeAdapter<CheckItemInfo> {

    /**
     * Optional; when set, it is told the index after the item that has just finished, which can
     * equal the item count for the last row.
     */
    NextScrollListener nextScrollListener;

    public void setNextScrollListener(NextScrollListener nextScrollListener) {
        this.nextScrollListener = nextScrollListener;
    }

    public ScrollTextAdapter(Context context) {
        super(context);
    }

    /**
     * Shown one after another after the content; reaching the last index ends the dot animation.
     */
    private String[] dotSuffixes = {".", "..", "..."};

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {



        ViewHolder holder;
        if (convertView == null){
            convertView = View.inflate(context, R.layout.adapter_item_homework_checking, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.check_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CheckItemInfo info = getItem(position);

        final ViewHolder textHolder = holder;
        switch (info.status){

            //初始状态：只显示文字
            case 0:
                holder.textView.setText(info.content);
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        0,
                        0);
                break;
            //进行中：依次追加省略号，结束后转为 -1
            case 1:
                // Queues one runnable per suffix at 300 ms steps: 300 ms shows ".", 600 ms shows
                // "..", 900 ms shows "..." and switches the item to -1.
                for (int i = 0; i < dotSuffixes.length; i++) {
                    final int suffixIndex = i;
                    holder.textView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A runnable that fires after the item has left status 1 does nothing,
                            // so text set by a later state is not overwritten.
                            if (info.status != 1) {
                                return;
                            }
                            textHolder.textView.setText(info.content + dotSuffixes[suffixIndex]);
                            textHolder.textView.setCompoundDrawablesWithIntrinsicBounds(
                                    0,
                                    0,
                                    0,
                                    0);
                            if (suffixIndex == dotSuffixes.length - 1) {
                                info.status = -1;
                                notifyDataSetChanged();
                            }
                        }
                    }, 300 * (i + 1));
                }
                break;
            //刚完成：显示对勾并通知滚动到下一项
            case -1:
                holder.textView.setText(info.content);
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.teaching_check_right_icon,
                        0);
                // The listener gets position+1, so finishing row 2 asks for row 3.
                if(nextScrollListener!=null){
                    nextScrollListener.onPositionReached(position+1);
                }
                // Moving to -2 before the refresh means the next bind takes the -2 branch, so the
                // listener is called once for this transition.
                info.status = -2;
                notifyDataSetChanged();
                break;
            case -2:
                holder.textView.setText(info.content);
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.teaching_check_right_icon,
                        0);
                break;
        }

        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }

    public interface NextScrollListener {
         void onPositionReached(int position);
    }
}
