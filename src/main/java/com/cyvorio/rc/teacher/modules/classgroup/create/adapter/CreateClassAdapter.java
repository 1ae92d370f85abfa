/*
 * Adapts a list of OnlineTextAndCheckInfo items to class-choice rows. Each row is a single text
 * view that shows the item's text, and the item's checked flag becomes the view's selected state.
 */
package com.cyvorio.rc.teacher.modules.classgroup.create.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineTextAndCheckInfo;

import java.util.List;

public class CreateClassAdapter extends SingleTypeAdapter<OnlineTextAndCheckInfo>{

	public CreateClassAdapter(Context context, List<OnlineTextAndCheckInfo> list) {
		super(context);
		setItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.layout_create_class_class_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		OnlineTextAndCheckInfo info = getItem(position);
		holder.textView.setText(info.text);
		// Selected state is set on every bind, not only on inflation, because a recycled row may
		// still carry the previous item's state.
		holder.textView.setSelected(info.checked);
		return convertView;
	}
	
	private static class ViewHolder{
		public TextView textView;
	}
}
