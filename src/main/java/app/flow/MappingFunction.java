package app.flow;

import app.device.TvApplication;

import com.oblalor.tizeninstaller.MainActivity;

import kotlin.coroutines.CoroutineContext.Element;

import functions.UnaryFunction;

import runtime.Checks;

import java.util.Arrays;

import kotlinx.coroutines.Job;

import providers.ValueProvider;

import sdb.SdbConnection;

import java.util.List;
import kotlin.text.MatchResult;
import text.Strings;

import kotlin.Unit;

import util.ByteUtils;

public final class MappingFunction implements UnaryFunction {
    public final int kind;
    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        boolean isNull = true;
        SdbConnection SDB = null;
        String packageId = null;
        String instance = null;
        // The kind chosen at construction selects the mapping. Casts throw ClassCastException on
        // the wrong argument type.
        switch (kind) {
            case 0:
                {
                    String i = (String) arg;

                    int f = MainActivity.DEFAULT_VALUE;
                    Checks.requireParameter("it", i);

                    // The string is only checked for null and then ignored.
                    return Unit.INSTANCE;
                }
            case 1:
                instance = (String) arg;
                Checks.requireParameter("it", instance);

                SDB = new SdbConnection(
                        instance
                );

                // Kinds 1 and 4 open a new connection on every call.
                return SDB;

            case 2:
                {
                    Throwable thr = (Throwable) arg;
                    Checks.requireParameter("it", thr);

                    // May return null when the throwable has no cause.
                    return thr.getCause();
                }
            case 3:
                {
                    Throwable error = (Throwable) arg;
                    Checks.requireParameter("it", error);
                    String inst = error.getMessage();
                    // A null message is mapped to an empty string, so callers never get null here.
                    return inst == null ? "" : inst;
                }

            case 4:
                instance = (String) arg;
                Checks.requireParameter("it", instance);

                SDB = new SdbConnection(
                        instance
                );
                return SDB;

            case 5:
                // The argument must be non-null but is otherwise ignored.
                Checks.requireParameter("it", arg);
                return ValueProvider.DEFAULT.get();

            case 6:
                isNull = arg == null;
                return isNull;

            case 7:
                {
                    MatchResult m = (MatchResult) arg;
                    Checks.requireParameter("match", m);
                    // Group 2 is the identifier and group 1 is the display name. An identifier
                    // failing isValidIdentifier yields null.
                    String uc = (String) ((List) m.getGroupValues()).get(
                            2
                    );

                    int maxAppearance = SdbConnection.OPEN;
                    if (ByteUtils.isValidIdentifier(uc)) {
                        String u = Strings.substringByLast(
                                uc,
                                '.'
                        );

                        // packageId stays null unless the identifier contains a dot.
                        if (Strings.containsChar(uc, '.'))
                            packageId = u;

                        String it = Strings.trimmed((String) ((List) m.getGroupValues()).get(
                                1
                        )).toString();

                        // Falls back to the identifier when the trimmed name is empty.
                        String g = it.length() == 0 ? uc : it;

                        TvApplication tvApplication = new TvApplication(
                                uc,
                                packageId,
                                g,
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
                    Element gi = (Element) arg;
                    // Returns the element only when it is a JobElement, otherwise null.
                    if (gi instanceof Job)
                        return (Job) gi;

                    return null;
                }

            case 9:
                {
                    // Formats a byte as two lowercase hex digits.
                    Object[] p = {(Byte) arg};
                    // Byte with %02x formats as unsigned, so (byte) -1 gives "ff".
                    return String.format("%02x", Arrays.copyOf(p, 1));
                }

            default:
                {
                    Object[] p = {(Byte) arg};
                    return String.format("%02x", Arrays.copyOf(p, 1));
                }
        }
    }
}
