package eltabex;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import eltabex.domain.APyroObject;
import eltabex.domain.Composite;
import eltabex.domain.ExSpecList;
import eltabex.domain.FloorManager;
import eltabex.domain.GeomLocator;
import eltabex.domain.Grid;
import eltabex.domain.GridList;
import eltabex.domain.IPyroObject;
import eltabex.domain.NameGenerator;
import eltabex.domain.NameSpaces;
import eltabex.domain.SimParams;
import eltabex.domain.appearance.MaterialDB;
import eltabex.domain.boundcond.mat.MaterialManager;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.bridge.BridgeList;
import eltabex.domain.controls.ControlMgr;
import eltabex.domain.dependencies.DepSnapshot;
import eltabex.domain.dependencies.DepUtil;
import eltabex.domain.dependencies.Dependency;
import eltabex.domain.devices.DeviceManager;
import eltabex.domain.devices.detectors.HeatLinkModelMgr;
import eltabex.domain.devices.detectors.SmokeLinkModelMgr;
import eltabex.domain.devices.detectors.SprinklerLinkModelMgr;
import eltabex.domain.devices.sprayers.SprayModelMgr;
import eltabex.domain.evac.CorrList;
import eltabex.domain.evac.DoorList;
import eltabex.domain.evac.EntrList;
import eltabex.domain.evac.EvacList;
import eltabex.domain.evac.EvhoList;
import eltabex.domain.evac.EvssList;
import eltabex.domain.evac.ExitList;
import eltabex.domain.evac.PersList;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.hvac.HvacList;
import eltabex.domain.output.BoundaryOutput;
import eltabex.domain.output.IsosurfaceMgr;
import eltabex.domain.output.Plot3d;
import eltabex.domain.output.ProfList;
import eltabex.domain.output.SliceList;
import eltabex.domain.output.StatisticMgr;
import eltabex.domain.particle.ParticleList;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.rasterization.RasterizationOptions;
import eltabex.domain.reaction.ReactionList;
import eltabex.domain.zones.ZoneMgr;
import eltabex.io.EltaBexObjectInputStream;
import eltabex.io.EltaBexObjectOutputStream;

import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IPausable;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Task;
import thunderheadeng.util.TaskManager;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

/**
 * The EltaBex model, and the mediator through which the views reach it: it holds the lists
 * of model objects, the names in use, the selection, the undoable task manager and the hub
 * of model events.  When an object changes, the objects that reference it are brought up to
 * date (see {@link eltabex.domain.dependencies.IDirectDependent#taskUpdateDep}).
 */
public class PyroMod extends APyroObject implements IPausable, IEventObserver {

    static final long serialVersionUID = 1L;

    /** Event ids that views listen to. */
    public static final Object
        EVT_SEL = "EVT_SEL",
        EVT_VISIBILITY_CHANGED = "EVT_VISIBILITY_CHANGED",
        EVT_CHILDREN_ADDED = "EVT_CHILDREN_ADDED",
        EVT_CHILDREN_REMOVED = "EVT_CHILDREN_REMOVED",
        EVT_CHILDREN_CHANGED = "EVT_CHILDREN_CHANGED",
        EVT_PARENT_CHANGED = "EVT_PARENT_CHANGED",
        EVT_MODEL_CHANGED = "EVT_MODEL_CHANGED",
        EVT_PREFS_CHANGED = "EVT_PREFS_CHANGED",
        EVT_UNITSYSTEM_CHANGED = "EVT_UNITSYSTEM_CHANGED";

    /** Changes that concern the views only, never the objects that reference the changed one. */
    private static final Object[] VIEW_EVENTS = {
        EVT_SEL, EVT_VISIBILITY_CHANGED, EVT_CHILDREN_ADDED, EVT_CHILDREN_REMOVED,
        EVT_CHILDREN_CHANGED, EVT_PARENT_CHANGED };

