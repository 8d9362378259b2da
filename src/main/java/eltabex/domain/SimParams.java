/*
 * Holds the simulation-wide parameters in eight nested groups plus a job title and custom FDS
 * properties kept per FDS record name. Every group setter passes the old and new value through
 * Group.changed, which fires changedEvt only when the two differ, so storing an equal value stays
 * silent. The constructor and clone both finish with adoptGroups, which makes this record the
 * parent of each group so the groups belong to the record's model. Misc also takes part in
 * dependency tracking: it lists the default surface and any model objects among its evacuation
 * values, and builds tasks that swap them. Clone gives the copy its own groups, range arrays and
 * map of custom properties.
 */
package eltabex.domain;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jscience.physics.units.SI;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.domain.boundcond.surf.PredefSurf;
import eltabex.domain.boundcond.surf.Surface;
import eltabex.domain.boundcond.surf.SurfaceManager;
import eltabex.domain.dependencies.DLink;
import eltabex.domain.dependencies.DepList;
import eltabex.domain.dependencies.IDirectDependent;
import eltabex.domain.quantity.IQuantity;
import eltabex.domain.quantity.Quantity;
import eltabex.domain.quantity.QuantityType;
import eltabex.domain.tasks.AReplaceRefTask;
import eltabex.domain.variant.ConstProfile;
import eltabex.domain.variant.Variant;
import eltabex.domain.variant.VariantProfile;
import eltabex.unitsystem.SIUS;
import eltabex.unitsystem.UnitSystem;
import eltabex.util.Util;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.units.UnitDoubleVR;
import thunderheadeng.units.UnitPoint3D;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.EmptyTask;
import thunderheadeng.util.IntVR;
import thunderheadeng.util.Task;

/**
 * The parameters of the simulation as a whole (FDS HEAD, TIME, MISC, RADI and DUMP), in
 * groups as the simulation properties dialog shows them.  A fresh record holds FDS's
 * defaults, against which the dialog and the FDS writer tell what the user changed.
 */
public class SimParams extends APyroObject implements ICustomFDSPropsContainer {

    static final long serialVersionUID = 1L;

    /** The FDS records whose parameters the groups hold. */
    private static final String[] FDS_TYPES = { "HEAD", "TIME", "MISC", "RADI", "DUMP" };

    /**
     * Base of the groups of parameters: each reports its changes as its own.
     */
    public abstract static class Group extends APyroObject {
        static final long serialVersionUID = 1L;

        /** Reports a change of the group if a value changed. */
        protected <T> T changed(T oldVal, T newVal) {
            // Primitive values are boxed and compared with Objects.equals, so storing the value
            // already held (setWallIncrement(2) on the default 2) fires nothing, and null to null
            // counts as no change; for doubles this follows Double.equals, which treats 0.0 and
            // -0.0 as different and NaN as equal to NaN.
            if (!Objects.equals(oldVal, newVal)) {
                // The field still holds the old value while changedEvt runs, because the calling
                // setter assigns the returned value only after this method returns.
                changedEvt();
            }
            // Returning the new value lets each setter store and report in one statement of the
            // form field = changed(field, value).
            return newVal;
        }
    }

    /** Simulated time (TIME). */
    public static class Time extends Group {
        static final long serialVersionUID = 1L;

        /**
         * These ranges are public for callers to check input against; the setters of this class
         * store any value they are given.
         */
        public static final UnitDoubleVR TIME_STEP_RANGE = UnitDoubleVR.above(0.0, SI.SECOND, false);
        public static final IntVR WALL_INC_RANGE = IntVR.above(1, true);

        private UnitDouble d_start = new UnitDouble(0.0, SI.SECOND);
        private UnitDouble d_stop = new UnitDouble(1.0, SI.SECOND);
        /** null: FDS picks the first time step. */
        private UnitDouble d_initTimeStep;
        /**
         * Plain int defaults are boxed by changed, so the same equality rule applies to them as to
         * the unit values.
         */
        private int d_wallIncrement = 2;
        private boolean d_lockTimeSteps;
        private boolean d_restrictTimeSteps = true;

        public UnitDouble getStartTime() {
            return d_start;
        }

        public void setStartTime(UnitDouble t) {
            d_start = changed(d_start, t);
        }

        public UnitDouble getStopTime() {
            return d_stop;
        }

