package eltabex.domain.variant;

import java.io.Serializable;

/**
 * One of the kinds of value a {@link VariantProfile} offers for a property, named for the user.
 */
public abstract class AProfile implements Serializable {

    static final long serialVersionUID = 1L;

    private final String d_name;

    protected AProfile(String name) {
        d_name = name;
    }

    /**
     * The value a property of this kind starts with.
     */
    public abstract Variant getDefault();

    public String toString() {
        return d_name;
    }
}
