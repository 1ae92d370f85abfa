/*
 * Process-wide holder that hands block building to a pluggable builder. Callers get the single
 * lazily created instance, install a builder with setBuilder, then call buildBlocks or
 * createTextBlock, which pass the call on to that builder. Without a builder, buildBlocks returns
 * null and createTextBlock falls back to a plain CYTextBlock.
 */
package com.solsabex.coretext.builder;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYTextBlock;

import java.util.List;

public class CYBlockProvider {
    private static CYBlockProvider instance;

    private CYBlockBuilder builder;

    private CYBlockProvider() {
    }

    public static CYBlockProvider getInstance() {
        if (instance == null) {
            instance = new CYBlockProvider();
        }
        return instance;
    }

    public List<CYBlock> buildBlocks(TextEnv textEnv, String text) {
        if (builder != null) {
            return builder.buildBlocks(textEnv, text);
        } else {
            return null;
        }
    }

    public CYTextBlock createTextBlock(TextEnv textEnv, String text) {
        if (builder != null) {
            return builder.createTextBlock(textEnv, text);
        } else {
            return new CYTextBlock(textEnv, text);
        }
    }

    /**
     * Replaces any earlier builder; passing null brings back the fallback behaviour of the two
     * build methods.
     */
    public void setBuilder(CYBlockBuilder mBuilder) {
        this.builder = mBuilder;
    }

    /**
     * Builders supply both the full block list and single text blocks; createTextBlock is declared
     * again here so that its return type is CYTextBlock.
     */
    public interface CYBlockBuilder extends IBlockMaker{

        List<CYBlock> buildBlocks(TextEnv textEnv, String text);

        @Override
        CYTextBlock createTextBlock(TextEnv textEnv, String text);
    }

}
