package eltabex.domain;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FDS parameters that the user gives by hand for an object (name and value as written in the
 * FDS file), for parameters that EltaBex does not edit itself.  Objects of this class do not
 * change.
 */
public class CustomFDSProps implements Serializable {

    static final long serialVersionUID = 1L;

    public static final CustomFDSProps EMPTY = new CustomFDSProps(Collections.<String, String>emptyMap());

    private final Map<String, String> d_props;

    private CustomFDSProps(Map<String, String> props) {
        d_props = Collections.unmodifiableMap(new LinkedHashMap<String, String>(props));
    }

    public static CustomFDSProps get(Map<String, String> props) {
        return props.isEmpty() ? EMPTY : new CustomFDSProps(props);
    }

    /**
     * The parameters of both; where both give a parameter, <code>first</code>'s value is kept.
     */
    public static CustomFDSProps union(CustomFDSProps first, CustomFDSProps second) {
        Map<String, String> props = new LinkedHashMap<String, String>(second.d_props);
        props.putAll(first.d_props);
        return get(props);
    }

    /**
     * The parameters, by name, in the order they were given.
     */
    public Map<String, String> getProps() {
        return d_props;
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomFDSProps && d_props.equals(((CustomFDSProps) obj).d_props);
    }

    public int hashCode() {
        return d_props.hashCode();
    }
}
