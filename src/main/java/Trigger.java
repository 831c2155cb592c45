/**
 * A trigger on the block board. The play session only counts and keeps triggers.
 */
public final class Trigger {
}
