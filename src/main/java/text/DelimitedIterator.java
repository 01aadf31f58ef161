package text;

import java.util.Iterator;

/** Stand-in for the iterator of kotlin.text.DelimitedRangesSequence: walks a DelimitedSequence. */
public final class DelimitedIterator implements Iterator {
    private final Iterator pieces;

    public DelimitedIterator(DelimitedSequence sequence) {
        this.pieces = sequence.pieces.iterator();
    }

    @Override
    public boolean hasNext() {
        return pieces.hasNext();
    }

    @Override
    public Object next() {
        return pieces.next();
    }
}