    private final SurfaceManager d_surfaces;
    private final ReactionList d_reactions;
    private final ExSpecList d_exSpecs;
    private final GridList d_grids;
    private final FloorManager d_floors;
    private final ControlMgr d_controls;
    private final BridgeList d_bridges;
    private final HvacList d_hvac;
    private final MaterialDB d_appearances;
    private final ModelComposite d_obstructions;
    private final MaterialManager d_materials;
    private final ParticleList d_particles;
    private final ZoneMgr d_zones;
    /** The records of FDS+Evac. */
    private final PersList d_persList;
    private final ExitList d_exitList;
    private final EvacList d_evacList;
    private final EntrList d_entrList;
    private final EvhoList d_evhoList;
    private final DoorList d_doorList;
    private final CorrList d_corrList;
    private final EvssList d_evssList;
    private final DeviceManager d_devices;
    private final HeatLinkModelMgr d_heatLinkModels;
    private final SmokeLinkModelMgr d_smokeLinkModels;
    private final SprinklerLinkModelMgr d_sprinklerLinkModels;
    private final SprayModelMgr d_sprayModels;
    private final SliceList d_slcfList;
    private final IsosurfaceMgr d_isofList;
    private final ProfList d_profList;
    private final StatisticMgr d_msrStatMgr;
    private BoundaryOutput d_boundaryOutput;
    private Plot3d d_plot3d;
    private SimParams d_simParams;

    /** How objects that are not boxes are made into FDS blocks. */
    private RasterizationOptions d_rastOptions = RasterizationOptions.DEFAULT;

    /** FDS records read from a file that EltaBex does not interpret; written back as they were. */
    private String d_unprocessed = "";

    private transient Events d_events;
    private transient TaskManager d_taskMgr;
    private transient EltaBexSelectionModel d_selection;
    private transient NameSpaces d_names;
    private transient GeomLocator d_locator;
    private transient boolean d_debugPrinting;
    /** The objects brought up to date after the last change, whose own change reports follow. */
    private transient Set<IPyroObject> d_updated;

    /**
     * Creates a model with the predefined surfaces.
     */
    public PyroMod() {
        this(true);
    }

    /**
     * @param predefined whether to put in the predefined objects (surfaces) that FDS knows
     */
    public PyroMod(boolean predefined) {
        d_surfaces = new SurfaceManager();
        if (predefined) {
            d_surfaces.addPredefined();
        }
        d_reactions = new ReactionList();
        d_exSpecs = new ExSpecList();
        d_grids = new GridList();
        d_floors = new FloorManager();
        d_controls = new ControlMgr();
        d_bridges = new BridgeList();
        d_hvac = new HvacList();
        d_appearances = new MaterialDB();
        d_obstructions = new ModelComposite(Intl.intl("Model"));
        d_materials = new MaterialManager();
        d_particles = new ParticleList();
        d_zones = new ZoneMgr();
        d_persList = new PersList();
        d_exitList = new ExitList();
        d_evacList = new EvacList();
        d_entrList = new EntrList();
        d_evhoList = new EvhoList();
        d_doorList = new DoorList();
        d_corrList = new CorrList();
        d_evssList = new EvssList();
        d_devices = new DeviceManager();
        d_heatLinkModels = new HeatLinkModelMgr();
        d_smokeLinkModels = new SmokeLinkModelMgr();
        d_sprinklerLinkModels = new SprinklerLinkModelMgr();
        d_sprayModels = new SprayModelMgr();
        d_slcfList = new SliceList();
        d_isofList = new IsosurfaceMgr();
        d_profList = new ProfList();
        d_msrStatMgr = new StatisticMgr();
        d_plot3d = new Plot3d();
        d_boundaryOutput = new BoundaryOutput();
        d_simParams = new SimParams(d_surfaces);
        for (IPyroObject obj : getMembers()) {
            obj.setParent(this);
        }
        init();
    }

    private void init() {
        d_events = new Events();
        d_events.addObserver(this);
        d_taskMgr = new TaskManager(this);
        d_selection = new EltaBexSelectionModel(this);
        d_names = new NameSpaces(this);
        d_locator = new GeomLocator(this);
        d_updated = new IdentityHashSet<IPyroObject>();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        init();
    }

