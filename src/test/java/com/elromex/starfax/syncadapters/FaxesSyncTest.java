/*
 * Signs in, runs one fax sync through its sync service and provider authority, then checks what
 * the sync stored locally. It checks which fax ids land under which folder ids, the page count and
 * sender number of one stored file, and the fax numbers recorded for user 2001.
 */
package com.elromex.starfax.syncadapters;

import static org.junit.Assert.assertEquals;

import com.elromex.starcommon.contacts.ContactsDatabase;
import com.elromex.starcommon.contacts.cursors.IterableCursor;
import com.elromex.starcommon.models.UserDid;
import com.elromex.starfax.AppTestCase;
import com.elromex.starfax.faxes.FaxDatabase;
import com.elromex.starfax.faxes.FaxesProvider;
import com.elromex.starfax.models.FaxFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FaxesSyncTest extends AppTestCase {

    @Test
    public void syncFillsFoldersAndFaxNumbers() throws Exception {
        signIn("alice@harbor.test", "Harbor#2019");
        runSync(FaxesSyncService.class, FaxesProvider.getAuthority());

        FaxDatabase faxes = new FaxDatabase(app);
        // Ids are sorted before comparing, so row order from the cursor does not matter. A query
        // over folders -3 and -2 together must yield exactly these three ids.
        assertEquals(Arrays.asList(9001, 9002), sortedIds(faxes.queryByFolderIds(-1)));
        assertEquals(Arrays.asList(9003, 9004, 9005), sortedIds(faxes.queryByFolderIds(-3, -2)));
        FaxFile received = faxes.findFile(9001, -1);
        assertEquals(Integer.valueOf(2), received.getPageCount());
        assertEquals("2125550188", received.getFromDid());

        List<String> dids = new ArrayList<>();
        for (UserDid did : ContactsDatabase.getInstance(app).getUserDidsByUserId(2001)) {
            dids.add(did.getDid());
        }
        // Unlike the fax ids, these numbers are compared in the order the database returns them,
        // so a change in that order fails the test.
        assertEquals(Arrays.asList("9415550101", "9415550111"), dids);
    }

    /**
     * Reads every file id, closes the cursor, and sorts the ids in natural order, since a null
     * comparator means Comparable order. The cursor cannot be used after this.
     */
    private static List<Integer> sortedIds(IterableCursor<FaxFile> cursor) {
        List<Integer> ids = new ArrayList<>();
        for (FaxFile file : cursor) {
            ids.add(file.getId());
        }
        cursor.close();
        ids.sort(null);
        return ids;
    }
}
