package eltabex.io;

import java.awt.Component;
import java.io.IOException;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import eltabex.Intl;
import eltabex.PyroMod;
import eltabex.io.fds.FDS;
import eltabex.io.fds.FDSParseException;
import eltabex.io.fds.FDSParseRecord;
import eltabex.io.fds.FDSParseResult;
import eltabex.io.fds.FDSParseWarning;

/**
 * Imports an FDS input file into a model (File &gt; Import &gt; FDS File).
 */
public final class ImportFDSFile {

    private ImportFDSFile() {
    }

    /**
     * Read an FDS 6 input file into the model. The records the program does
     * not map are appended to the model's unprocessed records, so that they
     * are written out again with the model.
     *
     * @param parent
     *            owner of the dialogs, may be null
     * @param warningsOut
     *            receives the warnings of the import, may be null
     * @param showReport
     *            true to show errors and warnings in dialogs (an error then
     *            returns false instead of being thrown)
     * @return true if the file was read
     */
    public static boolean readFDSFile(Component parent, Collection<FDSParseWarning> warningsOut, String path,
            PyroMod model, boolean showReport)
            throws IOException, FDSParseException {
        FDSParseResult result;
        try {
            result = FDS.newParser(6).parseFile(path, model);
        }
        catch (IOException | FDSParseException e) {
            if (!showReport)
                throw e;
            JOptionPane.showMessageDialog(parent,
                    String.format(Intl.intl("Could not read %1$s:\n%2$s"), path, e.getLocalizedMessage()),
                    Intl.intl("Import FDS File"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        StringBuilder unprocessed = new StringBuilder(model.getUnprocessedRecords());
        for (FDSParseRecord rec : result.extractedUnsupportedRecs) {
            if (unprocessed.length() > 0)
                unprocessed.append(System.lineSeparator());
            unprocessed.append(rec.toString());
        }
        model.setUnprocessedRecords(unprocessed.toString());

        if (warningsOut != null)
            warningsOut.addAll(result.warningReport.getWarnings());
        if (showReport && !result.warningReport.isEmpty())
            showWarnings(parent, result);
        return true;
    }

    private static void showWarnings(Component parent, FDSParseResult result) {
        StringBuilder text = new StringBuilder();
        for (FDSParseWarning w : result.warningReport.getWarnings()) {
            Object line = w.getWarningInfo(FDSParseWarning.LINE);
            if (line != null)
                text.append(String.format(Intl.intl("Line %s: "), line));
            text.append(w.getWarningInfo(FDSParseWarning.WARNING)).append(' ')
                    .append(w.getWarningInfo(FDSParseWarning.ACTION)).append('\n');
        }
        JTextArea area = new JTextArea(text.toString(), 15, 70);
        area.setEditable(false);
        JOptionPane.showMessageDialog(parent, new JScrollPane(area),
                Intl.intl("FDS Import Warnings"), JOptionPane.WARNING_MESSAGE);
    }
}
