/*
 * Starts the publish service and sends it commands while nothing is queued; the test passes as
 * long as neither call throws.
 */
package com.cyvorio.fs.service.publish;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 发布服务收到的命令不是它排着的发布时
 */
@RunWith(RobolectricTestRunner.class)
public class FSPublishServiceTest {

    /** 系统重启被杀的服务时不带意图; 取消命令到了一个还没有发布的新服务: 都不崩 */
    @Test
    public void restartAndCancelWithNothingQueued() {
        FSPublishService service = Robolectric.buildService(FSPublishService.class).create().get();
        // A null intent is what the system passes when it restarts a killed service; start ids 1
        // and 2 keep the two commands apart.
        service.onStartCommand(null, 0, 1);
        // The command is carried only in the action extra, with no publish parameters attached.
        Intent cancel = new Intent().putExtra("publish_service_params_action", 2);
        service.onStartCommand(cancel, 0, 2);
    }
}
