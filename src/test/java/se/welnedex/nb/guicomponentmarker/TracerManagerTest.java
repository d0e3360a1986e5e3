/*
 * Checks the tracer through the real shortcut path. setUp gets the registered manager with
 * tracking on and places a button at (10,10,50,20) in a 200×100 panel with a null layout. The
 * tests press over chosen points and compare the single HighlightedComponent in the lookup. A
 * validator registered here refuses components by name, and OwnWindow carries the marker interface
 * that blocks marking.
 */
package se.welnedex.nb.guicomponentmarker;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;
import org.openide.util.lookup.ServiceProvider;

import se.welnedex.nb.guicomponentmarker.api.DontMarkThisComponent;
import se.welnedex.nb.guicomponentmarker.api.HighlightValidator;
import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;
import se.welnedex.nb.guicomponentmarker.api.TracerManager;

import static org.junit.Assert.*;

public class TracerManagerTest {

    /** Another module's validator: refuses components named "refused". */
    @ServiceProvider(service = HighlightValidator.class)
    public static class RefuseByName implements HighlightValidator {
        @Override
        public boolean validate(Component markedComponent) {
            // A null name is not equal to the literal, so unnamed components pass.
            return !"refused".equals(markedComponent.getName());
        }
    }

    /**
     * Any component inside this panel, at any depth, is left unmarked.
     */
    private static class OwnWindow extends JPanel implements DontMarkThisComponent {
    }

    private TracerManager manager;
    private final JPanel panel = new JPanel(null);
    private final JButton button = new JButton();

    @Before
    public void setUp() {
        // The manager is shared across tests, so tracking is turned on again before each one.
        manager = Marking.startedManager();
        panel.setSize(200, 100);
        button.setBounds(10, 10, 50, 20);
        panel.add(button);
    }

    private HighlightedComponent marked() {
        return manager.getLookup().lookup(HighlightedComponent.class);
    }

    @Test
    public void shortcutMarksDeepestComponentUnderPointerWithItsParents() {
        // (15,15) lies inside the button, so the button is the deepest component.
        Marking.pointAndPress(panel, 15, 15);

        HighlightedComponent marked = marked();
        assertSame(button, marked.getComponent());
        assertSame(panel, marked.getParent().getComponent());
        // The panel has no parent, so the chain ends after two levels.
        assertNull(marked.getParent().getParent());
        assertNotEquals(marked.getColor(), marked.getParent().getColor());
        assertEquals(1, manager.getLookup().lookupAll(HighlightedComponent.class).size());
    }

    @Test
    public void ownWindowsAndRefusedComponentsAreNotMarked() {
        // The first mark is the baseline that later refused presses must leave in place.
        Marking.pointAndPress(panel, 15, 15);
        HighlightedComponent before = marked();

        OwnWindow window = new OwnWindow();
        window.setLayout(null);
        JLabel label = new JLabel();
        label.setBounds(0, 0, 50, 20);
        window.add(label);
        window.setBounds(100, 0, 100, 100);
        panel.add(window);
        // The walk up from the label reaches OwnWindow, so the lookup keeps the earlier mark.
        Marking.pointAndPress(label, 5, 5);
        assertSame(before, marked());

        button.setName("refused");
        // RefuseByName turns the button down, and the lookup is unchanged.
        Marking.pointAndPress(button, 5, 5);
        assertSame(before, marked());
    }

    @Test
    public void toggleFiresTrackerEnabledAndOffMarksNothing() {
        List<PropertyChangeEvent> events = new ArrayList<>();
        PropertyChangeListener listener = events::add;
        manager.addPropertyChangeListener(listener);
        // (150,50) is outside the button's 10–60 by 10–30 area, so the panel itself is marked.
        Marking.pointAndPress(panel, 150, 50);
        HighlightedComponent before = marked();
        assertSame(panel, before.getComponent());

        manager.toggleTracker();
        assertFalse(manager.isTrackerEnabled());
        // With tracking off, the press is ignored.
        Marking.pointAndPress(panel, 15, 15);
        assertSame(before, marked());
        manager.toggleTracker();

        // Only the two toggles count. setUp's startTracker ran before the listener was added.
        assertEquals(2, events.size());
        assertEquals(TracerManager.PROP_TRACKER_ENABLED, events.get(0).getPropertyName());
        assertEquals(Boolean.TRUE, events.get(0).getOldValue());
        assertEquals(Boolean.FALSE, events.get(0).getNewValue());
        assertEquals(Boolean.TRUE, events.get(1).getNewValue());
        // Removed because the manager outlives this test.
        manager.removePropertyChangeListener(listener);
    }
}
