package eltabex.mv.displays;

import java.util.Collection;

import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.util.Events;

/**
 * Keeps the displays of one kind of object in a scene in step with the model.
 */
public interface IPyroDisplayMgr {
	/** @return the scene the displays are in, or null */
	ModelScene getScene();

	/** Adds displays for all the model's objects of this manager's kind. */
	void addAll();

	void removeAll();

	void processEvents(Events events, EventResult result);

	/** @return the display of <code>obj</code>, or null if it has none here */
	Object3D getDisplay(Object obj);

	/** Rebuilds the displays of those of <code>objs</code> that have one. */
	void updateDisplays(Collection<?> objs);

	void removeDisplays(Collection<?> objs);

	/** Takes the displays of <code>objs</code> out of the scene, keeping them. */
	void removeFromScene(Collection<?> objs);

	/** Puts the displays taken out by {@link #removeFromScene(Collection)} back. */
	void addToScene(Collection<?> objs);
}
