package com.elromex.starcommon.api2;

import io.reactivex.Single;

import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.GroupWithUsers;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.models.User;

import java.util.List;

/**
 * Every call takes an account id and returns a Single of a list; none of these methods do work until
 * the Single is used.
 */
@SuppressWarnings("unused")
public interface AccountResourceApi {
    Single<List<Location>> getLocations(int accountId);

    Single<List<User>> getUsers(int accountId);

    Single<List<GroupWithUsers>> getGroups(int accountId);

    Single<List<Extension>> getExtensions(int accountId);

    /**
     * Only the ids are returned, unlike getUsers which returns full User objects.
     */
    Single<List<Integer>> getUserIds(int accountId);
}
