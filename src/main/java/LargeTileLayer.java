/**
 * The blocks of a type 0 layer: cells of (tileWidth << 1) x (tileHeight << 1). A cell holds a block state, -1 for none.
 */
public final class LargeTileLayer {
    public int style;
    public byte[] cells;
    public int columns;
    public int rows;
    public int tileWidth;
    public int tileHeight;
}
