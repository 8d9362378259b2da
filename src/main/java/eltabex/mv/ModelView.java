/*
 * Builds the model editing view: a stack of layered scenes drawn into one RenderComponent, a
 * ToolManager holding the drawing, transform and navigation tools, and the actions and toolbars
 * that drive them. Two view modes, a 3D perspective mode and a 2D orthographic mode, swap the main
 * camera, render options, overlay layouts and the set of visible tool buttons. Every camera switch
 * goes through setMainCamera, which gives the camera to all scenes, rebuilds the layouts and then
 * notifies each CameraChangeListener. Model events reach update(Events), which refreshes tool
 * props, the active snapper, the floor and group boxes and the displays while rendering is paused.
 * The floor picked in the floor box sets the elevations and heights in the per-tool DrawProps
 * through applyFloorToProps. The snapping choice (none, sketch grid or model grids) lives in
 * d_currentSnapper and is mirrored by three mutually exclusive actions.
 */
package eltabex.mv;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.PyroPrefs;
import eltabex.EltaBex;
import eltabex.EltaBexColors;
import eltabex.EltaBexSelectionModel;
import eltabex.domain.Composite;
import eltabex.domain.Floor;
import eltabex.domain.FloorManager;
import eltabex.domain.Grid;
import eltabex.domain.IPyroGeomSrc;
import eltabex.domain.IPyroObject;
import eltabex.domain.ModelImage;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.FDSObject;
import eltabex.domain.geom.GenericGeomSrc;
import eltabex.domain.geom.IHole;
import eltabex.domain.geom.IModelObj;
import eltabex.domain.geom.IObstruction;
import eltabex.domain.geom.InitRegion;
import eltabex.domain.geom.ModelComposite;
import eltabex.domain.geom.Obstruction;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.geom.Vent;
import eltabex.domain.hvac.IHvacGeomComp;
import eltabex.domain.output.IMeasurementStat;
import eltabex.domain.output.Slice;
import eltabex.domain.particle.Particle;
import eltabex.domain.rasterization.FDSRasterization;
import eltabex.domain.zones.Zone;
import eltabex.geom.Geometry;
import eltabex.gui.FloorBGImageEditor;
import eltabex.gui.ManageFloorsDlg;
import eltabex.gui.MenuBuilder;
import eltabex.gui.MouseSelectionLogic;
import eltabex.gui.comboboxes.CompositeComboBox;
import eltabex.gui.guiUtil;
import eltabex.gui.tasks.ManageFloorsTask;
import thunderheadeng.util.Sets;
import thunderheadeng.gui.GridBagHelper;
import eltabex.mv.displays.DisplayManager;
import eltabex.mv.displays.EventResult;
import eltabex.mv.displays.LabelMgr;
import eltabex.mv.gui.EditSnapToGridDlg;
import eltabex.mv.gui.ToolPropertiesDlg;
import eltabex.mv.manip.ManipHook;
import eltabex.mv.manip.TransformMgr;
import eltabex.mv.snappers.CompositeModelGridSnapper;
import eltabex.mv.snappers.IGridSnapper;
import eltabex.mv.snappers.OriginSnapper;
import eltabex.mv.snappers.SnapToGrid;
import eltabex.mv.tools.ADrawTool;
import eltabex.mv.tools.DrawAABoxGeomTool;
import eltabex.mv.tools.DrawAARectangleTool;
import eltabex.mv.tools.DrawExtrudedPolyTool;
import eltabex.mv.tools.DrawGridCellTool;
import eltabex.mv.tools.DrawGridGeomTool;
import eltabex.mv.tools.DrawHvacDuctTool;
import eltabex.mv.tools.DrawPlaneGeomTool;
import eltabex.mv.tools.DrawPointTool;
import eltabex.mv.tools.DrawProps;
import eltabex.mv.tools.DrawRoomTool;
import eltabex.mv.tools.DrawToolBridge;
import eltabex.mv.tools.DrawWallGeomTool;
import eltabex.mv.tools.IPyroTool;
import eltabex.mv.tools.IToggleListener;
import eltabex.mv.tools.ManipFunc;
import eltabex.mv.tools.MeasureTool;
import eltabex.mv.tools.MeshAutoAxisChooser;
import eltabex.mv.tools.MirrorTool;
import eltabex.mv.tools.Pyro3DSelector;
import eltabex.mv.tools.RotateTool;
import eltabex.mv.tools.SmokeViewNavigationFunc;
import eltabex.mv.tools.SurfacePainterTool;
import eltabex.mv.tools.SurfacePickerTool;
import eltabex.mv.tools.ToolMeta;
import eltabex.mv.tools.ToolUtil;
import eltabex.mv.tools.TranslateTool;
import eltabex.mv.tools.constraint.IConstraintGen;
import eltabex.mv.tools.constraint.NoConstraintGen;
import eltabex.mv.tools.constraint.OffsetPointConstraint;
import eltabex.mv.tools.constraint.WorkingPlaneConstraintGen;
import eltabex.mv.tools.popupmenu.CameraMenuBuilder;
import eltabex.mv.tools.popupmenu.IPopupMenuBuilder;
import eltabex.mv.tools.popupmenu.SnapConstraintMenuBuilder;
import eltabex.treeview.TVEntryPoints;
import eltabex.util.Util;

import thunderheadeng.geometry.AABox;
import thunderheadeng.geometry.AABoxTest;
import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.objs.BGImageXform;
import thunderheadeng.geometry.search.CollResult;
import thunderheadeng.geometry.search.ITest;
import thunderheadeng.gui.AbstractComponentListener;
import thunderheadeng.gui.ActionGroup;
import thunderheadeng.gui.Application;
import thunderheadeng.gui.BooleanAction;
import thunderheadeng.gui.DecoratedIcon;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.MutuallyExclusiveAction;
import thunderheadeng.gui.SelectableAction;
import thunderheadeng.gui.Utils;
import thunderheadeng.gui.colorscheme.ColorChangedEvent;
import thunderheadeng.gui.colorscheme.ColorChangedListener;
import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiStatusBar;
import thunderheadeng.gui.guiStatusMessage;
import thunderheadeng.gui.tool.Tool;
import thunderheadeng.gui.tool.ToolManager;
import thunderheadeng.image.Image;
import thunderheadeng.image.ImageManager;
import thunderheadeng.scene3d.IntermediateGraphicsXfer;
import thunderheadeng.scene3d.gui.BGImageDlg;
import thunderheadeng.scene3d.manip.ManipMgr;
import thunderheadeng.scene3d.nativebuffered.AxesScene;
import thunderheadeng.scene3d.nativebuffered.BasicRenderer;
import thunderheadeng.scene3d.nativebuffered.BoundsCalculator;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.ClearableBackground;
import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.scene3d.nativebuffered.Object3D;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.scene3d.nativebuffered.OverlayLayout;
import thunderheadeng.scene3d.nativebuffered.PerspectiveCamera;
import thunderheadeng.scene3d.nativebuffered.QuickSaveRestoreLayer;
import thunderheadeng.scene3d.nativebuffered.RenderComponent;
import thunderheadeng.scene3d.nativebuffered.RenderFile;
import thunderheadeng.scene3d.nativebuffered.SceneRenderOptions;
import thunderheadeng.scene3d.nativebuffered.View;
import thunderheadeng.scene3d.navtools.CompositeFunc;
import thunderheadeng.scene3d.navtools.CursorTool;
import thunderheadeng.scene3d.navtools.DragFunc;
import thunderheadeng.scene3d.navtools.IToolController;
import thunderheadeng.scene3d.navtools.IToolFunction;
import thunderheadeng.scene3d.navtools.MultiFunc;
import thunderheadeng.scene3d.navtools.NavtoolUtil;
import thunderheadeng.scene3d.navtools.OrbitFunc;
import thunderheadeng.scene3d.navtools.RoamFunc;
import thunderheadeng.scene3d.navtools.SelectionFunc;
import thunderheadeng.scene3d.navtools.SnapMode;
import thunderheadeng.scene3d.navtools.ZoomBoxFunc;
import thunderheadeng.scene3d.navtools.ZoomFunc;
import thunderheadeng.scene3d.picking.DefaultFilter;
import thunderheadeng.scene3d.picking.GeomPicker;
import thunderheadeng.scene3d.picking.GeomType;
import thunderheadeng.scene3d.picking.ISnapConstraint;
import thunderheadeng.scene3d.picking.PlanarConstraint;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.ATask;
import thunderheadeng.util.DisposableObject;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.Filters;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;
import thunderheadeng.util.IdentityHashSet;
import thunderheadeng.util.LinkedIdentityHashSet;
import thunderheadeng.util.Pair;
import thunderheadeng.util.Predicates;
import thunderheadeng.util.TeciProps;
import thunderheadeng.util.theUtil;

public class ModelView implements ColorChangedListener, IEventObserver, IToolController {
	/**
	 * Constraint source for the "Offset Z from snap location" point-tool option. It reads the
	 * tool's LOCATION prop in Geometry.LU and builds the horizontal plane with normal (0,0,1) and
	 * d = -z, that is the plane z = LOCATION. It then wraps that plane in an OffsetPointConstraint
	 * whose offset vector is (0,0,LOCATION). For example, a LOCATION of 2.5 gives the plane z =
	 * 2.5 and the offset (0,0,2.5).
	 */
	protected static class OffsetConstraintGen implements IConstraintGen {
		@Override public ISnapConstraint getConstraint(IPyroTool currentTool) {
			final double planeZ = currentTool.getProps().get(DrawProps.LOCATION).getValue(Geometry.LU);
			final PlanarConstraint planarConstraint = new PlanarConstraint(new Plane3d(0.0, 0.0, 1.0, -planeZ));
			return new OffsetPointConstraint(planarConstraint, new Vector3d(0.0, 0.0, planeZ));
		}
	}

	/**
	 * Constraint source for the "Lock Z to drawing plane" option: the same horizontal plane z =
	 * LOCATION as OffsetConstraintGen, returned bare with no offset. The plane is built again on
	 * each call, so a later change to LOCATION shows up on the next pick.
	 */
	protected static class WorkingZConstraintGen implements IConstraintGen {
		@Override public ISnapConstraint getConstraint(IPyroTool currentTool) {
			final double planeZ = currentTool.getProps().get(DrawProps.LOCATION).getValue(Geometry.LU);
			return new PlanarConstraint(new Plane3d(0.0, 0.0, 1.0, -planeZ));
		}
	}

	private static enum PointToolConstraint {
		AUTO,
	}

	/**
	 * Snapper selectors taken by setActiveSnapper and returned by getCurrentSnapper.
	 * getCurrentSnapper can also return -1, which is none of these three.
	 */
	public static final int SNAPPER_NONE = 0;
	public static final int SNAPPER_SKETCH_GRID = 1;
	public static final int SNAPPER_MODEL_GRIDS = 2;
	/**
	 * Pairs a filter action with the selected state it had when it was wrapped, so that reset()
	 * can put every object-type filter back to that state when a new model is loaded.
	 */
	private static class FilterActionInfo {
		private final BooleanAction action;
		private final boolean initState;

		public FilterActionInfo(final BooleanAction action) {
			this.action = action;
			this.initState = action.isSelected();
		}

		private void reset() {
			this.action.setSelected(this.initState);
		}
	}
	/**
	 * Called from setMainCamera with the previous and the new main camera, after every scene has
	 * already been given the new camera and the layouts have been rebuilt.
	 */
	public interface CameraChangeListener {
		void cameraChanged(Camera oldCam, Camera newCam);
	}
	/**
	 * Axes overlay. It is added to the on-screen layout only, so screenshots from d_renderFile
	 * leave it out, and it follows the main camera through setBaseCamera.
	 */
	private final AxesScene d_axes = new AxesScene();
	/**
	 * Background colour layer shared by both modes' layouts. Its colour is refreshed by
	 * updateColors.
	 */
	private final ClearableBackground d_colorLayer = new ClearableBackground(true, true);
	/**
	 * In 2D mode the floor display manager draws into this scene (see ViewMode2D.activate). In 3D
	 * mode nothing routes floors here, so the 3D layout does not render it.
	 */
	private final ModelScene d_backgroundScene = new ModelScene();
	/**
	 * In 2D mode this scene holds the mesh displays and the sketch grid, and it is drawn beneath
	 * the main scene. getModelSceneBounds includes it together with the main and background
	 * scenes.
	 */
	private final ModelScene d_gridScene = new ModelScene();
	private final ModelScene d_originScene = new ModelScene();
	/**
	 * Holds the model object displays for the main DisplayManager. It is the only scene that
	 * receives the main camera itself; every other scene gets a copy from createCopyCam.
	 */
	private final ModelScene d_mainScene = new ModelScene();
	private final ModelScene d_manipScene = new ModelScene();
	/**
	 * Target of the second DisplayManager owned by TransformMgr, and drawn in the same renderer
	 * pass as the main scene.
	 */
	private final ModelScene d_xformScene = new ModelScene();
	/**
	 * Scene shared by ManipHook, ManipFunc and the move, rotate and mirror tools. Each layout
	 * draws it last, after its own ClearableBackground layer.
	 */
	private final ModelScene d_manipToolScene = new ModelScene();
	/**
	 * Holds the active CursorTool only. updateCurrentTool clears it and adds the current cursor
	 * tool each time that tool changes.
	 */
	private final BasicRenderer d_toolLayer = new BasicRenderer();
	private final RenderComponent d_renderComp = new RenderComponent();
	/**
	 * Renders the same scenes as d_renderComp into a separate layout. getScreenshotGenerator hands
	 * this out.
	 */
	private final RenderFile d_renderFile = new RenderFile(this.d_renderComp);
	/**
	 * Pairs the render component with the main scene. The GeomPicker and every CursorTool work
	 * through this view.
	 */
	private final View d_mainView = new View(this.d_renderComp, this.d_mainScene);

	private final MouseSelectionLogic d_selLogic;
	private final PyroMod d_mediator;
	private final EltaBexColors d_colors;

	/**
	 * Origin marker and snapper. updateOriginVisibility shows it only under an orthographic
	 * camera.
	 */
	private final OriginSnapper d_origin = new OriginSnapper();
	private final SnapToGrid d_sketchGrid;
	private final CompositeModelGridSnapper d_modelGridSnapper;

	/**
	 * Snapper in force in orthographic views: the sketch grid, the model grid snapper, or null
	 * when snapping is off. In perspective views getCurrentSnapperObj ignores it and always
	 * returns the model grid snapper.
	 */
	private IGridSnapper d_currentSnapper;
	/**
	 * Null means "All Floors". It is set only through setFloor, which the floor box listener
	 * calls.
	 */
	private Floor d_currentFloor;
	/**
	 * Placeholder floor that always fills the first slot of the floor box. Picking it calls
	 * setFloor(null), and code matches it by identity, as in applyFloorToProps and
	 * FloorBoxRenderer.
	 */
	private Floor d_allFloorsFloor = new Floor(Intl.intl("All Floors"));

	private final BooleanAction d_showGridDivsAction;
	private final BooleanAction d_showGridBoundaryAction;
	private final BooleanAction d_showGridOutlinesAction;
	private final BooleanAction d_showGuidesAction;
	private final BooleanAction d_showPointerAction;
	private final EditSnapSize d_editGridSizeAction;
	private final BooleanAction d_showOriginAction;
	private final BooleanAction d_showBackgroundImages;
	private final ConfigureBGImageAction d_configureBGImageAction;
	private final ManageFloorsAction d_manageFloorsAction;
	private final BooleanAction d_useSVNavAction;
	private final ResetToAllObjectsAction d_resetToAllAction;
	private final ResetToSelectedObjectsAction d_resetToSelectedAction;
	private final FillViewAction d_fillViewAction;
	private final BooleanAction d_showAppearancesAction;
	private final BooleanAction d_showOutlinesAction;
	private final BooleanAction d_useSmoothLightingAction;

	private final BooleanAction d_wireframeAction;
	private final BooleanAction d_solidAction;
	private final CutHolesAction d_cutHolesAction;
	private final MutuallyExclusiveAction d_noSnapperAction;
	private final MutuallyExclusiveAction d_sketchGridAction;
	private final MutuallyExclusiveAction d_modelGridsAction;

	/**
	 * Order here is the filter toolbar's button order, and null entries become separators. Any
	 * loop over this array must skip the nulls. isFDSPreviewEnabled does not check for null, so it
	 * relies on FDSPreviewAction coming before the first null.
	 */
	private final FilterActionInfo[] d_filterActions;
	/**
	 * The three mesh visibility actions. reset() does not restore these; they are only shown
	 * through createGridFilterToolbar and saved by savePreferences.
	 */
	private final FilterActionInfo[] d_gridFilterActions;

	private final JToolBar d_viewOptionsToolbar;
	private final JToolBar d_floorToolbar;
	private final JToolBar d_groupToolbar;
	private final JToolBar d_editToolbar;
	private final JToolBar d_createToolbar;
	private final JToolBar d_filterToolbar;

	private final guiStatusBar d_statusBar;
	private final guiStatusMessage d_statusMessage;
	/**
	 * Items are d_allFloorsFloor followed by the model's floors, rebuilt by resetFloorBox.
	 */
	private final JComboBox d_floorBox;
	/**
	 * Its selected composite is the group that new obstructions go into (see
	 * getNewObstructionGroup).
	 */
	private final CompositeComboBox<IModelObj> d_groupBox;

	private final ToolManager d_tools;
	/**
	 * Enabled only while the current tool has editable props. It listens to d_tools on its own.
	 */
	private final ToolPropsAction d_toolPropsAction;

	/**
	 * The snapper.
	 */
	private final GeomPicker d_snapper;
	/**
	 * Built over the main DisplayManager. ManipHook, ManipFunc and getManipMgr all share this one
	 * instance.
	 */
	private final ManipMgr d_manipMgr;
	private final ManipHook d_manipListener;

	/**
	 * Drives the move, rotate and mirror tools. Its preview displays go to d_xformScene through a
	 * DisplayManager of their own.
	 */
	private final TransformMgr d_xformMgr;

	/**
	 * The navigation tool whose button fills the nav slot of the edit toolbar: either d_svNavTool
	 * or d_compositeViewTool, picked by d_useSVNavAction. ViewMode3D uses it as its first default
	 * tool.
	 */
	private CursorTool d_currentNavTool;
	private final CursorTool d_compositeViewTool;
	private final CursorTool d_svNavTool;
	private final CursorTool d_modGameRoamTool;
	private final CursorTool d_dragTool;
	private final CursorTool d_zoomTool;
	private final CursorTool d_zoomBoxTool;

