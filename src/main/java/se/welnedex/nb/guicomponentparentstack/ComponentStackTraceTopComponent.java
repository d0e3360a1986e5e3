/*
 * Shows a highlighted component and its chain of parents as a list, driven by the TracerManager's
 * lookup. Opening the window attaches listeners to the manager and its lookup result, and closing
 * detaches them. Each change to the result rebuilds the list. Selecting a row asks the manager to
 * light that component, and a right-click builds a popup from every registered
 * HighlightListContextMenuCreator. The checkbox toggles the tracker and is kept in step through
 * the manager's property events.
 */
package se.welnedex.nb.guicomponentparentstack;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.api.settings.ConvertAsProperties;
import org.openide.awt.Mnemonics;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import se.welnedex.nb.guicomponentmarker.api.DontMarkThisComponent;
import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;
import se.welnedex.nb.guicomponentmarker.api.TracerManager;
import se.welnedex.nb.guicomponentparentstack.api.HighlightListContextMenuCreator;

/**
 * Top component which displays stack of armed HighlightedComponents
 */
@ConvertAsProperties(dtd = "-//se.welnedex.nb.guicomponentparentstack//ComponentStackTrace//EN", autostore = false)
public final class ComponentStackTraceTopComponent extends TopComponent implements LookupListener, DontMarkThisComponent {

