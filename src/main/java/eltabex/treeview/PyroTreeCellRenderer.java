/*
 * Draws each tree node from its entry point: display name, icon, font, and a greyed look when the
 * object is hidden in the model views. A value without an entry point is drawn as the base
 * renderer would draw it. From construction on, the renderer also observes the mediator's events.
 * It repaints the whole tree when a changed object's type is one whose changes show in other
 * nodes.
 */
package eltabex.treeview;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import eltabex.PyroMod;

import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

/**
 * Draws a node of the navigation tree with the name, icon and font its entry point gives;
 * objects hidden in the model views are greyed out. A change of an object that other nodes
 * draw (see {@link TVEntryPoint#registerReferencedUpdateTypes}) repaints the tree.
 */
public class PyroTreeCellRenderer extends DefaultTreeCellRenderer implements IEventObserver {
    private final JTree d_tree;
    private final PyroMod d_mediator;

    public PyroTreeCellRenderer(JTree tree, PyroMod mediator) {
        d_tree = tree;
        d_mediator = mediator;
        mediator.getEvents().addObserver(this);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
        boolean leaf, int row, boolean hasFocus) {
        TVEntryPoint<Object> ep = TVEntryPoints.ep(value);
        if (ep == null) {
            return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        }
        // Sets the text, colours and default icon from the display name. The result is ignored
        // because this renderer is itself the component returned.
        super.getTreeCellRendererComponent(tree, ep.getDisplayName(value), sel, expanded, leaf, row, hasFocus);
        boolean visible = ep.isVisible(d_mediator, value);
        Icon[] icons = ep.getIcons(d_mediator, value);
        if (icons != null && icons[0] != null) {
            Icon icon = icons[0];
            if (!visible) {
                // For a hidden node, uses the entry point's second icon if one is given, and
                // otherwise the look and feel's disabled form of the first.
                icon = (icons.length > 1 && icons[1] != null) ? icons[1]
                    : UIManager.getLookAndFeel().getDisabledIcon(tree, icon);
            }
            setIcon(icon);
        }
        // Set on every call, since this one component draws every row in turn.
        setFont(ep.getBaseFont(d_mediator, value));
        // A selected hidden node keeps the selection colours the base call gave it.
        if (!visible && !sel) {
            setForeground(UIManager.getColor("Label.disabledForeground"));
        }
        return this;
    }

    public void update(Events events) {
        for (EventChannel ec : events.getAffectedChannels(Object.class)) {
            if (TVEntryPoint.isReferencedUpdateType(ec.getObjectType())) {
                d_tree.repaint();
                // One repaint covers every channel, so the loop stops at the first match.
                return;
            }
        }
    }
}
