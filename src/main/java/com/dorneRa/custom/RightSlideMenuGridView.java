/*
 * Builds and tears down a right-hand quick-settings panel over the current activity. show() finds
 * the window's content view, moves it into a FrameLayout if it has no such parent, inflates the
 * menu layout into that frame below the status bar, and wires up the grid items and the overlay;
 * hide() removes the menu and clears the content margins. init(), or the three-argument
 * constructor, must run before show or hide, because both rely on act and on the animations built
 * by initAnimations. Grid clicks write detector settings to the persistent store, send packets
 * through the Bluetooth manager, post local broadcasts or toggle map traffic, and most of them
 * close the menu afterwards. Whether the menu is open, and the measured status bar height, survive
 * a state save through a Bundle.
 */
package com.dorneRa.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorneRa.AudioManager.AlertAudioManager;
import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.bluetooth.BTManager;
import com.dorneRa.bluetooth.CommunicationProtocol;
import com.dorneRa.bluetooth.protocol.PacketProcessing;
import com.dorneRa.detector.DetectorData;
import com.dorneRa.map.MapViewActivity;
import com.dorneRa.ps.DetailedCityModeHelper;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.ConstantCodes;
import com.dorneRa.utils.Logger;

/**
 * Slide-in menu that shifts the activity's content view left and overlays a grid of quick settings
 * on the right. The menuSize field is static; the parent, content and menu fields belong to each
 * instance, so showing twice without hiding adds a second menu view to the same parent.
 */
public class RightSlideMenuGridView extends LinearLayout
{
    private static final String TAG = "RightSlideMenuGridView";

	/**
	 * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both sides must use
	 * the same strings, or a restore reads the defaults (false and 0) instead of the saved values.
	 */
	private static final String KEY_MENUSHOWN = "menuWasShown";
	private static final String KEY_SUPERSTATE = "superState";
	private static final String KEY_STATUSBARHEIGHT = "statusBarHeight";

    /**
     * FrameLayout that holds both content and menu. show() sets it either to the content's
     * existing parent or to a new FrameLayout put in its place. hide() calls removeView on it
     * without a null check, so calling hide before any show throws NullPointerException.
     */
    private FrameLayout parent;
	/**
	 * Root of the activity's content: the parent of android.R.id.content when that parent is a
	 * LinearLayout, otherwise the content FrameLayout itself.
	 */
	private ViewGroup content;

	/**
	 * Root of the inflated rightslidemenu layout; each show() call replaces it with a fresh
	 * inflation.
	 */
	private View menu;
    /**
     * Slide distance in pixels: 380dp in landscape and 250dp otherwise, scaled by display density
     * and truncated to int. For example, density 2.0 in portrait gives 500 px.
     */
    private static int menuSize;

	/**
	 * The content animations move between x offset 0 and -menuSize; fillAfter keeps the content
	 * drawn at its end position after each animation finishes.
	 */
	private TranslateAnimation slideParentLeftAnim;
	private TranslateAnimation slideParentRightAnim;

	/**
	 * The menu animations move between +menuSize and 0, so the panel enters from the right edge
	 * over the same distance the content leaves by.
	 */
	private TranslateAnimation slideGridLeftAnim;
	private TranslateAnimation slideGridRightAnim;

    /**
     * Set to true at the end of show and to false at the end of hide; onSaveInstanceState saves it
     * so a restore can reopen the menu.
     */
    public boolean menuIsShown = false;

	private SlideMenuInterface.OnSlideMenuItemClickListener callback;

	private Activity act;

	private Typeface font;

	/**
	 * Written into the tvIradConnectState text view each time show runs, so it must be set before
	 * show for the change to appear.
	 */
	private CharSequence headerText;

	/**
	 * Applied to the menu_header image view each time show runs.
	 */
	private Drawable headerImage;

