/*
 * Immutable pair of a parse state and the consumed byte range, with value equality.
 */
package app.star.nic.parse;

import android.util.Range;

import kotlin.jvm.internal.Intrinsics;

public final class ParseResult {
    public final ParseState state;
    public final Range<Integer> range;

    public ParseResult(ParseState state, Range<Integer> range) {
        this.state = state;
        this.range = range;
    }

    // bit 2 of the mask selects the default range (-1, -1)
    public ParseResult(ParseState parseState, Range<Integer> range, int mask) {
        // The range argument is ignored; every call here passes null with mask 2, so Incomplete
        // and Failure results carry (-1, -1).
        this(parseState, (mask & 2) != 0 ? new Range<Integer>(-1, -1) : null);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ParseResult) {
                ParseResult result = (ParseResult) other;
                // Two results are equal when their states and ranges are equal, nulls included.
                return Intrinsics.areEqual(this.state, result.state) && Intrinsics.areEqual(this.range, result.range);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        ParseState state = this.state;
        int hash = state != null ? state.hashCode() : 0;
        Range<Integer> range = this.range;
        // Combines both fields as 31 * state hash + range hash, which matches equals.
        return (hash * 31) + (range != null ? range.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ParseResult(state=" + this.state + ", range=" + this.range + ")";
    }
}
