/*
 * Checks the last element a stepped progression reaches without passing its end, and that a zero
 * step throws.
 */
package progression;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgressionUtilTest {
    @Test
    public void lastElementStopsAtOrBeforeEnd() {
        // Worked: 1, 4, 7 stops at 7 because 10 passes 9, and -11, -8, -5 stops at -5 because -2
        // passes -4.
        assertEquals(7, ProgressionUtil.getProgressionLastElement(1, 9, 3));
        assertEquals(-5, ProgressionUtil.getProgressionLastElement(-11, -4, 3));
        // Step -4 from 10 gives 10, 6, 2. From 9 to 5 with step 2 the range is empty, and 5 itself
        // is expected.
        assertEquals(2, ProgressionUtil.getProgressionLastElement(10, 1, -4));
        assertEquals(5, ProgressionUtil.getProgressionLastElement(9, 5, 2));
    }

    @Test(expected = IllegalArgumentException.class)
    public void zeroStepThrows() {
        ProgressionUtil.getProgressionLastElement(1, 9, 0);
    }
}
