/**
 * A moving body in fixed point with 12 fraction bits. Shape 0 is a circle around its position
 * (balls and blasts), shape 1 a box whose position is its top-left corner (blocks, gates and
 * enemies), and shape 3 the paddle: a box around its position whose top bends a ball's bounce as
 * an arc of the given radius would.
 */
public final class PhysicsBody {
    public Vec position = new Vec();
    public Vec origin = new Vec();
    public Vec velocity = new Vec();
    /**
     * Boxes and the paddle use this; a circle made with the no-argument constructor leaves it
     * null. checkBounds reads it only for shape 1.
     */
    public Vec size;
    /**
     * For a circle this is its radius; for the paddle it is the radius of the arc its top acts as.
     */
    public int radius;
    public int shape;
    public boolean avoidStall;

    public PhysicsBody() {
    }

    /**
     * Makes a box at the top-left position with its own copy of the velocity.
     */
    public PhysicsBody(Vec position, Vec velocity, Vec size) {
        // The position is kept by reference, so the caller's Vec moves with the body. The origin
        // takes a copy, which reset returns to.
        this.position = position;
        this.velocity = new Vec(velocity.x, velocity.y);
        this.size = size;
        origin.copy(position);
        shape = 1;
    }

    /**
     * Makes a circle at centre (x, y).
     */
    public void launch(int x, int y, int velocityX, int velocityY, int radius) {
        shape = 0;
        position.set(x, y);
        origin.set(x, y);
        velocity.set(velocityX, velocityY);
        this.radius = radius;
    }

    /**
     * Puts the body back at rest on its origin.
     */
    public void reset() {
        position.copy(origin);
        velocity.set(0, 0);
    }

    public void update(int ms) {
        // Velocity is per second. The long product keeps a fast body over a long frame from
        // overflowing. For example, velocity.x 409600 (100 px/s) over 20 ms moves 8192, which is 2
        // px.
        position.x += (int) ((long) velocity.x * ms / 1000);
        position.y += (int) ((long) velocity.y * ms / 1000);
        if (avoidStall && (velocity.x != 0 || velocity.y != 0)) {
            // A path that is almost flat, or exactly upright, is tilted a little so that the
            // ball cannot bounce between the same two walls for ever.
            int speed = velocity.length();
            boolean changed = false;
            // For example, at speed 8192 a |vy| below 1024 is raised to 1024 with its sign kept; a
            // vy of exactly 0 becomes -1024, upward.
            if (Math.abs(velocity.y) < speed >> 3) {
                velocity.y = velocity.y > 0 ? speed >> 3 : -(speed >> 3);
                changed = true;
            }
            if (velocity.x == 0) {
                // An upright path is tilted to the right by speed / 16.
                velocity.x = speed >> 4;
                changed = true;
            }
            if (changed) {
                // Rescaled to the old speed, so the tilt changes only the direction.
                velocity.normalize();
                velocity.scale(speed);
            }
        }
    }

    /**
     * Bounces this ball off the top of the paddle. The paddle's top acts as an arc of the
     * paddle's radius, so a ball that lands off centre leaves at a slant. Answers whether it
     * bounced.
     */
    public boolean bounceOff(PhysicsBody paddle) {
        int halfWidth = paddle.size.x >> 1;
        int top = paddle.position.y - (paddle.size.y >> 1);
        // Only a falling ball bounces, and only when its circle spans the paddle's width, its
        // bottom reaches the top, and its centre is not below the paddle's bottom.
        if (velocity.y <= 0 || position.x + radius < paddle.position.x - halfWidth
                || position.x - radius > paddle.position.x + halfWidth || position.y + radius < top
                || position.y > paddle.position.y + (paddle.size.y >> 1)) {
            return false;
        }
        // The normal points from the arc's centre, below the paddle's top, to where the ball is.
        Vec normal = new Vec(position.x - paddle.position.x, position.y - (top + paddle.radius));
        normal.normalize();
        int speed = velocity.length();
        // This is the mirror reflection v - 2(v·n)n about the unit normal.
        int along = FixedMath.mul(velocity.x, normal.x) + FixedMath.mul(velocity.y, normal.y);
        velocity.x -= 2 * FixedMath.mul(along, normal.x);
        velocity.y -= 2 * FixedMath.mul(along, normal.y);
        // A ball that would still go down, or only crawl up, leaves at a steep slant instead.
        if (velocity.y > -(speed >> 2)) {
            velocity.y = -(speed >> 2);
        }
        velocity.normalize();
        velocity.scale(speed);
        // Sets the ball down on the top so that it does not stay inside the paddle.
        position.y = top - radius;
        return true;
    }