    /**
     * Writes the model to a model file, as one object after the header that <code>out</code>
     * wrote; {@link #openModel} reads it back.
     */
    public void saveModel(EltaBexObjectOutputStream out) throws IOException {
        out.writeObject(this);
        out.flush();
    }

    /**
     * Replaces the contents of this model with the model that {@link #saveModel} wrote to the
     * file, in place: the lists keep their identity and take the objects read, so the views of
     * this model show the opened one.
     * @param clearHistory whether to forget the undo history and the selection, which refer to
     *        the objects that were replaced
     */
    public void openModel(EltaBexObjectInputStream in, boolean clearHistory) throws IOException, ClassNotFoundException {
        Object obj = in.readObject();
        if (!(obj instanceof PyroMod)) {
            throw new IOException(Intl.intl("The file holds no EltaBex model."));
        }
        takeModel((PyroMod) obj, clearHistory);
    }

    /**
     * Reads the model file <code>path</code> into this model, in place of its contents: a file
     * of the current version through {@link #openModel}, an older one (file versions from 20 as
     * EltaBex 2012.1 files, older ones as 2006.2 files) through {@link #fromLegacy}.
     * @param parent the window of the caller, or null
     * @return what could not be read from an older file
     */
    public WarningReport<Warning> openModelFile(Component parent, String path) throws IOException, ClassNotFoundException {
        String[] warningLabels = { Intl.intl("Record"), Intl.intl("Action") };
        WarningReport<Warning> warningReport = new WarningReport<Warning>(Warning.class,
            Warning.getWarningInfoTypes(), warningLabels, 0);

        InputStream f = new BufferedInputStream(new FileInputStream(path));
        try {
            EltaBexObjectInputStream in = new EltaBexObjectInputStream(f);
            if (in.canOpenVersion()) {
                openModel(in, true);
                return warningReport;
            }
            f.close();
            f = new BufferedInputStream(new FileInputStream(path));
            eltabex.legacy_2012_1.PyroMod model2;
            if (in.getVersion() >= 20) {
                model2 = new eltabex.legacy_2012_1.PyroMod();
                model2.openModel(new eltabex.legacy_2012_1.io.EltaBexObjectInputStream(f,
                    Collections.<String>emptySet()), true);
            } else {
                model2 = new eltabex.legacy_2006_2.PyroMod();
                model2.openModel(new eltabex.legacy_2006_2.EltaBexObjectInputStream(f), true);
            }
            PyroMod read = new PyroMod(true);
            read.fromLegacy(parent, model2, warningReport);
            takeModel(read, true);
        } finally {
            f.close();
        }
        return warningReport;
    }

    /**
     * Puts the objects of <code>read</code> in place of the contents of this model.
     * @see #openModel
     */
    private void takeModel(PyroMod read, boolean clearHistory) {
        if (clearHistory) {
            d_selection.clearSelection();
        }
        read.pauseUpdates();
        pauseUpdates();
        try {
            List<IPyroObject> mine = getMembers();
            List<IPyroObject> theirs = read.getMembers();
            for (int i = 0; i < mine.size(); i++) {
                if (mine.get(i) instanceof Composite) {
                    Composite<?> list = (Composite<?>) mine.get(i);
                    list.removeAll(list.getChildren());
                    list.addAll(((Composite<?>) theirs.get(i)).getChildren());
                }
            }
            d_exSpecs.setReacDefaultAlias(read.d_exSpecs.getReacDefaultAlias());
            setSimParams(read.d_simParams);
            setPL3DRecord(read.d_plot3d);
            d_events.fireRemoved(d_boundaryOutput);
            d_boundaryOutput.setParent(null);
            d_boundaryOutput = read.d_boundaryOutput;
            d_boundaryOutput.setParent(this);
            d_events.fireAdded(d_boundaryOutput);
            d_rastOptions = read.d_rastOptions;
            d_unprocessed = read.d_unprocessed;
            changedEvt(EVT_MODEL_CHANGED);
        } finally {
            resumeUpdates();
        }
        if (clearHistory) {
            d_taskMgr = new TaskManager(this);
        }
    }