        public void setStopTime(UnitDouble t) {
            d_stop = changed(d_stop, t);
        }

        public UnitDouble getInitTimeStep() {
            return d_initTimeStep;
        }

        public void setInitTimeStep(UnitDouble dt) {
            // Passing null hands the first time step back to FDS; changed counts a move between
            // null and a value as a change in either direction.
            d_initTimeStep = changed(d_initTimeStep, dt);
        }

        public int getWallIncrement() {
            return d_wallIncrement;
        }

        public void setWallIncrement(int inc) {
            d_wallIncrement = changed(d_wallIncrement, inc);
        }

        public boolean lockTimeSteps() {
            return d_lockTimeSteps;
        }

        public boolean restrictTimeSteps() {
            return d_restrictTimeSteps;
        }

        /**
         * @param lock keep the time step fixed (LOCK_TIME_STEP)
         * @param restrict keep the time step within the stability limits (RESTRICT_TIME_STEP)
         */
        public void setTimeStepLocks(boolean lock, boolean restrict) {
            // Each flag goes through changed on its own, so switching both fires two events and
            // switching one fires one.
            d_lockTimeSteps = changed(d_lockTimeSteps, lock);
            d_restrictTimeSteps = changed(d_restrictTimeSteps, restrict);
        }
    }

    /** OpenMP settings of the FDS process. */
    public static class OpenMp extends Group {
        static final long serialVersionUID = 1L;

        /**
         * Each OpenMP string is paired with its own flag field, so the string is stored apart from
         * whether it is passed on.
         */
        private boolean d_numThreadsSet;
        private String d_numThreads = "";
        private boolean d_stacksizeSet;
        private String d_stacksize = "";

        /** Whether to give FDS the number of threads (OMP_NUM_THREADS). */
        public boolean getOmpNumThreadsFlag() {
            return d_numThreadsSet;
        }

        public String getOmpNumThreads() {
            return d_numThreads;
        }

        /** Whether to give FDS the thread stack size (OMP_STACKSIZE). */
        public boolean getOmpStacksizeFlag() {
            return d_stacksizeSet;
        }

        public String getOmpStacksize() {
            return d_stacksize;
        }
    }

    /** Numerical parameters (MISC). */
    public static class Calculations extends Group {
        static final long serialVersionUID = 1L;

        public static final DoubleVR CSMAG_RANGE = DoubleVR.above(0.0, true);
        public static final DoubleVR SC_RANGE = DoubleVR.above(0.0, false);
        public static final DoubleVR PR_RANGE = DoubleVR.above(0.0, false);

        private double d_csmag = 0.2;
        /**
         * The CFL and Von Neumann limits are two-element arrays holding the lowest value first and
         * the highest second.
         */
        private double[] d_cfl = { 0.8, 1.0 };
        private double[] d_vn = { 0.8, 1.0 };
        private double d_schmidt = 0.5;
        private double d_prandtl = 0.5;
        private double d_initUnmixedFraction = 1.0;
        private boolean d_dns;
        private boolean d_baroclinic = true;

        public double getCsmag() {
            return d_csmag;
        }

        public void setCsmag(double c) {
            d_csmag = changed(d_csmag, c);
        }

        /** The lowest and highest CFL number. */
        public double[] getCflRange() {
            // Returns a copy so a caller writing into the result cannot alter the stored limits or
            // skip the change event.
            return d_cfl.clone();
        }

        public void setCflRange(double min, double max) {
            // Compared with != on the raw doubles rather than through changed, so here 0.0 and
            // -0.0 count as equal and a NaN limit always counts as a change; setCflRange(0.8, 1.0)
            // on the defaults fires nothing.
            if (d_cfl[0] != min || d_cfl[1] != max) {
                // A new array is stored instead of writing into the old one, so any other holder
                // of the old array keeps seeing the old limits.
                d_cfl = new double[] { min, max };
                changedEvt();
            }
        }

        /** The lowest and highest Von Neumann number. */
        public double[] getVnRange() {
            return d_vn.clone();
        }

        public void setVnRange(double min, double max) {
            if (d_vn[0] != min || d_vn[1] != max) {
                // Same rule as the CFL limits: the array is replaced only when either end differs.
                d_vn = new double[] { min, max };
                changedEvt();
            }
        }

        public double getSchmidtNum() {
            return d_schmidt;
        }

