/**
 * Unpacks the board's tile art: its entry lists image ids, and each is loaded into Trig's shared
 * images, so the first frames of play do not stall on loading.
 */
public final class Unpacker {
    public Unpacker(int id, DataStore store) {
        int[] images = store.getNumbers(id);
        for (int i = 0; i < images.length; i++) {
            // Loaded only to fill the shared store; this object keeps nothing.
            Trig.loadSharedImage(images[i], true);
        }
    }
}
