/*
 * ListFragment typed to UIFragmentHelper and SchooldServiceMesageListBean, declared as an
 * SSLifeCircleContext. It defines no getContext, so that method comes from its class hierarchy.
 * Both list hooks return null, so a subclass must override them to get an adapter or items.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.interfaces;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.SchooldServiceMesageListBean;

import java.util.List;

public class SSBaseUIFragment extends ListFragment<UIFragmentHelper, SchooldServiceMesageListBean> implements SSLifeCircleContext {
	@Override
	protected SingleTypeAdapter<SchooldServiceMesageListBean> createListAdapter() {
		return null;
	}

	@Override
	public List<SchooldServiceMesageListBean> toItemList(BaseObject result) {
		return null;
	}

}
