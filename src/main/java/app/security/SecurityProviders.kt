package app.security

import java.security.Security
import org.bouncycastle.jce.provider.BouncyCastleProvider

object SecurityProviders {
    /** Registers the full BouncyCastle provider as "BC", in place of a trimmed platform copy. */
    @JvmStatic
    @Synchronized
    fun ensureBouncyCastle() {
        if (Security.getProvider("BC") !is BouncyCastleProvider) {
            Security.removeProvider("BC")
            Security.addProvider(BouncyCastleProvider())
        }
    }
}
