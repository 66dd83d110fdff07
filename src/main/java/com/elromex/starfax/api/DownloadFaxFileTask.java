/*
 * Defers building a fax file URL until the request runs: call() asks the stored FaxApi for the URL
 * of the given user's fax in the chosen format. FaxApi.downloadFaxFile passes it as the URL
 * source, paired with a parser that returns raw bytes.
 */
package com.elromex.starfax.api;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;

final class DownloadFaxFileTask implements Callable {
    private final FaxApi api;
    private final int userId;
    private final int faxId;
    private final FaxService.FaxFileFormat format;

    private DownloadFaxFileTask(FaxApi api, int userId, int faxId, FaxService.FaxFileFormat format) {
        this.api = api;
        this.userId = userId;
        this.faxId = faxId;
        this.format = format;
    }

    public static Callable create(FaxApi api, int userId, int faxId, FaxService.FaxFileFormat format) {
        return new DownloadFaxFileTask(api, userId, faxId, format);
    }

    @Override
    public Object call() throws MalformedURLException {
        return api.getFaxFileUrl(userId, faxId, format);
    }
}