	/**
	 * The value -1 means not yet measured. getStatusbarHeight fills it once, and show uses it as
	 * the menu's top margin so the panel starts below the status bar. A value restored from saved
	 * state also skips the measurement.
	 */
	private int statusHeight = -1;



	/**
	 * The two layout-style constructors leave act and the animations unset, so init must be called
	 * before show or hide.
	 */
	public RightSlideMenuGridView(Context context)
    {
		super(context);
	}

	public RightSlideMenuGridView(Context context, AttributeSet attrs)
    {
		super(context, attrs);
    }

	/**
	 * Runs init straight away, so show and hide can be called as soon as this constructor returns.
	 */
	public RightSlideMenuGridView(Activity activity, SlideMenuInterface.OnSlideMenuItemClickListener callback, int animationDuration)
    {
		super(activity);
		init(activity, callback, animationDuration);
    }


	/**
	 * Recomputes menuSize from the current orientation and rebuilds all four animations from it,
	 * so calling this after a rotation picks up the new width. The closing animations last 1.5
	 * times the opening duration: with 300 ms, opening takes 300 ms and closing 450 ms. Integer
	 * division applies, so 301 ms gives 451 ms.
	 */
	public void initAnimations(Activity act, int animationDuration)
	{

        if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            menuSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380,
                    act.getResources().getDisplayMetrics());
        }
        else
            menuSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                    act.getResources().getDisplayMetrics());
        Logger.i(TAG,"MenuSize:" + Integer.toString(menuSize));

		slideParentLeftAnim = new TranslateAnimation(0, -menuSize, 0, 0);
        slideParentLeftAnim.setDuration(animationDuration);
        slideParentLeftAnim.setFillAfter(true);


		slideGridLeftAnim = new TranslateAnimation(menuSize, 0, 0, 0);
		slideGridLeftAnim.setDuration(animationDuration);
		slideGridLeftAnim.setFillAfter(true);
		
		slideParentRightAnim = new TranslateAnimation(-menuSize, 0, 0, 0);
        slideParentRightAnim.setDuration(animationDuration * 3 / 2);
        slideParentRightAnim.setFillAfter(true);

		slideGridRightAnim = new TranslateAnimation(0, menuSize, 0, 0);
		slideGridRightAnim.setDuration(animationDuration * 3 / 2);
		slideGridRightAnim.setFillAfter(true);
	}

	/**
	 * Stores the activity and the listener, then builds the animations. Every later show and hide
	 * reads act, so act must not be null here.
	 */
	public void init(Activity act, SlideMenuInterface.OnSlideMenuItemClickListener callback, int animationDuration)
    {
		this.act = act;
		this.callback = callback;
		initAnimations(act, animationDuration);
    }



	public void setHeaderImage(Drawable img)
    {
		headerImage = img;
	}

	public CharSequence getHeaderText()
    {
		return headerText;
	}

	public void setHeaderText(CharSequence txt)
    {
		headerText = txt;
	}

	public void setFont(Typeface font)
    {
		this.font = font;
	}
	
	/**
	 * Opens the menu with no animation, using whatever animations and menuSize are already built.
	 */
	public void setAsShown()
    {
		show(false);
	}





	/**
	 * Order matters here. The status bar height must be known before the menu's top margin is set,
	 * and content must sit inside a FrameLayout before the menu is added next to it.
	 */
	private void show(boolean animate)
    {
		try
        {
			// The reflective call finds getSupportActionBar only on activities that declare it; a
			// missing method or a null action bar throws and lands in the catch. The status bar
			// height is measured on both paths.
			act.getClass().getMethod("getSupportActionBar").invoke(act).toString();
			getStatusbarHeight();
		}
        catch(Exception e)
        {
			getStatusbarHeight();
		}

        try
        {
            // The parent of android.R.id.content is used when it is a LinearLayout. Any other
            // parent type throws ClassCastException, and the content frame itself is used instead.
            content = (LinearLayout) act.findViewById(android.R.id.content).getParent();
        }
        catch(ClassCastException e)
        {
            content = (FrameLayout) act.findViewById(android.R.id.content);
        }

        // Every SurfaceView under content gets a transparent background before the menu is laid
        // over it.
        setMapTransparent(content);


        // Full-size params with right gravity and zero margins replace content's layout params.
        // They must be FrameLayout.LayoutParams, because hide later casts content's params back to
        // that type.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        params.setMargins(0, 0, 0, 0);
        content.setLayoutParams(params);

        // Content slides left by menuSize, and fillAfter keeps it there while the menu is open;
        // only its drawn position moves, not its layout bounds.
        if(animate)
            content.startAnimation(slideParentLeftAnim);

        try
        {
            // When content's parent is not a FrameLayout, a new FrameLayout is added at index 0 of
            // the LinearLayout and content is moved into it, so content and menu can overlap in
            // one frame.
            parent = (FrameLayout) content.getParent();
        }
        catch(ClassCastException e)
        {
            LinearLayout view = (LinearLayout) content.getParent();
            parent = new FrameLayout(act);
            view.addView(parent, 0);
            view.removeView(content);
            parent.addView(content);
        }



        // Inflated with a null root, so the layout params are set explicitly just below.
        menu = ((LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rightslidemenu, null);

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        // A top margin of statusHeight pixels keeps the panel under the status bar. If measurement
        // never succeeded, statusHeight is still -1 at this point.
        contentParams.setMargins(0, statusHeight, 0, 0);

        menu.setLayoutParams(contentParams);
        // Added after content, so the menu is drawn on top of it inside the frame.
        parent.addView(menu);

        try
        {
            // The view is looked up through the activity, which finds it because the menu is now
            // attached to the window. A missing header view throws and the exception is ignored.
            ImageView img = (ImageView) act.findViewById(R.id.menu_header);

            img.setImageDrawable(headerImage);

        }
        catch(Exception e)
        {
            // nothing to display
        }
        try
        {
            TextView txt = (TextView) act.findViewById(R.id.tvIradConnectState);


            // The header text colour shows connection state: light coral when no device is
            // connected, light blue when one is.
            if(!BTData.isDeviceConnected())
                txt.setTextColor( ContextCompat.getColor(CobraApplication.currentContext, R.color.LightCoral));
            else
                txt.setTextColor( ContextCompat.getColor(CobraApplication.currentContext, R.color.LightBlue));

            txt.setText(headerText);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The grid lookup has no guard, so a layout without menu_gridview makes show throw
        // NullPointerException.
        GridView grid = (GridView) act.findViewById(R.id.menu_gridview);
        grid.setAdapter(new RightSlideMenuGridAdapter(CobraApplication.getAppContext()));
        // Item positions map to fixed actions: 0 cycles sensitivity or city/highway mode, 1 asks
        // for an address search, 2 toggles traffic, 4 toggles car finder and 5 toggles quiet mode.
        // Position 3 and any other position do nothing and leave the menu open.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int pos, long id)
            {
                final Context ct = CobraApplication.getAppContext();

                switch(pos)
                {
                    // Mode cycling needs a connected device; without one only a toast is shown,
                    // but the menu still closes at the end of this case.
                    case 0: //Toggle between sensitivity modes
                        Button btn = (Button) v.findViewById(R.id.toolscityhwy);
                        if(!BTData.isDeviceConnected())
                        {
                            Toast.makeText(ct, ct.getString(R.string.no_dev), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // The first two model checks lead to empty blocks, so only other
                            // models reach the cycling logic below.
                            if(DetectorData.isCDRModel())
                            {

                            }
                            else if(DetectorData.isCBRadioModel())
                            {
                            }
                            else
                            {
                                //toggle the state of the button
                                if(DetectorData.isStrictiRAD())
                                {
                                    // The stored value drives a cycle: 109 goes to 120, 120 goes
                                    // to 104, 104 goes to auto, and 72, 67 or 77 go back to 109.
                                    // Each fixed-value step sends the value to the detector,
                                    // stores it and records it as the last city mode. A voice clip
                                    // plays only when the voice mode setting equals the phone
                                    // option. Any other stored value changes nothing.
                                    int sensitivity = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                                    if(sensitivity == 109)
                                    {
                                        btn.setText(ct.getResources().getString(R.string.medium));
                                        byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 120);
                                        BTManager.getInstance().write(packet);
                                        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 120);
                                        // Recording the last selected city mode lets the
                                        // non-strict branch below send this value again when it
                                        // returns to city.
                                        DetailedCityModeHelper.setLastSelectedCityMode(120);
                                        //play the sound
                                        if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
                                        {
                                            AlertAudioManager.playSound(1, R.raw.medium_sensitivity, -1);
                                        }
                                    }
                                    else if(sensitivity == 120 ||
                                            sensitivity == 120)
                                    {
                                        byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104);
                                        BTManager.getInstance().write(packet);
                                        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);
                                        if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
                                        {
                                            AlertAudioManager.playSound(1, R.raw.high_sensitivity, -1);
                                        }
                                        //set the last pressed mode
                                        DetailedCityModeHelper.setLastSelectedCityMode(104);
                                    }
                                    else if(sensitivity == 104)
                                    {
                                        //set the auto mode
                                        int mode = DetailedCityModeHelper.setSensitivityAuto(false);
                                        //set the button appropriately
                                        if(mode == 1)
                                        {
                                            // setSensitivityAuto returns the mode it chose; 1
                                            // selects the city background and every other value
                                            // the highway background.
                                            btn.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                        }
                                        else
                                            btn.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
                                        btn.setText(ct.getResources().getString(R.string.voice_auto));
                                        //play the sound.
                                        if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
                                        {
                                            AlertAudioManager.playSound(1, R.raw.auto, -1);
                                        }
                                    }
                                    else if(sensitivity == 72 || sensitivity == 67 || sensitivity == 77)
                                    {
                                        byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 109);
                                        BTManager.getInstance().write(packet);
                                        btn.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                        btn.setText(ct.getResources().getString(R.string.low));
                                        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 109);
                                        DetailedCityModeHelper.setLastSelectedCityMode(109);
                                        if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
                                        {
                                            AlertAudioManager.playSound(1, R.raw.low_sensitivity, -1);
                                        }
                                    }
                                }
                                else //not iRd
                                {

                                    //toggle the state of the button. See the last set value & light up city or highway accordingly.
                                    int curMode = PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());

                                    // Non-strict models switch between highway (104) and city.
                                    // From 104 they go to auto or city, from 72 or 67 they go to
                                    // city, and from any other stored value they go to 104.
                                    if(curMode == 104)
                                    {
                                        //if detector has auto mode, set the auto mode
                                        if(DetectorData.isStrict9200Model() && !DetectorData.isStrictiRAD())
                                        {
                                            // Auto mode applies only to models that pass the 9200
                                            // check and fail the strict check. A result of 1 from
                                            // setAutoCityHW shows the city background.
                                            int mode = DetailedCityModeHelper.setAutoCityHW();
                                            //set the button appropriately
                                            if(mode == 1)
                                            {
                                                btn.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity));
                                            }
                                            else
                                                btn.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
                                            btn.setText(ct.getResources().getString(R.string.voice_auto));
                                        }
                                        else
                                        {
                                            //check the model & set the relevant city mode
                                            if(DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_900_IDENTIFIER) || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_950_IDENTIFIER) || DetectorData.getModelNum().contains(ConstantCodes.I_RADAR_7800_BT_IDENTIFIER))
                                            {
                                                // Models whose number contains one of the three
                                                // listed identifiers pass false to setCityMode; all
                                                // others pass true.
                                                DetailedCityModeHelper.setCityMode(false);
                                            }
                                            else
                                            {
                                                //otherwise set it to city
                                                DetailedCityModeHelper.setCityMode(true);
                                                DetailedCityModeHelper.setCityMode(true);
                                            }
                                            //play the sound.
                                            if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
                                            {
                                                PersistentStoreHelper.getDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name());
                                                AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                                            }
                                            //check the last set city mode & send that
                                            int lastMode = DetailedCityModeHelper.getLastSelectedCityMode();
                                            // A last mode equal to the UNKNOWN_OR_NEVER_SET
                                            // ordinal falls back to 120 before it is sent. For
                                            // example, on first use the detector receives 120 and
                                            // the store records 120.
                                            if(lastMode == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal())
                                                lastMode = 120;
                                            //construct the packet now
                                            byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), lastMode);
                                            //send the packet
                                            BTManager.getInstance().write(packet);
                                            btn.setBackgroundDrawable((CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity)));
                                            btn.setText(ct.getResources().getString(R.string.city));
                                            // Storing lastMode decides where the next tap goes.
                                            // For example, a stored 120 is neither 104 nor 72 or
                                            // 67, so the next tap takes the highway branch.
                                            PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), lastMode);
                                        }
                                    }
                                    else if(curMode == 72 || curMode == 67) //set it to city mode
                                    {
                                        // The same move to city as above, without the auto or
                                        // model checks. The clip depends on the resumed value: 120
                                        // plays the city clip, 109 plays the city-max clip, and
                                        // any other value plays nothing.
                                        DetailedCityModeHelper.setCityMode(false);
                                        int lastMode = DetailedCityModeHelper.getLastSelectedCityMode();
                                        if(lastMode == ConstantCodes.LastSelectedCityMode.UNKNOWN_OR_NEVER_SET.ordinal())
                                            lastMode = 120;
                                        //construct the packet now
                                        byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), lastMode);
                                        //send the packet
                                        BTManager.getInstance().write(packet);
                                        btn.setBackgroundDrawable((CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolscity)));
                                        btn.setText(ct.getResources().getString(R.string.city));
                                        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), lastMode);
                                        //play the sound.
                                        if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
                                        {
                                            if(lastMode == 120)
                                                AlertAudioManager.playSound(1, R.raw.voice_city, -1);
                                            else if(lastMode == 109)
                                                AlertAudioManager.playSound(1, R.raw.voice_city_max, -1);

                                        }
                                    }
                                    else //set it to highway mode
                                    {
                                        // Any stored value other than 104, 72 or 67 ends up here,
                                        // including the city values written by the branches above,
                                        // so repeated taps alternate between city and highway.
                                        byte[] packet = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.getSetting(), 104);
                                        BTManager.getInstance().write(packet);
                                        btn.setBackgroundDrawable(CobraApplication.getAppContext().getResources().getDrawable(R.drawable.toolshwy));
                                        btn.setText(ct.getResources().getString(R.string.highway));
                                        if(PersistentStoreHelper.getVoiceModeSetting().equalsIgnoreCase(CobraApplication.getAppContext().getString(R.string.voice_phone)))
                                        {
                                            AlertAudioManager.playSound(1, R.raw.voice_highway, -1);
                                        }
                                        PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_CITY_MODE.name(), 104);
                                    }
                                }
                            }
                        }
                        // Reached on every case-0 path, including the disconnected case and the
                        // two empty model branches.
                        hide(true);
                        break;
                    case 1: //Search Address
                        // The search itself does not run here; a local broadcast whose action is
                        // the START_ADDRESS_SEARCH constant name asks a registered receiver to
                        // start it.
                        Intent intent = new Intent(ConstantCodes.CobraInternalMessages.START_ADDRESS_SEARCH.name());
                        LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(intent);
                        hide(true);
                        break;
                    case 2: //Traffic
                        // The toggle inside the clicked cell is flipped here. Its new checked
                        // state is stored, and it is applied to the map only when a map instance
                        // exists.
                        ToggleButton trafficButton = (ToggleButton) v.findViewById(R.id.myToggleButtonTraffic);
                        trafficButton.setChecked(!trafficButton.isChecked());
                        PersistentStoreHelper.storeTrafficDisplayState(trafficButton.isChecked());
                        if (MapViewActivity.map != null)
                        {
                            MapViewActivity.map.setTrafficEnabled(trafficButton.isChecked());
                        }
                        hide(true);
                        break;
                    // Position 3 has no action and does not close the menu.
                    case 3:
                        break;
                    case 4: //Car Finder
                        // Enabling stores 111 and broadcasts GUI_MAP_CAR_FINDER_ENABLED; disabling
                        // only stores 102 and sends no broadcast.
                        ToggleButton carFinderButton = (ToggleButton) v.findViewById(R.id.myToggleButtoncarfinder);
                        carFinderButton.setChecked(!carFinderButton.isChecked());
                        if(carFinderButton.isChecked())
                        {
                            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 111);
                            Intent finderIntent = new Intent(ConstantCodes.CobraInternalMessages.GUI_MAP_CAR_FINDER_ENABLED.name());
                            LocalBroadcastManager.getInstance(CobraApplication.getAppContext()).sendBroadcast(finderIntent);
                        }
                        else
                        {
                            PersistentStoreHelper.setNonDetectorSetting(ConstantCodes.NonDetectorSettings.CAR_FINDER_SETTING.name(), 102);
                        }
                        hide(true);
                        break;
                    case 5: //Acts as Quiet Mode button
                        // Quiet mode writes the same value, 111 when checked and 102 when not,
                        // both to the persistent store and to the detector as a VG2 setting
                        // packet.
                        ToggleButton myDisplayToggleButton = (ToggleButton) v.findViewById(R.id.myToggleButtonquietdrive);
                        myDisplayToggleButton.setChecked(!myDisplayToggleButton.isChecked());

                        if(myDisplayToggleButton.isChecked())
                        {
                            PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name(), 111);
                            byte makePacket[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.getSetting(), 111);
                            BTManager.getInstance().write(makePacket);
                        }
                        else
                        {
                            PersistentStoreHelper.setDetectorSetting(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.name(), 102);
                            byte makePacket[] = PacketProcessing.constructMenuModePacket(CommunicationProtocol.DetectorSettings.DIR_MOB_IRAD_VG2.getSetting(), 102);
                            BTManager.getInstance().write(makePacket);
                        }
                        hide(true);

                        break;
                    default:
                        break;
                } //end of switch() statement
            }
        });

		// The menu enters from the right while content leaves to the left; both animations were
		// built with the same menuSize, so they move the same distance.
		if(animate)
            menu.startAnimation(slideGridLeftAnim);

		// A touch-up on the overlay closes the menu and is consumed by this listener. The click
		// listener below is therefore reached only through clicks that do not come from touch,
		// such as performClick.
		menu.findViewById(R.id.overlay).setOnTouchListener(new View.OnTouchListener()
        {
			public boolean onTouch(View v, MotionEvent e)
            {
				if(e.getAction() == MotionEvent.ACTION_UP)
                {
					hide(true);
					return true;
				}
				return false;
			}
		});
		menu.findViewById(R.id.overlay).setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
            {
				hide(true);
			}
		});

		// Focusable views under content are set enabled; hide makes the same call.
		enableDisableViewGroup(content, true);
        menuIsShown = true;
	}

    /**
     * Rebuilds the animations for the given activity and duration only when animate is true, so a
     * non-animated show reuses the menuSize and animations from the last init.
     */
    public void show(boolean animate, Activity act, int animationDuration)
    {
        if(animate)
            initAnimations(act, animationDuration);
        show(animate);
    }

    /**
     * Walks the view tree depth-first and clears the background of every SurfaceView it finds;
     * other views are left alone. Nested groups are handled by recursion, one stack frame per
     * level.
     */
    private void setMapTransparent(ViewGroup parentView)
    {
        int childCount = parentView.getChildCount();

        for(int i=0; i<childCount; i++)
        {
            View actualView = parentView.getChildAt(i);

            if(actualView instanceof ViewGroup) //if the child itself is a viewgroup
            {
                setMapTransparent((ViewGroup)actualView);
            }
            else if(actualView instanceof SurfaceView)
            {
                actualView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }



	/**
	 * Assumes show has run, because parent, content and menu are all read without null checks. The
	 * cast to FrameLayout.LayoutParams holds because show set such params on content. animate is a
	 * boxed Boolean, so passing null throws when it is unboxed.
	 */
	private void hide(Boolean animate)
    {
		
		if(animate)
			menu.startAnimation(slideGridRightAnim);
		
		parent.removeView(menu);
		
		if(animate)
			content.startAnimation(slideParentRightAnim);
		
		FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) content.getLayoutParams());
        params.setMargins(0, 0, 0, 0);
        content.setLayoutParams(params);


		enableDisableViewGroup(content, true);
        menuIsShown = false;
	}

    /**
     * Like the public show, this rebuilds the animations only when animate is true; otherwise the
     * ones from the last build are used.
     */
    public void hide(Boolean animate, Activity act, int animationDuration)
    {
        if(animate)
            initAnimations(act, animationDuration);
        hide(animate);
    }

    /**
     * Measures once: while statusHeight is still -1, the top of the window's visible display frame
     * is stored as the status bar height. Later calls, or a value restored from saved state, skip
     * the measurement. Any exception leaves the value at -1.
     */
    private void getStatusbarHeight()
    {
        try
        {
            if(statusHeight == -1)
            {
                Rect rectgle = new Rect();
                Window window = act.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
                statusHeight = rectgle.top;
            }
        }
        catch(Exception e)
        {}
    }
	

	/**
	 * Recursively sets the enabled state of each focusable descendant; non-focusable views keep
	 * their current state. Nested groups are visited at any depth.
	 */
	private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled)
    {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++)
        {
			View view = viewGroup.getChildAt(i);
			if(view.isFocusable())
				view.setEnabled(enabled);
			if (view instanceof ViewGroup)
				enableDisableViewGroup((ViewGroup) view, enabled);
			else if(view instanceof ListView)
            {
				if(view.isFocusable())
					view.setEnabled(enabled);
				ListView listView = (ListView) view;
				int listChildCount = listView.getChildCount();
				for (int j = 0; j < listChildCount; j++)
                {
					if(view.isFocusable())
						listView.getChildAt(j).setEnabled(false); 
				}
			}
		}
	}
	


    /**
     * Handles only the Bundle produced by onSaveInstanceState; any other state goes straight to
     * the superclass. The saved height is restored before show, so a reopened menu gets the old
     * top margin without measuring again. A NullPointerException, for example from show running
     * before init has set act, is swallowed, and the superclass restore is then skipped.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        try
        {
            if(state instanceof Bundle)
            {
                Bundle b = (Bundle) state;
                statusHeight = b.getInt(KEY_STATUSBARHEIGHT);

                if(b.getBoolean(KEY_MENUSHOWN))
                    show(false);

                super.onRestoreInstanceState(b.getParcelable(KEY_SUPERSTATE));
            }
            else
            {
                super.onRestoreInstanceState(state);
            }
        }
        catch(NullPointerException e)
        {
        }

    }

    /**
     * Wraps the superclass state in a Bundle together with the open flag and the measured height,
     * under the same three keys the restore side reads.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Bundle b = new Bundle();
        b.putParcelable(KEY_SUPERSTATE, super.onSaveInstanceState());
        b.putBoolean(KEY_MENUSHOWN, menuIsShown);
        b.putInt(KEY_STATUSBARHEIGHT, statusHeight);
        return b;
    }
	
	

}
