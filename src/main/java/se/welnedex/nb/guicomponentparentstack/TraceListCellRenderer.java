/*
 * Renders one row of a marked component's chain: its class name and component name, with a stripe
 * in that row's colour.
 */
package se.welnedex.nb.guicomponentparentstack;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;

/**
 * Shows a HighlightedComponent by its class and name, with a stripe in its colour.
 */
class TraceListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Values must be HighlightedComponents, or the cast throws.
        HighlightedComponent row = (HighlightedComponent) value;
        Component component = row.getComponent();
        // A component with no name shows as, for example, "javax.swing.JButton (null)".
        super.getListCellRendererComponent(list, component.getClass().getName() + " (" + component.getName() + ")", index, isSelected, cellHasFocus);
        // The stripe is 8 pixels wide on the left, outside the default border, so the default
        // padding and focus border are kept. Super sets a fresh border on each call, so the
        // stripes do not pile up.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 8, 0, 0, row.getColor()), getBorder()));
        return this;
    }
}
