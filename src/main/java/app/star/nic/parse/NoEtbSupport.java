package app.star.nic.parse;

public final class NoEtbSupport extends AbstractStatusParser {
    /**
     * Always false, while EtbSupport returns its enabled field.
     */
    @Override
    public boolean isLenient() {
        return false;
    }
}
