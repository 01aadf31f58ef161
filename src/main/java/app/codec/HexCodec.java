/*
 * Hex decoding and encoding on top of a shared CodecEngine. The decode methods hand the string to
 * the engine and wrap any failure in a CodecException whose message is prefixed with a fixed text.
 * encode builds the output itself in fixed-size blocks, using the engine's encodingTable.
 */
package app.codec;

import encoders.CodecEngine;

import errors.CodecException;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.util.Strings;

import util.StringHelper;

/**
 * a high level Hex encoder and decoder
 */
public abstract class HexCodec {
    public static final CodecEngine codec = new CodecEngine(3);

    public static byte[]decode(String input){
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        try { codec.decode(input, r); }
        catch (Exception x) {
            throw new CodecException(
                    StringHelper.appendMessage(x, new StringBuilder("exception decoding Hex string: ")), x, 1);
        }
        return r.toByteArray();
    }

    /**
     * Decodes every character of the input, from index 0 to input.length().
     */
    public static byte[]decodeAll(String input){
        try { return codec.decodeToArray(input, 0, input.length()); }
        catch (Exception x) {
            throw new CodecException(
                    StringHelper.appendMessage(x, new StringBuilder("exception decoding Hex string: ")), x, 1);
        }
    }

    /**
     * Decodes only the first n characters of input, starting at index 0.
     */
    public static byte[]decodeRange(String input, int n) {
        try { return codec.decodeToArray(input, 0, n); }
        catch (Exception x) {
            throw new CodecException(
                    StringHelper.appendMessage(x, new StringBuilder("exception decoding Hex string: ")), x, 1);
        }
    }

    public static byte[]encode(byte[]a, int start, int n) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            CodecEngine engine = codec;
            engine.getClass();

            // A negative n returns an empty array. An n of 0 also ends up empty, because the loop
            // below never runs.
            if(n < 0)
                return baos.toByteArray();
            // Each input byte becomes two output bytes, so 72 bytes holds one full block of 36
            // inputs. The buffer is reused for every block.
            byte[] res = new byte[72];
            // Encodes at most 36 input bytes per block.
            while (n > 0)
            {
                // For n = 80 the blocks are 36, 36 and 8 bytes, and the last one writes only 16
                // output bytes.
                int num = Math.min(36, n);
                int loopEnd = start + num; int resOffset = 0;

                for(int i = start; i < loopEnd; i++) {
                    // The unsigned high nibble picks the first table entry and the low nibble the
                    // second. For 0xAB that is index 10, then index 11.
                    res[resOffset++] = engine.encodingTable[(a[i] & 0xff) >>> 4];
                    res[resOffset++] = engine.encodingTable[a[i] & 0xf];
                }
                baos.write(res,0, resOffset);

                n -= num;
                start = loopEnd;
            }
        }
        catch (Exception x) {
            throw new CodecException(
                    StringHelper.appendMessage(x, new StringBuilder("exception encoding Hex string: ")), x, 2);
        }
        return baos.toByteArray();
    }
    /**
     * Encodes a range of bytes as a hex string.
     */
    public static String encodeToString(byte[]a, int start, int n){
        return Strings.fromByteArray(encode(a, start, n));
    }
}
