package com.cyvorio.rc.teacher.widgets.keyboard;

import com.cyvorio.enmodule.base.service.oral.OralEvalServiceImpl;

/**
 * 教师端注册为 "vox_eval_srv" 的语音评测服务：即 OralEvalServiceImpl 的录音、评分和回放
 */
public class ChivoxEvalServiceImpl extends OralEvalServiceImpl {
}
