/*
 * Status parser whose isLenient returns the constant field enabled, which is true.
 */
package app.star.nic.parse;

public final class EtbSupport extends AbstractStatusParser {
    public final boolean enabled = true;

    @Override
    public boolean isLenient() {
        return enabled;
    }
}
