/**
 * A gate on the block board: the ball that hits it shows or hides one layer.
 */
public final class Gate {
    // The layer it controls: an index into the level's layers, then into the loaded layers
    public byte layer;
    // {column, row} in large tile units
    public byte[] position;
    // Whether the controlled layer starts visible
    public boolean open;
}
