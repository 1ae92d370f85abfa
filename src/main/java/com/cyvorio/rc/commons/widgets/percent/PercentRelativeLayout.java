/*
 * Subclass of the support library's PercentRelativeLayout with only the XML constructor.
 */
package com.cyvorio.rc.commons.widgets.percent;

public class PercentRelativeLayout extends android.support.percent.PercentRelativeLayout { public PercentRelativeLayout(android.content.Context c, android.util.AttributeSet a){super(c,a);} }
