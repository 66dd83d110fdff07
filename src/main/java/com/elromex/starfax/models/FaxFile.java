/*
 * Holds one fax record as Jackson builds it from JSON, where several fields are read from
 * differently named keys and any key with no matching field is skipped instead of failing. Lombok
 * supplies the getters and setters. Equality and hashing cover all eleven fields, and a nested
 * class gives names to some workflow state ids.
 */
package com.elromex.starfax.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elromex.starcommon.utils.EqualityUtils;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class FaxFile implements Serializable {
    private Integer id;

    @JsonProperty("termDid")
    private String toDid;

    private Integer toUsersID;

    @JsonProperty("callerId")
    private String fromDid;

    private Integer fromUsersID;

    private Integer pageCount;

    @JsonProperty("faxTimestamp")
    private Long time;

    @JsonProperty("orionRenameFile")
    private String fileName;

    private Integer folderId;

    @JsonProperty("currentWorkflowStateId")
    private Integer workflowStateId;

    private String workflowDescription;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FaxFile)) {
            return false;
        }
        FaxFile file = (FaxFile) o;
        // Uses instanceof rather than a class check, so a subclass instance can compare equal.
        // Every field takes part, so a new field has to be added both here and in hashCode.
        return EqualityUtils.equal(id, file.id)
                && EqualityUtils.equal(toDid, file.toDid)
                && EqualityUtils.equal(toUsersID, file.toUsersID)
                && EqualityUtils.equal(fromDid, file.fromDid)
                && EqualityUtils.equal(fromUsersID, file.fromUsersID)
                && EqualityUtils.equal(pageCount, file.pageCount)
                && EqualityUtils.equal(time, file.time)
                && EqualityUtils.equal(fileName, file.fileName)
                && EqualityUtils.equal(folderId, file.folderId)
                && EqualityUtils.equal(workflowStateId, file.workflowStateId)
                && EqualityUtils.equal(workflowDescription, file.workflowDescription);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so two equal records always give the
        // same hash.
        return EqualityUtils.hash(id, toDid, toUsersID, fromDid, fromUsersID, pageCount, time, fileName, folderId,
                workflowStateId, workflowDescription);
    }

    /**
     * Named int values for comparing against workflowStateId. The field accepts any Integer, so
     * other codes can still arrive.
     */
    public static class StateCode {
        public static final int QUEUED = 12;
        public static final int PENDING_DELIVERY = 102;
        public static final int SUCCESSFULLY_DELIVERED = 200;
    }
}
