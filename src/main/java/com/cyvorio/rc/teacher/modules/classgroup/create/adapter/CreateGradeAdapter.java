/*
 * Adapts OnlineTextAndCheckInfo items to grade-choice rows. Each row is one text view whose text
 * comes from the item and whose selected state mirrors its checked flag; it inflates a grade row
 * layout instead of the class one.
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

public class CreateGradeAdapter  extends SingleTypeAdapter<OnlineTextAndCheckInfo>{

	public CreateGradeAdapter(Context context, List<OnlineTextAndCheckInfo> list) {
		super(context);
		setItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paramViewGroup) {
		ViewHolder holder = null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=View.inflate(context, R.layout.layout_create_class_grade_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
			// Storing the holder as the tag lets a recycled convertView return it below, so reused
			// rows skip inflation and findViewById.
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder) convertView.getTag();
		}
		OnlineTextAndCheckInfo info = getItem(position);
		holder.textView.setSelected(info.checked);
		holder.textView.setText(info.text);
		return convertView;
	}
	
	private static class ViewHolder{
		public TextView textView;
	}
}
