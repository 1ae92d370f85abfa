/*
 * Supplies views for a list of image URL strings. The item layout is inflated only when no view is
 * recycled, and each URL is passed to ImageUtil's rounded image loader for the row's image view.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dynamicview.DynamicBaseAdapter;

public class SSDetailImageAdapter extends DynamicBaseAdapter<String> {

    @Override
    public View getView(int position, String item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_ss_detail_image, parent, false);
        }
        // Passes the item URL, the value 2, the image view found in the new or recycled row, and
        // an error drawable.
        ImageUtil.displayRoundedImage(item, 2, (ImageView) convertView.findViewById(R.id.image_detail),
                R.drawable.icon_error);
        return convertView;
    }

    protected SSDetailImageAdapter() {
        super(null, null);
    }
}
