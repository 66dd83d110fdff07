/*
 * Mutable holder of account configuration: who the user is (names, user, customer, extension and
 * location ids), XMPP connection details, SIP credentials for the mobile client, and a push token.
 * It does no validation or defaulting; every field starts null, and each getter returns whatever
 * was last set. Numeric ids use Integer, so null marks a value that was never loaded, and callers
 * must check for it before unboxing.
 */
package com.elromex.starcommon.models;

public class Settings {

	private String firstName;
	private String lastName;
	/**
	 * Upper-case field name; its accessors are getGCMToken and setGCMToken.
	 */
	private String GCMToken;
	private Integer userID;
	private String callerIDName;
	private Integer customerID;
	private String customerName;
	private Integer extensionID;
	/**
	 * Held as an Integer, so a number written with leading zeros cannot keep them; "0101" would
	 * come back as 101.
	 */
	private Integer extensionNumber;
	private Integer locationID;
	private String locationName;

	/**
	 * XMPP connection details; address, domain, path and port are kept apart, and the fields are
	 * not combined anywhere in this class.
	 */
	private String xmppServerAddress;
	/**
	 * Field name spelled xmmpDomain; its accessors use the same spelling, so renaming one without
	 * the others breaks bean-style access.
	 */
	private String xmmpDomain;
	private String xmppUserName;
	private String xmppPassword;
	private String xmppPath;
	/**
	 * Integer, null until set; unboxing to int without a check throws.
	 */
	private Integer xmppPort;
	
	//mobile client sip credentials
	private String sipServerAddress;
	private String sipDomain;
	private String sipUserName;
	private String sipPassword;
	/**
	 * Free-form string with no fixed set of allowed values in this class.
	 */
	private String sipServerType;
	private String sipIPv6Address;
	
	//user prefrences
	private Integer locationPrefix;


	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGCMToken() {
		return GCMToken;
	}

	/**
	 * The parameter is named gCMToken, so the plain assignment writes the GCMToken field without
	 * needing this.
	 */
	public void setGCMToken(String gCMToken) {
		GCMToken = gCMToken;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public String getCallerIDName() {
		return callerIDName;
	}

	public void setCallerIDName(String callerIDName) {
		this.callerIDName = callerIDName;
	}

	public Integer getCustomerID() {
		return customerID;
	}

	public void setCustomerID(Integer customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public Integer getExtensionID() {
		return extensionID;
	}

	public void setExtensionID(Integer extensionID) {
		this.extensionID = extensionID;
	}

	public Integer getExtensionNumber() {
		return extensionNumber;
	}

	public void setExtensionNumber(Integer extensionNumber) {
		this.extensionNumber = extensionNumber;
	}

	public Integer getLocationID() {
		return locationID;
	}

	public void setLocationID(Integer locationID) {
		this.locationID = locationID;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getXmppServerAddress() {
		return xmppServerAddress;
	}

	public void setXmppServerAddress(String xmppServerAddress) {
		this.xmppServerAddress = xmppServerAddress;
	}

	public String getXmmpDomain() {
		return xmmpDomain;
	}

	public void setXmmpDomain(String xmmpDomain) {
		this.xmmpDomain = xmmpDomain;
	}

	public String getXmppUserName() {
		return xmppUserName;
	}

	public void setXmppUserName(String xmppUserName) {
		this.xmppUserName = xmppUserName;
	}

	public String getXmppPassword() {
		return xmppPassword;
	}

	public void setXmppPassword(String xmppPassword) {
		this.xmppPassword = xmppPassword;
	}

	public String getXmppPath() {
		return xmppPath;
	}

	public void setXmppPath(String xmppPath) {
		this.xmppPath = xmppPath;
	}

	public Integer getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(Integer xmppPort) {
		this.xmppPort = xmppPort;
	}

	public String getSipServerAddress() {
		return sipServerAddress;
	}

	public void setSipServerAddress(String sipServerAddress) {
		this.sipServerAddress = sipServerAddress;
	}

	public String getSipDomain() {
		return sipDomain;
	}

	public void setSipDomain(String sipDomain) {
		this.sipDomain = sipDomain;
	}

	public String getSipUserName() {
		return sipUserName;
	}

	public void setSipUserName(String sipUserName) {
		this.sipUserName = sipUserName;
	}

	public String getSipPassword() {
		return sipPassword;
	}

	public void setSipPassword(String sipPassword) {
		this.sipPassword = sipPassword;
	}

	public String getSipServerType() {
		return sipServerType;
	}

	public void setSipServerType(String sipServerType) {
		this.sipServerType = sipServerType;
	}

	public String getSipIPv6Address() {
		return sipIPv6Address;
	}

	public void setSipIPv6Address(String sipIPv6Address) {
		this.sipIPv6Address = sipIPv6Address;
	}
}
