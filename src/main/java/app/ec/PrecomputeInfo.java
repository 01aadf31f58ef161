package app.ec;

/** BouncyCastle's PreCompInfo marker under the name this package uses. */
public interface PrecomputeInfo extends org.bouncycastle.math.ec.PreCompInfo {
}