        public void setSchmidtNum(double sc) {
            d_schmidt = changed(d_schmidt, sc);
        }

        public double getPrandtlNum() {
            return d_prandtl;
        }

        public void setPrandtlNum(double pr) {
            d_prandtl = changed(d_prandtl, pr);
        }

        public double getInitUnmixedFraction() {
            return d_initUnmixedFraction;
        }

        public void setInitUnmixedFraction(double frac) {
            d_initUnmixedFraction = changed(d_initUnmixedFraction, frac);
        }

        /** Whether to run a direct numerical simulation instead of LES. */
        public boolean calcDNS() {
            return d_dns;
        }

        public void setCalcDNS(boolean dns) {
            d_dns = changed(d_dns, dns);
        }

        public boolean isCorrectBaroclinicTorque() {
            return d_baroclinic;
        }

        public void setCorrectBaroclinicTorque(boolean baroclinic) {
            d_baroclinic = changed(d_baroclinic, baroclinic);
        }
    }

    /** Ambient conditions (MISC). */
    public static class Environment extends Group {
        static final long serialVersionUID = 1L;

        public static final UnitDoubleVR TEMPERATURE_RANGE = UnitDoubleVR.above(0.0, SI.KELVIN, false);
        public static final UnitDoubleVR AMBIENT_PRESSURE_RANGE = UnitDoubleVR.above(0.0, SI.PASCAL, false);
        public static final DoubleVR RELATIVE_HUMIDITY_RANGE = DoubleVR.between(0.0, 100.0, true, true);
        /**
         * Each gravity component gets its own profile object from gravityProfile, so the three
         * constants never share one instance.
         */
        public static final VariantProfile GRAVX_PROFILE = gravityProfile();
        public static final VariantProfile GRAVY_PROFILE = gravityProfile();
        public static final VariantProfile GRAVZ_PROFILE = gravityProfile();

        private static VariantProfile gravityProfile() {
            return new VariantProfile(new ConstProfile(Intl.intl("Constant"), UnitSystem.ACCELERATION, null));
        }

        private UnitDouble d_ambTemp = SIUS.newud(20.0, UnitSystem.TEMPERATURE);
        private UnitDouble d_ambPressure = SIUS.newud(101325.0, UnitSystem.PRESSURE);
        private UnitDouble d_ambMFO2 = SIUS.newud(0.232378, UnitSystem.MASS_FRACTION);
        private UnitDouble d_ambMFCO2 = SIUS.newud(0.000595, UnitSystem.MASS_FRACTION);
        private UnitDouble d_lapseRate = SIUS.newud(0.0, UnitSystem.LAPSE_RATE);
        private double d_relHumidity = 40.0;
        private UnitDouble d_groundLevel = SIUS.newud(0.0, UnitSystem.LENGTH);
        private UnitDouble d_maxVisibility = SIUS.newud(30.0, UnitSystem.LENGTH);
        private double d_visibilityFactor = 3.0;
        /**
         * The ambient velocity is zero on all three axes by default, meaning no prevailing wind.
         */
        private UnitPoint3D d_ambVel = new UnitPoint3D(0.0, 0.0, 0.0, SIUS.unit(UnitSystem.VELOCITY));
        private Variant d_gx = Variant.constant(SIUS.newud(0.0, UnitSystem.ACCELERATION));
        private Variant d_gy = Variant.constant(SIUS.newud(0.0, UnitSystem.ACCELERATION));
        /**
         * Gravity starts with only the z component nonzero, pointing along negative z; the x and y
         * components start at zero.
         */
        private Variant d_gz = Variant.constant(SIUS.newud(-9.81, UnitSystem.ACCELERATION));

        public UnitDouble getAmbTemp() {
            return d_ambTemp;
        }

        public void setAmbTemp(UnitDouble t) {
            d_ambTemp = changed(d_ambTemp, t);
        }

        public UnitDouble getAmbPressure() {
            return d_ambPressure;
        }

        public void setAmbPressure(UnitDouble p) {
            d_ambPressure = changed(d_ambPressure, p);
        }

        public UnitDouble getAmbMFO2() {
            return d_ambMFO2;
        }

        public void setAmbMFO2(UnitDouble mf) {
            d_ambMFO2 = changed(d_ambMFO2, mf);
        }

        public UnitDouble getAmbMFCO2() {
            return d_ambMFCO2;
        }

