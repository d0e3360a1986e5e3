/*
 * Drives the bundle tracker window with a real mark. setUp clears the stored languages, places a
 * field named nameField in a DataPanel inside an anonymous panel of this package, presses the
 * shortcut over it, and then opens the window and finds its table. The tests read column 1
 * (package) and column 2 (key). They drive the filters and the options page through controls found
 * by name. Two editors registered with positions record the order in which an edit passes through
 * them.
 */
package se.welnedex.nb.bundletracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;
import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

import se.welnedex.nb.bundletracker.api.BundleEditorService;
import se.welnedex.nb.bundletracker.api.BundleRowNode;
import se.welnedex.nb.bundletracker.data.DataPanel;
import se.welnedex.nb.bundletracker.option.BundleTrackerProperties;
import se.welnedex.nb.bundletracker.option.OptionOptionsPanelController;
import se.welnedex.nb.guicomponentmarker.Marking;

import static org.junit.Assert.*;
import static se.welnedex.nb.guicomponentmarker.Marking.find;

public class BundleTrackerTopComponentTest {

    static final List<String> DATA_KEYS = Arrays.asList("DataPanel.title.text", "DataPanel.nameField.text");
    /**
     * Static because the editor instances are created by the lookup, not by the tests. It is
     * cleared before the edit assertions.
     */
    static final List<String> edits = new ArrayList<>();

    /** Other modules' editors: each records what it is handed and passes on its own value. */
    @ServiceProvider(service = BundleEditorService.class, position = 1)
    public static class FirstEditor implements BundleEditorService {
        @Override
        public boolean isEditable() {
            return true;
        }

        @Override
        public String setValue(BundleRowNode node, Locale language, String value) {
            edits.add("first " + node.getBundleKey() + " " + language + " " + value);
            // The suffix lets the next editor's input show that it came from this one.
            return value + "+first";
        }
    }

    /**
     * Position 2 puts it after FirstEditor. It inherits isEditable returning true.
     */
    @ServiceProvider(service = BundleEditorService.class, position = 2)
    public static class SecondEditor extends FirstEditor {
        @Override
        public String setValue(BundleRowNode node, Locale language, String value) {
            edits.add("second " + value);
            return value;
        }
    }

    private final JTextField field = new JTextField();
    private BundleTrackerTopComponent window;
    private JTable table;

    @Before
    public void setUp() {
        // Starting with no languages leaves the three fixed columns, 0 to 2. After two languages
        // are added, five are expected.
        Lookup.getDefault().lookup(BundleTrackerProperties.class).setSelecteLanguages(new ArrayList<Locale>());
        // the field's parents: a panel of the data package inside a panel of this package
        JPanel outer = new JPanel(null) {
        };
        DataPanel data = new DataPanel();
        data.setLayout(null);
        // With null layouts, explicit sizes and bounds give the field a real area, so the point
        // (5,5) falls inside it.
        outer.setSize(300, 200);
        data.setBounds(0, 0, 300, 100);
        field.setBounds(10, 10, 100, 20);
        field.setName("nameField");
        data.add(field);
        outer.add(data);
        // The manager must be loaded and tracking before the press, or no listener receives the
        // key.
        Marking.startedManager();
        // The mark is made before the window opens, and the window is expected to show it on
        // opening.
        Marking.pointAndPress(field, 5, 5);

        window = new BundleTrackerTopComponent();
        window.componentOpened();
        table = (JTable) find(window, "bundelTable");
    }

