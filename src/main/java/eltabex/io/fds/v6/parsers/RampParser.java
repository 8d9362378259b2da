package eltabex.io.fds.v6.parsers;

import java.util.Set;

import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSRecordFormatException;

/**
 * Collects the RAMP and TABL records, by ID, for the parsers of the records
 * referring to them (a RAMP record is one point of a ramp, a TABL record one
 * row of a table). Those no object refers to are kept as additional records.
 */
public class RampParser extends AFDS6Parser {

    public RampParser(FDS6ParsingInfo info) {
        super(info);
    }

    @Override
    public void getRecordTypes(Set<String> acceptedTypes) {
        acceptedTypes.add("RAMP");
        acceptedTypes.add("TABL");
    }

    @Override
    public void getUnsupportedFields(String recordType, Set<String> rejectedFieldsSet) {
        if (recordType.equals("RAMP")) {
            // ramps driven by controls are not modelled
            rejectedFieldsSet.add("CTRL_ID");
            rejectedFieldsSet.add("DEVC_ID");
        }
    }

    @Override
    public boolean process(FDSParseRecord rec) throws FDSRecordFormatException {
        if (!checkName(rec, rec.getString("ID")))
            return false;
        if (rec.getType().equals("TABL")) {
            getParsingInfo().addTableRecord(rec);
            return true;
        }
        if (!rec.contains("F") || (!rec.contains("T") && !rec.contains("X")))
            throw new FDSRecordFormatException(rec, eltabex.Intl.intl("RAMP must have F and either T or X."));
        getParsingInfo().addRampRecord(rec);
        return true;
    }
}
