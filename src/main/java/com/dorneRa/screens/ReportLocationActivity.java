/*
 * Shows a menu of report categories (some with a panel of subtypes) that the user taps to send a
 * report for the current position; the screen then closes. initializeControl inflates the layout,
 * colors the threat bar from the latest alert state and wires every row. A category row opens its
 * subtype panel behind a horizontal scale animation. A subtype row, or the traffic jam row, sends
 * TLTServerHelper.ThreatVectorReport with the current location and leaves through onBackPressed.
 * In portrait at most one panel is open beside the rows; in landscape the main content is hidden
 * while a panel shows, and tvCancel's text switches to BACK to mark that state.
 */
package com.dorneRa.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.CobraApplication;
import com.dorneRa.GPS.CobraLocationManager;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.ThreatManager.RadarZoneData;
import com.dorneRa.ThreatManager.TLTServerHelper;
import com.dorneRa.alertDisplayManager.AlertDisplayScreenSelector;
import com.dorneRa.custom.CustomFontTextView;
import com.dorneRa.powerManager.WakeLockManager;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.MemoryCleanup;
import com.dorneRa.utils.Utility;

public class ReportLocationActivity extends Activity {

	/**
	 * Category rows and their three subtype panels (the SubType fields); a panel's visibility is
	 * what the click handlers test to decide whether it is open.
	 */
	LinearLayout llCopSpotted, llStationaryCop, llMovingCop, llPhotoEnforcement, llCopSpottedSubType, llPhotoEnforcementSubType, llcautionAreaSubType;

	/**
	 * Subtype rows inside the panels, plus the traffic jam row; tapping any of them sends a report
	 * and closes the screen.
	 */
	LinearLayout llRedLightCamera, llSpeedCamera, llMobileCamera, llcautionArea, llAccident, llWorkZone, llRoadHazard, llDetour, lltrafficJam;

	/**
	 * Label of the cancel control. Its text is also the only record of whether a landscape subtype
	 * panel is open: BACK while one is, CANCEL otherwise.
	 */
	CustomFontTextView tvCancel;

	/**
	 * Set in onCreate from CobraApplication.getAppContext(). The same object registers and
	 * unregisters the receiver and sets the foreground/background flag.
	 */
	private CobraApplication mainApp = null;

	/**
	 * Closes this screen when the APP_EXIT local broadcast arrives; registered in onCreate and
	 * removed in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// The base call finishes this activity; every report handler also leaves through here
		// after sending.
		super.onBackPressed();

		try {
			// Replaces the default exit animation with a slide-out. An exception from this call is
			// caught and ignored, so the back action still completes.
			overridePendingTransition(R.anim.slide_steady, R.anim.slide_bottom_out);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the landscape screen to the main menu: label back to CANCEL, main content shown, all
	 * three subtype panels hidden. Used by the cancel control in its BACK state and after any
	 * subtype report in landscape.
	 */
	void restoreMainMEnuLandscape() {
		tvCancel.setText(getResources().getString(R.string.Cancel).toUpperCase());
		LinearLayout llContainer = ((LinearLayout) findViewById(R.id.llMainContent));
		// findViewById gives null if the current layout has no llMainContent; the visibility
		// change is then skipped.
		if (llContainer != null)
			llContainer.setVisibility(View.VISIBLE);

		llCopSpottedSubType.setVisibility(View.GONE);
		llPhotoEnforcementSubType.setVisibility(View.GONE);
		llcautionAreaSubType.setVisibility(View.GONE);
	}

