package se.welnedex.nb.guicomponentparentstack.api;

import javax.swing.JPopupMenu;

import se.welnedex.nb.guicomponentmarker.api.HighlightedComponent;

/**
 * Implementations are looked up on each popup and may add menu items for the clicked row.
 */
public interface HighlightListContextMenuCreator {

    /**
     * Add a contextmenu-item for this column in this row
     * 
     * @param contextMenu
     * @param row
     */
    public void appendContextMenuItem( JPopupMenu contextMenu, HighlightedComponent row );
}
