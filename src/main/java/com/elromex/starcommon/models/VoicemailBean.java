/*
 * A voicemail entry in the activity data, bound from JSON. Several fields take their values from
 * keys whose names differ from the field, so the annotations, not the field names, set the wire
 * format. The static fromJson parses a JSON string through the shared JsonMapper.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elromex.starcommon.utils.JsonMapper;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VoicemailBean extends ActivityResponse.ActivityBean {

	private String token;
	/**
	 * Key "caller_id_name" fills callerID, and the next key "caller_id_number" fills number;
	 * renaming the fields does not change the JSON keys.
	 */
	@JsonProperty("caller_id_name")
	private String callerID;
	@JsonProperty("caller_id_number")
	private String number;
	@JsonProperty("extensionId")
	private Integer extensionID;
	/**
	 * The key "recordingStreamingUrl" fills url.
	 */
	@JsonProperty("recordingStreamingUrl")
	private String url;
	@JsonProperty("locationId")
	private Integer locationID;
	private Integer duration;
	/**
	 * The key "calltime" becomes a Date; how the text or number is turned into a Date depends on
	 * the mapper's date settings.
	 */
	@JsonProperty("calltime")
	private Date time;
	/**
	 * Integer read as is; this class gives it no meaning or range.
	 */
	private Integer old;

	/**
	 * Marked as Jackson's creator with one String argument: the text is parsed as a full JSON
	 * document by JsonMapper.getInstance(), and an IOException from parsing is passed on to the
	 * caller.
	 */
	@JsonCreator
	public static VoicemailBean fromJson(String json) throws java.io.IOException{
		return JsonMapper.getInstance().fromString(json, VoicemailBean.class);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCallerID() {
		return callerID;
	}

	public void setCallerID(String callerID) {
		this.callerID = callerID;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Integer getExtensionID() {
		return extensionID;
	}

	public void setExtensionID(Integer extensionID) {
		this.extensionID = extensionID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getLocationID() {
		return locationID;
	}

	public void setLocationID(Integer locationID) {
		this.locationID = locationID;
	}

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public Integer getOld() {
		return old;
	}

	public void setOld(Integer old) {
		this.old = old;
	}
}
