/*
 * Shows one listen-text question page. It reads the parsed page info, its index and the total
 * count from arguments written by ListenTextPreviewFragment, and hands them to a
 * ListenTextQuestionView once the view exists. It releases that view on destroy.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.DotReadPageInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.listentext.ListenTextQuestionView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class ListenTextPreviewItemFragment extends BaseUIFragment<UIFragmentHelper> {

    private DotReadPageInfo pageInfo;
    private int pageIndex;
    private int totalCount;
    private ListenTextQuestionView questionView;

    /**
     * Defaults to empty, so the equals check in onViewCreatedImpl never sees null.
     * ListenTextPreviewFragment does not set this key, so its pages keep the parent's title.
     */
    private String source;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            pageInfo = (DotReadPageInfo) getArguments().getSerializable("bundle_args_page_info");
            source = getArguments().getString("bundle_source") == null ? "" : getArguments().getString("bundle_source");
            pageIndex = getArguments().getInt("bundle_args_page_inex");
            totalCount = getArguments().getInt("bundle_args_page_total_count");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_listen_text_preview_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        questionView = (ListenTextQuestionView)view.findViewById(R.id.listen_text_question_view);
        // Passes this fragment along with the page data, index and total.
        questionView.setPageData(pageInfo, this, pageIndex, totalCount);

        if (source.equals("from_detail")) {
            getUIFragmentHelper().getBoxTitleBar().setTitle("题目详情");
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Relies on onViewCreatedImpl having run; otherwise questionView is still null.
        questionView.release();
    }
}
