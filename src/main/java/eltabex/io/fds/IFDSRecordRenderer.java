package eltabex.io.fds;

import eltabex.domain.IPyroObject;

/**
 * Receives the records of an FDS export, in file order.
 */
public interface IFDSRecordRenderer {

    /**
     * Write one record.
     *
     * @param src
     *            the model object the record was made from, or null
     */
    void render(FDSRenderRecord rec, IPyroObject src);

    /**
     * Write a blank line, separating groups of records.
     */
    void renderEmptyLine();

    /**
     * @return the options of the export; renderers push and pop them around
     *         records that need other options
     */
    FDSRenderProps props();
}
