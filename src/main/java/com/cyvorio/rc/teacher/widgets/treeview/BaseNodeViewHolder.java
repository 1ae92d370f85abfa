/*
 * Lazily builds a vertical layout for one tree node: the subclass's view from createView on top,
 * then a hidden container that TreeView fills with the children's layouts. The node field is set
 * by TreeNode.setViewHolder and must be set before getView first runs.
 */
package com.cyvorio.rc.teacher.widgets.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 显示一个节点：节点自己的视图(createView)，下面是放子节点的容器
 */
public abstract class BaseNodeViewHolder<E> {

    protected Context context;
    /**
     * Package-private so TreeNode.setViewHolder can link the holder back to its node.
     */
    TreeNode node;
    private LinearLayout view;
    private LinearLayout childrenView;

    public BaseNodeViewHolder(Context context) {
        this.context = context;
    }

    public abstract View createView(TreeNode node, E value);

    /**
     * 节点展开(选中)或收起时调用
     */
    public void onSelectedChanged(boolean isSelected) {
    }

    @SuppressWarnings("unchecked")
    public View getView() {
        // Built once, so createView runs at most once per holder and later calls return the same
        // layout.
        if (view == null) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            // Throws NullPointerException if no node was linked; the value is cast to E without a
            // check.
            View nodeView = createView(node, (E) node.getValue());
            view.addView(nodeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            childrenView = new LinearLayout(context);
            childrenView.setOrientation(LinearLayout.VERTICAL);
            // Starts hidden; TreeView.setExpanded decides when it is shown.
            childrenView.setVisibility(View.GONE);
            view.addView(childrenView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    /**
     * 节点自己的视图
     */
    public View getNodeView() {
        // Child 0 is the node view because it is added before the children container.
        return ((ViewGroup) getView()).getChildAt(0);
    }

    public ViewGroup getNodeItemsView() {
        // Calling getView first makes sure childrenView exists.
        getView();
        return childrenView;
    }
}
