/*
 * Adapts a DelimitedSequence to a Java Iterable. Each call to iterator creates a new
 * DelimitedIterator over the stored source instead of sharing one iterator.
 */
package app.collections;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

import text.DelimitedIterator;
import text.DelimitedSequence;

public final class IterableSequence implements Iterable, KMappedMarker {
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
