/*
 * Lists the resource bundle keys of the packages behind the components currently highlighted by
 * the TracerManager, in a table with live filters. While the window is open it listens to the
 * manager's HighlightedComponent lookup result, and each change triggers reload. A reload walks
 * from each highlighted component up its parent chain to the nearest TopComponent, emitting one
 * row per bundle key, with each package listed once per reload. Rows go into a
 * BundleRowNodeTableModel. A TableRowSorter filters them with an AND of the highlighted component
 * names and two user regular expressions. The checkbox and both text fields are bound read-write
 * to bean properties, and the setters' change events rebuild that filter. One shared instance is
 * kept through getDefault, findInstance and readProperties.
 */
package se.welnedex.nb.bundletracker;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.welnedex.nb.bundletracker.api.BundleRowNode;
import se.welnedex.nb.guicomponentmarker.api.DontMarkThisComponent;
import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;
import se.welnedex.nb.guicomponentmarker.api.TracerManager;

/**
 * Top component which lists the resource bundle keys of the highlighted components.
 */
@ConvertAsProperties(dtd = "-//se.welnedex.nb.bundletracker//BundleTracker//EN", autostore = false)
@SuppressWarnings("serial")
public final class BundleTrackerTopComponent extends TopComponent implements LookupListener,DontMarkThisComponent  {

    /**
     * These names must match both the EL expressions in the bindings and the checks in the
     * constructor's listener; otherwise edits stop refreshing the filter.
     */
    public static final String PROP_COMPONENTNAMEFILTER = "componentNameFilter";

    public static final String PROP_REGEXP = "regexp";

    public static final String PROP_REGEXP2 = "regexp2";

    public static final String PREFERRED_ID = "BundleTrackerTopComponent";

    /**
     * The singleton is set lazily by getDefault, or by readProperties when the window system
     * restores this window.
     */
    private static BundleTrackerTopComponent instance;

    /**
     * Kept in sync with filterRegExpTextField by a read-write binding.
     */
    private String regexp;

    /**
     * Kept in sync with filterRegExpTextField2 by a read-write binding.
     */
    private String regexp2;

    /**
     * Kept in sync with the selected state of compNameCheckBox by a read-write binding.
     */
    private boolean componentNameFilter;
    /**
     * Provides the lookup of highlighted components that componentOpened subscribes to.
     */
    private final TracerManager manager;
    /**
     * Non-null only between componentOpened and componentClosed; reload and buildFilter
     * dereference it.
     */
    private Lookup.Result<HighlightedComponent> lookupResult = null;
    private BundleRowNodeTableModel model = new BundleRowNodeTableModel();
    private TableRowSorter<TableModel> sorter;

    /**
     * Maps each package name whose bundle has already been emitted during the current reload to a
     * marker node, so a package shared by several components or ancestors yields its keys only
     * once.
     */
    private Map<String, BundleRowNode> memory = new HashMap<>();

