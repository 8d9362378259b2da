package eltabex.domain;

import java.io.Serializable;

import thunderheadeng.geometry.objs.BGImageXform;
import thunderheadeng.image.Image;

/**
 * A background image placed in the model (on a floor), drawn with some transparency.
 */
public class ModelImage implements Serializable {

    static final long serialVersionUID = 1L;

    private final Image d_image;
    private final BGImageXform d_xform;
    private final double d_opacity;

    /**
     * @param xform places the image's pixels in the model
     * @param opacity 0 (clear) to 1 (opaque)
     */
    public ModelImage(Image image, BGImageXform xform, double opacity) {
        d_image = image;
        d_xform = xform;
        d_opacity = opacity;
    }

    public Image getImage() {
        return d_image;
    }

    public BGImageXform getLWTransform() {
        return d_xform;
    }

    public double getOpacity() {
        return d_opacity;
    }
}
