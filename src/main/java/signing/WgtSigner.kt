package signing

import org.apache.xml.security.Init

/** Santuario's Canonicalizer works only after its one-time initialisation. */
object WgtSigner {
    @JvmStatic
    fun ensureInitialized() {
        if (!Init.isInitialized()) Init.init()
    }
}
