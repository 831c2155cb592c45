/**
 * The blocks of a type 1 layer: cells of tileWidth x (tileHeight << 1).
 */
public final class TallTileLayer extends TileLayer {
}
