/*
 * Node of an in-memory tree holding a value, a parent link, an ordered child list, an expanded
 * flag, a click listener and the BaseNodeViewHolder that draws it. addChild sets the parent link
 * that isRoot, isLastChild and getLevel walk. setViewHolder links holder and node both ways.
 * TreeView reads the children, the flag and the holder to build and toggle views.
 */
package com.cyvorio.rc.teacher.widgets.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的一个节点：值、子节点、展开状态和显示它的 BaseNodeViewHolder
 */
public class TreeNode {

    public interface TreeNodeClickListener {
        void onClick(TreeNode node, Object value);
    }

    private final Object value;
    private TreeNode parent;
    private final List<TreeNode> children = new ArrayList<>();
    private BaseNodeViewHolder viewHolder;
    private TreeNodeClickListener clickListener;
    private boolean expanded;

    public static TreeNode root() {
        // The root has a null value and no parent; TreeView draws only its children.
        return new TreeNode(null);
    }

    public TreeNode(Object value) {
        this.value = value;
    }

    public TreeNode addChild(TreeNode child) {
        // Returns this, the parent, so several addChild calls can chain onto the same node.
        child.parent = this;
        children.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        // Returns the live list, so changes through it change the tree directly.
        return children;
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public boolean isRoot() {
        // Any node without a parent counts as root, including one not yet added anywhere.
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isLastChild() {
        // Compares by identity against the last entry; the root is never a last child.
        return parent != null && parent.children.get(parent.children.size() - 1) == this;
    }

    /**
     * 根为 0 级，其子节点为 1 级，依此类推
     */
    public int getLevel() {
        // Counts parent links up to the root. Example: a root's grandchild has two links, giving
        // level 2.
        int level = 0;
        for (TreeNode node = parent; node != null; node = node.parent) {
            level++;
        }
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setViewHolder(BaseNodeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) {
            // The back-link lets the holder's getView read this node's value.
            viewHolder.node = this;
        }
    }

    public BaseNodeViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setClickListener(TreeNodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public TreeNodeClickListener getClickListener() {
        return clickListener;
    }
}
