/*
 * Builds the form body for moving a fax: a multipart form with one field, tofolder, holding the
 * destination folder id as text, so folder 3 sends "3". FaxApi.moveFax posts it.
 */
package com.elromex.starfax.api;

import okhttp3.MultipartBody;

import java.util.concurrent.Callable;

final class FolderMoveBodyTask implements Callable {
    private final int folderId;

    private FolderMoveBodyTask(int folderId) {
        this.folderId = folderId;
    }

    public static Callable create(int folderId) {
        return new FolderMoveBodyTask(folderId);
    }

    @Override
    public Object call() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("tofolder", String.valueOf(folderId));
        return builder.build();
    }
}
