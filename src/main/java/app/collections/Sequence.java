package app.collections;

/** Stand-in for kotlin.sequences.Sequence under the name the collections code uses. */
public interface Sequence extends kotlin.sequences.Sequence {
}
