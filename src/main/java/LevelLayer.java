/**
 * One layer of a level: type 0 LargeTileLayer, 1 TallTileLayer, 2 TileLayer, 3 OverlayLayer,
 * 4 ObjectLayer, with the matching data.
 */
public final class LevelLayer {
    public int type;
    /**
     * Holds the layer class named by type, so read type before casting.
     */
    public Object data;
}
