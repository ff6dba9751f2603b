/*
 * Builds and wires the single info window shown when a map marker is tapped. setMarkerBackground
 * is the entry point: it records whether the marker is far from the new location, reads the
 * marker's JSON tag into ttype, lat, lon and recordid, then maps the threat's type, qualifiers and
 * m_c1 flag to a title, icon and colour, or to the parking or route-destination callouts. The
 * window and every button listener live in static fields, so they are built once and reused until
 * reset() hides the window, detaches it and clears them all. Button handlers send vote reports,
 * delete user markers, remove the parking marker or route, or start directions, and each handler
 * ends by calling reset().
 */
package com.dorneRa.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.ThreatManager.ThreatObject;
import com.dorneRa.custom.spanstring;
import com.dorneRa.db.ThreatStoreDBOpenHelper;
import com.dorneRa.map.mapdata.RoutingState;
import com.dorneRa.map.utils.LongPressHelper;
import com.dorneRa.utils.DateTimeHelper;
import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

/**
 * Manages the inflation and responses of balloons of map(callouts) on the Map
 * layer
 * 
 */
public class BalloonCalloutManager {
	private static final String TAG = "BalloonCalloutManager";
	/**
	 * Application context, used by setValues to resolve title strings.
	 */
	private CobraApplication mainApp = null;
	/**
	 * Inflater from the activity's system service; each setup method builds its layout with it.
	 */
	private LayoutInflater inflater = null;
	private MapViewActivity mapViewActivity = null;

	/**
	 * Vote and remove controls, bound only when the user-alert layout is inflated, so they stay
	 * null after a parking or route layout.
	 */
	private LinearLayout btnReal = null;
	private LinearLayout btnFalse = null;
	private LinearLayout btnremove = null;

	/**
	 * Remove button, bound only from the route-destination layout.
	 */
	private Button btnRemoveBalloon = null;
	/**
	 * Remove and directions rows, bound only from the parking layout.
	 */
	private LinearLayout btnRemove = null;
	private LinearLayout btnDirection = null;

	/**
	 * Icon, title and age line of the current window; title is also bound by the route layout,
	 * markerImg and snippet only by the user-alert layout.
	 */
	private ImageView markerImg;
	private TextView title, snippet;
	/**
	 * Age text of the threat, refreshed whenever a threat is given; user-report, air patrol,
	 * average-speed and radar branches pass it to setValues, the rest pass null to hide the age
	 * line.
	 */
	private String strDateTime;
	/**
	 * Type read from the marker tag, 0 when there is no tag; non-zero selects the remove panel and
	 * remove listener instead of the vote panel.
	 */
	private int ttype = 0;
	/**
	 * Record id and position from the marker tag; the remove listener reads these fields when
	 * clicked rather than capturing them, so they reflect the latest setMarkerBackground call on
	 * this instance.
	 */
	private int recordid;
	private double lat;
	private double lon;

