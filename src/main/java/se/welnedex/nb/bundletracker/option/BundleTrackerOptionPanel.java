/*
 * Backs an options panel with two locale lists, languages available and languages selected, each
 * kept in its own DefaultListModel. load fills the available list with every JVM locale, moves the
 * stored selection across, then sorts both lists by English display name. The add and remove
 * buttons move the highlighted entries from one model to the other, re-sort the list that received
 * them and call controller.changed(). store writes the selected list back through the
 * BundleTrackerProperties found in the default Lookup. Both models start empty, so the lists show
 * nothing until load has run.
 */
package se.welnedex.nb.bundletracker.option;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.openide.awt.Mnemonics;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

final class BundleTrackerOptionPanel extends JPanel {

    public static final String DELIMITER = ";";
    public static final String PROP_SELECTED = "selected";
    /**
     * Told through changed() after every add or remove, so it learns that the selection differs
     * from what is stored.
     */
    private final OptionOptionsPanelController controller;
    /**
     * These two models hold Locale objects and are the panel's only state; select and the remove
     * handler move an entry rather than copy it, so a locale sits in one list at a time.
     */
    private DefaultListModel availableListModel = new DefaultListModel();
    private DefaultListModel selectedListModel = new DefaultListModel();

    BundleTrackerOptionPanel(OptionOptionsPanelController controller) {
        this.controller = controller;
        initComponents();
    }

    // This is called from within the constructor to initialize the form.
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        languagePanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        selectedJList = new JList<Locale>();
        addLangButton = new JButton();
        removeLangButton = new JButton();
        jScrollPane2 = new JScrollPane();
        availableJList = new JList<Locale>();

        setName("Form"); // NOI18N

