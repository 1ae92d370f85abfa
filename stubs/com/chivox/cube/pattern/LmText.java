// Stand-in for chivox's LmText (the evaluation engine is not rebuilt here): one reference sentence and its weight,
// handed to the engine inside a RefText.
package com.chivox.cube.pattern;

public class LmText {
    final String text;
    final String weight;

    public LmText(String text, String weight) {
        this.text = text;
        this.weight = weight;
    }
}
