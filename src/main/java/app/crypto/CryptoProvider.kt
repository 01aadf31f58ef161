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
    fun getCertificateFactory(type: String): CertificateFactory

    fun createSignature(algorithm: String): Signature

    fun getMac(algorithm: String): Mac

    fun getMessageDigest(algorithm: String): MessageDigest

    fun getCipher(algorithm: String): Cipher

    fun getSecureRandom(): SecureRandom

    fun getAlgorithmParameters(algorithm: String): AlgorithmParameters

    fun getSecretKeyFactory(algorithm: String): SecretKeyFactory

    fun getKeyFactory(algorithm: String): KeyFactory
}
