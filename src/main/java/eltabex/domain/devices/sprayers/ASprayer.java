/*
 * Supplies the shared part of the sprayers: a point location held as free-point geometry and a
 * reference to a spray model. The dependency methods declare the model required, limit offered
 * replacements to spray models, and build a task that repoints the reference; updates of the model
 * need no action.
 */
package eltabex.domain.devices.sprayers;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.ADevice;
import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * Base of the sprayers: a device at a point that depends on its spray model and follows it
 * when it is replaced.
 */
public abstract class ASprayer extends ADevice implements ISprayer, IFreePointDevice,
	IDirectDependent
{
	static final long serialVersionUID = 1L;

	/**
	 * Not final because the replacement task reassigns it.
	 */
	private SprayModel d_sprayModel;

	protected ASprayer(String name, SprayModel sprayModel, FreePointLoc loc)
	{
		super(name, new FreePointGeom(loc, POINT_SHAPE));
		d_sprayModel = sprayModel;
	}

	@Override
	public SprayModel getSprayModel()
	{
		return d_sprayModel;
	}

	@Override
	public FreePointLoc getLocation()
	{
		return ((FreePointGeom) getGeom()).loc;
	}

	@Override
	public void takeDepSnapshot(DepList deps)
	{
		deps.add(DLink.REQUIRED, d_sprayModel);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements)
	{
		// For any other old object the set is left as it is.
		if (old instanceof SprayModel)
			Util.removeAllNotOfType(replacements, SprayModel.class);
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject replacement)
	{
		// Only the sprayer's own current model is replaced; any other object gives a task that
		// does nothing.
		if (old != d_sprayModel)
			return EmptyTask.INSTANCE;
		return new AReplaceRefTask<SprayModel>(old, replacement)
		{
			@Override
			protected void set(SprayModel model)
			{
				d_sprayModel = model;
				// Signals the change so that observers learn of the new model.
				changedEvt();
			}
		};
	}

	@Override
	public Task taskUpdateDep(IPyroObject dep, Collection<Object> events)
	{
		return EmptyTask.INSTANCE;
	}
}
