package com.cyvorio.rc.commons.widgets.percent;

public class BuildConfig {}
