/*
 * Registers the teacher app's services on top of the common ones and decides, per lookup, which of
 * two same-named services a caller gets. initServices first lets the parent register its services,
 * then registers teacher implementations, many as anonymous subclasses that supply this app's
 * server URLs, directories and identity values. Services added with addTeacherService go into a
 * separate map instead. getService returns one of those only when the name is in that map and the
 * stack shows a teacher-package caller, and otherwise falls back to the parent lookup. So one name
 * can resolve to different objects depending on where the call comes from.
 */
package com.cyvorio.rc.teacher.modules.services;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.Base64;
import com.solsabex.framework.service.debug.DebugServiceImpl;
import com.solsabex.framework.service.navigate.UIHelperService;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.log.BoxLogServerImpl;
import com.cyvorio.base.service.push.PushServiceImpl;
import com.cyvorio.base.service.upload.QNUploadServiceImpl;
import com.cyvorio.base.service.upload.UCUploadServiceImpl;
import com.cyvorio.base.service.upload.UCUploadServiceImpl.UCloudUploadInfo;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.fs.service.FSConfigService;
import com.cyvorio.im.IMServiceImpl;
import com.cyvorio.rc.commons.ai.services.AIHomeworkServiceImp;
import com.cyvorio.rc.commons.services.CommonServiceManager;
import com.cyvorio.rc.commons.services.permission.PermissionServiceImpl;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkServiceImp;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageServiceImpl;
import com.cyvorio.rc.teacher.modules.services.assign.GradeBookServiceImpl;
import com.cyvorio.rc.teacher.modules.services.audio.AudioServiceImpl;
import com.cyvorio.rc.teacher.modules.services.callcenter.EMCallCenterServiceImpl;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigServiceImpl;
import com.cyvorio.rc.teacher.modules.services.dialog.DialogServiceImpl;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginServiceImpl;
import com.cyvorio.rc.teacher.modules.services.preLoad.PreLoadServiceImpl;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointServiceImpl;
import com.cyvorio.rc.teacher.modules.services.remark.OnlineRemarksServiceImpl;
import com.cyvorio.rc.teacher.modules.services.update.UpdateServiceImpl;
import com.cyvorio.rc.teacher.modules.utils.AESUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.keyboard.ChivoxEvalServiceImpl;
import com.cyvorio.shortvideo.ShortVideoServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务管理器
 *
 */
public class BoxServiceManager extends CommonServiceManager {

    /**
     * 与公共服务同名、类型不同的教师端服务; initServices在父类构造时运行, 所以不在声明处创建
     */
    private HashMap<String, Object> teacherServices;

    /**
     * Stores a service only in the teacher map and never in the parent registry, so whatever the
     * parent registered under the same name is still what non-teacher callers get; a second call
     * with the same name replaces the earlier entry.
     */
    private void addTeacherService(String serviceName, Object service) {
        if (teacherServices == null) {
            teacherServices = new HashMap<String, Object>();
        }
        teacherServices.put(serviceName, service);
    }

    /**
     * 同名的两个服务按调用方区分: 教师端(com.cyvorio.rc.teacher)的代码取教师端的, 公共代码和各模块取公共的
     */
    @Override
    public Object getService(String serviceName) {
        // A null map means no teacher service was ever added, so every lookup then goes to the
        // parent.
        Object service = teacherServices == null ? null : teacherServices.get(serviceName);
        // The map hit is tested first, so the costly stack walk in isTeacherCaller runs only for
        // names that actually have a teacher version.
        return service != null && isTeacherCaller() ? service : super.getService(serviceName);
    }

