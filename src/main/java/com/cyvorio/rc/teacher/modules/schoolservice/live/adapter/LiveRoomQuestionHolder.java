/*
 * Looks up a question row's author, text, replied marker and good marker once, for
 * LiveRoomQuestionAdapter to fill.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

public class LiveRoomQuestionHolder extends BaseViewHolder{

    public TextView mItemQuestionAuthor;
    public TextView mItemQuestionDesc;
    public TextView mItemIsReply;
    public ImageView mItemIsGood;


    public LiveRoomQuestionHolder(View itemView) {
        super(itemView);

        mItemQuestionAuthor = (TextView) itemView.findViewById(R.id.tv_question_author_name);
        mItemQuestionDesc = (TextView) itemView.findViewById(R.id.tv_question_desc);
        mItemIsReply = (TextView) itemView.findViewById(R.id.tv_is_reply);
        // The view with id tv_is_good is cast to ImageView, so the layout must declare an
        // ImageView under that id.
        mItemIsGood = (ImageView) itemView.findViewById(R.id.tv_is_good);
    }
}
