/*
 * Builds a dialog that edits a chosen subset of the properties held in one DrawProps object,
 * adding a row of widgets only for each property key in the set passed to the constructor and
 * seeding each widget from the current DrawProps value. Fields for rows that were not built stay
 * null, so every later read goes through propsAffected with the same keys that created them.
 * Listeners couple widgets while the dialog is open: the particle combo updates the particle-cloud
 * panels, the surface combo and Smooth box drive a burn-away warning, and the device-type combo
 * switches device panels. validateData checks the name and particle choice, and saveProps copies
 * every built widget back into the same DrawProps object without doing any checking of its own.
 */
package eltabex.mv.gui;

import static eltabex.mv.tools.DrawProps.*;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSeparator;

import org.jscience.physics.units.SI;

import eltabex.Actions;
import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.EltaBex;
import eltabex.domain.Property;
import eltabex.domain.boundcond.surf.LayeredSurfDesc;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.controls.ControlBridge;
import eltabex.domain.devices.IAttachedPointDevice;
import eltabex.domain.devices.IDevice;
import eltabex.domain.devices.IFreePointDevice;
import eltabex.domain.geom.PartCloud;
import eltabex.domain.particle.Particle;
import eltabex.domain.quantity.QuantityType;
import eltabex.geom.Geometry;
import eltabex.gui.comboboxes.ParticleComboBox;
import eltabex.gui.comboboxes.QuantityComboBox;
import eltabex.gui.comboboxes.SurfaceComboBox;
import eltabex.gui.devices.DevcEditorFactory;
import eltabex.gui.devices.DevicePnl;
import eltabex.gui.devices.IDevcEditor;
import eltabex.gui.geom.InitEditor;
import eltabex.gui.geom.PartCloudEditor;
import eltabex.mv.tools.DrawProps;
import eltabex.mv.tools.DrawProps.GeomSpace;
import eltabex.mv.tools.DrawProps.MeshCellType;
import eltabex.mv.tools.DrawProps.Prop;

import thunderheadeng.geometry.Util;
import thunderheadeng.gui.GridBagHelper;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.MultiLineLabel;
import thunderheadeng.gui.TitleSeparator;
import thunderheadeng.gui.colorscheme.ColorButton;
import thunderheadeng.gui.guiButtonGroup;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiIntField;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiRadioButton;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.guiUnitDoubleField;
import thunderheadeng.scene3d.nativebuffered.Camera;
import thunderheadeng.scene3d.nativebuffered.OrthoCamera;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.util.IntVR;
import thunderheadeng.util.theUtil;

/**
 * Dialog for specifying tool properties.
 *
 */
public class ToolPropertiesDlg extends guiDialog
{

    /** DrawProps.HEIGHT, which the dialog's own HEIGHT (from java.awt.image.ImageObserver) hides */
    private static final Prop<UnitDouble> HEIGHT = DrawProps.HEIGHT;
    /**
     * The color combo's items are these two String instances, and both the item listener and
     * saveProps compare against them with ==, so the same constants must be used as items and in
     * comparisons.
     */
    private static final String COLOR_FROM_SURF = Intl.intl("From Surface");
    private static final String COLOR_SPECIFY = Intl.intl("Specify");

    /**
     * Built only when NAME is edited; the insertion panel's name supplier also reads this field.
     */
    private guiTextField d_nameFld;
    private guiUnitDoubleField d_location;
    private guiUnitDoubleField d_thick;
    private guiUnitDoubleField d_height;
    private guiCheckBox d_cbSpecifySurf;
    private SurfaceComboBox d_surfCombo;
    private ParticleComboBox d_partCombo;
    private JButton d_editPartButton;
    private guiCheckBox d_cbSpecifyColor;
    private guiComboBox<String> d_cbColorSpec;
    private ColorButton d_cbColor;
    /**
     * These three boxes are always created with default states and only overwritten from DrawProps
     * when their key is edited; Smooth is shown as the inverse of SAWTOOTH.
     */
    private guiCheckBox d_cbSmooth = new guiCheckBox(Intl.intl("Smooth"), true);
    private guiCheckBox d_cbThicken = new guiCheckBox(Intl.intl("Thicken"), false);
    private guiCheckBox d_cbPermitHoles = new guiCheckBox(Intl.intl("Permit Holes"), true);

