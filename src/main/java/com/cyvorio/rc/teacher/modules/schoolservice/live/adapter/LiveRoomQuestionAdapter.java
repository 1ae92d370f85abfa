/*
 * Binds one question per row: the good and replied flags each toggle a marker, and the author name
 * and question text fill two text views. A null holder or item skips binding and leaves the row as
 * it was.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.OnlineLiveRoomQuestionListInfo;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.List;

/**
 * 提问的列表数据
 */
public class LiveRoomQuestionAdapter extends BaseQuickAdapter<OnlineLiveRoomQuestionListInfo.QuestionItem,LiveRoomQuestionHolder>{

    private static final String TAG = LiveRoomQuestionAdapter.class.getName();
    public LiveRoomQuestionAdapter(@LayoutRes int layoutResId, @Nullable List<OnlineLiveRoomQuestionListInfo.QuestionItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(LiveRoomQuestionHolder helper, OnlineLiveRoomQuestionListInfo.QuestionItem item) {
        if(helper != null && item != null){
            // Both flags set VISIBLE or GONE every time, so a recycled row cannot keep markers
            // from a previous question.
            helper.mItemIsGood.setVisibility(item.good ? View.VISIBLE : View.GONE);
            helper.mItemIsReply.setVisibility(item.replied ? View.VISIBLE : View.GONE);
            helper.mItemQuestionAuthor.setText(item.srcName);
            helper.mItemQuestionDesc.setText(item.question);
        }
    }
}
