/*
 * A process-wide, mutable singleton of grid and selection settings read through public fields; the
 * defaults are four columns and one selectable item.
 */
package cn.cyvorio.scanthing.newalbum;

public final class SelectionSpec {
    public int spanCount = 4;
    public int maxSelectable = 1;
    public int gridWidth;
    public boolean countable;
    /** 多张模式 */
    public boolean multiSelect;
    /** 上传原图（高清） */
    public boolean highDefinition;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final SelectionSpec INSTANCE = new SelectionSpec();
    }
}
