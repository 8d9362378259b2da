package eltabex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import eltabex.domain.boundcond.surf.SurfaceManager;

/**
 * Model objects read from elsewhere (an imported building model), standing on their own
 * until they are put into a model: the surfaces they use, with the predefined ones, and the
 * geometry objects.
 */
public class Serialized implements Serializable {

    static final long serialVersionUID = 1L;

    public final SurfaceManager surfmgr;

    public final List<IPyroObject> obstructions = new ArrayList<IPyroObject>();

    public Serialized() {
        surfmgr = new SurfaceManager();
        surfmgr.addPredefined();
    }
}
