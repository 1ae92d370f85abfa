/*
 * A single-method contract for objects that can hand back an Android Context.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces;

import android.content.Context;

public interface LifeCircleContext {
    Context getContext();
}