    /**
     * Takes into this model the objects of a model read from an older file: the simulation
     * parameters replace these, every other object goes into the list of this model for its kind
     * (meshes, surfaces, obstructions, ...): of the lists that accept it, the one of the narrowest
     * type; a surface named like one of this model's own is that one, in whatever references it;
     * an object that no list takes is reported in <code>warnings</code>.
     * @param parent the window of the caller, or null
     */
    public void fromLegacy(Component parent, eltabex.legacy_2012_1.PyroMod old,
        WarningReport<Warning> warnings) {
        DepSnapshot ds = new DepSnapshot();
        for (Object obj : old.getObjects()) {
            if (obj instanceof IPyroObject) {
                ds.takeSnapshot((IPyroObject) obj);
            }
        }
        pauseUpdates();
        try {
            for (Object obj : old.getObjects()) {
                boolean taken = obj instanceof SimParams;
                if (taken) {
                    setSimParams((SimParams) obj);
                }
                // a surface named like one of this model's own (INERT, ...) is that surface
                Surface own = (obj instanceof Surface) ? d_surfaces.get(((Surface) obj).getName()) : null;
                if (own != null) {
                    IdentityHashSet<Object> sources = new IdentityHashSet<Object>();
                    for (Dependency d : ds.getDependents((Surface) obj)) {
                        if (sources.add(d.source)) {
                            DepUtil.getReplacementTask(ds, d.source, (Surface) obj, own).run();
                        }
                    }
                    taken = true;
                }
                Composite<?> home = null;
                for (IPyroObject list : getMembers()) {
                    if (!taken && list instanceof Composite && obj instanceof IPyroObject
                        && ((Composite<?>) list).accept((IPyroObject) obj)
                        && (home == null || home.getType().isAssignableFrom(((Composite<?>) list).getType()))) {
                        home = (Composite<?>) list;
                    }
                }
                if (home != null) {
                    home.add((IPyroObject) obj);
                    taken = true;
                }
                if (!taken) {
                    warnings.addWarning(new Warning(String.valueOf(obj),
                        Intl.intl("Not read from the old model file")));
                }
            }
        } finally {
            resumeUpdates();
        }
    }

    /**
     * The objects at the top of the model tree: the lists and the single records.
     */
    public ArrayList<IPyroObject> getMembers() {
        ArrayList<IPyroObject> members = new ArrayList<IPyroObject>();
        Collections.addAll(members, d_simParams, d_grids, d_floors, d_exSpecs, d_reactions,
            d_appearances, d_surfaces, d_controls, d_bridges, d_hvac, d_obstructions);
        Collections.addAll(members, d_zones, d_materials, d_particles);
        Collections.addAll(members, d_heatLinkModels, d_smokeLinkModels, d_sprinklerLinkModels,
            d_sprayModels, d_devices, d_plot3d, d_boundaryOutput, d_slcfList, d_isofList,
            d_profList, d_msrStatMgr);
        Collections.addAll(members, d_persList, d_exitList, d_evacList, d_entrList, d_evhoList,
            d_doorList, d_corrList, d_evssList);
        return members;
    }

    // ------------------------------------------------------------------
    // The lists of the model

    /** The geometry of the model: obstructions, vents, holes and the other model objects. */
    public ModelComposite getObstructions() {
        return d_obstructions;
    }

    public SurfaceManager getSurfaceMgr() {
        return d_surfaces;
    }

    public MaterialManager getMaterialMgr() {
        return d_materials;
    }

    public ParticleList getPartList() {
        return d_particles;
    }

    public ZoneMgr getZoneMgr() {
        return d_zones;
    }

    public ReactionList getReactions() {
        return d_reactions;
    }

    public ExSpecList getExSpecList() {
        return d_exSpecs;
    }

    public GridList getGridManager() {
        return d_grids;
    }

    public FloorManager getFloorManager() {
        return d_floors;
    }

    public ControlMgr getControls() {
        return d_controls;
    }

    public BridgeList getBridges() {
        return d_bridges;
    }

    public HvacList getHvacList() {
        return d_hvac;
    }

