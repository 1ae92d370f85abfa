/*
 * Splits question text into blocks: each #{...}# span is parsed as JSON data and turned into a
 * block by its type, and the text between spans is split on newlines into break-line blocks and
 * word blocks. Every added block is linked to the one before it, so the list forms a chain in
 * order. Block creation passes through a chain of overridable methods ending in buildBlock, and
 * text blocks through one ending in createTextBlock.
 */
package com.cyvorio.base.coretext;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYBreakLineBlock;
import com.solsabex.coretext.blocks.CYStyleEndBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.builder.CYBlockProvider;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析题目文本：#{...}# 之间为 JSON 描述的块（para_begin、para_end、blank、audio），
 * 其余为文字，"\n" 换行。子类覆盖 a（或同义的 newBlock、createBlock、buildBlock）定制块，
 * 覆盖 newTextBlock 或 createTextBlock 定制文字块。
 */
public class DefaultBlockBuilder implements CYBlockProvider.CYBlockBuilder {

    /**
     * Matches "key": followed by either a quoted string (group 3) or a bare token of word
     * characters and dots with an optional minus (group 4).
     */
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|(-?[\\w.]+))");

    /** 块的数据；不是合法 JSON 时（如模板中多出的引号）逐个取出 "键":值 */
    public static JSONObject parseData(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            Matcher matcher = PAIR.matcher(data == null ? "" : data);
            while (matcher.find()) {
                try {
                    // Bare values are stored as strings too, and a later duplicate key overwrites
                    // an earlier one.
                    json.put(matcher.group(1), matcher.group(3) != null ? matcher.group(3) : matcher.group(4));
                } catch (Exception ignored) {
                }
            }
            // Never returns null; with no matches the object is empty.
            return json;
        }
    }

    @Override
    public List<CYBlock> buildBlocks(TextEnv textEnv, String text) {
        List<CYBlock> blocks = new ArrayList<CYBlock>();
        if (text == null) {
            return blocks;
        }
        int pos = 0;
        while (pos < text.length()) {
            // An opening #{ with no closing }# leaves the rest, markers included, as plain text.
            int start = text.indexOf("#{", pos);
            int end = start < 0 ? -1 : text.indexOf("}#", start);
            if (start < 0 || end < 0) {
                addText(textEnv, text.substring(pos), blocks);
                break;
            }
            addText(textEnv, text.substring(pos, start), blocks);
            // Drops the outer # on each side and keeps the braces: #{"a":1}# yields {"a":1}.
            String data = text.substring(start + 1, end + 1);
            // The data is parsed here for its type and again inside the block; an unknown type
            // gives null, which add skips.
            add(blocks, a(textEnv, parseData(data).optString("type"), data));
            // Continues just past }#, so text right after the span is handled by the next pass.
            pos = end + 2;
        }
        return blocks;
    }

    private void addText(TextEnv textEnv, String text, List<CYBlock> blocks) {
        // Limit -1 keeps trailing empty strings, so a text ending in a newline still yields its
        // break: "a\n" gives ["a", ""].
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // A break goes before each line after the first, so n newlines give n breaks even
            // between empty lines.
            if (i > 0) {
                add(blocks, new CYBreakLineBlock(textEnv));
            }
            if (lines[i].length() > 0) {
                for (CYTextBlock word : newTextBlock(textEnv, lines[i]).split()) {
                    add(blocks, word);
                }
            }
        }
    }

    private void add(List<CYBlock> blocks, CYBlock block) {
        if (block != null) {
            // Links to the previous block before adding; the first block gets null.
            block.setPrevBlock(blocks.isEmpty() ? null : blocks.get(blocks.size() - 1));
            blocks.add(block);
        }
    }

    /**
     * a, newBlock and createBlock each delegate to the next, so overriding any one of them
     * intercepts block creation.
     */
    protected <T extends CYBlock> T a(TextEnv textEnv, String type, String data) {
        return newBlock(textEnv, type, data);
    }

    protected <T extends CYBlock> T newBlock(TextEnv textEnv, String type, String data) {
        return createBlock(textEnv, type, data);
    }

    protected <T extends CYBlock> T createBlock(TextEnv textEnv, String type, String data) {
        return buildBlock(textEnv, type, data);
    }

    /** 未知的类型返回 null，不产生块 */
    @SuppressWarnings("unchecked")
    protected <T extends CYBlock> T buildBlock(TextEnv textEnv, String type, String data) {
        if ("para_begin".equals(type)) {
            return (T) new ParagraphBlock(textEnv, data);
        } else if ("para_end".equals(type)) {
            return (T) new CYStyleEndBlock(textEnv);
        } else if ("blank".equals(type)) {
            return (T) new BlankBlock(textEnv, data);
        } else if ("audio".equals(type)) {
            return (T) new AudioBlock(textEnv, data);
        }
        return null;
    }

    /**
     * Text goes through newTextBlock, b, buildTextBlock and createTextBlock in turn; by default it
     * becomes a TextBlock.
     */
    public CYTextBlock newTextBlock(TextEnv textEnv, String text) {
        return b(textEnv, text);
    }

    public CYTextBlock b(TextEnv textEnv, String text) {
        return buildTextBlock(textEnv, text);
    }

    public CYTextBlock buildTextBlock(TextEnv textEnv, String text) {
        return createTextBlock(textEnv, text);
    }

    @Override
    public CYTextBlock createTextBlock(TextEnv textEnv, String text) {
        return new TextBlock(textEnv, text);
    }
}
