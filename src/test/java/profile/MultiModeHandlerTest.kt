/*
 * Checks MultiModeHandler in three modes: 11 and 12 for X25519 and X448 key agreement against RFC
 * 7748 test vectors, and 0 for Diffie-Hellman key-pair generation over an RFC 7919 group. The
 * agreement test builds a handler for each vector, initializes it with the private scalar and has
 * it write the shared value into a buffer at offset 1.
 */
package profile

import org.bouncycastle.crypto.agreement.DHStandardGroups
import org.bouncycastle.crypto.params.DHKeyGenerationParameters
import org.bouncycastle.crypto.params.DHPrivateKeyParameters
import org.bouncycastle.crypto.params.DHPublicKeyParameters
import org.bouncycastle.util.encoders.Hex
import org.junit.Assert.assertEquals
import org.junit.Test
import params.X25519PrivateKeyParameters
import params.X25519PublicKeyParameters
import params.X448PrivateKeyParameters
import params.X448PublicKeyParameters
import java.security.SecureRandom

class MultiModeHandlerTest {
    @Test
    fun agreementGivesRfc7748Results() {
        // Section 5.2 (scalar, u-coordinate, result), then section 6 (Alice's private key, Bob's public key, shared secret)
        val vectors = listOf(
            listOf("11", "a546e36bf0527c9d3b16154b82465edd62144c0ac1fc5a18506a2244ba449ac4", "e6db6867583030db3594c1a424b15f7c726624ec26b3353b10a903a6d0ab1c4c", "c3da55379de9c6908e94ea4df28d084f32eccf03491c71f754b4075577a28552"),
            listOf("11", "4b66e9d4d1b4673c5ad22691957d6af5c11b6421e0ea01d42ca4169e7918ba0d", "e5210f12786811d3f4b7959d0538ae2c31dbe7106fc03c3efc4cd549c715a493", "95cbde9476e8907d7aade45cb4b873f88b595a68799fa152e6f8f7647aac7957"),
            listOf("11", "77076d0a7318a57d3c16c17251b26645df4c2f87ebc0992ab177fba51db92c2a", "de9edb7d7b7dc1b4d35b61c2ece435373f8343c85b78674dadfc7e146f882b4f", "4a5d9d5ba4ce2de1728e3bf480350f25e07e21c947d19e3376f09b3c1e161742"),
            listOf("12", "3d262fddf9ec8e88495266fea19a34d28882acef045104d0d1aae121700a779c984c24f8cdd78fbff44943eba368f54b29259a4f1c600ad3", "06fce640fa3487bfda5f6cf2d5263f8aad88334cbd07437f020f08f9814dc031ddbdc38c19c6da2583fa5429db94ada18aa7a7fb4ef8a086", "ce3e4ff95a60dc6697da1db1d85e6afbdf79b50a2412d7546d5f239fe14fbaadeb445fc66a01b0779d98223961111e21766282f73dd96b6f"),
            listOf("12", "203d494428b8399352665ddca42f9de8fef600908e0d461cb021f8c538345dd77c3e4806e25f46d3315c44e0a5b4371282dd2c8d5be3095f", "0fbcc2f993cd56d3305b0b7d9e55d4c1a8fb5dbb52f8e9a1e9b6201b165d015894e56c4d3570bee52fe205e28a78b91cdfbde71ce8d157db", "884a02576239ff7a2f2f63b2db6a9ff37047ac13568e1e30fe63c4a7ad1b3ee3a5700df34321d62077e63633c575c1c954514e99da7c179d"),
            listOf("12", "9a8f4925d1519f5775cf46b04b5800d4ee9ee8bae8bc5565d498c28dd9c9baf574a9419744897391006382a6f127ab1d9ac2d8c0a598726b", "3eb7a829b0cd20f5bcfc0b599b6feccf6da4627107bdb0d4f345b43027d8b972fc3e34fb4232a13ca706dcb57aec3dae07bdc1c67bf33609", "07fff4181ac6cc95ec1c16a94a0f74d12da232ce40a77552281d282bb60c0b56fd2464c335543936521c24403085d59a449a5037514a879d"),
        )
        // Each row holds the mode, the private scalar, the peer's u-coordinate and the expected
        // shared value, all in hex.
        for ((mode, scalar, u, result) in vectors) {
            val handler = MultiModeHandler(mode.toInt())
            // Any mode other than 11 is driven with X448 key types.
            val x25519 = handler.mode == 11
            handler.init(if (x25519) X25519PrivateKeyParameters(Hex.decode(scalar)) else X448PrivateKeyParameters(Hex.decode(scalar)))
            // One leading byte checks that the result is written at the offset.
            val out = ByteArray(1 + handler.agreementSize())
            handler.calculateAgreement(if (x25519) X25519PublicKeyParameters(Hex.decode(u)) else X448PublicKeyParameters(Hex.decode(u)), out, 1)
            // agreementSize must match the hex length: 64 hex digits give 32 bytes for X25519 and
            // 112 give 56 for X448, and the first byte is skipped.
            assertEquals(result, Hex.toHexString(out, 1, out.size - 1))
        }
    }

    @Test
    fun dhKeyPairHasPublicValueGToThePrivate() {
        // The RFC 7919 2048-bit group, whose parameters set a private value length l.
        val parameters = DHStandardGroups.rfc7919_ffdhe2048
        val handler = MultiModeHandler(0)
        // initialize takes the group and a random source, and generateKeyPair then draws the
        // private value x.
        handler.initialize(DHKeyGenerationParameters(SecureRandom(), parameters))
        val pair = handler.generateKeyPair()
        // The cast fails unless the generator produced DH key types.
        val x = (pair.private as DHPrivateKeyParameters).x
        // The group asks for private values of exactly l bits.
        assertEquals(parameters.l, x.bitLength())
        // The public value must be g to the power x, mod p.
        assertEquals(parameters.g.modPow(x, parameters.p), (pair.public as DHPublicKeyParameters).y)
    }
}
