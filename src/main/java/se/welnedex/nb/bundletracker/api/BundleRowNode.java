package se.welnedex.nb.bundletracker.api;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import se.welnedex.nb.guicomponentmarker.api.MarkerUtilities;

/**
 * Node holding reference to a bundle entry for a MarkedComponent.
 */
public class BundleRowNode {

    private final String bundlePackage;
    private final String bundleKey;
    private final String binary;
    private final Class markedComponent;
    private final String baseName;

    public BundleRowNode(final String bundlePackage, final String bundleKey, final Class markedComponent) {
        this.bundlePackage = bundlePackage;
        this.bundleKey = bundleKey;
        this.markedComponent = markedComponent;
        this.binary = MarkerUtilities.findBinaryFor(markedComponent);
        // The base name is the class's package plus "Bundle", so class "a.b.Foo" reads
        // "a.b.Bundle" and a class in the default package reads "Bundle".
        this.baseName = findName(markedComponent);
    }

    public String getBundlePackage() {

        return bundlePackage;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public String getValue(Locale language) {
        try {
            final ResourceBundle bundle = ResourceBundle.getBundle(baseName, language, markedComponent.getClassLoader(),
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            // ResourceBundle lookup falls back to a parent locale's bundle, so this returns null
            // unless the bundle found is for exactly the requested locale, and handleGetObject
            // reads that bundle alone; a fallback value is never reported as this language's.
            if (!bundle.getLocale().equals(language)) {
                return null;
            }
            return (String) ((PropertyResourceBundle) bundle).handleGetObject(bundleKey);
        } catch (MissingResourceException ex) {
            return null;
        }

    }

    @Override
    public String toString() {
        return bundlePackage;
    }

    /**
     * Example: "se.x.Panel" gives "se.x.Bundle"; with no dot there is no package prefix.
     */
    private static String findName(Class clazz) {
        String pref = clazz.getName();
        int last = pref.lastIndexOf('.');
        if (last >= 0) {
            pref = pref.substring(0, last + 1);
            return pref +"Bundle";
        }
        return "Bundle";
    }

    /**
     * @return the binary
     */
    public String getBinary() {
        return binary;
    }

}
