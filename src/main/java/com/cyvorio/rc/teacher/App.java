/*
 * Sets up the teacher application at process start. The error map, database helper, network sensor
 * and block builder are installed first. The service manager comes next, then the modules are
 * registered and the IM service is started. It also gives the framework the logged-in user and
 * lets the app release every service before exiting.
 */
package com.cyvorio.rc.teacher;

import com.solsabex.coretext.builder.CYBlockProvider;
import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.service.IServiceManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.solsabex.support.security.SecurityNetworkSensor;
import com.cyvorio.bukelistening.BukeListeningModule;
import com.cyvorio.chmodule.ChModule;
import com.cyvorio.enmodule.EnModule;
import com.cyvorio.fs.FSModule;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.im.IMService;
import com.cyvorio.im.utils.IMsendMessageHelper;
import com.cyvorio.rc.teacher.modules.database.BoxDataBase;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.services.BoxServiceManager;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.utils.BoxBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.BoxErrorMap;

/**
 * 教师端应用: 创建服务管理器, 提供当前登录用户
 */
public class App extends BaseApp {

    /**
     * Holds the app's version code as text; it stays null until onCreate has run.
     */
    public static String versionCode;

    @Override
    public void onCreate() {
        super.onCreate();
        versionCode = String.valueOf(VersionUtils.getVersionCode(this));
        ErrorManager.getInstance().setErrorMap(new BoxErrorMap());
        DataBaseManager.getInstance().setDbHelper(new BoxDataBase(this));
        NetworkProvider.getInstance().setNetworkSensor(new SecurityNetworkSensor());
        // 题目文字没有自己的块构造器时 (题目预览、详情的各题型视图), 由应用的块构造器拆成块
        CYBlockProvider.getInstance().setBuilder(new BoxBlockBuilder());
        // Must come before the module manager and IM lookups below, which are fetched by service
        // name.
        ServiceProvider.getInstance().setServiceManager(getServiceManager());
        // 各模块在服务管理器就绪后注册(EnModule同时注册题型、恢复等服务)
        ModuleManager moduleManager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
        moduleManager.registerModule("enmodule", new EnModule());
        moduleManager.registerModule("chmodule", new ChModule());
        moduleManager.registerModule("fs", new FSModule());
        moduleManager.registerModule("bukelistening", new BukeListeningModule());
        IMService imService = (IMService) getSystemService("service_im");
        // The IM service is initialised before it is handed to the message helper, so the helper
        // never gets an uninitialised service.
        imService.init2(this);
        IMsendMessageHelper.getInstance().setService(imService);
    }

    @Override
    protected IServiceManager createServiceManager() {
        // Called by the base class to build the service manager that getServiceManager returns.
        return new BoxServiceManager();
    }

    @Override
    protected BasicUserInfo getCurrentUserInfo() {
        LoginService loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        // Returns null both when the login service is not registered and when no user is logged
        // in. Only the user id and token are copied into the framework's user object.
        UserItem user = loginService == null ? null : loginService.getCurrentUser();
        if (user == null) {
            return null;
        }
        BasicUserInfo info = new BasicUserInfo();
        info.userId = user.userId;
        info.token = user.token;
        return info;
    }

    /**
     * 退出应用前释放所有服务
     */
    public void exitApp() {
        // Skips the release when no service manager was created.
        IServiceManager serviceManager = getServiceManager();
        if (serviceManager != null) {
            serviceManager.release();
        }
    }
}
