/*
 * Holds the table of FDS 6 record types and their parameters, written as compact descriptor
 * strings in define and turned by spec into FDSRecordSpec objects, one field per descriptor. The
 * table is built lazily on the first getRecordSpecs call and then kept as an unmodifiable map in
 * definition order. newRenderRecord looks a type up there so each new FDSRenderRecord knows its
 * parameters' kinds, dimensions, unit types and defaults; a type missing from the table still gets
 * a record, backed by a bare spec. The public arrays give array shapes that some descriptors also
 * spell out.
 */
package eltabex.io.fds.v6;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import eltabex.io.fds.FDSRecordSpec;
import eltabex.io.fds.FDSRenderRecord;
import eltabex.unitsystem.UnitSystem;

/**
 * The FDS 6 namelist groups and parameters the program reads and writes, with
 * their value types, units and FDS defaults.
 */
public final class FDS6Const {

    /** Dimensions of SPRAY_ANGLE on PROP: (1:2,1) latitude, (1:2,2) longitude bounds. */
    public static final int[] PROP_SPRAY_ANGLE_DIMENSIONS = { 2, 2 };

    /** Dimensions of the layered SURF arrays: (layer, material component). */
    public static final int[] SURF_LAYER_DIMENSIONS = { 20, 20 };

    /** The SURF PROFILE of a uniform (top hat) flow profile, the default. */
    public static final String TOP_HAT = "TOP HAT";

    /** Most species, ramp and table arrays hold up to this many values. */
    private static final String N = "20";

    /**
     * Null until the first getRecordSpecs call; afterwards the same unmodifiable map is handed to
     * every caller.
     */
    private static Map<String, FDSRecordSpec> s_specs;

    private FDS6Const() {
    }

    /**
     * @return the record specs by record type
     */
    public static synchronized Map<String, FDSRecordSpec> getRecordSpecs() {
        // The class lock makes the first build happen once, and the field is assigned only after
        // define has filled the local map, so no caller ever sees a half-built table.
        if (s_specs == null) {
            Map<String, FDSRecordSpec> specs = new LinkedHashMap<>();
            define(specs);
            // Wrapped read-only because the map is shared by every record made later; the
            // LinkedHashMap keeps the types in the order define adds them, HEAD first and HVAC
            // last.
            s_specs = Collections.unmodifiableMap(specs);
        }
        return s_specs;
    }

    /**
     * @return a new, empty record of the type, with the parameter units and
     *         defaults of its spec (none for a type without one)
     */
    public static FDSRenderRecord newRenderRecord(String type) {
        // An unknown type, e.g. 'TAIL', gets a fresh spec made from its name alone on each call;
        // it is not added to the shared table, which stays as define built it.
        FDSRecordSpec spec = getRecordSpecs().get(type);
        return new FDSRenderRecord((spec != null) ? spec : new FDSRecordSpec(type));
    }

