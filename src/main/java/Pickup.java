/**
 * A pickup on the block board: a catcher that holds a ball until fire throws it out.
 */
public final class Pickup {
    // {column, row} in large tile units
    public byte[] position;
}