    /**
     * 调用栈上服务管理器之外的第一个应用类属于教师端; 只有框架在调用(如注入字段)时也算教师端
     */
    private static boolean isTeacherCaller() {
        // Each call builds a fresh stack trace and scans it from the innermost frame outward until
        // the first relevant application frame.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            // Frames outside com.cyvorio, such as platform and framework classes, are skipped, and
            // so are this manager and the parent manager, including their nested and anonymous
            // classes because the match is by name prefix; for example, a first remaining frame in
            // com.cyvorio.rc.commons gives false, so that caller receives the common service.
            if (className.startsWith("com.cyvorio.") && !className.startsWith(BoxServiceManager.class.getName())
                    && !className.startsWith(CommonServiceManager.class.getName())) {
                return className.startsWith("com.cyvorio.rc.teacher.");
            }
        }
        return true;
    }

    @Override
    public void initServices() {
        // The parent registers first and the teacher registrations follow; names stored with
        // addTeacherService bypass the parent registry, which keeps the parent's version reachable
        // through the fallback in getService.
        super.initServices();

        registerService("service_call_center", new EMCallCenterServiceImpl());

        registerService("debug_service", new DebugServiceImpl());

        registerService("com.knownbox.wb.teacher_login_service", new LoginServiceImpl());

        // 检查版本更新
        addTeacherService("com.cyvorio.wb_update", new UpdateServiceImpl());

        // 发作业后台服务
        registerService("com.knownbox.wb.teacher_assign_task_service", new HomeworkServiceImpl());
        registerService("com.cyvorio.redpoint", new RedPointServiceImpl());
        // Like the update service, the online config service lives in the teacher map, so only
        // teacher-package code gets it under this name.
        addTeacherService("service_config", new OnlineConfigServiceImpl());
        // 用户备注名称
        registerService("service_remark_name_list", new OnlineRemarksServiceImpl());

        // The primary and backup token URLs are the same address, so falling back to the backup
        // contacts the same endpoint again.
        registerService("com.cyvorio.service.upload_qiniu", new QNUploadServiceImpl() {
            @Override
            public String getTokenUrl() {
                return OnlineServices.qiniuTokenUrl();
            }

            @Override
            public String getBackupTokenUrl() {
                return OnlineServices.qiniuTokenUrl();
            }
        });
        // The UCloud upload service reads its upload settings from the OnlineServices setting URL,
        // using the encrypted exchange in requestUploadInfo.
        registerService("com.cyvorio.service.upload_ufile", new UCUploadServiceImpl() {

            @Override
            public String getUploadInfoUrl() {
                return OnlineServices.getUploadSettingUrl();
            }

            @Override
            public UCloudUploadInfo requestUploadInfo(UploadTask task) {
                UCUploadServiceImpl.UCloudUploadInfo uCloudUploadInfo;
                try {
                    String url = getUploadInfoUrl();
                    // A new random 32-byte key and 16-byte IV are made for every request; they are
                    // final so the response parser below decrypts with exactly the pair that went
                    // into this request's body.
                    final byte[] key = AESUtils.randomString(32);
                    final byte[] iv = AESUtils.randomString(16);
                    String body = OnlineServices.buildEncryptedBody(key, iv);
                    uCloudUploadInfo = new DataAcquirer<UCloudUploadInfo>().post(url, body, new UCloudUploadInfo() {
                        @Override
                        public void parse(JSONObject responseObject) {
                            try {
                                // 响应内容经 AES 加密，先解密再解析
                                String resp = responseObject.optString("resp");
                                // The resp field holds Base64 text; it is decoded to bytes and
                                // decrypted with this request's own key and IV before being read
                                // as JSON.
                                byte[] keyBuffer = Base64.decode(resp);
                                String decryptedResp = AESUtils.decrypt(key, iv, keyBuffer);
                                JSONObject jsonObject = new JSONObject(decryptedResp);
                                jsonObject.put("data", jsonObject);
                                super.parse(jsonObject);
                            } catch (JSONException ex) {
                                // Decoding, decryption and JSON errors are printed and swallowed,
                                // so parse returns without reaching the parent parse and the info
                                // object keeps whatever state it already had.
                                ex.printStackTrace();
                            } catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Anything thrown while building the body or posting is printed and turns into
                    // a null return, so callers must handle a missing upload info.
                    uCloudUploadInfo = null;
                    ex.printStackTrace();
                }
                return uCloudUploadInfo;
            }
        });
        // The push service's logout and device-registration URLs are both built from the device
        // token it passes in.
        registerService("com.jens.base.push", new PushServiceImpl() {
            @Override
            public String getLogoutUrl(String deviceToken) {
                return OnlineServices.logoutUrl(deviceToken);
            }

            @Override
            public String getAddDeviceUrl(String deviceToken) {
                return OnlineServices.addDeviceUrl(deviceToken);
            }
        });

        registerService("com.knownbox.wb.teacher_preload_service", new PreLoadServiceImpl());

        // 备课教材、出版社等信息同步service
        registerService("grade_book_svr", new GradeBookServiceImpl());
        // Each fragment is wrapped in a new UIFragmentHelper; a fragment that is not a
        // BaseUIFragment throws ClassCastException, and the generic return is an unchecked cast to
        // whatever helper type the caller asks for.
        addService("ui_helper_svs", new UIHelperService() {
            @Override
            public <T extends BaseUIFragmentHelper> T getUIFragmentHelper(BaseFragment baseFragment) {
                return (T) new UIFragmentHelper((BaseUIFragment) baseFragment);
            }
        });

        // The log service identifies this client by user id, build channel name, and fixed
        // client-type and product strings.
        registerService("srv_log", new BoxLogServerImpl() {
            @Override
            public String getUserId() {
                // Falls back to an empty user id when App has no user info.
                return App.getUserInfo() != null ? App.getUserInfo().userId : "";
            }

            @Override
            public String getChannel() {
                return Utils.getChannelName();
            }

            @Override
            public String getClientType() {
                return "2";

            }

            @Override
            public String getProductName() {
                return "androidRCTeacher";
            }

        });
        registerService("service_dialog", new DialogServiceImpl());
        registerService("srv_bg_audio", new AudioServiceImpl());
        registerService("vox_eval_srv", new ChivoxEvalServiceImpl());
        // 评测出错后换用的扩展引擎: 结果也带录音号, 配音留得下这句的录音
        registerService("vox_eval_extend_srv", new ChivoxEvalServiceImpl());
        registerService("service_live_message", new LiveMessageServiceImpl());
        registerService("service_permission", new PermissionServiceImpl() {
        });
        registerService("service_short_video", new ShortVideoServiceImpl() {
            @Override
            public String getVideoDirPath() {
                // Short videos go under the absolute path of the video directory that DirContext
                // provides.
                return DirContext.getVideoDir().getAbsolutePath();
            }
        });

        registerService("fs_config_service", new FSConfigService(){

            @Override
            public void releaseAll() {

            }

            @Override
            public Style getStyle() {
                // The file-service config reports the teacher client style.
                return Style.client_teacher;
            }
        });
        // The IM service takes its URLs and request parameters from OnlineServices and
        // CommonOnlineServices, and its displayed version text from the login service.
        registerService("service_im", new IMServiceImpl() {
            @Override
            public String getProfileUrl(String username) {
                StringBuffer sb = new StringBuffer();
                // The profile URL joins the file server base URL, a teacher IM path, the common
                // query string and a username parameter, in that order.
                return sb.append(OnlineServices.getFileServerBaseUrl()).append("/teacher/im-group/get-profile-info").append(CommonOnlineServices.getCommonQueryString()).append("&username=").append(username).toString();
            }

            @Override
            public String getSessionId() {
                StringBuffer sb = new StringBuffer();
                // The session lookup returns the group-info URL, built the same way as the profile
                // URL but with no username parameter.
                return sb.append(OnlineServices.getFileServerBaseUrl()).append("/teacher/im-group/group-info").append(CommonOnlineServices.getCommonQueryString()).toString();
            }

            @Override
            public ArrayList<KeyValuePair> getExtraParams() {
                // Extra IM request parameters are the same common parameter list OnlineServices
                // builds for other requests.
                return OnlineServices.buildCommonParams();
            }

            @Override
            public String getVersion() {
                // Looks up the login service through the app context by the same name it was
                // registered under above, then casts it to LoginService; the result is the current
                // user's name followed by a fixed suffix.
                LoginService loginService = (LoginService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_login_service");
                return loginService.getCurrentUser().userName+"老师";
            }

            @Override
            public String getToken() {
                return "YOUR_IM_APP_KEY";
            }

            @Override
            public String getDeviceId() {
                return "YOUR_APP_ID";
            }

            @Override
            public String getAccount() {
                return "YOUR_APP_KEY";
            }

            @Override
            public String getServerAddress() {
                return "YOUR_SECOND_APP_ID";
            }
            @Override
            public boolean isLoggedIn() {
                return true;
            }

            @Override
            public String getDisplayName() {
                return "";
            }

            @Override
            public String getAvatarUrl() {
                return "";
            }
        });
        registerService("service_im_teacher", new IMHomeworkServiceImp());
        registerService("com.cyvorio.rc.service_aiHomeworkRestore", new AIHomeworkServiceImp(){

            @Override
            public String getStorageKey() {
                return null;
            }

            @Override
            public String getBaseUrl() {
                return null;
            }
        });
    }
}
