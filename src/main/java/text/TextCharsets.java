package text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/** Stand-in for kotlin.text.Charsets as SdbConnection names them: TEXT for shell text, TAG for sync tags. */
public final class TextCharsets {
    public static final Charset TEXT = Charsets.UTF_8;
    public static final Charset TAG = Charsets.US_ASCII;
}
