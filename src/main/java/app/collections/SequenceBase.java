/*
 * Empty abstract class that places ResultKt in the inheritance chain of CollectionConverters.
 */
package app.collections;

import results.ResultKt;

public abstract class SequenceBase extends ResultKt {
}
