/*
 * Stores a position with five raw alert bytes as a domain entity, without decoding them.
 */
package com.dorneRa.model;

import com.dorneRa.db.IDomainEntity;

public class RadarAlertLockedDB implements IDomainEntity<Object>
{
	public double latitude;
	public double longitude;
	public byte byte1;
	public byte byte2;
	public byte byte3;
	public byte byte4;
	public byte byte5;
}
