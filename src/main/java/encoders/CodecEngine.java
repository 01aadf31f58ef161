package encoders;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.util.encoders.Base64Encoder;
import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Encoder;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.encoders.HexEncoder;

/**
 * Stands in for a renamed copy of BouncyCastle's encoders: kind 3 is its HexEncoder, kind 2 its
 * Base64Encoder, which do the work.
 */
public final class CodecEngine {
    /** The encoder's alphabet; protected in BouncyCastle, so read through the subclasses below. */
    public final byte[] encodingTable;
    private final Encoder encoder;

    private static final class HexTable extends HexEncoder { final byte[] table = encodingTable; }

    private static final class Base64Table extends Base64Encoder { final byte[] table = encodingTable; }

    public CodecEngine(int kind) {
        if (kind == 3) { HexTable e = new HexTable(); encoder = e; encodingTable = e.table; }
        else if (kind == 2) { Base64Table e = new Base64Table(); encoder = e; encodingTable = e.table; }
        else throw new IllegalArgumentException("unknown codec kind " + kind);
    }

    public int decode(String input, OutputStream out) throws IOException {
        return encoder.decode(input, out);
    }

    /** Strict hex decoding of len characters from off (HexEncoder.decodeStrict, reached through Hex). */
    public byte[] decodeToArray(String input, int off, int len) throws Exception {
        try { return Hex.decodeStrict(input, off, len); }
        // Hex adds its own "exception decoding Hex string: " prefix; the callers add theirs.
        catch (DecoderException x) { throw (Exception) x.getCause(); }
    }
}
