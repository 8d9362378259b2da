package eltabex.treeview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import eltabex.EltaBexSelectionModel;
import eltabex.PyroMod;
import eltabex.domain.IPyroObject;

import thunderheadeng.util.Events;
import thunderheadeng.util.IdentityHashSet;

/**
 * Keeps the selection of the navigation tree and the selection of the model as one: a node
 * the user selects in the tree is selected in the model, and the tree shows the model's
 * selection after every change of the model. While the handler is locked, neither side
 * follows the other, so that one's change does not come back to it.
 */
public class PyroTreeSelectionHandler implements TreeSelectionListener {
    private final PyroMod d_mediator;
    private final TreeSelectionModel d_treeSel;
    private final PyroTreeModel d_model;
    private boolean d_locked;

    public PyroTreeSelectionHandler(PyroMod mediator, TreeSelectionModel treeSel, PyroTreeModel model) {
        d_mediator = mediator;
        d_treeSel = treeSel;
        d_model = model;
        treeSel.addTreeSelectionListener(this);
        showModelSelection();
    }

    /**
     * @return true if the handler was unlocked and is now locked by the caller
     */
    public boolean lock() {
        if (d_locked) {
            return false;
        }
        d_locked = true;
        return true;
    }

    public void unlock() {
        d_locked = false;
    }

    /**
     * Before the tree hears of <code>events</code>: the nodes of objects that left the model
     * leave the tree's selection.
     */
    public void preUpdate(Events events) {
        Set<IPyroObject> removed = events.getEvents(IPyroObject.class).getRemovedObjs();
        TreePath[] paths = d_treeSel.getSelectionPaths();
        if (removed.isEmpty() || paths == null || !lock()) {
            return;
        }
        IdentityHashSet<Object> gone = new IdentityHashSet<Object>(removed);
        for (TreePath p : paths) {
            if (gone.contains(p.getLastPathComponent())) {
                d_treeSel.removeSelectionPath(p);
            }
        }
        unlock();
    }

    /**
     * After the tree has heard of <code>events</code>: the tree shows the model's selection.
     */
    public void update(Events events) {
        if (lock()) {
            showModelSelection();
            unlock();
        }
    }

    private void showModelSelection() {
        List<TreePath> paths = new ArrayList<TreePath>();
        for (Object o : d_mediator.getSelectionModel().getSelection()) {
            TreePath p = d_model.pathForObject(o);
            if (p != null) {
                paths.add(p);
            }
        }
        TreePath[] cur = d_treeSel.getSelectionPaths();
        if (cur == null) {
            cur = new TreePath[0];
        }
        if (!sameNodes(cur, paths)) {
            d_treeSel.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        }
    }

    private static boolean sameNodes(TreePath[] cur, List<TreePath> paths) {
        if (cur.length != paths.size()) {
            return false;
        }
        IdentityHashSet<Object> nodes = new IdentityHashSet<Object>();
        for (TreePath p : cur) {
            nodes.add(p.getLastPathComponent());
        }
        for (TreePath p : paths) {
            if (!nodes.contains(p.getLastPathComponent())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The user changed the tree's selection: the model's selection follows.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (!lock()) {
            return;
        }
        EltaBexSelectionModel sel = d_mediator.getSelectionModel();
        d_mediator.pauseUpdates();
        try {
            for (TreePath p : e.getPaths()) {
                Object node = p.getLastPathComponent();
                if (e.isAddedPath(p)) {
                    sel.select(node);
                } else if (!d_treeSel.isPathSelected(p)) {
                    sel.deselectAll(Collections.singleton(node));
                }
            }
        } finally {
            d_mediator.resumeUpdates();
            unlock();
        }
    }
}
