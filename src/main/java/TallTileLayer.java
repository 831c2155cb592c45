/**
 * The blocks of a type 1 layer: cells of tileWidth x (tileHeight << 1). A cell holds a block state, -1 for none.
 */
public final class TallTileLayer {
    public int style;
    public byte[] cells;
    public int columns;
    public int rows;
    public int tileWidth;
    public int tileHeight;
}
