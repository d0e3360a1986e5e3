/*
 * Serves BundleRowNode rows to a JTable as three fixed columns (binary, bundle, key) followed by
 * one column per language selected in BundleTrackerProperties. The header list is built from those
 * options and rebuilt, with a structure-change event, whenever the selected languages change.
 * Language cells are editable when any BundleEditorService in the default lookup reports itself
 * editable. A new value is handed through every such service in turn, each one receiving the
 * previous one's result. setRows replaces the whole row list at once.
 */
package se.welnedex.nb.bundletracker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import se.welnedex.nb.bundletracker.api.BundleEditorService;
import se.welnedex.nb.bundletracker.api.BundleRowNode;
import se.welnedex.nb.bundletracker.option.BundleTrackerProperties;

public class BundleRowNodeTableModel extends AbstractTableModel implements PropertyChangeListener {

    /**
     * The number of constants is the count of fixed leading columns, and so the offset at which
     * language columns begin.
     */
    public enum COLUMN { BINARY, BUNDLE, KEY }

    private final List<BundleRowNode> rows;

    private final List<String> headers;

    private final BundleTrackerProperties options;

    public BundleRowNodeTableModel() {
        // An instance must be registered in the default lookup, because it is used on the very
        // next line.
        options = Lookup.getDefault().lookup(BundleTrackerProperties.class);
        options.addPropertyChangeListener(this);
        rows = new ArrayList<>();
        headers = new ArrayList<>();
        initHeaders();
    }

    /**
     * The header order must match the column order in getValueAt: three localized fixed headers,
     * then each language's display name, so two selected languages give five headers.
     */
    private void initHeaders() {
        headers.clear();
        headers.add(NbBundle.getMessage(getClass(), "Table.column.header.binary"));
        headers.add(NbBundle.getMessage(getClass(), "Table.column.header.bundle"));
        headers.add(NbBundle.getMessage(getClass(), "Table.column.header.key"));
        for (Locale lang : options.getSelectedLanguages()) {
            headers.add(lang.getDisplayLanguage());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only a change to the language selection alters the columns, and firing a structure
        // change makes the JTable query the column count and names again.
        if (evt.getPropertyName().equals(BundleTrackerProperties.PROP_SELECTED_LANGUAGES)) {
            initHeaders();
            fireTableStructureChanged();
        }

    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        // The count is read live from the options rather than from headers, so getColumnName
        // guards against an index the header list does not yet cover.
        return COLUMN.values().length + options.getSelectedLanguages().size();
    }

    @Override
    public String getColumnName(int column) {
        if (column >= headers.size()) {
            return "";
        }
        return headers.get(column);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range indexes yield null instead of throwing; negative indexes are not checked.
        if (rowIndex >= rows.size() || columnIndex >= getColumnCount()) {
            return null;
        }
        BundleRowNode row = rows.get(rowIndex);

        switch (columnIndex) {
            case 0:
                return row.getBinary();
            case 1:
                return row.getBundlePackage();
            case 2:
                return row.getBundleKey();
            default:
                // Any column past the fixed ones is a language column; for example, column 4 maps
                // to selected language 1.
                return row.getValue(getLanguage(columnIndex));
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // test if one editor can edit this item
        for (BundleEditorService service : Lookup.getDefault().lookupAll(BundleEditorService.class)) {
            // One editable service makes every language cell editable; the binary, bundle and key
            // columns never are, as they have no language to edit.
            if (service.isEditable() && columnIndex >= COLUMN.values().length) {
                return true;
            }
        }
        // Reached for the fixed columns, or when no service is editable, and so falls back to
        // AbstractTableModel's non-editable default.
        return super.isCellEditable(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        BundleRowNode row = rows.get(rowIndex);
        // The cast assumes the editor delivers a String, which fits getColumnClass always
        // reporting String.
        Locale language = getLanguage(columnIndex);
        String value = (String) aValue;
        // pass to all editors
        for (BundleEditorService service : Lookup.getDefault().lookupAll(BundleEditorService.class)) {
            // The editors form a chain: the value returned by one service becomes the input of the
            // next.
            value = service.setValue(row, language, value);
        }

        super.setValueAt(value, rowIndex, columnIndex);
        // Fired after all editors have run, so the table re-reads the cell through getValueAt.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    private Locale getLanguage(int columnIndex) {
        // Subtracts the fixed-column count, so column 3 is the first selected language.
        return options.getSelectedLanguages().get(columnIndex - COLUMN.values().length);
    }

    /**
     * The caller's collection is copied into the model's own list rather than kept, and the
     * data-changed event makes the table re-read every row.
     */
    public void setRows(Collection<? extends BundleRowNode> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        fireTableDataChanged();
    }
}
