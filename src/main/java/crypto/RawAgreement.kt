package crypto

import java.util.function.Supplier
import org.bouncycastle.crypto.AsymmetricCipherKeyPair
import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.crypto.CryptoServicesConstraints
import org.bouncycastle.crypto.CryptoServicesRegistrar
import org.bouncycastle.crypto.KeyGenerationParameters

/** BouncyCastle's RawAgreement, with getAgreementSize under the name agreementSize. */
interface RawAgreement {
    fun init(parameters: CipherParameters)

    fun agreementSize(): Int

    fun calculateAgreement(parameters: CipherParameters, bs: ByteArray, offset: Int)
}

/**
 * BouncyCastle's AsymmetricCipherKeyPairGenerator with init named initialize. MultiModeHandler also
 * asks a generator target for agreementSize, as the unified agreement asks its inner agreement.
 */
interface AsymmetricKeyPairGenerator {
    fun initialize(parameters: KeyGenerationParameters)

    fun generateKeyPair(): AsymmetricCipherKeyPair

    fun agreementSize(): Int
}

/** CryptoServicesRegistrar's constraints holder, private there: get() returns the registrar's current constraints. */
object CryptoRegistry {
    @JvmField
    val constraints = Supplier<CryptoServicesConstraints> { CryptoServicesRegistrar.getServicesConstraints() }
}
