package com.cyvorio.rc.teacher.widgets.pinned;

/**
 * touchY is passed so the receiver can place a preview beside the touch.
 */
public interface IIndexBarFilter {
	/**
	 * 当索引栏被选中时的事件
	 * @param touchY
	 * @param position
	 * @param label
	 */
	public void onIndexSelected(float touchY, int position, String label);
}
