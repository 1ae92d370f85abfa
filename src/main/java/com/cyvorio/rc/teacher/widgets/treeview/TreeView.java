/*
 * Renders a TreeNode hierarchy as nested vertical layouts inside a ScrollView. getView adds each
 * child of the root through addNode, which inserts the holder's layout, wires the click on the
 * node's own view and recurses into the holder's children container. Expanding a node shows or
 * hides that container and notifies its holder. A node without a holder is left out together with
 * its whole subtree.
 */
package com.cyvorio.rc.teacher.widgets.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 可展开的树：根的子节点排成一列，点节点展开或收起它的子节点，再回调节点的点击监听
 */
public class TreeView {

    private final Context context;
    private TreeNode root;
    /**
     * True by default, so a click toggles expansion unless turned off.
     */
    private boolean useAutoToggle = true;
    private boolean defaultAnimation;

    public TreeView(Context context) {
        this.context = context;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        this.defaultAnimation = defaultAnimation;
    }

    public void setUseAutoToggle(boolean useAutoToggle) {
        this.useAutoToggle = useAutoToggle;
    }

    /**
     * Builds a fresh view tree on every call; the root node itself is not drawn.
     */
    public View getView() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (root != null) {
            for (TreeNode child : root.getChildren()) {
                addNode(container, child);
            }
        }
        return scrollView;
    }

    private void addNode(ViewGroup container, final TreeNode node) {
        BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            return;
        }
        // getView here is what first runs the subclass's createView.
        container.addView(holder.getView());
        // Expansion is toggled before the listener runs, so the listener sees the new isExpanded
        // state.
        holder.getNodeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useAutoToggle) {
                    toggleNode(node);
                }
                if (node.getClickListener() != null) {
                    node.getClickListener().onClick(node, node.getValue());
                }
            }
        });
        for (TreeNode child : node.getChildren()) {
            // Children go into this node's nested container, so hiding that container hides the
            // whole subtree.
            addNode(holder.getNodeItemsView(), child);
        }
        // Applied after the children are added, so visibility and onSelectedChanged match the
        // node's starting flag.
        setExpanded(node, node.isExpanded());
    }

    public void toggleNode(TreeNode node) {
        setExpanded(node, !node.isExpanded());
    }

    /**
     * 展开到 level 级(含)的节点
     */
    public void expandLevel(int level) {
        if (root != null) {
            for (TreeNode child : root.getChildren()) {
                expandLevel(child, level);
            }
        }
    }

    /**
     * Root children are level 1. Example: expandLevel(1) expands them but not grandchildren.
     * Deeper nodes are visited but left as they are, not collapsed.
     */
    private void expandLevel(TreeNode node, int level) {
        if (node.getLevel() <= level) {
            setExpanded(node, true);
        }
        for (TreeNode child : node.getChildren()) {
            expandLevel(child, level);
        }
    }

    private void setExpanded(TreeNode node, boolean expanded) {
        node.setExpanded(expanded);
        BaseNodeViewHolder holder = node.getViewHolder();
        if (holder != null) {
            // A leaf's container stays hidden even when expanded, yet its holder is still told the
            // new state.
            holder.getNodeItemsView().setVisibility(expanded && !node.isLeaf() ? View.VISIBLE : View.GONE);
            holder.onSelectedChanged(expanded);
        }
    }
}
