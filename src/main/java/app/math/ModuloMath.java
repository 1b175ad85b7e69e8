package app.math;

public final class ModuloMath
{
    private static final int modDifference(final int some_value, final int some_other_value, final int the_modulo)
    {
        return floorMod(floorMod(some_value, the_modulo) - floorMod(some_other_value, the_modulo), the_modulo);
    }

    public static final int alignToStep(final int the_reference, final int the_target, final int the_step)
    {
        if (the_step > 0)
        {
            if (the_reference < the_target)
            {
                return the_target - modDifference(the_target, the_reference, the_step);
            }
        }
        else
        {
            if (the_step < 0)
            {
                if (the_reference > the_target)
                {
                    return the_target + modDifference(the_reference, the_target, -the_step);
                }
            }
            else
            {
                throw new IllegalArgumentException("Step is zero.");
            }
        }

        return the_target;
    }

    private static final int floorMod(final int some_value, final int the_modulo)
    {
        final int reminder = some_value % the_modulo;
        return reminder < 0 ? reminder + the_modulo : reminder;
    }
}
