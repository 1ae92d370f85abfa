/*
 * Builds the application's service registry: the constructor lets the base class register its
 * services and then adds this module's ones under fixed string keys, several as anonymous
 * subclasses that override a single hook. It also attaches an interceptor to the web event
 * service, which must already be registered, so that lookup depends on registerServices running
 * first. registerService lets callers swap one entry at runtime.
 */
package com.cyvorio.rc.commons.services;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.service.BaseServiceManager;
import com.solsabex.framework.service.navigate.UIHelperService;
import com.solsabex.framework.service.navigate.impl.SceneManageImpl;
import com.solsabex.framework.service.web.WebEventInterceptor;
import com.solsabex.framework.service.web.WebEventService;
import com.cyvorio.base.service.login.ThirdPartyServiceImpl;
import com.cyvorio.base.service.share.ShareSDKService;
import com.cyvorio.rc.commons.services.Manual.ManualServiceImpl;
import com.cyvorio.rc.commons.services.audio.AudioServiceGradedImpl;
import com.cyvorio.rc.commons.services.card.CardServiceImpl;
import com.cyvorio.rc.commons.services.config.OnlineConfigServiceImpl;
import com.cyvorio.rc.commons.services.module.ModuleManagerImpl;
import com.cyvorio.rc.commons.services.update.UpdateServiceImpl;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

import java.util.Hashtable;

public class CommonServiceManager extends BaseServiceManager {
    public CommonServiceManager() {
        super();
        // Must run before initServices, which looks up the web event service instead of adding it.
        registerServices();
        initServices();
    }

    @Override
    public Object getService(String serviceName) {
        return super.getService(serviceName);
    }

    @Override
    public void release() {
        super.release();
    }

    protected void initServices() {
        addService("service_share", new ShareSDKService());
        addService("com.cyvorio.security", new SecurityServiceImpl());
        // UmengServiceImpl is abstract, so the empty braces create an anonymous subclass in order
        // to instantiate it.
        addService("service_umeng", new UmengServiceImpl(){});
        addService("com.cyvorio.wb_update", new UpdateServiceImpl());
        addService("com.cyvorio.wb_manual", new ManualServiceImpl());
        addService("service_config", new OnlineConfigServiceImpl() {
            @Override
            public void onConfigLoaded() {
            }
        });
        addService("com.cyvorio.card", new CardServiceImpl());
        // Anonymous subclass whose shouldBlock answers false for every audio path.
        addService("srv_bg_audio_graded", new AudioServiceGradedImpl() {
            @Override
            public boolean shouldBlock(String audioPath) {
                return false;
            }
        });
        addService("com.cyvorio.module_manager", new ModuleManagerImpl());
        addService("ui_helper_svs", new UIHelperService() {
            @Override
            public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment baseUIFragment) {
                // Each call wraps the fragment in a new CommonUIFragmentHelper; a fragment that is
                // not a BaseUIFragment throws ClassCastException here, and the cast to T is
                // unchecked.
                return (T) new CommonUIFragmentHelper((BaseUIFragment) baseUIFragment);
            }
        });
        // The result of the cast is used at once, so this key must already map to a
        // WebEventService when this line runs.
        WebEventService service = (WebEventService)getService("web_event_srv");
        service.addEventInterceptor(new WebEventInterceptor() {
            @Override
            public boolean interceptEvent(BaseWebFragment fragment, String method, Hashtable<String, String> params) {
                return false;
            }
        });

        addService("com.jens.base.thirdPartyService", new ThirdPartyServiceImpl());

        addService("srv_scene_manager", new SceneManageImpl());

    }

    public void registerService(String serviceName, Object service) {
        // Removing first means a name that already exists ends up bound to the new object rather
        // than keeping the old one.
        removeService(serviceName);
        addService(serviceName, service);
    }
}
