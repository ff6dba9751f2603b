/*
 * Supplies the cells of a tool grid, each position with its own fixed layout. getCount uses BTData
 * and DetectorData to decide whether a sixth, quiet-drive cell exists. getView inflates a new view
 * per position and fills it from values stored in PersistentStoreHelper: the city/highway button's
 * label and background, or a toggle cell's checked state. The detector-setting codes read here are
 * the ones toggles store when changed.
 */
package com.dorneRa.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ToggleButton;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;

public class RightSlideMenuGridAdapter extends BaseAdapter{
	
	private Context mContext;
	
	public RightSlideMenuGridAdapter(Context c) {
		mContext = c;
	}
	
	/**
	 * Six cells appear only when connected and none of the five listed model checks holds;
	 * otherwise there are five, so position 5 is never requested.
	 */
	public int getCount() {
		if (BTData.isDeviceConnected()) {
			if(DetectorData.is7800Model() || DetectorData.isAtomModel() || DetectorData.isCDRModel() || DetectorData.isCBRadioModel() || DetectorData.isiRadLegacy()) {
				return 5;
			} else {
				return 6;
			}
		} else {
			return 5;
		}
	}
	
	/**
	 * Cells carry no data object, and views are built from the position alone.
	 */
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * A new layout is inflated for every position and convertView is not reused. Positions come
	 * from 0 to getCount()-1, which keeps them inside the switch cases.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View menuListItem = convertView;
		Context appContext = CobraApplication.getAppContext();
		switch(position) {
			case 0:
				// Inflated with a null parent, so the parent does not apply layout parameters from
				// the XML root.
				menuListItem = ((LayoutInflater) CobraApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolscity,null);
				Button ctB = (Button)menuListItem.findViewById(R.id.toolscityhwy);
				// The stored city-mode code picks the label and background below; unlisted codes
				// fall through to the defaults of each branch.
				int dtCityModeFlag = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
				// Code 104 shows the highway label and background unless one of the three model
				// checks holds.
				if(dtCityModeFlag == 104 && !(DetectorData.isCDRModel() || DetectorData.isCBRadioModel() ||DetectorData.isStrictiRAD())) {
					ctB.setText(appContext.getResources().getString(R.string.highway));
					ctB.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
				}else if(DetectorData.isStrictiRAD() && BTData.isDeviceConnected())
			   {
				// Strict-iRAD mapping while connected: 104 gives high on the highway background,
				// 109 gives low and 120 gives medium on city, 72 or 77 gives auto on highway, 67
				// gives auto on city, and any other code gives low on city.
				if (dtCityModeFlag == 104) {
					ctB.setBackgroundDrawable(CobraApplication.getAppContext()
							.getResources()
							.getDrawable(R.drawable.toolshwy));
					ctB.setText(appContext.getResources().getString(R.string.high));
				} else if (dtCityModeFlag != 120 && dtCityModeFlag != 109) {
					if (dtCityModeFlag != 72 && dtCityModeFlag != 67 && dtCityModeFlag != 77) {
						ctB.setBackgroundDrawable(CobraApplication.getAppContext()
								.getResources()
								.getDrawable(R.drawable.toolscity));
						ctB.setText(appContext.getResources().getString(R.string.low));
					} else {
						if (dtCityModeFlag == 67) {
							ctB.setBackgroundDrawable(CobraApplication.getAppContext()
									.getResources()
									.getDrawable(R.drawable.toolscity));
						} else {
							ctB.setBackgroundDrawable(CobraApplication.getAppContext()
									.getResources()
									.getDrawable(R.drawable.toolshwy));
						}
						ctB.setText(appContext.getResources().getString(R.string.voice_auto));
					}
				} else {
					ctB.setBackgroundDrawable(CobraApplication.getAppContext()
							.getResources()
							.getDrawable(R.drawable.toolscity));
					if (dtCityModeFlag == 109) {
						ctB.setText(appContext.getResources().getString(R.string.low));
					} else {
						ctB.setText(appContext.getResources().getString(R.string.medium));
					}
				}

			 } else if(DetectorData.isStrict9200Model() && BTData.isDeviceConnected()) {
				 
				// Strict-9200 mapping while connected: 109 or 120 shows city, 67 shows auto on
				// city, and 72 shows auto on highway. Any other code keeps the inflated layout's
				// own text and background.
				if (dtCityModeFlag != 120 && dtCityModeFlag != 109) {
					if (dtCityModeFlag == 72 || dtCityModeFlag == 67) {
						if (dtCityModeFlag == 67) {
							ctB.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
						} else {
							ctB.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
						}
						ctB.setText(appContext.getResources().getString(R.string.voice_auto));
					}
				} else {
					ctB.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
					ctB.setText(appContext.getResources().getString(R.string.city));
				}
		  
			} else {
				// Reached when disconnected or for models not matched above, so the button shows
				// city unless code 104 took the first branch.
				ctB.setText(appContext.getResources().getString(R.string.city));
				ctB.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
			}
			break;
		case 1:
			menuListItem = ((LayoutInflater) CobraApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolsdirectionsmenu,null);
			break;
		case 2:
			menuListItem = ((LayoutInflater) CobraApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolstrafficbutton,null);
			ToggleButton trafB = (ToggleButton)menuListItem.findViewById(R.id.myToggleButtonTraffic);
				// The traffic toggle mirrors the stored traffic display state.
				if(PersistentStoreHelper.getTrafficDisplayState()){
					trafB.setChecked(true);
				} else {
					trafB.setChecked(false);
				}
			break;
		case 3:
			menuListItem = ((LayoutInflater) CobraApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolsmenulegend,null);
			break;
		case 4:
			menuListItem = ((LayoutInflater) CobraApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolscarfinderbutton,null);
			ToggleButton cfButton = (ToggleButton)menuListItem.findViewById(R.id.myToggleButtoncarfinder);
				// The car-finder cell is checked only when its stored non-detector setting is 111.
				if(PersistentStoreHelper.getNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name()) == 111){
					cfButton.setChecked(true);
				} else {
					cfButton.setChecked(false);
				}
			break;
		case 5:
			menuListItem = ((LayoutInflater) CobraApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toolsquietdrivebutton,null);
			ToggleButton qdButton = (ToggleButton)menuListItem.findViewById(R.id.myToggleButtonquietdrive);
				// The quiet-drive toggle reflects the stored VG2 detector setting, checked only at
				// 111.
				if(PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name()) == 111){
					qdButton.setChecked(true);
				} else {
					qdButton.setChecked(false);
				}
			break;
		}
		
		// Zero padding lets the inflated content fill the whole grid cell.
		menuListItem.setPadding(0, 0, 0, 0);
		menuListItem.setFocusable(false);
		menuListItem.setClickable(false);
		
		return menuListItem;
	}
}
