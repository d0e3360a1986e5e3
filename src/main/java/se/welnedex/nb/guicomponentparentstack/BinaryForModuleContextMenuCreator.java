/*
 * Adds a context-menu item that names the binary holding the class of the selected row's
 * component. It is registered as a service so that the stack list's popup picks it up through the
 * default lookup.
 */
package se.welnedex.nb.guicomponentparentstack;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.util.lookup.ServiceProvider;

import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;
import se.welnedex.nb.guicomponentmarker.api.MarkerUtilities;
import se.welnedex.nb.guicomponentparentstack.api.HighlightListContextMenuCreator;

/**
 * Implementation of {@link HighlightListContextMenuCreator}
 */
@ServiceProvider(service = HighlightListContextMenuCreator.class)
public class BinaryForModuleContextMenuCreator implements HighlightListContextMenuCreator {

	public void appendContextMenuItem( JPopupMenu contextMenu, HighlightedComponent row )
	{
		// Any exception, including one from a null row, leaves the menu without this item and does
		// not stop the other creators.
		try
		{
			String module = MarkerUtilities.findBinaryFor( row.getComponent().getClass() );
			contextMenu.add( new JMenuItem( "Binary: "+module ) );
		}
		catch( Exception ignore ) {
		}
	}
}
