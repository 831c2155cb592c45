import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated image: its own animation, frame and time over frames that may be shared with
 * other sprites. The frames come from Trig, one array of frames per animation.
 */
public final class Sprite {
    /**
     * One frame of an animation: its image, size and how long it shows in ms.
     */
    public static final class Frame {
        public Image image;
        public int frameWidth;
        public int frameHeight;
        public int time;
    }

    private Frame[][] animations;
    private boolean loop;
    private int animation;
    private int frame;
    private int time;
    /**
     * The number of times the animation plays before it ends; 0 plays for ever.
     */
    private int plays;
    private boolean paused;

    /**
     * Makes a sprite on animation 0; a looping sprite plays forever, any other plays once.
     */
    public Sprite(Frame[][] animations, boolean loop) {
        this.animations = animations;
        this.loop = loop;
        plays = loop ? 0 : 1;
    }

    public int getAnimation() {
        return animation;
    }

    /**
     * Shows an animation. Mode -2 keeps the sprite's own looping; any other mode is the number of
     * times it plays, 0 for ever. Restart starts it from its first frame.
     */
    public void setAnimation(int animation, int mode, boolean restart) {
        this.animation = animation;
        plays = mode == -2 ? (loop ? 0 : 1) : mode;
        if (restart) {
            setTime(0);
        }
    }

    public void setFrame(int frame) {
        Frame[] frames = animations[animation];
        // The time becomes the start of the frame. For example, with frame times 100, 50, 100,
        // frame 2 starts at 150. Earlier plays are not counted, and the frame must lie within the
        // animation.
        time = 0;
        for (int i = 0; i < frame; i++) {
            time += frames[i].time;
        }
        this.frame = frame;
    }

    public int getFrameCount() {
        return animations[animation].length;
    }

    public Frame getFrame() {
        return animations[animation][frame];
    }

    public int getWidth() {
        Frame[] frames = animations[animation];
        return frames.length == 0 ? 0 : frames[frame].frameWidth;
    }

    public int getHeight() {
        Frame[] frames = animations[animation];
        return frames.length == 0 ? 0 : frames[frame].frameHeight;
    }

    /**
     * The length of one play of the current animation, in ms.
     */
    public int getDuration() {
        Frame[] frames = animations[animation];
        int duration = 0;
        for (int i = 0; i < frames.length; i++) {
            duration += frames[i].time;
        }
        return duration;
    }

    public Sprite copy() {
        // The frame arrays are shared, not copied. The paused flag is not carried over, so a copy
        // of a paused sprite runs.
        Sprite copy = new Sprite(animations, loop);
        copy.animation = animation;
        copy.frame = frame;
        copy.time = time;
        copy.plays = plays;
        return copy;
    }

    public void pause() {
        paused = true;
    }

    public void setTime(int ms) {
        time = ms;
        // update(0) picks the frame that shows at the new time.
        update(0);
    }

    public boolean isFinished() {
        // A sprite with plays 0 is never finished.
        return plays > 0 && time >= plays * getDuration();
    }

    /**
     * Moves the animation on by ms and picks the frame that shows at the new time.
     */
    public void update(int ms) {
        if (paused) {
            return;
        }
        int duration = getDuration();
        // An animation with no frames, or whose frames all take 0 ms, has duration 0 and stays as
        // it is.
        if (duration == 0) {
            return;
        }
        time += ms;
        // Past the last play, it holds the final frame and clamps the time, so isFinished stays
        // true.
        if (plays > 0 && time >= plays * duration) {
            time = plays * duration;
            frame = animations[animation].length - 1;
            return;
        }
        if (plays == 0) {
            // A looping time wraps so that it cannot grow without bound.
            time %= duration;
        }
        // For example, with times 100, 50, 100 and at 170: frame 0 takes 100, frame 1 takes 50,
        // and 20 ms fall in frame 2.
        int at = time % duration;
        Frame[] frames = animations[animation];
        frame = 0;
        while (at >= frames[frame].time) {
            at -= frames[frame].time;
            frame++;
        }
    }

    public void draw(Graphics graphics, int x, int y) {
        graphics.drawImage(getFrame().image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        // This drops the frames, so the sprite must not be updated or drawn after it.
        animations = null;
    }
}
