/*
 * Checks the parent-stack window against a button marked inside a JRootPane. The window lists the
 * marked chain. Selecting a row outlines that level without changing the lookup, and a popup press
 * on a row builds a menu that registered creators are handed. KeepMenu holds that menu so its
 * items can be read afterwards.
 */
package se.welnedex.nb.guicomponentparentstack;

import java.awt.Component;
import java.awt.Container;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;

import org.junit.Before;
import org.junit.Test;
import org.openide.util.lookup.ServiceProvider;

import se.welnedex.nb.guicomponentmarker.Marking;
import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;
import se.welnedex.nb.guicomponentmarker.api.TracerManager;
import se.welnedex.nb.guicomponentparentstack.api.HighlightListContextMenuCreator;

import static org.junit.Assert.*;

public class ComponentStackTraceTopComponentTest {

    /** Another module's creator: keeps the menu it is handed, to be looked at after the popup. */
    @ServiceProvider(service = HighlightListContextMenuCreator.class)
    public static class KeepMenu implements HighlightListContextMenuCreator {
        /**
         * Static because the lookup creates the instance, so the test can only reach the menu this
         * way.
         */
        static JPopupMenu menu;

        @Override
        public void appendContextMenuItem(JPopupMenu contextMenu, HighlightedComponent row) {
            // Keeps the menu and adds no items, so any items found were put there by the window.
            menu = contextMenu;
        }
    }

    private final JRootPane root = new JRootPane();
    private final JButton button = new JButton();
    private TracerManager manager;
    private JList stackList;

    @Before
    public void setUp() {
        // Sizing and laying out the root pane gives the content pane bounds inside the layered
        // pane, which the chain and the frame bounds depend on.
        root.setSize(300, 200);
        root.doLayout();
        Container content = root.getContentPane();
        content.setLayout(null);
        button.setBounds(10, 10, 50, 20);
        content.add(button);
        manager = Marking.startedManager();
        // Marked before the window opens, so the window lists this chain on opening.
        Marking.pointAndPress(button, 5, 5);

        ComponentStackTraceTopComponent window = new ComponentStackTraceTopComponent();
        window.componentOpened();
        stackList = (JList) Marking.find(window, "stackList");
    }

    @Test
    public void listsMarkedChainAndLightsSelectedRow() {
        // The order runs from the button up through the root pane's own layers.
        Component[] chain = {button, root.getContentPane(), root.getLayeredPane(), root};
        assertEquals(chain.length, stackList.getModel().getSize());
        for (int i = 0; i < chain.length; i++) {
            assertSame(chain[i], ((HighlightedComponent) stackList.getModel().getElementAt(i)).getComponent());
        }
        HighlightedComponent marked = manager.getLookup().lookup(HighlightedComponent.class);

        stackList.setSelectedIndex(1);

        Component[] frames = root.getLayeredPane().getComponentsInLayer(JLayeredPane.DRAG_LAYER);
        // There is exactly one frame, because lighting removes the previous one first.
        assertEquals(1, frames.length);
        assertEquals(root.getContentPane().getBounds(), frames[0].getBounds());
        // Selecting a row only draws the outline. The lookup keeps the original mark.
        assertSame(marked, manager.getLookup().lookup(HighlightedComponent.class));
    }

    @Test
    public void popupOnRowOffersTheBinary() {
        Rectangle row = stackList.getCellBounds(0, 0);
        try {
            // The press is one pixel inside row 0, with a click count of 1 and the popup-trigger
            // flag set.
            stackList.dispatchEvent(new MouseEvent(stackList, MouseEvent.MOUSE_PRESSED, 0, 0, row.x + 1, row.y + 1, 1, true));
        } catch (IllegalComponentStateException headless) {
            // the menu is built, but a list that is not on screen cannot show it
        }
        boolean binary = false;
        for (Component item : KeepMenu.menu.getComponents()) {
            // Every menu item is cast to a button, so a separator or other component would throw.
            binary |= ((AbstractButton) item).getText().startsWith("Binary: ");
        }
        assertTrue(binary);
    }
}
