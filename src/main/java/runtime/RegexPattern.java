package runtime;

import java.util.regex.Pattern;

import kotlin.text.Regex;

import text.MatchOption;

/** Stand-in for kotlin.text.Regex, whose compiled pattern is private there: pattern is public here. */
public final class RegexPattern {
    public final Pattern pattern;

    public RegexPattern(String pattern, MatchOption option) {
        this.pattern = new Regex(pattern, option.option).toPattern();
    }
}
