/*
 * Ties the options page to BundleTrackerOptionPanel. The panel is built lazily with this
 * controller and can call back through changed(). update loads the panel and applyChanges stores
 * it, and both clear the changed flag. The options dialog listens for PROP_CHANGED and PROP_VALID
 * events through support.
 */
package se.welnedex.nb.bundletracker.option;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Shows BundleTrackerOptionPanel in Tools > Options.
 */
@OptionsPanelController.SubRegistration(displayName = "#AdvancedOption_DisplayName_BundleTracker")
public final class OptionOptionsPanelController extends OptionsPanelController {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Created on first use by getPanel, then reused for every later call.
     */
    private BundleTrackerOptionPanel panel;
    /**
     * Set by changed() after an edit. Cleared again by update and applyChanges.
     */
    private boolean changed;

    @Override
    public void update() {
        getPanel().load();
        changed = false;
    }

    @Override
    public void applyChanges() {
        getPanel().store();
        changed = false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        // A null help context means no help is offered for this page.
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    private BundleTrackerOptionPanel getPanel() {
        if (panel == null) {
            panel = new BundleTrackerOptionPanel(this);
        }
        return panel;
    }

    void changed() {
        if (!changed) {
            changed = true;
            // PROP_CHANGED fires only on the first edit after a load or an apply, because the flag
            // is already true for later edits.
            support.firePropertyChange(OptionsPanelController.PROP_CHANGED, false, true);
        }
        // Old and new values are both null, so this event is never suppressed as "no change". It
        // fires on every edit, so listeners can ask isValid again.
        support.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
