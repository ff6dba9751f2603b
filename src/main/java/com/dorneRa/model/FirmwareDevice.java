package com.dorneRa.model;

import java.util.LinkedList;
import java.util.List;

public class FirmwareDevice
{

    private static List<FirmwareListItem> valuesList = new LinkedList<FirmwareListItem>();

    public static synchronized List<FirmwareListItem> values() {
        return valuesList;
    }

    public static synchronized void setValues(List<FirmwareListItem> items) {
        valuesList.clear();
        valuesList.addAll(items);
    }

	public boolean isValidDevice(byte bt4, byte bt5, byte bt6)
	{
	boolean isValid = false;
	String serialNumberId = String.format("%s%s", bt4,bt5);


        for (FirmwareListItem f : values())
        {
			// check for a matching serial number
	        if (f.serial_number_id == null || !f.serial_number_id.equals(serialNumberId)) {
                continue;
			}

			// is fcc ID check enabled?
			if (bt6 != 0x00 )
			{	// if the fcc ID byte doesn't match, try the next item
				String fccId = String.valueOf(bt6);
				if (f.fcc_ids != null && !f.fcc_ids.contains(fccId))
				{
					continue;
				}
			}

			isValid = true;
	        break;
        }
	    return isValid;
	}	

}
