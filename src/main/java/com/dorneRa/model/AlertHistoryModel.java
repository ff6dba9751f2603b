/*
 * Holds one row of an alert history list, which is either a date header or a threat item. The
 * field `type` tells the two apart. The two-argument constructor builds a header holding only a
 * date and sets type to 0. The long constructor fills the threat, location, user and verification
 * fields and sets type to 1. Every field is public and has a plain getter and setter, so callers
 * may read or change a row directly after building it.
 */
package com.dorneRa.model;

public class AlertHistoryModel
{
	/**
	 * Row kind: 0 for a header and 1 for an item, as set by the constructors. It stays 0 after the
	 * no-argument constructor.
	 */
	public int type;	
	public String date;
	public int primaryId,threatid,threat_type;
	public String threat_name;
	public int threatCategory,threat_qualifier1,threat_qualifier2;
	/**
	 * Stored as a float, but the item constructor takes an int and widens it, so values built that
	 * way have no fractional part.
	 */
	public float frequency;
	/**
	 * Neither constructor sets this, so it stays 0 until setSignals is called.
	 */
	public int signalStrength,signals;   
	public String streetname,date_time,ThreatLevelDecayTime,username;
	/**
	 * Static, so one value is shared by every instance; set_id on any row changes what get_id
	 * returns for all of them.
	 */
	public static long _id;
	public int verificationtype, verificationsubtype;
	public double threatLat,  threatLng;
	public String gmapthumbnail, serialnumber;
	/**
	 * Only setBearing writes this; both constructors leave it at 0.0.
	 */
	public double bearing;
	public String getSerialnumber() {
		return serialnumber;
	}
	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
	}
	public String getModelname() {
		return modelname;
	}
	public void setModelname(String modelname) {
		this.modelname = modelname;
	}
	public String modelname;
	/**
	 * These are instance fields, not constants; the constructors read them when choosing `type`,
	 * and field initializers run before the constructor bodies, so they read 0 and 1.
	 */
	public int TYPE_HEADER = 0;
	public int TYPE_ITEM = 1;
	/**
	 * Leaves every field at its default, including type 0, which matches the header value.
	 */
	public AlertHistoryModel() 
	{
	}
	/**
	 * Builds an item row. It does not set date, signals, bearing or serialnumber, so those keep
	 * their defaults unless set later.
	 */
	public AlertHistoryModel(int primaryId, int threatid, int threat_type, String threat_name, int threatCategory, int threat_qualifier1, int threat_qualifier2,
			int frequency, int signalStrength, double threatLat, double threatLng, String streetname, String date_time, String ThreatLevelDecayTime, String username, String gmapthumbnail,
			int verificationtype, int verificationsubtype, String modelname) 
	{
		super();		
		this.primaryId = primaryId;
		this.threatid = threatid;
		this.threat_type = threat_type;
		this.threat_name = threat_name;
		this.threatCategory = threatCategory;
		this.threat_qualifier1 = threat_qualifier1;
		this.threat_qualifier2 = threat_qualifier2;
		this.frequency = frequency;
		this.signalStrength = signalStrength;
		this.streetname = streetname;
		this.date_time = date_time;
		this.ThreatLevelDecayTime = ThreatLevelDecayTime;
		this.username = username;
		this.verificationtype = verificationtype;
		this.verificationsubtype = verificationsubtype;
		this.threatLat = threatLat;
		this.threatLng = threatLng;
		this.gmapthumbnail = gmapthumbnail;
		this.modelname = modelname;
		type = TYPE_ITEM;
	}
	/**
	 * Builds a header row. Only date is stored, and type is taken from the instance field
	 * this.TYPE_HEADER, which is 0.
	 */
	public AlertHistoryModel(String date, int TYPE_HEADER)
	{
		super();
		this.date = date;
		type = this.TYPE_HEADER;
	}
	public int getVerificationsubtype() {
		return verificationsubtype;
	}
	public void setVerificationsubtype(int verificationsubtype) {
		this.verificationsubtype = verificationsubtype;
	}
	public static long get_id()
	{
		return _id;
	}
	public static void set_id(long _id)
	{
		AlertHistoryModel._id = _id;
	}
	public double getBearing() {
		return bearing;
	}
	public void setBearing(double bearing) {
		this.bearing = bearing;
	}
	public int getType() {
		return type;
	}
	/**
	 * Overwrites the kind chosen by the constructor, so a row can switch between header and item
	 * after it is built.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getPrimaryId() {
		return primaryId;
	}
	public void setPrimaryId(int primaryId) {
		this.primaryId = primaryId;
	}
	public int getThreatid() {
		return threatid;
	}
	public void setThreatid(int threatid) {
		this.threatid = threatid;
	}
	public int getThreat_type() {
		return threat_type;
	}
	public void setThreat_type(int threat_type) {
		this.threat_type = threat_type;
	}
	public String getThreat_name()
	{
		return threat_name;
	}
	public void setThreat_name(String threat_name) {
		this.threat_name = threat_name;
	}
	public int getThreatCategory() {
		return threatCategory;
	}
	public void setThreatCategory(int threatCategory) {
		this.threatCategory = threatCategory;
	}
	public int getThreat_qualifier1() {
		return threat_qualifier1;
	}
	public void setThreat_qualifier1(int threat_qualifier1) {
		this.threat_qualifier1 = threat_qualifier1;
	}
	public int getThreat_qualifier2() {
		return threat_qualifier2;
	}
	public void setThreat_qualifier2(int threat_qualifier2) {
		this.threat_qualifier2 = threat_qualifier2;
	}
	public float getFrequency() {
		return frequency;
	}
	public void setFrequency(float frequency) {
		this.frequency = frequency;
	}
	public int getSignalStrength() {
		return signalStrength;
	}
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
	public int getSignals() {
		return signals;
	}
	public void setSignals(int signals) {
		this.signals = signals;
	}
	public String getStreetname() {
		return streetname;
	}
	public void setStreetname(String streetname) {
		this.streetname = streetname;
	}
	public String getDate_time()
	{
		return date_time;
	}
	public void setDate_time(String date_time)
	{
		this.date_time = date_time;
	}
	public String getThreatLevelDecayTime() {
		return ThreatLevelDecayTime;
	}
	/**
	 * The parameter differs from the field only in case, so assigning to the capitalised name
	 * writes the field without needing this.
	 */
	public void setThreatLevelDecayTime(String threatLevelDecayTime) {
		ThreatLevelDecayTime = threatLevelDecayTime;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public int getVerificationtype() {
		return verificationtype;
	}
	public void setVerificationtype(int verificationtype) {
		this.verificationtype = verificationtype;
	}
	
	public double getThreatLat() {
		return threatLat;
	}
	public void setThreatLat(double threatLat) {
		this.threatLat = threatLat;
	}
	public double getThreatLng() {
		return threatLng;
	}
	public void setThreatLng(double threatLng) {
		this.threatLng = threatLng;
	}
	public String getGmapthumbnail() {
		return gmapthumbnail;
	}
	public void setGmapthumbnail(String gmapthumbnail) {
		this.gmapthumbnail = gmapthumbnail;
	}
	
}
