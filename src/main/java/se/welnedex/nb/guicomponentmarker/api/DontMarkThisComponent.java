package se.welnedex.nb.guicomponentmarker.api;

/**
 * Marker interface for components that shall not be marked.
 */
public interface DontMarkThisComponent {
    
}
