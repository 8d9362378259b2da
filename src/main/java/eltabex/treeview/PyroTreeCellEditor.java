/*
 * Lets the user rename a tree node in place, but only where the node's entry point allows it. The
 * text field starts with the node's plain name. The node itself is kept in d_node, so that
 * determineOffset, which the base class calls while building the editor, can put the entry point's
 * icon beside the field.
 */
package eltabex.treeview;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;

import eltabex.PyroMod;

/**
 * Edits the name of a node in the navigation tree, for the nodes whose entry point allows a
 * rename. The new name reaches the model through the tree model
 * ({@link PyroTreeModel#valueForPathChanged}).
 */
public class PyroTreeCellEditor extends DefaultTreeCellEditor {
    private final PyroMod d_mediator;
    /**
     * Set by each getTreeCellEditorComponent call. determineOffset is handed the name string as
     * its value, so it needs this to reach the node.
     */
    private Object d_node;

    public PyroTreeCellEditor(PyroMod mediator, JTree tree, PyroTreeCellRenderer renderer) {
        super(tree, renderer);
        d_mediator = mediator;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (!super.isCellEditable(e) || lastPath == null) {
            return false;
        }
        Object node = lastPath.getLastPathComponent();
        TVEntryPoint<Object> ep = TVEntryPoints.ep(node);
        // A node without an entry point is never editable.
        return ep != null && ep.canRename(d_mediator, node);
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
        boolean leaf, int row) {
        d_node = value;
        // Passes getName rather than getDisplayName, because the field must hold the name as it is
        // edited.
        return super.getTreeCellEditorComponent(tree, TVEntryPoints.ep(value).getName(value), isSelected,
            expanded, leaf, row);
    }

    @Override
    protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
        int row) {
        super.determineOffset(tree, value, isSelected, expanded, leaf, row);
        Icon[] icons = TVEntryPoints.ep(d_node).getIcons(d_mediator, d_node);
        if (icons != null && icons[0] != null) {
            // Replaces the base class's icon choice. For example, a 4-pixel gap and a 16-pixel
            // icon give an offset of 20.
            editingIcon = icons[0];
            offset = renderer.getIconTextGap() + editingIcon.getIconWidth();
        }
    }
}
