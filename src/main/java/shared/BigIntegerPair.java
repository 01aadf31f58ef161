package shared;

import java.math.BigInteger;

/**
 * An element u + v*tau of Z[tau]. Stands in for BouncyCastle's ZTauElement, which is
 * package-private; the third argument of the tables' calls carries nothing and is ignored.
 */
public final class BigIntegerPair {
    public final BigInteger u;
    public final BigInteger v;

    public BigIntegerPair(BigInteger u, BigInteger v, int unused) {
        this.u = u;
        this.v = v;
    }
}
