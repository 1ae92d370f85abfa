/*
 * Supplies the notices shown by VerticalView: it keeps its own copy of the list, inflates a row
 * layout on request, and fills a row with a notice's title and a click handler. VerticalView
 * creates only two rows and rebinds them as it scrolls, so each bind must fully reset a row.
 */
package com.cyvorio.rc.teacher.widgets.verticalview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.AdvertisementNotice;

import java.util.ArrayList;

public class VerticalViewAdapter {

    private ArrayList<AdvertisementNotice> items = new ArrayList<AdvertisementNotice>();
    private MsgClickListener clickListener;
    private Context context;

    public VerticalViewAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<AdvertisementNotice> items) {
        // Items are copied, so later changes to the caller's list have no effect here.
        this.items.clear();
        this.items.addAll(items);
    }


    public int getCount(){
        return items == null ? 0 : items.size();
    }

    public AdvertisementNotice getItem(int position){
        // Positions past the end throw from ArrayList; VerticalView wraps its index with modulo
        // count.
        return items.get(position);
    }

    public View createItemView(VerticalView parent){
        // Inflating without a parent drops the row root's layout params, so VerticalView sets the
        // row height itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vertical, null);
        return item;
    }

    /**
     * 绑定View数据
     */
    public void bindView(View view, final AdvertisementNotice notice){
        // Each bind replaces the click listener, so a click reports the notice currently shown in
        // the row, not the one first bound.
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(notice.title);
        //竖向滚动文字绑定点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener is read at click time, so setClickListener works even after rows
                // are bound.
                if(clickListener != null){
                    clickListener.onMessageClick(notice);
                }
            }
        });
    }

    public void setClickListener(MsgClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 数据点击监听接口
     */
    public interface MsgClickListener{
        void onMessageClick(AdvertisementNotice notice);
    }
}
