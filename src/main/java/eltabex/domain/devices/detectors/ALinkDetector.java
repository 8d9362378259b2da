package eltabex.domain.devices.detectors;

import java.util.Collection;
import java.util.Set;

import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.devices.FreePointGeom;
import eltabex.domain.devices.IDeviceModel;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FreePointLoc;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.util.Util;

import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.Task;

/**
 * Base of the detectors that stand free in space and trip as their link model says.  The
 * model is shared with other detectors; the detector depends on it and follows it when it is
 * replaced.
 *
 * @param <M> the type of the link model
 */
public abstract class ALinkDetector<M extends IDeviceModel> extends ADetector
	implements IFreePointDevice, IDirectDependent
{
	static final long serialVersionUID = 1L;

	private final Class<M> d_modelType;
	private M d_model;

	protected ALinkDetector(String name, Class<M> modelType, M model, FreePointLoc loc)
	{
		super(name, new FreePointGeom(loc, POINT_SHAPE));
		d_modelType = modelType;
		d_model = model;
	}

	public M getModel()
	{
		return d_model;
	}

	@Override
	public FreePointLoc getLocation()
	{
		return ((FreePointGeom) getGeom()).loc;
	}

	@Override
	public void takeDepSnapshot(DepList deps)
	{
		deps.add(DLink.REQUIRED, d_model);
	}

	@Override
	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements)
	{
		Util.removeAllNotOfType(replacements, d_modelType);
	}

	@Override
	public Task taskReplaceDep(IPyroObject old, IPyroObject replacement)
	{
		if (old != d_model)
			return EmptyTask.INSTANCE;
		return new AReplaceRefTask<M>(old, replacement)
		{
			@Override
			protected void set(M model)
			{
				d_model = model;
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