	@SuppressLint("NewApi")
	private void initializeControl() {
		// Inflating again replaces the whole view tree, so every field below must be looked up
		// anew. This is why onConfigurationChanged calls the whole method instead of only changing
		// visibility.
		setContentView(R.layout.reportlocation);
		((LinearLayout) findViewById(R.id.llcancel)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In landscape with a panel open the label reads BACK, so the tap only closes the
				// panel; otherwise it leaves the screen. The comparison uses the same uppercase
				// conversion as the code that sets the text, so both sides match.
				if (tvCancel.getText().equals(getResources().getString(R.string.back).toUpperCase())) {
					restoreMainMEnuLandscape();
				} else {
					onBackPressed();
				}
			}
		});

		Button btThreatStateBar = (Button) findViewById(R.id.btThreatStateBar);
		// Colors the bar from three sources: the last radar alert, the last LBA alert and the
		// current radar-zone threat. Green only when all three types are 0. Yellow when there is
		// no radar alert and each of the other two is either absent (type 0) or has its flag
		// (threatage, m_c1) not equal to 1. Red otherwise. Example: radar type 0, LBA type 3 with
		// threatage 2 and zone type 0 gives yellow; the same with threatage 1 gives red.
		if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0
				&& AlertDisplayScreenSelector.getLastActiveLBAAlert().threatType == 0 &&
				RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType == 0) {
			AlertHelper.colorBars(CobraApplication.getAppContext(), btThreatStateBar, R.color.GreenLime);
		} else if (AlertDisplayScreenSelector.getLastActiveRadarAlert().alertType == 0
				&& ((AlertDisplayScreenSelector.getLastActiveLBAAlert().threatType == 0 || AlertDisplayScreenSelector
						.getLastActiveLBAAlert().threatage != 1)
				&& (RadarZoneData.getCurrentRadarZoneThreatObject().m_ThreatType == 0 || RadarZoneData.getCurrentRadarZoneThreatObject().m_c1 != 1))) {
			AlertHelper.colorBars(CobraApplication.getAppContext(), btThreatStateBar, R.color.yellow_dot);
		} else {
			AlertHelper.colorBars(CobraApplication.getAppContext(), btThreatStateBar, R.color.Redalert);
		}

		llCopSpotted = ((LinearLayout) findViewById(R.id.llCopSpotted));

		llStationaryCop = ((LinearLayout) findViewById(R.id.llStationaryCop));
		llMovingCop = ((LinearLayout) findViewById(R.id.llMovingCop));
		llPhotoEnforcement = ((LinearLayout) findViewById(R.id.llPhotoEnforcement));
		llCopSpottedSubType = ((LinearLayout) findViewById(R.id.llCopSpottedSubType));

		llPhotoEnforcementSubType = ((LinearLayout) findViewById(R.id.llPhotoEnforcementSubType));
		llcautionAreaSubType = ((LinearLayout) findViewById(R.id.llcautionAreaSubType));
		llRedLightCamera = ((LinearLayout) findViewById(R.id.llRedLightCamera));
		llSpeedCamera = ((LinearLayout) findViewById(R.id.llSpeedCamera));
		llMobileCamera = ((LinearLayout) findViewById(R.id.llMobileCamera));
		llcautionArea = ((LinearLayout) findViewById(R.id.llcautionArea));

		llAccident = ((LinearLayout) findViewById(R.id.llAccident));

		llWorkZone = ((LinearLayout) findViewById(R.id.llWorkZone));
		llRoadHazard = ((LinearLayout) findViewById(R.id.llRoadHazard));
		llDetour = ((LinearLayout) findViewById(R.id.llDetour));
		lltrafficJam = ((LinearLayout) findViewById(R.id.lltrafficJam));
		tvCancel = ((CustomFontTextView) findViewById(R.id.tvCancel));
		// Starts in the CANCEL state, so a layout rebuilt after rotation forgets any open
		// landscape panel.
		tvCancel.setText(getResources().getString(R.string.Cancel).toUpperCase());

		// Cop category row: opens its subtype panel, and does nothing if that panel is already
		// shown.
		llCopSpotted.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (llCopSpottedSubType.getVisibility() == View.GONE) {
					// The first animator squeezes the row to zero width. The visibility swap
					// happens in its end callback, while the row is collapsed. The second
					// animator, started at the end, scales the same row back to full width.
					ObjectAnimator oaCopSpotted = ObjectAnimator.ofFloat(llCopSpotted, "scaleX", 1F, 0F);
					final ObjectAnimator oaSubCopSpotted = ObjectAnimator.ofFloat(llCopSpotted, "scaleX", 0F, 1F);
					oaCopSpotted.setInterpolator(new DecelerateInterpolator());
					oaSubCopSpotted.setInterpolator(new AccelerateDecelerateInterpolator());
					oaCopSpotted.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// Orientation is read when the animation ends, not when the row is
							// tapped. In portrait the panel replaces its row in place, and any
							// other open panel is closed and its row restored, so only one panel
							// stays open.
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								llCopSpottedSubType.setVisibility(View.VISIBLE);
								llCopSpotted.setVisibility(View.GONE);
								if (llPhotoEnforcementSubType.getVisibility() == View.VISIBLE) {
									llPhotoEnforcementSubType.setVisibility(View.GONE);
									llPhotoEnforcement.setVisibility(View.VISIBLE);
								}
								if (llcautionAreaSubType.getVisibility() == View.VISIBLE) {
									llcautionAreaSubType.setVisibility(View.GONE);
									llcautionArea.setVisibility(View.VISIBLE);
								}
							} else {
								// Landscape: the label becomes BACK (read later by the cancel
								// handler), the main content is hidden and only this panel is
								// shown.
								tvCancel.setText(getResources().getString(R.string.back).toUpperCase());
								LinearLayout llContainer = ((LinearLayout) findViewById(R.id.llMainContent));
								if (llContainer != null)
									llContainer.setVisibility(View.GONE);
								llCopSpottedSubType.setVisibility(View.VISIBLE);
								llPhotoEnforcementSubType.setVisibility(View.GONE);
								llcautionAreaSubType.setVisibility(View.GONE);
							}
							// In portrait the row has just been set GONE, so this only restores
							// its scale to 1 for the next time it is shown.
							oaSubCopSpotted.start();
						}
					});
					oaCopSpotted.start();
				}
			}
		});

		// Subtype row: closes the panel, sends the report, then leaves the screen. Every subtype
		// row below follows the same pattern, differing only in the panel animated and the two
		// report codes.
		llStationaryCop.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Both animators target the panel, not this row. The panel shrinks to zero width,
				// and the grow animator is started at the end just before the screen closes.
				ObjectAnimator oaCopSpottedSubType = ObjectAnimator.ofFloat(llCopSpottedSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oaCopSpotted = ObjectAnimator.ofFloat(llCopSpottedSubType, "scaleX", 0F, 1F);
				oaCopSpottedSubType.setInterpolator(new DecelerateInterpolator());
				oaCopSpotted.setInterpolator(new AccelerateDecelerateInterpolator());
				oaCopSpottedSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Puts the menu back to its closed state for the current orientation
						// before leaving; in landscape that includes resetting the label to
						// CANCEL.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llCopSpottedSubType.setVisibility(View.GONE);
							llCopSpotted.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}
						// When no current location is available nothing is sent, but the screen
						// still closes.
						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							// The position is passed as both coordinate pairs, and the bearing is
							// truncated to whole degrees by the int cast (271.8 becomes 271).
							// Across the report rows only the sixth and seventh arguments differ:
							// here 1, 1; moving 1, 2; the camera rows 2, 1 / 2, 2 / 2, 3; traffic
							// jam 4, 0; the caution rows 5 to 8 with 0.
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 1, 1, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oaCopSpotted.start();
						// Runs in the animation end callback, so the screen closes only after the
						// shrink animation has finished.
						onBackPressed();
					}
				});
				oaCopSpottedSubType.start();
			}
		});

		// Same flow as the stationary row, with its own report codes.
		llMovingCop.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oaCopSpottedSubType = ObjectAnimator.ofFloat(llCopSpottedSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oaCopSpotted = ObjectAnimator.ofFloat(llCopSpottedSubType, "scaleX", 0F, 1F);
				oaCopSpottedSubType.setInterpolator(new DecelerateInterpolator());
				oaCopSpotted.setInterpolator(new AccelerateDecelerateInterpolator());
				oaCopSpottedSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llCopSpottedSubType.setVisibility(View.GONE);
							llCopSpotted.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}

						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 1, 2, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oaCopSpotted.start();
						onBackPressed();
					}
				});
				oaCopSpottedSubType.start();
			}
		});

		// Photo enforcement category row: same open logic as the cop category, applied to its own
		// panel.
		llPhotoEnforcement.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (llPhotoEnforcementSubType.getVisibility() == View.GONE) {
					ObjectAnimator oaCopSpotted = ObjectAnimator.ofFloat(llPhotoEnforcement, "scaleX", 1F, 0F);
					final ObjectAnimator oaSubCopSpotted = ObjectAnimator.ofFloat(llPhotoEnforcement, "scaleX", 0F, 1F);
					oaCopSpotted.setInterpolator(new DecelerateInterpolator());
					oaSubCopSpotted.setInterpolator(new AccelerateDecelerateInterpolator());
					oaCopSpotted.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// Portrait: shows this panel in place of its row and closes the cop or
							// caution panel if either is open.
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								llPhotoEnforcementSubType.setVisibility(View.VISIBLE);
								llPhotoEnforcement.setVisibility(View.GONE);
								if (llCopSpottedSubType.getVisibility() == View.VISIBLE) {
									llCopSpottedSubType.setVisibility(View.GONE);
									llCopSpotted.setVisibility(View.VISIBLE);
								}
								if (llcautionAreaSubType.getVisibility() == View.VISIBLE) {
									llcautionAreaSubType.setVisibility(View.GONE);
									llcautionArea.setVisibility(View.VISIBLE);
								}
							} else {
								// Landscape: hides the main content and leaves only this panel
								// visible, with the label set to BACK.
								tvCancel.setText(getResources().getString(R.string.back).toUpperCase());
								LinearLayout llContainer = ((LinearLayout) findViewById(R.id.llMainContent));
								if (llContainer != null)
									llContainer.setVisibility(View.GONE);
								llCopSpottedSubType.setVisibility(View.GONE);
								llPhotoEnforcementSubType.setVisibility(View.VISIBLE);
								llcautionAreaSubType.setVisibility(View.GONE);
							}
							oaSubCopSpotted.start();
						}
					});
					oaCopSpotted.start();
				}
			}
		});

		// Camera subtype rows: each closes the photo enforcement panel, sends its report and
		// leaves.
		llRedLightCamera.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oaPhotoEnforcementSubType = ObjectAnimator.ofFloat(llPhotoEnforcementSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oaPhotoEnforcement = ObjectAnimator.ofFloat(llPhotoEnforcementSubType, "scaleX", 0F, 1F);
				oaPhotoEnforcementSubType.setInterpolator(new DecelerateInterpolator());
				oaPhotoEnforcement.setInterpolator(new AccelerateDecelerateInterpolator());
				oaPhotoEnforcementSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llPhotoEnforcementSubType.setVisibility(View.GONE);
							llPhotoEnforcement.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}
						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 2, 1, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oaPhotoEnforcement.start();
						onBackPressed();
					}
				});
				oaPhotoEnforcementSubType.start();
			}
		});

		llSpeedCamera.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oaPhotoEnforcementSubType = ObjectAnimator.ofFloat(llPhotoEnforcementSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oaPhotoEnforcement = ObjectAnimator.ofFloat(llPhotoEnforcementSubType, "scaleX", 0F, 1F);
				oaPhotoEnforcementSubType.setInterpolator(new DecelerateInterpolator());
				oaPhotoEnforcement.setInterpolator(new AccelerateDecelerateInterpolator());
				oaPhotoEnforcementSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llPhotoEnforcementSubType.setVisibility(View.GONE);
							llPhotoEnforcement.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}

						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 2, 2, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oaPhotoEnforcement.start();
						onBackPressed();
					}
				});
				oaPhotoEnforcementSubType.start();
			}
		});

		llMobileCamera.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oaPhotoEnforcementSubType = ObjectAnimator.ofFloat(llPhotoEnforcementSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oaPhotoEnforcement = ObjectAnimator.ofFloat(llPhotoEnforcementSubType, "scaleX", 0F, 1F);
				oaPhotoEnforcementSubType.setInterpolator(new DecelerateInterpolator());
				oaPhotoEnforcement.setInterpolator(new AccelerateDecelerateInterpolator());
				oaPhotoEnforcementSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llPhotoEnforcementSubType.setVisibility(View.GONE);
							llPhotoEnforcement.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}

						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 2, 3, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oaPhotoEnforcement.start();
						onBackPressed();
					}
				});
				oaPhotoEnforcementSubType.start();
			}
		});

		// Caution category row: opens the caution panel under the same rules as the other two
		// category rows.
		llcautionArea.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {

				// Acts only when the caution panel is GONE, so taps while it is open do nothing.
				if (llcautionAreaSubType.getVisibility() == View.GONE) {
					ObjectAnimator oacautionArea = ObjectAnimator.ofFloat(llcautionArea, "scaleX", 1F, 0F);
					final ObjectAnimator oacautionAreaSubType = ObjectAnimator.ofFloat(llcautionArea, "scaleX", 0F, 1F);
					oacautionArea.setInterpolator(new DecelerateInterpolator());
					oacautionAreaSubType.setInterpolator(new AccelerateDecelerateInterpolator());
					oacautionArea.addListener(new AnimatorListenerAdapter() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								llcautionAreaSubType.setVisibility(View.VISIBLE);
								llcautionArea.setVisibility(View.GONE);
								if (llCopSpottedSubType.getVisibility() == View.VISIBLE) {
									llCopSpottedSubType.setVisibility(View.GONE);
									llCopSpotted.setVisibility(View.VISIBLE);
								}
								if (llPhotoEnforcementSubType.getVisibility() == View.VISIBLE) {
									llPhotoEnforcementSubType.setVisibility(View.GONE);
									llPhotoEnforcement.setVisibility(View.VISIBLE);
								}
							} else {
								tvCancel.setText(getResources().getString(R.string.back).toUpperCase());
								LinearLayout llContainer = ((LinearLayout) findViewById(R.id.llMainContent));
								if (llContainer != null)
									llContainer.setVisibility(View.GONE);
								llCopSpottedSubType.setVisibility(View.GONE);
								llPhotoEnforcementSubType.setVisibility(View.GONE);
								llcautionAreaSubType.setVisibility(View.VISIBLE);
							}
							oacautionAreaSubType.start();
						}
					});
					oacautionArea.start();
				}
			}
		});

		// Caution subtype rows: accident, work zone, road hazard and detour differ only in the
		// sixth report argument, 5 to 8.
		llAccident.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oacautionAreaSubType = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oacautionArea = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 0F, 1F);
				oacautionAreaSubType.setInterpolator(new DecelerateInterpolator());
				oacautionArea.setInterpolator(new AccelerateDecelerateInterpolator());
				oacautionAreaSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llcautionAreaSubType.setVisibility(View.GONE);
							llcautionArea.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}

						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 5, 0, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oacautionArea.start();
						onBackPressed();
					}
				});
				oacautionAreaSubType.start();
			}
		});

		llWorkZone.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oacautionAreaSubType = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oacautionArea = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 0F, 1F);
				oacautionAreaSubType.setInterpolator(new DecelerateInterpolator());
				oacautionArea.setInterpolator(new AccelerateDecelerateInterpolator());
				oacautionAreaSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llcautionAreaSubType.setVisibility(View.GONE);
							llcautionArea.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}

						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 6, 0, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oacautionArea.start();
						onBackPressed();
					}
				});
				oacautionAreaSubType.start();
			}
		});

		llRoadHazard.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oacautionAreaSubType = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oacautionArea = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 0F, 1F);
				oacautionAreaSubType.setInterpolator(new DecelerateInterpolator());
				oacautionArea.setInterpolator(new AccelerateDecelerateInterpolator());
				oacautionAreaSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							llcautionAreaSubType.setVisibility(View.GONE);
							llcautionArea.setVisibility(View.VISIBLE);
						} else {
							restoreMainMEnuLandscape();
						}

						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 7, 0, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oacautionArea.start();
						onBackPressed();
					}
				});
				oacautionAreaSubType.start();
			}
		});
		llDetour.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				ObjectAnimator oacautionAreaSubType = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 1F, 0F);
				final ObjectAnimator oacautionArea = ObjectAnimator.ofFloat(llcautionAreaSubType, "scaleX", 0F, 1F);
				oacautionAreaSubType.setInterpolator(new DecelerateInterpolator());
				oacautionArea.setInterpolator(new AccelerateDecelerateInterpolator());
				oacautionAreaSubType.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

							llcautionAreaSubType.setVisibility(View.GONE);
							llcautionArea.setVisibility(View.VISIBLE);

						} else {
							restoreMainMEnuLandscape();
						}

						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 8, 0, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oacautionArea.start();
						onBackPressed();
					}
				});
				oacautionAreaSubType.start();
			}
		});
		// The traffic jam row has no subtype panel and no open check: each tap animates the row
		// itself and sends at once.
		lltrafficJam.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ObjectAnimator oalltrafficJam = ObjectAnimator.ofFloat(lltrafficJam, "scaleX", 1F, 0F);
				final ObjectAnimator oaSublltrafficJam = ObjectAnimator.ofFloat(lltrafficJam, "scaleX", 0F, 1F);
				oalltrafficJam.setInterpolator(new DecelerateInterpolator());
				oaSublltrafficJam.setInterpolator(new AccelerateDecelerateInterpolator());
				oalltrafficJam.addListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Portrait only: closes any open panel and restores its row. In landscape
						// nothing is reset before leaving.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							if (llCopSpottedSubType.getVisibility() == View.VISIBLE) {
								llCopSpottedSubType.setVisibility(View.GONE);
								llCopSpotted.setVisibility(View.VISIBLE);
							}
							if (llPhotoEnforcementSubType.getVisibility() == View.VISIBLE) {
								llPhotoEnforcementSubType.setVisibility(View.GONE);
								llPhotoEnforcement.setVisibility(View.VISIBLE);
							}
							if (llcautionAreaSubType.getVisibility() == View.VISIBLE) {
								llcautionAreaSubType.setVisibility(View.GONE);
								llcautionArea.setVisibility(View.VISIBLE);
							}
						}
						Location cl = (CobraLocationManager.getInstance().getCurrentLocation());

						if (cl != null) {
							TLTServerHelper.getInstance().ThreatVectorReport(cl.getLatitude(), cl.getLongitude(), cl.getLatitude(), cl.getLongitude(),
									64, 4, 0, 0, (int) cl.getBearing(), 1, 2, 0.0F, 0, "Android");
						}
						oaSublltrafficJam.start();

						// Leaves right after starting the grow animator, as the other report rows
						// do.
						onBackPressed();
					}
				});
				oalltrafficJam.start();
			}
		});

	}

	/**
	 * Rebuilds the screen for the new configuration. MemoryCleanup.unbinreferences runs on the old
	 * root view, then initializeControl inflates the layout again, rewires every listener and
	 * recolors the threat bar. Any open panel and the BACK state are lost.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MemoryCleanup.unbinreferences(this, R.id.reportLocationRootView);
		initializeControl();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The factory sees every view tag before creation, and each inflated Button gets this
		// typeface. It must be installed before initializeControl's setContentView, so it is set
		// first. A LayoutInflater accepts a factory only once, and a null result from onCreateView
		// leaves the view to the default inflater.
		final Typeface font = TypefaceManager.typeface_roboto_regular(this);
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View v = Utility.tryInflate(name, context, attrs);
				if (v instanceof Button) {
					Button tv = (Button) v;
					tv.setTypeface(font);
				}
				return v;
			}
		});

		super.onCreate(savedInstanceState);
		mainApp = (CobraApplication) CobraApplication.getAppContext();
		initializeControl();
		// Only APP_EXIT is listened for. The receiver is registered with the LocalBroadcastManager
		// of mainApp, the same instance onDestroy unregisters from.
		IntentFilter mIntentFilter = new IntentFilter(ConstantCodes.CobraInternalMessages.APP_EXIT.name());
		LocalBroadcastManager.getInstance(mainApp).registerReceiver(mReceiver, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters through the same mainApp used in onCreate. The old view tree then goes
		// through the same cleanup as on rotation, and a garbage collection is requested.
		LocalBroadcastManager.getInstance(mainApp).unregisterReceiver(mReceiver);
		MemoryCleanup.unbinreferences(this, R.id.reportLocationRootView);
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped when mainApp is null. While paused, the auto-lock disable is removed and the
		// application is marked as in background.
		if (mainApp != null) {
			WakeLockManager.getInstance().unRegisterDisableAutoLock();
			mainApp.setAppInBackground();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mainApp != null) {
			// Mirror of onPause: while this screen is in front, the auto-lock disable is
			// registered and the app is marked as in foreground, so the two calls stay paired
			// across pause and resume.
			WakeLockManager.getInstance().registerDisableAutoLock();
			mainApp.setAppInForeground();
		}
	}

	/**
	 * onStart and onStop only defer to the base class.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