        public void setAmbMFCO2(UnitDouble mf) {
            d_ambMFCO2 = changed(d_ambMFCO2, mf);
        }

        public UnitDouble getAtmLapseRate() {
            return d_lapseRate;
        }

        public void setAtmLapseRate(UnitDouble rate) {
            d_lapseRate = changed(d_lapseRate, rate);
        }

        /** Relative humidity, in percent. */
        public double getRelHumidity() {
            return d_relHumidity;
        }

        public void setRelHumidity(double h) {
            d_relHumidity = changed(d_relHumidity, h);
        }

        public UnitDouble getGroundLevel() {
            return d_groundLevel;
        }

        public void setGroundLevel(UnitDouble level) {
            d_groundLevel = changed(d_groundLevel, level);
        }

        public UnitDouble getMaxVisibility() {
            return d_maxVisibility;
        }

        public void setMaxVisibility(UnitDouble vis) {
            d_maxVisibility = changed(d_maxVisibility, vis);
        }

        public double getVisibilityFactor() {
            return d_visibilityFactor;
        }

        public void setVisibilityFactor(double f) {
            d_visibilityFactor = changed(d_visibilityFactor, f);
        }

        /** The prevailing wind (U0, V0, W0). */
        public UnitPoint3D getAmbVel() {
            return d_ambVel;
        }

        public void setAmbVel(UnitPoint3D vel) {
            d_ambVel = changed(d_ambVel, vel);
        }

        public Variant getGravityX() {
            return d_gx;
        }

        public Variant getGravityY() {
            return d_gy;
        }

        public Variant getGravityZ() {
            return d_gz;
        }

        /** Sets the components of gravity, each a constant or a ramp. */
        public void setGravityAccel(Variant gx, Variant gy, Variant gz) {
            // Each component is compared and reported separately, so one call can fire from zero
            // to three change events.
            d_gx = changed(d_gx, gx);
            d_gy = changed(d_gy, gy);
            d_gz = changed(d_gz, gz);
        }
    }

    /** Particle parameters (MISC, DUMP). */
    public static class Particles extends Group {
        static final long serialVersionUID = 1L;

        public static final IntVR MAX_PARTICLES_PER_MESH = IntVR.above(1, true);

        private boolean d_porousFloor = true;
        private boolean d_allowUndersideDroplets;
        private int d_maxParticlesPerMesh = 1000000;

        public boolean isPourousFloor() {
            return d_porousFloor;
        }

        public void setPourousFloor(boolean porous) {
            d_porousFloor = changed(d_porousFloor, porous);
        }

        public boolean getAllowUndersideDroplets() {
            return d_allowUndersideDroplets;
        }

        public void setAllowUndersideDroplets(boolean allow) {
            d_allowUndersideDroplets = changed(d_allowUndersideDroplets, allow);
        }

        public int getMaxParticlesPerMesh() {
            return d_maxParticlesPerMesh;
        }

        public void setMaxParticlesPerMesh(int max) {
            d_maxParticlesPerMesh = changed(d_maxParticlesPerMesh, max);
        }
    }

    /** Radiation transport (RADI). */
    public static class RadiationTransport extends Group {
        static final long serialVersionUID = 1L;

        public static final IntVR TIME_STEP_RANGE = IntVR.above(1, true);
        public static final IntVR ANGLE_NUM_RANGE = IntVR.above(1, true);
        public static final IntVR ANGLE_INCREMENT_RANGE = IntVR.above(1, true);
        public static final UnitDoubleVR TEMPERATURE_RANGE = UnitDoubleVR.above(0.0, SI.KELVIN, false);
        public static final DoubleVR RADIATIVE_FRACTION_RANGE = DoubleVR.between(0.0, 1.0, true, true);

        private boolean d_radiationOn = true;
        private boolean d_nonGray;
        private int d_timeStepInc = 3;
        private int d_numSolidAngles = 100;
        private int d_numPolarAngles = 8;
        private int d_angleIncrement = 5;
        private UnitDouble d_sourceTemp = SIUS.newud(900.0, UnitSystem.TEMPERATURE);
        private UnitDouble d_absorptionCoef = SIUS.newud(0.0, UnitSystem.ABSORPTION_COEFFICIENT);
        /**
         * A plain fraction without units, matching RADIATIVE_FRACTION_RANGE, which spans 0 to 1
         * with both ends included.
         */
        private double d_radiativeLossFraction = 0.35;
        /** null: FDS derives the path length from the mesh. */
        private UnitDouble d_pathLen;

