package app.ec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;

import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.math.ec.ECCurve;
import org.junit.Test;

public class KoblitzTnafTest {
    /** BouncyCastle's Tnaf (package-private) as the reference. */
    private static Object tnaf(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Class.forName("org.bouncycastle.math.ec.Tnaf").getMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void siValuesAndDivisionMatchBouncyCastle() throws Exception {
        // K-163: a = 1, h = 2 (mu = 1); K-233: a = 0, h = 4 (mu = -1).
        for (String name : new String[]{"sect163k1", "sect233k1"}) {
            ECCurve.AbstractF2m c = (ECCurve.AbstractF2m) CustomNamedCurves.getByName(name).getCurve();
            BigInteger[] si = KoblitzTnaf.getSiValues(new Curve(c));
            assertArrayEquals(name, (BigInteger[]) tnaf("getSi", new Class<?>[]{ECCurve.AbstractF2m.class}, c), si);

            byte a = (byte) c.getA().toBigInteger().intValue();
            byte mu = (byte) (a == 0 ? -1 : 1);
            int m = c.getFieldSize();
            BigInteger[] lucas = KoblitzTnaf.lucasSequence(mu, m, true);
            assertArrayEquals((BigInteger[]) tnaf("getLucas", new Class<?>[]{byte.class, int.class, boolean.class}, mu, m, true), lucas);
            BigInteger k = c.getOrder().subtract(BigInteger.valueOf(12345));
            Object expected = tnaf("approximateDivisionByN", new Class<?>[]{BigInteger.class, BigInteger.class,
                    BigInteger.class, byte.class, int.class, int.class}, k, si[0], lucas[1], a, m, 10);
            Field unscaled = expected.getClass().getDeclaredField("bigInt");
            unscaled.setAccessible(true);
            ScaledBigDecimal q = KoblitzTnaf.approximateDivision(k, si[0], lucas[1], a, m);
            assertEquals(unscaled.get(expected), q.unscaled);
            assertEquals(10, q.scale);
        }
        assertArrayEquals(new BigInteger[]{BigInteger.ONE, BigInteger.ONE.negate()}, KoblitzTnaf.lucasSequence((byte) 1, 3, false));
    }

    private static BigInteger round(int scale, long unscaled) {
        return new ScaledBigDecimal(scale, BigInteger.valueOf(unscaled)).roundToInteger();
    }

    @Test
    public void scaledBigDecimalRoundsHalfUp() {
        assertEquals(BigInteger.valueOf(2), round(2, 6));   // 1.5
        assertEquals(BigInteger.valueOf(1), round(2, 5));   // 1.25
        assertEquals(BigInteger.valueOf(-1), round(2, -6)); // -1.5
        assertEquals(BigInteger.valueOf(-2), round(2, -7)); // -1.75
        assertEquals(BigInteger.valueOf(2), round(1, 3));   // 1.5
        assertEquals(BigInteger.valueOf(7), round(0, 7));
    }

    @Test
    public void scaledBigDecimalPrintsSignAndBinaryFraction() {
        assertEquals("-1.01", new ScaledBigDecimal(2, BigInteger.valueOf(-5)).toString()); // -1.25
        assertEquals("-1.00", new ScaledBigDecimal(2, BigInteger.valueOf(-4)).toString()); // -1
        assertEquals("-0.01", new ScaledBigDecimal(2, BigInteger.valueOf(-1)).toString()); // -0.25
    }
}
