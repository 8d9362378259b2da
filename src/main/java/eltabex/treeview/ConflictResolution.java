package eltabex.treeview;

/**
 * What to do when an object pasted into a group clashes (by name) with one already there.
 */
public enum ConflictResolution {
    /** The pasted object takes the place of the existing one, and of its references. */
    OVERWRITE_EXISTING,
    /** Both stay: the pasted object gets a free name. */
    RENAME_NEW
}
