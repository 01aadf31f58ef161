package text;

import kotlin.sequences.Sequence;
import kotlin.text.StringsKt;

/**
 * Stand-in for kotlin.text.DelimitedRangesSequence (not public in the stdlib): the pieces of a
 * text between delimiters.
 */
public final class DelimitedSequence {
    public final Sequence pieces;

    public DelimitedSequence(CharSequence text, String... delimiters) {
        this.pieces = StringsKt.splitToSequence(text, delimiters, false, 0);
    }
}
