/*
 * Holds one Matcher over a fixed input, and every method works on its shared match state: find or
 * matches must succeed before group or start, which read the last match. Results that are Strings
 * pass through newString.
 */
package com.teltavo.poipocket.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Thin wrapper around {@link Matcher}.
 * <p/>
 * All String results returned to clients are new copies of the matcher's results.
 */
public class MatcherWrapper {
    private final Matcher matcher;

    public MatcherWrapper(Pattern pattern, String expression) {
        this.matcher = pattern.matcher(expression);
    }

    public boolean find() {
        return matcher.find();
    }

    /**
     * Resets the matcher and searches from offset; an offset outside the input throws.
     */
    public boolean find(final int offset) {
        return matcher.find(offset);
    }

    public String group(final int n) {
        return newString(matcher.group(n));
    }

    /**
     * Null passes through, since Matcher.group returns null for a group absent from the match.
     */
    private static String newString(String s) {
        if (s == null) {
            return null;
        } else {
            return new String(s);
        }
    }

    public int groupCount() {
        return matcher.groupCount();
    }

    public String group() {
        return newString(matcher.group());
    }

    public int start() {
        return matcher.start();
    }

    /**
     * Resets the matcher, so a later find restarts at index zero.
     */
    public String replaceAll(final String replacement) {
        return newString(matcher.replaceAll(replacement));
    }

    public boolean matches() {
        return matcher.matches();
    }

    public String replaceFirst(final String replacement) {
        return newString(matcher.replaceFirst(replacement));
    }
}
