package com.cyvorio.rc.commons.services.module;

/**
 * Description 常量配置文件
 *
 */
public class ModuleConst {

}
