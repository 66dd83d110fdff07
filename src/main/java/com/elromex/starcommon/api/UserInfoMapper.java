/*
 * Continues a chain from a received UserInfo by passing it, with the ApiClient and email captured
 * at creation, to ApiClient.onUserInfoReceived, whose SingleSource of PasswordState is the next
 * step.
 */
package com.elromex.starcommon.api;

import com.elromex.starcommon.models.PasswordState;
import com.elromex.starcommon.models.UserInfo;

/**
 * Maps a UserInfo result through ApiClient.onUserInfoReceived with the email given at creation.
 */
final class UserInfoMapper implements io.reactivex.functions.Function<UserInfo, io.reactivex.SingleSource<PasswordState>>
{
    private final ApiClient helper;
    private final String email;

    private UserInfoMapper(final ApiClient helper, final String email)
    {
        this.helper = helper;
        this.email = email;
    }

    public static io.reactivex.functions.Function<UserInfo, io.reactivex.SingleSource<PasswordState>> create(final ApiClient helper, final String email)
    {
        return new UserInfoMapper(helper, email);
    }

    @Override
    public io.reactivex.SingleSource<PasswordState> apply(final UserInfo info)
    {
        // helper goes in as an argument to a static method rather than being the receiver.
        return ApiClient.onUserInfoReceived(this.helper, this.email, info);
    }
}