    public DeviceManager getDevices() {
        return d_devices;
    }

    public HeatLinkModelMgr getHeatLinkModels() {
        return d_heatLinkModels;
    }

    public SmokeLinkModelMgr getSmokeLinkModels() {
        return d_smokeLinkModels;
    }

    public SprinklerLinkModelMgr getSprinklerLinkModels() {
        return d_sprinklerLinkModels;
    }

    public SprayModelMgr getSprayModels() {
        return d_sprayModels;
    }

    public SliceList getSlcfList() {
        return d_slcfList;
    }

    public IsosurfaceMgr getIsofList() {
        return d_isofList;
    }

    public ProfList getProfList() {
        return d_profList;
    }

    public StatisticMgr getMsrStatMgr() {
        return d_msrStatMgr;
    }

    public BoundaryOutput getBoundaryOutput() {
        return d_boundaryOutput;
    }

    public Plot3d getPlot3d() {
        return d_plot3d;
    }

    /**
     * Replaces the Plot3D output record.
     */
    public void setPL3DRecord(Plot3d plot3d) {
        if (plot3d == d_plot3d) {
            return;
        }
        pauseUpdates();
        d_events.fireRemoved(d_plot3d);
        d_plot3d.setParent(null);
        d_plot3d = plot3d;
        plot3d.setParent(this);
        d_events.fireAdded(plot3d);
        changedEvt(EVT_CHILDREN_CHANGED);
        resumeUpdates();
    }

