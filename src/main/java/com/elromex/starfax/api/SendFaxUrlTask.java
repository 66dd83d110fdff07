/*
 * Builds the PUT URL that FaxApi.updateFax uses to change an existing fax, whose request body is
 * empty. The path names the user, folder and fax. The originating DID and the comma-joined
 * destination DIDs always follow as query parameters, and each FaxSendOptions value is appended
 * only when set. Unlike SendFaxBodyTask, it carries forwarding and resend but no token, file or
 * job id.
 */
package com.elromex.starfax.api;

import android.text.TextUtils;

import com.elromex.starcommon.config.ConfigManager;
import com.elromex.starcommon.utils.UrlBuilder;

import java.net.MalformedURLException;
import java.util.List;
import java.util.concurrent.Callable;

final class SendFaxUrlTask implements Callable {
    private final int userId;
    private final int folderId;
    private final int faxId;
    private final String orgDid;
    /**
     * Raw List; its entries are joined with commas into term_did.
     */
    private final List termDids;
    private final FaxSendOptions options;

    private SendFaxUrlTask(int userId, int folderId, int faxId, String orgDid, List termDids, FaxSendOptions options) {
        this.userId = userId;
        this.folderId = folderId;
        this.faxId = faxId;
        this.orgDid = orgDid;
        this.termDids = termDids;
        this.options = options;
    }

    public static Callable create(int userId,
                                  int folderId,
                                  int faxId,
                                  String orgDid,
                                  List<String> termDids,
                                  FaxSendOptions options) {
        return new SendFaxUrlTask(userId, folderId, faxId, orgDid, termDids, options);
    }

    @Override
    public Object call() throws MalformedURLException {
        // The fax options are passed as query parameters.
        UrlBuilder urlBuilder = new UrlBuilder()
                .setBaseUrl(ConfigManager.getConfig().getBaseUrl())
                .setPath("/users/{userid}/faxes/{folderid}/fax/{faxid}")
                .putPathParam("userid", userId)
                .putPathParam("folderid", folderId)
                .putPathParam("faxid", faxId)
                .putQueryParam("org_did", orgDid)
                .putQueryParam("term_did", org.apache.commons.lang3.StringUtils.join(termDids, ","));

        // A null options object leaves just the two DID parameters; text options that are null or
        // empty are skipped.
        if (options != null) {
            if (!TextUtils.isEmpty(options.getCompanyName()))
                urlBuilder.putQueryParam("company_name", options.getCompanyName());

            if (!TextUtils.isEmpty(options.getCpFooter()))
                urlBuilder.putQueryParam("cp_footer", options.getCpFooter());

            if (!TextUtils.isEmpty(options.getCpHeader()))
                urlBuilder.putQueryParam("cp_header", options.getCpHeader());

            if (!TextUtils.isEmpty(options.getAttention()))
                urlBuilder.putQueryParam("fax_Attention", options.getAttention());

            if (!TextUtils.isEmpty(options.getMessage()))
                urlBuilder.putQueryParam("fax_message", options.getMessage());

            if (!TextUtils.isEmpty(options.getSubject()))
                urlBuilder.putQueryParam("fax_subject", options.getSubject());

            // Boolean flags are sent as "true" or "false"; null leaves the parameter out entirely.
            if (options.getForwarding() != null)
                urlBuilder.putQueryParam("forwarding", options.getForwarding().toString());

            if (options.getResend() != null)
                urlBuilder.putQueryParam("resend", options.getResend().toString());

            if (!TextUtils.isEmpty(options.getSenderName()))
                urlBuilder.putQueryParam("sender_name", options.getSenderName());
        }

        // For example, user 7, folder 2, fax 40, DIDs ["111", "222"] and only a subject set yield
        // /users/7/faxes/2/fax/40 with org_did, term_did=111,222 and fax_subject in the query;
        // encoding is left to UrlBuilder.
        return urlBuilder.build();
    }
}
