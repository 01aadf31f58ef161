package app.collections;

import java.util.Iterator;

import markers.MappedMarker;

import text.DelimitedIterator;
import text.DelimitedSequence;

public final class IterableSequence implements Iterable, MappedMarker {
    public final DelimitedSequence source;

    public IterableSequence(DelimitedSequence sequence) {
        this.source = sequence;
    }

    @Override
    public final Iterator iterator() {
        DelimitedSequence sequence = this.source;
        return new DelimitedIterator(sequence);
    }
}
