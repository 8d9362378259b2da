package eltabex.domain.geom;

import java.awt.Color;
import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.Grid;
import eltabex.domain.IPyroObject;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.particle.Particle;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.IFDSObjProps;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.geom.Geometry;
import eltabex.util.Util;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.objs.AABoxGeom;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.Point;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Task;
import thunderheadeng.util.theUtil;

/**
 * Particles put into the flow at the start of the simulation or periodically (an FDS 'INIT' with
 * PART_ID): in a box, or at a single point.
 */
public class PartCloud extends AFDSObject {
	static final long serialVersionUID = 1L;

	private static final Color DEF_COLOR = new Color(0, 128, 255, 80);

	/** How many particles a cloud holds. */
	public interface IDropletCount extends Serializable {
		/** The number of particles put into <code>cloud</code> at each insertion. */
		public int getNumDrops(PartCloud cloud);
	}

	/** A fixed number of particles for the whole cloud (N_PARTICLES). */
	public static class ConstDropletCount implements IDropletCount {
		static final long serialVersionUID = 1L;

		public final int count;

		public ConstDropletCount(int count) {
			this.count = count;
		}

		public int getNumDrops(PartCloud cloud) {
			return count;
		}

		public boolean equals(Object o) {
			return o instanceof ConstDropletCount && ((ConstDropletCount)o).count == count;
		}

		public int hashCode() {
			return count;
		}
	}

	/**
	 * A number of particles in each mesh cell of the cloud (N_PARTICLES_PER_CELL), placed at the
	 * cell centers or at random in the cells.
	 */
	public static class PerCellCount implements IDropletCount {
		static final long serialVersionUID = 1L;

		public final int partPerCell;
		public final boolean cellCentered;

		public PerCellCount(int partPerCell, boolean cellCentered) {
			this.partPerCell = partPerCell;
			this.cellCentered = cellCentered;
		}

		/** The particles per cell times the cells of the model's enabled meshes whose centers lie in the cloud. */
		public int getNumDrops(PartCloud cloud) {
			PyroMod model = cloud.getDomain();
			if (model == null) return partPerCell;
			AABox box = cloud.getBounds();
			double[] lo = { box.getMinX(), box.getMinY(), box.getMinZ() };
			double[] hi = { box.getMaxX(), box.getMaxY(), box.getMaxZ() };
			int cells = 0;
			for (Grid grid : model.getGridManager().flatten()) {
				if (!grid.isEnabled()) continue;
				double[][] lines = FDSRasterization.getLinePositions(grid);
				int n = 1;
				for (int axis = 0; axis < 3; axis++) {
					int c = 0;
					for (int i = 0; i + 1 < lines[axis].length; i++) {
						double mid = (lines[axis][i] + lines[axis][i + 1]) * 0.5;
						if (mid >= lo[axis] && mid <= hi[axis]) c++;
					}
					n *= c;
				}
				cells += n;
			}
			return cells * partPerCell;
		}

		public boolean equals(Object o) {
			return o instanceof PerCellCount && ((PerCellCount)o).partPerCell == partPerCell
				&& ((PerCellCount)o).cellCentered == cellCentered;
		}

		public int hashCode() {
			return partPerCell * 2 + (cellCentered ? 1 : 0);
		}
	}

	/** When particles are put into the cloud. */
	public interface IInsertion extends Serializable {
	}

	/** Once, at the start, with a mass per volume of the cloud (MASS_PER_VOLUME). */
	public static class InsertOnce implements IInsertion {
		static final long serialVersionUID = 1L;

		public final UnitDouble massPerVolume;

		public InsertOnce(UnitDouble massPerVolume) {
			this.massPerVolume = massPerVolume;
		}

		public boolean equals(Object o) {
			return o instanceof InsertOnce && theUtil.equal(((InsertOnce)o).massPerVolume, massPerVolume);
		}

		public int hashCode() {
			return massPerVolume == null ? 0 : massPerVolume.hashCode();
		}
	}