    /**
     * Shown only while Smooth is checked and the chosen surface is a layered surface marked to
     * burn away.
     */
    private MultiLineLabel d_smoothBurnAwayWarning;

    /**
     * Items are device panels, one per point device type; the selected panel's card is shown in a
     * CardLayout panel.
     */
    private guiComboBox<DevicePnl<? extends IDevice>> d_devcTypeCB;
    
    /**
     * The first item is null, rendered as "Automatic"; the rest are the Geometry.Axis values.
     */
    private guiComboBox<Geometry.Axis> d_axisCB;

    private QuantityComboBox d_sliceQuantityCB;
    private guiCheckBox d_sliceVectorCB;

    private guiRadioButton d_fixedCellSizeRB;
    private guiRadioButton d_fixedCellCountRB;
    private guiUnitDoubleField d_cellSizeX;
    private guiUnitDoubleField d_cellSizeY;
    private guiUnitDoubleField d_cellSizeZ;
    private guiIntField d_cellCountX;
    private guiIntField d_cellCountY;
    private guiIntField d_cellCountZ;
    
    private PartCloudEditor.InsertionPanel d_massDensPanel;
    private TitleSeparator d_movementTitle;
    private PartCloudEditor.DropletCountPanel d_dropCountPanel;
    private InitEditor d_initEditor;

    /**
     * Keys this dialog edits; it decides which rows exist and which values saveProps writes back.
     */
    private final Set<Prop<?>> d_propTypes;
    private final DrawProps d_props;
    /**
     * The name is read and written under a Prop built from this key, while NAME only decides
     * whether the name row exists.
     */
    private final String d_nameKey;
    /**
     * 0, 1 or 2 for X, Y or Z; only used to pick the label of the location field.
     */
    private final int d_axis;

