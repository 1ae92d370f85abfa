/*
 * Shows one homework question as a single-row list inside a header view pager, and opens the
 * offline dictation detail screen when the row's detail text is tapped. The question and its type
 * are read from the arguments in onCreateImpl and stay unchanged afterwards. The click handler
 * logs an analytics event with the type, then forwards the question and type to the detail
 * fragment together with a "from" value of "overview".
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.homework.detail.StudentEnglishOfflineDictationDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.HashMap;

public class SingleTextFragment extends BaseUIFragment<UIFragmentHelper>
        implements InnerScrollerContainer {

    private String questionType;
    private OnlineEnglishHomeworkSubmitInfo question;
    private QuestionListAdapter adapter;

    /**
     * These start unset (null and 0) until setOuterScroller is called.
     */
    protected OuterScroller outerScroller;
    protected int outerPosition;
    /**
     * Null until onViewCreatedImpl runs, so getInnerScroller also returns null before then.
     */
    protected InnerListView listView;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        setTitleStyle(1);

        // Arguments are optional; without them question and questionType stay null and the click
        // handler forwards those nulls.
        Bundle b = getArguments();
        if (b != null) {
            question = (OnlineEnglishHomeworkSubmitInfo) b.getSerializable("question");
            questionType = b.getString("homework_question_type");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.fragment_work_question_grid, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // The cast requires the layout's listView view to be an InnerListView, otherwise it throws
        // ClassCastException.
        listView = (InnerListView) view.findViewById(R.id.listView);
        // The list must be bound to the outer scroller here, since setOuterScroller() may run before the view
        // exists and only stores the values then.
        listView.attachOuterScroller(outerScroller, outerPosition);
        listView.setDividerHeight(0);
        setupAdapter();
    }


    /**
     * Runs from onViewCreatedImpl after listView is set; an override must still attach some
     * adapter to listView.
     */
    protected void setupAdapter() {
        adapter = new QuestionListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int outerPosition) {
        // The list is rebound only when the scroller or the page index changes, so repeated calls
        // with the same pair do nothing.
        if (this.outerScroller != outerScroller || this.outerPosition != outerPosition) {
            this.outerScroller = outerScroller;
            this.outerPosition = outerPosition;
            if (getInnerScroller() != null) {
                getInnerScroller().attachOuterScroller(this.outerScroller, this.outerPosition);
            }
        }
    }

    public InnerScroller getInnerScroller() {
        return listView;
    }


    /**
     * Holds no item data: getCount is fixed at 1, so the list always shows exactly one row with
     * the detail link.
     */
    class QuestionListAdapter extends SingleTypeAdapter<QuestionSectionItem> {

        public QuestionListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; the passed convertView is not reused.
            convertView = View.inflate(getActivity(), R.layout.layout_single_textview, null);
            TextView checkDetailTV = (TextView) convertView.findViewById(R.id.tv_check_detail);
            checkDetailTV.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The event carries the question type under the key dictationType, which is
                    // null when no arguments were given.
                    HashMap<String, String> paramas = new HashMap<String, String>();
                    paramas.put("dictationType", questionType);
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.l, paramas, false);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("question", question);
                    bundle.putString("homework_question_type", questionType);
                    bundle.putString("from", "overview");
                    // The new fragment's arguments are replaced by the bundle built above, so it
                    // receives the same question and type this fragment got.
                    StudentEnglishOfflineDictationDetailFragment fragment = StudentEnglishOfflineDictationDetailFragment.newFragment(SingleTextFragment.this.getContext(), StudentEnglishOfflineDictationDetailFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            });
            return convertView;
        }
    }
}
