/*
 * Number-theory helpers for Koblitz-curve multiplication. Two pairs of constant tables are indexed
 * by odd values, depending on whether mu is 1 or -1. approximateDivision gives a rounded
 * fixed-point quotient as a ScaledBigDecimal. getSiValues reads the field size, coefficient a and
 * cofactor from a Koblitz curve, runs lucasSequence to get the pair (U_(v-1), U_v), and derives
 * the two s values from it.
 */
package app.ec;

import java.math.BigInteger;

import shared.BigIntegerPair;

public abstract class KoblitzTnaf {

    public static final BigInteger NEG_ONE = EcConstants.ONE.negate();
    public static final BigInteger NEG_TWO = EcConstants.TWO.negate();
    /**
     * Only the odd indices 1 to 15 hold entries, and the even slots are null, so a lookup must use
     * an odd index. The NEG table mirrors this one, with the sign of the second component flipped
     * at each nonzero second value.
     */
    public static final BigIntegerPair[] MU_POS_TABLE =
            {
                    null,
                    new BigIntegerPair(EcConstants.ONE, EcConstants.ZERO, 21),
                    null,
                    new BigIntegerPair(EcConstants.THREE.negate(), NEG_ONE, 21),
                    null,
                    new BigIntegerPair(NEG_ONE, NEG_ONE, 21),
                    null,
                    new BigIntegerPair(EcConstants.ONE, NEG_ONE, 21),
                    null,
                    new BigIntegerPair(NEG_ONE, EcConstants.ONE, 21),
                    null,
                    new BigIntegerPair(EcConstants.ONE, EcConstants.ONE, 21),
                    null,
                    new BigIntegerPair(EcConstants.THREE, EcConstants.ONE, 21),
                    null,
                    new BigIntegerPair(NEG_ONE, EcConstants.ZERO, 21)
            };
    /**
     * As in the pair tables, only the odd indices 1, 3, 5 and 7 carry digit arrays. The even slots
     * are null.
     */
    public static final byte[][] MU_POS_BITS =
            {
                    null, {1},
                    null, {-1, 0, 1},
                    null, {1, 0, 1},
                    null, {-1, 0, 0, 1}
            };
    public static final BigIntegerPair[] MU_NEG_TABLE =
            {
                    null,
                    new BigIntegerPair(EcConstants.ONE, EcConstants.ZERO, 21),
                    null,
                    new BigIntegerPair(EcConstants.THREE.negate(), EcConstants.ONE, 21),
                    null,
                    new BigIntegerPair(NEG_ONE, EcConstants.ONE, 21),
                    null,
                    new BigIntegerPair(EcConstants.ONE, EcConstants.ONE, 21),
                    null,
                    new BigIntegerPair(NEG_ONE, NEG_ONE, 21),
                    null,
                    new BigIntegerPair(EcConstants.ONE, NEG_ONE, 21),
                    null,
                    new BigIntegerPair(EcConstants.THREE, NEG_ONE, 21),
                    null,
                    new BigIntegerPair(NEG_ONE, EcConstants.ZERO, 21)
            };
    public static final byte[][] MU_NEG_BITS =
            {
                    null, {1},
                    null, {-1, 0, 1},
                    null, {1, 0, 1},
                    null, {-1, 0, 0, -1}
            };

    /**
     * Approximate scaled division of {@code k}; the result has scale 10 and is rounded
     * using the bit just below the cut.
     */
    public static ScaledBigDecimal approximateDivision(BigInteger k, BigInteger l,
                                                       BigInteger exponent, byte trailingNs, int nScale) {
        // For nScale = 163, c is 84, and k is shifted right by 163 - 94 - 2 + trailingNs = 67 +
        // trailingNs. Dropping c more bits at the end leaves a value read with 10 fractional bits.
        int c = (nScale + 5) / 2;
        BigInteger temp = k.shiftRight(nScale - (c + 10) - 2 + trailingNs);
        temp = l.multiply(temp);
        // Adds exponent times the product's top part, the bits above nScale, to the product.
        temp = temp.add(exponent.multiply(temp.shiftRight(nScale)));
        BigInteger result = temp.shiftRight(c);
        // Rounds half up: if the highest discarded bit is set, the quotient is increased by one.
        if (temp.testBit(c - 1)) result = result.add(EcConstants.ONE);
        return new ScaledBigDecimal(10, result);
    }

    /**
     * Computes the sequence u_i = mu * u_(i-1) - 2 * u_(i-2), starting from (0, 1), or from
     * (2, mu) when {@code k} is set, and returns the pair reached after {@code index - 1} steps.
     *
     * @param mu    The parameter mu (either -1 or 1).
     * @param index Indicates which two values to return.
     * @param k     Switch to the alternative start values.
     * @return The two last computed values.
     */
    public static BigInteger[] lucasSequence(byte mu, int index, boolean k) {
        if ((mu != 1) && (mu != -1)) throw new IllegalArgumentException("mu must be 1 or -1");
        BigInteger u0;
        BigInteger u1;
        if (k) {
            u0 = EcConstants.TWO;
            u1 = BigInteger.valueOf(mu);
        } else {
            u0 = EcConstants.ZERO;
            u1 = EcConstants.ONE;
        }
        // Each step computes mu*u1 - 2*u0. With mu = 1, the start (0, 1) and index 3, it goes
        // (0,1) to (1,1) to (1,-1). An index of 1 or less returns the start pair unchanged.
        for (int i = 1; i < index; i++) {
            BigInteger temp = mu < 0 ? u1.negate() : u1;
            temp = temp.subtract(u0.shiftLeft(1));
            u0 = u1;
            u1 = temp;
        }
        return new BigInteger[]{u0, u1};
    }

    /**
     * Returns the s_i values of a Koblitz curve.
     *
     * @return The si values.
     */
    public static BigInteger[] getSiValues(Curve curve) {
        if (!curve.isKoblitz())
            throw new IllegalArgumentException("si " +
                    "is defined for Koblitz curves only");
        int m = curve.getFieldSize();
        int a = curve.coefficientA.toBigInteger().intValue();
        BigInteger h = curve.cofactor;
        // A coefficient of 0 gives mu = -1, and any other value gives +1.
        byte mu = (byte) (a == 0 ? -1 : +1);
        BigInteger[] uvValues = null;
        if (h != null) {
            // A cofactor of 2 gives u = 1 and a cofactor of 4 gives u = 2. Any other value, or
            // null, throws.
            int u; // h = 2^u
            if (h.equals(EcConstants.TWO)) u = 1;
            else if (h.equals(EcConstants.FOUR)) u = 2;
            else throw new IllegalArgumentException(
                        "h " +
                                "(Cofactor) must be 2 or 4");
            // With a = 0 the sequence length v is m + 3, and with a = 1 it is m + 2.
            int v = m + 3 - a;
            uvValues = lucasSequence(mu, v, false);
            if (mu == 1) {
                uvValues[0] = uvValues[0].negate();
                uvValues[1] = uvValues[1].negate();
            }
            // s0 = (1 + U1) >> u and s1 = -((1 + U0) >> u). shiftRight floors, so a negative sum
            // rounds toward minus infinity.
            BigInteger siValues[] =
                    new BigInteger[]
                            {
                                    EcConstants.ONE.add(uvValues[1]).shiftRight(u),
                                    EcConstants.ONE.add(uvValues[0]).shiftRight(u).negate()
                            };
            return siValues;
        } else {
            throw new IllegalArgumentException("h (Cofactor) must be 2 or 4");
        }
    }
}