    public ToolPropertiesDlg(JFrame mainFrame, PyroMod mod, Camera camera,
        String nameKey,
        String thicknessTitle,
        Predicate<Surface> surfFilter,
        DrawProps props,
        Collection<Prop<?>> propsToEdit)
    {
        super(mainFrame, Intl.intl("Tool Properties"), 9);
        d_props = props;
        d_nameKey = nameKey;
        // A Set argument is used as is, so the caller's set is shared; any other collection is
        // copied into a HashSet for the containsAll lookups.
        d_propTypes = propsToEdit instanceof Set<?>
            ? (Set<Prop<?>>) propsToEdit : new HashSet<>(propsToEdit);

        // With an orthographic camera the location axis follows the view direction; any other
        // camera falls back to 2, which the switch below labels as Z.
        if (camera instanceof OrthoCamera)
            d_axis = Util.getClosestAxis(camera.getViewVector());
        else
            d_axis = 2;

        String coordTitle;
        switch (d_axis) {
            case 0:
                coordTitle = Intl.intl("X Location:");
                break;
            case 1:
                coordTitle = Intl.intl("Y Location:");
                break;
            case 2:
                coordTitle = Intl.intl("Z Location:");
                break;
            default:
                // Reached only if getClosestAxis returns something outside 0 to 2; the assert
                // reports it when assertions are enabled.
                assert false;
                coordTitle = null;
        }

        // Rows are added top to bottom in the order of the blocks below and laid out by
        // finalizeRows at the end of the constructor.
        guiPanel mainPanel = getDialogPane();
        mainPanel.setLayout(new GridBagLayout());
        GridBagHelper helper = new GridBagHelper(mainPanel);

        // Add name field
        if (propsAffected(NAME)) {
            d_nameFld = new guiTextField(d_props.get(new Prop<>(d_nameKey)));
            helper.addRow(Intl.intl("Name:"), d_nameFld, 1.0, 0);
        }

        // Add location field.
        if (propsAffected(LOCATION)) {
            d_location = new guiUnitDoubleField(d_props.get(LOCATION));
            helper.addRow(coordTitle, d_location, 0);
        }

        // Add height field
        if (propsAffected(HEIGHT)) {
            // The height field only accepts values above zero, in metres.
            d_height = new guiUnitDoubleField(d_props.get(HEIGHT),
                UnitDoubleVR.above(0, SI.METER, true));
            helper.addRow(Intl.intl("Height:"), d_height, 0);
        }

        // Add thickness field
        if (propsAffected(THICKNESS)) {
            d_thick = new guiUnitDoubleField(d_props.get(THICKNESS));
            helper.addRow(thicknessTitle + ":", d_thick, 0);
        }

        // Add surface field
        if (propsAffected(SURFACE)) {
            // The combo lists surfaces from the model's surface manager, narrowed by the caller's
            // filter.
            d_surfCombo = new SurfaceComboBox(mod.getSurfaceMgr(), d_props.get(SURFACE));
            d_surfCombo.setFilter(surfFilter);
            // When SPECIFY_SURFACE is also edited, the checkbox becomes the row label and is
            // linked to the combo through LinkStatus.
            if (propsAffected(SPECIFY_SURFACE)) {
                d_cbSpecifySurf = new guiCheckBox(Intl.intl("Apply Surface"),
                    d_props.get(SPECIFY_SURFACE));
                LinkStatus.link(d_cbSpecifySurf, d_surfCombo);
            }
            JComponent label = d_cbSpecifySurf != null
                ? d_cbSpecifySurf : new guiLabel(Intl.intl("Surface:"));
            helper.addRow(label, d_surfCombo, 0);
        } else if (propsAffected(SPECIFY_SURFACE)) {
            d_cbSpecifySurf = new guiCheckBox(Intl.intl("Pick Surface"),
                d_props.get(SPECIFY_SURFACE));
            helper.addRow(d_cbSpecifySurf, 0);
        }

        // Add color field
        if (propsAffected(COLOR)) {
            // A null COLOR means the color comes from the surface, so it selects "From Surface";
            // any other value selects "Specify".
            d_cbColorSpec = new guiComboBox<>(new Object[]{COLOR_FROM_SURF, COLOR_SPECIFY});
            d_cbColorSpec.setSelectedItem(
                d_props.get(COLOR) == null ? COLOR_FROM_SURF : COLOR_SPECIFY);
            d_cbColor = new ColorButton();
            // The color button is only shown while "Specify" is chosen.
            d_cbColor.setVisible(d_props.get(COLOR) != null);
            if (d_props.get(COLOR) != null)
                d_cbColor.setColor(d_props.get(COLOR));
            d_cbColorSpec.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED events are handled, so the DESELECTED event fired for the old
                    // item does nothing; picking "Specify" opens the color editor at once and
                    // repacks the dialog to fit the newly shown button.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        d_cbColor.setVisible(d_cbColorSpec.getSelectedItem() == COLOR_SPECIFY);
                        if (d_cbColor.isVisible()) {
                            d_cbColor.editColor();
                            pack();
                        }
                    }
                }
            });
            if (propsAffected(SPECIFY_COLOR)) {
                d_cbSpecifyColor = new guiCheckBox(Intl.intl("Apply Color"),
                    d_props.get(SPECIFY_COLOR));
                LinkStatus.link(d_cbSpecifyColor, d_cbColorSpec, d_cbColor);
            }
            JComponent label = d_cbSpecifyColor != null
                ? d_cbSpecifyColor : new guiLabel(Intl.intl("Color:"));
            helper.addRow(label, d_cbColorSpec, d_cbColor);
        } else if(propsAffected(SPECIFY_COLOR)) {
            d_cbSpecifyColor = new guiCheckBox(Intl.intl("Pick Color"),
                d_props.get(SPECIFY_COLOR));
            helper.addRow(d_cbSpecifyColor, 0);
        }

        // Add smooth check box.
        if (propsAffected(SAWTOOTH)) {
            // SAWTOOTH true means not smooth, so the box is set to its negation; saveProps negates
            // it back.
            d_cbSmooth.setSelected(!d_props.get(SAWTOOTH));
            helper.addRow(d_cbSmooth);
        }
        
        // Add thicken option
        if (propsAffected(THICKEN)) {
            d_cbThicken.setSelected(d_props.get(THICKEN));
            helper.addRow(d_cbThicken);
        }
        
        // Add permit holes
        if (propsAffected(PERMIT_HOLES)) {
            d_cbPermitHoles.setSelected(d_props.get(PERMIT_HOLES));
            helper.addRow(d_cbPermitHoles);
        }

        // Particle combo box
        if (propsAffected(PARTICLES)) {

            d_editPartButton = new JButton(Intl.intl("Edit Particles") + "...");
            d_editPartButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // After particles are edited the selection may be empty; the first entry is
                    // then selected if any exist, and the particle-cloud panels are refreshed for
                    // the new particle.
                    Actions.editParticles((Particle) d_partCombo.getSelectedItem());
                    if (d_partCombo.getSelectedItem() == null
                        && d_partCombo.getItemCount() > 0)
                        d_partCombo.setSelectedIndex(0);
                    updatePartCloudFields();
                }
            });

            d_partCombo = new ParticleComboBox(mod.getPartList(), d_props.get(PARTICLES), null);
            d_partCombo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    updatePartCloudFields();
                }
            });

            // Preselects the first particle when none is stored, so the default passes
            // validateData; an empty list leaves null, which validateData rejects.
            if (d_partCombo.getSelectedItem() == null && d_partCombo.getItemCount() > 0)
                d_partCombo.setSelectedIndex(0);

            helper.addRow(Intl.intl("Particle:"), d_partCombo, 1.0, d_editPartButton, 0);
        }
    
        // Add droplet creation panel
        if (propsAffected(DROP_COUNT)) {
            d_dropCountPanel = new PartCloudEditor.DropletCountPanel(false);
            // The droplet count is wrapped with Property.of before loading, and saveProps unwraps
            // it with get.
            d_dropCountPanel.loadData(Property.of(d_props.get(DROP_COUNT)));
            helper.addFilledRow(new TitleSeparator(Intl.intl("Droplet Count")));
            helper.addIdentRow(d_dropCountPanel, 0, 1.0);
        }

        // Add mass density panel
        if (propsAffected(INSERTION)) {
            // The insertion panel receives a function that streams the current text of the name
            // field.
            d_massDensPanel = new PartCloudEditor.InsertionPanel(
                mod, t -> Stream.of(d_nameFld.getText()), false);
            // The INSERTION value is a pair: v1 holds the insertion and v2 the control bridge.
            d_massDensPanel.loadData(
                (PartCloud.IInsertion) d_props.get(INSERTION).v1,
                (ControlBridge) d_props.get(INSERTION).v2);
            helper.addFilledRow(new TitleSeparator(Intl.intl("Insertion")));
            helper.addIdentRow(d_massDensPanel, 0, 1.0);
        }

        if(propsAffected(INIT)) {
            // The init editor loads the INIT entry as a one-element list through the application
            // mediator and adds its own rows to the helper.
            d_initEditor = new InitEditor(mod);
            d_initEditor.load(EltaBex.getApp().getMediator(),
                Arrays.asList(d_props.get(INIT)));
            d_initEditor.add(helper);
        }

        // warning about burn away
        if (propsAffected(SURFACE, SAWTOOTH)) {
            d_smoothBurnAwayWarning = new MultiLineLabel(Intl.intl(
                "FDS does not allow smoothed obstructions to burn away.  "
                    + "Uncheck \"Smooth\" or change the surface to fix."));
            d_smoothBurnAwayWarning.setForeground(Color.RED);

            ItemListener listener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    updateWarningVis();
                }
            };
            d_surfCombo.addItemListener(listener);
            d_cbSmooth.addItemListener(listener);

            helper.addRow(d_smoothBurnAwayWarning, 1.0, 0);

            // The two pack calls run while the label is still visible, so its preferred size is
            // read and pinned before updateWarningVis may hide it.
            pack(); pack();
            d_smoothBurnAwayWarning.setPreferredSize(d_smoothBurnAwayWarning.getPreferredSize());
            updateWarningVis();
        }

        // create the various device panels
        if (propsAffected(DEVC)) {
            // Panels arrive sorted by their editor descriptions, which is the order the combo
            // shows.
            List<DevicePnl<? extends IDevice>> devicePanels = getDevicePanels(mod, d_props);
            final CardLayout devcPnlCards = new CardLayout();
            final guiPanel devcPnl = new guiPanel(devcPnlCards);
            // Each panel is registered as a card under its device type name and starts disabled;
            // the item listener enables only the panel that is selected.
            for (DevicePnl<?> pnl : devicePanels) {
                devcPnl.add(pnl, pnl.getDevcType().getName());
                pnl.setEnabled(false);
            }
            d_devcTypeCB = new guiComboBox<>(devicePanels);
            d_devcTypeCB.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus)
                {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    setText(((DevicePnl<?>) value).getDevcEditor().getDesc());
                    return this;
                }
            });
            d_devcTypeCB.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // The deselected panel is disabled and the selected one enabled, then its card
                    // is shown.
                    boolean flag = e.getStateChange() == ItemEvent.SELECTED;
                    if (e.getItem() != null)
                        ((DevicePnl<?>) e.getItem()).setEnabled(flag);
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        DevicePnl<?> dpnl = (DevicePnl<?>) d_devcTypeCB.getSelectedItem();
                        devcPnlCards.show(devcPnl, dpnl.getDevcType().getName());
                    }
                }
            });

            // The labelled block lets break leave both the for loop and the if once the first
            // panel whose type matches the stored device has loaded it and been selected; a null
            // device or no match leaves the combo's own selection.
            IDevice d = d_props.get(DEVC);
            loop:
            if (d != null) {
                for (DevicePnl<?> pnl : devicePanels) {
                    if (pnl.getDevcType().isInstance(d)) {
                        pnl.load(d);
                        d_devcTypeCB.setSelectedItem(pnl);
                        break loop;
                    }
                }
            }

            helper.addRow(Intl.intl("Device Type:"), d_devcTypeCB, 0);
            helper.addFilledRow(new JSeparator());
            helper.addFilledRow(devcPnl);
        }

        // fixed cell sizes or cell counts
        if (propsAffected(CELL_TYPE, CELL_SIZE, CELL_COUNT)) {

            d_fixedCellCountRB = new guiRadioButton(Intl.intl("Fixed Count:"));
            d_fixedCellSizeRB = new guiRadioButton(Intl.intl("Fixed Size:"));

            // Each array holds X, Y and Z in order; counts must be above zero.
            d_cellCountX = new guiIntField(d_props.get(CELL_COUNT)[0], IntVR.above(0, false));
            d_cellCountY = new guiIntField(d_props.get(CELL_COUNT)[1], IntVR.above(0, false));
            d_cellCountZ = new guiIntField(d_props.get(CELL_COUNT)[2], IntVR.above(0, false));

            // Cell sizes must be above zero, in metres.
            d_cellSizeX = new guiUnitDoubleField(d_props.get(CELL_SIZE)[0],
                UnitDoubleVR.above(0, SI.METER, false));
            d_cellSizeY = new guiUnitDoubleField(d_props.get(CELL_SIZE)[1],
                UnitDoubleVR.above(0, SI.METER, false));
            d_cellSizeZ = new guiUnitDoubleField(d_props.get(CELL_SIZE)[2],
                UnitDoubleVR.above(0, SI.METER, false));

            guiLabel csxl = new guiLabel(Intl.intl("X:"));
            guiLabel csyl = new guiLabel(Intl.intl("Y:"));
            guiLabel cszl = new guiLabel(Intl.intl("Z:"));
            guiLabel ccxl = new guiLabel(Intl.intl("X:"));
            guiLabel ccyl = new guiLabel(Intl.intl("Y:"));
            guiLabel cczl = new guiLabel(Intl.intl("Z:"));

            // The button group makes the two modes exclusive, and each radio button is linked to
            // its own labels and fields.
            new guiButtonGroup(d_fixedCellCountRB, d_fixedCellSizeRB);
            LinkStatus.link(d_fixedCellCountRB, ccxl, d_cellCountX, ccyl, d_cellCountY, cczl, d_cellCountZ);
            LinkStatus.link(d_fixedCellSizeRB, csxl, d_cellSizeX, csyl, d_cellSizeY, cszl, d_cellSizeZ);

            guiPanel cellPanel = new guiPanel();
            GridBagHelper cellHelper = new GridBagHelper(cellPanel);

            cellHelper.addFilledRow(new TitleSeparator(Intl.intl("Cells")));
            cellHelper.addIdentRow(d_fixedCellSizeRB,
                csxl, d_cellSizeX,
                csyl, d_cellSizeY,
                cszl, d_cellSizeZ, 0);
            cellHelper.addIdentRow(d_fixedCellCountRB,
                ccxl, d_cellCountX,
                ccyl, d_cellCountY,
                cczl, d_cellCountZ, 0);
            cellHelper.finalizeRows();

            helper.addFilledRow(cellPanel);

            // Any CELL_TYPE other than FIXED_COUNT, null included, selects the fixed-size mode.
            if (d_props.get(CELL_TYPE) == MeshCellType.FIXED_COUNT)
                d_fixedCellCountRB.setSelected(true);
            else
                d_fixedCellSizeRB.setSelected(true);
        }
            
        // axis
        if (propsAffected(AXIS)) {
            List<Geometry.Axis> elems = new ArrayList<>();
            elems.add(null);
            elems.addAll(Arrays.asList(Geometry.Axis.values()));
            
            d_axisCB = new guiComboBox<>(elems);
            d_axisCB.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus)
                {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    // Only the null entry gets a custom caption; axis values keep the default
                    // text.
                    if(value == null)
                        setText(Intl.intl("Automatic"));
                    return this;
                }
            });
            helper.addRow(Intl.intl("Axis:"), d_axisCB, 0);
            d_axisCB.setSelectedItem(d_props.get(AXIS));
        }

        // slice quantity
        if(propsAffected(SLICE_QUANTITY)) {
            d_sliceQuantityCB = new QuantityComboBox(128, new QuantityType[0]);
            d_sliceQuantityCB.setSelectedItem(d_props.get(SLICE_QUANTITY));
            helper.addRow(Intl.intl("Quantity:"), d_sliceQuantityCB, 0);
        }

        // slice vector
        if(propsAffected(SLICE_VECTOR)) {
            d_sliceVectorCB = new guiCheckBox(Intl.intl("Include Vectors"), d_props.get(SLICE_VECTOR));
            helper.addRow(d_sliceVectorCB, 0);
        }

        // updatePartCloudFields runs again here because the particle combo was filled before the
        // droplet and insertion panels existed, so its earlier calls found those panels null.
        helper.finalizeRows();
        if (d_partCombo != null)
            updatePartCloudFields();
    }

    /**
     * Checks for null because the label exists only when both SURFACE and SAWTOOTH are edited.
     */
    private void updateWarningVis() {
        if (d_smoothBurnAwayWarning != null)
            d_smoothBurnAwayWarning.setVisible(d_cbSmooth.isSelected()
                && isBurnAway(d_surfCombo));
    }

    /**
     * True only for a selected surface whose description is a LayeredSurfDesc with d_burnAway set;
     * no selection or any other description gives false.
     */
    private boolean isBurnAway(SurfaceComboBox surfCombo) {
        Surface surf = (Surface) surfCombo.getSelectedItem();

        return surf != null && surf.getSurfDesc() instanceof LayeredSurfDesc
            && ((LayeredSurfDesc) surf.getSurfDesc()).d_burnAway;
    }

    /**
     * Makes one panel per point device type whose editor factory returns an editor in CREATE mode,
     * skipping types with no editor, then sorts them by description ignoring case, so "flow" sorts
     * before "Heat".
     */
    private static List<DevicePnl<? extends IDevice>> getDevicePanels(
        PyroMod mod, DrawProps cloud)
    {
        List<DevicePnl<? extends IDevice>> pnls = new ArrayList<>();

        Collection<Class<? extends IDevice>> types
            = getPointDevcTypes(mod);

        for (Class<? extends IDevice> devcType : types) {
            IDevcEditor editor = DevcEditorFactory.create(
                mod, devcType, IDevcEditor.Mode.CREATE, 0);
            if (editor != null)
                pnls.add(new DevicePnl<>(mod, devcType, editor, 0));
        }

        // sort the panels by name
        Collections.sort(pnls, new Comparator<DevicePnl<? extends IDevice>>() {
            @Override
            public int compare(DevicePnl<? extends IDevice> t1,
                DevicePnl<? extends IDevice> t2)
            {
                return t1.getDevcEditor().getDesc().compareToIgnoreCase(
                    t2.getDevcEditor().getDesc());
            }
        });

        return pnls;
    }

    /**
     * Keeps only the device types that implement IFreePointDevice or IAttachedPointDevice, tested
     * with isAssignableFrom so subtypes also pass.
     */
    protected static Collection<Class<? extends IDevice>> getPointDevcTypes(PyroMod mod) {
        return theUtil.filter(DevcEditorFactory.getAllDevcTypes(), Class.class,
            new Predicate<Class>()
            {
                public boolean test(Class t) {
                    return IFreePointDevice.class.isAssignableFrom(t)
                        || IAttachedPointDevice.class.isAssignableFrom(t);
                }
            });
    }

    /**
     * True only when every given key is in the edited set, so multi-key blocks need all of them;
     * no arguments gives true.
     */
    private boolean propsAffected(Prop<?>... props) {
        return d_propTypes.containsAll(Arrays.asList(props));
    }

    protected void updatePartCloudFields() {
        // The particle counts as a tracer only when one is selected and its type is TRACER.
        boolean tracer = d_partCombo.getSelectedItem() != null
            && ((Particle) d_partCombo.getSelectedItem()).isType(Particle.Type.TRACER);

        // threeD is true only when the drawn geometry space is S3D.
        boolean threeD = d_props.get(GEOM_SPACE) == GeomSpace.S3D;

        // Each panel is refreshed only if its row was built.
        if (d_massDensPanel != null)
            d_massDensPanel.updateEnabled(Property.of(tracer), Property.of(threeD));
        if (d_dropCountPanel != null)
            d_dropCountPanel.updateEnabled(Property.of(tracer), Property.of(threeD));
        if (d_movementTitle != null)
            d_movementTitle.setEnabled(!tracer);
    }

    @Override
    public boolean validateData(boolean alert, boolean focus) {
        // Returns false at the first failing check, after the base dialog's own validation.
        if (!super.validateData(alert, focus))
            return false;

        if (propsAffected(NAME)) {
            String name = d_nameFld.getText().trim();
            // The name is trimmed only for this check, so a name of spaces fails; saveProps stores
            // the text as typed.
            if (name.isEmpty()) {
                if (alert)
                    showMessageBox(Intl.intl("The name must not be empty."));
                if (focus) {
                    d_nameFld.selectAll();
                    d_nameFld.requestFocus();
                }
                return false;
            }
        }

        if (propsAffected(PARTICLES)
            && d_partCombo.getSelectedItem() == null)
        {
            // This message is shown whenever the check fails, whatever alert is.
            showMessageBox(Intl.intl("A particle must be chosen."));
            return false;
        }

        return true;
    }

    public void saveProps() {
        // Each block writes back only the keys that built a widget, matching the constructor's
        // conditions.
        if (propsAffected(NAME))
            d_props.set(new Prop<String>(d_nameKey), d_nameFld.getText());

        if (propsAffected(LOCATION))
            d_props.set(LOCATION, d_location.getValue());

        if (propsAffected(HEIGHT))
            d_props.set(HEIGHT, d_height.getValue());

        if (propsAffected(THICKNESS))
            d_props.set(THICKNESS, d_thick.getValue());

        if (propsAffected(SPECIFY_SURFACE))
            d_props.set(SPECIFY_SURFACE, d_cbSpecifySurf.isSelected());

        if (propsAffected(SURFACE))
            d_props.set(SURFACE, d_surfCombo.getSelectedItem());

        if (propsAffected(SPECIFY_COLOR))
            d_props.set(SPECIFY_COLOR, d_cbSpecifyColor.isSelected());

        if (propsAffected(COLOR)) {
            // The == test matches the constant instance placed in the combo; "From Surface" stores
            // null, the marker the constructor reads back as "From Surface".
            if (d_cbColorSpec.getSelectedItem() == COLOR_FROM_SURF)
                d_props.set(COLOR, null);
            else
                d_props.set(COLOR, d_cbColor.getColor());
        }

        if (propsAffected(SAWTOOTH))
            d_props.set(SAWTOOTH, !d_cbSmooth.isSelected());

        if (propsAffected(THICKEN))
            d_props.set(THICKEN, d_cbThicken.isSelected());

        if (propsAffected(PERMIT_HOLES))
            d_props.set(PERMIT_HOLES, d_cbPermitHoles.isSelected());

        if (propsAffected(PARTICLES))
            d_props.set(PARTICLES, d_partCombo.getSelectedItem());

        if (propsAffected(INSERTION))
            d_props.set(INSERTION, d_massDensPanel.saveData());

        if (propsAffected(DROP_COUNT))
            d_props.set(DROP_COUNT, d_dropCountPanel.saveData().get());

        if(propsAffected(INIT))
            d_initEditor.save(EltaBex.getApp().getMediator(), Arrays.asList(d_props.get(INIT)));

        if (propsAffected(DEVC)) {
            DevicePnl<?> dpnl = (DevicePnl<?>) d_devcTypeCB.getSelectedItem();
            // The selected panel builds the device from null, and it is given the editor's default
            // name before being stored.
            IDevice dev = dpnl.save(null);
            dev.setName(dpnl.getDevcEditor().getDefName());
            d_props.set(DEVC, dev);
        }

        if (propsAffected(CELL_TYPE, CELL_SIZE, CELL_COUNT)) {

            // Only the values of the chosen mode are written; the other array keeps its earlier
            // DrawProps value.
            MeshCellType meshCellType = d_fixedCellCountRB.isSelected()
                ? MeshCellType.FIXED_COUNT : MeshCellType.FIXED_SIZE;
            d_props.set(DrawProps.CELL_TYPE, meshCellType);

            if (meshCellType == MeshCellType.FIXED_COUNT) {
                // Values are narrowed to int and stored in X, Y, Z order, the same order the
                // constructor read them in.
                int[] cellCount = {
                    (int) d_cellCountX.getValue(),
                    (int) d_cellCountY.getValue(),
                    (int) d_cellCountZ.getValue()
                };
                d_props.set(CELL_COUNT, cellCount);
            } else {
                UnitDouble[] cellSize = {
                    (UnitDouble) d_cellSizeX.getValue(),
                    (UnitDouble) d_cellSizeY.getValue(),
                    (UnitDouble) d_cellSizeZ.getValue()
                };
                d_props.set(DrawProps.CELL_SIZE, cellSize);
            }
        }
        if(propsAffected(AXIS))
            d_props.set(AXIS, d_axisCB.getSelectedItem());

        if(propsAffected(SLICE_QUANTITY))
            d_props.set(SLICE_QUANTITY, d_sliceQuantityCB.getSelectedItem());
        
        if(propsAffected(SLICE_VECTOR))
            d_props.set(SLICE_VECTOR, d_sliceVectorCB.isSelected());
    }
}
