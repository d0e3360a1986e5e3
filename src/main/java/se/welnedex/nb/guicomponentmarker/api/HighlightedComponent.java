/*
 * Wraps a component and each of its ancestors, up to the first TopComponent, in a chain linked
 * through parent. Each link takes the next color in order from a shared color iterator.
 */
package se.welnedex.nb.guicomponentmarker.api;

import java.awt.Color;
import java.awt.Component;
import java.util.ListIterator;
import java.util.Random;

import org.openide.windows.TopComponent;

public class HighlightedComponent {
    private static final Random random = new Random();

    private final Color color;
    private final Component component;
    private HighlightedComponent parent;

    public  static HighlightedComponent create(final Component component, final ListIterator<Color> colorStack) {
        if (component == null) {
            return null;
        }

        Color color;
        // When the iterator runs out, a random opaque color is made and inserted behind the
        // cursor. This walk therefore does not reuse it, but a later iterator over the same list
        // will.
        if (!colorStack.hasNext()) {
            color = new Color(random.nextInt());
            colorStack.add(color);
        } else {
            color = colorStack.next();
        }
        HighlightedComponent highlight = new HighlightedComponent(component, color);

        // The recursion ends at a TopComponent, or where getParent is null, since create returns
        // null for a null component.
        if (!(component instanceof TopComponent)) {
            highlight.setParent(create(component.getParent(), colorStack));
        }
        return highlight;
    }

    private HighlightedComponent(final Component component, final Color color) {
        this.color = color;
        this.component = component;
    }

    public Color getColor() {
        return color;
    }

    public Component getComponent() {
        return component;
    }

    public HighlightedComponent getParent() {
        return parent;
    }

    private void setParent(HighlightedComponent parent) {
        this.parent = parent;
    }

}
