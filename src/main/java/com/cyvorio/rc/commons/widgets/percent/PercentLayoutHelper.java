/*
 * Subclass of the support library's PercentLayoutHelper with only a host constructor.
 */
package com.cyvorio.rc.commons.widgets.percent;

public class PercentLayoutHelper extends android.support.percent.PercentLayoutHelper { public PercentLayoutHelper(android.view.ViewGroup host){super(host);} }
