/**
 * A mutable 2-D vector in fixed point with 12 fraction bits.
 */
public final class Vec {
    /**
     * Each component is a signed fixed point value, so 1 << 12 is one pixel or 1.0.
     */
    public int x;
    public int y;

    public Vec() {
    }

    public Vec(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void copy(Vec other) {
        x = other.x;
        y = other.y;
    }

    public void add(Vec other) {
        x += other.x;
        y += other.y;
    }

    public void offset(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * The squares are taken as doubles so that large components cannot overflow an int, and the
     * root is truncated; (3 << 12, 4 << 12) gives 5 << 12.
     */
    public int length() {
        return (int) Math.sqrt((double) x * x + (double) y * y);
    }

    /**
     * Scales to length 4096 (1.0). The zero vector stays zero.
     */
    public void normalize() {
        int length = length();
        if (length != 0) {
            x = FixedMath.div(x, length);
            y = FixedMath.div(y, length);
        }
    }

    /**
     * The factor is in the same fixed point, so normalize and then scale(speed) give a vector of
     * about that length.
     */
    public void scale(int factor) {
        x = FixedMath.mul(x, factor);
        y = FixedMath.mul(y, factor);
    }
}