	/**
	 * Nothing is inflated here; each window is built lazily by the setup methods on first use.
	 */
	public BalloonCalloutManager(MapViewActivity mapViewActivity) {
		Logger.d(TAG, "BalloonCalloutManager ctor");
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		this.mapViewActivity = mapViewActivity;
		inflater = (LayoutInflater) mapViewActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * One window shared by all instances: null means the next setup method inflates a fresh
	 * layout, non-null means it is reused unchanged.
	 */
	static ViewGroup infoWindow;

	/**
	 * Each static listener is created on the first callout after reset() and then kept, so it
	 * stays bound to that callout's marker or threat until reset() clears it. removeBtnListener is
	 * shared by the parking and route callouts, so whichever runs first after reset() creates it.
	 */
	private static OnInfoWindowElemTouchListener removeBtnListener;
	private static OnInfoWindowElemTouchListener directionBtnListener;

	private static View.OnClickListener removeBtnClickListener;
	/** Votes the threat as real **/
	private static View.OnClickListener realBtnClickListener;

	/** Votes the threat as false **/
	private static View.OnClickListener falseClickBtnListener;

	/**
	 * Hides and detaches the window and drops every static listener, so the next callout inflates
	 * and wires everything again. The parent check covers the route and parking layouts, which are
	 * inflated with no parent: for them getParent() is null, instanceof is false and only the
	 * fields are cleared.
	 */
	public static void reset() {
		if (infoWindow != null) {
			infoWindow.setVisibility(View.GONE);
			if (infoWindow.getParent() instanceof ViewGroup)
				((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
		}
		infoWindow = null;
		realBtnClickListener = null;
		falseClickBtnListener = null;
		removeBtnListener = null;
		removeBtnClickListener = null;
		directionBtnListener = null;
	}

	/** For Red Light camera ,speed camera,cautionaly etc info window on map **/
	@SuppressLint("InflateParams")
	private void setupUserAlertInfoWindow() {
		try {
			Logger.d(TAG, "setupUserAlertInfoWindow");
			// Only the first call after reset() inflates; later calls keep the existing window and
			// its panel visibility, so ttype and the far-away flag must be set beforehand, as
			// setMarkerBackground does before reaching setValues.
			if (infoWindow == null) {
				// This layout is attached to the map's RelativeLayout, unlike the route and
				// parking layouts.
				RelativeLayout rlmap = (RelativeLayout) mapViewActivity
						.findViewById(R.id.rlmapview);
				infoWindow = (ViewGroup) inflater.inflate(
						R.layout.balloon_overlay_infowindow, rlmap, false);
				rlmap.addView(infoWindow);
				markerImg = (ImageView) infoWindow
						.findViewById(R.id.marker_img);
				title = (TextView) infoWindow
						.findViewById(R.id.balloon_item_title);
				snippet = (TextView) infoWindow.findViewById(R.id.subTitle);
				btnReal = (LinearLayout) infoWindow
						.findViewById(R.id.btnVoteRealBelow);
				btnFalse = (LinearLayout) infoWindow
						.findViewById(R.id.btnVoteFalseBelow);
				btnremove = (LinearLayout) infoWindow
						.findViewById(R.id.btnremovemarker);
				LinearLayout ll1 = (LinearLayout) infoWindow
						.findViewById(R.id.llvote);
				LinearLayout ll2 = (LinearLayout) infoWindow
						.findViewById(R.id.llremove);
				// A non-zero ttype (a tagged user marker) shows the remove panel llremove; zero
				// shows the vote panel llvote.
				if (ttype != 0) {
					ll2.setVisibility(View.VISIBLE);
					ll1.setVisibility(View.GONE);
				} else {
					ll2.setVisibility(View.GONE);
					ll1.setVisibility(View.VISIBLE);
				}

				// With the far-away flag false both panels are hidden, overriding the choice
				// above; the register methods likewise create no listeners in that case.
				if (MapViewActivity.newLocationIsFarAway.get() == false) {
					ll1.setVisibility(View.GONE);
					ll2.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {

		}

	}

	/** When destination is added by the user **/
	@SuppressLint("InflateParams")
	private void setupRouteDestinationInfoWindow() {
		try {
			Logger.d(TAG, "setupRouteDestinationInfoWindow");
			// Binds only title and btnRemoveBalloon from this layout; markerImg and snippet are
			// not touched.
			if (infoWindow == null) {
				infoWindow = (ViewGroup) inflater.inflate(
						R.layout.balloon_route_end, null);
				title = (TextView) infoWindow
						.findViewById(R.id.balloon_item_title);
				btnRemoveBalloon = (Button) infoWindow
						.findViewById(R.id.btnRemoveBalloon);
			}
		} catch (Exception e) {

		}

	}

	/***
	 * For parking location, if location setted then on clicking of marker user
	 * will get remove option
	 ***/
	@SuppressLint("InflateParams")
	private void setupCarFinderView() {
		try {
			Logger.d(TAG, "setupRouteDestinationInfoWindow");
			// Also inflated with no parent; binds only the remove and directions rows.
			if (infoWindow == null) {
				infoWindow = (ViewGroup) inflater.inflate(
						R.layout.contextual_menu_lp_activity_parking, null);
				btnRemove = (LinearLayout) infoWindow
						.findViewById(R.id.rlRemoveParkingLocation);
				btnDirection = (LinearLayout) infoWindow
						.findViewById(R.id.rlGetDirections);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Sets the far-away flag and the tag fields first, because the setup and register methods read
	 * them, then picks a callout from m_ThreatType. A null threat only updates those fields. Every
	 * exception is caught and dropped, so a failure part way leaves the window as far as it got
	 * with nothing logged.
	 */
	public void setMarkerBackground(ThreatObject threatObj, Marker marker) {
		try {
			Logger.d(TAG, "setMarkerBackground");
			MapViewActivity.newLocationIsFarAway.set(LongPressHelper
					.newThreatIsFarAway(marker));
			// The tag is cast to JSONObject and read in order ttype, latitude, longitude, id; a
			// missing key stops the reads, so a tag with ttype 2 but no id sets ttype, lat and lon
			// and keeps recordid from the previous marker.
			if (marker.getTag() != null) {
				JSONObject json = (JSONObject) marker.getTag();
				try {
					ttype = json.getInt("ttype");
					lat = json.getDouble("latitude");
					lon = json.getDouble("longitude");
					recordid = json.getInt("id");
				} catch (Exception e) {
				}

			} else {
				// No tag means no user marker, so the vote panel and vote listeners are used.
				ttype = 0;
			}

			CobraApplication mainApp = (CobraApplication) CobraApplication
					.getAppContext();

			// Without a threat the previous strDateTime is kept.
			if (threatObj != null)
				strDateTime = DateTimeHelper.timeSince(threatObj.m_DateTime);
			/***
			 * For user added alerts, Threat Qualifier1 = 1 is a cop (Threat
			 * Qualifier2 tells stationary or moving), 2 a camera and 3 a
			 * caution area
			 ***/

			if (threatObj != null) {
				// Types with no case fill nothing. Where a branch checks m_c1, a value of 1 picks
				// the red icon with Redalert and any other value the yellow icon with yellow_dot.
				switch (threatObj.m_ThreatType) {
				// 101 and 102 use their own layouts and never reach setValues.
				case 101:
					carFinderDestinationCallout(marker);
					break;
				case 102:
					staticRouteDestinationCallout(marker);
					break;
				case 1:
				case 2:
				case 3:
				case 16:
				case 24:
					// Camera types pass null as time, so the age line is hidden.
					if (threatObj.m_c1 == 1)
						setValues(R.string.Red_Light_Camera,
								R.drawable.ic_alert_red_light_red_white,
								threatObj, null, R.color.Redalert);
					else
						setValues(R.string.Red_Light_Camera,
								R.drawable.ic_alert_red_light_yellow_white,
								threatObj, null, R.color.yellow_dot);
					break;
				case 10:
				case 11:
				case 13:
				case 28:
					// Declared here, but switch scoping lets the radar branches of 66 to 68 below
					// reuse it as their colour holder.
					int press;
					press = threatObj.m_c1;
					setValues(R.string.speed_trap,
							R.drawable.ic_map_marker_avg_speed_zone_red_24,
							threatObj, null, R.color.Redalert);
					break;
				case 29:
				case 30:
					if (threatObj.m_c1 == 1)
						setValues(R.string.air_patrols,
								R.drawable.ic_alert_air_petrol_red_white,
								threatObj, strDateTime, R.color.Redalert);
					else
						setValues(R.string.air_patrols,
								R.drawable.ic_alert_air_petrol_yellow_white,
								threatObj, strDateTime, R.color.yellow_dot);
					break;
				case 31:
				case 32:
					setValues(R.string.gps_alert_avg_speed_zone,
							R.drawable.ic_map_marker_avg_speed_zone_red,
							threatObj, strDateTime, R.color.Redalert);
					break;
				// All these types share the caution-area title and yellow style regardless of
				// m_c1.
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 12:
				case 14:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 23:
				case 25:
				case 26:
				case 27:
					setValues(R.string.caution_area,
							R.drawable.ic_alert_caution_area_yellow_white,
							threatObj, null, R.color.yellow_dot);
					break;

				case 22:
					if (threatObj.m_c1 == 1)
						setValues(R.string.speed_camera,
								R.drawable.ic_alert_speed_camera_red_white,
								threatObj, null, R.color.Redalert);
					else
						setValues(R.string.speed_camera,
								R.drawable.ic_alert_speed_camera_yellow_white,
								threatObj, null, R.color.yellow_dot);
					break;
				case 15:
					if (threatObj.m_c1 == 1)
						setValues(R.string.speed_and_red_light_camera,
								R.drawable.ic_alert_redandspeed_camera_red_white,
								threatObj, null, R.color.Redalert);
					else
						setValues(R.string.speed_and_red_light_camera,
								R.drawable.ic_alert_redandspeed_camera_yellow_white,
								threatObj, null, R.color.yellow_dot);
					break;

				// User reports: m_ThreatQualifier1 picks the category and, for cops and cameras,
				// m_ThreatQualifier2 the kind. Unlisted pairs, such as a cop with qualifier2 3,
				// fill nothing.
				case 64:
					// Makes sure the user-alert window exists even when no branch below matches;
					// skipped only for qualifier1 999.
					if (threatObj.m_ThreatQualifier1 != 999)
						setupUserAlertInfoWindow();

					if (threatObj.m_ThreatQualifier1 == 1) {// Cop
						// Qualifier2 of 0 is treated the same as 1, a stationary cop.
						if ((threatObj.m_ThreatQualifier2 == 1)
								|| (threatObj.m_ThreatQualifier2 == 0)) {

							if (threatObj.m_c1 == 1) {// Red alert
								setValues(
										R.string.stationary_cop,
										R.drawable.ic_alert_stationary_cop_red_white_star,
										threatObj, strDateTime, R.color.Redalert);
							} else {
								setValues(
										R.string.stationary_cop,
										R.drawable.ic_alert_stationary_cop_yellow_white,
										threatObj, strDateTime, R.color.yellow_dot);
							}

						} else if (threatObj.m_ThreatQualifier2 == 2) {

							if (threatObj.m_c1 == 1) {
								setValues(
										R.string.moving_cop,
										R.drawable.ic_alert_moving_cop_red_white_star,
										threatObj, strDateTime, R.color.Redalert);
							} else {
								setValues(
										R.string.moving_cop,
										R.drawable.ic_alert_moving_cop_yellow_white_star,
										threatObj, strDateTime, R.color.yellow_dot);
							}
						}
					} else if (threatObj.m_ThreatQualifier1 == 3) {// Cautionary
						setValues(R.string.caution_area,
								R.drawable.ic_alert_caution_area_yellow_white,
								threatObj, strDateTime, R.color.yellow_dot);
					}// Cameras
					else if (threatObj.m_ThreatQualifier1 == 2) {
						// Camera kinds: qualifier2 1 is red light, 2 speed, 3 mobile; any other
						// value fills nothing.
						if (threatObj.m_ThreatQualifier2 == 1) {
							if (threatObj.m_c1 == 1)
								setValues(
										R.string.Red_Light_Camera,
										R.drawable.ic_alert_red_light_red_white,
										threatObj, strDateTime, R.color.Redalert);
							else
								setValues(
										R.string.Red_Light_Camera,
										R.drawable.ic_alert_red_light_yellow_white,
										threatObj, strDateTime, R.color.yellow_dot);
						} else if (threatObj.m_ThreatQualifier2 == 2) {
							if (threatObj.m_c1 == 1)
								setValues(
										R.string.speed_camera,
										R.drawable.ic_alert_speed_camera_red_white,
										threatObj, strDateTime, R.color.Redalert);
							else
								setValues(
										R.string.speed_camera,
										R.drawable.ic_alert_speed_camera_yellow_white,
										threatObj, strDateTime, R.color.yellow_dot);
						} else if (threatObj.m_ThreatQualifier2 == 3) {
							if (threatObj.m_c1 == 1)
								setValues(
										R.string.mobile_camera,
										R.drawable.ic_alert_mobile_camera_red,
										threatObj, strDateTime, R.color.Redalert);
							else
								setValues(
										R.string.mobile_camera,
										R.drawable.ic_alert_mobile_camera_yellow,
										threatObj, strDateTime, R.color.yellow_dot);
						}
					} else if (threatObj.m_ThreatQualifier1 == 5) {
						setValues(
								R.string.Accident,
								R.drawable.ic_alert_car_accident_yellow_white,
								threatObj, strDateTime, R.color.yellow_dot);
					} else if (threatObj.m_ThreatQualifier1 == 8) {
						setValues(R.string.Detour,
								R.drawable.ic_alert_detour_yellow_white,
								threatObj, strDateTime, R.color.yellow_dot);
					} else if (threatObj.m_ThreatQualifier1 == 6) {
						setValues(R.string.Work_Zone,
								R.drawable.ic_alert_work_zone_yellow_white,
								threatObj, strDateTime, R.color.yellow_dot);
					} else if (threatObj.m_ThreatQualifier1 == 7) {
						setValues(R.string.Road_Hazard,
								R.drawable.ic_alert_caution_area_yellow_white,
								threatObj, strDateTime, R.color.yellow_dot);
					} else if (threatObj.m_ThreatQualifier1 == 4) {
						setValues(R.string.Traffic_jam,
								R.drawable.ic_report_traffic_jam_yellow,
								threatObj, strDateTime, R.color.yellow_dot);
					}

					break;

				// Detector alerts: m_ThreatQualifier1 selects the band title. Each case sets
				// radarImg and press from m_c1 the same way; cases 4 and 69 use laser icons, all
				// others radar icons, and unlisted qualifiers fall to the generic live-alert
				// title.
				case 66:
				case 67:
				case 68:
					int radarImg = 0;
					switch (threatObj.m_ThreatQualifier1) {
					case 0:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.x_band_settings, radarImg, threatObj,
								strDateTime, press);
						break;
					case 1:// k band radar Image
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.k_band_settings, radarImg, threatObj,
								strDateTime, press);
						break;
					case 2:
					case 3:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.ka_band_settings, radarImg, threatObj,
								strDateTime, press);
						break;
					case 4:
					case 69:// For Laser
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_laser_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_laser_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.laser_alert, radarImg, threatObj,
								strDateTime, press);

						break;
					case 5:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.pop_alert, radarImg, threatObj,
								strDateTime, press);
						break;
					case 6:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.vg2_alert, radarImg, threatObj,
								strDateTime, press);
						break;
					case 7:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.robot_alert, radarImg, threatObj,
								strDateTime, press);
						break;
					case 8:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.strelka_alert, radarImg, threatObj,
								strDateTime, press);
						break;
					case 9:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.multa_cd_alert, radarImg, threatObj,
								strDateTime, press);
						break;
					case 10:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.multa_ct_alert, radarImg, threatObj,
								strDateTime, press);
						break;
					case 11:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.gatso_alert, radarImg, threatObj,
								strDateTime, press);
						break;
					default:
						if (threatObj.m_c1 == 1) {
							radarImg = R.drawable.ic_alert_radar_red_white;
							press = R.color.Redalert;
						} else {
							radarImg = R.drawable.ic_alert_radar_yellow_white;
							press = R.color.yellow_dot;
						}
						setValues(R.string.live_alerts, radarImg, threatObj,
								strDateTime, press);
						break;
					}
					break;

				// Starts from the yellow pair and switches to red only when m_c1 is 1.
				case 69:
					int laserImg = R.drawable.ic_alert_laser_yellow_white;
					int laserColor = R.color.yellow_dot;
					if (threatObj.m_c1 == 1) {
						laserImg = R.drawable.ic_alert_laser_red_white;
						laserColor = R.color.Redalert;
					}

					setValues(R.string.laser_alert,
							laserImg, threatObj,
							strDateTime, laserColor);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Ensures the user-alert window exists, sets title text and colour, age line and icon, then
	 * wires buttons by ttype: a marker tagged with ttype 3 wires the remove listener, an untagged
	 * marker (ttype 0) wires the vote listeners.
	 */
	private void setValues(int title_id, int drawable_id,
			ThreatObject threatObj, String dateTime, int color) {
		setupUserAlertInfoWindow();
		title.setText(mainApp.getString(title_id));
		title.setTextColor(ContextCompat.getColor(
				CobraApplication.getAppContext(), color));
		// A null dateTime makes the line INVISIBLE, which keeps its space; a non-null one sets
		// bold text without changing visibility.
		if (dateTime != null)
			snippet.setText(spanstring.setBoldSpan(dateTime));
		else
			snippet.setVisibility(View.INVISIBLE);
		markerImg.setImageResource(drawable_id);
		if (ttype != 0) {
			registerremoveclickListners(threatObj);
		} else {
			registerclickListners(threatObj);
		}
	}

	/** Balloon for parking location object **/
	void carFinderDestinationCallout(Marker destinationMarker) {

		// Each parking listener is built once per reset cycle and uses the same drawable for both
		// of its states.
		try {
			setupCarFinderView();
			if (removeBtnListener == null) {
				Logger.d(TAG,
						"Setting remove button listener for finder destination callout");
				removeBtnListener = new OnInfoWindowElemTouchListener(
						btnRemove,
						mapViewActivity.getResources().getDrawable(
								R.drawable.parking_location_button),
						mapViewActivity.getResources().getDrawable(
								R.drawable.parking_location_button)) {
					@Override
					protected void onClickConfirmed(View v, Marker marker) {
						// Hides the info window and removes the parking marker, then reset() so
						// the next tap rebuilds everything.
						marker.hideInfoWindow();

						mapViewActivity.removeCarFinderMarker();
						BalloonCalloutManager.reset();
					}
				};

				removeBtnListener.setMarker(destinationMarker);
				btnRemove.setOnTouchListener(removeBtnListener);
			}

			if (directionBtnListener == null) {
				Logger.d(TAG,
						"Setting remove button listener for finder destination callout");
				directionBtnListener = new OnInfoWindowElemTouchListener(
						btnDirection,
						mapViewActivity.getResources().getDrawable(
								R.drawable.directions_button),
						mapViewActivity.getResources().getDrawable(
								R.drawable.directions_button)) {
					@Override
					protected void onClickConfirmed(View v, Marker marker) {
						marker.hideInfoWindow();
						// Sets the long-press flags so only directions is marked as chosen, then
						// takes the current camera centre, not the marker position, as the
						// long-press point before calling longClickCall.
						LongPressHelper.btnReportLivePoliceClicked.set(false);
						LongPressHelper.btnSetParkingClicked.set(false);
						LongPressHelper.btnDirectionsToHereClicked.set(true);
						MapViewActivity.ltlnLongClick = MapViewActivity.map.getCameraPosition().target;
						mapViewActivity.longClickCall();
						BalloonCalloutManager.reset();
					}

				};
				directionBtnListener.setMarker(destinationMarker);
				btnDirection.setOnTouchListener(directionBtnListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Balloon for setting initial destination/static destination (where user
	 * wants his destination)
	 **/
	public void staticRouteDestinationCallout(Marker destinationMarker) {

		// No try block here, so an exception goes to the caller; when called from
		// setMarkerBackground, that method's catch absorbs it.
		setupRouteDestinationInfoWindow();
		title.setText(RoutingState.mStaticRouteDestinationAddress);

		if (removeBtnListener == null) {
			Logger.d(TAG,
					"Setting remove button listener for route destination callout.");
			removeBtnListener = new OnInfoWindowElemTouchListener(
					btnRemoveBalloon,
					mapViewActivity.getResources().getDrawable(
							R.drawable.transparent_rectangle),
					mapViewActivity.getResources().getDrawable(
							R.drawable.transparent_rectangle)) {
				@Override
				protected void onClickConfirmed(View v, Marker marker) {
					Logger.d(TAG, "onClickConfirmed " + marker.getTitle());
					// Hides the window, turns off the static route with its message, clears it
					// from the map and marks the activity as having no route before reset().
					marker.hideInfoWindow();
					RoutingState.disableStaticRouteWithMessage();
					mapViewActivity.removeStaticRouteFromMap();
					mapViewActivity.routeStatus = MapViewActivity.RouteStatus.NOROUTE;
					BalloonCalloutManager.reset();
				}
			};

			removeBtnListener.setMarker(destinationMarker);
			btnRemoveBalloon.setOnTouchListener(removeBtnListener);
		}
	}

	/***
	 * Registers the vote buttons, which report the threat as real or false
	 * from the device's current GPS location
	 ***/
	private void registerclickListners(final ThreatObject threatObj) {
		try {
			// Vote listeners are created only when the far-away flag is set, and each captures
			// threatObj from the call that created it.
			if (MapViewActivity.newLocationIsFarAway.get() == true) {
				if (realBtnClickListener == null) {
					Logger.d(TAG, "Setting real button listener");
					realBtnClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Reports from the device's current position, used for both coordinate
							// pairs, with its bearing cast to int.
							Location currentLocation = CobraLocationManager
									.getInstance().getCurrentLocation();
							int ReportSubType = 0;
							// Types 64, 999 and 66 to 69 report with code 65, every other type
							// with 80; a real vote passes 1 as the vote value.
							if ((threatObj.m_ThreatType == 64)
									|| (threatObj.m_ThreatType == 999)
									|| (threatObj.m_ThreatType == 66)
									|| (threatObj.m_ThreatType == 67)
									|| (threatObj.m_ThreatType == 68)
									|| (threatObj.m_ThreatType == 69)) {
								TLTServerHelper.getInstance().ThreatVectorReport(
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										65,
										threatObj.m_RecordID,
										1,
										ReportSubType,
										(int) currentLocation.getBearing(),
										1,
										2,
										0.0F,
										0,
										"Android");
							} else {
								TLTServerHelper.getInstance().ThreatVectorReport(
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										80,
										threatObj.m_RecordID,
										1,
										ReportSubType,
										(int) currentLocation.getBearing(),
										1,
										2,
										0.0F,
										0,
										"Android");
							}
							// Closes the window and clears the listeners after the report is sent.
							reset();

						}

					};

					btnReal.setOnClickListener(realBtnClickListener);
				}

				if (falseClickBtnListener == null) {
					Logger.d(TAG, "Setting false button listener");

					// Mirrors the real vote except that it passes 0 for both the vote value and
					// the subtype.
					falseClickBtnListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Location currentLocation = CobraLocationManager
									.getInstance().getCurrentLocation();

							if ((threatObj.m_ThreatType == 64)
									|| (threatObj.m_ThreatType == 999)
									|| (threatObj.m_ThreatType == 69)
									|| (threatObj.m_ThreatType == 66)
									|| (threatObj.m_ThreatType == 67)
									|| (threatObj.m_ThreatType == 68)) {
								TLTServerHelper.getInstance().ThreatVectorReport(
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										65,
										threatObj.m_RecordID,
										0,
										0,
										(int) currentLocation.getBearing(),
										1,
										2,
										0.0F,
										0,
										"Android");
							} else {
								TLTServerHelper.getInstance().ThreatVectorReport(
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										currentLocation.getLatitude(),
										currentLocation.getLongitude(),
										80,
										threatObj.m_RecordID,
										0,
										0,
										(int) currentLocation.getBearing(),
										1,
										2,
										0.0F,
										0,
										"Android");
							}

							reset();
						}

					};
				}
			}
			// Runs whether or not the flag is set; with the flag clear after reset() the static
			// value is null, which removes any click listener on btnFalse, while btnReal is only
			// set when its listener is created.
			btnFalse.setOnClickListener(falseClickBtnListener);
		} catch (Exception e) {
		}
	}

	/***
	 * Registers the button that removes a user marked alert from the local
	 * store and the map
	 ***/
	private void registerremoveclickListners(final ThreatObject threatObj) {

		// As with the vote buttons, the remove listener is only created when the far-away flag is
		// set.
		if (MapViewActivity.newLocationIsFarAway.get() == true) {
			if (removeBtnClickListener == null) {
				Logger.d(TAG, "Setting real button listener");
				removeBtnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Deletes the stored user mark by recordid, then broadcasts an intent
						// carrying ttype, lat, lon and a delete flag of true, and finally calls
						// reset().
						ThreatStoreDBOpenHelper.getInstance()
								.deleteUserMarkedThreatDataToLocalStore(
										recordid);
						Intent userPlacemark = new Intent(
								"com.escort.androidui.model.UserPlacemark");
						userPlacemark.putExtra("type", ttype);
						userPlacemark.putExtra("latitude", lat);
						userPlacemark.putExtra("longitude", lon);
						userPlacemark.putExtra("delete", true);
						CobraApplication.getAppContext().sendBroadcast(
								userPlacemark);
						reset();
					}
				};
				btnremove.setOnClickListener(removeBtnClickListener);
			}
		}

	}
}
