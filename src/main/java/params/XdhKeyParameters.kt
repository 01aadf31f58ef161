package params

import org.bouncycastle.crypto.params.AsymmetricKeyParameter

// BouncyCastle's X25519/X448 key parameters keep the encoded key (data) private; these expose it.

class X25519PrivateKeyParameters(@JvmField val data: ByteArray) : AsymmetricKeyParameter(true)

class X25519PublicKeyParameters(@JvmField val data: ByteArray) : AsymmetricKeyParameter(false)

class X448PrivateKeyParameters(@JvmField val data: ByteArray) : AsymmetricKeyParameter(true)

class X448PublicKeyParameters(@JvmField val data: ByteArray) : AsymmetricKeyParameter(false)
