/*
 * Holds shared action-key strings and a helper that returns the user to the listening home page.
 * It clears the fragments stacked above a home fragment found among the caller's ancestors, or
 * shows a fresh home page when none exists.
 */
package com.cyvorio.bukelistening.utils;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.navigate.NavigateService;
import com.cyvorio.bukelistening.fragment.BukeListeningHomeFragment;

/**
 * 支持本地fragment跳转的跳转Id标识
 */
public class ActionUtils {

    public static String sectionChangeActionKey = "action_section_change";

    public static String friendActionKey = "friend_action";

    /**
     * 返回到跨科听主页：向上查找主页fragment并移除其上的所有页面，找不到时打开新的主页
     */
    public static void backToHome(BaseUIFragment fragment) {
        BaseSubFragment parentFragment = fragment;
        // The search starts at the caller's parent, so the caller itself is never tested. It stops
        // at the first home fragment, or at null once it passes the root.
        while (true) {
            parentFragment = parentFragment.getParent();
            if (parentFragment == null || parentFragment instanceof BukeListeningHomeFragment) {
                break;
            }
        }
        NavigateService svs = (NavigateService) fragment.getActivity().getSystemService("navigate_svs");
        svs.removeAllFragment(parentFragment);
        if (parentFragment == null) {
            BaseUIFragment page = BaseUIFragment.newFragment(fragment.getActivity(), BukeListeningHomeFragment.class);
            fragment.showFragment(page);
        }
    }

}