    private List<String> shownKeys() {
        List<String> keys = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            // Appending "" turns a null key into the text "null" instead of throwing.
            keys.add(table.getValueAt(row, 2) + "");
        }
        return keys;
    }

    @Test
    public void listsKeysOfTheMarkedComponentsAndParentsPackages() {
        ((JCheckBox) find(window, "compNameCheckBox")).setSelected(false);

        // With the component-name filter off, the rows cover the whole chain: the data package's
        // keys come first, then this package's.
        List<String> keys = shownKeys();
        // Compared as sets, because the order of keys within one package is not asserted.
        assertEquals(new HashSet<>(DATA_KEYS), new HashSet<>(keys.subList(0, 2)));
        assertTrue(keys.contains("CTL_BundleTrackerTopComponent"));
        assertEquals("se.welnedex.nb.bundletracker.data", table.getValueAt(0, 1));
        assertEquals(BundleTrackerTopComponent.class.getPackage().getName(), table.getValueAt(2, 1));
    }

    @Test
    public void filtersNarrowTheRows() {
        // With the name filter on by default, only the key that mentions the field's name,
        // nameField, remains.
        assertEquals(Arrays.asList("DataPanel.nameField.text"), shownKeys());

        ((JCheckBox) find(window, "compNameCheckBox")).setSelected(false);
        ((JTextField) find(window, "filterRegExpTextField")).setText("^DataPanel");
        // The pattern ^DataPanel keeps both data keys and drops CTL_BundleTrackerTopComponent.
        assertEquals(new HashSet<>(DATA_KEYS), new HashSet<>(shownKeys()));

        ((JTextField) find(window, "filterRegExpTextField2")).setText("title");
        // The second field narrows the rows the first one leaves.
        assertEquals(Arrays.asList("DataPanel.title.text"), shownKeys());

        // a pattern still being typed filters nothing until it is complete
        ((JTextField) find(window, "filterRegExpTextField2")).setText("(title");
        // "(title" is not a complete pattern. The first filter still applies, so both data keys
        // come back.
        assertEquals(new HashSet<>(DATA_KEYS), new HashSet<>(shownKeys()));
    }

    @Test
    public void storedLanguagesAddColumnsWithThatLocalesOwnValues() {
        ((JCheckBox) find(window, "compNameCheckBox")).setSelected(false);
        // Tools > Options as the user works it: the page is loaded, languages are added and stored
        OptionOptionsPanelController controller = new OptionOptionsPanelController();
        // Builds the panel lazily. update then loads the stored languages, which are empty after
        // setUp.
        JComponent panel = controller.getComponent(Lookup.EMPTY);
        controller.update();
        JList available = (JList) find(panel, "availableJList");
        DefaultListModel model = (DefaultListModel) available.getModel();
        available.setSelectedIndices(new int[] {model.indexOf(new Locale("sv")), model.indexOf(Locale.GERMAN)});
        ((JButton) find(panel, "addLangButton")).doClick();
        // Clicking the add button marks the controller as changed.
        assertTrue(controller.isChanged());
        // Storing is enough for the open table to gain columns, so the window follows the stored
        // languages.
        controller.applyChanges();

        assertEquals(5, table.getColumnCount());
        // German is expected in column 3 and Swedish in column 4, with headers in the default
        // locale's words.
        assertEquals(Locale.GERMAN.getDisplayLanguage(), table.getColumnName(3));
        assertEquals(new Locale("sv").getDisplayLanguage(), table.getColumnName(4));
        int title = shownKeys().indexOf("DataPanel.title.text");
        // DataPanel has no German value for title, so the cell is null. Its Swedish bundle gives
        // "Titel", and nameField has no Swedish value.
        assertNull(table.getValueAt(title, 3));
        assertEquals("Titel", table.getValueAt(title, 4));
        assertNull(table.getValueAt(shownKeys().indexOf("DataPanel.nameField.text"), 4));
    }

    @Test
    public void editInLanguageColumnPassesThroughEditorsInOrder() {
        // Set straight through the properties, and the open table follows the change.
        Lookup.getDefault().lookup(BundleTrackerProperties.class).setSelecteLanguages(Arrays.asList(new Locale("sv")));
        // the name filter leaves the one row of the marked field's key
        assertFalse(table.isCellEditable(0, 2));
        assertTrue(table.isCellEditable(0, 3));

        edits.clear();
        // Row 0, column 3 is the Swedish cell of the nameField key. The edit goes through each
        // editor in position order, and each one receives the previous one's result.
        table.setValueAt("Rubrik", 0, 3);

        // FirstEditor gets the key, the language and "Rubrik". SecondEditor gets "Rubrik+first".
        assertEquals(Arrays.asList("first DataPanel.nameField.text sv Rubrik", "second Rubrik+first"), edits);
    }
}
