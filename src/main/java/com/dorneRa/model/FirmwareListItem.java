/*
 * Holds one firmware entry: serial id, FCC id list, in-app update flag and name.
 */
package com.dorneRa.model;

import java.util.List;

public class FirmwareListItem {
	public String serial_number_id;
	public List<String> fcc_ids;
	public boolean update_in_app;
	public String name;
}
