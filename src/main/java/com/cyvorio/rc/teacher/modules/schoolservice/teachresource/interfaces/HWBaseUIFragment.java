/*
 * Joins the framework UI fragment, typed to UIFragmentHelper, with the LifeCircleContext
 * interface, and adds no members of its own.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class HWBaseUIFragment extends BaseUIFragment<UIFragmentHelper> implements LifeCircleContext{
}
