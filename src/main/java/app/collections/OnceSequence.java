package app.collections;

import java.util.Iterator;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/** Stand-in for kotlin.sequences.ConstrainedOnceSequence: the wrapped sequence can be iterated only once. */
public final class OnceSequence implements Sequence {
    private final Sequence once;

    public OnceSequence(Sequence sequence) {
        this.once = SequencesKt.constrainOnce(sequence);
    }

    @Override
    public Iterator iterator() {
        return once.iterator();
    }
}
