/**
 * One level of the block board, read from its entry in the level archive. The entry is a list of
 * words: the 21 settings, the layer count, then each layer as its type and data:
 * <ul>
 * <li>types 0, 1 and 2: style, columns, rows, tile width, tile height, then the cells row by row;</li>
 * <li>type 3: style, columns, rows, then the cells;</li>
 * <li>type 4: the object count, then each object as its type and data: 0 pickup column row,
 * 1 turret and 2 mover column row width speed, 3 trigger, 4 gate layer open column row.</li>
 * </ul>
 * A cell is a block state, or "." for none.
 */
public final class Level {
    public LevelLayer[] layers;
    public int setting0;
    public int setting1;
    public int setting2;
    public int setting3;
    public int setting4;
    public int setting5;
    public int setting6;
    public int setting7;
    public int setting8;
    public int setting9;
    public int setting10;
    public int setting11;
    public int setting12;
    public int setting13;
    public int setting14;
    public int setting15;
    public int setting16;
    public int setting17;
    public int setting18;
    public int setting19;
    public int setting20;
    private String[] words;
    private int next;

    public Level(int number, DataStore store, Archive archive) {
        // words holds the whole entry; each read takes the word at next and moves on.
        words = DataStore.split(store.get(archive.levels[number]));
        // The 21 settings come first, in order.
        setting0 = read();
        setting1 = read();
        setting2 = read();
        setting3 = read();
        setting4 = read();
        setting5 = read();
        setting6 = read();
        setting7 = read();
        setting8 = read();
        setting9 = read();
        setting10 = read();
        setting11 = read();
        setting12 = read();
        setting13 = read();
        setting14 = read();
        setting15 = read();
        setting16 = read();
        setting17 = read();
        setting18 = read();
        setting19 = read();
        setting20 = read();
        // Then the layer count.
        layers = new LevelLayer[read()];
        for (int i = 0; i < layers.length; i++) {
            LevelLayer layer = layers[i] = new LevelLayer();
            layer.type = read();
            // Type 4 holds objects, not cells.
            if (layer.type == 4) {
                ObjectLayer objects = new ObjectLayer();
                objects.objects = new LevelObject[read()];
                for (int j = 0; j < objects.objects.length; j++) {
                    objects.objects[j] = readObject();
                }
                layer.data = objects;
            } else if (layer.type == 3) {
                OverlayLayer data = new OverlayLayer();
                data.style = read();
                data.columns = read();
                data.rows = read();
                data.cells = readCells(data.columns * data.rows);
                layer.data = data;
            } else {
                // Any type other than 1, 2, 3 and 4 is read as a large layer.
                TileLayer data = layer.type == 2 ? new TileLayer()
                        : layer.type == 1 ? new TallTileLayer() : new LargeTileLayer();
                data.style = read();
                data.columns = read();
                data.rows = read();
                data.tileWidth = read();
                data.tileHeight = read();
                data.cells = readCells(data.columns * data.rows);
                layer.data = data;
            }
        }
        // Dropped once read, so the level does not keep the text.
        words = null;
    }

    private LevelObject readObject() {
        LevelObject object = new LevelObject();
        object.type = read();
        if (object.type == 0) {
            Pickup pickup = new Pickup();
            // Cast to byte, so a column or row above 127 wraps negative.
            pickup.position = new byte[] {(byte) read(), (byte) read()};
            object.data = pickup;
        } else if (object.type == 1) {
            Turret turret = new Turret();
            turret.position = new byte[] {(byte) read(), (byte) read()};
            turret.width = read();
            // Cast to short, so a speed outside -32768 to 32767 wraps.
            turret.speed = (short) read();
            object.data = turret;
        } else if (object.type == 2) {
            Mover mover = new Mover();
            mover.position = new byte[] {(byte) read(), (byte) read()};
            mover.width = read();
            mover.speed = (short) read();
            object.data = mover;
        } else if (object.type == 3) {
            // A trigger has no data words, so the next word is the next object's type.
            object.data = new Trigger();
        } else {
            // Any type above 3 is read as a gate, in the order layer, open, column, row.
            Gate gate = new Gate();
            gate.layer = (byte) read();
            // Any non-zero word means open.
            gate.open = read() != 0;
            gate.position = new byte[] {(byte) read(), (byte) read()};
            object.data = gate;
        }
        return object;
    }

    private byte[] readCells(int count) {
        byte[] cells = new byte[count];
        for (int i = 0; i < count; i++) {
            // Any word but "." must be a number; values above 127 wrap in the byte cast.
            cells[i] = words[next].equals(".") ? -1 : (byte) Integer.parseInt(words[next]);
            next++;
        }
        return cells;
    }

    private int read() {
        // Reading past the last word throws ArrayIndexOutOfBoundsException.
        return Integer.parseInt(words[next++]);
    }
}
