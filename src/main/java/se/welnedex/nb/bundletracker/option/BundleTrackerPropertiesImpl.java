/*
 * Stores the selected languages in the module's preferences as one string of language tags, reads
 * them back as Locales, and notifies registered listeners after every store.
 */
package se.welnedex.nb.bundletracker.option;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import org.openide.util.NbPreferences;
import org.openide.util.lookup.ServiceProvider;

/**
 * Keeps the selected languages as language tags in the module's preferences, joined with
 * BundleTrackerOptionPanel.DELIMITER.
 */
@ServiceProvider(service = BundleTrackerProperties.class)
public class BundleTrackerPropertiesImpl implements BundleTrackerProperties {

    /**
     * Receives PROP_SELECTED_LANGUAGES events from setSelecteLanguages, with the list from before
     * the write and the list from after it.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    /**
     * Looked up on each call, keyed by the module that holds BundleTrackerProperties, so reads and
     * writes go to the same node.
     */
    private Preferences preferences() {
        return NbPreferences.forModule(BundleTrackerProperties.class);
    }

    @Override
    public List<Locale> getSelectedLanguages() {
        List<Locale> languages = new ArrayList<>();
        // An unset key yields only an empty token, which is skipped, so nothing stored gives an
        // empty list rather than a locale made from nothing.
        for (String tag : preferences().get(PROP_SELECTED_LANGUAGES, "").split(BundleTrackerOptionPanel.DELIMITER)) {
            if (!tag.isEmpty()) {
                languages.add(Locale.forLanguageTag(tag));
            }
        }
        return languages;
    }

    @Override
    public void setSelecteLanguages(List<Locale> selectedLanguages) {
        // Read before the put so the event can carry the old list. PropertyChangeSupport fires
        // nothing when the old and new lists are equal, so storing the same languages again
        // notifies no one.
        List<Locale> old = getSelectedLanguages();
        // For example, sv then German is stored as "sv", the delimiter, then "de". An empty list
        // stores empty text.
        preferences().put(PROP_SELECTED_LANGUAGES, selectedLanguages.stream().map(Locale::toLanguageTag).collect(Collectors.joining(BundleTrackerOptionPanel.DELIMITER)));
        support.firePropertyChange(PROP_SELECTED_LANGUAGES, old, getSelectedLanguages());
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
        support.addPropertyChangeListener(propertyListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener propertyListener) {
        support.removePropertyChangeListener(propertyListener);
    }
}
