package ec;

import org.bouncycastle.math.ec.rfc7748.X25519Field;
import org.bouncycastle.math.ec.rfc7748.X448Field;
import org.bouncycastle.util.Pack;

/**
 * Field arithmetic for the X25519 (10 limbs) and X448 (16 limbs) ladders in MultiModeHandler, under
 * the names they call. The work is BouncyCastle's X25519Field / X448Field; the limb packing and the
 * X448 reduction are private there and are written out below as BouncyCastle has them.
 */
public final class CurveField {
    private CurveField() {
    }

    /** Reads 16 little-endian bytes at off into five limbs (26, 26, 25, 26 and the rest bits) at zOff. */
    public static void decode128(int off, int zOff, byte[] bs, int[] z) {
        int t0 = Pack.littleEndianToInt(bs, off), t1 = Pack.littleEndianToInt(bs, off + 4);
        int t2 = Pack.littleEndianToInt(bs, off + 8), t3 = Pack.littleEndianToInt(bs, off + 12);
        z[zOff] = t0 & 0x03FFFFFF;
        z[zOff + 1] = ((t1 << 6) | (t0 >>> 26)) & 0x03FFFFFF;
        z[zOff + 2] = ((t2 << 12) | (t1 >>> 20)) & 0x01FFFFFF;
        z[zOff + 3] = ((t3 << 19) | (t2 >>> 13)) & 0x03FFFFFF;
        z[zOff + 4] = t3 >>> 7;
    }

    /** The inverse of decode128: five limbs at xOff to 16 bytes at off. */
    public static void encode128(int xOff, int off, byte[] bs, int[] x) {
        int x1 = x[xOff + 1], x2 = x[xOff + 2], x3 = x[xOff + 3];
        Pack.intToLittleEndian(x[xOff] | (x1 << 26), bs, off);
        Pack.intToLittleEndian((x1 >>> 6) | (x2 << 20), bs, off + 4);
        Pack.intToLittleEndian((x2 >>> 12) | (x3 << 13), bs, off + 8);
        Pack.intToLittleEndian((x3 >>> 19) | (x[xOff + 4] << 7), bs, off + 12);
    }

    public static void copy25519(int xOff, int zOff, int[] x, int[] z) {
        X25519Field.copy(x, xOff, z, zOff);
    }

    /** zp = x + y, zm = x - y */
    public static void apm25519(int[] x, int[] y, int[] zp, int[] zm) {
        X25519Field.apm(x, y, zp, zm);
    }

    public static void add25519(int[] x, int[] y, int[] z) {
        X25519Field.add(x, y, z);
    }

    public static void sub25519(int[] x, int[] y, int[] z) {
        X25519Field.sub(x, y, z);
    }

    public static void mul25519(int[] x, int[] y, int[] z) {
        X25519Field.mul(x, y, z);
    }

    public static void sqr25519(int[] x, int[] z) {
        X25519Field.sqr(x, z);
    }

    /** z = x * a24, where a24 = (486662 + 2) / 4 = 121666 for curve25519. */
    public static void mulA24(int[] x, int[] z) {
        X25519Field.mul(x, 121666, z);
    }

    public static void cswap25519(int swap, int[] a, int[] b) {
        X25519Field.cswap(swap, a, b);
    }

    public static void inv25519(int[] x, int[] z) {
        X25519Field.inv(x, z);
    }

    public static void normalize25519(int[] z) {
        X25519Field.normalize(z);
    }

    /** Reads 7 little-endian bytes at off into two 28-bit limbs at zOff. */
    public static void decode56(int off, int zOff, byte[] bs, int[] z) {
        int lo = Pack.littleEndianToInt(bs, off);
        int hi = (bs[off + 4] & 0xFF) | (bs[off + 5] & 0xFF) << 8 | (bs[off + 6] & 0xFF) << 16;
        z[zOff] = lo & 0x0FFFFFFF;
        z[zOff + 1] = (lo >>> 28) | (hi << 4);
    }

    public static void encode448(int off, byte[] bs, int[] x) {
        X448Field.encode(x, bs, off);
    }

    public static void copy448(int xOff, int zOff, int[] x, int[] z) {
        X448Field.copy(x, xOff, z, zOff);
    }

    public static void add448(int[] x, int[] y, int[] z) {
        X448Field.add(x, y, z);
    }

    public static void sub448(int[] x, int[] y, int[] z) {
        X448Field.sub(x, y, z);
    }

    public static void mul448(int[] x, int[] y, int[] z) {
        X448Field.mul(x, y, z);
    }

    public static void sqr448(int[] x, int[] z) {
        X448Field.sqr(x, z);
    }

    /** z = x * y for a small integer y. */
    public static void mulInt448(int y, int[] x, int[] z) {
        X448Field.mul(x, y, z);
    }

    public static void cswap448(int swap, int[] a, int[] b) {
        X448Field.cswap(swap, a, b);
    }

    public static void inv448(int[] x, int[] z) {
        X448Field.inv(x, z);
    }

    /**
     * Folds the bits above 2^448, plus x, back in at limbs 0 and 8 (2^448 = 2^224 + 1 mod p) and
     * carries every limb to 28 bits. reduce448(z, 1) then reduce448(z, -1) leaves z fully reduced.
     */
    public static void reduce448(int[] z, int x) {
        int t = z[15], z15 = t & 0x0FFFFFFF;
        t = (t >>> 28) + x;
        long cc = t;
        for (int i = 0; i < 15; ++i) {
            if (i == 8) {
                cc += t;
            }
            cc += z[i] & 0xFFFFFFFFL;
            z[i] = (int) cc & 0x0FFFFFFF;
            cc >>= 28;
        }
        z[15] = z15 + (int) cc;
    }
}
