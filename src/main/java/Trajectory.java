/**
 * Pulls a moving body toward an anchor that it keeps by reference, while the body is within range.
 * Kind 0 speeds the body up toward the anchor; kind 1 bends its path and keeps its speed.
 */
public final class Trajectory {
    private Vec anchor;
    private int range;
    private int strength;
    private int kind;
    private final Vec result = new Vec();
    private final Vec toward = new Vec();

    public Trajectory() {
    }

    public Trajectory(Vec anchor, int range, int strength, int kind) {
        init(anchor, range, strength, kind);
    }

    public void init(Vec anchor, int range, int strength, int kind) {
        this.anchor = anchor;
        this.range = range;
        this.strength = strength;
        this.kind = kind;
    }

    /**
     * Returns the velocity after ms of pull, in a Vec that the next call reuses. Strength is the
     * pull in px/s per second.
     */
    public Vec steer(Vec position, Vec velocity, int speed, int ms) {
        result.copy(velocity);
        toward.set(anchor.x - position.x, anchor.y - position.y);
        int distance = toward.length();
        // Out of range, or exactly on the anchor where there is no direction, the velocity is left
        // unchanged.
        if (distance == 0 || distance > range) {
            return result;
        }
        toward.normalize();
        // For example, strength 409600 over 20 ms adds 8192 toward the anchor. The long product
        // avoids overflow.
        toward.scale((int) ((long) strength * ms / 1000));
        result.add(toward);
        if (kind == 1) {
            // Kind 1 restores the given speed, so the pull changes only the direction.
            result.normalize();
            result.scale(speed);
        }
        return result;
    }
}
