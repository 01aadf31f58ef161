package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import errors.CodecException;

import org.junit.Test;

public class CodecTest {
    @Test
    public void hexRoundTrip() {
        byte[] data = new byte[40]; // more than one 36-byte block
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7 - 3);
        String hex = HexCodec.encodeToString(data, 0, data.length);
        assertEquals(80, hex.length());
        assertEquals("fd040b", HexCodec.encodeToString(data, 0, 3));
        assertEquals("0b12", new String(HexCodec.encode(data, 2, 2)));
        assertArrayEquals(data, HexCodec.decode(hex));
        assertArrayEquals(data, HexCodec.decodeAll(hex));
        assertArrayEquals(new byte[]{0x0a, (byte) 0xff}, HexCodec.decodeRange("0aFFx", 4));
    }

    @Test
    public void badInputRaisesCodecException() {
        assertThrows(CodecException.class, () -> HexCodec.decode("zz"));
        CodecException odd = assertThrows(CodecException.class, () -> HexCodec.decodeAll("abc"));
        assertEquals("exception decoding Hex string: a hexadecimal encoding must have an even number of characters",
                odd.getMessage());
        assertThrows(CodecException.class, () -> HexCodec.encode(new byte[2], 1, 2));
        assertThrows(CodecException.class, () -> Base64Codec.decode("AQ$D"));
    }

    @Test
    public void base64Decode() {
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xfb}, Base64Codec.decode("AQID+w=="));
    }
}