        public boolean isRadiationOn() {
            return d_radiationOn;
        }

        public void setRadiationOn(boolean on) {
            d_radiationOn = changed(d_radiationOn, on);
        }

        /** Whether to use the wide band model (a non-gray gas). */
        public boolean isNonGrayGasAssumption() {
            return d_nonGray;
        }

        public void setNonGrayGasAssumption(boolean nonGray) {
            d_nonGray = changed(d_nonGray, nonGray);
        }

        public int getTimeStepInc() {
            return d_timeStepInc;
        }

        public void setTimeStepInc(int inc) {
            d_timeStepInc = changed(d_timeStepInc, inc);
        }

        public int getNumSolidAngles() {
            return d_numSolidAngles;
        }

        public void setNumSolidAngles(int n) {
            d_numSolidAngles = changed(d_numSolidAngles, n);
        }

        public int getNumPolarAngles() {
            return d_numPolarAngles;
        }

        public void setNumPolarAngles(int n) {
            d_numPolarAngles = changed(d_numPolarAngles, n);
        }

        public int getAngleIncrement() {
            return d_angleIncrement;
        }

        public void setAngleIncrement(int inc) {
            d_angleIncrement = changed(d_angleIncrement, inc);
        }

        public UnitDouble getAssumedRadSourceTemp() {
            return d_sourceTemp;
        }

        public void setAssumedRadSourceTemp(UnitDouble t) {
            d_sourceTemp = changed(d_sourceTemp, t);
        }

        public UnitDouble getConstAbsorptionCoef() {
            return d_absorptionCoef;
        }

        public void setConstAbsorptionCoef(UnitDouble kappa) {
            d_absorptionCoef = changed(d_absorptionCoef, kappa);
        }

        public double getRadiativeLossFraction() {
            return d_radiativeLossFraction;
        }

        public void setRadiativeLossFraction(double f) {
            d_radiativeLossFraction = changed(d_radiativeLossFraction, f);
        }

        public UnitDouble getRadCalcPathLen() {
            return d_pathLen;
        }

        public void setRadCalcPathLen(UnitDouble len) {
            // Passing null hands the path length back to FDS, as the field comment describes; a
            // move between null and a value is reported.
            d_pathLen = changed(d_pathLen, len);
        }
    }

    /** Output files (DUMP).  Output intervals left null are derived by FDS from NFRAMES. */
    public static class FileOutput extends Group {
        static final long serialVersionUID = 1L;

        public static final IntVR NUM_FRAMES_RANGE = IntVR.above(1, true);
        public static final UnitDoubleVR TIME_RANGE_FILE_OUT = UnitDoubleVR.above(0.0, SI.SECOND, false);

        private int d_numFrames = 1000;
        private boolean d_visualize3dSmoke = true;
        /** null: FDS's soot smoke. */
        private IQuantity d_smokeQuantity;
        private boolean d_limitCSVColumns;
        private boolean d_writeSpeciesMassFile;
        private boolean d_writePlot3dXYZFile;
        private UnitDouble d_dtBoundary, d_dtDevice, d_dtHRR, d_dtIsof, d_dtMass, d_dtParticle,
            d_dtPlot3d, d_dtProfile, d_dtRestart, d_dtSlice;

        /**
         * Whether a quantity can color the 3D smoke: it must be a quantity of the gas.
         */
        public static boolean isValidSmokeQuantity(Quantity q) {
            // Only the type of the quantity is tested, so any gas quantity passes whatever else it
            // holds.
            return q.quantityType == QuantityType.GAS;
        }

        /** Accepts the quantities that can color the 3D smoke. */
        public static Predicate<IQuantity> getSmokeQuantityFilter() {
            return new Predicate<IQuantity>() {
                public boolean test(IQuantity q) {
                    // The filter unwraps the IQuantity with get() and applies the same test as
                    // isValidSmokeQuantity to the result.
                    return isValidSmokeQuantity(q.get());
                }
            };
        }

        public int getNumOutputFrames() {
            return d_numFrames;
        }

        public void setNumOutputFrames(int n) {
            d_numFrames = changed(d_numFrames, n);
        }

