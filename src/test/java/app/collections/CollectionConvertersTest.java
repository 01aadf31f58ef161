package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import kotlin.sequences.Sequence;
import mapping.TransformingSequence;

import org.junit.Test;

public class CollectionConvertersTest {
    private static Sequence of(Object... items) {
        return CollectionConverters.toSequence(Arrays.asList(items).iterator());
    }

    @Test
    public void conversions() {
        Sequence once = of("a");
        once.iterator();
        assertThrows(IllegalStateException.class, once::iterator);

        assertEquals(Collections.emptyList(), CollectionConverters.toList(of()));
        assertEquals(Arrays.asList("a"), CollectionConverters.toList(of("a")));
        assertEquals(Arrays.asList("b", "a", "b"), CollectionConverters.toList(of("b", "a", "b")));
        assertEquals(Collections.emptySet(), CollectionConverters.toSet(of()));
        assertEquals(Collections.singleton("a"), CollectionConverters.toSet(of("a")));
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(CollectionConverters.toSet(of("b", "a", "b")).toArray()));

        Sequence lengths = new TransformingSequence(of("ab", "c"), s -> ((String) s).length());
        assertEquals(Arrays.asList(2, 1), CollectionConverters.toList(lengths));
        assertThrows(UnsupportedOperationException.class, () -> new MappingIterator(new TransformingSequence(of("x"), s -> s)).remove());
    }
}
