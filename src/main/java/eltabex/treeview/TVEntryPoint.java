package eltabex.treeview;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import eltabex.EltaBex;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Composite;
import eltabex.domain.Hierarchy;
import eltabex.domain.INamed;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.util.Util;

import thunderheadeng.scene3d.geom.IDisplayableGeomSrc;
import thunderheadeng.util.AUndoableTask;
import thunderheadeng.util.Task;

/**
 * How one kind of node shows and behaves in the navigation tree: its name, icon and font,
 * its place (parent and children), and what the user may do with it there (rename, delete,
 * paste into it, drop onto it). The entry point of a class is found with
 * {@link TVEntryPoints#ep(Object)}; this base serves model objects and groups in general.
 *
 * @param <T> the kind of node
 */
public class TVEntryPoint<T> {
    private static final Font s_plain = treeFont();
    protected static final Font s_bold = s_plain.deriveFont(Font.BOLD);

    /** The classes whose changes show in the nodes of the objects that reference them. */
    private static final Set<Class<?>> s_refUpdateTypes = new HashSet<Class<?>>();

    private final Icon d_icon;
    private final String d_categoryName;

    public TVEntryPoint(String categoryName) {
        this(null, categoryName);
    }

    /**
     * @param icon icon of the nodes, or null for the tree's default
     * @param categoryName what the user calls this kind of node ("Surface", "Group", ...)
     */
    public TVEntryPoint(Icon icon, String categoryName) {
        d_icon = icon;
        d_categoryName = categoryName;
    }

