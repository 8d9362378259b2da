package eltabex.io.fds.v6.parsers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.io.fds.FDSGrammar;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseResult;
import eltabex.io.fds.FDSParser;
import eltabex.io.fds.v6.FDS6Const;

/**
 * Reads FDS 6 input: splits it into records with {@link FDSGrammar} and hands
 * each record to the parser of its type, in an order where referenced records
 * (ramps, species, materials, particles, surfaces, ...) come before the ones
 * referring to them. Records no parser maps are kept in the result's
 * unsupported records.
 */
public class FDS6Parser extends FDSParser {

    @Override
    public FDSParseResult parse(CharSequence content, String transId, PyroMod model)
            throws FDSParseException {
        FDSParseResult result = new FDSParseResult();
        List<FDSParseRecord> recs = FDSGrammar.parse(content, transId, result.warningReport,
                FDS6Const.getRecordSpecs(), "TAIL");

        FDS6ParsingInfo info = new FDS6ParsingInfo(result, model);
        PinConnParser pins = new PinConnParser(info);
        ZoneParser zones = new ZoneParser(info);
        PropParser props = new PropParser(info);
        SimParamsParser simParams = new SimParamsParser(info);
        List<AFDS6Parser> parsers = Arrays.asList(
                new RampParser(info),
                new MeshParser(info),
                zones,
                new ExSpecParser(info),
                new MaterialParser(info),
                new ReactionParser(info),
                new ParticleParser(info, pins),
                new SurfaceParser(info, zones),
                simParams,
                props,
                new DeviceParser(info, pins, props),
                new GeomParser(info, pins, simParams),
                new HvacParser(info, pins),
                new ControlParser(info, pins),
                new InitParser(info),
                new SliceParser(info),
                // last: connects the inputs noted by the parsers above
                pins);

        // the record types some parser maps; the pin parser only names the
        // types whose inputs it connects
        Set<String> mappedTypes = new HashSet<>();
        for (AFDS6Parser parser : parsers) {
            if (parser != pins)
                parser.getRecordTypes(mappedTypes);
        }

        Set<FDSParseRecord> unprocessed = Collections.newSetFromMap(new IdentityHashMap<FDSParseRecord, Boolean>());
        for (AFDS6Parser parser : parsers)
            parser.process(recs, unprocessed);
        for (AFDS6Parser parser : parsers)
            parser.postProcess();

        unprocessed.addAll(info.getUnusedRampAndTableRecords());
        for (FDSParseRecord rec : recs) {
            if (!mappedTypes.contains(rec.getType()) && !rec.getType().equals("TAIL")) {
                info.addWarning(rec,
                        String.format(Intl.intl("Record type %s is not mapped to model objects."), rec.getType()),
                        String.format(Intl.intl("Adding %s to additional records section."), rec.getType()));
                unprocessed.add(rec);
            }
        }
        // keep file order
        for (FDSParseRecord rec : recs) {
            if (unprocessed.contains(rec))
                result.extractedUnsupportedRecs.add(rec);
        }
        return result;
    }
}