	/** Every <code>dt</code> (DT_INSERT), at a mass rate (MASS_PER_TIME), while the cloud's input is on. */
	public static class InsertPeriodically implements IInsertion {
		static final long serialVersionUID = 1L;

		public final UnitDouble dt;
		public final UnitDouble massPerTime;

		public InsertPeriodically(UnitDouble dt, UnitDouble massPerTime) {
			this.dt = dt;
			this.massPerTime = massPerTime;
		}

		public boolean equals(Object o) {
			return o instanceof InsertPeriodically && theUtil.equal(((InsertPeriodically)o).dt, dt)
				&& theUtil.equal(((InsertPeriodically)o).massPerTime, massPerTime);
		}

		public int hashCode() {
			return (dt == null ? 0 : dt.hashCode()) * 31 + (massPerTime == null ? 0 : massPerTime.hashCode());
		}
	}

	private IGeom d_geom;
	private Particle d_particle;
	private IInsertion d_insertion;
	private IDropletCount d_initDrops;

	/** A cloud with the default settings, of no particle, in an empty box at the origin. */
	public PartCloud() {
		this(Intl.intl("Particle Cloud"), null, new AABoxGeom(new Point3d(), new Point3d(), 0));
	}

	/**
	 * @param geom an {@link AABoxGeom} for a cloud, a {@link Point} for a single injection point
	 */
	public PartCloud(String name, Particle particle, IGeom geom) {
		super(name);
		d_geom = Geometry.finalize(geom, true);
		d_particle = particle;
		d_insertion = new InsertOnce(new UnitDouble(1.0, SI.KILOGRAM.divide(SI.METER.pow(3))));
		d_initDrops = new ConstDropletCount(10);
	}

	public void getCustomFDSTypes(Collection<String> types) {
		types.add("INIT");
	}

	public boolean isControllable() {
		return true;
	}

	/** Clouds are not made into blocks. */
	public IFDSObjProps getFragGenerator() {
		return null;
	}

	public Particle getParticle() {
		return d_particle;
	}

	public void setParticle(Particle particle) {
		if (particle == d_particle) return;
		d_particle = particle;
		changedEvt();
	}

	public IInsertion getInsertion() {
		return d_insertion;
	}

	public void setInsertion(IInsertion insertion) {
		if (theUtil.equal(insertion, d_insertion)) return;
		d_insertion = insertion;
		changedEvt();
	}

	public IDropletCount getInitDrops() {
		return d_initDrops;
	}

	public void setInitDrops(IDropletCount drops) {
		if (theUtil.equal(drops, d_initDrops)) return;
		d_initDrops = drops;
		changedEvt();
	}

	public IGeom getGeom() {
		return d_geom;
	}

	/** Only boxes and points are taken. */
	public void setGeom(IGeom geom, boolean finalize) {
		IGeom newGeom = Geometry.finalize(geom, finalize);
		if (newGeom == d_geom || !(newGeom instanceof AABoxGeom || newGeom instanceof Point)) return;
		d_geom = newGeom;
		changedEvt();
	}

	public DisplayGeom getDisplayGeom(IDisplayProps props) {
		Color color = getColors()[0];
		if (color == null) color = DEF_COLOR;
		if (d_geom instanceof Point)
			return new DisplayGeom(d_geom, new IPrimProps.Vertex(color, 6.0));
		return new DisplayGeom(d_geom, new IPrimProps.Face(color, null, 0));
	}

	// DEPENDENCIES

	public void takeDepSnapshot(DepList deps) {
		super.takeDepSnapshot(deps);
		deps.add(DLink.WEAK, d_particle);
	}

	public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> repls) {
		if (old instanceof Particle) Util.removeAllNotOfType(repls, Particle.class);
		else super.removeInvalidReplacements(old, repls);
	}

	public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
		if (old != d_particle || !(old instanceof Particle))
			return super.taskReplaceDep(old, repl);
		return new AReplaceRefTask<Particle>(old, repl) {
			protected void set(Particle particle) {
				setParticle(particle);
			}
		};
	}
}
