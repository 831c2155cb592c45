/**
 * The blocks of a type 2 layer: cells of tileWidth x tileHeight. A cell holds a block state, -1 for
 * none. The tall and large layers keep the same words with larger cells.
 */
public class TileLayer {
    public int style;
    /**
     * One signed byte per cell, so a block state runs up to 127, with -1 meaning no block.
     */
    public byte[] cells;
    public int columns;
    public int rows;
    public int tileWidth;
    public int tileHeight;
}
