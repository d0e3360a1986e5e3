package se.welnedex.nb.bundletracker.api;

import java.util.Locale;

/**
 * API for editing one bundle entry.
 */
public interface BundleEditorService {

    /**
     * Check if editing this bundle is enabled.
     * @return true if editing is enabled
     */
    boolean isEditable();

    /**
     *
     * @param language for the value is wanted.
     * @param value the new value.
     * @return the update value or null if not modified.
     */
    public String setValue(final BundleRowNode node, final Locale language, final String value);
}
