/*
 * Declares the file formats a fax can be fetched as, each with the extension sent to the server.
 */
package com.elromex.starfax.api;

public interface FaxService {
    enum FaxFileFormat {
        PNG("png"), TIFF("tiff"), PDF("pdf");

        public final String extension;

        FaxFileFormat(String extension) {
            this.extension = extension;
        }
    }

}
