/*
 * Abstract adapter contract: a number of items, and a view for each position.
 */
package com.cyvorio.rc.teacher.widgets;

import android.view.View;

public abstract class LRCAdapter {

    public abstract int getCount();

    public abstract View getView(int position, View convertView);

}
