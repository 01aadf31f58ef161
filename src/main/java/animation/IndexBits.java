package animation;

import java.util.BitSet;

/** One bit per child index. Stands in for ChildHelper.Bucket, which is package-private. */
public final class IndexBits {
    private final BitSet bits = new BitSet();

    public void set(int index) {
        bits.set(index);
    }

    public boolean isSet(int index) {
        return bits.get(index);
    }

    /** Drops the bit at index; the higher bits move down one, as the children after it do. */
    public void remove(int index) {
        for (int i = index; i < bits.length(); i++) bits.set(i, bits.get(i + 1));
    }
}
