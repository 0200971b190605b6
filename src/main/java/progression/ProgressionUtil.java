/*
 * Computes the last value a stepped int progression actually reaches, without going past its end
 * bound.
 */
package progression;

public abstract class ProgressionUtil {
    private static final int mod(int a, int b) {
        int result = a % b;
        return result >= 0 ? result : result + b;
    }

    private static final int modDiff(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // For start 1, end 9 and step 3, modDiff gives 2, so the last element is 9 - 2 = 7,
            // from the sequence 1, 4, 7.
            return start >= end ? end : end - modDiff(end, start, step);
        } else if (step < 0) {
            return start <= end ? end : end + modDiff(start, end, (-step));
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
    }
}
