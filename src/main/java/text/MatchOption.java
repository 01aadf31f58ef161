package text;

import kotlin.text.RegexOption;

/** Stand-in for kotlin.text.RegexOption under the name SdbConnection uses; each constant carries the real option. */
public enum MatchOption {
    IGNORE_CASE(RegexOption.IGNORE_CASE);

    public final RegexOption option;

    MatchOption(RegexOption option) {
        this.option = option;
    }
}
