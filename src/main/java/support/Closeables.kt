package support

import java.math.BigInteger
import org.bouncycastle.crypto.constraints.ConstraintUtils

object Closeables {
    /** Bits of security of a finite-field modulus, as BouncyCastle rates it for its constraints. */
    @JvmStatic
    fun securityLevel(p: BigInteger): Int = ConstraintUtils.bitsOfSecurityFor(p)
}
