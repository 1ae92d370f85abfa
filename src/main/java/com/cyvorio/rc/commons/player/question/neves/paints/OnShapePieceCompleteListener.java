/*
 * Callback that ShapePathPaint calls once a dragged piece snaps onto its target, passing a
 * ResultBean.
 */
package com.cyvorio.rc.commons.player.question.neves.paints;

import com.cyvorio.rc.commons.player.question.neves.beans.ResultBean;

public interface OnShapePieceCompleteListener {

    public void onPieceComplete(ResultBean resultBean);

}
