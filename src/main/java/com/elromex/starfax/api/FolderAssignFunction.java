package com.elromex.starfax.api;

import com.elromex.starfax.models.FaxFile;

import java.util.List;

// Marks each loaded fax with the folder it was loaded from.
final class FolderAssignFunction implements io.reactivex.functions.Function {
    private final int folderId;

    private FolderAssignFunction(int folderId) {
        this.folderId = folderId;
    }

    public static io.reactivex.functions.Function create(int folderId) {
        return new FolderAssignFunction(folderId);
    }

    @Override
    public Object apply(Object o) {
        // The cast assumes the upstream result is a List of FaxFile; any other type throws
        // ClassCastException.
        for (FaxFile fax : (List<FaxFile>) o) {
            // The folder is set from the request, because the response items do not carry it.
            fax.setFolderId(folderId);
        }
        return o;
    }
}
