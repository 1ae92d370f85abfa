/*
 * Lists English paper-test cards and opens the next selection step for the chosen one.
 * onViewCreatedImpl sets up the title bar and a list adapter that reports clicks back to this
 * fragment, then calls loadDefaultData(1). onProcess fetches the card list from a fixed URL, and
 * onGet hands that list to the adapter. onItemClick ignores unavailable cards, logs the choice,
 * and passes the fragment's own homework_type argument on to a unit or term selection fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaperTestCardInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.BaseRecyclerAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EnSelectPaperTestTermFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.EnSelectPaperTestUnitFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.EnSelectPaperTestAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.HashMap;

public class EnSelectPaperTestFragment extends BaseUIFragment<UIFragmentHelper>
        implements BaseRecyclerAdapter.OnItemClickListener<OnlinePaperTestCardInfo.PaperTestCardInfo> {

    @AttachViewId(R.id.rv_en_select_paper_test)
    private RecyclerView recyclerView;

    private EnSelectPaperTestAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_en_select_paper_test, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle(getString(R.string.select_type));

        // onGet writes into the adapter created here.
        if (getContext() != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            adapter = new EnSelectPaperTestAdapter(getContext());
            adapter.setItemClickListener(this);
            recyclerView.setAdapter(adapter);
        }

        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... paramArgs) {

        // The request ignores type, id and paramArgs and always targets the same URL.
        String url = OnlineServices.getEnglishCheckHomeworkTypesUrl();

        DataAcquirer<OnlinePaperTestCardInfo> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new OnlinePaperTestCardInfo());
    }

    @Override
    public void onGet(int type, int id, BaseObject baseObject, Object... paramArgs) {
        super.onGet(type, id, baseObject, paramArgs);

        // The cast matches the OnlinePaperTestCardInfo instance passed to the acquirer in
        // onProcess.
        OnlinePaperTestCardInfo cardInfo = (OnlinePaperTestCardInfo) baseObject;
        adapter.setPapers(cardInfo.cardList);
    }

    @Override
    public void onItemClick(int index, OnlinePaperTestCardInfo.PaperTestCardInfo data) {

        // 不可用就不能点击
        if (!data.checked) {
            return;
        }

        // Log event with subject 2 (English), the homework type and the card's type.
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", "2");
        // Requires arguments that hold homework_type as an int; Bundle.getInt returns 0 when the
        // key is missing.
        map.put("type", "" + getArguments().getInt("homework_type"));
        map.put("checkType", "" + data.type);
        // Logged before navigation, so every click on an available card is recorded.
        BoxLogUtils.logEventWithParams("8106", map, false);

        Bundle args = new Bundle();

        // The incoming int is forwarded as a String under both homework_type and
        // homework_assign_type, for example 5 becomes "5", so the next fragments must read these
        // keys with getString.
        args.putString("homework_type", "" + getArguments().getInt("homework_type"));

        // 科目 小英是2
        args.putString("subject_type", "2");

        args.putString("homework_assign_type", "" + getArguments().getInt("homework_type"));

        // Only the card type stays an int; it also decides the branch below.
        args.putInt("homework_paper_test_type", data.type);

        // type 1 goes to unit selection; every other value goes to term selection.
        if (data.type == 1) {
            // Both branches receive the same argument bundle and differ only in the fragment class
            // shown.
            EnSelectPaperTestUnitFragment fragment = newFragment(getActivity(), EnSelectPaperTestUnitFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }else {
            EnSelectPaperTestTermFragment fragment = newFragment(getActivity(), EnSelectPaperTestTermFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }
}
