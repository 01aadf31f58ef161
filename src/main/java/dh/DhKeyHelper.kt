/*
 * Draws a Diffie–Hellman private value from the given group parameters and random source, using
 * BouncyCastle's public key-pair generator.
 */
package dh

import java.math.BigInteger
import java.security.SecureRandom
import org.bouncycastle.crypto.generators.DHBasicKeyPairGenerator
import org.bouncycastle.crypto.params.DHKeyGenerationParameters
import org.bouncycastle.crypto.params.DHParameters
import org.bouncycastle.crypto.params.DHPrivateKeyParameters

/** BouncyCastle's DHKeyGeneratorHelper is package-private; its private value comes from the public DH generator. */
object DhKeyHelper {
    @JvmStatic
    fun calculatePrivate(parameters: DHParameters, random: SecureRandom): BigInteger {
        val generator = DHBasicKeyPairGenerator()
        generator.init(DHKeyGenerationParameters(random, parameters))
        // The generator also computes the public value; only the private x is kept, and a fresh
        // generator per call shares no state.
        return (generator.generateKeyPair().private as DHPrivateKeyParameters).x
    }
}
