package app.ec;

/** BouncyCastle's ECConstants (ZERO, ONE, TWO, THREE, FOUR) under the name this package uses. */
public interface EcConstants extends org.bouncycastle.math.ec.ECConstants {
}
