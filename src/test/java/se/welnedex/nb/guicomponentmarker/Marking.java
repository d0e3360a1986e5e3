package se.welnedex.nb.guicomponentmarker;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.openide.util.Lookup;

import se.welnedex.nb.guicomponentmarker.api.TracerManager;

/**
 * Test helper: starts the TracerManager as the module does and marks as a user does.
 */
public final class Marking {

    private Marking() {
    }

    /** The registered TracerManager, loaded by the module's Installer, with tracking on. */
    public static TracerManager startedManager() {
        new Installer().restored();
        TracerManager manager = Lookup.getDefault().lookup(TracerManager.class);
        manager.startTracker();
        return manager;
    }

    /**
     * Moves the pointer to (x, y) over the component, then presses the shortcut. Headless, a key
     * event reaches no listener through dispatchEvent (nothing is showing), so it is handed to the
     * toolkit's key listeners as the toolkit would.
     */
    public static void pointAndPress(Component over, int x, int y) {
        over.dispatchEvent(new MouseEvent(over, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
        KeyEvent shortcut = new KeyEvent(over, KeyEvent.KEY_PRESSED, 0, TracerManagerImpl.SHORTCUT.getModifiers(),
            TracerManagerImpl.SHORTCUT.getKeyCode(), KeyEvent.CHAR_UNDEFINED);
        for (AWTEventListener listener : Toolkit.getDefaultToolkit().getAWTEventListeners(AWTEvent.KEY_EVENT_MASK)) {
            listener.eventDispatched(shortcut);
        }
    }

    /** The component of that name inside the container, at any depth. */
    public static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
