/*
 * Aligns a target integer onto the values congruent to a reference modulo a step, moving it toward
 * the reference only; step sign picks the direction.
 */
package app.math;

public final class ModuloMath
{
    /**
     * Both operands are reduced before subtracting, so the difference lies in (−modulo, modulo)
     * and cannot overflow.
     */
    private static final int modDifference(final int value, final int otherValue, final int modulo)
    {
        return floorMod(floorMod(value, modulo) - floorMod(otherValue, modulo), modulo);
    }

    public static final int alignToStep(final int reference, final int target, final int step)
    {
        if (step > 0)
        {
            if (reference < target)
            {
                // Largest value not above target congruent to reference: reference 3, target 20,
                // step 5 gives 20 − 2 = 18.
                return target - modDifference(target, reference, step);
            }
        }
        else
        {
            if (step < 0)
            {
                if (reference > target)
                {
                    // Smallest value not below target congruent to reference: reference 20, target
                    // 3, step −5 gives 3 + 2 = 5.
                    return target + modDifference(reference, target, -step);
                }
            }
            else
            {
                throw new IllegalArgumentException("Step is zero.");
            }
        }

        return target;
    }

    private static final int floorMod(final int value, final int modulo)
    {
        // Java % keeps the dividend's sign, so −3 % 5 is −3 and the next line lifts it to 2;
        // modulo must be positive.
        final int remainder = value % modulo;
        return remainder < 0 ? remainder + modulo : remainder;
    }
}
