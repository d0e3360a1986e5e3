/*
 * Contract for the stored list of selected languages, read and written by the options panel, with
 * listeners able to register for property changes.
 */
package se.welnedex.nb.bundletracker.option;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;

public interface BundleTrackerProperties {

    public static final String PROP_SELECTED_LANGUAGES = "selectedLanguages";
    List<Locale> getSelectedLanguages();
    void setSelecteLanguages(List<Locale> selectedLanguages);
    void addPropertyChangeListener(PropertyChangeListener propertyListener);
    void removePropertyChangeListener(PropertyChangeListener propertyListener);
}
