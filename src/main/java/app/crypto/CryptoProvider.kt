/*
 * Declares a factory that returns one JCA object per algorithm name, so implementations decide
 * which provider backs each object.
 */
package app.crypto

import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.cert.CertificateFactory
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKeyFactory

/** BouncyCastle's JcaJceHelper under the names SecurityProvider gives its getters: one JCA object per algorithm name. */
interface CryptoProvider {
    fun getCertificateFactory(s: String): CertificateFactory

    fun createSignature(s: String): Signature

    fun getMac(s: String): Mac

    fun getMessageDigest(s: String): MessageDigest

    fun getCipher(s: String): Cipher

    /**
     * The only member with no algorithm name, so callers cannot choose the random generator's
     * algorithm through it.
     */
    fun getSecureRandom(): SecureRandom

    fun getAlgorithmParameters(s: String): AlgorithmParameters

    fun getSecretKeyFactory(s: String): SecretKeyFactory

    fun getKeyFactory(s: String): KeyFactory
}
