import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Loads images by resource id and gives sine and cosine in fixed point. An angle is 65536 to a
 * turn and a result is 4096 for 1.0.
 */
public final class Trig {
    private static final DataStore store = new DataStore();
    private static final Hashtable shared = new Hashtable();
    // Sines of the first quarter turn in 64 steps, 4096 for 1.0.
    private static final short[] quarter = new short[65];

    static {
        for (int i = 0; i <= 64; i++) {
            // Rounded to nearest, so quarter[64] is 4096, the sine of a quarter turn.
            quarter[i] = (short) Math.floor(Math.sin(i * Math.PI / 128) * 4096 + 0.5);
        }
    }

    private Trig() {
    }

    /**
     * Makes one animation from an image entry: frame width, height, frame count and frame time.
     * The art is missing, so every frame is a blank image of that size.
     */
    public static Sprite.Frame[][] loadImage(int id) {
        int[] entry = store.getNumbers(id);
        Sprite.Frame[] frames = new Sprite.Frame[entry[2]];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new Sprite.Frame();
            frames[i].image = Image.createImage(entry[0], entry[1]);
            frames[i].frameWidth = entry[0];
            frames[i].frameHeight = entry[1];
            frames[i].time = entry[3];
        }
        return new Sprite.Frame[][] {frames};
    }

    /**
     * As loadImage, but keeps one copy per id for every sprite that shows it.
     */
    public static Sprite.Frame[][] loadSharedImage(int id, boolean share) {
        Integer key = new Integer(id);
        // With share false, a kept copy is still returned, but a new load is not kept.
        Sprite.Frame[][] image = (Sprite.Frame[][]) shared.get(key);
        if (image == null) {
            image = loadImage(id);
            if (share) {
                shared.put(key, image);
            }
        }
        return image;
    }

    /**
     * Makes animation k from the image ids[k]; an id of -1 gives an animation with no frames.
     */
    public static Sprite.Frame[][] loadImageSet(int[] ids) {
        Sprite.Frame[][] set = new Sprite.Frame[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            // Only the first animation of each image is taken.
            set[i] = ids[i] == -1 ? new Sprite.Frame[0] : loadSharedImage(ids[i], true)[0];
        }
        return set;
    }

    public static int sin(int angle) {
        // Dropping the low 8 bits leaves 256 steps to a turn and 64 to a quarter.
        int step = (angle & 0xffff) >> 8;
        // The second half turn is the negative of the first.
        int sign = step >= 128 ? -1 : 1;
        step &= 127;
        // The second quarter mirrors the first; for example, step 100 reads quarter[28].
        return sign * quarter[step > 64 ? 128 - step : step];
    }

    public static int cos(int angle) {
        // 16384 is a quarter turn, and the cosine is the sine a quarter turn ahead.
        return sin(angle + 16384);
    }
}
