package app.codec;

import encoders.CodecEngine;

import errors.CodecException;

import java.io.ByteArrayOutputStream;

import util.StringHelper;

/**
 * Base64 decoding helper.
 */
public abstract class Base64Codec {
    public static final CodecEngine codec = new CodecEngine(2);

    /**
     * decodes a Base64 string
     *
     * @param input The Base64 string
     * @return The decoded array of bytes
     */

    public static byte[]decode(String input){
        // (length/4)*3 is only a starting capacity, so 8 characters reserve 6 bytes. A null input
        // throws from input.length() before the try block.
        ByteArrayOutputStream _out = new ByteArrayOutputStream((input.length()/4)*3);
        try { codec.decode(input, _out); }
        catch (Exception x) {
            throw new CodecException(
                    StringHelper.appendMessage(x, new StringBuilder("unable to decode base64 string: ")), x, 1);
        }
        return _out.toByteArray();
    }
}