    /**
     * Each spec call adds one record type; a type name passed twice would replace the earlier
     * spec, because spec ends with a plain put.
     */
    private static void define(Map<String, FDSRecordSpec> specs) {
        // Fields common to OBST, HOLE and VENT; HOLE uses exactly these, while OBST and VENT
        // append their own through concat, which copies, so the shared array itself never grows.
        String[] geom = { "XB:U" + UnitSystem.LENGTH + "*6", "COLOR:S", "RGB:I*3", "TRANSPARENCY:D", "DEVC_ID:S", "CTRL_ID:S",
                "EVACUATION:B=F", "MESH_ID:S", "TEXTURE_ORIGIN:U" + UnitSystem.LENGTH + "*3", "OUTLINE:B=F", "ID:S" };

        // A descriptor with a bare kind letter, like CHID:S, gives a string field with unit type
        // -1, no dimensions and an empty default array.
        spec(specs, "HEAD", "CHID:S", "TITLE:S");
        // Unit fields put the UnitSystem constant's decimal digits between the U and any '*' or
        // '=', e.g. T_END's digits followed by =1; spec parses those digits back as the unit type.
        spec(specs, "TIME", "T_BEGIN:U" + UnitSystem.TIME + "=0", "T_END:U" + UnitSystem.TIME + "=1", "DT:U" + UnitSystem.TIME , "LOCK_TIME_STEP:B=F",
                "RESTRICT_TIME_STEP:B=T", "WALL_INCREMENT:I=2");
        // GVEC's default '0,0,-9.81' is split at the commas into three strings, one per slot of
        // its *3 shape; the minus sign survives because the default part is split only at commas.
        spec(specs, "MISC", "BAROCLINIC:B=T", "CFL_MIN:D=0.8", "CFL_MAX:D=1.0", "C_SMAGORINSKY:D=0.2", "DNS:B=F",
                "PR:D=0.5", "SC:D=0.5", "INITIAL_UNMIXED_FRACTION:D=1", "VN_MIN:D=0.8", "VN_MAX:D=1.0",
                "GVEC:U" + UnitSystem.ACCELERATION + "*3=0,0,-9.81", "RAMP_GX:S", "RAMP_GY:S", "RAMP_GZ:S", "GROUND_LEVEL:U" + UnitSystem.LENGTH , "HUMIDITY:D=40",
                "LAPSE_RATE:U" + UnitSystem.LAPSE_RATE + "=0", "P_INF:U" + UnitSystem.PRESSURE + "=101325", "TMPA:U" + UnitSystem.TEMPERATURE + "=20", "Y_O2_INFTY:U" + UnitSystem.MASS_FRACTION ,
                "Y_CO2_INFTY:U" + UnitSystem.MASS_FRACTION , "MAXIMUM_VISIBILITY:U" + UnitSystem.LENGTH + "=30", "VISIBILITY_FACTOR:D=3", "U0:U" + UnitSystem.VELOCITY + "=0", "V0:U" + UnitSystem.VELOCITY + "=0",
                "W0:U" + UnitSystem.VELOCITY + "=0", "POROUS_FLOOR:B=T", "ALLOW_UNDERSIDE_PARTICLES:B=F", "EVAC_SURF_DEFAULT:S",
                "TEXTURE_ORIGIN:U" + UnitSystem.LENGTH + "*3=0,0,0", "BNDF_DEFAULT:B=T", "THICKEN_OBSTRUCTIONS:B=F");
        spec(specs, "DUMP", "COLUMN_DUMP_LIMIT:B=F", "DT_BNDF:U" + UnitSystem.TIME , "DT_DEVC:U" + UnitSystem.TIME , "DT_HRR:U" + UnitSystem.TIME , "DT_ISOF:U" + UnitSystem.TIME ,
                "DT_MASS:U" + UnitSystem.TIME , "DT_PART:U" + UnitSystem.TIME , "DT_PL3D:U" + UnitSystem.TIME , "DT_PROF:U" + UnitSystem.TIME , "DT_RESTART:U" + UnitSystem.TIME , "DT_SLCF:U" + UnitSystem.TIME ,
                "NFRAMES:I=1000", "SMOKE3D:B=T", "MASS_FILE:B=F", "WRITE_XYZ:B=F", "SMOKE3D_QUANTITY:S",
                "SMOKE3D_SPEC_ID:S", "MAXIMUM_PARTICLES:I=1000000", "RENDER_FILE:S");
        spec(specs, "RADI", "RADIATION:B=T", "ANGLE_INCREMENT:I", "KAPPA0:U" + UnitSystem.ABSORPTION_COEFFICIENT + "=0", "NMIEANG:I=15",
                "NUMBER_RADIATION_ANGLES:I=100", "PATH_LENGTH:U" + UnitSystem.LENGTH , "RADIATIVE_FRACTION:D", "RADTMP:U" + UnitSystem.TEMPERATURE + "=900",
                "TIME_STEP_INCREMENT:I=3", "WIDE_BAND_MODEL:B=F");
        // IJK gives one default string per slot of its three-slot integer array, 10,10,10.
        spec(specs, "MESH", "ID:S", "IJK:I*3=10,10,10", "XB:U" + UnitSystem.LENGTH + "*6", "COLOR:S", "RGB:I*3",
                "EVACUATION:B=F", "EVAC_HUMANS:B=F", "EVAC_Z_OFFSET:U" + UnitSystem.LENGTH + "=1");
        spec(specs, "RAMP", "ID:S", "T:D", "X:D", "F:D", "CTRL_ID:S", "DEVC_ID:S");
        // TABLE_DATA uses N, so its descriptor reads *20: a one-dimensional array of twenty double
        // slots.
        spec(specs, "TABL", "ID:S", "TABLE_DATA:D*" + N);
        spec(specs, "SPEC", "ID:S", "FORMULA:S", "MW:D", "LUMPED_COMPONENT_ONLY:B=F", "BACKGROUND:B=F",
                "MASS_FRACTION_0:D", "SPEC_ID:S*" + N, "VOLUME_FRACTION:D*" + N, "MASS_FRACTION:D*" + N,
                "FYI:S");
        // MATL mixes one-dimensional arrays (*20) with two-dimensional ones written N + "," + N,
        // i.e. *20,20, which spec turns into dims {20, 20}.
        spec(specs, "MATL", "ID:S", "FYI:S", "DENSITY:U" + UnitSystem.DENSITY, "CONDUCTIVITY:U" + UnitSystem.CONDUCTIVITY,
                "CONDUCTIVITY_RAMP:S", "SPECIFIC_HEAT:U" + UnitSystem.SPECIFIC_HEAT, "SPECIFIC_HEAT_RAMP:S",
                "EMISSIVITY:D=0.9", "ABSORPTION_COEFFICIENT:U" + UnitSystem.ABSORPTION_COEFFICIENT + "=50000",
                "HEAT_OF_COMBUSTION:D*" + N, "N_REACTIONS:I=0", "A:D*" + N, "E:D*" + N,
                "REFERENCE_TEMPERATURE:D*" + N, "HEAT_OF_REACTION:D*" + N, "NU_MATL:D*" + N + "," + N,
                "MATL_ID:S*" + N + "," + N, "NU_SPEC:D*" + N + "," + N, "SPEC_ID:S*" + N + "," + N);
        // A and E are scalar doubles here but *20 arrays on MATL; every spec has its own field
        // map, so the same name may carry different shapes in different record types.
        spec(specs, "REAC", "ID:S", "FYI:S", "FUEL:S", "FORMULA:S", "C:D=0", "H:D=0", "O:D=0", "N:D=0",
                "CO_YIELD:D=0", "SOOT_YIELD:D=0", "SOOT_H_FRACTION:D=0.1", "IDEAL:B=F", "EPUMO2:U" + UnitSystem.SPECIFIC_ENERGY + "=13100",
                "HEAT_OF_COMBUSTION:U" + UnitSystem.SPECIFIC_ENERGY, "CRITICAL_FLAME_TEMPERATURE:U" + UnitSystem.TEMPERATURE + "=1427", "AUTO_IGNITION_TEMPERATURE:U" + UnitSystem.TEMPERATURE + "=-273",
                "HRRPUA_SHEET:U" + UnitSystem.HRRPUA + "=200", "HRRPUV_AVERAGE:U" + UnitSystem.HRRPUV + "=2500", "A:D", "E:D", "NU:D*" + N, "N_S:D*" + N,
                "N_T:D", "SPEC_ID_NU:S*" + N, "SPEC_ID_N_S:S*" + N, "CHECK_ATOM_BALANCE:B=T",
                "REAC_ATOM_ERROR:D", "REAC_MASS_ERROR:D");
        // String defaults may hold spaces or hyphens, as in WATER VAPOR and
        // ROSIN-RAMMLER-LOGNORMAL; MAXIMUM_DIAMETER's default is the text Infinity, passed to the
        // field as it stands.
        spec(specs, "PART", "ID:S", "FYI:S", "SPEC_ID:S=WATER VAPOR", "SURF_ID:S", "MASSLESS:B=F", "STATIC:B=F",
                "DIAMETER:U" + UnitSystem.PARTICLE_DIAMETER, "MONODISPERSE:B=F",
                "MINIMUM_DIAMETER:U" + UnitSystem.PARTICLE_DIAMETER, "MAXIMUM_DIAMETER:U" + UnitSystem.PARTICLE_DIAMETER + "=Infinity",
                "DISTRIBUTION:S=ROSIN-RAMMLER-LOGNORMAL", "SIGMA_D:D=0.48", "GAMMA_D:D=2.4", "DRAG_LAW:S=SPHERE",
                "DRAG_COEFFICIENT:D", "DENSE_VOLUME_FRACTION:D=1E-5", "SAMPLING_FACTOR:I=-1", "AGE:U" + UnitSystem.TIME + "=1E5",
                "QUANTITIES:S*10", "COLOR:S", "RGB:I*3", "DEVC_ID:S", "CTRL_ID:S");
        // SPRAY_ANGLE is declared *2,2, the same shape as PROP_SPRAY_ANGLE_DIMENSIONS, yet lists
        // only two default strings, 60 and 75, for its four slots.
        spec(specs, "PROP", "ID:S", "QUANTITY:S", "PART_ID:S", "SPEC_ID:S", "OFFSET:U" + UnitSystem.LENGTH + "=0.05",
                "PARTICLES_PER_SECOND:I=5000", "FLOW_RATE:U" + UnitSystem.VOLUME_FLOW_RATE, "FLOW_TAU:U" + UnitSystem.TIME , "FLOW_RAMP:S", "PRESSURE_RAMP:S",
                "K_FACTOR:U" + UnitSystem.K_FACTOR + "=1", "OPERATING_PRESSURE:U" + UnitSystem.PIPE_PRESSURE + "=1", "PARTICLE_VELOCITY:U" + UnitSystem.VELOCITY + "=0", "ORIFICE_DIAMETER:U" + UnitSystem.LENGTH ,
                "SPRAY_ANGLE:U" + UnitSystem.ANGLE + "*2,2=60,75", "SPRAY_PATTERN_TABLE:S", "INITIAL_TEMPERATURE:U" + UnitSystem.TEMPERATURE + "=20",
                "ACTIVATION_TEMPERATURE:U" + UnitSystem.TEMPERATURE + "=74", "RTI:U" + UnitSystem.RTI + "=100", "C_FACTOR:U" + UnitSystem.C_FACTOR + "=0", "ACTIVATION_OBSCURATION:U" + UnitSystem.OBSCURATION + "=3.24",
                "ALPHA_C:D=0", "BETA_C:D=0", "ALPHA_E:D=0", "BETA_E:D=0", "LENGTH:U" + UnitSystem.LENGTH + "=1.8",
                "BEAD_DIAMETER:U" + UnitSystem.LENGTH + "=0.001", "BEAD_EMISSIVITY:D=0.85", "BEAD_DENSITY:U" + UnitSystem.DENSITY + "=8908",
                "BEAD_SPECIFIC_HEAT:U" + UnitSystem.SPECIFIC_HEAT + "=0.44", "CHARACTERISTIC_VELOCITY:U" + UnitSystem.VELOCITY + "=1", "GAUGE_TEMPERATURE:U" + UnitSystem.TEMPERATURE + "=20",
                "CABLE_MASS_PER_LENGTH:D", "CABLE_FAILURE_TEMPERATURE:U" + UnitSystem.TEMPERATURE , "CABLE_DIAMETER:U" + UnitSystem.LENGTH ,
                "CABLE_JACKET_THICKNESS:U" + UnitSystem.LENGTH , "SMOKEVIEW_ID:S*" + N);
        // ORIENTATION is a plain double array with defaults 0,0,-1 and no unit type, while
        // ROTATION and DEPTH on the same record carry unit types.
        spec(specs, "DEVC", "ID:S", "QUANTITY:S", "PROP_ID:S", "XB:U" + UnitSystem.LENGTH + "*6", "XYZ:U" + UnitSystem.LENGTH + "*3", "IOR:I",
                "ORIENTATION:D*3=0,0,-1", "ROTATION:U" + UnitSystem.ANGLE + "=0", "SETPOINT:D", "INITIAL_STATE:B=F", "LATCH:B=T",
                "DEPTH:U" + UnitSystem.LENGTH + "=0", "SPEC_ID:S", "PART_ID:S", "MATL_ID:S", "DUCT_ID:S", "NODE_ID:S", "DEVC_ID:S",
                "CTRL_ID:S", "FLOWRATE:U" + UnitSystem.MASS_FLOW + "=0", "DELAY:U" + UnitSystem.TIME + "=0", "BYPASS_FLOWRATE:U" + UnitSystem.MASS_FLOW + "=0", "STATISTICS:S", "SURF_ID:S");
        spec(specs, "SLCF", "QUANTITY:S", "SPEC_ID:S", "PART_ID:S", "PBX:U" + UnitSystem.LENGTH , "PBY:U" + UnitSystem.LENGTH , "PBZ:U" + UnitSystem.LENGTH , "VECTOR:B=F",
                "XB:U" + UnitSystem.LENGTH + "*6");
        // PROFILE's default is built from TOP_HAT, so the constant and the spec give the same
        // text; MATL_ID and MATL_MASS_FRACTION spell their shape as a literal 20,20, the same
        // sizes as SURF_LAYER_DIMENSIONS.
        spec(specs, "SURF", "ID:S", "FYI:S", "COLOR:S", "RGB:I*3", "TRANSPARENCY:D", "DEFAULT:B=F",
                "ADIABATIC:B=F", "TEXTURE_MAP:S", "TEXTURE_WIDTH:U" + UnitSystem.LENGTH + "=1", "TEXTURE_HEIGHT:U" + UnitSystem.LENGTH + "=1",
                "HRRPUA:U" + UnitSystem.HRRPUA , "MLRPUA:U" + UnitSystem.MLRPUA , "TAU_Q:U" + UnitSystem.TIME + "=1", "RAMP_Q:S", "E_COEFFICIENT:U" + UnitSystem.EXTINGUISHING_COEFFICIENT ,
                "TMP_FRONT:U" + UnitSystem.TEMPERATURE , "TMP_INNER:U" + UnitSystem.TEMPERATURE + "=20", "TMP_BACK:U" + UnitSystem.TEMPERATURE + "=20", "TAU_T:U" + UnitSystem.TIME + "=1", "RAMP_T:S",
                "CONVECTIVE_HEAT_FLUX:U" + UnitSystem.HEAT_FLUX , "NET_HEAT_FLUX:U" + UnitSystem.HEAT_FLUX , "EMISSIVITY:D=0.9",
                "HEAT_TRANSFER_COEFFICIENT:U" + UnitSystem.HEAT_TRANSFER_COEFFICIENT, "HEAT_TRANSFER_MODEL:S",
                "VEL:U" + UnitSystem.VELOCITY , "VOLUME_FLOW:U" + UnitSystem.VOLUME_FLUX , "VOLUME_FLUX:U" + UnitSystem.VOLUME_FLUX , "MASS_FLUX_TOTAL:U" + UnitSystem.MASS_FLUX , "VEL_T:U" + UnitSystem.VELOCITY + "*2",
                "TAU_V:U" + UnitSystem.TIME + "=1", "RAMP_V:S", "PROFILE:S=" + TOP_HAT, "PLE:D=0.3", "Z0:U" + UnitSystem.LENGTH + "=10",
                "SPEC_ID:S*" + N, "MASS_FLUX:U" + UnitSystem.MASS_FLUX + "*" + N, "MASS_FRACTION:D*" + N, "TAU_MF:U" + UnitSystem.TIME + "*" + N,
                "RAMP_MF:S*" + N, "PART_ID:S", "NPPC:I=1", "PARTICLE_MASS_FLUX:U" + UnitSystem.MASS_FLUX , "TAU_PART:U" + UnitSystem.TIME + "=1",
                "RAMP_PART:S", "DT_INSERT:U" + UnitSystem.TIME + "=0.01", "MATL_ID:S*20,20", "MATL_MASS_FRACTION:D*20,20",
                "THICKNESS:U" + UnitSystem.LENGTH + "*20", "BACKING:S=VOID", "BURN_AWAY:B=F", "LAYER_DIVIDE:D",
                "IGNITION_TEMPERATURE:U" + UnitSystem.TEMPERATURE , "HEAT_OF_VAPORIZATION:U" + UnitSystem.SPECIFIC_ENERGY , "GEOMETRY:S=CARTESIAN", "LENGTH:U" + UnitSystem.LENGTH ,
                "WIDTH:U" + UnitSystem.LENGTH , "RADIUS:U" + UnitSystem.LENGTH , "INNER_RADIUS:U" + UnitSystem.LENGTH , "LEAK_PATH:I*2");
        // SURF_IDS and SURF_ID6 declare three and six string slots; the other OBST extras are
        // scalars appended after the shared geometry fields.
        spec(specs, "OBST", concat(geom, "SURF_ID:S", "SURF_IDS:S*3", "SURF_ID6:S*6", "PERMIT_HOLE:B=T",
                "THICKEN:B=F", "ALLOW_VENT:B=T", "BNDF_OBST:B=T", "REMOVABLE:B=T", "BULK_DENSITY:U" + UnitSystem.DENSITY));
        // The shared array is passed as the varargs array itself; spec only reads it.
        spec(specs, "HOLE", geom);
        // VENT appends its own fields after geom, among them an IOR integer and a three-slot XYZ
        // unit array.
        spec(specs, "VENT", concat(geom, "SURF_ID:S", "MB:S", "PBX:U" + UnitSystem.LENGTH , "PBY:U" + UnitSystem.LENGTH , "PBZ:U" + UnitSystem.LENGTH , "IOR:I",
                "XYZ:U" + UnitSystem.LENGTH + "*3", "SPREAD_RATE:U" + UnitSystem.VELOCITY, "RADIUS:U" + UnitSystem.LENGTH , "UVW:D*3", "TMP_EXTERIOR:U" + UnitSystem.TEMPERATURE ,
                "DYNAMIC_PRESSURE:U" + UnitSystem.PRESSURE + "=0", "PRESSURE_RAMP:S"));
        // MASS_FRACTION is a unit field with twenty slots here, while SPEC and SURF declare their
        // MASS_FRACTION as plain doubles.
        spec(specs, "INIT", "ID:S", "XB:U" + UnitSystem.LENGTH + "*6", "TEMPERATURE:U" + UnitSystem.TEMPERATURE , "DENSITY:U" + UnitSystem.DENSITY, "SPEC_ID:S*" + N,
                "MASS_FRACTION:U" + UnitSystem.MASS_FRACTION + "*" + N);
        // LEAK_AREA combines a unit type with a twenty-slot array, so its descriptor holds both
        // the digits after U and the *20 suffix.
        spec(specs, "ZONE", "ID:S", "XB:U" + UnitSystem.LENGTH + "*6", "LEAK_AREA:U" + UnitSystem.AREA + "*" + N);
        // INPUT_ID takes up to twenty string slots through N; LATCH and INITIAL_STATE repeat the
        // boolean defaults used on DEVC.
        spec(specs, "CTRL", "ID:S", "FUNCTION_TYPE:S", "INPUT_ID:S*" + N, "LATCH:B=T", "INITIAL_STATE:B=F",
                "DELAY:U" + UnitSystem.TIME + "=0", "RAMP_ID:S");
        // LOSS: (duct, duct) at an internal node, intake and discharge at a terminal one, forward and reverse on a duct
        spec(specs, "HVAC", "ID:S", "TYPE_ID:S", "XYZ:U" + UnitSystem.LENGTH + "*3", "DUCT_ID:S*" + N, "NODE_ID:S*2",
                "VENT_ID:S", "AMBIENT:B=F", "FILTER_ID:S", "LOSS:U" + UnitSystem.UNITLESS + "*" + N + "," + N,
                "LENGTH:U" + UnitSystem.LENGTH, "ROUGHNESS:U" + UnitSystem.LENGTH, "REVERSE:B=F", "DIAMETER:U" + UnitSystem.LENGTH,
                "AREA:U" + UnitSystem.AREA, "PERIMETER:U" + UnitSystem.LENGTH, "DAMPER:B=F", "FAN_ID:S", "AIRCOIL_ID:S",
                "VOLUME_FLOW:U" + UnitSystem.VOLUME_FLUX, "RAMP_ID:S", "TAU_VF:U" + UnitSystem.TIME, "MAX_FLOW:U" + UnitSystem.VOLUME_FLUX,
                "MAX_PRESSURE:U" + UnitSystem.PRESSURE, "TAU_FAN:U" + UnitSystem.TIME, "CLEAN_LOSS:U" + UnitSystem.UNITLESS,
                "SPEC_ID:S*" + N, "EFFICIENCY:U" + UnitSystem.UNITLESS + "*" + N, "LOADING:U" + UnitSystem.MASS + "*" + N,
                "LOADING_MULTIPLIER:U" + UnitSystem.UNITLESS + "*" + N, "FIXED_Q:U" + UnitSystem.POWER, "TAU_AC:U" + UnitSystem.TIME,
                "COOLANT_SPECIFIC_HEAT:U" + UnitSystem.SPECIFIC_HEAT, "COOLANT_MASS_FLOW:U" + UnitSystem.MASS_FLOW,
                "COOLANT_TEMPERATURE:U" + UnitSystem.TEMPERATURE, "CTRL_ID:S", "DEVC_ID:S");
    }

