/**
 * A mover on the block board: it bends the path of balls that pass near it.
 */
public final class Mover {
    // {column, row} in large tile units
    public byte[] position;
    // Reach in large tile widths
    public int width;
    // Pull in px/s
    public short speed;
}
