/*
 * Derives one fixed integer from eight private factor fields and caches it in a static field after
 * the first call to getChecksum. The other private helpers each multiply a few of the factors, and
 * getChecksum XOR-combines their results.
 */
package app.license.model;

import org.jetbrains.annotations.Nullable;

public class ChecksumHelper
{

    private static int factorA = 132;
    private static int factorB = 2;
    private static int factorC = 2;
    private static int factorD = 3;
    private static int factorE = 5;
    private static int factorF = 1321;
    private static int factorG = 0b11;
    private static int factorH = 0x6b;

    private static @Nullable Integer cachedValue = null;

    // Computed once and cached on first use.
    public static int getChecksum()
    {
        if (cachedValue == null)
        {
            // Multiplication binds tighter than XOR, so this is (12 * 6605 = 79260) ^ (107 * 3 =
            // 321) ^ 132 ^ computeProductTerm().
            cachedValue = computeBCDProduct() * computeEFProduct()
                    ^ multiply(factorH, factorG)
                    ^ factorA
                    ^ computeProductTerm();
        }

        return cachedValue;
    }


    private static int computeProductTerm()
    {
        // Here 2*2*2 = 8, the cube term is 24, times 3 gives 72, and 132 + 5 = 137, so the term is
        // 8 * 72 * 137 = 78912.
        return factorB * factorB * factorB * (computeCubeTerm() * factorD) * (factorA + factorE);
    }

    private static int computeCubeTerm()
    {
        return factorB * factorB * factorB * factorD;
    }

    private static int multiply(int factorH, int factorG)
    {
        return factorG * factorH;
    }

    private static int computeEFProduct()
    {
        return factorE * factorF;
    }

    private static int computeBCDProduct()
    {
        return factorB * factorC * factorD;
    }
}
