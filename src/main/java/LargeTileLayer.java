/**
 * The blocks of a type 0 layer: cells of (tileWidth << 1) x (tileHeight << 1).
 */
public final class LargeTileLayer extends TileLayer {
}
