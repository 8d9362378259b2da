package eltabex.domain.variant;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The kinds of value a property may take, in the order an editor offers them; the first gives
 * the property's starting value.
 */
public class VariantProfile implements Serializable {

    static final long serialVersionUID = 1L;

    private final AProfile[] d_profiles;

    public VariantProfile(AProfile... profiles) {
        d_profiles = profiles.clone();
    }

    public List<AProfile> getProfiles() {
        return Arrays.asList(d_profiles);
    }

    public Variant getDefault() {
        return d_profiles[0].getDefault();
    }
}