        public boolean isVisualize3dSmoke() {
            return d_visualize3dSmoke;
        }

        public void setVisualize3dSmoke(boolean smoke) {
            d_visualize3dSmoke = changed(d_visualize3dSmoke, smoke);
        }

        public IQuantity getSmokeQuantity() {
            return d_smokeQuantity;
        }

        public void setSmokeQuantity(IQuantity q) {
            // Null selects FDS's soot smoke again; equality of quantities follows their own equals
            // through changed.
            d_smokeQuantity = changed(d_smokeQuantity, q);
        }

        public boolean isLimitCSVColumns() {
            return d_limitCSVColumns;
        }

        public void setLimitCSVColumns(boolean limit) {
            d_limitCSVColumns = changed(d_limitCSVColumns, limit);
        }

        public boolean isWriteSpeciesMassFile() {
            return d_writeSpeciesMassFile;
        }

        public void setWriteSpeciesMassFile(boolean write) {
            d_writeSpeciesMassFile = changed(d_writeSpeciesMassFile, write);
        }

        public boolean isWritePlot3dXYZFile() {
            return d_writePlot3dXYZFile;
        }

        public void setWritePlot3dXYZFile(boolean write) {
            d_writePlot3dXYZFile = changed(d_writePlot3dXYZFile, write);
        }

        public UnitDouble getDtBoundaryFile() {
            return d_dtBoundary;
        }

        public void setDtBoundaryFile(UnitDouble dt) {
            // Every output interval in this group may be set back to null, which lets FDS derive
            // it from the frame count.
            d_dtBoundary = changed(d_dtBoundary, dt);
        }

        public UnitDouble getDtDeviceFiles() {
            return d_dtDevice;
        }

        public void setDtDeviceFiles(UnitDouble dt) {
            d_dtDevice = changed(d_dtDevice, dt);
        }

        public UnitDouble getDtHeatReleaseRateFiles() {
            return d_dtHRR;
        }

        public void setDtHeatReleaseRateFiles(UnitDouble dt) {
            d_dtHRR = changed(d_dtHRR, dt);
        }

        public UnitDouble getDtIsofFiles() {
            return d_dtIsof;
        }

        public void setDtIsofFiles(UnitDouble dt) {
            d_dtIsof = changed(d_dtIsof, dt);
        }

        public UnitDouble getDtMassFiles() {
            return d_dtMass;
        }

        public void setDtMassFiles(UnitDouble dt) {
            d_dtMass = changed(d_dtMass, dt);
        }

        public UnitDouble getDtParticleFiles() {
            return d_dtParticle;
        }

        public void setDtParticleFiles(UnitDouble dt) {
            d_dtParticle = changed(d_dtParticle, dt);
        }

        public UnitDouble getDtPlot3dFile() {
            return d_dtPlot3d;
        }

        public void setDtPlot3dFile(UnitDouble dt) {
            d_dtPlot3d = changed(d_dtPlot3d, dt);
        }

        public UnitDouble getDtProfileDumpInterval() {
            return d_dtProfile;
        }

        public void setDtProfileDumpInterval(UnitDouble dt) {
            d_dtProfile = changed(d_dtProfile, dt);
        }

        /** The interval of restart files, or null for none. */
        public UnitDouble getDtRestartFile() {
            return d_dtRestart;
        }

        public void setDtRestartFile(UnitDouble dt) {
            d_dtRestart = changed(d_dtRestart, dt);
        }

        public UnitDouble getDtSliceFiles() {
            return d_dtSlice;
        }

        public void setDtSliceFiles(UnitDouble dt) {
            d_dtSlice = changed(d_dtSlice, dt);
        }
    }

    /** The default surface, texture origin and evacuation settings (MISC). */
    public static class Misc extends Group implements IDirectDependent {
        static final long serialVersionUID = 1L;

        /**
         * The default surface is given by the constructor and counts as a required dependency in
         * takeDepSnapshot.
         */
        private Surface d_surfDefault;
        private UnitPoint3D d_textureOrigin = new UnitPoint3D(0.0, 0.0, 0.0, SI.METER);
        /**
         * Keyed by evacuation parameter name; values may be plain data or model objects, and only
         * model objects are listed as dependencies.
         */
        private HashMap<String, Object> d_evacProps = new HashMap<String, Object>();

