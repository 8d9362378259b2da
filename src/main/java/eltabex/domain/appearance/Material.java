package eltabex.domain.appearance;

import java.util.Objects;

import eltabex.domain.NamedPyroObject;

import thunderheadeng.scene3d.geom.IMatAttrs;
import thunderheadeng.scene3d.geom.IMaterial;
import thunderheadeng.scene3d.geom.MatAttrs;
import thunderheadeng.scene3d.geom.MatUtil;
import thunderheadeng.units.UnitDouble;

/**
 * An appearance that surfaces are drawn with: a color or a texture image, and the size in
 * the model that one copy of the texture covers.
 */
public class Material extends NamedPyroObject implements IMaterial {

    static final long serialVersionUID = 1L;

    private MatAttrs d_attrs;
    private UnitDouble d_width;
    private UnitDouble d_height;

    /**
     * @param width the width in the model of one copy of the texture
     * @param height its height
     */
    public Material(String name, MatAttrs attrs, UnitDouble width, UnitDouble height) {
        super(name);
        d_attrs = attrs;
        d_width = width;
        d_height = height;
    }

    public IMatAttrs getAttributes() {
        return d_attrs;
    }

    public UnitDouble getWidth() {
        return d_width;
    }

    public UnitDouble getHeight() {
        return d_height;
    }

    /**
     * Whether <code>other</code> looks the same, whatever its name.
     */
    public boolean pseudoEquals(Material other) {
        return other != null && MatUtil.pseudoEquals(d_attrs, other.d_attrs)
            && Objects.equals(d_width, other.d_width) && Objects.equals(d_height, other.d_height);
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && pseudoEquals((Material) obj);
    }

    public Object clone() {
        Material copy = (Material) super.clone();
        copy.d_attrs = d_attrs.clone();
        return copy;
    }
}
