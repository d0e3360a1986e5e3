/*
 * Controls the tracker: it starts, stops and toggles it, lights components with a color, and
 * reports changes through property listeners. Installer calls load when the module is restored and
 * unload when it is uninstalled.
 */
package se.welnedex.nb.guicomponentmarker.api;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;

public interface TracerManager extends Lookup.Provider {

    public static final String TRACER_GROUP_NAME = "TrackerGroup";
    public static final String PROP_TRACKER_ENABLED = "TrackerEnabled";

    void addPropertyChangeListener(PropertyChangeListener propertyListener);

    void removePropertyChangeListener(PropertyChangeListener propertyListener);

    boolean isTrackerEnabled();
    
    void stopTracker();
    
    void startTracker();
    
    void toggleTracker();

    void lit(Component marked, Color color);

    String getShortcutKeyDescription();

    boolean isLoaded();
    
    void unload();
    
    void load();
}
