package app.ec;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;

/**
 * A binary-field curve as KoblitzTnaf reads it. Stands in for BouncyCastle's ECCurve.AbstractF2m,
 * which keeps a and cofactor protected; the work is the wrapped curve's.
 */
public final class Curve {
    public final ECFieldElement coefficientA;
    public final BigInteger cofactor;
    private final ECCurve.AbstractF2m curve;

    public Curve(ECCurve.AbstractF2m curve) {
        this.curve = curve;
        coefficientA = curve.getA();
        cofactor = curve.getCofactor();
    }

    public boolean isKoblitz() {
        return curve.isKoblitz();
    }

    public int getFieldSize() {
        return curve.getFieldSize();
    }
}
