package eltabex.domain.variant;

/**
 * The property is left at FDS's default.
 */
public class DefaultProfile extends AProfile {

    static final long serialVersionUID = 1L;

    public DefaultProfile(String name) {
        super(name);
    }

    public Variant getDefault() {
        return new Variant(Variant.Type.DEFAULT, null);
    }
}
