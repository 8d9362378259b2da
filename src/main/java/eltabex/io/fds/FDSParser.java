package eltabex.io.fds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import eltabex.PyroMod;

/**
 * Reads an FDS input into a model.
 */
public abstract class FDSParser {

    /**
     * Read an FDS input file into the model.
     *
     * @return what was read, with the warnings
     * @throws FDSParseException
     *             if the file is malformed (an {@link FDSRecordFormatException}
     *             names the record at fault)
     */
    public FDSParseResult parseFile(String path, PyroMod model)
            throws IOException, FDSParseException {
        File file = new File(path);
        byte[] bytes = Files.readAllBytes(file.toPath());
        return parse(new String(bytes, StandardCharsets.UTF_8), file.getName(), model);
    }

    /**
     * Read FDS input text into the model.
     *
     * @param transId
     *            names the input in messages (usually the file name)
     */
    public abstract FDSParseResult parse(CharSequence content, String transId, PyroMod model)
            throws FDSParseException;
}
