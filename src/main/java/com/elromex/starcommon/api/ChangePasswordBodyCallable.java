/*
 * Builds the multipart form body for a password change when call() runs. The fields email,
 * old_data and new_data carry the email, the old password and the new password. Each call builds a
 * new body from the stored values, so calling it again gives a fresh body.
 */
package com.elromex.starcommon.api;

import java.util.concurrent.Callable;

import okhttp3.MultipartBody;

final class ChangePasswordBodyCallable implements Callable<okhttp3.RequestBody> {
    private final String oldPassword;
    private final String newPassword;
    private final String email;

    private ChangePasswordBodyCallable(String email, String oldPassword, String newPassword) {
        this.email = email;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public static Callable<okhttp3.RequestBody> create(String email, String oldPassword, String newPassword) {
        return new ChangePasswordBodyCallable(email, oldPassword, newPassword);
    }

    @Override
    public okhttp3.RequestBody call() {
        MultipartBody.Builder form = new MultipartBody.Builder();
        form.setType(MultipartBody.FORM);
        form.addFormDataPart("email", email);
        form.addFormDataPart("old_data", oldPassword);
        form.addFormDataPart("new_data", newPassword);
        return form.build();
    }
}
