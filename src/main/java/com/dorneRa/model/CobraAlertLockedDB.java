/*
 * Holds a locked alert's position and its decoded signal values as a domain entity, with no
 * behaviour of its own.
 */
package com.dorneRa.model;

import com.dorneRa.db.IDomainEntity;

public class CobraAlertLockedDB implements IDomainEntity<Object>
{
	public double latitude;
	public double longitude;
	public int signalFrequency;
	public int directionOfTravel;
	public int radarBand;
	public int signalStrength;
	public int threatID;
	public int threatType;
}
