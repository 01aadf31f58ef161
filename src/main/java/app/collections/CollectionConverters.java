/*
 * Turns an iterator into a sequence and drains sequences into lists or sets, choosing the
 * collection shape from the element count. Empty input returns the shared empty instance and a
 * single element returns a one-element collection. Two or more elements fill an ArrayList or an
 * insertion-ordered LinkedHashSet.
 */
package app.collections;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.sequences.Sequence;

import runtime.Checks;

public abstract class CollectionConverters extends SequenceBase {
    public static Sequence toSequence(final Iterator iterator) {
        Checks.checkParameter("<this>", iterator);
        // IteratorSequence hands back the same iterator on every call, so the resulting sequence
        // can only be walked once.
        final IteratorSequence sequence = new IteratorSequence(iterator);
        return new OnceSequence(sequence);
    }

    public static List toList(Sequence sequence) {
        Iterator<Object> iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = iterator.next();
        if (!iterator.hasNext()) {
            return CollectionsKt.listOf(next);
        }
        // At least two elements remain, and the first one, already taken from the iterator, goes
        // in before the rest are drained.
        ArrayList arrayList = new ArrayList();
        arrayList.add(next);
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }

    public static Set toSet(Sequence sequence) {
        Iterator<Object> iterator = sequence.iterator();
        if (!iterator.hasNext()) {
            return EmptySet.INSTANCE;
        }
        Object next = iterator.next();
        if (!iterator.hasNext()) {
            Set singleton = Collections.singleton(next);
            Checks.checkExpression("singleton(...)", singleton);
            return singleton;
        }
        // LinkedHashSet drops duplicates but keeps first-seen order, so the elements a, b, a give
        // the set {a, b}.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        linkedHashSet.add(next);
        while (iterator.hasNext()) {
            linkedHashSet.add(iterator.next());
        }
        return linkedHashSet;
    }
}
