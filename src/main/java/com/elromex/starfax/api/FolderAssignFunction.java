/*
 * RxJava map step used by FaxApi.getFaxes to set the requested folder id on every fax parsed from
 * a folder listing.
 */
package com.elromex.starfax.api;

import com.elromex.starfax.models.FaxFile;

import java.util.List;

// Marks each loaded fax with the folder it was loaded from.
final class FolderAssignFunction implements io.reactivex.functions.Function<List<FaxFile>, List<FaxFile>> {
    private final int folderId;

    private FolderAssignFunction(int folderId) {
        this.folderId = folderId;
    }

    public static io.reactivex.functions.Function<List<FaxFile>, List<FaxFile>> create(int folderId) {
        return new FolderAssignFunction(folderId);
    }

    @Override
    public List<FaxFile> apply(List<FaxFile> faxes) {
        // Changes the faxes in place and returns the same list; an empty list passes through
        // untouched.
        for (FaxFile fax : faxes) {
            fax.setFolderId(folderId);
        }
        return faxes;
    }
}
