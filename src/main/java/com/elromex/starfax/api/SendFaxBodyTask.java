/*
 * Builds the multipart form that FaxApi.sendFax posts to create a fax. The originating DID, the
 * destination DIDs and the token are always added. Each text option from the FaxRequest is added
 * only when non-empty, the job id only when non-null, and the document only when a file is given.
 */
package com.elromex.starfax.api;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

final class SendFaxBodyTask implements Callable {
    private final String orgDid;
    /**
     * Raw List; create accepts List<String>, and its entries are joined as text.
     */
    private final List termDids;
    private final String token;
    private final FaxRequest options;
    private final File file;

    private SendFaxBodyTask(String orgDid, List termDids, String token, FaxRequest options, File file) {
        this.orgDid = orgDid;
        this.termDids = termDids;
        this.token = token;
        this.options = options;
        this.file = file;
    }

    public static Callable create(String orgDid,
                                  List<String> termDids,
                                  String token,
                                  FaxRequest options,
                                  File file) {
        return new SendFaxBodyTask(orgDid, termDids, token, options, file);
    }

    @Override
    public Object call() {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("org_did", orgDid);
        // Destination numbers go into one field joined by commas, so ["111", "222"] becomes
        // "111,222" and an empty list becomes an empty string.
        builder.addFormDataPart("term_did", org.apache.commons.lang3.StringUtils.join(termDids, ","));
        builder.addFormDataPart("token", token);


        // A null options object sends only the three fixed fields plus any file.
        if (options != null) {
            if (!TextUtils.isEmpty(options.getSenderName()))
                builder.addFormDataPart("sender_name", options.getSenderName());

            if (!TextUtils.isEmpty(options.getCompanyName()))
                builder.addFormDataPart("company_name", options.getCompanyName());

            if (!TextUtils.isEmpty(options.getAttention()))
                builder.addFormDataPart("fax_Attention", options.getAttention());

            if (!TextUtils.isEmpty(options.getMessage()))
                builder.addFormDataPart("fax_message", options.getMessage());

            if (!TextUtils.isEmpty(options.getSubject()))
                builder.addFormDataPart("fax_subject", options.getSubject());

            if (!TextUtils.isEmpty(options.getCpFooter()))
                builder.addFormDataPart("cp_footer", options.getCpFooter());

            if (!TextUtils.isEmpty(options.getCpHeader()))
                builder.addFormDataPart("cp_header", options.getCpHeader());

            if (options.getFaxJobId() != null)
                builder.addFormDataPart("faxjob_id", options.getFaxJobId().toString());
        }

        // Sent as application/pdf whatever the file's extension. OkHttp reads the file when the
        // request is written, so the file must still exist when the upload runs.
        if (file != null)
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/pdf"), file));

        return builder.build();
    }
}
