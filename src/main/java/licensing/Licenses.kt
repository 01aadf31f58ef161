package licensing

import signing.WgtSigner

/** Readies the XML signature library before a package's author signature is checked. */
object Licenses {
    @JvmStatic
    fun verify() = WgtSigner.ensureInitialized()
}
