/*
 * Bundles unrelated roles in one class: menu presenter and builder callbacks, cascading-menu hover
 * handling, window-insets handling, profile-installer result logging, Diffie-Hellman key-pair
 * generation, X25519/X448 raw agreement, an Android Keystore AES key, and re-signing of widget
 * packages. The integer mode and the untyped target field are the only state, and each entry point
 * casts target to the one type it needs, so an instance must be built with the target matching the
 * role it is used for, or a ClassCastException follows. For agreement, init must run before
 * calculateAgreement. For key-pair generation, initialize must run before generateKeyPair.
 */
package profile

import android.os.Handler
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import android.view.MenuItem
import android.view.View

import widget.ActionMenuView
import coordinator.InsetsCoordinatorLayout as CoordinatorLayout
import androidx.profileinstaller.ProfileInstallReceiver

import androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams as CoordinatorLayoutParams

import org.bouncycastle.crypto.AsymmetricCipherKeyPair as AsymmetricKeyPair
import crypto.AsymmetricKeyPairGenerator
import org.bouncycastle.crypto.CipherParameters as CipherParams
import crypto.CryptoRegistry
import crypto.RawAgreement

import dh.DhKeyHelper

import ec.CurveField

import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.Collections
import java.util.TreeMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.xml.parsers.ParserConfigurationException

import org.bouncycastle.crypto.KeyGenerationParameters

import menu.CascadingMenuInfo
import menu.CascadingMenuPopup
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuBuilder.Callback as MenuBuilderCallback
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.view.menu.MenuPresenter.Callback as MenuPresenterCallback
import androidx.appcompat.view.menu.SubMenuBuilder
import menu.SubMenuHoverRunnable

import org.apache.xml.security.c14n.CanonicalizationException
import org.apache.xml.security.c14n.Canonicalizer
import org.apache.xml.security.c14n.InvalidCanonicalizerException
import org.xml.sax.SAXException

import org.bouncycastle.crypto.params.DHKeyGenerationParameters as DhKeyGenParameters
import org.bouncycastle.crypto.params.DHPrivateKeyParameters as DhPrivateKeyParameters
import org.bouncycastle.crypto.params.DHPublicKeyParameters as DhPublicKeyParameters
import org.bouncycastle.crypto.params.XDHUPrivateParameters as UnifiedAgreementParameters
import params.X25519PrivateKeyParameters
import params.X25519PublicKeyParameters
import params.X448PrivateKeyParameters
import params.X448PublicKeyParameters

import signing.WgtSigner

import org.bouncycastle.crypto.constraints.ConstraintUtils

import util.ByteUtils
import util.StringUtils

import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import wgt.WgtParser

import widget.ActionMenuPresenter
import widget.MenuItemHoverListener
import widget.ScrollListener
import widget.ToolbarMenuCallback

/**
 * mode selects behaviour in the constructor and in the crypto methods, while target is shared by
 * every method and is replaced by init and initialize.
 */
