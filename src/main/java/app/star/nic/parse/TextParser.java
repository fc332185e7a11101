/*
 * Base for the text-reply parsers, holding the model name each one sets after a successful parse.
 */
package app.star.nic.parse;

public abstract class TextParser implements StatusParser {
    public String modelName;
}
