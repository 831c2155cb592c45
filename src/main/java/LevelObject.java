/**
 * One object of an object layer: type 0 Pickup, 1 Turret, 2 Mover, 3 Trigger, 4 Gate.
 */
public final class LevelObject {
    public int type;
    /**
     * Holds the Pickup, Turret, Mover, Trigger or Gate that type names.
     */
    public Object data;
}
