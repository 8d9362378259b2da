package eltabex.domain;

import java.util.Comparator;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;

/**
 * A floor of the building: the level of its top face (elevation), the height of its walls
 * above that, the thickness of the slab below, and a background image (a floor plan).
 */
public class Floor extends NamedPyroObject {

    static final long serialVersionUID = 1L;

    /**
     * Orders floors from the lowest up.
     */
    public static class CompareLevel implements Comparator<Floor> {
        public int compare(Floor a, Floor b) {
            return a.getElevation().compareTo(b.getElevation());
        }
    }

    private UnitDouble d_elevation = new UnitDouble(0.0, SI.METER);
    private UnitDouble d_wallHeight = new UnitDouble(3.0, SI.METER);
    private UnitDouble d_slabThickness = new UnitDouble(0.2, SI.METER);
    private ModelImage d_bgImage;

    public Floor(String name) {
        super(name);
    }

    public UnitDouble getElevation() {
        return d_elevation;
    }

    public UnitDouble getWallHeight() {
        return d_wallHeight;
    }

    public UnitDouble getSlabThickness() {
        return d_slabThickness;
    }

    /** The level of the bottom of the slab. */
    public UnitDouble getSlabBottom() {
        return d_elevation.sub(d_slabThickness);
    }

    /** The level of the top of the walls. */
    public UnitDouble getCeilingLoc() {
        return d_elevation.add(d_wallHeight);
    }

    public void setLevels(UnitDouble elevation, UnitDouble wallHeight, UnitDouble slabThickness) {
        d_elevation = elevation;
        d_wallHeight = wallHeight;
        d_slabThickness = slabThickness;
        changedEvt();
    }

    /** The background image, or null. */
    public ModelImage getBgImage() {
        return d_bgImage;
    }

    public void setBgImage(ModelImage image) {
        d_bgImage = image;
        changedEvt();
    }
}
