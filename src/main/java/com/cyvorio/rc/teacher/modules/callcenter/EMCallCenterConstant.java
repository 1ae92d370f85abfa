package com.cyvorio.rc.teacher.modules.callcenter;

/**
 *  常量定义类
 *
 */
public class EMCallCenterConstant {
}
