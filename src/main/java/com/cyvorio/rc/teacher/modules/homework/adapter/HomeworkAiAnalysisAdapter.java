/*
 * Multi-type adapter whose only override returns the superclass's view type unchanged.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import com.solsabex.framework.app.adapter.MultiTypeAdapter;

public class HomeworkAiAnalysisAdapter extends MultiTypeAdapter {

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

}