    private static Font treeFont() {
        Font f = UIManager.getFont("Tree.font");
        return (f != null) ? f : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    /**
     * Declares that objects of these classes are drawn in the nodes of the objects that
     * reference them (a surface's color in its obstructions' icons): a change of one of them
     * repaints the tree.
     */
    public static void registerReferencedUpdateTypes(Class<?>... types) {
        synchronized (s_refUpdateTypes) {
            Collections.addAll(s_refUpdateTypes, types);
        }
    }

    /**
     * @return whether a change of an object of class <code>cls</code> shows in other nodes
     */
    public static boolean isReferencedUpdateType(Class<?> cls) {
        synchronized (s_refUpdateTypes) {
            for (Class<?> c : s_refUpdateTypes) {
                if (c.isAssignableFrom(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getCategoryName() {
        return d_categoryName;
    }

    /**
     * @return the node's name, as it is edited when the node is renamed
     */
    public String getName(T obj) {
        return (obj instanceof INamed) ? ((INamed) obj).getName() : getCategoryName();
    }

    /**
     * @return the node's text in the tree
     */
    public String getDisplayName(T obj) {
        return getName(obj);
    }

    /**
     * @return the node's icon and the icon of the node when hidden (either may be null), or
     * null for the tree's default icons
     */
    public Icon[] getIcons(PyroMod md, T obj) {
        return (d_icon == null) ? null : new Icon[] { d_icon, null };
    }

    public Font getBaseFont(PyroMod md, T obj) {
        return s_plain;
    }

    /**
     * @return whether the object is shown in the model views (hidden ones are greyed out)
     */
    public boolean isVisible(PyroMod md, T obj) {
        return !(obj instanceof IDisplayableGeomSrc) || ((IDisplayableGeomSrc) obj).isVisible();
    }

    public boolean objectInModel(PyroMod md, T obj) {
        return (obj instanceof IPyroObject) && ((IPyroObject) obj).getDomain() == md;
    }

    /**
     * @return whether the object has a node in the tree of <code>md</code>: it is in the model
     * and among the children of a parent that has a node
     */
    public boolean showInTree(PyroMod md, T obj) {
        if (!objectInModel(md, obj)) {
            return false;
        }
        Object parent = getTreeviewParent(md, obj);
        if (parent == null) {
            return false;
        }
        TVEntryPoint<Object> pep = TVEntryPoints.ep(parent);
        if (!(parent instanceof Composite)) {
            // the root and the other nodes that are no group show some of their members only
            boolean shown = false;
            for (Object child : pep.getTreeviewChildren(md, parent)) {
                shown |= (child == obj);
            }
            if (!shown) {
                return false;
            }
        }
        return parent == md || pep.showInTree(md, parent);
    }

    public boolean isLeaf(PyroMod md, T obj) {
        return !(obj instanceof Composite);
    }

    public Object getTreeviewParent(PyroMod md, T obj) {
        return (obj instanceof IPyroObject) ? ((IPyroObject) obj).getParent() : null;
    }

    public Collection<?> getTreeviewChildren(PyroMod md, T obj) {
        if (!(obj instanceof Composite)) {
            return Collections.emptyList();
        }
        return new ArrayList<IPyroObject>(((Composite<?>) obj).getMembers());
    }

    /**
     * @return the group that holds objects of this kind in <code>md</code>: the model's own
     * list of them, for an object not (yet) in the model
     */
    public Object getCategoryRoot(PyroMod md, T obj) {
        IPyroObject po = (IPyroObject) obj;
        if (po.getDomain() == md) {
            return Hierarchy.getCategoryRoot(po);
        }
        for (IPyroObject m : md.getMembers()) {
            if ((m instanceof Composite) && ((Composite<?>) m).accept(po)) {
                return m;
            }
        }
        return null;
    }

    /**
     * @return whether other objects may reference the object (and so be selected by it)
     */
    public boolean mayBeReferenced(PyroMod md, T obj) {
        return (obj instanceof IPyroObject) && !(obj instanceof Composite);
    }

    public boolean canRename(PyroMod md, T obj) {
        return obj instanceof INamed;
    }

    /**
     * Renames the object as an undoable task; for objects known by their name, a name that
     * another object of the kind has is refused with a message.
     */
    public void setName(PyroMod md, T obj, String name) {
        final INamed named = (INamed) obj;
        final String oldName = named.getName();
        final String newName = name;
        if (newName.equals(oldName)) {
            return;
        }
        if (Util.isKeyedByName(md, named) && md.getNames(named).isRegistered(newName)) {
            JOptionPane.showMessageDialog(EltaBex.getApp().getActiveFrame(),
                String.format(Intl.intl("The name %s is already in use."), newName),
                Intl.intl("Rename"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        md.getTaskManager().exec(new AUndoableTask() {
            @Override
            public void run() {
                named.setName(newName);
            }

            @Override
            public void undo() {
                named.setName(oldName);
            }
        }, String.format(Intl.intl("Rename %s"), getCategoryName()));
    }

    /**
     * @return whether the object may be put into <code>target</code> (a node of this kind)
     */
    public boolean isContainer(PyroMod md, T target, Object obj) {
        return false;
    }

    /**
     * @return whether <code>obj</code>, a child of <code>target</code>, may be deleted
     */
    public boolean canDelete(PyroMod md, T target, Object obj) {
        return false;
    }

    /**
     * @return the object in the model that <code>obj</code>, put into <code>target</code>,
     * would clash with (by name), or null
     */
    public Object getConflict(PyroMod md, T target, Object obj) {
        return null;
    }

    /**
     * @return whether two objects that clash in <code>target</code> are the same in all but
     * identity
     */
    public boolean isEquivalent(PyroMod md, T target, Object lhs, Object rhs) {
        return lhs.equals(rhs);
    }

    /**
     * @param conflict what <code>objs</code> clashes with (see {@link #getConflict}), or null
     * @param ds dependencies of the conflicting object, for overwriting it
     * @return the task that puts <code>objs</code> into <code>target</code>, or null if a node
     * of this kind takes nothing
     */
    public Task paste(PyroMod md, T target, Object objs, Object conflict, ConflictResolution cr, DepSnapshot ds) {
        return null;
    }

    /**
     * @param drag the common parent of the dragged objects
     * @return whether the dragged objects may be dropped into <code>target</code>
     */
    public boolean canDrop(PyroMod md, T target, Set<?> selection, Object drag) {
        return false;
    }

    /**
     * Moves the dragged objects into <code>target</code> at <code>index</code>. A node of this
     * kind takes no drops ({@link #canDrop} is false), so there is nothing to move.
     */
    public void drop(PyroMod md, T target, int index, Collection<?> dragged) {
    }
}