        public Misc(Surface surfDefault) {
            d_surfDefault = surfDefault;
        }

        /** The surface of the boundaries where no other is given (SURF_DEFAULT). */
        public Surface getSurfDefault() {
            return d_surfDefault;
        }

        public void setSurfDefault(Surface surf) {
            d_surfDefault = changed(d_surfDefault, surf);
        }

        public UnitPoint3D getTextureOrigin() {
            return d_textureOrigin;
        }

        public void setTextureOrigin(UnitPoint3D origin) {
            d_textureOrigin = changed(d_textureOrigin, origin);
        }

        /** An evacuation parameter of MISC (EVAC_SURF_DEFAULT, ...), or null. */
        public Object getEvacProp(String id) {
            return d_evacProps.get(id);
        }

        public void setEvacProp(String id, Object val) {
            // HashMap.put returns the previous value, or null when the key was absent, so the old
            // and new values reach changed; setting "X" to 5 for the first time compares null with
            // 5 and fires, while storing null under an absent key adds a null entry and fires
            // nothing.
            changed(d_evacProps.put(id, val), val);
        }

        public Object clone() {
            // super.clone would leave the copy sharing this group's map, so a new map is made for
            // it; the values themselves stay shared.
            Misc copy = (Misc) super.clone();
            copy.d_evacProps = new HashMap<String, Object>(d_evacProps);
            return copy;
        }

        public void takeDepSnapshot(DepList deps) {
            // The default surface is always listed as required, while model objects held as
            // evacuation values are only weak links; other values are skipped.
            deps.add(DLink.REQUIRED, d_surfDefault);
            for (Object val : d_evacProps.values()) {
                if (val instanceof IPyroObject) {
                    deps.add(DLink.WEAK, (IPyroObject) val);
                }
            }
        }

        public <T extends IPyroObject> void removeInvalidReplacements(T old, Set<T> replacements) {
            // When the object being replaced is a surface, only surfaces stay among the
            // candidates; for any other kind of object the set is left as it is.
            if (old instanceof Surface) {
                Util.removeAllNotOfType(replacements, Surface.class);
            }
        }

        public Task taskReplaceDep(IPyroObject old, IPyroObject repl) {
            // Matched by identity, and the default surface is checked first, so an object used
            // both there and as an evacuation value gets only the surface replaced.
            if (old == d_surfDefault) {
                return new AReplaceRefTask<Surface>(old, repl) {
                    protected void set(Surface surf) {
                        setSurfDefault(surf);
                    }
                };
            }
            // Only the first entry found holding the object is replaced, and HashMap gives no
            // fixed order among several such entries.
            for (final Map.Entry<String, Object> e : d_evacProps.entrySet()) {
                if (e.getValue() == old) {
                    return new AReplaceRefTask<Object>(old, repl) {
                        protected void set(Object val) {
                            // The replacement goes through setEvacProp, so the swap is reported
                            // through changed like any other edit.
                            setEvacProp(e.getKey(), val);
                        }
                    };
                }
            }
            // An object this group does not refer to needs no work, so an empty task is returned.
            return EmptyTask.INSTANCE;
        }

        public Task taskUpdateDep(IPyroObject dep, Collection<Object> events) {
            // No change of a dependency requires this group to update itself, whatever the events.
            return EmptyTask.INSTANCE;
        }
    }

    /**
     * Null means no title, which is the fresh default.
     */
    private String d_jobTitle;
    private Time d_time = new Time();
    private OpenMp d_openMp = new OpenMp();
    private Calculations d_calculations = new Calculations();
    private Environment d_environment = new Environment();
    private Particles d_particles = new Particles();
    private RadiationTransport d_radiation = new RadiationTransport();
    private FileOutput d_fileOutput = new FileOutput();
    /**
     * Set in the constructor rather than here, because the default surface comes from the surface
     * manager passed in.
     */
    private Misc d_misc;
    /**
     * Holds only the FDS record names that were set; getCustomFDSProps stands in EMPTY for the
     * others.
     */
    private HashMap<String, CustomFDSProps> d_customFDSProps = new HashMap<String, CustomFDSProps>();

    /**
     * Makes a record of FDS's defaults.
     * @param surfaces the surfaces, whose INERT surface is the default surface
     */
    public SimParams(SurfaceManager surfaces) {
        // The INERT surface becomes SURF_DEFAULT; d_misc must be set before adoptGroups, because
        // getGroups returns it among the groups to be adopted.
        d_misc = new Misc(surfaces.get(PredefSurf.INERT));
        adoptGroups();
    }

