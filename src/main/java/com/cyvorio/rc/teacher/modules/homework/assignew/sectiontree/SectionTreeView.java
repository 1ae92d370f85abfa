/*
 * Hosts a TreeView inside a FrameLayout and prepares a volume, chapter and section hierarchy for
 * it. setTreeNode walks the three levels below the root and gives each level its own holder. It
 * attaches the stored click listener to section nodes only, then installs the tree's view as this
 * layout's single child. setSectionClickListener has to be called before setTreeNode, because the
 * listener is copied onto nodes during that walk and is not reapplied later.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.sectiontree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.cyvorio.rc.teacher.widgets.treeview.TreeNode;
import com.cyvorio.rc.teacher.widgets.treeview.TreeView;

import java.util.List;

public class SectionTreeView extends FrameLayout {

    private TreeView treeView;

    private TreeNode.TreeNodeClickListener clickListener;

    public SectionTreeView(Context context) {
        this(context, null);
    }

    public SectionTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The TreeView is created once and reused; each setTreeNode call replaces its root.
        treeView = new TreeView(context);

        treeView.setDefaultAnimation(false);
        treeView.setUseAutoToggle(true);
    }

    public void setTreeNode(TreeNode rootNode) {
        // A null root is ignored, so the previously shown tree stays in place.
        if (rootNode != null) {

            List<TreeNode> volumeNodes = rootNode.getChildren();
            if (volumeNodes != null && !volumeNodes.isEmpty()) {
                for (TreeNode volumeNode : volumeNodes) {
                    volumeNode.setViewHolder(new VolumeHolder(getContext()));

                    List<TreeNode> chapterNodes = volumeNode.getChildren();
                    if (chapterNodes != null && !chapterNodes.isEmpty()) {
                        for (TreeNode chapterNode : chapterNodes) {
                            chapterNode.setViewHolder(new ChapterHolder(getContext()));

                            List<TreeNode> sectionNodes = chapterNode.getChildren();
                            if (sectionNodes != null && !sectionNodes.isEmpty()) {
                                for (TreeNode sectionNode : sectionNodes) {
                                    sectionNode.setViewHolder(new SectionHolder(getContext()));

                                    // Without a stored listener, no click listener is set on
                                    // section nodes here.
                                    if (clickListener != null) {
                                        sectionNode.setClickListener(clickListener);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            treeView.setRoot(rootNode);

            // Clearing first keeps a repeated call from stacking a second tree view beside the old
            // one.
            removeAllViews();

            View treeSectionView = treeView.getView();
            if (treeSectionView != null && treeSectionView instanceof ScrollView) {
                ((ScrollView) treeSectionView).setVerticalScrollBarEnabled(false);
            }

            addView(treeSectionView);
            // Expansion is requested only after the tree view has been added to this layout.
            treeView.expandLevel(1);
        }
    }

    public void setSectionClickListener(TreeNode.TreeNodeClickListener listener) {
        this.clickListener = listener;
    }
}