    /**
     * Singleton shared by getDefault and readProperties; it can differ from the instance the
     * window system finds by ID.
     */
    private static ComponentStackTraceTopComponent instance;
    public static final String PREFERRED_ID = "ComponentStackTraceTopComponent";
    /**
     * Row 0 holds the first HighlightedComponent in the lookup result, and each later row holds
     * the parent of the row before it.
     */
    private DefaultListModel listModel = new DefaultListModel();
    private Lookup.Result<HighlightedComponent> result;
    private TracerManager manager;
    /**
     * True only while the selection handler runs manager.lit, so that a lookup change fired during
     * that call does not rebuild the list under the selection.
     */
    private boolean ignoreUpdate;
    /**
     * Set by drag events and cleared on every press and release, so it is true only between a drag
     * and the next release.
     */
    private boolean inDrag;
    /**
     * Head of the stack from the last rebuild; during a drag the selection is pinned back to it.
     * An empty result leaves the previous value in place.
     */
    private HighlightedComponent markedComponent;
    // lights the selected component; during a drag the marked component stays selected
    private ListSelectionListener listSelectionHandler = new ListSelectionListener()
    {
        public void valueChanged(ListSelectionEvent e)
        {
            // The selection is null when fillStack clears the model, so the null check below skips
            // that event.
            HighlightedComponent item = (HighlightedComponent) stackList.getSelectedValue();
            if (item != null && manager.isTrackerEnabled())
            {
                if (!inDrag)
                {
                    ignoreUpdate = true;
                    manager.lit(item.getComponent(), item.getColor());
                    ignoreUpdate = false;
                }
                else
                {
                    // Dragging across rows would otherwise light each row passed over, so the
                    // selection returns to the head of the stack.
                    stackList.setSelectedValue(markedComponent, true);
                }
            }
        }
    };
    // ChangeListener which will synchronize our checkbox with the trackerManager
    private PropertyChangeListener trackerCheckBoxSyncronizer = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only PROP_TRACKER_ENABLED is mirrored; other property changes are ignored.
            if( evt.getPropertyName().equals( TracerManager.PROP_TRACKER_ENABLED ) ) {
                // Reads the state from the manager rather than from the event's new value.
                trackerCheckBox.setSelected( manager.isTrackerEnabled() );
            }
        }
    };
    // MouseListener enabling us to have a popup-menu on the list
    private MouseAdapter popupListener = new MouseAdapter()
    {
        // Only delivered because componentOpened also registers this adapter as a mouse-motion
        // listener.
        @Override
        public void mouseDragged(MouseEvent e)
        {
            inDrag = true;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            // Swing reports the popup trigger on press on some platforms and on release on others,
            // so both are routed through one handler. This also clears inDrag at the start of a
            // gesture.
            mouseReleased(e);
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                // locationToIndex gives -1 only for an empty list; otherwise it gives the nearest
                // row, even for a click below the last one.
                int locationOfMouse = stackList.locationToIndex(e.getPoint());
                if( locationOfMouse < 0 ) {
                    return;
                }
                // Selects the clicked row so the menu acts on it; this fires valueChanged and
                // lights that component.
                stackList.setSelectedIndex(locationOfMouse);
                HighlightedComponent selectedValue = (HighlightedComponent) stackList.getSelectedValue();
                Component comp = e.getComponent();
                // The menu is rebuilt on every trigger, so its items always match the current row;
                // creators add their items in lookup order.
                listPopupMenu.removeAll();
                for( HighlightListContextMenuCreator creator : Lookup.getDefault().lookupAll( HighlightListContextMenuCreator.class ) ) {
                    creator.appendContextMenuItem( listPopupMenu, selectedValue );
                }
                listPopupMenu.show(comp, e.getX(), e.getY());
            }
            // Cleared after every release, whether or not a popup was shown.
            inDrag = false;
        }
    };
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane1;
    private JPopupMenu listPopupMenu;
    private JList stackList;
    private JCheckBox trackerCheckBox;

    // End of variables declaration//GEN-END:variables
    public ComponentStackTraceTopComponent()
    {
        // Must run first: it creates stackList and trackerCheckBox, which the following lines use.
        initComponents();
        setName(NbBundle.getMessage(ComponentStackTraceTopComponent.class, "CTL_ComponentStackTraceTopComponent"));
        setToolTipText(NbBundle.getMessage(ComponentStackTraceTopComponent.class, "HINT_ComponentStackTraceTopComponent"));
        // add listener for selection
        stackList.addListSelectionListener(listSelectionHandler);

        // set GUI to reflect status of the TracerManager
        manager = Lookup.getDefault().lookup(TracerManager.class);
        // The window's lookup exposes the manager's lookup. If no TracerManager is registered,
        // manager is null and this line throws NullPointerException.
        associateLookup(manager.getLookup());
        // Overrides the text set in initComponents with one that passes the manager's shortcut key
        // description as a message parameter.
        trackerCheckBox.setText(NbBundle.getMessage(
                ComponentStackTraceTopComponent.class,
                "ComponentStackTraceTopComponent.trackerCheckBox.text",
                manager.getShortcutKeyDescription()));
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        listPopupMenu = new JPopupMenu();
        jScrollPane1 = new JScrollPane();
        stackList = new JList();
        trackerCheckBox = new JCheckBox();

        listPopupMenu.setName("listPopupMenu"); // NOI18N

        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        stackList.setModel(listModel);
        stackList.setCellRenderer(new TraceListCellRenderer());
        stackList.setName("stackList"); // NOI18N
        jScrollPane1.setViewportView(stackList);

        Mnemonics.setLocalizedText(trackerCheckBox, NbBundle.getMessage(ComponentStackTraceTopComponent.class, "ComponentStackTraceTopComponent.trackerCheckBox.text")); // NOI18N
        trackerCheckBox.setName("trackerCheckBox"); // NOI18N
        trackerCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                trackerCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(trackerCheckBox, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(trackerCheckBox)));
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized ComponentStackTraceTopComponent getDefault()
    {
        // Created lazily under the class lock, so concurrent callers share one instance.
        if (instance == null)
        {
            instance = new ComponentStackTraceTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the ComponentStackTraceTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized ComponentStackTraceTopComponent findInstance()
    {
        // Both failure cases, no window with this ID or a window of another type, log a warning
        // and fall back to the singleton.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null)
        {
            Logger.getLogger(ComponentStackTraceTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof ComponentStackTraceTopComponent)
        {
            return (ComponentStackTraceTopComponent) win;
        }
        Logger.getLogger(ComponentStackTraceTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    private void trackerCheckBoxActionPerformed(ActionEvent evt)
    {
        // The checkbox itself is not set here; it follows the manager through
        // trackerCheckBoxSyncronizer.
        manager.toggleTracker();
    }

    @Override
    public int getPersistenceType()
    {
        // The window system always persists this window; writeProperties stores nothing, so no
        // state beyond the window itself is kept.
        return PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened()
    {
        Logger.getLogger( ComponentStackTraceTopComponent.class.getName() ).fine( "ComponentStackTraceTopComponent.componentOpened" );
        // The listener is added before the checkbox is set, so a change arriving in between is
        // still mirrored.
        manager.addPropertyChangeListener(trackerCheckBoxSyncronizer);
        trackerCheckBox.setSelected( manager.isTrackerEnabled() );
        // A fresh result is taken on every open; it must be assigned before fillStack, which reads
        // from it.
        result = manager.getLookup().lookupResult( HighlightedComponent.class );
        result.addLookupListener(this);
        fillStack();
        // Mouse listeners are added on open and removed on close, so repeated open and close
        // cycles do not stack duplicates.
        stackList.addMouseListener(popupListener);
        stackList.addMouseMotionListener(popupListener);
    }

    @Override
    public void componentClosed()
    {
        Logger.getLogger( ComponentStackTraceTopComponent.class.getName() ).fine( "ComponentStackTraceTopComponent.componentClosed" );
        // The listener goes with the result; with result null, resultChanged ignores any event
        // still under way.
        result.removeLookupListener(this);
        // Nulling the result keeps resultChanged from touching a stale result after close.
        result = null;
        manager.removePropertyChangeListener(trackerCheckBoxSyncronizer);
        stackList.removeMouseListener(popupListener);
        stackList.removeMouseMotionListener(popupListener);
    }

    public void resultChanged(LookupEvent ev)
    {
        // Skips rebuilds while a selection is being lit and after the window has closed.
        if (!ignoreUpdate && result != null) fillStack();
    }

    private void fillStack()
    {
        // Only the first instance in the result is used; any others are ignored. Example: a result
        // holding A, whose parent is B, whose parent is null, gives the rows A then B, with
        // markedComponent set to A.
        Iterator<? extends HighlightedComponent> iterator = result.allInstances().iterator();
        listModel.clear();
        if (iterator.hasNext())
        {
      HighlightedComponent newComponent = iterator.next();
      markedComponent = newComponent;
      while (newComponent != null)
            {
                listModel.addElement(newComponent);
        newComponent = newComponent.getParent();
      }
        }
    repaint();
    }

    void writeProperties(Properties p)
    {
    }

    /**
     * Adopts this object as the singleton only if none exists yet, and returns the singleton,
     * which may be a different object from this.
     */
    Object readProperties(Properties p)
    {
        if (instance == null)
        {
            instance = this;
        }
        // readPropertiesImpl reads nothing, so restoring the window yields the same state as a new
        // one.
        instance.readPropertiesImpl(p);
        return instance;
    }

    private void readPropertiesImpl(Properties p)
    {
    }

    @Override
    protected String preferredID()
    {
        return PREFERRED_ID;
    }
}