    private Group[] getGroups() {
        // A group left out of this list would not be parented by the constructor or by clone, so
        // its changes would not reach this record's model.
        return new Group[] { d_time, d_openMp, d_calculations, d_environment, d_particles, d_radiation, d_fileOutput, d_misc };
    }

    /** Makes the groups report their changes through this record's model. */
    private void adoptGroups() {
        for (Group g : getGroups()) {
            g.setParent(this);
        }
    }

    /**
     * Lets a copy of the record that is in no model be shown as part of <code>domain</code> (as
     * a preview does), or, with nulls, detaches it again.
     * @param mediator the model that reports the record's changes: the domain itself
     */
    public void setDomain(PyroMod domain, PyroMod mediator) {
        // Both arguments must be the same object; two nulls pass since null equals null, which is
        // how the record is detached, while setDomain(model, other) throws.
        if (domain != mediator) {
            throw new IllegalArgumentException("the domain is its own mediator");
        }
        setParent(domain);
    }

    /** The title of the simulation (TITLE), or null for none. */
    public String getJobTitle() {
        return d_jobTitle;
    }

    public void setJobTitle(String title) {
        // Unlike the group setters, the title is stored before changedEvt runs, so the event sees
        // the new value.
        if (!Objects.equals(title, d_jobTitle)) {
            d_jobTitle = title;
            changedEvt();
        }
    }

    public Time getTime() {
        return d_time;
    }

    public OpenMp getOpenMp() {
        return d_openMp;
    }

    public Calculations getCalculations() {
        return d_calculations;
    }

    public Environment getEnvironment() {
        return d_environment;
    }

    public Particles getParticles() {
        return d_particles;
    }

    public RadiationTransport getRadiTransport() {
        return d_radiation;
    }

    public FileOutput getFileOutput() {
        return d_fileOutput;
    }

    public Misc getMisc() {
        return d_misc;
    }

    public void getCustomFDSTypes(Collection<String> types) {
        // Adds the five record names to the caller's collection without clearing what it already
        // holds.
        for (String type : FDS_TYPES) {
            types.add(type);
        }
    }

    public CustomFDSProps getCustomFDSProps(String fdsNamespace) {
        CustomFDSProps props = d_customFDSProps.get(fdsNamespace);
        // A name that was never set reads as the shared EMPTY properties instead of null.
        return (props == null) ? CustomFDSProps.EMPTY : props;
    }

    public void setCustomFDSProps(String fdsNamespace, CustomFDSProps props) {
        // Fires a change event on every call, even when equal properties are stored again; storing
        // null makes later reads return EMPTY.
        d_customFDSProps.put(fdsNamespace, props);
        changedEvt();
    }

    /**
     * Copies the record with copies of its groups.
     */
    @SuppressWarnings("unchecked")
    public Object clone() {
        // super.clone leaves the copy pointing at this record's groups until each is replaced
        // below.
        SimParams copy = (SimParams) super.clone();
        copy.d_time = (Time) d_time.clone();
        copy.d_openMp = (OpenMp) d_openMp.clone();
        copy.d_calculations = (Calculations) d_calculations.clone();
        // Cloned once more so the copy's range arrays are its own rather than shared with this
        // record's group.
        copy.d_calculations.d_cfl = d_calculations.d_cfl.clone();
        copy.d_calculations.d_vn = d_calculations.d_vn.clone();
        copy.d_environment = (Environment) d_environment.clone();
        copy.d_particles = (Particles) d_particles.clone();
        copy.d_radiation = (RadiationTransport) d_radiation.clone();
        copy.d_fileOutput = (FileOutput) d_fileOutput.clone();
        // Misc's own clone also gives the copy its own map of evacuation values.
        copy.d_misc = (Misc) d_misc.clone();
        // HashMap.clone copies only the map; the CustomFDSProps values are shared between the two
        // records.
        copy.d_customFDSProps = (HashMap<String, CustomFDSProps>) d_customFDSProps.clone();
        // Makes the copy the parent of its copied groups, so their changes are reported through
        // the copy and not through this record.
        copy.adoptGroups();
        return copy;
    }
}
