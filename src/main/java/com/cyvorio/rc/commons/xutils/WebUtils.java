/*
 * Opens a hybrid web page by asking the module manager, fetched through the fragment, to run the
 * main module's hybrid action with the url in a bundle; a null or empty url does nothing.
 */
package com.cyvorio.rc.commons.xutils;

import android.os.Bundle;
import android.text.TextUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.services.module.ModuleManager;

public class WebUtils {

    public static void openHybridUrl(BaseUIFragment baseUIFragment, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The module manager is resolved through the fragment, so a fragment is needed even though
        // the action belongs to another module.
        ModuleManager moduleManager = (ModuleManager) baseUIFragment.getSystemService("com.cyvorio.module_manager");
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_hybird_url", url);
        moduleManager.runAction(baseUIFragment, "module_id_cyvorio_main", "handle_hybird_in_main", bundle);
    }
}