	/**
	 * Created with the main DisplayManager and the ToolManager. ToolPropsAction calls its
	 * updateProps after tool props are saved.
	 */
	private final DrawToolBridge d_drawToolBridge;
	/**
	 * Drawing tools. Several of them share one DrawProps, so editing the props of one changes the
	 * others: wall obstruction, wall hole and room share d_wallProps; block, block hole, zone,
	 * particle cloud, init region, planar slice and measure share d_blockProps.
	 */
	private final ADrawTool d_newSlabObstTool;
	private final ADrawTool d_newSlabHoleTool;
	private final ADrawTool d_newWallObstTool;
	private final ADrawTool d_newWallHoleTool;
	private final ADrawTool d_newGridObstTool;
	private final ADrawTool d_newGridHoleTool;
	private final ADrawTool d_gridSplitterTool;
	private final ADrawTool d_newRoomTool;
	private final ADrawTool d_newVentTool;
	private final ADrawTool d_newZoneTool;
	private final ADrawTool d_newPartCloudTool;
	private final ADrawTool d_newPartLocTool;
	private final ADrawTool d_newDevcTool;
	private final ADrawTool d_newInitTool;
	private final ADrawTool d_newGridTool;
	private final ADrawTool d_drawPlanarSliceTool;
	private final ADrawTool d_newHvacNodeTool;
	private final ADrawTool d_newHvacDuctTool;

	private final SurfacePainterTool d_surfPainterTool;
	private final SurfacePickerTool d_surfPickerTool;
	private final MeasureTool d_measureTool;

	private final CursorTool d_manipTool3D;
	private final CursorTool d_manipTool2D;
	private final CursorTool d_translateTool;
	private final CursorTool d_rotateTool;
	private final CursorTool d_mirrorTool;

	/**
	 * Per-tool drawing defaults. applyFloorToProps writes floor-derived LOCATION, HEIGHT and
	 * THICKNESS values into them.
	 */
	private final DrawProps d_paintProps;
	private final DrawProps d_wallProps;
	private final DrawProps d_gridProps;
	private final DrawProps d_blockProps;
	private final DrawProps d_partLocProps;
	private final DrawProps d_slabProps;
	private final DrawProps d_ventProps;
	private final DrawProps d_devcProps;
	private final DrawProps d_hvacNodeProps;
	private final DrawProps d_hvacDuctProps;
	/**
	 * Each of the ten DrawProps above, listed so that update() can forward every event batch to
	 * all of them.
	 */
	private final DrawProps[] d_allProps;

	/**
	 * Each mode owns its own render options, camera toolbar and remembered tool. d_currViewMode
	 * stays null until the constructor calls enter3DMode, and setMode compares modes by identity.
	 */
	private final ViewMode3D d_mode3d;
	private final ViewMode2D d_mode2d;
	private IViewMode d_currViewMode;

	private final PyroDrawProps d_drawProps;
	/**
	 * An identity set that keeps insertion order, so listeners are called in the order they were
	 * added, and adding the same listener twice keeps a single entry.
	 */
	private Set<CameraChangeListener> d_cameraChangeListeners;
	private DisplayManager d_dispMgr;

	/**
	 * Light-bulb badges drawn onto the filter icons: on while a type is shown, off while it is
	 * hidden.
	 */
	private static final Icon s_lbOnIcon = guiUtil.loadEltaBexIcon("lightbulb16.png", 8);
	private static final Icon s_lbOffIcon = guiUtil.loadEltaBexIcon("lightbulb_off16.png", 8);
	/**
	 * The single perspective camera. Every 3D PredefCam refers to it, ViewMode3D makes it the main
	 * camera, and the 3D layout binds a renderer to it directly. Resetting any 3D preset therefore
	 * moves this same object.
	 */
	private static final PerspectiveCamera s_perspCam = new PerspectiveCamera(
			new Point3d(0.0, 0.0, 1.0),
			new Point3d(0.0, 0.0, 0.0),
			new Vector3d(0.0, 1.0, 0.0),
			0.1, 10000.0, 45.0
	);

