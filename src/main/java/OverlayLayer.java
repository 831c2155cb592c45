/**
 * The blocks of a type 3 layer, which lies on the normal grid. A cell holds a block state, -1 for
 * none.
 */
public final class OverlayLayer {
    public int style;
    /**
     * One signed byte per cell: a block state up to 127, or -1.
     */
    public byte[] cells;
    public int columns;
    public int rows;
}
