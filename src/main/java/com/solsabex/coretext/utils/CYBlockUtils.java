/*
 * Hit-tests a laid-out page and returns the first top-level block that contains the point. Text
 * blocks are tested through their children's rectangles, but the text block itself is returned;
 * other blocks use their own rectangle. A null page, a page with no blocks, or a miss gives null.
 */
package com.solsabex.coretext.utils;

import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPageBlock;
import com.solsabex.coretext.blocks.CYTextBlock;

import java.util.List;

public class CYBlockUtils {

        public static CYBlock findBlockAt(CYPageBlock pageBlock, int x, int y) {
            if(pageBlock == null) {
                return null;
            }
            List<CYBlock> blocks = pageBlock.getBlocks();
            if(blocks==null||blocks.isEmpty()){
                return null;
            }
            for (int i = 0; i < blocks.size(); i++) {
                CYBlock block = blocks.get(i);
                // A text block with no children can never match, because its own rectangle is not
                // checked.
                if (block instanceof CYTextBlock) {
                    List children = block.getChildren();
                    if (children == null || children.isEmpty()) {
                        continue;
                    }
                    for (int j = 0; j < children.size(); j++) {
                        CYBlock cyBlock = (CYBlock) children.get(j);
                        if (cyBlock.getBlockRect().contains(x, y)) {
                            return block;
                        }
                    }
                } else {
                    if (block.getBlockRect().contains(x, y)) {
                        return block;
                    }
                }
            }
            return null;
        }
}
