/**
 * Arithmetic in fixed point with 12 fraction bits (4096 is 1.0), with 64-bit intermediates.
 */
public final class FixedMath {
    private FixedMath() {
    }

    public static int mul(int a, int b) {
        // 3.0 (12288) times 0.5 (2048) is 1.5 (6144).
        return (int) ((long) a * b >> 12);
    }

    public static int div(int a, int b) {
        // A b of 0 throws ArithmeticException.
        return (int) (((long) a << 12) / b);
    }

    public static int fraction(int numerator, int denominator) {
        // Not widened: numerator must be under 2^19 for numerator << 12 to fit an int.
        return (numerator << 12) / denominator;
    }
}
