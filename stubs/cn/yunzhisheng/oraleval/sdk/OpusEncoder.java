// Stand-in for yunzhisheng's Opus encoder (a native codec that cannot load here): passes each PCM frame through
// unencoded.
package cn.yunzhisheng.oraleval.sdk;

public class OpusEncoder {
    /** Writes the frame into out and returns its length. */
    public int encode(byte[] pcm, byte[] out) {
        System.arraycopy(pcm, 0, out, 0, pcm.length);
        return pcm.length;
    }

    /** Frees the encoder; there is nothing native to free. */
    public void destory() {
    }
}
