/*
 * Renders list cells whose values are Locales, showing each by its display name.
 */
package se.welnedex.nb.bundletracker.option;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each Locale by its display name.
 */
class LanguageListRendrer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A value that is not a Locale throws ClassCastException here. The name is given in the
        // default locale, so Swedish shows as "Swedish" under an English default.
        return super.getListCellRendererComponent(list, ((Locale) value).getDisplayName(), index, isSelected, cellHasFocus);
    }
}
