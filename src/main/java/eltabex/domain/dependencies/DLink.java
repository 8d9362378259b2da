package eltabex.domain.dependencies;

/**
 * How strongly an object depends on an object it references.
 */
public enum DLink {
    /** The reference may simply be dropped when the referenced object goes away. */
    WEAK,
    /** The referencing object goes away with the referenced one. */
    STRONG,
    /** The reference must always point at some object; it can only be redirected. */
    REQUIRED;
}
