/*
 * Lazily applies a TransformingSequence's transformer to each element pulled from that sequence's
 * source iterator. The source iterator is obtained once, at construction. hasNext defers to the
 * source, next maps one element on demand, and remove is always rejected because the view is
 * read-only.
 */
package app.collections;

import kotlin.jvm.functions.Function1;

import java.util.Iterator;

import kotlin.sequences.Sequence;

import mapping.TransformingSequence;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class MappingIterator implements Iterator, KMappedMarker {
    public final TransformingSequence mapping;
    public final Iterator sourceIterator;

    public MappingIterator(TransformingSequence mapping) {
        this.mapping = mapping;
        this.sourceIterator = ((Sequence) mapping.sequence).iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.sourceIterator.hasNext();
    }

    @Override
    public final Object next() {
        return ((Function1) this.mapping.transformer).invoke(this.sourceIterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
