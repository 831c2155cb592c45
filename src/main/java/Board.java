/**
 * The block board of the loaded level. GameCanvas loads it step by step and fills most fields;
 * Board turns a layer's cells into block states and counts the blocks.
 */
public final class Board {
    // Cell size in px of each layer type: 0 large, 1 tall, 2 normal. An overlay lies on the
    // normal grid.
    private static final int[] tileWidths = {32, 16, 16};
    private static final int[] tileHeights = {16, 16, 8};
    public DataStore loader;
    public Archive archive;
    public Level level;
    public Profile profile;
    public boolean[] layerEnabled;
    public int layerCount;
    public int[][] layerInfo;
    public int[][][] cellPositions;
    public int[][] states;
    public int keyBlockCount;
    public int blockCount;
    public int cellWidth;
    public int cellHeight;
    public int width;
    public int height;
    public Pickup[] pickups;
    public Turret[] turrets;
    public Mover[] movers;
    public Trigger[] triggers;
    public Gate[] gates;
    public boolean[] gateActive;
    public int[] levelSettings;

    public Board(Profile profile) {
        this.profile = profile;
        // One slot per level setting; BallManager reads 0 to 19 as drop chances in percent.
        levelSettings = new int[21];
    }

    /**
     * Keeps the cells that hold a block: their states, and their {column, row}.
     */
    public void setupLayer(int layer, byte[] cells, int columns, int rows) {
        // Counted first so the arrays have exactly one slot per block.
        int count = 0;
        for (int i = 0; i < columns * rows; i++) {
            // -1 is a "." in the level text, an empty cell.
            if (cells[i] != -1) {
                count++;
            }
        }
        states[layer] = new int[count];
        cellPositions[layer] = new int[count][2];
        int cell = 0;
        for (int i = 0; i < columns * rows; i++) {
            if (cells[i] != -1) {
                states[layer][cell] = cells[i];
                // Cell i is column i % columns, row i / columns: with 10 columns, cell 23 is
                // column 3, row 2.
                cellPositions[layer][cell][0] = i % columns;
                cellPositions[layer][cell][1] = i / columns;
                cell++;
            }
        }
    }

    /**
     * Counts the breakable blocks (states 0 to 3 and 5) and the key blocks (state 6).
     */
    public void registerCells(int layer, byte[] cells) {
        for (int i = 0; i < cells.length; i++) {
            // && binds before ||. State 4 and empty cells count toward neither total.
            if (cells[i] >= 0 && cells[i] <= 3 || cells[i] == 5) {
                blockCount++;
            } else if (cells[i] == 6) {
                keyBlockCount++;
            }
        }
    }

    /**
     * The grid type of a loaded layer: 0 large, 1 tall or 2 normal.
     */
    public int getLayerType(int layer) {
        // A type 3 overlay lies on the normal grid, type 2.
        return layerInfo[layer][0] == 3 ? 2 : layerInfo[layer][0];
    }

    public int getTileWidth(int type) {
        return tileWidths[type];
    }

    public int getTileHeight(int type) {
        return tileHeights[type];
    }
}