    public BundleTrackerTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(BundleTrackerTopComponent.class, "CTL_BundleTrackerTopComponent"));
        setToolTipText(NbBundle.getMessage(BundleTrackerTopComponent.class, "HINT_BundleTrackerTopComponent"));
        // Commits an in-progress cell edit when the table loses focus, so the typed value still
        // reaches the model's setValueAt.
        bundelTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Replaces the sorter that setAutoCreateRowSorter installed in initComponents, so this
        // field holds the sorter the table actually uses.
        sorter = new TableRowSorter<TableModel>(model);
        bundelTable.setRowSorter(sorter);

        manager = Lookup.getDefault().lookup(TracerManager.class);

        // The bindings call the setters as the user types or toggles, and this listener turns
        // those change events into a new filter.
        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals(PROP_COMPONENTNAMEFILTER) || evt.getPropertyName().equals(PROP_REGEXP)
                    || evt.getPropertyName().equals(PROP_REGEXP2)) {
                    // buildFilter reads the widgets directly; they already hold the text the
                    // binding has just copied into the property.
                    sorter.setRowFilter(buildFilter());
                }

            }
        });

    }

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        String oldRegexp = this.regexp;
        this.regexp = regexp;
        // This event drives both the binding back to the text field and the filter listener from
        // the constructor.
        this.firePropertyChange(PROP_REGEXP, oldRegexp, regexp);
    }

    public boolean isComponentNameFilter() {
        return componentNameFilter;
    }

    public void setComponentNameFilter(boolean componentNameFilter) {
        boolean oldComponentNameFilter = this.componentNameFilter;
        this.componentNameFilter = componentNameFilter;
        // This event drives both the binding back to the checkbox and the filter listener from the
        // constructor.
        this.firePropertyChange(PROP_COMPONENTNAMEFILTER, oldComponentNameFilter, componentNameFilter);
    }

    public String getRegexp2() {
        return regexp2;
    }

    public void setRegexp2(String regexp2) {
        String oldRegexp2 = this.regexp2;
        this.regexp2 = regexp2;
        // This event drives both the binding back to the text field and the filter listener from
        // the constructor.
        this.firePropertyChange(PROP_REGEXP2, oldRegexp2, regexp2);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Collects the three read-write bindings so they can be activated together at the end of
        // this method.
        bindingGroup = new BindingGroup();

        jScrollPane1 = new JScrollPane();
        bundelTable = new JTable();
        jPanel1 = new JPanel();
        compNameCheckBox = new JCheckBox();
        langLabel = new JLabel();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();
        filterRegExpTextField = new JTextField();
        jLabel3 = new JLabel();
        filterRegExpTextField2 = new JTextField();

        setName("Form"); // NOI18N
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        bundelTable.setAutoCreateRowSorter(true);
        bundelTable.setModel(model);
        bundelTable.setName("bundelTable"); // NOI18N
        jScrollPane1.setViewportView(bundelTable);

        jPanel1.setName("jPanel1"); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(compNameCheckBox, NbBundle.getMessage(BundleTrackerTopComponent.class, "BundleTrackerTopComponent.compNameCheckBox.text")); // NOI18N
        compNameCheckBox.setName("compNameCheckBox"); // NOI18N
        // Links the checkbox selection to the componentNameFilter property in both directions.
        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${componentNameFilter}"), compNameCheckBox, BeanProperty.create("selected"));
        bindingGroup.addBinding(binding);

        org.openide.awt.Mnemonics.setLocalizedText(langLabel, NbBundle.getMessage(BundleTrackerTopComponent.class, "BundleTrackerTopComponent.langLabel.text", Locale.getDefault().getDisplayLanguage())); // NOI18N
        langLabel.setName("langLabel"); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(BundleTrackerTopComponent.class, "BundleTrackerTopComponent.jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel1.setLabelFor(filterRegExpTextField);
        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(BundleTrackerTopComponent.class, "BundleTrackerTopComponent.jLabel1.text", Locale.getDefault().getDisplayLanguage())); // NOI18N
        jLabel1.setToolTipText(NbBundle.getMessage(BundleTrackerTopComponent.class, "BundleTrackerTopComponent.jLabel1.toolTipText", Locale.getDefault().getDisplayLanguage())); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        filterRegExpTextField.setName("filterRegExpTextField"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${regexp}"), filterRegExpTextField, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        jLabel3.setLabelFor(filterRegExpTextField2);
        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(BundleTrackerTopComponent.class, "BundleTrackerTopComponent.jLabel3.text", Locale.getDefault().getDisplayLanguage())); // NOI18N
        jLabel3.setToolTipText(NbBundle.getMessage(BundleTrackerTopComponent.class, "BundleTrackerTopComponent.jLabel3.toolTipText", Locale.getDefault().getDisplayLanguage())); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        filterRegExpTextField2.setName("filterRegExpTextField2"); // NOI18N
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, this, ELProperty.create("${regexp2}"), filterRegExpTextField2, BeanProperty.create("text"));
        bindingGroup.addBinding(binding);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compNameCheckBox, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterRegExpTextField, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(filterRegExpTextField2, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE)
                .addGap(52, 52, 52)
                .addComponent(langLabel, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(compNameCheckBox)
                    .addComponent(jLabel1)
                    .addComponent(langLabel)
                    .addComponent(filterRegExpTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(filterRegExpTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 829, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE))
        );

        // Activates the bindings only after every one has been added and every widget exists.
        bindingGroup.bind();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only, i.e. deserialization routines;
     * otherwise you could get a non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance}.
     */
    public static synchronized BundleTrackerTopComponent getDefault() {
        // Lazy creation under the class lock, so concurrent callers share one instance.
        if (instance == null) {
            instance = new BundleTrackerTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the BundleTrackerTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized BundleTrackerTopComponent findInstance() {
        // The window system's own registered instance is preferred; the fallbacks below log a
        // warning and use the lazily created singleton.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(BundleTrackerTopComponent.class.getName()).warning(
                "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof BundleTrackerTopComponent) {
            return (BundleTrackerTopComponent) win;
        }
        Logger.getLogger(BundleTrackerTopComponent.class.getName()).warning(
            "There seem to be multiple components with the '" + PREFERRED_ID
            + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window system stores this window only if it is open when the application shuts down.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    @Override
    public void componentOpened() {
        // The result is kept in a field because a Lookup.Result that is no longer referenced can
        // be garbage-collected along with its listener.
        lookupResult = manager.getLookup().lookupResult(HighlightedComponent.class);
        lookupResult.addLookupListener(this);
        // Restores the checkbox from module preferences, defaulting to selected. Through the
        // binding this rebuilds the filter, which is why lookupResult must be assigned first.
        compNameCheckBox.setSelected(NbPreferences.forModule(this.getClass()).getBoolean("compNameCheckBox.selected", true));
        reload();
    }

    @Override
    public void componentClosed() {
        // Saves the checkbox state before detaching, so the next componentOpened restores it.
        NbPreferences.forModule(this.getClass()).putBoolean("compNameCheckBox.selected", compNameCheckBox.isSelected());
        lookupResult.removeLookupListener(this);
        // Cleared so the result is no longer referenced once the window is closed.
        lookupResult = null;
    }

    /**
     * Nothing is written, so nothing besides the window itself is persisted.
     */
    void writeProperties(java.util.Properties p) {
    }

    /**
     * During restoration the first deserialized object becomes the singleton; any later one
     * returns that existing instance, so only one window is ever used.
     */
    Object readProperties(java.util.Properties p) {
        if (instance == null) {
            instance = this;
        }
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(java.util.Properties p) {

    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    @Override
    public void resultChanged(LookupEvent ev) {
        // Every change in the set of highlighted components rebuilds the rows and the filter from
        // scratch.
        reload();
    }

    private void reload() {
        Collection<? extends HighlightedComponent> allInstances = lookupResult.allInstances();

        // Cleared so that packages seen in an earlier reload are listed again.
        memory.clear();
        List<BundleRowNode> rows = new ArrayList<>();

        for (HighlightedComponent highlightedComponent : allInstances) {
            rows.addAll(createNodeFor(highlightedComponent.getComponent()));
        }

        // The component-name part of the filter depends on the current highlighted components, so
        // it is rebuilt together with the rows.
        sorter.setRowFilter(buildFilter());
        model.setRows(rows);
        bundelTable.addNotify();
    }

    /**
     * Combines all sub-filters with AND. Each regexFilter without column indexes matches a row
     * when its pattern is found in any column. For example, with the checkbox on and highlighted
     * components named okButton and nameField, a row must contain both names somewhere. An empty
     * list gives a filter that shows every row.
     */
    private RowFilter<? super TableModel, ? super Integer> buildFilter() {
        List<RowFilter<? super TableModel, ? super Integer>> filters = new LinkedList<>();

        Collection<? extends HighlightedComponent> allInstances = lookupResult.allInstances();
        for (HighlightedComponent highlightedComponent : allInstances) {

            if (compNameCheckBox.isSelected()) {
                Component component = highlightedComponent.getComponent();
                String name = component.getName();
                if (name != null) {
                    // The component name itself is used as a regular expression.
                    filters.add(RowFilter.regexFilter(name));
                }
            }

        }
        if (!filterRegExpTextField.getText().isEmpty()) {
            try {
                filters.add(RowFilter.regexFilter(filterRegExpTextField.getText()));
            } catch (PatternSyntaxException incomplete) {
                // A pattern still being typed, such as an unclosed group, filters nothing yet.
            }
        }
        // Same handling as the first field: an unparseable pattern adds no filter.
        if (!filterRegExpTextField2.getText().isEmpty()) {
            try {
                filters.add(RowFilter.regexFilter(filterRegExpTextField2.getText()));
            } catch (PatternSyntaxException incomplete) {
            }
        }
        return RowFilter.andFilter(filters);
    }

    /**
     * Returns rows for the component and its ancestors, up to and including the first
     * TopComponent; a null component yields an empty list. For each package not yet in memory that
     * has a bundle, a marker node is stored and one row is added per key. For example, a button
     * inside a panel inside a TopComponent, all in one package, yields that package's keys once,
     * because the two ancestor calls find it in memory.
     */
    private List<BundleRowNode> createNodeFor(Component component) {
        List<BundleRowNode> nodes = new LinkedList<BundleRowNode>();
        if (component == null) {
            return nodes;
        }
        BundleRowNode node = null;

        Class clazz = component.getClass();
        String bundlePackage = clazz.getPackage().getName();
        if (!memory.containsKey(bundlePackage)) {
            // create a set if we have a resource bundle
            try {
                // The bundle is located from the component's class, and its package name also
                // labels the rows.
                ResourceBundle bundle = NbBundle.getBundle(clazz);
                // This node only marks the package as done; it is never added to the returned
                // rows.
                node = new BundleRowNode(bundlePackage, null, clazz);
                memory.put(bundlePackage, node);
                Enumeration<String> keys = bundle.getKeys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    nodes.add(new BundleRowNode(bundlePackage, key, clazz));
                }
            } catch (MissingResourceException ignore) {

            }
        }

        // The walk ends at the first TopComponent, so the containers above it add no rows.
        if (component instanceof TopComponent) {
            return nodes;
        }

        // Recursion up the parent chain ends at a null parent or at a TopComponent.
        List<BundleRowNode> parent = createNodeFor(component.getParent());
        if (parent != null) {
            nodes.addAll(parent);
        }

        return nodes;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTable bundelTable;
    private JCheckBox compNameCheckBox;
    private JTextField filterRegExpTextField;
    private JTextField filterRegExpTextField2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JLabel langLabel;
    private BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