class MultiModeHandler(@JvmField val mode: Int, @JvmField var target: Any?) :
    DiagnosticsCallback, MenuItemHoverListener, MenuPresenterCallback, MenuBuilderCallback, ScrollListener,
    AsymmetricKeyPairGenerator, OnApplyWindowInsetsListener, RawAgreement {

    /**
     * The flag argument is never read; target starts as null and must be assigned before any
     * method that casts it.
     */
    constructor(mode: Int, flag: Boolean) : this(mode, null)

    constructor(mode: Int) : this(mode, null) {
        // Mode 14 loads the Android Keystore with a null parameter, mode 16 uses the WgtParser
        // object, and any other mode gets an empty LinkedHashMap whose third argument true orders
        // entries by access rather than insertion.
        target = when (mode) {
            14 -> KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            16 -> WgtParser
            else -> LinkedHashMap<Any?, Any?>(0, 0.75f, true)
        }
    }

    /**
     * Closing a submenu closes the whole menu tree from its root with false, then the close is
     * still forwarded to the presenter's callback, if one is set.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        val subMenu = menu as? SubMenuBuilder
        subMenu?.let {
            val parentMenu = it.parentMenu as MenuBuilder
            parentMenu.getRootMenu().close(false)
        }

        // Requires target to be an ActionMenuPresenter; any other target throws here, even after
        // the root menu has been closed.
        val presenter = target as ActionMenuPresenter
        val callback = presenter.callback
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing)
        }
    }

    /**
     * The presenter's own root menu always yields false; any other menu is treated as a submenu
     * and passed to the presenter's callback, with a missing callback also giving false.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val presenter = target as ActionMenuPresenter
        var opened = false

        if (menu !== presenter.menu) {
            val subMenu = menu as SubMenuBuilder
            // The value is discarded; the cast on the line above already throws ClassCastException
            // when menu is not a SubMenuBuilder.
            subMenu.item.javaClass
            val callback = presenter.callback
            opened = callback?.onOpenSubMenu(menu) ?: false
        }

        return opened
    }

    /**
     * Cancels every pending hover action, finds the hovered menu among the showing menus, and
     * schedules a SubMenuHoverRunnable 200 ms later with the next deeper menu. For example, with
     * showing menus [A, B], hovering in A gives index 0 and passes B, while hovering in B gives
     * next = 2, which is not below the size 2, so null is passed.
     */
    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl) {
        val popup = target as CascadingMenuPopup
        val handler: Handler = popup.subMenuHoverHandler
        // A null token removes every callback and message on the handler, not only the ones for
        // this menu.
        handler.removeCallbacksAndMessages(null)

        val showingMenus = popup.showingMenus
        val size: Int = showingMenus.size

        var index = -1
        var i = 0
        while (i < size) {
            if (menu === showingMenus[i].menu) {
                index = i
                break
            }
            i++
        }

        // A menu that is not among the showing menus schedules nothing, so the earlier
        // cancellation is the only effect.
        if (index != -1) {
            val next = index + 1
            var nextInfo: CascadingMenuInfo? = null

            if (next < showingMenus.size) {
                nextInfo = showingMenus[next]
            }

            val hoverRunnable = SubMenuHoverRunnable(this, nextInfo, item, menu)
            val time = SystemClock.uptimeMillis() + 200L

            // The menu is the token, which lets onItemHoverExit cancel exactly this runnable.
            popup.subMenuHoverHandler.postAtTime(hoverRunnable, menu, time)
        }
    }

    /**
     * Stores the Diffie-Hellman generation parameters as target for generateKeyPair; the
     * security-bit count and the constraints value read here are not kept.
     */
    override fun initialize(parameters: KeyGenerationParameters) {
        val keyGenParameters = parameters as DhKeyGenParameters
        target = keyGenParameters
        ConstraintUtils.bitsOfSecurityFor(keyGenParameters.parameters.p)

        CryptoRegistry.constraints.get()
    }

    /**
     * Writes the raw shared secret into bs starting at offset: 32 bytes in mode 11 and 56 bytes in
     * mode 12, while any other mode throws NullPointerException. target must already hold the
     * matching private key from init.
     */
    override fun calculateAgreement(parameters: CipherParams, bs: ByteArray, offset: Int) {
        when (mode) {
            // X25519: Montgomery ladder over the clamped private scalar
            11 -> {
                val params: X25519PrivateKeyParameters = target as X25519PrivateKeyParameters
                val peer: X25519PublicKeyParameters = parameters as X25519PublicKeyParameters
                // Despite its name, this array holds the peer's public u-coordinate, which is
                // decoded into f1 below; the private key is read into words.
                val scalar = ByteArray(32)
                val pub = peer.data
                pub.copyInto(scalar, 0, 0, 32)

                val words = IntArray(8)

                // Packs the private key little-endian into eight 32-bit words, so bytes 0 to 3
                // form word 0; the top byte needs no mask because the shift by 24 drops its
                // sign-extension bits.
                for (word in 0 until 8) {
                    val pos = word * 4
                    val priv = params.data
                    val low = (0xFF and priv[pos].toInt()) or (
                        (0xFF and priv[pos + 1].toInt()) shl 8
                        )
                    words[word] = low or ((0xFF and priv[pos + 2].toInt()) shl 16) or (
                        priv[pos + 3].toInt() shl 24
                        )
                }

                // Clamping: the low 3 bits are cleared, bit 255 is cleared, and bit 254 is set.
                // For example, a word 7 of 0x00000000 becomes 0x40000000, and 0xFFFFFFFF becomes
                // 0x7FFFFFFF.
                words[0] = words[0] and 7.inv()
                words[7] = (words[7] and 0x7FFFFFFF) or 0x40000000

                val f1 = IntArray(10)
                // Two 128-bit halves fill limbs 0 to 4 and 5 to 9; the mask keeps only the low 24
                // bits of the last limb, which drops the top bit of the 256-bit input.
                CurveField.decode128(0, 0, scalar, f1)
                CurveField.decode128(16, 5, scalar, f1)
                f1[9] = f1[9] and 16777215

                val f2 = IntArray(10)
                // The ladder keeps two projective pairs: (f2, f3) starts at (u, 1) and (f4, f5) at
                // (1, 0), while f6 and f7 are scratch.
                CurveField.copy25519(0, 0, f1, f2)

                val f3 = IntArray(10)
                f3[0] = 1

                val f4 = IntArray(10)
                f4[0] = 1

                val f5 = IntArray(10)
                val f6 = IntArray(10)
                val f7 = IntArray(10)

                // Bit 254 is always 1 after clamping, so the loop starts as if that bit had
                // already been handled, with swap recording it, and runs one ladder step before
                // reading each lower bit.
                var swap = 1
                var bitIndex = 254

                while (true) {
                    CurveField.apm25519(f4, f5, f6, f4)
                    CurveField.apm25519(f2, f3, f5, f2)
                    CurveField.mul25519(f6, f2, f6)
                    CurveField.mul25519(f4, f5, f4)
                    CurveField.sqr25519(f5, f5)
                    CurveField.sqr25519(f2, f2)
                    CurveField.sub25519(f5, f2, f7)
                    CurveField.mulA24(f7, f3)
                    CurveField.add25519(f3, f2, f3)
                    CurveField.mul25519(f3, f7, f3)
                    CurveField.mul25519(f2, f5, f2)
                    CurveField.apm25519(f6, f4, f4, f5)
                    CurveField.sqr25519(f4, f4)
                    CurveField.sqr25519(f5, f5)
                    CurveField.mul25519(f5, f1, f5)
                    bitIndex--

                    val wordIndex = bitIndex ushr 5
                    val shift = bitIndex and 0x1F
                    val bit = (words[wordIndex] ushr shift) and 1
                    val cswap = swap xor bit

                    CurveField.cswap25519(cswap, f2, f4)
                    CurveField.cswap25519(cswap, f3, f5)

                    // Bits 2, 1 and 0 are always zero after clamping, so instead of ladder steps
                    // the point in (f2, f3) is doubled three times and then converted to affine
                    // form.
                    if (bitIndex < 3) {
                        var step = 0
                        while (step < 3) {
                            val f8 = IntArray(10)
                            val f9 = IntArray(10)

                            CurveField.apm25519(f2, f3, f8, f9)
                            CurveField.sqr25519(f8, f8)
                            CurveField.sqr25519(f9, f9)
                            CurveField.mul25519(f8, f9, f2)
                            CurveField.sub25519(f8, f9, f8)
                            CurveField.mulA24(f8, f3)
                            CurveField.add25519(f3, f9, f3)
                            CurveField.mul25519(f3, f8, f3)
                            step++
                        }

                        // Inverting Z and multiplying gives u = X/Z; normalizing yields the
                        // canonical value before the two 16-byte halves are encoded at offset and
                        // offset + 16.
                        CurveField.inv25519(f3, f3)
                        CurveField.mul25519(f2, f3, f2)
                        CurveField.normalize25519(f2)

                        CurveField.encode128(0, offset, bs, f2)
                        CurveField.encode128(5, offset + 16, bs, f2)

                        // ORs every output byte together; an all-zero result throws, but the zero
                        // bytes have already been written into bs by then.
                        var acc = 0
                        for (k in 0 until 32) {
                            acc = acc or bs[offset + k].toInt()
                        }

                        if (acc == 0) {
                            throw IllegalStateException("X25519 agreement failed")
                        }
                        return
                    }
                    swap = bit
                }
            }

            // X448: Montgomery ladder over the clamped private scalar
            12 -> {
                // Follows the same structure as mode 11 on 56-byte values: 14 key words, 16 limbs,
                // and bits read from 446 downward.
                val params: X448PrivateKeyParameters = target as X448PrivateKeyParameters
                val peer: X448PublicKeyParameters = parameters as X448PublicKeyParameters
                val scalar = ByteArray(56)
                System.arraycopy(peer.data, 0, scalar, 0, 56)

                val words = IntArray(14)
                for (word in 0 until 14) {
                    val pos = word * 4
                    val priv = params.data
                    val value = (0xFF and priv[pos].toInt()) or (
                        (0xFF and priv[pos + 1].toInt()) shl 8
                        ) or (
                        (0xFF and priv[pos + 2].toInt()) shl 16
                        ) or (
                        priv[pos + 3].toInt() shl 24
                        )
                    words[word] = value
                }

                // Clamping clears the low 2 bits and sets bit 447, the top bit of word 13;
                // -0x80000000 is the bit pattern 0x80000000.
                words[0] = words[0] and 3.inv()
                words[13] = words[13] or -0x80000000

                val f1 = IntArray(16)
                // Each call reads 7 bytes into two limbs, so byte offsets 0, 7, and so on up to 49
                // fill limb pairs 0 to 15.
                CurveField.decode56(0, 0, scalar, f1)
                CurveField.decode56(7, 2, scalar, f1)
                CurveField.decode56(14, 4, scalar, f1)
                CurveField.decode56(21, 6, scalar, f1)
                CurveField.decode56(28, 8, scalar, f1)
                CurveField.decode56(35, 10, scalar, f1)
                CurveField.decode56(42, 12, scalar, f1)
                CurveField.decode56(49, 14, scalar, f1)

                val f2 = IntArray(16)
                CurveField.copy448(0, 0, f1, f2)

                val f3 = IntArray(16)
                f3[0] = 1
                val f4 = IntArray(16)
                f4[0] = 1
                val f5 = IntArray(16)
                val f6 = IntArray(16)
                val f7 = IntArray(16)
                // Bit 447 is forced to 1 by clamping, so, as in mode 11, the state begins as if
                // that bit had already been processed.
                var bitIndex = 447
                var swap = 1

                while (true) {
                    CurveField.add448(f4, f5, f6)
                    CurveField.sub448(f4, f5, f4)
                    CurveField.add448(f2, f3, f5)
                    CurveField.sub448(f2, f3, f2)
                    CurveField.mul448(f6, f2, f6)
                    CurveField.mul448(f4, f5, f4)
                    CurveField.sqr448(f5, f5)
                    CurveField.sqr448(f2, f2)
                    CurveField.sub448(f5, f2, f7)
                    CurveField.mulInt448(39082, f7, f3)
                    CurveField.add448(f3, f2, f3)
                    CurveField.mul448(f3, f7, f3)
                    CurveField.mul448(f2, f5, f2)
                    CurveField.sub448(f6, f4, f5)
                    CurveField.add448(f6, f4, f4)
                    CurveField.sqr448(f4, f4)
                    CurveField.sqr448(f5, f5)
                    CurveField.mul448(f5, f1, f5)
                    bitIndex--

                    val bit = (words[bitIndex ushr 5] ushr (bitIndex and 0x1F)) and 1
                    val cswap = swap xor bit

                    CurveField.cswap448(cswap, f2, f4)
                    CurveField.cswap448(cswap, f3, f5)

                    // The two lowest bits are always zero after clamping, so two doublings replace
                    // the final ladder steps.
                    if (bitIndex < 2) {
                        for (step in 0 until 2) {
                            val f8 = IntArray(16)
                            val f9 = IntArray(16)

                            CurveField.add448(f2, f3, f8)
                            CurveField.sub448(f2, f3, f9)
                            CurveField.sqr448(f8, f8)
                            CurveField.sqr448(f9, f9)
                            CurveField.mul448(f8, f9, f2)
                            CurveField.sub448(f8, f9, f8)
                            CurveField.mulInt448(39082, f8, f3)
                            CurveField.add448(f3, f9, f3)
                            CurveField.mul448(f3, f8, f3)
                        }

                        CurveField.inv448(f3, f3)
                        CurveField.mul448(f2, f3, f2)
                        // The two reduction passes bring f2 to a canonical value before it is
                        // encoded into 56 bytes at offset.
                        CurveField.reduce448(f2, 1)
                        CurveField.reduce448(f2, -1)

                        CurveField.encode448(offset, bs, f2)

                        var acc = 0
                        for (k in 0 until 56) {
                            acc = acc or bs[offset + k].toInt()
                        }

                        if (acc == 0) {
                            throw IllegalStateException("X448 agreement failed")
                        }
                        return
                    }
                    swap = bit
                }
            }

            else -> {
                throw NullPointerException()
            }
        }
    }

    /**
     * Acts only when the insets differ by equals from the ones stored last time; otherwise it
     * neither stores nor relays out. The insets are always returned unchanged.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val coordinatorLayout = target as CoordinatorLayout

        if (coordinatorLayout.mLastInsets != insets) {
            coordinatorLayout.mLastInsets = insets

            val insetTop = insets.getSystemWindowInsetTop()
            // A positive top system-window inset turns on drawing of the status-bar background.
            val drawStatusBarBackground = insetTop > 0
            coordinatorLayout.mDrawStatusBarBackground = drawStatusBarBackground

            // Drawing is skipped only when there is neither a status-bar background to draw nor a
            // view background.
            coordinatorLayout.setWillNotDraw(!drawStatusBarBackground && coordinatorLayout.background == null)

            if (!insets.isConsumed()) {
                val childCount = coordinatorLayout.childCount

                for (index in 0 until childCount) {
                    val child: View = coordinatorLayout.getChildAt(index)

                    if (child.fitsSystemWindows) {
                        val layoutParams = child.layoutParams as CoordinatorLayoutParams

                        if (layoutParams.behavior != null && insets.isConsumed()) {
                            break
                        }
                    }
                }
            }

            coordinatorLayout.requestLayout()
        }

        return insets
    }

    /**
     * Maps the result code to a name and records the code on the receiver. Codes with no name,
     * such as 0 or 9, log an empty message.
     */
    override fun onResultReceived(code: Int, data: Serializable?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }

        // Only codes 6, 7 and 8 are logged as errors, with data cast to Throwable; non-null data
        // of any other type throws ClassCastException before setResultCode runs.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", message, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }

        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Offers the selected item to each menu provider of the toolbar in iteration order and stops
     * at the first whose owner handles it. It returns false when no listener is set or no provider
     * handles it, and the listener must be a ToolbarMenuCallback.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val listener = (target as ActionMenuView).mOnMenuItemClickListener

        if (listener != null) {
            val providers = (listener as ToolbarMenuCallback).toolbar.menuHostHelper.target
            val iterator = providers.iterator()

            while (iterator.hasNext()) {
                val provider = iterator.next()

                if (provider.owner.dispatchOptionsItemSelected()) {
                    return true
                }
            }

            return false
        }

        return false
    }

    /**
     * Modes 11 and 12 store the private key as target for calculateAgreement. Any other mode casts
     * to the unified parameters, which throws on a mismatch, and then always throws
     * NullPointerException.
     */
    override fun init(parameters: CipherParams) {
        when (mode) {
            11 -> {
                target = parameters as X25519PrivateKeyParameters
                CryptoRegistry.constraints.get()
            }
            12 -> {
                target = parameters as X448PrivateKeyParameters
                CryptoRegistry.constraints.get()
            }
            else -> {
                parameters as UnifiedAgreementParameters
                throw NullPointerException()
            }
        }
    }

    override fun onSelected(position: Int) {}

    override fun onStateChanged(state: Int) {}

    /**
     * The public value is g^x mod p for the helper-chosen private x. For example, with p = 23, g =
     * 5 and x = 6, 5^6 = 15625, which is 8 mod 23, and both returned halves share the same
     * parameters.
     */
    override fun generateKeyPair(): AsymmetricKeyPair {
        val keyGenParameters = target as DhKeyGenParameters
        val dhParameters = keyGenParameters.parameters

        val random = keyGenParameters.random
        val privateValue = DhKeyHelper.calculatePrivate(dhParameters, random)

        val p = dhParameters.p
        val publicValue = dhParameters.g.modPow(privateValue, p)

        return AsymmetricKeyPair(
            DhPublicKeyParameters(publicValue, dhParameters),
            DhPrivateKeyParameters(privateValue, dhParameters)
        )
    }

    override fun onScrolled(position: Int, offset: Float) {}

    /**
     * Gives the byte count that calculateAgreement writes: 32 for X25519 and 56 for X448. Other
     * modes double the size reported by target.
     */
    override fun agreementSize(): Int {
        return when (mode) {
            11 -> 32
            12 -> 56
            else -> (target as AsymmetricKeyPairGenerator).agreementSize() * 2
        }
    }

    /**
     * Forwards the mode change to the view's builder callback; a null callback means nothing
     * happens.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
        val callback = (target as ActionMenuView).mMenuBuilderCallback
        callback?.onMenuModeChange(menu)
    }

    /**
     * Removes only the runnables tokened with this menu, which are the ones posted by
     * onItemHoverEnter for it.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItemImpl) {
        val popup = target as CascadingMenuPopup
        popup.subMenuHoverHandler.removeCallbacksAndMessages(menu)
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableKeyException::class
    )
    /**
     * Returns the AES key already stored under the fixed alias. Otherwise it generates a 256-bit
     * AES/GCM key with no padding inside the Android Keystore, and later calls then find that key.
     * target must be the loaded KeyStore from mode 14.
     */
    fun getOrCreateKey(): SecretKey {
        val existingKey =
            (target as KeyStore).getKey("oblalor-tizen-profile-key-v1", null) as? SecretKey

        if (existingKey != null) return existingKey

        val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")

        val parameterSpec = KeyGenParameterSpec.Builder(
            "oblalor-tizen-profile-key-v1",
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        keyGenerator.init(parameterSpec)

        return keyGenerator.generateKey()
    }

    @Throws(
        IOException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        SignatureException::class,
        UnrecoverableKeyException::class,
        CertificateException::class,
        ParserConfigurationException::class,
        CanonicalizationException::class,
        InvalidCanonicalizerException::class,
        SAXException::class
    )
    /**
     * Re-signs a widget package. It keeps the content entries and the existing author signature,
     * loads a PKCS#12 private key and chain, and builds a signature over SHA-512 digests of every
     * entry plus a fixed properties reference. It then writes a new archive with signature1.xml
     * added. target must be WgtParser, as set up by mode 16.
     */
    fun signWgt(file: File, outputFile: File, keystoreBase64: String, password: String) {
        WgtSigner.ensureInitialized()
        val entries = (target as WgtParser).readEntries(file)
        val authorSignature =
            entries["author-signature.xml"]
                ?: throw IllegalArgumentException("OblaLor WGT не содержит оригинальную авторскую подпись.")

        // Entries flagged by isSignatureFile are dropped; the author signature is added back
        // explicitly wherever it is needed.
        val mutableEntries = entries.filterKeys { key ->
            !ByteUtils.isSignatureFile(key)
        }.toMap()

        // A TreeMap orders entry names by String comparison, which fixes the order of both the
        // references and the archive entries.
        val contentEntries = TreeMap(mutableMapOf<String, ByteArray>().apply {
            putAll(mutableEntries)
        })

        // A malformed Base64 string throws IllegalArgumentException before the keystore is
        // touched.
        val keystoreBytes = Base64.getDecoder().decode(keystoreBase64)
        val keyStore = KeyStore.getInstance("PKCS12", "BC")
        keyStore.load(ByteArrayInputStream(keystoreBytes), password.toCharArray())

        // Takes the first alias that holds a key, and the same password unlocks both the store and
        // the key.
        val alias = Collections.list(keyStore.aliases()).firstOrNull { alias ->
            keyStore.isKeyEntry(alias)
        } ?: throw IllegalArgumentException("PKCS#12 не содержит приватный ключ.")

        val key = keyStore.getKey(alias, password.toCharArray()) as? PrivateKey
            ?: throw IllegalArgumentException("PKCS#12 не содержит приватный ключ.")

        val certificateChain = keyStore.getCertificateChain(alias)
            ?.map { it as X509Certificate }
            ?: emptyList()

        // A chain with fewer than two certificates is rejected, so a lone self-signed certificate
        // is not enough.
        if (certificateChain.size < 2) {
            throw IllegalArgumentException("PKCS#12 не содержит цепочку сертификатов.")
        }

        // The author signature gets its own reference next to the content entries; an empty
        // content set leaves it as the only file reference.
        val signedEntries = TreeMap(
            if (contentEntries.isEmpty()) {
                Collections.singletonMap("author-signature.xml", authorSignature)
            } else {
                mutableMapOf<String, ByteArray>().apply {
                    putAll(contentEntries)
                    put("author-signature.xml", authorSignature)
                }
            }
        )

        val references = StringBuilder()
        for ((entryName, value) in signedEntries) {
            // Percent-encode the entry name's UTF-8 bytes, keeping unreserved characters as they are
            val encodedKey = entryName.toByteArray(Charsets.UTF_8).joinToString("") { byte ->
                val code = byte.toInt() and 0xFF
                // Bytes of 128 and above map to chars outside both kept sets, so they are always
                // percent-encoded. For example, "a b.js" becomes "a%20b.js" and "é" (UTF-8 C3 A9)
                // becomes "%C3%A9".
                val char = code.toChar()
                when {
                    code in 65..90 || code in 97..122 || code in 48..57 -> char.toString()
                    char in "-_.!~*'()" -> char.toString()
                    else -> "%%%02X".format(code)
                }
            }

            // Each digest covers the raw entry bytes, and its 88-character Base64 form is wrapped
            // by buildReference.
            val digest = MessageDigest.getInstance("SHA-512").digest(value)
            val encodedDigest = Base64.getEncoder().encodeToString(digest)

            references.append(buildReference(encodedKey, encodedDigest, false))
        }

        // The #prop digest is a fixed constant, not computed from the Object element written
        // below; only that reference carries the c14n 1.1 transform.
        val propDigest = "/r5npk2VVA46QFJnejgONBEh4BWtjrtu9x/IFeLksjWyGmB/cMWKSJWQl7aU3YRQRZ3AesG8gF7qGyvKX9Snig=="
        val signedInfoContent = buildReference("#prop", propDigest, true)

        // Appending to references mutates the builder; the same signedInfo string is both
        // canonicalized for signing and written into the output, so the signed and emitted text
        // cannot drift apart.
        val signedInfo = """<SignedInfo>
<CanonicalizationMethod Algorithm="http://www.w3.org/2001/10/xml-exc-c14n#"></CanonicalizationMethod>
<SignatureMethod Algorithm="http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"></SignatureMethod>
""" +
            references.append(signedInfoContent).toString() +
            """</SignedInfo>
"""

        val signatureStart = """<Signature xmlns="http://www.w3.org/2000/09/xmldsig#">"""
        // SignedInfo is wrapped in a Signature element so the dsig namespace is in scope during
        // canonicalization; with no whitespace between the tags, firstChild is the SignedInfo
        // element.
        val signatureContent = signatureStart + signedInfo + "</Signature>"
        val doc = StringUtils.parseXml(signatureContent.toByteArray(Charsets.UTF_8))
        val targetNode = doc.documentElement.firstChild

        val byteOut = ByteArrayOutputStream()
        Canonicalizer.getInstance("http://www.w3.org/2001/10/xml-exc-c14n#")
            .canonicalizeSubtree(targetNode, byteOut)

        // The exclusively canonicalized SignedInfo bytes are what get signed, with the PKCS#12
        // key.
        val signature = Signature.getInstance("SHA512withRSA")
        signature.initSign(key)
        signature.update(byteOut.toByteArray())
        val signedBytes = signature.sign()

        // Certificates appear in chain order, each MIME-encoded, which breaks lines at 76
        // characters.
        val x509Data = certificateChain.joinToString("\n") { cert ->
            "<X509Certificate>${Base64.getMimeEncoder().encodeToString(cert.encoded)}</X509Certificate>"
        }

        val signatureBase64 = Base64.getEncoder().encodeToString(signedBytes)
        val wrappedSignature = wrapBase64Lines(signatureBase64)

        val signatureXml = StringBuilder()
        signatureXml.append("<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"DistributorSignature\">\n")
        signatureXml.append(signedInfo)
        signatureXml.append("<SignatureValue>\n")
        signatureXml.append(wrappedSignature)
        signatureXml.append("\n</SignatureValue>\n")
        signatureXml.append("<KeyInfo>\n")
        signatureXml.append("<X509Data>\n")
        signatureXml.append(x509Data)
        signatureXml.append("\n</X509Data>\n")
        signatureXml.append("</KeyInfo>\n")
        signatureXml.append("<Object Id=\"prop\">")
        signatureXml.append("<SignatureProperties xmlns:dsp=\"http://www.w3.org/2009/xmldsig-properties\">")
        signatureXml.append("<SignatureProperty Id=\"profile\" Target=\"#DistributorSignature\">")
        signatureXml.append("<dsp:Profile URI=\"http://www.w3.org/ns/widgets-digsig#profile\"></dsp:Profile>")
        signatureXml.append("</SignatureProperty>")
        signatureXml.append("<SignatureProperty Id=\"role\" Target=\"#DistributorSignature\">")
        signatureXml.append("<dsp:Role URI=\"http://www.w3.org/ns/widgets-digsig#role-distributor\"></dsp:Role>")
        signatureXml.append("</SignatureProperty>")
        signatureXml.append("<SignatureProperty Id=\"identifier\" Target=\"#DistributorSignature\">")
        signatureXml.append("<dsp:Identifier></dsp:Identifier>")
        signatureXml.append("</SignatureProperty>")
        signatureXml.append("</SignatureProperties>")
        signatureXml.append("</Object>\n")
        signatureXml.append("</Signature>\n")

        val signedContent = signatureXml.toString()

        // Missing parent directories are created; a failure here surfaces later when the file is
        // opened.
        outputFile.parentFile?.mkdirs()

        // use closes the ZIP and the underlying file stream even if writing throws.
        ZipOutputStream(
            BufferedOutputStream(FileOutputStream(outputFile))
        ).use { zipOut ->
            val newFiles = mapOf(
                "author-signature.xml" to authorSignature,
                "signature1.xml" to signedContent.toByteArray(Charsets.UTF_8)
            )

            // The new files are added last, so they replace any content entry with the same name.
            val finalMap = TreeMap(mutableMapOf<String, ByteArray>().apply {
                putAll(contentEntries)
                putAll(newFiles)
            })

            finalMap.forEach { (entryName, content) ->
                val zipEntry = ZipEntry(entryName).apply { time = 0L }
                zipOut.putNextEntry(zipEntry)
                zipOut.write(content)
                zipOut.closeEntry()
            }
        }
    }

    companion object {
        /**
         * Builds one Reference element with the SHA-512 digest method and the digest wrapped at 76
         * characters. The c14n 1.1 Transforms block is included only when useTransform is true.
         */
        @JvmStatic
        fun buildReference(uri: String, digest: String, useTransform: Boolean): String =
            buildString {
                val transformStr = if (useTransform) {
                    "<Transforms>\n<Transform Algorithm=\"http://www.w3.org/2006/12/xml-c14n11\"></Transform>\n</Transforms>\n"
                } else ""

                append("""<Reference URI="$uri">""")
                append("\n")
                append(transformStr)
                append("""<DigestMethod Algorithm="http://www.w3.org/2001/04/xmlenc#sha512"></DigestMethod>""")
                append("\n")
                append("""<DigestValue>${wrapBase64Lines(digest)}</DigestValue>""")
                append("\n")
                append("</Reference>\n")
            }

        @JvmStatic
        fun wrapBase64Lines(base64: String): String {
            return base64.chunked(76).joinToString("\n")
        }
    }
}
