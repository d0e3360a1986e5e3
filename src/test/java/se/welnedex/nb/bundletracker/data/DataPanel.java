package se.welnedex.nb.bundletracker.data;

import javax.swing.JPanel;

/** Test data: a panel of a package with its own Bundle.properties and Bundle_sv.properties. */
public class DataPanel extends JPanel {
}