    /**
     * Keeps the body inside min..maxX across and min..maxY down by reflecting it off the edge it
     * crossed. Answers 0 inside, 1 left, 2 right, 3 top or 4 bottom.
     */
    public int checkBounds(int min, int maxX, int maxY) {
        // A circle is tested by the box around it. The min value is both the left and the top
        // bound.
        int left = position.x - radius;
        int top = position.y - radius;
        int width = radius << 1;
        int height = radius << 1;
        if (shape == 1) {
            left = position.x;
            top = position.y;
            width = size.x;
            height = size.y;
        }
        // Both axes are checked, so at a corner the answer is the vertical edge, 3 or 4.
        int edge = 0;
        if (left < min) {
            position.x += min - left;
            velocity.x = Math.abs(velocity.x);
            edge = 1;
        } else if (left + width > maxX) {
            position.x -= left + width - maxX;
            velocity.x = -Math.abs(velocity.x);
            edge = 2;
        }
        if (top < min) {
            position.y += min - top;
            velocity.y = Math.abs(velocity.y);
            edge = 3;
        } else if (top + height > maxY) {
            position.y -= top + height - maxY;
            velocity.y = -Math.abs(velocity.y);
            edge = 4;
        }
        return edge;
    }

    /**
     * Whether the circle at (x, y) overlaps the box. A circle that lies exactly against the box,
     * as one pushed out of it does, does not.
     */
    static boolean touches(int x, int y, int radius, int left, int top, int width, int height) {
        // dx and dy run from the centre to the nearest point of the box, and long keeps their
        // squares from overflowing. The strict < makes a circle that only lies against the box not
        // count.
        long dx = x - Math.max(left, Math.min(x, left + width));
        long dy = y - Math.max(top, Math.min(y, top + height));
        return dx * dx + dy * dy < (long) radius * radius;
    }

    /**
     * Whether this circle overlaps the box.
     */
    boolean touches(PhysicsBody box) {
        return touches(position.x, position.y, radius, box.position.x, box.position.y, box.size.x, box.size.y);
    }

    /**
     * Reflects this ball off a box it overlaps and puts it against the face it came through. That
     * face is the one the ball was clear of one 13 ms physics step ago; failing that, the
     * shallower overlap. The direction is set rather than flipped, so a ball that touches two
     * boxes at once is not turned back into them.
     */
    void bounceOutOf(PhysicsBody box) {
        int left = box.position.x;
        int top = box.position.y;
        int right = left + box.size.x;
        int bottom = top + box.size.y;
        // This steps back along the per-second velocity to where the ball was one step earlier.
        int previousX = position.x - (int) ((long) velocity.x * 13 / 1000);
        int previousY = position.y - (int) ((long) velocity.y * 13 / 1000);
        boolean clearX = previousX + radius <= left || previousX - radius >= right;
        boolean clearY = previousY + radius <= top || previousY - radius >= bottom;
        // When the earlier spot overlapped on this axis as well, the side is chosen by the box's
        // centre; (left + right) >> 1, since + binds tighter than >>.
        boolean fromLeft = clearX ? previousX < left : position.x < left + right >> 1;
        boolean fromTop = clearY ? previousY < top : position.y < top + bottom >> 1;
        int overlapX = fromLeft ? position.x + radius - left : right - (position.x - radius);
        int overlapY = fromTop ? position.y + radius - top : bottom - (position.y - radius);
        // Clear only across gives a side face, and clear only down gives the top or bottom. With
        // neither or both, the face of smaller overlap wins, and a tie goes to the top or bottom.
        if (clearX && !clearY || clearX == clearY && overlapX < overlapY) {
            position.x = fromLeft ? left - radius : right + radius;
            velocity.x = fromLeft ? -Math.abs(velocity.x) : Math.abs(velocity.x);
        } else {
            position.y = fromTop ? top - radius : bottom + radius;
            velocity.y = fromTop ? -Math.abs(velocity.y) : Math.abs(velocity.y);
        }
    }
}
