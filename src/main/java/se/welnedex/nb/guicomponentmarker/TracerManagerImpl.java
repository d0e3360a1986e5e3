/*
 * Marks a Swing component chosen from the screen. An AWT listener, added by load, records the last
 * mouse move. When the shortcut is pressed while tracking is on, it picks the deepest component
 * under that point. mark turns the component down if it sits inside a DontMarkThisComponent or if
 * any HighlightValidator refuses it. Otherwise it puts one HighlightedComponent into the lookup
 * and draws a coloured frame around the component in its root pane's drag layer. Tracking on and
 * off is a separate flag from the listener being loaded.
 */
package se.welnedex.nb.guicomponentmarker;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.openide.awt.Actions;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ServiceProvider;

import se.welnedex.nb.guicomponentmarker.api.DontMarkThisComponent;
import se.welnedex.nb.guicomponentmarker.api.HighlightValidator;
import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;
import se.welnedex.nb.guicomponentmarker.api.TracerManager;

/**
 * Marks the component under the mouse pointer when the shortcut is pressed while tracking is on,
 * and publishes its chain in the lookup.
 */
@ServiceProvider(service = TracerManager.class)
public class TracerManagerImpl implements TracerManager {

    /**
     * Ctrl+Shift+F12. The same stroke is used to build synthetic key presses.
     */
    static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(KeyEvent.VK_F12, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Backs the lookup. mark replaces its whole contents, so the lookup holds at most one
     * HighlightedComponent.
     */
    private final InstanceContent content = new InstanceContent();
    private final Lookup lookup = new AbstractLookup(content);
    /** Grows with the random colours that HighlightedComponent.create adds for deeper chains. */
    private final List<Color> colours = new ArrayList<>(Arrays.asList(Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA, Color.CYAN));
    /**
     * Kept in a field so unload removes the very instance load added. A new method reference would
     * be a different object and would not be removed.
     */
    private final AWTEventListener listener = this::eventDispatched;
    /**
     * Guards against adding the listener twice when load is called again.
     */
    private boolean loaded;
    private boolean trackerEnabled;
    /**
     * The last MOUSE_MOVED event, with coordinates relative to its own source component. It stays
     * null until the first move.
     */
    private MouseEvent lastMove;
    /** The frame drawn around the lit component; it lets every mouse event through. */
    private final JComponent frame = new JComponent() {
        @Override
        public boolean contains(int x, int y) {
            return false;
        }
    };

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
        support.addPropertyChangeListener(propertyListener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener propertyListener) {
        support.removePropertyChangeListener(propertyListener);
    }

    @Override
    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    @Override
    public void stopTracker() {
        // The frame is removed before tracking turns off, so no outline is left behind.
        unlit();
        setTrackerEnabled(false);
    }

    @Override
    public void startTracker() {
        // Only flips the flag. No events arrive unless load has been called.
        setTrackerEnabled(true);
    }

    @Override
    public void toggleTracker() {
        if (trackerEnabled) {
            stopTracker();
        } else {
            startTracker();
        }
    }

    private void setTrackerEnabled(boolean enabled) {
        boolean old = trackerEnabled;
        trackerEnabled = enabled;
        // PropertyChangeSupport skips equal values, so starting an already started tracker fires
        // nothing.
        support.firePropertyChange(PROP_TRACKER_ENABLED, old, enabled);
    }

    @Override
    public void lit(Component marked, Color color) {
        // There is only one frame instance, so removing it first keeps at most one outline on
        // screen.
        unlit();
        JRootPane root = SwingUtilities.getRootPane(marked);
        if (root == null) {
            // A component outside any root pane cannot be framed. Any earlier frame has already
            // been removed.
            return;
        }
        JLayeredPane layers = root.getLayeredPane();
        frame.setBorder(BorderFactory.createLineBorder(color, 2));
        // The component's own size is converted into layered-pane coordinates. For example, a
        // 50×20 button at (10,10) in a content pane at the layered pane's origin gets bounds
        // (10,10,50,20).
        frame.setBounds(SwingUtilities.convertRectangle(marked, new Rectangle(marked.getSize()), layers));
        // DRAG_LAYER is the highest standard layer, so the frame is drawn over the content.
        layers.add(frame, JLayeredPane.DRAG_LAYER);
        layers.repaint();
    }

    private void unlit() {
        // The parent is null when no frame is showing, and nothing is done then.
        Container layers = frame.getParent();
        if (layers != null) {
            layers.remove(frame);
            layers.repaint();
        }
    }

    @Override
    public String getShortcutKeyDescription() {
        return Actions.keyStrokeToString(SHORTCUT);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void unload() {
        // The flag is reset even if the listener was never added.
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        loaded = false;
    }

    @Override
    public void load() {
        if (!loaded) {
            // Only key and mouse-motion events are observed. MOUSE_MOVED is a motion event, and
            // clicks are not.
            Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            loaded = true;
        }
    }

    private void eventDispatched(AWTEvent event) {
        if (event.getID() == MouseEvent.MOUSE_MOVED) {
            // Moves are recorded even while tracking is off, so the pointer position is known as
            // soon as tracking turns on.
            lastMove = (MouseEvent) event;
        } else if (event.getID() == KeyEvent.KEY_PRESSED && trackerEnabled && lastMove != null
            && SHORTCUT.equals(KeyStroke.getKeyStrokeForEvent((KeyEvent) event))) {
            // The point is resolved inside the component the move came from. With the pointer at
            // (15,15) over a panel holding a button at (10,10,50,20), the button is found. A point
            // outside gives null.
            mark(SwingUtilities.getDeepestComponentAt(lastMove.getComponent(), lastMove.getX(), lastMove.getY()));
        }
    }

    private void mark(Component component) {
        if (component == null) {
            return;
        }
        // The walk includes the component itself. Any DontMarkThisComponent on the way up stops
        // the marking.
        for (Component level = component; level != null; level = level.getParent()) {
            if (level instanceof DontMarkThisComponent) {
                return;
            }
        }
        // Every registered validator must accept the component. The first refusal ends the
        // marking, and with no validators the component is accepted.
        for (HighlightValidator validator : Lookup.getDefault().lookupAll(HighlightValidator.class)) {
            if (!validator.validate(component)) {
                return;
            }
        }
        HighlightedComponent marked = HighlightedComponent.create(component, colours.listIterator());
        // Replaces the previous mark rather than adding to it.
        content.set(Collections.singleton(marked), null);
        // The frame takes the colour given to the marked component itself, not to its parents.
        lit(component, marked.getColor());
    }
}
