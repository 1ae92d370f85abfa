/*
 * Registers this module's services with the shared service manager in its constructor, and maps
 * scene ids to fragment class names through findClassName. An empty or null scene id falls back to
 * MainPlayFragment. Any other id is looked up in the SceneIds table.
 */
package com.cyvorio.enmodule;

import android.text.TextUtils;

import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.service.ServiceProvider;
import com.cyvorio.enmodule.base.service.audio.MultiAudioPlayServiceImpl;
import com.cyvorio.enmodule.base.service.oral.OralEvalServiceImpl;
import com.cyvorio.enmodule.base.service.question.QuestionServiceImpl;
import com.cyvorio.enmodule.base.service.restore.QuestionRestoreServiceImpl;
import com.cyvorio.enmodule.playnative.MainPlayFragment;
import com.cyvorio.rc.commons.services.UmengServiceImpl;
import com.cyvorio.rc.commons.services.audio.AudioServiceGradedImpl;
import com.cyvorio.rc.commons.services.module.Module;
import com.cyvorio.rc.enmodule.ss.SceneIds;

public class EnModule extends Module {
    /**
     * Set once during construction; it stays null when the provider offers no manager.
     */
    private IServiceManager serviceManager;

    public EnModule() {
        registerServices();
    }

    @Override
    protected String findClassName(String sceneId) {
        if (TextUtils.isEmpty(sceneId)) {
            return MainPlayFragment.class.getName();
        }
        // The cast assumes the table stores class names as strings.
        return (String) SceneIds.getSceneClassNames().get(sceneId);
    }

    private void registerServices() {
        serviceManager = ServiceProvider.getInstance().getServiceManager();
        // With no manager, none of the six services is registered and nothing reports it.
        if (serviceManager != null) {
            serviceManager.addService("vox_eval_extend_srv", new OralEvalServiceImpl());
            serviceManager.addService("com.cyvorio.rc.service_questionRestore", new QuestionRestoreServiceImpl());
            // Registered as an empty anonymous subclass instead of a plain instance.
            serviceManager.addService("service_umeng", new UmengServiceImpl() {
            });
            serviceManager.addService("com.cyvorio.questionType", new QuestionServiceImpl());
            // This audio service blocks no game id.
            serviceManager.addService("srv_bg_audio_graded", new AudioServiceGradedImpl() {
                @Override
                public boolean shouldBlock(String url) {
                    return false;
                }
            });
            serviceManager.addService("srv_multi_video_play", new MultiAudioPlayServiceImpl());
        }
    }

}
