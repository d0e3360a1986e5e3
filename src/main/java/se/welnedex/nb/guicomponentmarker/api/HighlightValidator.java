package se.welnedex.nb.guicomponentmarker.api;

import java.awt.Component;

/**
 * Use to test if a markedComponent shall be highlighted or not.
 */
public interface HighlightValidator {

    /**
     * Validate if this is an valid markedComponent.
     * @param markedComponent
     * @return true if this is a valid markedComponent.
     */
    boolean validate(Component markedComponent);
    
}
