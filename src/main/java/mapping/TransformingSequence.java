package mapping;

import app.collections.MappingIterator;
import kotlin.sequences.Sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/** Stand-in for kotlin.sequences.TransformingSequence (its fields are private there): a sequence mapped element by element. */
public final class TransformingSequence implements Sequence {
    public final Sequence sequence;
    public final Function1 transformer;

    public TransformingSequence(Sequence sequence, Function1 transformer) {
        this.sequence = sequence;
        this.transformer = transformer;
    }

    @Override
    public Iterator iterator() {
        return new MappingIterator(this);
    }
}
