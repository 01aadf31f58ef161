package app.ec;

import java.math.BigInteger;

/**
 * Holds unscaled x 2^(-scale), so scale counts binary places, not decimal ones. Arithmetic is
 * allowed only between values of equal scale.
 */
public final class ScaledBigDecimal {

    public final BigInteger unscaled;
    public final int scale;

    /**
     * Creates a ScaledBigDecimal representing {@code unscaled} shifted right by {@code scale} places:
     * <pre>
     *     Value = unscaled x 2^(-scale)
     * </pre>
     *
     * @param scale    Scale parameter.
     * @param unscaled Unscaled value.
     */
    public ScaledBigDecimal(int scale, BigInteger unscaled) {
        if (scale < 0) throw new IllegalArgumentException("scale may not be negative");
        this.unscaled = unscaled;
        this.scale = scale;
    }

    public ScaledBigDecimal add(ScaledBigDecimal value) {
        if (scale != value.scale)
            throw new IllegalArgumentException("Only SimpleBigDecimal of same scale allowed in arithmetic operations");
        return new ScaledBigDecimal(scale, unscaled.add(value.unscaled));
    }

    /**
     * Compares this value with the integer {@code k}.
     */
    public int compareToScaled(BigInteger k) {
        // Shifts k up to this scale rather than shifting this value down, so no fraction bits are
        // lost. For example, with scale 2 and k = 3 the comparison is against 12, and unscaled 13
        // (3.25) compares greater.
        BigInteger kv = k.shiftLeft(scale);
        return unscaled.compareTo(kv);
    }

    /**
     * Rounds to an integer by adding one half at this scale and taking the floor.
     */
    public BigInteger roundToInteger() {
        ScaledBigDecimal half = new ScaledBigDecimal(1, EcConstants.ONE);
        if (scale < 0) throw new IllegalArgumentException("scale may not be negative");
        // Adds 2^(scale-1), which is one half at this scale. For example, with scale 2 and
        // unscaled 6 (1.5), adding 2 gives 8, and shifting right by 2 gives 2. With scale 0 the
        // shift of -1 makes the half zero, so the value comes back unchanged.
        ScaledBigDecimal tempRound = this.add(
                scale != 1 ? new ScaledBigDecimal(scale, EcConstants.ONE.shiftLeft(scale - 1)) : half);
        // shiftRight floors toward negative infinity, so values ending in exactly .5 round up,
        // including negative ones.
        return tempRound.unscaled.shiftRight(tempRound.scale);
    }

    @Override
    public boolean equals(Object value) {
        if (this == value) return true;
        if (!(value instanceof ScaledBigDecimal)) return false;
        ScaledBigDecimal that = (ScaledBigDecimal) value;
        return unscaled.equals(that.unscaled) && scale == that.scale;
    }

    @Override
    public int hashCode() {
        return unscaled.hashCode() ^ scale;
    }

    @Override
    public String toString() {
        if (scale == 0)
            return unscaled.toString();
        // shiftRight floors, so a negative value with a fraction gets an integer part one below and
        // a non-negative remainder. The two corrections below turn this into sign and magnitude. For
        // example, with scale 2 and unscaled -5, the parts are -2 and 3, then become -1 and 1,
        // printed as "-1.01". A whole negative value needs no correction, and one between -1 and 0
        // keeps its minus sign.
        BigInteger integerPart = unscaled.shiftRight(scale);
        BigInteger fractionalPart = unscaled.subtract(integerPart.shiftLeft(scale));
        if (unscaled.signum() == -1 && !(fractionalPart.equals(EcConstants.ZERO))) {
            fractionalPart = EcConstants.ONE.shiftLeft(scale).subtract(fractionalPart);
        }
        if (integerPart.signum() == -1
                && !(fractionalPart.equals(EcConstants.ZERO))) {
            integerPart = integerPart.add(EcConstants.ONE);
        }
        String whole = unscaled.signum() == -1 && integerPart.signum() == 0 ? "-0" : integerPart.toString();
        char[] dec = new char[scale];
        // Fraction digits are binary and left-padded with zeros to exactly scale characters. For
        // example, with scale 4 a fraction of 3 prints as "0011".
        String decS = fractionalPart.toString(2);
        int decSLen = decS.length();
        int i;
        for (i = 0; i < scale - decSLen; i++) {
            dec[i] = '0';
        }
        int j = 0;
        while (i < scale) {
            dec[i] = decS.charAt(j);
            i++;
            j++;
        }
        String decimal = new String(dec);
        return (new StringBuffer(whole)).append(".").append(decimal).toString();
    }
}
