/**
 * The objects of a type 4 layer.
 */
public final class ObjectLayer {
    /**
     * Each entry's type says which class its data holds.
     */
    public LevelObject[] objects;
}
