package app.star.nic.parse;

/**
 * Status parser using the parsing of its base class.
 *
 * @see BaseStatusParser
 */
public final class PlainStatusParser extends BaseStatusParser {
}
