/*
 * Maps server error codes to user-facing hint text, and for a few codes performs an app action
 * first. A 10002 code with a description returns that description as is. The 10005, 20003 and
 * 90000 codes trigger a version check, a logout or an error-dialog broadcast, then fall through to
 * the table lookup like every other code. Any code missing from the table, or mapped to empty
 * text, yields a generic network-error message.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.solsabex.framework.error.ErrorMap;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.services.update.UpdateService;

import java.util.HashMap;

public class BoxErrorMap implements ErrorMap {

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private HashMap<String, String> messages = null;

    public BoxErrorMap() {
        initMessages();
    }

    @Override
    public String getErrorHint(String errorCode, String errorDescription) {
        // 10002 is absent from the table, so a 10002 with an empty description ends in the generic
        // message.
        if ("10002".equals(errorCode)
                && !TextUtils.isEmpty(errorDescription)) {
            return errorDescription;
        } else if ("10005".equals(errorCode)) {
            // Looks up the update service by its custom name through the app context and starts a
            // version check. 10005 has no table entry, so the caller still receives the generic
            // message.
            UpdateService service = (UpdateService) BaseApp.getAppContext()
                    .getSystemService("com.cyvorio.wb_update");
            service.checkVersion(true, null);
        } else if ("20003".equals(errorCode)) {
            LoginService loginService = (LoginService) BaseApp.getAppContext().
                    getSystemService("com.knownbox.wb.teacher_login_service");
            // Logs out only when a session exists, then returns the table text for 20003.
            if (loginService.isLoggedIn()) {
                loginService.logout(null);
            }
        } else if ("90000".equals(errorCode)) {
            // Broadcasts the raw description for an error dialog elsewhere; 90000 is unmapped, so
            // the returned hint is the generic message.
            Intent intent = new Intent("com.cyvorio.rc.action_error_dialog");
            intent.putExtra("description", errorDescription);
            MsgCenter.sendBroadcast(intent);
        }
        String msg = messages.get(errorCode);
        // TextUtils.isEmpty covers both a missing key (null) and an empty entry.
        if (TextUtils.isEmpty(msg)) {
            return "网络连接异常，请稍候再试!";
        } else {
            return msg;
        }
    }

    private void initMessages() {
        // Codes are grouped by leading digit: 1xxxx request and server errors, 2xxxx account,
        // class and practice errors, 6xxxx and 7xxxx QR-code and class-transfer results.
        messages = new HashMap<String, String>();
        messages.put("10001", "服务器错误");
        messages.put("10003", "操作无权限");
        messages.put("10004", "不合法的请求");

        messages.put("20000", "参数错误");
        messages.put("20001", "用户名或者密码错误");
        messages.put("20002", "手机号已注册");
        messages.put("20003", "Token错误或失效");
        messages.put("20004", "班级号错误");
        messages.put("20005", "班级已经加入");
        messages.put("20006", "密码错误，请重新填写");
        messages.put("20007", "未加入班级");
        messages.put("20008", "无关卡");
        messages.put("20009", "关卡未开启");
        messages.put("20010", "体力不足");
        messages.put("20011", "关卡下没有题，自动开启此关，请选择下一关，此关不消耗体力");
        messages.put("20012", "练习下没有题目");
        messages.put("20013", "练习已经做过");
        messages.put("20014", "被挑战者的排名发生了变化，请重新选择");
        messages.put("20015", "被挑战者正在挑战中，请选择其他同学挑战");
        messages.put("20016", "数据错误");
        messages.put("20017", "被挑战者的排名发生了变化，本次挑战无效");
        messages.put("20018", "时代还没有开启");
        // 20019 and 20024 map to the same text, so either code shows an identical hint.
        messages.put("20019", "手机号未注册");
        messages.put("20020", "验证码已过期");
        messages.put("20021", "验证码不正确");
        messages.put("20022", "班级转移中，不能重复转移");
        messages.put("20023", "班级已经关闭");
        messages.put("20024", "手机号未注册");
        messages.put("20025", "练习已删除");
        messages.put("20026", "没有可用的体力卡");
        messages.put("20027", "验证码错误");
        messages.put("20028", "验证码发送失败");
        messages.put("20060", "暂时无法删除该练习");
        messages.put("20071", "班级下没有学生，不能开始比赛");
        messages.put("20104", "练习册已存在");


        // Entries outside the 1xxxx and 2xxxx ranges cover QR-code expiry and the other side's
        // response to a class transfer.
        messages.put("60001", "二维码已过期");
        messages.put("70101", "对方已取消班级转让");
        messages.put("70102", "对方已接收班级转让");
        messages.put("70103", "对方已拒绝班级转让");
    }

}
