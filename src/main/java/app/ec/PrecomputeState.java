/*
 * Mutable precomputation record for point multiplication. The window width defaults to 4, and -1
 * or null marks each other field as not yet filled.
 */
package app.ec;

import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.PreCompInfo;

/**
 * Precomputation state for point multiplication.
 */
public final class PrecomputeState implements PreCompInfo {

    public volatile int windowWidth = 4;

    public int maxLength = -1;
    public ECPoint[] preCompA = null;
    public ECPoint[] preCompB = null;
    public ECPoint cachedNeg = null;
    public int cachedDepth = -1;

}