    /**
     * Copies a and then b into a new array, leaving both inputs unchanged; concat(geom,
     * "SURF_ID:S") has geom.length + 1 entries with SURF_ID last.
     */
    private static String[] concat(String[] a, String... b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * Define a record type from field descriptions of the form
     * <code>NAME:K[unit][*dim[,dim]][=default[,default]]</code>, where K is
     * S(tring), D(ouble), I(nteger), B(oolean) or U(nit double, followed by
     * its unit type).
     */
    private static void spec(Map<String, FDSRecordSpec> specs, String type, String... fields) {
        FDSRecordSpec spec = new FDSRecordSpec(type);
        for (String desc : fields) {
            // The name is everything before the first colon; a descriptor without a colon makes
            // indexOf return -1 and substring throw.
            int colon = desc.indexOf(':');
            String name = desc.substring(0, colon);
            String rest = desc.substring(colon + 1);

            String[] defaults = new String[0];
            // Defaults are cut off first, so commas inside them, as in '=0,0,-9.81', are never
            // read as dimension separators; a field without '=' keeps an empty array rather than
            // null.
            int eq = rest.indexOf('=');
            if (eq >= 0) {
                defaults = rest.substring(eq + 1).split(",");
                rest = rest.substring(0, eq);
            }

            int[] dims = null;
            // What remains after '*' is the shape: '*3' gives {3}, '*20,20' gives {20, 20};
            // without '*' dims stays null for a scalar field.
            int star = rest.indexOf('*');
            if (star >= 0) {
                String[] dimStrs = rest.substring(star + 1).split(",");
                dims = new int[dimStrs.length];
                for (int i = 0; i < dims.length; i++)
                    dims[i] = Integer.parseInt(dimStrs[i]);
                rest = rest.substring(0, star);
            }

            // The first character is the kind letter and any digits after it are the unit type; a
            // bare letter gives -1. Worked: 'IJK:I*3=10,10,10' yields name IJK, defaults {10, 10,
            // 10}, dims {3}, kind I, unit type -1.
            char kind = rest.charAt(0);
            int unitType = (rest.length() > 1) ? Integer.parseInt(rest.substring(1)) : -1;
            spec.add(new FDSRecordSpec.Field<Object>(name, kind, unitType, dims, defaults));
        }
        // Put only after every field has been added, replacing any earlier spec of the same type.
        specs.put(type, spec);
    }
}