        // The bundle message takes the default locale's display language as its argument, and both
        // button labels below do the same.
        languagePanel.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(BundleTrackerOptionPanel.class, "BundleTrackerOptionPanel.languagePanel.border.title", Locale.getDefault().getDisplayLanguage()))); // NOI18N
        languagePanel.setName("languagePanel"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        selectedJList.setModel(selectedListModel);
        selectedJList.setCellRenderer(new LanguageListRendrer());
        selectedJList.setName("selectedJList"); // NOI18N
        jScrollPane1.setViewportView(selectedJList);

        Mnemonics.setLocalizedText(addLangButton, NbBundle.getMessage(BundleTrackerOptionPanel.class, "BundleTrackerOptionPanel.addLangButton.text", Locale.getDefault().getDisplayLanguage()));
        addLangButton.setName("addLangButton"); // NOI18N
        addLangButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addLangButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(removeLangButton, NbBundle.getMessage(BundleTrackerOptionPanel.class, "BundleTrackerOptionPanel.removeLangButton.text", Locale.getDefault().getDisplayLanguage()));
        removeLangButton.setName("removeLangButton"); // NOI18N
        removeLangButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeLangButtonActionPerformed(evt);
            }
        });

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        availableJList.setModel(availableListModel);
        availableJList.setCellRenderer(new LanguageListRendrer());
        availableJList.setName("availableJList"); // NOI18N
        jScrollPane2.setViewportView(availableJList);

        GroupLayout languagePanelLayout = new GroupLayout(languagePanel);
        languagePanel.setLayout(languagePanelLayout);
        languagePanelLayout.setHorizontalGroup(languagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, languagePanelLayout.createSequentialGroup().addGap(10, 10, 10).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(languagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(removeLangButton).addComponent(addLangButton)).addGap(14, 14, 14).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        languagePanelLayout.setVerticalGroup(languagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, languagePanelLayout.createSequentialGroup().addGap(23, 23, 23).addComponent(addLangButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeLangButton).addGap(88, 88, 88)).addGroup(languagePanelLayout.createSequentialGroup().addGroup(languagePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE).addComponent(jScrollPane2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE)).addContainerGap()));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(languagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(languagePanel, GroupLayout.PREFERRED_SIZE, 137, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Moves every highlighted available locale into the selected list. Only the selected list is
     * re-sorted, because removing entries leaves the available list in order.
     */
    private void addLangButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addLangButtonActionPerformed
        // getSelectedValues returns Object[], so convert copies it into a Locale[] before the
        // loop.
        for (Locale sel : convert(availableJList.getSelectedValues())) {
            select(sel);
        }
        sortList(selectedListModel);
        controller.changed();
    }//GEN-LAST:event_addLangButtonActionPerformed

    /**
     * The reverse of adding: each highlighted selected locale goes back to the available list,
     * which is then re-sorted, while the selected list keeps its order.
     */
    private void removeLangButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeLangButtonActionPerformed
        for (Locale language : convert(selectedJList.getSelectedValues())) {
            availableListModel.addElement(language);
            selectedListModel.removeElement(language);
        }
        sortList(availableListModel);
        controller.changed();
    }//GEN-LAST:event_removeLangButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addLangButton;
    private JList availableJList;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JPanel languagePanel;
    private JButton removeLangButton;
    private JList selectedJList;
    // End of variables declaration//GEN-END:variables

    public List<Locale> getAvailable() {
        // The result is a fixed-size list over a copied array, so calling add or remove on it
        // throws UnsupportedOperationException.
        return convert(availableListModel.toArray());
    }

    public List<Locale> getSelected() {
        return convert(selectedListModel.toArray());
    }


    List<Locale> loadSelectedLanguages() {
        return Lookup.getDefault().lookup(BundleTrackerProperties.class).getSelectedLanguages();
    }

    /**
     * Clearing both models first keeps repeated loads from adding duplicates.
     */
    void load() {
        availableListModel.clear();
        selectedListModel.clear();

        for (Locale language : Locale.getAvailableLocales()) {
            availableListModel.addElement(language);
        }
        // A stored locale missing from the available list is still added to the selected one,
        // because removeElement just finds nothing to remove.
        for (Locale selected : loadSelectedLanguages()) {
            select(selected);

        }
        sortList(availableListModel);
        sortList(selectedListModel);
    }

    void store() {
        // Saves the current content of the selected model, in its sorted order.
        Lookup.getDefault().lookup(BundleTrackerProperties.class).setSelecteLanguages(getSelected());
    }

    /**
     * Always true, so this form never blocks an apply.
     */
    boolean valid() {
        // Check whether form is consistent and correct.
        return true;
    }

    /**
     * removeElement removes only the first entry equal to the locale, which is enough while each
     * locale appears once.
     */
    private void select(Locale language) {
        selectedListModel.addElement(language);
        availableListModel.removeElement(language);
    }

    /**
     * Arrays.copyOf with Locale[].class throws ArrayStoreException if any element is not a Locale;
     * an empty array gives an empty list.
     */
    private static List<Locale> convert(final Object[] values) {
        return Arrays.asList(Arrays.copyOf(values, values.length, Locale[].class));
    }

    /**
     * Copies the entries out, sorts the copy, then writes them back with setElementAt, so the
     * model keeps its size and its entries, only in a new order.
     */
    private void sortList(DefaultListModel model) {
        int numItems = model.getSize();
        Object[] pos = new Object[numItems];

        for (int i = 0; i < numItems; i++) {
            pos[i] = model.getElementAt(i);
        }
        sortArray(Collator.getInstance(), pos);

        for (int i = 0; i < numItems; i++) {
            model.setElementAt(pos[i], i);
        }
    }

    /**
     * An exchange sort of O(n²) that compares English display names with the given collator. For
     * example, "Swedish" against "English" compares above zero, so the two are swapped and English
     * comes first. Equal names are never swapped. An empty array skips both loops.
     */
    public static void sortArray(final Collator collator, final Object[] arrToSort) {
        if (arrToSort.length == 1) {
            return;
        }
        for (int i = 0; i < arrToSort.length; i++) {
            for (int j = i + 1; j < arrToSort.length; j++) {
                // Every element must be a Locale, or this cast throws.
                Locale a = (Locale) arrToSort[i];
                Locale b = (Locale) arrToSort[j];
                if (collator.compare(a.getDisplayName(Locale.ENGLISH), b.getDisplayName(Locale.ENGLISH)) > 0) {
                    final Object tmp = arrToSort[i];
                    arrToSort[i] = arrToSort[j];
                    arrToSort[j] = tmp;
                }
            }
        }
    }
}
