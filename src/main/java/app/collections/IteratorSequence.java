/*
 * Exposes one existing iterator as a Sequence. Because iterator() returns that same object every
 * time, its elements can be consumed only once.
 */
package app.collections;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IteratorSequence implements Sequence {
    public final Iterator iterator;

    public IteratorSequence(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final Iterator iterator() {
        return this.iterator;
    }
}
