/*
 * Small functions that one class implements, with kind picking the branch. Most branches
 * null-check the argument with Checks.requireParameter before using it. Branches 1 and 4 turn a
 * host string into an SdbConnection. Branches 2 and 3 take a Throwable's cause or message. Branch
 * 7 turns a regex match into a TvApplication. Branch 8 filters coroutine-context elements down to
 * a Job. Branches 9 and default format a byte as hex.
 */
package app.flow;

import app.device.TvApplication;

import kotlin.coroutines.CoroutineContext.Element;

import kotlin.jvm.functions.Function1;

import runtime.Checks;

import kotlinx.coroutines.Job;

import providers.ValueProvider;

import sdb.SdbConnection;

import kotlin.text.MatchResult;
import text.Strings;

import kotlin.Unit;

import util.ByteUtils;

public final class MappingFunction implements Function1 {
    public final int kind;
    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        String packageId = null;
        String host = null;
        switch (kind) {
            case 0:
                {
                    String text = (String) arg;

                    Checks.requireParameter("it", text);

                    // Only validates the string and returns Unit, ignoring its content.
                    return Unit.INSTANCE;
                }
            case 1:
                host = (String) arg;
                Checks.requireParameter("it", host);

                return new SdbConnection(
                        host
                );

            case 2:
                {
                    Throwable error = (Throwable) arg;
                    Checks.requireParameter("it", error);

                    return error.getCause();
                }
            case 3:
                {
                    Throwable error = (Throwable) arg;
                    Checks.requireParameter("it", error);
                    String message = error.getMessage();
                    // A null message becomes "", so callers always get a non-null string.
                    return message == null ? "" : message;
                }

            case 4:
                host = (String) arg;
                Checks.requireParameter("it", host);

                return new SdbConnection(
                        host
                );

            case 5:
                Checks.requireParameter("it", arg);
                // The argument is only null-checked. The result comes from ValueProvider.DEFAULT,
                // whatever was passed.
                return ValueProvider.DEFAULT.get();

            case 6:
                // Returns a Boolean, not Unit. This branch accepts null and reports whether the
                // argument is null.
                return arg == null;

            case 7:
                {
                    MatchResult match = (MatchResult) arg;
                    Checks.requireParameter("match", match);
                    // Group 2 of the match holds the application identifier, and group 1 holds its
                    // display label.
                    String identifier = match.getGroupValues().get(
                            2
                    );

                    // Matches whose identifier fails the check map to null, so the caller can drop
                    // them.
                    if (ByteUtils.isValidIdentifier(identifier)) {
                        String beforeLastDot = Strings.substringByLast(
                                identifier,
                                '.'
                        );

                        // packageId is set only when the identifier contains a dot. Otherwise it
                        // stays null.
                        if (Strings.containsChar(identifier, '.'))
                            packageId = beforeLastDot;

                        String label = Strings.trimmed(match.getGroupValues().get(
                                1
                        )).toString();

                        // Falls back to the identifier when the trimmed name is empty.
                        String name = label.length() == 0 ? identifier : label;

                        // Only the identifier, packageId and name are filled. The three other
                        // references are null and the flag is false.
                        TvApplication tvApplication = new TvApplication(
                                identifier,
                                packageId,
                                name,
                                null,
                                null,
                                null,
                                false
                        );

                        return tvApplication;
                    }
                    else
                        return null;
                }

            case 8:
                {
                    Element element = (Element) arg;
                    // Returns the element only when it is a Job, otherwise null.
                    if (element instanceof Job)
                        return element;

                    return null;
                }

            case 9:
                {
                    // Formats a byte as two lowercase hex digits.
                    // Byte with %02x formats as unsigned, so (byte) -1 gives "ff".
                    return String.format("%02x", (Byte) arg);
                }

            default:
                {
                    // Same formatting as kind 9, for every kind above 9.
                    return String.format("%02x", (Byte) arg);
                }
        }
    }
}