    /**
     * Whether the model uses FDS+Evac: it has an evacuation mesh or evacuation records.  The
     * editors then show the evacuation settings of objects, and the records are written.
     */
    public boolean getFdsEvacEnabled() {
        for (Grid grid : d_grids.flatten()) {
            if (grid.getEvacuation()) {
                return true;
            }
        }
        Composite<?>[] lists = { d_persList, d_exitList, d_evacList, d_entrList, d_evhoList,
            d_doorList, d_corrList, d_evssList };
        for (Composite<?> list : lists) {
            if (!list.flatten().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public PersList getPersList() {
        return d_persList;
    }

    public ExitList getExitList() {
        return d_exitList;
    }

    public EvacList getEvacList() {
        return d_evacList;
    }

    public EntrList getEntrList() {
        return d_entrList;
    }

    public EvhoList getEvhoList() {
        return d_evhoList;
    }

    public DoorList getDoorList() {
        return d_doorList;
    }

    public CorrList getCorrList() {
        return d_corrList;
    }

    public EvssList getEvssList() {
        return d_evssList;
    }

    /** The appearances (textures and colors) that surfaces use for display. */
    public MaterialDB getAppearances() {
        return d_appearances;
    }

    public SimParams getSimParams() {
        return d_simParams;
    }

    /**
     * Replaces the simulation parameters record.
     */
    public void setSimParams(SimParams params) {
        if (params == d_simParams) {
            return;
        }
        pauseUpdates();
        d_events.fireRemoved(d_simParams);
        d_simParams.setParent(null);
        d_simParams = params;
        params.setParent(this);
        d_events.fireAdded(params);
        changedEvt(EVT_CHILDREN_CHANGED);
        resumeUpdates();
    }

    /**
     * The surface of the boundaries of the model where no other is given.
     */
    public Surface getDefaultSurface() {
        return d_simParams.getMisc().getSurfDefault();
    }

    public RasterizationOptions getRastOptions() {
        return d_rastOptions;
    }

    /**
     * Sets how objects are made into blocks; their display and output change with it.
     */
    public void setRastProps(RasterizationOptions options) {
        if (!options.equals(d_rastOptions)) {
            d_rastOptions = options;
            changedEvt(EVT_MODEL_CHANGED);
        }
    }

    /**
     * The blocks that the objects of the model make in its meshes, as FDS will see them.
     */
    public FDSRasterization getRasterizations() {
        return new FDSRasterization(this, d_grids.flatten());
    }

    public String getUnprocessedRecords() {
        return d_unprocessed;
    }

    public void setUnprocessedRecords(String records) {
        d_unprocessed = (records == null) ? "" : records;
    }

    // ------------------------------------------------------------------
    // Mediator services

    public Events getEvents() {
        return d_events;
    }

    public TaskManager getTaskManager() {
        return d_taskMgr;
    }

    public EltaBexSelectionModel getSelectionModel() {
        return d_selection;
    }

    /** Searches over the shown geometry of the model (picking, snapping). */
    public GeomLocator getGeomLocator() {
        return d_locator;
    }

    /** Searches for the geometry near an object (cutting holes). */
    public GeomLocator getGeomProx() {
        return d_locator;
    }

    /**
     * Turns on or off the searches for near geometry, which only hole cutting needs.
     */
    public void updateGeomSearchesEnabled(boolean enabled) {
        d_locator.setEnabled(enabled);
    }

    public NameSpaces getNames() {
        return d_names;
    }

    /** The names in use among the objects of the same kind as <code>obj</code>. */
    public NameGenerator getNames(Object obj) {
        return d_names.getNames(obj);
    }

    /** The names in use among the objects of class <code>c</code> and the others of its kind. */
    public NameGenerator getNames(Class<?> c) {
        return d_names.getNames(c);
    }

    /**
     * The references among all objects of the model, in which to look up those to
     * <code>obj</code> (they may come from anywhere in the model).
     */
    public DepSnapshot getDependencies(IPyroObject obj) {
        return getDependencies(Collections.singleton(obj));
    }

    /**
     * The references among all objects of the model, in which to look up those to
     * <code>objs</code>, and those of any of <code>objs</code> not part of the model.
     */
    public DepSnapshot getDependencies(Collection<? extends IPyroObject> objs) {
        DepSnapshot snapshot = new DepSnapshot();
        snapshot.takeSnapshot(this);
        for (IPyroObject obj : objs) {
            snapshot.takeSnapshot(obj);
        }
        return snapshot;
    }

    public void pauseUpdates() {
        d_events.pauseUpdates();
    }

    public void resumeUpdates() {
        d_events.resumeUpdates();
    }

    /**
     * Turns on or off the printing of each batch of model events to the console.
     */
    public void setDebugPrintingEnabled(boolean enabled) {
        d_debugPrinting = enabled;
    }

    /**
     * Brings up to date the objects that reference the changed ones, directly or through
     * other objects.  Their own change reports make up the next batch, which is not passed
     * on again.
     */
    public void update(Events events) {
        if (d_debugPrinting) {
            for (EventChannel c : events.getAffectedChannels(Object.class)) {
                System.out.println(c.getObjectType().getSimpleName() + ": added " + c.getAddedObjs().size()
                    + ", removed " + c.getRemovedObjs().size() + ", changed " + c.getChangedObjs().size());
            }
        }
        IEventRecord<IPyroObject> rec = events.getEvents(IPyroObject.class);
        Set<IPyroObject> changed = new LinkedIdentityHashSet<IPyroObject>(rec.getChangedNotOfType(VIEW_EVENTS));
        changed.removeAll(d_updated);
        d_updated = new IdentityHashSet<IPyroObject>();
        if (changed.isEmpty()) {
            return;
        }
        DepSnapshot snapshot = getDependencies(Collections.<IPyroObject>emptySet());
        ArrayList<IPyroObject> todo = new ArrayList<IPyroObject>(changed);
        Set<IPyroObject> seen = new IdentityHashSet<IPyroObject>(changed);
        pauseUpdates();
        for (int i = 0; i < todo.size(); i++) {
            IPyroObject dep = todo.get(i);
            Collection<Object> evts = changed.contains(dep)
                ? rec.getChanges(dep) : Collections.singleton(EventChannel.EVT_GENERAL);
            for (Dependency d : snapshot.getDependents(dep)) {
                Task task = d.source.taskUpdateDep(dep, evts);
                if (task != null) {
                    task.run();
                }
                d_updated.add(d.owner);
                if (seen.add(d.owner)) {
                    todo.add(d.owner);
                }
            }
        }
        resumeUpdates();
    }
}
