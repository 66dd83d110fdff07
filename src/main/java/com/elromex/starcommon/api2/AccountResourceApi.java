package com.elromex.starcommon.api2;

import b.b.j;

import com.elromex.starcommon.models.Extension;
import com.elromex.starcommon.models.GroupWithUsers;
import com.elromex.starcommon.models.Location;
import com.elromex.starcommon.models.User;

import java.util.List;

/**
 * Every call takes an account id and returns a j of a list; none of these methods do work until
 * the j is used.
 */
@SuppressWarnings("unused")
public interface AccountResourceApi {
    j<List<Location>> getLocations(int accountId);

    j<List<User>> getUsers(int accountId);

    j<List<GroupWithUsers>> getGroups(int accountId);

    j<List<Extension>> getExtensions(int accountId);

    /**
     * Only the ids are returned, unlike getUsers which returns full User objects.
     */
    j<List<Integer>> getUserIds(int accountId);
}
