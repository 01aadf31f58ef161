package text;

/** The same replace as Replacements, under the name SdbConnection uses. */
public final class StringReplacements extends Replacements {
}
