/*
 * Finds the file name of the archive a class's package resource comes from, giving an empty string
 * for a null class or a missing resource.
 */
package se.welnedex.nb.guicomponentmarker.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MarkerUtilities {

    private MarkerUtilities() {
    }


    public static String findBinaryFor(final Class clazz) {
        String binary = "";
        try {
            if ((clazz != null) && (clazz.getResource("") != null)) {
                binary = clazz.getResource("").getPath();
                // For example, "file:/m/foo.jar!/se/x/" is cut at the '!' to "file:/m/foo.jar",
                // and the next line keeps "foo.jar".
                binary = binary.substring(0, binary.indexOf("!"));
                binary = binary.substring(binary.lastIndexOf("/") + 1);
            }
        } catch (Exception ignore) {
            Logger.getLogger(MarkerUtilities.class.getName()).log(Level.FINE, "Cant find binary for " + clazz, ignore);
        }
        return binary;
    }
}