	/**
	 * The order of construction matters. The DisplayManager must exist before ManipMgr, ManipHook,
	 * the model grid snapper and the FilterActions, because hidden-by-default filters register
	 * with it in their constructors. The ToolManager must exist before ToolPropsAction and all
	 * tools. The toolbars are built after the tools and the nav tool are chosen. enter3DMode runs
	 * after the toolbars and before updatePrefs, which needs d_currViewMode.
	 */
	public ModelView(final PyroMod mediator, final EltaBexColors colors) {
		this.d_mediator = mediator;
		this.d_colors = colors;

		// ViewMode2D builds its camera toggle buttons now, and those buttons keep a reference to
		// this view.
		this.d_mode2d = new ViewMode2D(this);
		this.d_mode3d = new ViewMode3D();
		this.d_currViewMode = null;

		// Must come before anything that reads d_dispMgr; nearly every helper built below does.
		initDisplayManagers();
		this.d_cameraChangeListeners = new LinkedIdentityHashSet<>();

		final EltaBex app = (EltaBex) Application.getApp();

		// The picker searches geometry through a PyroPickRoot over the mediator and this view, and
		// projects through the main view. Both the selection function and the manipulation
		// function snap with it.
		final PyroPickRoot root = new PyroPickRoot(this.d_mediator, this);
		this.d_snapper = new GeomPicker(root, this.d_mainView);

		this.d_selLogic = new MouseSelectionLogic(this.d_mediator, this.d_renderComp);

		this.d_manipMgr = new ManipMgr(this.d_dispMgr);

		this.d_manipListener = new ManipHook(this.d_mediator, this, this.d_manipMgr, this.d_manipToolScene, this.d_dispMgr.d_dispFilter);

		// The hole-cutting preference seeds the shared draw props. CutHolesAction, created later,
		// reads its first state from them, and savePreferences writes the value back.
		final boolean cutHoles = app.getPrefs().getBoolean(PyroPrefs.PREF_CUT_HOLES);
		this.d_drawProps = new PyroDrawProps();
		this.d_drawProps.setCutHoles(cutHoles);

		this.d_paintProps = new DrawProps(this.d_mediator);
		this.d_wallProps = new DrawProps(this.d_mediator);
		this.d_gridProps = new DrawProps(this.d_mediator);
		this.d_blockProps = new DrawProps(this.d_mediator);
		this.d_partLocProps = new DrawProps(this.d_mediator);
		// New particle locations start with a constant droplet count of one.
		this.d_partLocProps.set(DrawProps.DROP_COUNT, new PartCloud.ConstDropletCount(1));
		this.d_slabProps = new DrawProps(this.d_mediator);
		this.d_ventProps = new DrawProps(this.d_mediator);
		this.d_devcProps = new DrawProps(this.d_mediator);
		this.d_hvacNodeProps = new DrawProps(this.d_mediator);
		this.d_hvacDuctProps = new DrawProps(this.d_mediator);

		this.d_allProps = new DrawProps[] {
				this.d_paintProps,
				this.d_wallProps,
				this.d_gridProps,
				this.d_blockProps,
				this.d_slabProps,
				this.d_ventProps,
				this.d_devcProps,
				this.d_hvacNodeProps,
				this.d_hvacDuctProps,
				this.d_partLocProps,
		};

		// The sketch grid starts at the preferred snap spacing and is the first active snapper,
		// which matches d_sketchGridAction starting selected. All three snappers are registered
		// with the geometry locator whichever one is active.
		final double snapSpacing = PyroPrefs.getDouble(PyroPrefs.DefaultSnapSpacing);
		this.d_sketchGrid = new SnapToGrid(this.d_mainView, snapSpacing);
		this.d_modelGridSnapper = new CompositeModelGridSnapper(this.d_dispMgr.d_gridDispMan);

		this.d_currentSnapper = this.d_sketchGrid;
		this.d_mediator.getGeomLocator().add(this.d_modelGridSnapper);
		this.d_mediator.getGeomLocator().add(this.d_sketchGrid);
		this.d_mediator.getGeomLocator().add(this.d_origin);

		// Mesh visibility actions read their first state from preferences through the Prop
		// constructor. savePreferences writes them back.
		this.d_showGridDivsAction = new FilterAction(
				Intl.intl("Show Mesh Divisions"),
				guiUtil.loadEltaBexIcon("gridlines16.png"),
				GridVis.Divisions.class,
				PyroPrefs.ShowGridProp
		);
		this.d_showGridBoundaryAction = new FilterAction(
				Intl.intl("Show Mesh Boundaries"),
				guiUtil.loadEltaBexIcon("3dgrid_smooth16.gif"),
				GridVis.Boundary.class,
				PyroPrefs.ShowBoundaryProp
		);
		this.d_showGridOutlinesAction = new FilterAction(
				Intl.intl("Show Mesh Outlines"),
				guiUtil.loadEltaBexIcon("boundary16.gif"),
				GridVis.Outline.class,
				PyroPrefs.ShowBoundaryLinesProp
		);
		// Guide, pointer, origin and navigation-style toggles start from their stored preferences.
		this.d_showGuidesAction = new ShowGuidesAction(PyroPrefs.getBoolean(PyroPrefs.ShowGuidesProp));
		this.d_showPointerAction = new ShowSystemMouseAction(PyroPrefs.getBoolean(PyroPrefs.ShowSystemMouseProp));
		this.d_editGridSizeAction = new EditSnapSize();
		this.d_showOriginAction = new ShowOriginAction(PyroPrefs.getBoolean(PyroPrefs.ShowOriginProp));
		this.d_showBackgroundImages = new FilterAction(
				Intl.intl("Show Background Images"),
				guiUtil.loadEltaBexIcon("ConfigureBackgroundImage16.gif"),
				ModelImage.class,
				true
		);
		this.d_configureBGImageAction = new ConfigureBGImageAction();
		this.d_manageFloorsAction = new ManageFloorsAction();
		this.d_useSVNavAction = new UseSVNavigationAction(PyroPrefs.getBoolean(PyroPrefs.UseSVNavProp));

		this.d_resetToAllAction = new ResetToAllObjectsAction();
		this.d_resetToSelectedAction = new ResetToSelectedObjectsAction();
		this.d_fillViewAction = new FillViewAction();

		// These starting values do not last: enter3DMode applies the 3D mode's render options, and
		// applyRenderOptions sets all five toggles from them.
		this.d_showAppearancesAction = new ShowAppearancesAction(false);
		this.d_showOutlinesAction = new ShowOutlinesAction(false);
		this.d_useSmoothLightingAction = new UseSmoothLightingAction(false);
		this.d_wireframeAction = new UseWireframeAction("Wireframe", Intl.intl("Use wireframe rendering"), false, "eltabex/icons/wireframe.png", true);
		this.d_solidAction = new UseWireframeAction("Solid", Intl.intl("Use solid rendering"), true, "eltabex/icons/solid.png", false);

		// Only the sketch-grid action starts selected. The ActionGroup keeps at most one of the
		// three selected, and SelectGridAction reacts only to the one that becomes selected.
		this.d_noSnapperAction = new SelectGridAction(SNAPPER_NONE, false);
		this.d_sketchGridAction = new SelectGridAction(SNAPPER_SKETCH_GRID, true);
		this.d_modelGridsAction = new SelectGridAction(SNAPPER_MODEL_GRIDS, false);

		final ActionGroup snappers = new ActionGroup();
		snappers.add(this.d_noSnapperAction);
		snappers.add(this.d_sketchGridAction);
		snappers.add(this.d_modelGridsAction);

		// Reads its first state from d_drawProps, so it must come after the cut-holes preference
		// is applied above.
		this.d_cutHolesAction = new CutHolesAction();

		// FDSPreviewAction must stay ahead of the first null separator because of
		// isFDSPreviewEnabled. Entries built with a false default hide their type from the start.
		// The last two use the text constructor, so "LBL" and "CAD" show as button text and the
		// longer strings become tooltips.
		this.d_filterActions = new FilterActionInfo[] {
				new FilterActionInfo(new FDSPreviewAction()),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Obstructions"),
						TVEntryPoints.ModelObjEP.ABLOCK_ICON,
						IObstruction.class,
						true
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Holes"),
						TVEntryPoints.ModelObjEP.AHOLE_ICON,
						IHole.class,
						true
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Vents"),
						TVEntryPoints.ModelObjEP.VENT_ICON,
						Vent.class,
						true
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Init Regions"),
						TVEntryPoints.ModelObjEP.INIT_REGION_ICON,
						InitRegion.class,
						true
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Particle Clouds"),
						TVEntryPoints.ModelObjEP.PART_CLOUD_ICON,
						PartCloud.class,
						true
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Devices"),
						guiUtil.loadEltaBexIcon("sprk3.gif"),
						IDevice.class,
						true
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show HVAC Components"),
						guiUtil.loadEltaBexIcon("hvac_fan16.png"),
						IHvacGeomComp.class,
						true
				)),
				null,
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Zones"),
						guiUtil.loadEltaBexIcon("zones16.png"),
						Zone.class,
						false
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Statistics Regions"),
						guiUtil.loadEltaBexIcon("stat16.png"),
						IMeasurementStat.class,
						false
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Slices"),
						guiUtil.loadEltaBexIcon("slices16.png"),
						Slice.class,
						true
				)),
				null,
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Labels"),
						Intl.intl("LBL"),
						LabelMgr.Filter.class,
						true
				)),
				new FilterActionInfo(new FilterAction(
						Intl.intl("Show Imported CAD Lines"),
						Intl.intl("CAD"),
						GenericGeomSrc.class,
						true
				)),
		};

		// These wrap the mesh actions only for a uniform record; unlike d_filterActions they are
		// never reset.
		this.d_gridFilterActions = new FilterActionInfo[] {
				new FilterActionInfo(this.d_showGridDivsAction),
				new FilterActionInfo(this.d_showGridBoundaryAction),
				new FilterActionInfo(this.d_showGridOutlinesAction),
		};

		this.d_statusBar = new guiStatusBar();
		this.d_statusBar.setLabelBorder(guiStatusBar.BEVEL_BORDER);
		this.d_statusMessage = new guiStatusMessage();
		this.d_statusBar.setStatusMessage(this.d_statusMessage);

		// Holds Floor objects only, and FloorBoxRenderer draws each one with its elevation.
		this.d_floorBox = new JComboBox();
		this.d_floorBox.setRenderer(new FloorBoxRenderer());
		// Turns the user's pick into setFloor. A null pick is ignored, and re-picking the current
		// floor does nothing. The sentinel maps to setFloor(null). resetFloorBox detaches this
		// listener while it repopulates the box.
		this.d_floorBox.addActionListener(new ActionListener() {
			@Override public void actionPerformed(final ActionEvent e) {
				final Object selected = ModelView.this.d_floorBox.getSelectedItem();
				if (selected == null) {
					return;
				}
				if (selected != ModelView.this.d_currentFloor) {
					if (selected.equals(ModelView.this.d_allFloorsFloor)) {
						setFloor(null);
					} else {
						setFloor((Floor) selected);
					}

					ModelView.this.d_renderComp.repaint();
				}
			}
		});
		this.d_floorBox.setLightWeightPopupEnabled(false);

		// Starts at the model's obstruction root. updateGroupBox resets the root when composites
		// change.
		this.d_groupBox = new CompositeComboBox<IModelObj>(this.d_mediator.getObstructions());
		this.d_groupBox.setLightWeightPopupEnabled(false);

		// Tools draw on the render component. Each addTool call below registers a tool, its name,
		// its tooltip, its icon and optional ToolMeta. The toolWillChanged listener reads
		// ToolMeta's first argument as clearSelection.
		this.d_tools = new ToolManager(getRenderComponent());

		// Built before any drawing tool is registered, over the main display manager and the
		// ToolManager.
		this.d_drawToolBridge = new DrawToolBridge(this.d_mediator, this, this.d_dispMgr, this.d_tools);

		this.d_toolPropsAction = new ToolPropsAction();

		// Popup menus for drawing tools. colorMenu adds only a colour submenu and serves holes and
		// meshes. surfaceColorMenu also offers obstruction surfaces. vent offers surfaces filtered
		// for vents. grid is just another name for colorMenu.
		final IPopupMenuBuilder colorMenu = new IPopupMenuBuilder() {
			@Override public void buildMenu(final IPyroTool currentTool, final MenuBuilder popup) {
				popup.addSeparator();
				ToolUtil.addColorSubmenu(ModelView.this.d_mediator, currentTool.getProps(), popup);
				popup.addSeparator();
			}
		};
		final IPopupMenuBuilder grid = colorMenu;
		final IPopupMenuBuilder surfaceColorMenu = new IPopupMenuBuilder() {
			@Override public void buildMenu(final IPyroTool currentTool, final MenuBuilder popup) {
				popup.addSeparator();
				ToolUtil.addSurfSubmenu(ModelView.this.d_mediator, currentTool.getProps(), Obstruction.getSurfaceFilter(), popup);
				ToolUtil.addColorSubmenu(ModelView.this.d_mediator, currentTool.getProps(), popup);
				popup.addSeparator();
			}
		};
		final IPopupMenuBuilder vent = new IPopupMenuBuilder() {
			@Override public void buildMenu(final IPyroTool currentTool, final MenuBuilder popup) {
				popup.addSeparator();
				ToolUtil.addSurfSubmenu(ModelView.this.d_mediator, currentTool.getProps(), Vent.getSurfaceFilter(), popup);
				ToolUtil.addColorSubmenu(ModelView.this.d_mediator, currentTool.getProps(), popup);
				popup.addSeparator();
			}
		};

		// Drawing tools start here. A ToolMeta clearSelection of true makes picking the tool clear
		// the selection. Its ObjType tells ToolPropsAction which props and surfaces to offer.
		this.d_newGridTool = new DrawGridGeomTool(this, this.d_gridProps);
		this.d_newGridTool.setMenuBuilder(grid);
		this.d_tools.addTool(
				this.d_newGridTool,
				Intl.intl("New Mesh"),
				Intl.intl("Draw a Mesh"),
				guiUtil.loadEltaBexIcon("3dgrid_smooth16.gif"),
				true,
				new ToolMeta(true, DrawProps.ObjType.MESH)
		);
		this.d_newWallObstTool = new DrawWallGeomTool(this, this.d_wallProps);
		this.d_newWallObstTool.setMenuBuilder(surfaceColorMenu);
		this.d_tools.addTool(
				this.d_newWallObstTool,
				Intl.intl("New Wall"),
				Intl.intl("Draw a Wall Obstruction"),
				guiUtil.loadEltaBexIcon("block16_2.gif"),
				true,
				new ToolMeta(true, DrawProps.ObjType.OBSTRUCTION)
		);
		this.d_newWallHoleTool = new DrawWallGeomTool(this, this.d_wallProps);
		this.d_newWallHoleTool.setMenuBuilder(colorMenu);
		this.d_tools.addTool(
				this.d_newWallHoleTool,
				Intl.intl("New Wall Hole"),
				Intl.intl("Draw a Wall Hole"),
				guiUtil.loadEltaBexIcon("wall_hole16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.HOLE)
		);
		this.d_newGridObstTool = new DrawGridCellTool(this, this.d_blockProps);
		this.d_newGridObstTool.setMenuBuilder(surfaceColorMenu);
		this.d_tools.addTool(
				this.d_newGridObstTool,
				Intl.intl("New Block"),
				Intl.intl("Draw a Block Obstruction"),
				guiUtil.loadEltaBexIcon("cube16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.OBSTRUCTION)
		);
		this.d_newGridHoleTool = new DrawGridCellTool(this, this.d_blockProps);
		this.d_newGridHoleTool.setMenuBuilder(colorMenu);
		this.d_tools.addTool(
				this.d_newGridHoleTool,
				Intl.intl("New Block Hole"),
				Intl.intl("Draw a Block Hole"),
				guiUtil.loadEltaBexIcon("hole16.gif"),
				true,
				new ToolMeta(true, DrawProps.ObjType.HOLE)
		);
		this.d_newSlabObstTool = new DrawExtrudedPolyTool(this, this.d_slabProps);
		this.d_newSlabObstTool.setMenuBuilder(surfaceColorMenu);
		this.d_tools.addTool(
				this.d_newSlabObstTool,
				Intl.intl("New Slab Obstruction"),
				Intl.intl("Draw a Slab Obstruction"),
				guiUtil.loadEltaBexIcon("floor16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.OBSTRUCTION)
		);
		this.d_newSlabHoleTool = new DrawExtrudedPolyTool(this, this.d_slabProps);
		this.d_newSlabHoleTool.setMenuBuilder(colorMenu);
		this.d_tools.addTool(
				this.d_newSlabHoleTool,
				Intl.intl("New Slab Hole"),
				Intl.intl("Draw a Slab Hole"),
				guiUtil.loadEltaBexIcon("floor_hole.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.HOLE)
		);
		this.d_newRoomTool = new DrawRoomTool(this, this.d_wallProps);
		this.d_newRoomTool.setMenuBuilder(surfaceColorMenu);
		this.d_tools.addTool(
				this.d_newRoomTool,
				Intl.intl("New Room"),
				Intl.intl("Draw a Room"),
				guiUtil.loadEltaBexIcon("room16_2.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.OBSTRUCTION)
		);
		this.d_newZoneTool = new DrawAABoxGeomTool(this, this.d_blockProps);
		this.d_tools.addTool(
				this.d_newZoneTool,
				Intl.intl("New Zone"),
				Intl.intl("Draw a Zone"),
				guiUtil.loadEltaBexIcon("zones16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.ZONE)
		);
		// Vents snap in two filtered passes, limited to faces, face edges and face vertices, so
		// picks land on existing surfaces.
		this.d_newVentTool = new DrawAARectangleTool(this, this.d_ventProps);
		this.d_newVentTool.setMenuBuilder(vent);
		this.d_newVentTool.setSnapInfo(
				SnapMode.FILTERED_TWO_PASS,
				new DefaultFilter(new GeomType[] {GeomType.FACE, GeomType.FACE_EDGE, GeomType.FACE_VERTEX})
		);
		this.d_tools.addTool(
				this.d_newVentTool,
				Intl.intl("New Vent"),
				Intl.intl("Draw a Vent"),
				guiUtil.loadEltaBexIcon("vent16.gif"),
				true,
				new ToolMeta(true, DrawProps.ObjType.VENT)
		);
		this.d_newPartCloudTool = new DrawAABoxGeomTool(this, this.d_blockProps);
		this.d_tools.addTool(
				this.d_newPartCloudTool,
				Intl.intl("New Particle Cloud"),
				Intl.intl("Draw a Particle Cloud"),
				guiUtil.loadEltaBexIcon("partCloud16.gif"),
				true,
				new ToolMeta(true, DrawProps.ObjType.PART_CLOUD)
		);
		// Particle-location and HVAC-node tools get the Z-constraint menu without an automatic
		// option. Their default perspective constraint is therefore "Lock Z to drawing plane".
		this.d_newPartLocTool = new DrawPointTool(this, this.d_partLocProps);
		initPointTool(this.d_newPartLocTool, null, null);
		this.d_tools.addTool(
				this.d_newPartLocTool,
				Intl.intl("New Particle Location"),
				Intl.intl("Draw a Particles at a Point"),
				guiUtil.loadEltaBexIcon("single_part16.gif"),
				true,
				new ToolMeta(true, DrawProps.ObjType.PART_CLOUD)
		);
		this.d_newInitTool = new DrawAABoxGeomTool(this, this.d_blockProps);
		this.d_tools.addTool(
				this.d_newInitTool,
				Intl.intl("New Init Region"),
				Intl.intl("Draw an Init Region"),
				guiUtil.loadEltaBexIcon("init16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.INIT_REGION)
		);
		// The device tool also gets an automatic "Lock Z by device type" option, placed first, so
		// it becomes the default perspective constraint.
		this.d_newDevcTool = new DrawPointTool(this, this.d_devcProps);
		initDeviceToolMenuBuilder(this.d_newDevcTool);
		this.d_tools.addTool(
				this.d_newDevcTool,
				Intl.intl("New Device"),
				Intl.intl("Draw a Device"),
				guiUtil.loadEltaBexIcon("sprk3.gif"),
				true,
				new ToolMeta(true, DrawProps.ObjType.POINT_DEVC)
		);
		this.d_newHvacNodeTool = new DrawPointTool(this, this.d_hvacNodeProps);
		initPointTool(this.d_newHvacNodeTool, null, null);
		this.d_tools.addTool(
				this.d_newHvacNodeTool,
				Intl.intl("New HVAC Node"),
				Intl.intl("Draw an HVAC Node"),
				guiUtil.loadEltaBexIcon("hvac_node16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.HVAC_NODE)
		);
		this.d_newHvacDuctTool = new DrawHvacDuctTool(this, this.d_hvacDuctProps);
		this.d_tools.addTool(
				this.d_newHvacDuctTool,
				Intl.intl("New HVAC Duct"),
				Intl.intl("Draw an HVAC Duct"),
				guiUtil.loadEltaBexIcon("hvac_duct16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.HVAC_DUCT)
		);
		this.d_surfPainterTool = new SurfacePainterTool(this.d_mediator, this, this.d_dispMgr, this.d_paintProps);
		this.d_tools.addTool(
				this.d_surfPainterTool,
				Intl.intl("Surface Painter"),
				Intl.intl("Paint Obstruction Surfaces"),
				guiUtil.loadEltaBexIcon("paint_bucket16.png"),
				true,
				new ToolMeta(true, null)
		);
		// The picker receives d_paintProps twice, followed by each other tool's props.
		this.d_surfPickerTool = new SurfacePickerTool(this.d_mediator, this,
				this.d_paintProps, this.d_paintProps, this.d_gridProps,
				this.d_devcProps, this.d_wallProps, this.d_blockProps,
				this.d_ventProps, this.d_slabProps, this.d_partLocProps
		);
		this.d_tools.addTool(
				this.d_surfPickerTool,
				Intl.intl("Surface Picker"),
				Intl.intl("Pick a Surface from an Obstruction"),
				guiUtil.loadEltaBexIcon("eye_dropper16.png"),
				true,
				new ToolMeta(true, null)
		);
		// The planar slice tool and the mesh splitter are both plane tools with a mesh-based axis
		// chooser, differing only in their flags. The splitter's ToolMeta keeps the selection,
		// since it acts on the selected meshes.
		this.d_drawPlanarSliceTool = new DrawPlaneGeomTool(this, this.d_blockProps, false, true, new MeshAutoAxisChooser(d_mediator, false));
		this.d_tools.addTool(
				this.d_drawPlanarSliceTool,
				Intl.intl("New Planar Slice"),
				Intl.intl("Draw a Planar Slice"),
				guiUtil.loadEltaBexIcon("slices16.png"),
				true,
				new ToolMeta(true, DrawProps.ObjType.SLICE)
		);
		this.d_gridSplitterTool = new DrawPlaneGeomTool(this, this.d_wallProps, true, true, new MeshAutoAxisChooser(d_mediator, true));
		this.d_tools.addTool(
				this.d_gridSplitterTool,
				Intl.intl("Split Meshes"),
				Intl.intl("Split selected meshes along a grid division"),
				guiUtil.loadEltaBexIcon("splitmesh3_16.png"),
				true,
				new ToolMeta(false, DrawProps.ObjType.MESH_SPLIT)
		);
		this.d_measureTool = new MeasureTool(this, this.d_blockProps);
		this.d_tools.addTool(
				this.d_measureTool,
				Intl.intl("Measure"),
				Intl.intl("Measure"),
				guiUtil.loadEltaBexIcon("ruler16.png"),
				true,
				new ToolMeta(false, null)
		);

		// These function objects are shared across tools. The same orbit, drag, zoom and selection
		// instances back several cursor tools, so state held in one function is seen by every tool
		// that uses it.
		final OrbitFunc orbitFunc = new OrbitFunc();
		final DragFunc dragFunc = new DragFunc();
		final ZoomFunc zoomFunc = new ZoomFunc();
		final ZoomBoxFunc zoomBoxFunc = new ZoomBoxFunc();
		final ManipFunc manipFunc = new ManipFunc(this, this.d_manipMgr, this.d_snapper, this.d_manipToolScene);
		final SelectionFunc selectionFunc = new SelectionFunc(this.d_snapper, new Pyro3DSelector(this.d_selLogic));

		// Transform previews get their own DisplayManager drawing into d_xformScene, apart from
		// the main displays.
		this.d_xformMgr = new TransformMgr(
				this.d_mediator,
				this.d_dispMgr,
				new DisplayManager(d_mediator, this, this.d_xformScene)
		);
		this.d_translateTool = new TranslateTool(this, this.d_xformMgr, this.d_manipToolScene, this.d_slabProps);
		this.d_tools.addTool(
				this.d_translateTool,
				Intl.intl("Move"),
				Intl.intl("Move Objects"),
				guiUtil.loadEltaBexIcon("move.png"),
				true,
				new ToolMeta(false, null)
		);
		this.d_rotateTool = new RotateTool(this, this.d_xformMgr, this.d_manipToolScene, this.d_slabProps);
		this.d_tools.addTool(
				this.d_rotateTool,
				Intl.intl("Rotate"),
				Intl.intl("Rotate Objects"),
				guiUtil.loadEltaBexIcon("rotateObj.png"),
				true,
				new ToolMeta(false, null)
		);
		this.d_mirrorTool = new MirrorTool(this, this.d_xformMgr, this.d_manipToolScene, this.d_slabProps);
		this.d_tools.addTool(
				this.d_mirrorTool,
				Intl.intl("Mirror"),
				Intl.intl("Mirror Objects"),
				guiUtil.loadEltaBexIcon("mirror16.png"),
				true,
				new ToolMeta(false, null)
		);
		// The 3D select tool combines manipulation, selection, orbit and drag. The 2D version
		// passes drag in both of the last two slots, so an orthographic view has no orbit.
		final IToolFunction manip3DFunc = new MultiFunc(manipFunc, selectionFunc, (IToolFunction) orbitFunc, (IToolFunction) dragFunc);
		this.d_manipTool3D = new CursorTool(this, manip3DFunc);
		this.d_tools.addTool(
				this.d_manipTool3D,
				Intl.intl("Select/Manipulate"),
				Intl.intl("Select and Manipulate Objects"),
				guiUtil.loadTeciIcon("pointer16.gif")
		);

		final IToolFunction manip2DFunc = new MultiFunc(manipFunc, selectionFunc, (IToolFunction) dragFunc, (IToolFunction) dragFunc);
		this.d_manipTool2D = new CursorTool(this, manip2DFunc);
		this.d_tools.addTool(
				this.d_manipTool2D,
				Intl.intl("Select/Manipulate"),
				Intl.intl("Select and Manipulate Objects"),
				guiUtil.loadTeciIcon("pointer16.gif")
		);

		// Both the composite 3D navigation and roaming embed the selection function, so objects
		// can still be picked while navigating.
		final RoamFunc roamFunc = new RoamFunc(selectionFunc);
		final CompositeFunc compNavFunc = NavtoolUtil.newCompositeNav3DTool(orbitFunc, zoomFunc, dragFunc, selectionFunc);
		// The CompositeFunc routes some tool events to SmokeView-style navigation and others to
		// selection (see makeSVNavFunc).
		this.d_svNavTool = new CursorTool(this, makeSVNavFunc(selectionFunc));
		this.d_tools.addTool(
				this.d_svNavTool,
				Intl.intl("SmokeView Navigation"),
				Intl.intl("SmokeView Navigation"),
				OrbitFunc.ICON
		);
		this.d_modGameRoamTool  = new CursorTool(this, roamFunc);
		this.d_tools.addTool(
				this.d_modGameRoamTool,
				Intl.intl("Roam"),
				Intl.intl("Roam"),
				RoamFunc.ICON
		);
		this.d_dragTool = new CursorTool(this, dragFunc);
		this.d_tools.addTool(
				this.d_dragTool,
				Intl.intl("Drag"),
				Intl.intl("Pan View"),
				DragFunc.ICON
		);
		this.d_zoomTool = new CursorTool(this, zoomFunc);
		this.d_tools.addTool(
				this.d_zoomTool,
				Intl.intl("Zoom"),
				Intl.intl("Zoom"),
				ZoomFunc.ICON
		);
		this.d_zoomBoxTool = new CursorTool(this, zoomBoxFunc);
		this.d_tools.addTool(
				this.d_zoomBoxTool,
				Intl.intl("Zoom Box"),
				Intl.intl("Zoom Box"),
				ZoomBoxFunc.ICON
		);
		this.d_compositeViewTool = new CursorTool(this, compNavFunc);
		this.d_tools.addTool(
				this.d_compositeViewTool,
				Intl.intl("3D Orbit Navigation"),
				Intl.intl("3D Orbit Navigation"),
				OrbitFunc.ICON
		);

		// On each tool change, updateCurrentTool refreshes the cursor tool's guides, pointer, view
		// and tool layer. When the new tool's ToolMeta asks for it, the selection is cleared
		// through invokeLater, so the clear runs after the current event has been handled.
		this.d_tools.addToolChangeListener(new ToolManager.ToolChangeListener() {
			@Override public void toolWillChanged(final Tool oldTool, final Tool newTool) {
				updateCurrentTool();

				if (newTool != null) {
					final Object meta = ModelView.this.d_tools.getProps(newTool).meta;
					if (meta instanceof ToolMeta) {
						final ToolMeta tMeta = (ToolMeta) meta;
						if (tMeta.clearSelection) {
							EventQueue.invokeLater(new Runnable() {
								@Override public void run() {
									ModelView.this.d_mediator.getSelectionModel().clearSelection();
								}
							});
						}
					}
				}
			}
		});

		// The nav tool must be chosen before createEditToolbar, which places its button, and
		// before enter3DMode, whose first default tool is this field.
		if (this.d_useSVNavAction.isSelected()) {
			this.d_currentNavTool = this.d_svNavTool;
		} else {
			this.d_currentNavTool = this.d_compositeViewTool;
		}

		this.d_floorToolbar = createFloorToolbar();
		this.d_groupToolbar = createGroupToolbar();
		this.d_editToolbar = createEditToolbar();
		this.d_createToolbar = createCreationToolbar();
		this.d_viewOptionsToolbar = createViewOptionsToolbar();
		this.d_filterToolbar = createFilterToolbar();

		// Particle tools stay disabled until the model has particle types. updateParticleOpts
		// keeps this in step later on.
		this.d_tools.getToolbarButton(this.d_newPartCloudTool).setEnabled(this.d_mediator.getPartList().flatten().size() > 0);
		this.d_tools.getToolbarButton(this.d_newPartLocTool).setEnabled(this.d_mediator.getPartList().flatten().size() > 0);

		updateColors();

		// Activating 3D sets the main camera, the current tool and the render options. This also
		// gives d_currViewMode a value, which updatePrefs and createGridFilterToolbar require.
		enter3DMode();

		// Selecting "All Floors" here goes through the floor box listener. If d_currentFloor is
		// still null the listener does nothing, so the floor-derived props stay unset until
		// reset() or a floor pick.
		resetFloorBox(true);
		updateGroupBox();

		updatePrefs();
		updateToolsThatTargetSelectedObjects();

		// The sketch grid and origin become renderables of scenes that only the 2D layout draws.
		// In perspective mode updateSketchGridVisibility and updateOriginVisibility hide them
		// anyway.
		this.d_gridScene.addRenderableObjects(this.d_sketchGrid);
		this.d_originScene.addRenderableObjects(this.d_origin);

		// Runs once: on the first resize, when the component has a real size, it fits every preset
		// camera of both modes to the model bounds and then removes itself. Earlier resets would
		// have worked from the component's starting width and height.
		this.d_renderComp.addComponentListener(new AbstractComponentListener() {
			@Override public void componentResized(final ComponentEvent e) {
				ModelView.this.d_renderComp.removeComponentListener(this);
				final AABox bounds = getModelSceneBounds();
				ModelView.this.d_mode2d.resetAllCameras(ModelView.this, bounds, true);
				ModelView.this.d_mode3d.resetAllCameras(ModelView.this, bounds, true);
				ModelView.this.d_renderComp.repaint();
			}
		});

		// Colour scheme changes come back through colorChanged, and model events through update.
		// The key listener prints heap usage on F12.
		this.d_colors.addColorChangedListener(this);
		this.d_mediator.getEvents().addObserver(this);

		this.d_renderComp.addKeyListener(new GCListener());
	}

	@SuppressWarnings("unchecked")
	protected void initDeviceToolMenuBuilder(final IPyroTool target) {
		final IConstraintGen fixedPlaneConstraint = new WorkingZConstraintGen();
		final IConstraintGen lockZGen = new IConstraintGen() {
			@Override public ISnapConstraint getConstraint(final IPyroTool currentTool) {
				final Object deviceObj = currentTool.getProps().get(DrawProps.DEVC);
				if (deviceObj instanceof IFreePointDevice) {
					return fixedPlaneConstraint.getConstraint(currentTool);
				} else {
					return null;
				}
			}
		};

		initPointTool(target, Intl.intl("Lock Z by device type"), lockZGen);
	}

	/**
	 * @param autoConstraint
	 *            null if this option should not be available.
	 */
	@SuppressWarnings("unchecked")
	protected void initPointTool(final IPyroTool target, final Object autoConstraintTypeTag, IConstraintGen autoConstraint) {
		final WorkingZConstraintGen workingPlaneConstraint = new WorkingZConstraintGen();
		final OffsetConstraintGen offsetConstraint = new OffsetConstraintGen();

		// Order in this list is menu order. Index 0 becomes the default, which is the automatic
		// entry when one is given and the drawing-plane lock otherwise.
		final List<Pair<Object, IConstraintGen>> constraints = new ArrayList<>();
		if (autoConstraint != null) {
			constraints.add(new Pair<Object, IConstraintGen>(autoConstraintTypeTag, autoConstraint));
		}
		constraints.add(new Pair<Object, IConstraintGen>(Intl.intl("Lock Z to drawing plane"), workingPlaneConstraint));
		// "Lock Z to snap location" uses NoConstraintGen, so the snapped point keeps its own Z.
		constraints.add(new Pair<Object, IConstraintGen>(Intl.intl("Lock Z to snap location"), NoConstraintGen.INSTANCE));
		constraints.add(new Pair<Object, IConstraintGen>(Intl.intl("Offset Z from snap location"), offsetConstraint));

		final SnapConstraintMenuBuilder perspMenuBuilder = new SnapConstraintMenuBuilder(constraints);

		// The camera-aware builder takes no orthographic menu, so only perspective cameras offer a
		// constraint choice.
		final IPopupMenuBuilder menu = new CameraMenuBuilder(
				null,
				perspMenuBuilder
		);
		target.setMenuBuilder(menu);

		// the constraint chosen in perspective mode is remembered while the
		// camera is orthographic, where working plane locking is used instead.
		final IConstraintGen defPerspConstraint = constraints.get(0).v2;
		target.setConstraintGen(defPerspConstraint);

		// Toggling cycles the perspective constraint list. In orthographic views the toggle is
		// ignored, because the working-plane lock set by the camera listener has to stay in place.
		target.addToggleListener(new IToggleListener() {
			@Override public void toolToggled(final IPyroTool target) {
				if (!isOrtho(target.getView().getCamera())) {
					perspMenuBuilder.toggleCurrentConstraint(target);
				}
			}
		});

		// Keeps the perspective constraint in d_perspConstraint while the camera is orthographic.
		// Going from perspective to ortho saves the tool's current constraint and installs the
		// working-plane lock; going back restores the saved one and clears the field. Changes
		// between two cameras of the same kind do nothing. Because the field starts at the
		// default, a first return to perspective before any save restores the default.
		addCameraChangeListener(new CameraChangeListener() {
			private IConstraintGen d_perspConstraint = defPerspConstraint;

			@Override public void cameraChanged(final Camera oldCamera, final Camera newCamera) {
				if (isOrtho(newCamera) && !isOrtho(oldCamera)) {
					this.d_perspConstraint = target.getConstraintGen();

					// default for ortho view is working plane locking.
					target.setConstraintGen(WorkingPlaneConstraintGen.INSTANCE);
				} else if (!isOrtho(newCamera) && isOrtho(oldCamera)) {
					// Each ortho-to-perspective switch must follow a perspective-to-ortho switch
					// (or the first one), otherwise the field is null here.
					assert this.d_perspConstraint != null;

					target.setConstraintGen(this.d_perspConstraint);
					this.d_perspConstraint = null;
				}
			}
		});
	}

	/**
	 * A null camera is not an OrthoCamera, so it counts as perspective.
	 */
	private static boolean isOrtho(final Camera cam) {
		return cam instanceof OrthoCamera;
	}

	public ToolManager getToolManager() {
		return this.d_tools;
	}

	public void cancelCurrentTool() {
		this.d_tools.cancelCurrentTool();
	}

	public ManipMgr getManipMgr() {
		return this.d_manipMgr;
	}

	public TransformMgr getTransformMgr() {
		return this.d_xformMgr;
	}

	public double getSketchGridSpacing() {
		return this.d_sketchGrid.getSpacing();
	}

	public void setSketchGridSpacing(final double px) {
		this.d_sketchGrid.setSpacing(px);
	}

	public SnapToGrid getSketchGrid() {
		return this.d_sketchGrid;
	}

	/**
	 * The second slot is always null, so callers must handle a null scene.
	 */
	public ModelScene[] getToolScenes() {
		return new ModelScene[] {
				this.d_manipScene,
				null
		};
	}

	public GeomPicker getSnapper() {
		return this.d_snapper;
	}

	/**
	 * Reads the colour-buffer and depth-buffer preferences on every call. Each layout rebuild
	 * therefore picks up changed preferences.
	 */
	private static QuickSaveRestoreLayer createQuickRestoreLayout() {
		final EltaBex app = EltaBex.getApp();
		final boolean cb = app.getPrefs().getBoolean(PyroPrefs.PREF_DRAWCOLORBUFFER);
		final boolean db = app.getPrefs().getBoolean(PyroPrefs.PREF_DRAWDEPTHBUFFER);

		final QuickSaveRestoreLayer l = new QuickSaveRestoreLayer();
		l.setColorEnabled(cb);
		l.setDepthEnabled(db);
		return l;
	}

	/**
	 * Rebuilds both layouts from scratch: the on-screen one and the screenshot one. The mode
	 * supplies the scene layers. Only the on-screen layout then gets the axes overlay and the tool
	 * layer on top, so screenshots show neither.
	 */
	private void initLayouts(final IViewMode mode) {
		final OverlayLayout renderCompLayout = new OverlayLayout();
		final OverlayLayout renderFileLayout = new OverlayLayout();

		mode.initLayout(this, renderCompLayout, true);
		mode.initLayout(this, renderFileLayout, false);

		renderCompLayout.add(this.d_axes, 13, 0.15f, 0.15f);
		renderCompLayout.add(this.d_toolLayer);

		this.d_renderComp.getRootPanel().setLayoutManager(renderCompLayout);
		this.d_renderFile.getRootPanel().setLayoutManager(renderFileLayout);
	}

	/**
	 * Splits the tool's event slots: one set of event codes goes to SmokeView-style navigation and
	 * another to selection, so a single cursor tool can both navigate and pick.
	 */
	private static IToolFunction<CursorTool> makeSVNavFunc(final SelectionFunc selectionFunc) {
		final CompositeFunc f = new CompositeFunc();
		f.setToolEvents(new SmokeViewNavigationFunc(), new int[] {0, 1, 4});
		f.setToolEvents((IToolFunction) selectionFunc, new int[] {2, 8, 5});
		return f;
	}

	/**
	 * Move, rotate, mirror and reset-to-selected need at least one selected object that is an
	 * IPyroGeomSrc. Splitting needs a selected Grid. The splitter is switched through its toolbar
	 * button rather than its tool action.
	 */
	private void updateToolsThatTargetSelectedObjects() {
		final EltaBexSelectionModel model = this.d_mediator.getSelectionModel();

		final boolean enabled = !model.flatten(IPyroGeomSrc.class).isEmpty();
		this.d_resetToSelectedAction.setEnabled(enabled);
		this.d_tools.getToolAction(this.d_translateTool).setEnabled(enabled);
		this.d_tools.getToolAction(this.d_rotateTool).setEnabled(enabled);
		this.d_tools.getToolAction(this.d_mirrorTool).setEnabled(enabled);
		this.d_tools.getToolbarButton(this.d_gridSplitterTool).setEnabled(!model.flatten(Grid.class).isEmpty());
	}

	private void initDisplayManagers() {
		this.d_dispMgr = new DisplayManager(this.d_mediator, this, this.d_mainScene);
	}

	public DisplayManager getDisplayManager() {
		return this.d_dispMgr;
	}

	public SceneRenderOptions get3DRenderOptions() {
		return this.d_mode3d.getRenderOptions(this);
	}

	public SceneRenderOptions get2DRenderOptions() {
		return this.d_mode2d.getRenderOptions(this);
	}

	/**
	 * Depends on d_currViewMode, so it cannot be called before enter3DMode in the constructor.
	 */
	public SceneRenderOptions getCurrentRenderOptions() {
		return this.d_currViewMode.getRenderOptions(this);
	}

	public PyroDrawProps getDrawProps() {
		return this.d_drawProps;
	}

	@Override
	public Unit[] getLengthUnits() {
		return new Unit[] {
				SI.METER,
				EltaBex.getApp().getUnitSystem().getLengthUnit()
		};
	}

	@Override
	public Component getRenderComp() {
		return this.d_renderComp;
	}

	public guiStatusMessage getStatusMessage() {
		return this.d_statusMessage;
	}

	/**
	 * The wireframe and solid buttons are grouped so only one is down at a time. LinkStatus ties
	 * the appearance, outline and smooth-lighting buttons to the solid button.
	 */
	private final JToolBar createViewOptionsToolbar() {
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);

		final JToggleButton wire = createToggleButton(this.d_wireframeAction);
		final JToggleButton solid = createToggleButton(this.d_solidAction);
		new guiButtonGroup(new AbstractButton[] {
				wire,
				solid
		});

		final JToggleButton showApp = createToggleButton(this.d_showAppearancesAction);
		final JToggleButton showOutline = createToggleButton(this.d_showOutlinesAction);
		final JToggleButton useSmooth = createToggleButton(this.d_useSmoothLightingAction);

		LinkStatus.link(solid, showApp, showOutline, useSmooth);

		bar.add(wire);
		bar.add(solid);
		bar.addSeparator();
		bar.add(showApp);
		bar.add(showOutline);
		bar.add(useSmooth);

		Utils.noToolBarFocus(bar);
		return bar;
	}

	/**
	 * The floor box's maximum height is clamped to the preferred height of the manage-floors
	 * button, the last component added, so the box does not stretch taller than the toolbar
	 * buttons.
	 */
	private final JToolBar createFloorToolbar() {
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);

		bar.add(new guiLabel(Intl.intl("Show") + ": "));
		bar.add(this.d_floorBox);

		bar.add(getManageFloorsAction());

		final Component c = bar.getComponent(bar.getComponentCount() - 1);
		final int height = c.getPreferredSize().height;
		this.d_floorBox.setMaximumSize(new Dimension(this.d_floorBox.getPreferredSize().width, height));

		bar.add(this.d_configureBGImageAction);
		bar.add(createToggleButton(this.d_showBackgroundImages));

		Utils.noToolBarFocus(bar);
		return bar;
	}

	private final JToolBar createGroupToolbar() {
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);

		bar.add(new guiLabel(Intl.intl("Group") + ": "));
		bar.add(this.d_groupBox);

		Utils.noToolBarFocus(bar);
		return bar;
	}

	/**
	 * The nav tool's button sits right after the first separator. setCurrentNavTool finds it by
	 * index and swaps it, so it must stay in this toolbar.
	 */
	private final JToolBar createEditToolbar() {
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);

		bar.add(this.d_tools.getToolbarButton(this.d_manipTool3D));
		bar.add(this.d_tools.getToolbarButton(this.d_manipTool2D));
		bar.addSeparator();
		bar.add(this.d_tools.getToolbarButton(this.d_currentNavTool));
		bar.add(this.d_tools.getToolbarButton(this.d_modGameRoamTool));
		bar.add(this.d_tools.getToolbarButton(this.d_dragTool));
		bar.add(this.d_tools.getToolbarButton(this.d_zoomTool));
		bar.add(this.d_tools.getToolbarButton(this.d_zoomBoxTool));
		bar.add(this.d_resetToAllAction);
		bar.add(this.d_resetToSelectedAction);
		bar.add(this.d_fillViewAction);

		Utils.noToolBarFocus(bar);
		return bar;
	}

	/**
	 * Buttons with an icon drop their text. The tooltip falls back to the action name only when
	 * there is an icon and no SHORT_DESCRIPTION. For example, the "Show Labels" filter has no
	 * icon, so it shows the text "LBL" with "Show Labels" as its tooltip. The action is also added
	 * as the button's item listener, so clicking the button drives the action's state.
	 */
	private static JToggleButton createToggleButton(final SelectableAction action) {
		final JToggleButton btn = new JToggleButton(action);
		final Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
		if (icon != null) {
			btn.setText("");
		}

		String tooltip = (String) action.getValue(Action.SHORT_DESCRIPTION);
		if ((tooltip == null) && (icon != null)) {
			tooltip = (String) action.getValue(Action.NAME);
		}
		btn.setToolTipText(tooltip);

		btn.addItemListener(action);

		return btn;
	}

	/**
	 * The only floatable toolbar. Its tools are laid out two per row with a grid bag, with
	 * separators between groups, and it ends with the tool-properties button.
	 */
	private final JToolBar createCreationToolbar() {
		final JToolBar bar = new JToolBar();
		bar.setLayout(new GridBagLayout());
		bar.setFloatable(true);

		final GridBagHelper h = new GridBagHelper(bar, false, 1, 1);
		h.addRow(this.d_tools.getToolbarButton(this.d_translateTool), this.d_tools.getToolbarButton(this.d_rotateTool));
		h.addRow(this.d_tools.getToolbarButton(this.d_mirrorTool));
		h.addFilledRow(new JSeparator(SwingConstants.HORIZONTAL));
		h.addRow(this.d_tools.getToolbarButton(this.d_newGridTool), this.d_tools.getToolbarButton(this.d_gridSplitterTool));
		h.addFilledRow(new JSeparator(SwingConstants.HORIZONTAL));
		h.addRow(this.d_tools.getToolbarButton(this.d_newSlabObstTool), this.d_tools.getToolbarButton(this.d_newSlabHoleTool));
		h.addRow(this.d_tools.getToolbarButton(this.d_newWallObstTool), this.d_tools.getToolbarButton(this.d_newWallHoleTool));
		h.addRow(this.d_tools.getToolbarButton(this.d_newGridObstTool), this.d_tools.getToolbarButton(this.d_newGridHoleTool));
		h.addRow(this.d_tools.getToolbarButton(this.d_newVentTool), this.d_tools.getToolbarButton(this.d_newRoomTool));
		h.addFilledRow(new JSeparator(SwingConstants.HORIZONTAL));
		h.addRow(this.d_tools.getToolbarButton(this.d_newZoneTool), this.d_tools.getToolbarButton(this.d_newInitTool));
		h.addRow(this.d_tools.getToolbarButton(this.d_newPartCloudTool), this.d_tools.getToolbarButton(this.d_newPartLocTool));
		h.addRow(this.d_tools.getToolbarButton(this.d_drawPlanarSliceTool), this.d_tools.getToolbarButton(this.d_newDevcTool));
		h.addFilledRow(new JSeparator(SwingConstants.HORIZONTAL));
		h.addRow(this.d_tools.getToolbarButton(this.d_newHvacNodeTool), this.d_tools.getToolbarButton(this.d_newHvacDuctTool));
		h.addFilledRow(new JSeparator(SwingConstants.HORIZONTAL));
		h.addRow(this.d_tools.getToolbarButton(this.d_surfPainterTool), this.d_tools.getToolbarButton(this.d_surfPickerTool));
		h.addRow(this.d_tools.getToolbarButton(this.d_measureTool));
		h.addFilledRow(new JSeparator(SwingConstants.HORIZONTAL));

		final JButton propBtn = new JButton(this.d_toolPropsAction);
		propBtn.setText("");
		h.addRow(propBtn);

		h.finalizeRows();

		Utils.noToolBarFocus(bar);
		return bar;
	}

	private final JToolBar createFilterToolbar() {
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);

		for (final FilterActionInfo fai : this.d_filterActions) {
			if (fai == null) {
				bar.addSeparator();
			} else {
				final JToggleButton btn = createToggleButton(fai.action);
				bar.add(btn);
			}
		}

		Utils.noToolBarFocus(bar);
		return bar;
	}

	/**
	 * Builds a new toolbar on each call, filled by the current mode: 3D offers mesh divisions,
	 * boundaries and outlines, while 2D offers outlines only. getGridFilterToolbar calls this too,
	 * so it never returns the same instance twice.
	 */
	public final JToolBar createGridFilterToolbar() {
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);

		this.d_currViewMode.initGridFilterToolbar(this, bar);

		Utils.noToolBarFocus(bar);
		return bar;
	}

	public void enter3DMode() {
		setMode(this.d_mode3d);
	}

	public void enter2DMode() {
		setMode(this.d_mode2d);
	}

	/**
	 * Switching cancels the running tool first, so it never outlives its mode. The old mode then
	 * remembers its tool and shows the buttons it hid. The field must be set before activate,
	 * because activation reaches setMainCamera and initLayouts, which read d_currViewMode. Passing
	 * the current mode does nothing.
	 */
	public void setMode(final IViewMode mode) {
		if (this.d_currViewMode != mode) {
			cancelCurrentTool();
			if (this.d_currViewMode != null) {
				this.d_currViewMode.deactivate(this);
			}
			this.d_currViewMode = mode;
			this.d_currViewMode.activate(this);

			this.d_renderComp.requestFocus();
		}
	}

	private void updatePrefs() {
		// re-init layout in case the color buffer/depth buffer prefs have been modified.
		final EltaBex app = (EltaBex) Application.getApp();
		initLayouts(this.d_currViewMode);

		// With vertex buffers turned off in preferences, the main, transform and manipulation
		// scenes are forced into immediate-mode drawing. The other scenes are left alone.
		final boolean useVbos = app.getPrefs().getBoolean(PyroPrefs.PREF_USEVERTEXBUFFERS);
		this.d_mainScene.forceImmediate(!useVbos);
		this.d_xformScene.forceImmediate(!useVbos);
		this.d_manipScene.forceImmediate(!useVbos);
	}

	public RenderComponent getRenderComponent() {
		return this.d_renderComp;
	}

	public RenderFile getScreenshotGenerator() {
		return this.d_renderFile;
	}

	public ModelScene getMainScene() {
		return this.d_mainScene;
	}

	public CutHolesAction getCutHolesAction() {
		return this.d_cutHolesAction;
	}

	@Override
	public EltaBexColors getColors() {
		return this.d_colors;
	}

	@Override
	public void colorChanged(final ColorChangedEvent e) {
		updateColors();
		this.d_renderComp.repaint();
	}

	/**
	 * The axes overlay reuses the background colour at 0.9 alpha. getComponents fills RGBA values
	 * in 0..1, and the first three are reused here. The sketch grid's lines and points get
	 * separate colours.
	 */
	public void updateColors() {
		final Color bgColor = this.d_colors.getColor(EltaBexColors.BACKGROUND_COLOR);
		this.d_colorLayer.setColor(bgColor);

		final float[] bgColor4 = bgColor.getComponents(new float[4]);
		this.d_axes.setBackgroundColor(new Color(bgColor4[0], bgColor4[1], bgColor4[2], 0.9f));
		this.d_axes.setAxisColor(this.d_colors.getColor(EltaBexColors.AXIS_COLOR));
		this.d_axes.setBoxColor(this.d_colors.getColor(EltaBexColors.AXIS_BOX_COLOR));
		this.d_axes.setTextColor(this.d_colors.getColor(EltaBexColors.AXIS_TEXT_COLOR));

		this.d_origin.setColor(this.d_colors.getColor(EltaBexColors.ORIGIN2D_COLOR));

		this.d_sketchGrid.setLineColor(this.d_colors.getColor(EltaBexColors.SNAP_TO_GRID_COLOR));
		this.d_sketchGrid.setPointColor(this.d_colors.getColor(EltaBexColors.SNAP_TO_POINTS_COLOR));
		this.d_dispMgr.d_labelMan.updateColors(this.d_colors);
	}

	@Override
	public void update(final Events events) {
		this.d_renderComp.pauseRender();

		// Draw props get every batch first, so the displays rebuilt further down use current tool
		// settings.
		this.d_drawProps.update(events);
		for (final DrawProps props : this.d_allProps) {
			props.update(events);
		}

		final EventResult eventResult = new EventResult();

		final IEventRecord modelCompEvents = events.getEvents(ModelComposite.class);
		// The group box needs refreshing when composites are added or removed, or changed by
		// anything other than selection alone.
		eventResult.d_groupBoxUpdateNeeded |= modelCompEvents.hasAddedObjs()
				|| modelCompEvents.hasRemovedObjs()
				|| (modelCompEvents.hasChangedObjs() && !modelCompEvents.areChangesExclusiveTo(PyroMod.EVT_SEL));

		final IEventRecord checkSel = events.getEvents(IPyroObject.class);
		eventResult.d_selectionChanged = checkSel.hasAddedObjs()
				|| checkSel.hasRemovedObjs()
				|| checkSel.containsChange(PyroMod.EVT_SEL);

		eventResult.d_floorBoxResetNeeded |= !events.getAffectedChannels(Floor.class).isEmpty();

		// Any grid channel forces a repaint. The snapper switches to the model grids only when the
		// added grids are every grid in the model. For example, 0 existing plus 2 added gives 2 ==
		// 2 and switches, while 3 existing plus 1 added gives 4 != 1 and leaves the choice alone.
		for (final EventChannel c : events.getAffectedChannels(Grid.class)) {
			// repaint if anything changed at all.
			this.d_renderComp.repaint();

			if (!c.getAddedObjs().isEmpty()) {
				if (this.d_mediator.getGridManager().flatten().size() == c.getAddedObjs().size()) {
					// switch default snapper on first grid creation.
					setActiveSnapper(SNAPPER_MODEL_GRIDS);
				}
			}

			if (c.containsChange(PyroMod.EVT_VISIBILITY_CHANGED)) {
				updateSketchGridVisibility();
			}
		}

		for (final EventChannel c : events.getAffectedChannels(SnapToGrid.class)) {
			if (c.containsChange(PyroMod.EVT_VISIBILITY_CHANGED)) {
				updateSketchGridVisibility();
				break;
			}
		}

		// A unit change only relayouts the floor box, whose renderer shows elevations in the
		// current length unit. A model change rebuilds everything through reset() and counts as a
		// selection change. A preference change re-runs updatePrefs.
		for (final EventChannel c : events.getAffectedChannels(PyroMod.class)) {
			if (c.containsChange(PyroMod.EVT_UNITSYSTEM_CHANGED)) {
				this.d_floorBox.revalidate();
			}

			if (c.containsChange(PyroMod.EVT_MODEL_CHANGED)) {
				updateParticleOpts();
				this.d_renderComp.repaint();

				eventResult.d_selectionChanged = true;
				reset();
			}

			if (c.containsChange(PyroMod.EVT_PREFS_CHANGED)) {
				updatePrefs();
			}
		}

		// Only added or removed particle types matter: they decide whether the particle tools are
		// enabled.
		for (final EventChannel c : events.getAffectedChannels(Particle.class)) {
			final boolean partListChanged = c.hasRemovedObjs() || c.hasAddedObjs();
			if (!partListChanged) {
				continue;
			}

			updateParticleOpts();
		}

		this.d_modelGridSnapper.processEvents(events);

		// Falls back to the sketch grid once the last mesh is gone, so an orthographic view is not
		// left snapping to model grids that no longer exist.
		if (this.d_mediator.getGridManager().flatten().isEmpty() &&
				(this.d_currentSnapper == this.d_modelGridSnapper)) {
			setActiveSnapper(SNAPPER_SKETCH_GRID);
		}

		// Gets the shared EventResult, whose flags are read once this call returns.
		this.d_dispMgr.processEvents(events, eventResult);

		final IEventRecord gridEvents = events.getEvents(Grid.class);
		// With FDS preview on, removing grids, or changing them in ways other than selection,
		// visibility or parent, re-rasterizes every FDS object. A batch that only adds grids
		// refreshes just the FDS objects whose bounds overlap a new mesh (box test tolerance
		// 1e-06). The identity set counts each display once even when it overlaps several new
		// meshes.
		if (isFDSPreviewEnabled() && gridEvents.isModified()) {
			if (gridEvents.hasRemovedObjs()
					|| !gridEvents.areChangesExclusiveTo(PyroMod.EVT_SEL, PyroMod.EVT_VISIBILITY_CHANGED, PyroMod.EVT_PARENT_CHANGED)) {
				updateRasterizableObjs();
			} else if (gridEvents.hasAddedObjs()) {
				// refresh the FDS objects that overlap the newly added meshes.
				final Set<Grid> addedGrids = (Set<Grid>) gridEvents.getAddedObjs();

				final Set displays = new IdentityHashSet();

				for (final Grid g : addedGrids) {
					final AABox bounds = g.getBounds();
					final CollResult cr = new CollResult(FDSObject.class);

					final ITest test = new AABoxTest(bounds, 1e-06);
					this.d_mediator.getGeomLocator().find(test, cr, true);
					displays.addAll(cr.coll);
				}

				if (!displays.isEmpty()) {
					this.d_dispMgr.updateDisplays(displays);
					this.d_renderComp.repaint();
				}
			}
		}

		if (eventResult.d_floorBoxResetNeeded) {
			resetFloorBox(false);
		}

		if (eventResult.d_groupBoxUpdateNeeded) {
			updateGroupBox();
		}

		if (eventResult.d_selectionChanged) {
			updateToolsThatTargetSelectedObjects();
		}

		this.d_renderComp.resumeRender();
	}

	/**
	 * Enables both particle tools only while the model has particle types. If one of them is the
	 * current tool when they become disabled, it is cancelled so it is not left running.
	 */
	public void updateParticleOpts() {
		final boolean enabled = !this.d_mediator.getPartList().flatten().isEmpty();
		for (final Tool t : new Tool[] {this.d_newPartCloudTool, this.d_newPartLocTool}) {
			this.d_tools.getToolbarButton(t).setEnabled(enabled);

			if (!enabled) {
				if (this.d_tools.getCurrentTool() == t) {
					cancelCurrentTool();
				}
			}
		}
	}

	/**
	 * True only when addedObjs is non-empty, its size equals the total size of allObjs (everything
	 * present was just added), and each excluded composite is empty. For example, 3 added out of 3
	 * with every excluded composite empty gives true; 3 added out of 5 gives false; with no
	 * excluded composites, only the first two checks apply.
	 */
	public static <T extends IPyroObject> boolean isCamResetNeeded(final Composite<T> allObjs, final Collection<? extends T> addedObjs, final Composite<?> ... excludedTypes) {
		if (addedObjs.isEmpty() || (allObjs.flatten().size() != addedObjs.size())) {
			return false;
		}

		for (final Composite<?> excluded : excludedTypes) {
			if (!excluded.flatten().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Full rebuild for a newly loaded model: drop all displays and snapper meshes, rebuild the
	 * floor box on "All Floors" and refresh the group box, put each filter back to its starting
	 * state, then rebuild the displays and snapper from the mediator. Filters are restored before
	 * the displays are added again. setFloor(null) leaves the props alone, so the All-Floors
	 * values are written explicitly at the end.
	 */
	public void reset() {
		this.d_dispMgr.removeAll();
		this.d_modelGridSnapper.removeAll();
		System.gc();

		resetFloorBox(true);
		updateGroupBox();

		for (final FilterActionInfo fai : this.d_filterActions) {
			if (fai != null) {
				fai.reset();
			}
		}

		this.d_dispMgr.addAll();
		this.d_modelGridSnapper.addAll(this.d_mediator);
		applyFloorToProps(this.d_allFloorsFloor);

		System.gc();
	}

	/**
	 * Returns false if no FDSPreviewAction is found. The loop stops at the preview action, so it
	 * must come before any null separator in d_filterActions.
	 */
	public boolean isFDSPreviewEnabled() {
		boolean fdsPreview = false;
		for (final FilterActionInfo fai : this.d_filterActions) {
			if (fai.action instanceof FDSPreviewAction) {
				fdsPreview = ((FDSPreviewAction) fai.action).isSelected();
				break;
			}
		}

		return fdsPreview;
	}

	/**
	 * The sketch grid's lines and points both show only under an orthographic camera and only
	 * while the sketch grid is the active snapper.
	 */
	private void updateSketchGridVisibility() {
		this.d_sketchGrid.setLinesVisible((this.d_mainScene.getCamera() instanceof OrthoCamera)
				&& (this.d_currentSnapper == this.d_sketchGrid));
		this.d_sketchGrid.setPointsVisible((this.d_mainScene.getCamera() instanceof OrthoCamera)
				&& (this.d_currentSnapper == this.d_sketchGrid));
	}

	/**
	 * The origin marker needs both an orthographic camera and the Show Origin toggle.
	 */
	private void updateOriginVisibility() {
		this.d_origin.setVisible((this.d_mainScene.getCamera() instanceof OrthoCamera)
				&& this.d_showOriginAction.isSelected());
	}

	public void addCameraChangeListener(final CameraChangeListener listener) {
		this.d_cameraChangeListeners.add(listener);
	}

	public void removeCameraChangeListener(final CameraChangeListener listener) {
		this.d_cameraChangeListeners.remove(listener);
	}

	/**
	 * The main scene keeps the camera object itself, and every other scene gets its own copy from
	 * createCopyCam. Layouts must be rebuilt afterwards because the 2D layout binds the grid and
	 * main scene cameras when it is built. Visibility, the current tool and the floor clipping are
	 * refreshed before the listeners are told about the old and new camera.
	 */
	private void setMainCamera(final Camera cam) {
		final Camera oldCamera = getMainView().getCamera();

		this.d_backgroundScene.setCamera(cam.createCopyCam());
		this.d_gridScene.setCamera(cam.createCopyCam());
		this.d_originScene.setCamera(cam.createCopyCam());
		this.d_mainScene.setCamera(cam);
		this.d_xformScene.setCamera(cam.createCopyCam());
		this.d_manipScene.setCamera(cam.createCopyCam());

		this.d_manipToolScene.setCamera(cam.createCopyCam());

		this.d_axes.setBaseCamera(this.d_mainScene.getCamera());

		this.d_dispMgr.d_gridDispMan.updateDisplays(this.d_mediator.getGridManager().flatten());
		this.d_dispMgr.d_floorDispMan.updateDisplays(this.d_mediator.getFloorManager().flatten());

		updateSketchGridVisibility();
		updateOriginVisibility();
		updateCurrentTool();
		updateSnapperVis();

		this.d_dispMgr.d_floorDispMan.updateFloorClipping();

		initLayouts(this.d_currViewMode);

		for (final CameraChangeListener l : this.d_cameraChangeListeners) {
			l.cameraChanged(oldCamera, cam);
		}
	}

	public View getMainView() {
		return this.d_mainView;
	}

	/**
	 * @return the active snapper constant, or -1 when the camera is not orthographic.
	 */
	public int getCurrentSnapper() {
		// Only the orthographic case reports a choice. A null snapper maps to SNAPPER_NONE, and
		// anything other than the sketch grid counts as model grids.
		if (this.d_mainScene.getCamera() instanceof OrthoCamera) {
			if (this.d_currentSnapper == null) {
				return SNAPPER_NONE;
			}
			if (this.d_currentSnapper == this.d_sketchGrid) {
				return SNAPPER_SKETCH_GRID;
			} else {
				return SNAPPER_MODEL_GRIDS;
			}
		} else {
			return -1;
		}
	}

	/**
	 * In perspective views the result is always the model grid snapper, whatever is chosen. In
	 * orthographic views it may be null when snapping is off.
	 */
	public IGridSnapper getCurrentSnapperObj() {
		if (this.d_mainScene.getCamera() instanceof OrthoCamera) {
			return this.d_currentSnapper;
		} else {
			return this.d_modelGridSnapper;
		}
	}

	/**
	 * @param which
	 *            SNAPPER_NONE, SNAPPER_SKETCH_GRID, or SNAPPER_MODEL_GRIDS.
	 */
	public void setActiveSnapper(final int which) {
		setActiveSnapper(which, true);
	}

	/**
	 * updateMenu is false when the call comes from a SelectGridAction that is already selected, so
	 * the action is not set again. Any value other than NONE or SKETCH_GRID, including -1, picks
	 * the model grids. Afterwards the snapper visibility, the spacing action (enabled only for the
	 * sketch grid), the mesh displays, the sketch grid visibility and the current tool are
	 * refreshed.
	 */
	private void setActiveSnapper(final int which, final boolean updateMenu) {
		if (which == SNAPPER_NONE) {
			this.d_currentSnapper = null;
			if (updateMenu) {
				this.d_noSnapperAction.setSelected(true);
			}
		} else if (which == SNAPPER_SKETCH_GRID) {
			this.d_currentSnapper = this.d_sketchGrid;
			if (updateMenu) {
				this.d_sketchGridAction.setSelected(true);
			}
		} else {
			this.d_currentSnapper = this.d_modelGridSnapper;
			if (updateMenu) {
				this.d_modelGridsAction.setSelected(true);
			}
		}

		updateSnapperVis();
		this.d_editGridSizeAction.setEnabled(this.d_currentSnapper == this.d_sketchGrid);
		this.d_dispMgr.d_gridDispMan.updateDisplays(this.d_mediator.getGridManager().flatten());
		updateSketchGridVisibility();

		updateCurrentTool();
	}

	/**
	 * Shows only the snapper that getCurrentSnapperObj returns. In perspective views this means
	 * the model grid snapper, even when the sketch grid is chosen.
	 */
	private void updateSnapperVis() {
		final IGridSnapper curr = getCurrentSnapperObj();
		this.d_sketchGrid.setVisible(curr == this.d_sketchGrid);
		this.d_modelGridSnapper.setVisible(curr == this.d_modelGridSnapper);
	}

	/**
	 * Worked example: a floor with elevation 3 m, wall height 2.5 m and slab thickness 0.2 m gives
	 * devices and particle locations at 3 + 1.25 = 4.25 m and HVAC nodes at 3 + (2.5 - 0.5) = 5.0
	 * m. Walls, blocks and vents start at 3 m, with height 2.5 for walls and blocks; slabs start
	 * at 2.8 m with thickness 0.2. A mesh starts at the slab bottom with height 2.5 + 0.2 = 2.7.
	 * For the All-Floors placeholder, a mesh starts at the elevation with the wall height.
	 */
	protected void applyFloorToProps(final Floor f) {
		this.d_devcProps.set(DrawProps.LOCATION, f.getElevation().add(f.getWallHeight().scale(0.5)));
		this.d_partLocProps.set(DrawProps.LOCATION, f.getElevation().add(f.getWallHeight().scale(0.5)));
		this.d_hvacNodeProps.set(DrawProps.LOCATION, f.getElevation().add(f.getWallHeight().sub(new UnitDouble(0.5, SI.METER))));

		// when creating a grid on a floor, the z-interval includes slab thickness.
		final UnitDouble gridBottom = (f == this.d_allFloorsFloor) ? f.getElevation() : f.getSlabBottom();
		final UnitDouble gridTop = (f == this.d_allFloorsFloor) ? f.getWallHeight() : f.getWallHeight().add(f.getSlabThickness());

		this.d_gridProps.set(DrawProps.LOCATION, gridBottom);
		this.d_gridProps.set(DrawProps.HEIGHT, gridTop);

		this.d_wallProps.set(DrawProps.LOCATION, f.getElevation());
		this.d_wallProps.set(DrawProps.HEIGHT, f.getWallHeight());
		this.d_blockProps.set(DrawProps.LOCATION, f.getElevation());
		this.d_blockProps.set(DrawProps.HEIGHT, f.getWallHeight());
		this.d_slabProps.set(DrawProps.LOCATION, f.getElevation().sub(f.getSlabThickness()));
		this.d_slabProps.set(DrawProps.THICKNESS, f.getSlabThickness());
		this.d_ventProps.set(DrawProps.LOCATION, f.getElevation());
	}

	/**
	 * Only the action becoming selected does anything. Deselection of the others in the group is
	 * ignored. It passes updateMenu false because its own selection is already in place.
	 */
	public class SelectGridAction extends MutuallyExclusiveAction {
		private final int d_grid;

		public SelectGridAction(final int grid, final boolean selected) {
			super(getSnappingName(grid), selected);
			this.d_grid = grid;
		}

		@Override protected void stateChanged() {
			if (!isSelected()) {
				return;
			}

			setActiveSnapper(this.d_grid, false);
			getRenderComponent().repaint();
		}
	}

	/**
	 * Null means all floors. Null leaves the drawing props as they are, while a real floor feeds
	 * its levels into them. Floor displays and clipping are then refreshed, and both the mesh
	 * displays and the model grid snapper are limited to the floor.
	 */
	protected void setFloor(final Floor f) {
		this.d_currentFloor = f;
		if (f != null) {
			applyFloorToProps(f);
		}

		this.d_dispMgr.d_floorDispMan.updateDisplays(this.d_mediator.getFloorManager().flatten());
		this.d_dispMgr.d_floorDispMan.updateFloorClipping();
		this.d_dispMgr.d_gridDispMan.setActiveFloor(f);
		this.d_modelGridSnapper.setActiveFloor(f);
	}

	public Floor getCurrentFloor() {
		return this.d_currentFloor;
	}

	/**
	 * Action listeners are detached while the items are rebuilt, so removeAllItems and addItem
	 * cannot fire setFloor on passing selections. They are attached again before the final
	 * selection, which does fire setFloor when it differs from d_currentFloor. Floors are sorted
	 * by CompareLevel and added in reverse, so the last in sort order comes right after "All
	 * Floors". With selectAll false, the previous floor stays selected if the floor manager still
	 * contains it at any depth.
	 */
	private void resetFloorBox(final boolean selectAll) {
		final Floor lastFloor = (Floor) this.d_floorBox.getSelectedItem();

		final ActionListener[] listeners = this.d_floorBox.getActionListeners();
		for (final ActionListener l : listeners) {
			this.d_floorBox.removeActionListener(l);
		}

		final FloorManager floors = this.d_mediator.getFloorManager();
		this.d_floorBox.removeAllItems();
		this.d_floorBox.addItem(this.d_allFloorsFloor);

		final Collection<Floor> fs = floors.flatten();
		final List<Floor> sorted = Util.sort(fs, new Floor.CompareLevel());
		for (int i = sorted.size() - 1; i >= 0; --i) {
			this.d_floorBox.addItem(sorted.get(i));
		}

		// Skipped while d_editToolbar is null.
		if (this.d_editToolbar != null) {
			this.d_editToolbar.revalidate();
		}

		for (final ActionListener l : listeners) {
			this.d_floorBox.addActionListener(l);
		}

		if (selectAll) {
			this.d_floorBox.setSelectedItem(this.d_allFloorsFloor);
		} else {
			final boolean exists = (lastFloor != null) ? floors.containsDeep(lastFloor) : false;
			if (exists) {
				this.d_floorBox.setSelectedItem(lastFloor);
			} else {
				this.d_floorBox.setSelectedItem(this.d_allFloorsFloor);
			}
		}

		this.d_floorBox.setMaximumSize(this.d_floorBox.getPreferredSize());
	}

	/**
	 * After resetting the root and maximum size, the box is removed and re-inserted at the same
	 * index in its parent, so the toolbar lays it out again at the new size. The box must already
	 * sit in a container, which is why the constructor calls this only after createGroupToolbar.
	 */
	private void updateGroupBox() {
		final ModelComposite root = this.d_mediator.getObstructions();
		this.d_groupBox.setRoot(root);

		this.d_groupBox.setMaximumSize(this.d_groupBox.getPreferredSize());

		// re-add the box at its position in the toolbar.
		for (int i = 0; i < this.d_groupBox.getParent().getComponentCount(); ++i) {
			if (this.d_groupBox.getParent().getComponent(i) == this.d_groupBox) {
				final Container c = this.d_groupBox.getParent();
				c.remove(i);
				c.add(this.d_groupBox, i);
				break;
			}
		}
	}

	/**
	 * If the outgoing nav tool was active, the new one becomes the current tool straight away. The
	 * outgoing tool's button is then replaced in the edit toolbar at the same index, so that
	 * button must be in that toolbar.
	 */
	public void setCurrentNavTool(final CursorTool t) {
		final boolean wasNavToolActive = this.d_currentNavTool.isActive();
		final CursorTool oldTool = this.d_currentNavTool;

		this.d_currentNavTool = t;
		if (wasNavToolActive) {
			this.d_tools.setCurrentTool(this.d_currentNavTool);
		}

		final int index = this.d_editToolbar.getComponentIndex(this.d_tools.getToolbarButton(oldTool));
		this.d_editToolbar.remove(index);
		this.d_editToolbar.add(this.d_tools.getToolbarButton(this.d_currentNavTool), index);
	}

	/**
	 * Bounds cover the main, background and grid scenes. The origin, transform and manipulation
	 * scenes are left out, so markers and previews do not widen camera resets.
	 */
	public AABox getModelSceneBounds() {
		final BoundsCalculator bc = new BoundsCalculator();
		bc.add(this.d_mainScene);
		bc.add(this.d_backgroundScene);
		bc.add(this.d_gridScene);

		return bc.getBounds();
	}

	public void resetCurrentCamera() {
		this.d_currViewMode.resetCurrentCamera(this, getModelSceneBounds(), true);
	}

	/**
	 * Fits the current camera to the given objects only, and passes false for isSceneResize.
	 */
	public void resetCurrentCamera(final Collection<? extends Object3D> objs) {
		final Object3D[] objs2 = objs.toArray(new Object3D[objs.size()]);
		final BoundsCalculator bc = new BoundsCalculator();
		bc.add(objs2);

		this.d_currViewMode.resetCurrentCamera(this, bc.getBounds(), false);
	}

	public void fillCamera() {
		fillCameras(getModelSceneBounds(), this.d_mainView.getCamera());
	}

	/**
	 * Each camera works on its own copy of the bounds and is fitted to the render component's
	 * current pixel size.
	 */
	public void fillCameras(final AABox bounds, final Camera ... cams) {
		for (final Camera c : cams) {
			final AABox copy = new AABox(bounds);
			c.ensureValidForReset(copy, 5.0);
			c.fillView(copy, this.d_renderComp.getWidth(), this.d_renderComp.getHeight());
		}
	}

	public void beginWaitCursor() {
		EltaBex.getApp().beginWaitCursor();
	}

	public void endWaitCursor() {
		EltaBex.getApp().endWaitCursor();
	}

	/**
	 * The group box's current item cast to ModelComposite, or null when nothing is selected.
	 */
	public ModelComposite getNewObstructionGroup() {
		return (ModelComposite) this.d_groupBox.getSelectedItem();
	}

	public MutuallyExclusiveAction getNoGridAction() {
		return this.d_noSnapperAction;
	}

	public MutuallyExclusiveAction getSketchGridAction() {
		return this.d_sketchGridAction;
	}

	public MutuallyExclusiveAction getModelGridsAction() {
		return this.d_modelGridsAction;
	}

	public guiStatusBar getStatusBar() {
		return this.d_statusBar;
	}

	public BooleanAction getShowGuidesAction() {
		return this.d_showGuidesAction;
	}

	public BooleanAction getShowPointerAction() {
		return this.d_showPointerAction;
	}

	public EditSnapSize getEditSnapSizeAction() {
		return this.d_editGridSizeAction;
	}

	public BooleanAction getShowOriginAction() {
		return this.d_showOriginAction;
	}

	public ManageFloorsAction getManageFloorsAction() {
		return this.d_manageFloorsAction;
	}

	public BooleanAction getShowBGImagesAction() {
		return this.d_showBackgroundImages;
	}

	public BooleanAction getUseSVNavAction() {
		return this.d_useSVNavAction;
	}

	public ResetToAllObjectsAction getResetToAllAction() {
		return this.d_resetToAllAction;
	}

	public ResetToSelectedObjectsAction getResetToSelectedAction() {
		return this.d_resetToSelectedAction;
	}

	public FillViewAction getFillViewAction() {
		return this.d_fillViewAction;
	}

	public BooleanAction getShowAppearancesAction() {
		return this.d_showAppearancesAction;
	}

	public BooleanAction getShowOutlinesAction() {
		return this.d_showOutlinesAction;
	}

	public BooleanAction getUseSmoothShadingAction() {
		return this.d_useSmoothLightingAction;
	}

	public BooleanAction getDrawWireframeAction() {
		return this.d_wireframeAction;
	}

	/**
	 * Saves both modes' render options, whichever mode is active, so the 2D and 3D settings
	 * persist separately. The grid filter actions are saved here even though reset() never touches
	 * them.
	 */
	public void savePreferences() {
		PyroPrefs.set(PyroPrefs.ShowGridProp, Boolean.valueOf(this.d_showGridDivsAction.isSelected()));
		PyroPrefs.set(PyroPrefs.ShowBoundaryProp, Boolean.valueOf(this.d_showGridBoundaryAction.isSelected()));
		PyroPrefs.set(PyroPrefs.ShowBoundaryLinesProp, Boolean.valueOf(this.d_showGridOutlinesAction.isSelected()));
		PyroPrefs.set(PyroPrefs.ShowSystemMouseProp, Boolean.valueOf(getShowPointerAction().isSelected()));
		PyroPrefs.set(PyroPrefs.ShowGuidesProp, Boolean.valueOf(getShowGuidesAction().isSelected()));
		PyroPrefs.set(PyroPrefs.ShowOriginProp, Boolean.valueOf(getShowOriginAction().isSelected()));
		PyroPrefs.set(PyroPrefs.UseSVNavProp, Boolean.valueOf(getUseSVNavAction().isSelected()));

		final SceneRenderOptions opts2d = this.d_mode2d.getRenderOptions(this);
		final SceneRenderOptions opts3d = this.d_mode3d.getRenderOptions(this);
		PyroPrefs.set(PyroPrefs.DrawWireframeProp2D, Boolean.valueOf(opts2d.drawWireframe()));
		PyroPrefs.set(PyroPrefs.DrawWireframeProp3D, Boolean.valueOf(opts3d.drawWireframe()));
		PyroPrefs.set(PyroPrefs.ShowAppearancesProp2D, Boolean.valueOf(opts2d.showMaterials()));
		PyroPrefs.set(PyroPrefs.ShowAppearancesProp3D, Boolean.valueOf(opts3d.showMaterials()));
		PyroPrefs.set(PyroPrefs.ShowOutlinesProp2D, Boolean.valueOf(opts2d.drawOutlines()));
		PyroPrefs.set(PyroPrefs.ShowOutlinesProp3D, Boolean.valueOf(opts3d.drawOutlines()));
		PyroPrefs.set(PyroPrefs.UseSmoothLightingProp2D, Boolean.valueOf(opts2d.useSmoothLighting()));
		PyroPrefs.set(PyroPrefs.UseSmoothLightingProp3D, Boolean.valueOf(opts3d.useSmoothLighting()));

		PyroPrefs.set(PyroPrefs.PREF_CUT_HOLES, Boolean.valueOf(this.d_drawProps.cutHoles()));
	}

	public JToolBar getViewOptionsToolbar() {
		return this.d_viewOptionsToolbar;
	}

	public JToolBar getFloorToolbar() {
		return this.d_floorToolbar;
	}

	public JToolBar getGroupToolbar() {
		return this.d_groupToolbar;
	}

	public JToolBar getEditToolbar() {
		return this.d_editToolbar;
	}

	public JToolBar getViewToolbar() {
		return this.d_currViewMode.getCameraToolbar(this);
	}

	public JToolBar getCreateToolbar() {
		return this.d_createToolbar;
	}

	public JToolBar getFilterToolbar() {
		return this.d_filterToolbar;
	}

	public JToolBar getGridFilterToolbar() {
		return createGridFilterToolbar();
	}

	/**
	 * Unselected means hidden: while unselected, d_filter is registered for d_filterType in the
	 * display filter, and selecting the action removes it. The icon switches between badged copies
	 * of the base icon to show the state.
	 */
	private class FilterAction extends BooleanAction {
		private final Class d_filterType;
		private final Predicate d_filter;

		private final Icon d_visIcon;
		private final Icon d_hiddenIcon;

		public FilterAction(final String name, final Icon icon, final Class filterType, final TeciProps.Prop<Boolean> visProp) {
			this(name, icon, filterType, PyroPrefs.getBoolean(visProp));
		}

		public FilterAction(final String name, final Icon icon, final Class filterType, final boolean defVisible) {
			this(name, icon, filterType, Predicates.alwaysFalse(), defVisible);
		}

		/**
		 * The first argument becomes the tooltip and the second the button text. With no icon,
		 * both badged icons are null and the button shows text only.
		 */
		public FilterAction(final String shortDescription, final String name, final Class filterType, final boolean defVisible) {
			this(name, null, filterType, Predicates.alwaysFalse(), defVisible);
			putValue(SHORT_DESCRIPTION, shortDescription);
		}

		public FilterAction(final String name, final Icon icon, final Class filterType, final Predicate filter, final boolean defVisible) {
			super(name, defVisible, icon);
			this.d_visIcon = newVisIcon(icon, s_lbOnIcon);
			this.d_hiddenIcon = newVisIcon(icon, s_lbOffIcon);
			this.d_filterType = filterType;
			this.d_filter = filter;

			updateIcon();

			// A type that starts hidden registers its filter here. One that starts visible
			// registers nothing until it is first unselected.
			if (!defVisible) {
				ModelView.this.d_dispMgr.d_dispFilter.registerFilter(filterType, this.d_filter);
			}
		}

		private void updateIcon() {
			if (isSelected()) {
				putValue(SMALL_ICON, this.d_visIcon);
			} else {
				putValue(SMALL_ICON, this.d_hiddenIcon);
			}
		}

		@Override
		protected void stateChanged() {
			EltaBex.getApp().beginWaitCursor();

			updateIcon();

			if (!isSelected()) {
				ModelView.this.d_dispMgr.d_dispFilter.registerFilter(this.d_filterType, this.d_filter);
			} else {
				ModelView.this.d_dispMgr.d_dispFilter.removeFilter(this.d_filterType);
			}

			getRenderComponent().repaint();
			EltaBex.getApp().endWaitCursor();
		}
	}

	/**
	 * A null main icon stays null, which keeps text-only filter buttons as text.
	 */
	private static Icon newVisIcon(final Icon main, final Icon smallIcon) {
		return (main == null) ? null : new DecoratedIcon(main, smallIcon, 3);
	}

	/**
	 * Refreshes the geometry display of every FDSObject among the obstructions. It runs after the
	 * rasterizer changes and after grid edits that can change the FDS blocks.
	 */
	private void updateRasterizableObjs() {
		EltaBex.getApp().beginWaitCursor();
		final Collection fdsObjs = this.d_mediator.getObstructions().flatten(FDSObject.class);
		this.d_dispMgr.d_geomDispMan.updateDisplays(fdsObjs);
		EltaBex.getApp().endWaitCursor();
	}

	/**
	 * The roam tool gets fresh model bounds whenever it is current. Any CursorTool also picks up
	 * the guide and pointer toggles, is bound to the main view and becomes the only occupant of
	 * the tool layer. Other tools leave the tool layer unchanged.
	 */
	private void updateCurrentTool() {
		final Tool current = this.d_tools.getCurrentTool();
		if (current == this.d_modGameRoamTool) {
			final AABox bounds = getModelSceneBounds();
			((RoamFunc) this.d_modGameRoamTool.getFunction()).setModelBounds(bounds);
		}

		if (current instanceof CursorTool) {
			final CursorTool cursorTool = (CursorTool) current;
			cursorTool.setGuidesVisible(this.d_showGuidesAction.isSelected());
			cursorTool.setPointerVisible(this.d_showPointerAction.isSelected());
			cursorTool.setView(getMainView());
			this.d_toolLayer.clear();
			this.d_toolLayer.add(cursorTool);
		}
	}

	/**
	 * The display filter is keyed by the private marker class Filter rather than a model type, and
	 * preview starts off. After the base handling, a deferred task sets the mediator's
	 * rasterizations as the rasterizer when preview is on, or null when it is off, and then
	 * redraws all FDS objects.
	 */
	private class FDSPreviewAction extends FilterAction {
		public FDSPreviewAction() {
			super(Intl.intl("Preview FDS Blocks"), guiUtil.loadEltaBexIcon("rasterized16.gif"), Filter.class, false);
		}

		@Override
		protected void stateChanged() {
			super.stateChanged();

			EventQueue.invokeLater(new Runnable() {
				@Override public void run() {
					final FDSRasterization rast = isSelected() ? ModelView.this.d_mediator.getRasterizations() : null;
					getDrawProps().setRasterizer(rast);
					updateRasterizableObjs();
					getRenderComponent().repaint();
				}
			});
		}

		private final class Filter { }
	}

	/**
	 * Shown only while the sketch grid is the active snapper (see setActiveSnapper). Only a dialog
	 * result of 1 applies the new spacing.
	 */
	public class EditSnapSize extends guiAction {
		public EditSnapSize() {
			super(Intl.intl("Set Sketch Grid Spacing") + "...");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final EditSnapToGridDlg dlg = new EditSnapToGridDlg(Application.getApp().getActiveFrame(), ModelView.this.d_sketchGrid.getSpacing());

			if (dlg.doModal() == 1) {
				ModelView.this.d_sketchGrid.setSpacing(dlg.getSpacing());

				ModelView.this.d_renderComp.repaint();
			}
		}
	}

	private class ShowOriginAction extends BooleanAction {
		public ShowOriginAction(final boolean defShowOrigin) {
			super(Intl.intl("Show Origin"), defShowOrigin);
		}

		@Override protected void stateChanged() {
			updateOriginVisibility();
			ModelView.this.d_renderComp.repaint();
		}
	}

	private class ShowGuidesAction extends BooleanAction {
		public ShowGuidesAction(final boolean defShowGuides) {
			super(Intl.intl("Show Cursor Guides"), defShowGuides);
		}

		@Override protected void stateChanged() {
			updateCurrentTool();
			ModelView.this.d_renderComp.repaint();
		}
	}

	private class ShowSystemMouseAction extends BooleanAction {
		public ShowSystemMouseAction(final boolean defShowMouse) {
			super(Intl.intl("Show System Mouse"), defShowMouse);
		}

		@Override protected void stateChanged() {
			updateCurrentTool();
			ModelView.this.d_renderComp.repaint();
		}
	}

	/**
	 * Switches which nav tool fills the toolbar slot. If the old nav tool was active, the new one
	 * takes over at once.
	 */
	private class UseSVNavigationAction extends BooleanAction {
		public UseSVNavigationAction(final boolean defUseSV) {
			super(Intl.intl("Use Smokeview-like Navigation"), defUseSV);
		}

		@Override protected void stateChanged() {
			if (isSelected()) {
				setCurrentNavTool(ModelView.this.d_svNavTool);
			} else {
				setCurrentNavTool(ModelView.this.d_compositeViewTool);
			}
		}
	}

	private class UseSmoothLightingAction extends BooleanAction {
		public UseSmoothLightingAction(final boolean defUseSmooth) {
			super(
					Intl.intl("Use Smooth Lighting"),
					defUseSmooth,
					new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/shaded.png"))
			);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Use Smooth Lighting"));
		}

		/**
		 * Writes only to the current mode's render options, so the other mode keeps its own
		 * setting. The same holds for the outline, appearance and wireframe actions below.
		 */
		@Override protected void stateChanged() {
			getCurrentRenderOptions().setSmoothLightingEnabled(isSelected());
			ModelView.this.d_renderComp.repaint();
		}
	}

	private class ShowOutlinesAction extends BooleanAction {
		public ShowOutlinesAction(final boolean defShowOutlines) {
			super(
					Intl.intl("Show Object Outlines"),
					defShowOutlines,
					new ImageIcon(ClassLoader.getSystemResource("eltabex/icons/outlines.png"))
			);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Show Object Outlines"));
		}

		@Override protected void stateChanged() {
			getCurrentRenderOptions().setDrawOutlines(isSelected());
			ModelView.this.d_renderComp.repaint();
		}
	}

	private class ShowAppearancesAction extends BooleanAction {
		public ShowAppearancesAction(final boolean defShowAppearances) {
			super(Intl.intl("Show Appearances"), defShowAppearances, guiUtil.loadEltaBexIcon("textures.png"));
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Show Appearances"));
		}

		@Override
		protected void stateChanged() {
			getCurrentRenderOptions().setShowMaterials(isSelected());
			ModelView.this.d_renderComp.repaint();
		}
	}

	/**
	 * Two instances share one button group: one with d_wireframe true and one with false. Only the
	 * instance becoming selected writes its value, so the other one being deselected cannot undo
	 * it.
	 */
	private class UseWireframeAction extends BooleanAction {
		private final boolean d_wireframe;

		public UseWireframeAction(final String name, final String tooltip, final boolean defSelected, final String iconName, final boolean wireframe) {
			super(name, defSelected, new ImageIcon(ClassLoader.getSystemResource(iconName)));
			putValue(Action.SHORT_DESCRIPTION, tooltip);
			this.d_wireframe = wireframe;
		}

		@Override
		protected void stateChanged() {
			if (isSelected()) {
				getCurrentRenderOptions().setDrawWireframe(this.d_wireframe);
				ModelView.this.d_renderComp.repaint();
			}
		}
	}

	private class ConfigureBGImageAction extends guiAction {
		public ConfigureBGImageAction() {
			super(Intl.intl("Configure Background Image") + "...", guiUtil.loadEltaBexIcon("ConfigureBackgroundImage16.gif"));
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Configure Background Image for the Current Floor"));
		}

		/**
		 * A specific floor has its background image edited directly. Under "All Floors", the user
		 * is asked to confirm, and on OK the floor manager opens instead.
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			if (ModelView.this.d_currentFloor != null) {
				final EditModelImageAction action = new EditModelImageAction();
				action.editFloor(ModelView.this.d_currentFloor);
				action.release();
			} else {
				final String msg = Intl.intl("Background images are unique to each floor.  Set background images using the Floor Manager.");
				final String title = Intl.intl("Configure Background Image");
				final int option = JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.OK_CANCEL_OPTION);

				if (option == JOptionPane.OK_OPTION) {
					getManageFloorsAction().actionPerformed(e);
				}
			}
		}
	}

	private class ManageFloorsAction extends guiAction {
		public ManageFloorsAction() {
			super(
					Intl.intl("Manage Floors"),
					guiUtil.loadEltaBexIcon("managefloors16_2.gif")
			);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Define Floor Locations"));
		}

		/**
		 * The dialog receives an image editor action for per-floor background images. When the
		 * dialog returns 1, the floor edits run as a task named "Edit Floors".
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			final EditModelImageAction action = new EditModelImageAction();
			final ManageFloorsDlg dlg = new ManageFloorsDlg(Application.getApp().getMainFrame(), ModelView.this.d_mediator, action);
			action.release();

			if (dlg.doModal() == 1) {
				final ManageFloorsTask task = new ManageFloorsTask(dlg);
				ModelView.this.d_mediator.getTaskManager().exec(task, Intl.intl("Edit Floors"));
			}
		}
	}

	private class ResetToAllObjectsAction extends guiAction {
		public ResetToAllObjectsAction() {
			super(
					Intl.intl("Reset View to All Objects"),
					guiUtil.loadTeciIcon("ZoomFit16.gif")
			);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Reset View to All Visible Objects"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			ModelView.this.resetCurrentCamera();
			ModelView.this.d_renderComp.repaint();
		}
	}

	private class ResetToSelectedObjectsAction extends guiAction {
		public ResetToSelectedObjectsAction() {
			super(
					Intl.intl("Reset View to Selected Objects"),
					guiUtil.loadEltaBexIcon("ZoomSelectedObjs16.gif")
			);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Reset View to Visible, Selected Objects"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			final Collection selCarts = ModelView.this.d_mediator.getSelectionModel().flatten(IPyroGeomSrc.class);
			final List<Object3D> objs = new ArrayList<>(selCarts.size());
			objs.addAll(theUtil.filter(ModelView.this.d_dispMgr.getDisplayObjs(selCarts), Object3D.class));

			if (objs.isEmpty()) {
				return;
			}

			ModelView.this.resetCurrentCamera(objs);
			ModelView.this.d_renderComp.repaint();
		}
	}

	private class FillViewAction extends guiAction {
		public FillViewAction() {
			super(Intl.intl("Fill View"), guiUtil.loadEltaBexIcon("fillview16.gif"));
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Fill view without resetting view angle"));
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			ModelView.this.fillCamera();
			ModelView.this.d_renderComp.repaint();
		}
	}

	/**
	 * Background image editor for one floor. It owns a graphics transfer object that is disposed
	 * after each edit and released by dispose().
	 */
	private class EditModelImageAction extends DisposableObject implements FloorBGImageEditor.EditBGImageAction {
		private final IntermediateGraphicsXfer d_igx;

		public EditModelImageAction() {
			this.d_igx = new IntermediateGraphicsXfer();
		}

		@Override
		public boolean editFloor(final Floor f) {
			final Map colors = new HashMap<>();
			colors.put(BGImageDlg.Colors.AXIS, EltaBexColors.AXIS_COLOR);
			colors.put(BGImageDlg.Colors.AXIS_BOX, EltaBexColors.AXIS_BOX_COLOR);
			colors.put(BGImageDlg.Colors.AXIS_TEXT, EltaBexColors.AXIS_TEXT_COLOR);
			colors.put(BGImageDlg.Colors.BACKGROUND, EltaBexColors.BACKGROUND_COLOR);
			colors.put(BGImageDlg.Colors.ORIGIN, EltaBexColors.ORIGIN2D_COLOR);

			final ImageLoader imageLoader = new ImageLoader();
			BGImageDlg.ImageInfo info = null;
			if (f.getBgImage() != null) {
				final ModelImage modelImage = f.getBgImage();
				info = new BGImageDlg.ImageInfo(modelImage.getImage(), modelImage.getLWTransform(), modelImage.getOpacity());
			}

			final BGImageDlg.ImageInfo result = BGImageDlg.editImage(
					EltaBex.getApp().getActiveFrame(),
					ModelView.this.d_renderComp,
					EltaBex.getApp().getColorManager(),
					colors,
					imageLoader,
					EltaBex.getApp().getUnitSystem().getLengthUnit(),
					this.d_igx,
					info
			);

			try {
				if (result == null) {
					return false;
				}

				final ATask saveTask = new ATask(false) {
					@Override public void undo() { }

					@Override
					public void run() {
						final ModelImage image = new ModelImage(result.image, result.xform, result.opacity);
						f.setBgImage(image);
					}
				};

				ModelView.this.d_mediator.getTaskManager().exec(saveTask, Intl.intl("Edit Background Image"));
			} finally {
				// Runs whether the edit was saved or cancelled, so the transfer object is disposed
				// on every path after the dialog closes.
				this.d_igx.dispose();
			}

			return true;
		}

		@Override
		public void dispose() {
			this.d_igx.release();
		}
	}

	private static class ImageLoader implements BGImageDlg.IImageLoader {
		/**
		 * Pairs of file extension and description passed to the open-file chooser. Several
		 * extensions share one description.
		 */
		private static final String[] FILTERS = {
				"bmp", Intl.intl("BMP Files"),
				"gif", Intl.intl("GIF Files"),
				"jpg", Intl.intl("JPEG Files"),
				"jpeg", Intl.intl("JPEG Files"),
				"jif", Intl.intl("JPEG Files"),
				"jpe", Intl.intl("JPEG Files"),
				"png", Intl.intl("PNG Files"),
				"tif", Intl.intl("TIF Files"),
				"tga", Intl.intl("TARGA Files"),
				"targa", Intl.intl("TARGA Files"),
		};

		@Override public File choose(final Component parent, final File current) {
			return EltaBex.getFilenames().getOpenFile(
					EltaBex.getApp().getActiveFrame(),
					current,
					FILTERS
			);
		}

		/**
		 * A null image and running out of memory both become IOException with a readable message.
		 * The transform slot is always null.
		 */
		@Override public Pair<Image, BGImageXform> load(final File f) throws IOException {
			final String path = f.getAbsolutePath();
			try {
				final Image img = ImageManager.getImage(path);
				if (img == null) {
					throw new IOException(Intl.intl("Could not load image."));
				}
				// no transform is taken from the image file.
				return new Pair<Image, BGImageXform>(img, null);
			} catch (final OutOfMemoryError e) {
				throw new IOException(Intl.intl("Unable to load image file, the file is too large."));
			}
		}
	}

	/**
	 * Registers itself with d_tools in its constructor, so the ToolManager must exist first. It
	 * re-checks its enabled state on each tool change.
	 */
	private class ToolPropsAction extends AbstractAction implements ToolManager.ToolChangeListener {
		public ToolPropsAction() {
			super(
					Intl.intl("Tool Properties..."),
					guiUtil.loadTeciIcon("Preferences16.gif")
			);
			putValue(Action.SHORT_DESCRIPTION, Intl.intl("Tool Properties"));
			ModelView.this.d_tools.addToolChangeListener(this);
		}

		public void updateStatus() {
			final Tool tool = ModelView.this.d_tools.getCurrentTool();
			final Set<DrawProps.Prop<?>> propSet = getPropSet(tool);
			setEnabled(!propSet.isEmpty());
		}

		@SuppressWarnings("unchecked")
		@Override public void actionPerformed(final ActionEvent e) {
			final Tool tool = ModelView.this.d_tools.getCurrentTool();
			final Set<DrawProps.Prop<?>> propSet = getPropSet(tool);
			if (propSet.isEmpty()) {
				return;
			}

			final DrawProps props = getProps(tool);

			ToolPropertiesDlg dlg = null;
			if ((tool instanceof ADrawTool) && !(tool instanceof MeasureTool)) {
				final ADrawTool drawTool = (ADrawTool) tool;

				final DrawProps.ObjType objCreateType = getMeta(tool).objCreateType;
				final Class geomType = drawTool.getGeomType();

				final Predicate surfFilter = props.getSurfFilter(objCreateType, geomType);

				dlg = new ToolPropertiesDlg(
						EltaBex.getApp().getActiveFrame(),
						ModelView.this.d_mediator,
						getMainView().getCamera(),
						DrawProps.getNameKey(objCreateType),
						props.getThicknessDesc(objCreateType, geomType),
						surfFilter,
						props,
						propSet
				);
			} else if (tool instanceof SurfacePainterTool) {
				final Predicate surfFilter = SurfacePainterTool.getSurfFilter();

				dlg = new ToolPropertiesDlg(
						EltaBex.getApp().getActiveFrame(),
						ModelView.this.d_mediator,
						getMainView().getCamera(),
						null,
						null,
						surfFilter,
						props,
						Sets.fromArrayHS(
								DrawProps.SURFACE,
								DrawProps.COLOR,
								DrawProps.SPECIFY_COLOR,
								DrawProps.SPECIFY_SURFACE
						)
				);
			} else if (tool instanceof SurfacePickerTool) {
				final Predicate surfFilter = Filters.acceptAll(Surface.class);

				dlg = new ToolPropertiesDlg(
						EltaBex.getApp().getActiveFrame(),
						ModelView.this.d_mediator,
						getMainView().getCamera(),
						null,
						null,
						surfFilter,
						props,
						Sets.fromArrayHS(
								DrawProps.SPECIFY_COLOR,
								DrawProps.SPECIFY_SURFACE
						)
				);
			}

			if (dlg != null) {
				if (dlg.doModal() == 1) {
					// On OK the props are saved and the draw-tool bridge refreshes the tools that
					// use them.
					dlg.saveProps();
					ModelView.this.d_drawToolBridge.updateProps();
					ModelView.this.d_renderComp.repaint();
				}
			}
		}

		@Override public void toolWillChanged(final Tool oldTool, final Tool newTool) {
			updateStatus();
		}

		private DrawProps getProps(final Tool tool) {
			return (tool instanceof IPyroTool) ? ((IPyroTool) tool).getProps() : null;
		}

		private ToolMeta getMeta(final Tool tool) {
			if (tool != null) {
				final ToolManager.ToolProps props = ModelView.this.d_tools.getProps(tool);
				return (props.meta instanceof ToolMeta) ? (ToolMeta) props.meta : null;
			} else {
				return null;
			}
		}

		/**
		 * Must give the same sets as the dialog branches in actionPerformed, because an empty set
		 * both disables the action and makes actionPerformed return early. MeasureTool falls
		 * through to the empty set.
		 */
		private Set<DrawProps.Prop<?>> getPropSet(final Tool tool) {
			final DrawProps props = getProps(tool);
			if (props == null) {
				return Collections.EMPTY_SET;
			}

			if ((tool instanceof ADrawTool) && !(tool instanceof MeasureTool)) {
				final ADrawTool drawTool = (ADrawTool) tool;
				return props.getPropTypes(getMeta(tool).objCreateType, drawTool.getGeomType());
			} else if (tool instanceof SurfacePainterTool) {
				return Sets.fromArrayHS(
						DrawProps.SURFACE,
						DrawProps.COLOR,
						DrawProps.SPECIFY_COLOR,
						DrawProps.SPECIFY_SURFACE
				);
			} else if (tool instanceof SurfacePickerTool) {
				return Sets.fromArrayHS(
						DrawProps.SPECIFY_COLOR,
						DrawProps.SPECIFY_SURFACE
				);
			} else {
				return Collections.EMPTY_SET;
			}
		}
	}

	/**
	 * Starts from the shared draw props. Toggling writes the flag, turns geometry searches on or
	 * off to match, and rebuilds all geometry displays under a wait cursor.
	 */
	public class CutHolesAction extends BooleanAction {
		public CutHolesAction() {
			super(Intl.intl("Cut Holes From Obstructions"), ModelView.this.d_drawProps.cutHoles());
		}

		@Override
		protected void stateChanged() {
			EltaBex.getApp().beginWaitCursor();
			ModelView.this.d_drawProps.setCutHoles(isSelected());
			ModelView.this.d_mediator.updateGeomSearchesEnabled(isHoleCuttingEnabled());
			ModelView.this.d_dispMgr.d_geomDispMan.updateAll();

			ModelView.this.d_renderComp.repaint();
			EltaBex.getApp().endWaitCursor();
		}
	}

	public boolean isHoleCuttingEnabled() {
		return this.d_drawProps.cutHoles();
	}

	/**
	 * Any value other than SNAPPER_NONE or SNAPPER_SKETCH_GRID gets the model-grids label.
	 */
	private static String getSnappingName(final int which) {
		if (which == SNAPPER_NONE) {
			return Intl.intl("Disable Grid Snapping");
		}
		if (which == SNAPPER_SKETCH_GRID) {
			return Intl.intl("Snap to Sketch Grid");
		}
		return Intl.intl("Snap to Model Grids");
	}

	public Action getToolPropsAction() {
		return this.d_toolPropsAction;
	}

	private class FloorBoxRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value != null) {
				final String f;
				if (value == ModelView.this.d_allFloorsFloor) {
					f = ModelView.this.d_allFloorsFloor.getName();
				} else {
					final Floor fl = (Floor) value;
					final Unit lengthUnit = ((EltaBex) Application.getApp()).getUnitSystem().getLengthUnit();
					final NumberFormat nf = NumberFormat.getNumberInstance();
					nf.setMaximumFractionDigits(2);
					f = String.format("%1$s (%2$s %3$s)", fl.getName(), nf.format(fl.getElevation().getValue(lengthUnit)), lengthUnit.toString());
				}

				setText(f);
				ModelView.this.d_floorBox.setToolTipText(f);
			}

			return this;
		}
	}

	/**
	 * One implementation per camera family. ModelView only calls through this interface via
	 * d_currViewMode and the two concrete fields.
	 */
	private interface IViewMode {
		void activate(ModelView view);
		void deactivate(ModelView view);
		void resetCurrentCamera(ModelView view, AABox bounds, boolean isSceneResize);
		void resetAllCameras(ModelView view, AABox bounds, boolean isSceneResize);

		SceneRenderOptions getRenderOptions(ModelView view);

		JToolBar getCameraToolbar(ModelView view);

		void initGridFilterToolbar(ModelView view, JToolBar toolbar);
		/**
		 * @param forRenderComponent
		 *            true for the on-screen component's layout, false for the screenshot renderer's.
		 */
		void initLayout(ModelView view, OverlayLayout renderComponentLayout, boolean forRenderComponent);
	}

	/**
	 * Preset view directions. Each 3D constant shares s_perspCam, while each 2D constant has its
	 * own OrthoCamera from newOrthoCam. resetZ and resetY are handed to Camera.reset. get filters
	 * all presets by a predicate, which is how the modes split them into 3D and 2D.
	 */
	public static enum PredefCam {
		TOP_3D(Intl.intl("Top"),
				s_perspCam,
				GeomConstants.VEC3D_ZNEG,
				GeomConstants.VEC3D_YPOS,
				"ViewXY.gif"),
		BOTTOM_3D(Intl.intl("Bottom"),
				s_perspCam,
				GeomConstants.VEC3D_ZPOS,
				GeomConstants.VEC3D_YPOS,
				"ViewXY2.gif"),
		FRONT_3D(Intl.intl("Front"),
				s_perspCam,
				GeomConstants.VEC3D_YPOS,
				GeomConstants.VEC3D_ZPOS,
				"ViewXZ.gif"),
		BACK_3D(Intl.intl("Back"),
				s_perspCam,
				GeomConstants.VEC3D_YNEG,
				GeomConstants.VEC3D_ZPOS,
				"ViewXZ2.gif"),
		LEFT_3D(Intl.intl("Left"),
				s_perspCam,
				GeomConstants.VEC3D_XPOS,
				GeomConstants.VEC3D_ZPOS,
				"ViewYZ.gif"),
		RIGHT_3D(Intl.intl("Right"),
				s_perspCam,
				GeomConstants.VEC3D_XNEG,
				GeomConstants.VEC3D_ZPOS,
				"ViewYZ2.gif"),

		TOP_2D(Intl.intl("Top"),
				newOrthoCam(),
				GeomConstants.VEC3D_ZNEG,
				GeomConstants.VEC3D_YPOS,
				"ViewXY.gif"),
		BOTTOM_2D(Intl.intl("Bottom"),
				newOrthoCam(),
				GeomConstants.VEC3D_ZPOS,
				GeomConstants.VEC3D_YPOS,
				"ViewXY2.gif"),
		FRONT_2D(Intl.intl("Front"),
				newOrthoCam(),
				GeomConstants.VEC3D_YPOS,
				GeomConstants.VEC3D_ZPOS,
				"ViewXZ.gif"),
		BACK_2D(Intl.intl("Back"),
				newOrthoCam(),
				GeomConstants.VEC3D_YNEG,
				GeomConstants.VEC3D_ZPOS,
				"ViewXZ2.gif"),
		LEFT_2D(Intl.intl("Left"),
				newOrthoCam(),
				GeomConstants.VEC3D_XPOS,
				GeomConstants.VEC3D_ZPOS,
				"ViewYZ.gif"),
		RIGHT_2D(Intl.intl("Right"),
				newOrthoCam(),
				GeomConstants.VEC3D_XNEG,
				GeomConstants.VEC3D_ZPOS,
				"ViewYZ2.gif");

		public final String name;
		public final Camera cam;
		public final Vector3d resetZ;
		public final Vector3d resetY;
		public final Icon icon;

		private PredefCam(
				final String name,
				final Camera cam,
				final Vector3d resetZ,
				final Vector3d resetY,
				final String iconName
		) {
			this.name = name;
			this.cam = cam;
			this.resetZ = resetZ;
			this.resetY = resetY;
			this.icon = guiUtil.loadTeciIcon(iconName);
		}

		public boolean is3D() {
			return this.cam instanceof PerspectiveCamera;
		}

		public boolean is2D() {
			return this.cam instanceof OrthoCamera;
		}

		public static Collection<PredefCam> get(final Predicate<PredefCam> filter) {
			return theUtil.filter(Arrays.asList(values()), filter);
		}
	}

	/**
	 * Called once for each 2D preset, so each orthographic view keeps its own camera state.
	 */
	private static OrthoCamera newOrthoCam() {
		return new OrthoCamera(
				new Point3d(0.0, 0.0, 1.0),
				new Point3d(0.0, 0.0, 0.0),
				new Vector3d(0.0, 1.0, 0.0),
				0.0, 10000.0,
				10.0
		);
	}

	/**
	 * Shared mode behaviour. On activate it restores the tool the mode last had (or its default
	 * the first time), hides the buttons of tools the mode does not allow and applies its render
	 * options. On deactivate it records the current tool and shows those buttons again. The camera
	 * toolbar is built once and then reused.
	 */
	private static abstract class AViewMode implements IViewMode {
		private final SceneRenderOptions d_renderOptions;
		private Tool d_lastTool = null;
		private JToolBar d_toolbar = null;

		public AViewMode(final SceneRenderOptions renderOptions) {
			this.d_renderOptions = renderOptions;
		}

		@Override
		public SceneRenderOptions getRenderOptions(final ModelView view) {
			return this.d_renderOptions;
		}

		protected abstract JToolBar createCameraToolbar(ModelView view);
		protected abstract Tool getDefaultTool(ModelView view);
		protected abstract Collection<Tool> getInvalidTools(ModelView view);

		@Override public void activate(final ModelView view) {
			if (this.d_lastTool == null) {
				this.d_lastTool = getDefaultTool(view);
			}

			view.d_tools.setCurrentTool(this.d_lastTool);

			for (final Tool t : getInvalidTools(view)) {
				view.d_tools.getToolbarButton(t).setVisible(false);
			}

			applyRenderOptions(view, getRenderOptions(view));
		}

		@Override public void deactivate(final ModelView view) {
			this.d_lastTool = view.d_tools.getCurrentTool();

			for (final Tool t : getInvalidTools(view)) {
				view.d_tools.getToolbarButton(t).setVisible(true);
			}
		}

		/**
		 * The three model scenes get the options, and the five render toggles are set to match, so
		 * the buttons show this mode's settings.
		 */
		private void applyRenderOptions(final ModelView view, final SceneRenderOptions opts) {
			view.d_mainScene.setDrawProps(opts);
			view.d_xformScene.setDrawProps(opts);
			view.d_manipScene.setDrawProps(opts);

			view.d_useSmoothLightingAction.setSelected(opts.useSmoothLighting());
			view.d_showAppearancesAction.setSelected(opts.showMaterials());
			view.d_showOutlinesAction.setSelected(opts.drawOutlines());
			view.d_wireframeAction.setSelected(opts.drawWireframe());
			view.d_solidAction.setSelected(!opts.drawWireframe());
		}

		@Override public JToolBar getCameraToolbar(final ModelView view) {
			if (this.d_toolbar == null) {
				this.d_toolbar = createCameraToolbar(view);
			}
			return this.d_toolbar;
		}

		protected static void resetCameras(final ModelView view, final AABox bounds, final boolean isSceneResize, final PredefCam ... cams) {
			resetCameras(view, bounds, isSceneResize, Arrays.asList(cams));
		}

		/**
		 * Each preset gets a fresh copy of the bounds. The bounds returned by ensureValidForReset
		 * are used to reset the camera to the preset's directions at the component's pixel size.
		 */
		protected static void resetCameras(
				final ModelView view,
				final AABox bounds,
				final boolean isSceneResize,
				final Collection<PredefCam> cams
		) {
			for (final PredefCam cam : cams) {
				final AABox scrubbed = new AABox(bounds);
				final AABox sceneBounds = cam.cam.ensureValidForReset(scrubbed, 5.0);
				cam.cam.reset(cam.resetZ, cam.resetY, sceneBounds, view.d_renderComp.getWidth(), view.d_renderComp.getHeight());
			}
		}
	}

	/**
	 * Orthographic mode with one toggle button per 2D preset, grouped so only one is down at a
	 * time. It starts on TOP_2D. While active, floors and meshes are drawn from their own
	 * background and grid scenes beneath the model; leaving the mode moves them back to the main
	 * scene.
	 */
	private static class ViewMode2D extends AViewMode {
		private final Map<PredefCam, JToggleButton> d_cameraButtonMap;
		private PredefCam d_currCam = null;

		public ViewMode2D(final ModelView view) {
			super(createRenderOptions());
			this.d_currCam = PredefCam.TOP_2D;
			this.d_cameraButtonMap = new IdentityHashMap<>();

			for (final PredefCam cam : getCams()) {
				final JToggleButton btn = createToggleButton(new ChangeViewListener(view, cam));
				this.d_cameraButtonMap.put(cam, btn);
			}

			guiUtil.group(this.d_cameraButtonMap.values());
		}

		private static SceneRenderOptions createRenderOptions() {
			final SceneRenderOptions opts = new SceneRenderOptions();
			opts.setLightingEnabled(true);
			opts.setDrawWireframe(PyroPrefs.getBoolean(PyroPrefs.DrawWireframeProp2D));
			opts.setShowMaterials(PyroPrefs.getBoolean(PyroPrefs.ShowAppearancesProp2D));
			opts.setDrawOutlines(PyroPrefs.getBoolean(PyroPrefs.ShowOutlinesProp2D));
			opts.setSmoothLightingEnabled(PyroPrefs.getBoolean(PyroPrefs.UseSmoothLightingProp2D));
			return opts;
		}

		/**
		 * Layers from back to front: background colour, floors, the mesh and origin scenes, a
		 * clearing layer, then the model, transform and manipulation scenes on the main camera.
		 * The grid and main scene cameras are bound when the layout is built, so setMainCamera
		 * must rebuild it. The manipulation-tool scene is always added to the outer layout,
		 * outside the save/restore wrapper.
		 */
		@Override public void initLayout(final ModelView view, final OverlayLayout renderComponentLayout, final boolean forRenderComponent) {
			final OverlayLayout target;

			if (forRenderComponent) {
				final QuickSaveRestoreLayer l = createQuickRestoreLayout();
				target = new OverlayLayout();
				l.setLayoutManager(target);
				renderComponentLayout.add(l);
			} else {
				target = renderComponentLayout;
			}

			target.add(view.d_colorLayer);
			target.add(new BasicRenderer(view.d_backgroundScene));
			target.add(new BasicRenderer(
					view.d_gridScene.getCamera(),
					view.d_gridScene,
					view.d_originScene
			));
			target.add(new ClearableBackground(false, true));
			target.add(new BasicRenderer(
					view.d_mainScene.getCamera(),
					view.d_mainScene,
					view.d_xformScene,
					view.d_manipScene
			));

			renderComponentLayout.add(new ClearableBackground(false, true));
			renderComponentLayout.add(new BasicRenderer(view.d_manipToolScene));
		}

		@Override public void initGridFilterToolbar(final ModelView view, final JToolBar toolbar) {
			toolbar.add(createToggleButton(view.d_showGridOutlinesAction));
		}

		@Override public JToolBar createCameraToolbar(final ModelView view) {
			final JToolBar bar = new JToolBar();
			bar.setFloatable(false);

			for (final PredefCam cam : getCams()) {
				final JToggleButton btn = this.d_cameraButtonMap.get(cam);
				bar.add(btn);
			}

			this.d_cameraButtonMap.get(this.d_currCam).setSelected(true);

			Utils.noToolBarFocus(bar);
			return bar;
		}

		@Override protected Tool getDefaultTool(final ModelView view) {
			return view.d_manipTool2D;
		}

		@Override protected Collection<Tool> getInvalidTools(final ModelView view) {
			return Arrays.asList(
					view.d_manipTool3D,
					view.d_compositeViewTool,
					view.d_modGameRoamTool,
					view.d_svNavTool
			);
		}

		/**
		 * Scenes are rerouted first, then the base activation runs, then setCamera installs the
		 * remembered preset. This also rebuilds the layouts with the 2D scenes.
		 */
		@Override public void activate(final ModelView view) {
			view.d_dispMgr.d_floorDispMan.setScene(view.d_backgroundScene);
			view.d_dispMgr.d_gridDispMan.setScene(view.d_gridScene);

			this.d_cameraButtonMap.get(this.d_currCam).setSelected(true);
			super.activate(view);
			setCamera(view, this.d_currCam);
		}

		/**
		 * The wall and room tools are enabled again, since a side view may have disabled them.
		 * Floors and meshes go back to the main scene for 3D.
		 */
		@Override public void deactivate(final ModelView view) {
			setDrawingToolsEnabled(view, true);

			view.d_dispMgr.d_floorDispMan.setScene(view.d_mainScene);
			view.d_dispMgr.d_gridDispMan.setScene(view.d_mainScene);

			super.deactivate(view);
		}

		/**
		 * Only the button being selected switches the camera. Deselection of its siblings in the
		 * group is ignored.
		 */
		private class ChangeViewListener extends BooleanAction {
			private final ModelView d_mv;
			private PredefCam d_camera;

			public ChangeViewListener(final ModelView mv, final PredefCam camera) {
				super(camera.name, false, camera.icon);
				this.d_mv = mv;
				putValue(
						SHORT_DESCRIPTION,
						String.format(Intl.intl("Show %s View"), camera.name)
				);
				this.d_camera = camera;
			}

			@Override
			protected void stateChanged() {
				if (isSelected()) {
					setCamera(this.d_mv, this.d_camera);
					this.d_mv.d_renderComp.repaint();
				}
			}
		}

		@Override public void resetCurrentCamera(final ModelView view, final AABox bounds, final boolean isSceneResize) {
			resetCameras(view, bounds, isSceneResize, this.d_currCam);
		}

		@Override public void resetAllCameras(final ModelView view, final AABox bounds, final boolean isSceneResize) {
			resetCameras(view, bounds, isSceneResize, getCams());
		}

		protected Collection<PredefCam> getCams() {
			return PredefCam.get(c -> c.is2D());
		}

		/**
		 * Wall, wall-hole and room drawing is allowed only from the top or bottom views. The
		 * running tool is cancelled before the camera changes.
		 */
		private void setCamera(final ModelView view, final PredefCam cam) {
			this.d_currCam = cam;
			setDrawingToolsEnabled(view, (cam == PredefCam.TOP_2D) || (cam == PredefCam.BOTTOM_2D));

			view.cancelCurrentTool();
			view.setMainCamera(this.d_currCam.cam);
		}

		private void setDrawingToolsEnabled(final ModelView view, final boolean enable) {
			view.d_tools.getToolAction(view.d_newRoomTool).setEnabled(enable);
			view.d_tools.getToolAction(view.d_newWallObstTool).setEnabled(enable);
			view.d_tools.getToolAction(view.d_newWallHoleTool).setEnabled(enable);
		}
	}

	/**
	 * Perspective mode built on the single shared camera. Resetting the current camera and
	 * resetting all cameras both reset s_perspCam to the TOP_3D directions. Its camera toolbar
	 * uses plain buttons that re-aim that shared camera rather than switching cameras.
	 */
	private static class ViewMode3D extends AViewMode {
		public ViewMode3D() {
			super(createRenderOptions());
		}

		private static SceneRenderOptions createRenderOptions() {
			final SceneRenderOptions opts = new SceneRenderOptions();
			opts.setLightingEnabled(true);
			opts.setDrawWireframe(PyroPrefs.getBoolean(PyroPrefs.DrawWireframeProp3D));
			opts.setShowMaterials(PyroPrefs.getBoolean(PyroPrefs.ShowAppearancesProp3D));
			opts.setDrawOutlines(PyroPrefs.getBoolean(PyroPrefs.ShowOutlinesProp3D));
			opts.setSmoothLightingEnabled(PyroPrefs.getBoolean(PyroPrefs.UseSmoothLightingProp3D));
			return opts;
		}

		@Override protected Tool getDefaultTool(final ModelView view) {
			return view.d_currentNavTool;
		}

		@Override protected Collection<Tool> getInvalidTools(final ModelView view) {
			return Collections.singleton((Tool) view.d_manipTool2D);
		}

		@Override
		public void activate(final ModelView view) {
			// The camera is set before the base activation applies the render options and the
			// remembered tool.
			view.setMainCamera(s_perspCam);
			super.activate(view);
		}

		@Override
		public void deactivate(final ModelView view) {
			super.deactivate(view);
		}

		@Override
		public void resetAllCameras(final ModelView view, final AABox bounds, final boolean isSceneResize) {
			resetCameras(view, bounds, isSceneResize, PredefCam.TOP_3D);
		}

		@Override
		public void resetCurrentCamera(final ModelView view, final AABox bounds, final boolean isSceneResize) {
			resetAllCameras(view, bounds, isSceneResize);
		}

		/**
		 * Only the colour layer and one renderer bound directly to s_perspCam. Floors and meshes
		 * appear because 2D deactivation moves their displays back into the main scene.
		 */
		@Override public void initLayout(final ModelView view, final OverlayLayout renderComponentLayout, final boolean forRenderComponent) {
			final OverlayLayout target;

			if (forRenderComponent) {
				final QuickSaveRestoreLayer l = createQuickRestoreLayout();
				target = new OverlayLayout();
				l.setLayoutManager(target);
				renderComponentLayout.add(l);
			} else {
				target = renderComponentLayout;
			}

			target.add(view.d_colorLayer);
			target.add(new BasicRenderer(
					s_perspCam,
					view.d_mainScene,
					view.d_xformScene,
					view.d_manipScene
			));

			renderComponentLayout.add(new ClearableBackground(false, true));
			renderComponentLayout.add(new BasicRenderer(view.d_manipToolScene));
		}

		protected Collection<PredefCam> getCams() {
			return PredefCam.get(c -> c.is3D());
		}

		@Override public void initGridFilterToolbar(final ModelView view, final JToolBar toolbar) {
			toolbar.add(createToggleButton(view.d_showGridDivsAction));
			toolbar.add(createToggleButton(view.d_showGridBoundaryAction));
			toolbar.add(createToggleButton(view.d_showGridOutlinesAction));
		}

		@Override public JToolBar createCameraToolbar(final ModelView view) {
			final JToolBar bar = new JToolBar();
			bar.setFloatable(false);

			for (final PredefCam cam : getCams()) {
				bar.add(guiUtil.createToolbarButton(new ChangeViewListener(view, cam)));
			}

			Utils.noToolBarFocus(bar);
			return bar;
		}

		private class ChangeViewListener extends guiAction {
			private final ModelView d_mv;
			private PredefCam d_camera;

			/**
			 * Each button resets the shared perspective camera to its preset's directions over the
			 * current model bounds, rather than toggling like the 2D buttons.
			 */
			public ChangeViewListener(final ModelView mv, final PredefCam camera) {
				super(camera.name, camera.icon);
				this.d_mv = mv;
				putValue(
						SHORT_DESCRIPTION,
						String.format(Intl.intl("Reset to %s View"), camera.name)
				);
				this.d_camera = camera;
			}

			@Override
			public void actionPerformed(final ActionEvent e) {
				final AABox bounds = this.d_mv.getModelSceneBounds();
				AViewMode.resetCameras(this.d_mv, bounds, true, this.d_camera);
				this.d_mv.d_renderComp.repaint();
			}
		}
	}

	/**
	 * Attached to the render component by the constructor. Sizes are in whole megabytes through
	 * integer division. For example, total 512 MB and free 200 MB give 312 MB in use, and the
	 * freed amount is the before-value minus the after-value.
	 */
	private static class GCListener extends KeyAdapter {
		@Override public void keyPressed(final KeyEvent e) {
			// F12 prints heap usage before and after a forced garbage collection.
			if (e.getKeyCode() == KeyEvent.VK_F12) {
				final long memUsagePrev = Runtime.getRuntime().totalMemory() / 1024 / 1024 - Runtime.getRuntime().freeMemory() / 1024 / 1024;
				System.out.printf("in use before: %d MB%n", Long.valueOf(memUsagePrev));

				System.gc();
				System.runFinalization();
				final long total = Runtime.getRuntime().totalMemory() / 1024 / 1024;
				final long free = Runtime.getRuntime().freeMemory() / 1024 / 1024;
				final long memUsage = total - free;
				System.out.printf("in use after: %d MB (freed %d MB)%n", Long.valueOf(memUsage), Long.valueOf(memUsagePrev - memUsage));
				System.out.printf("total: %d (%d) MB%n", Long.valueOf(total), Long.valueOf(free));
			}
		}
	}
}
