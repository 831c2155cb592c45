/**
 * A turret on the block board: it pulls balls toward it and speeds them up.
 */
public final class Turret {
    // {column, row} in large tile units
    public byte[] position;
    // Reach in large tile widths
    public int width;
    // Pull in px/s
    public short speed;
}
