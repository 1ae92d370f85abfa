// Stand-in for chivox's RefText (the evaluation engine is not rebuilt here): what a recording is scored against,
// an id and its reference sentences, handed to the engine.
package com.chivox.cube.pattern;

import java.util.List;

public class RefText {
    final String qid;
    final List<LmText> lmTexts;

    public RefText(String qid, String text, List<LmText> lmTexts, String keywords, String extra) {
        this.qid = qid;
        this.lmTexts = lmTexts;
    }
}
