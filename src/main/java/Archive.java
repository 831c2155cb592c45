/**
 * The level archive: its entry lists the resource id of each level in order.
 */
public final class Archive {
    int[] levels;

    public Archive(int id, DataStore store) {
        // One resource id per level, indexed by level number, or null when the entry does not
        // exist.
        levels = store.getNumbers(id);
    }
}
