package com.cyvorio.rc.commons.services.restore;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.RestoreHomeworkInfo;

/**
 * Description 题目恢复服务
 *
 */
public interface QuestionRestoreService extends BaseService {

    /**
     * description 保存修复数据
     *
     *
     * @param recordId 作业或试卷ID
     * @param userId   用户id
     */
    void saveRestoreHomework(String recordId, String userId);

    /**
     * description 获取修复数据
     *
     *
     * @param recordId 作业或试卷ID
     * @param userId   用户id
     * @return 作业/试卷数据
     */
    RestoreHomeworkInfo getRestoreInfo(String recordId, String userId);


    /**
     *
     * 功能：创建一个对象
     *
     */
    RestoreHomeworkInfo createRestoreInfo(String userId, OnlineQuestionInfo onlineQuestionInfo, boolean type);

    /**
     * 功能：清除修复数据
     */
    void clearRestoreInfo(String recordId, String userId);
}
