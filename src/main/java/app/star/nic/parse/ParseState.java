package app.star.nic.parse;

/**
 * Incomplete means wait for more bytes, Failure means no match at this position, and Success
 * carries a range.
 */
public enum ParseState {
    Incomplete,
    Success,
    Failure;
}
