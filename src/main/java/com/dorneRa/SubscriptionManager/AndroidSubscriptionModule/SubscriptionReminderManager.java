/*
 * Decides, from the three subscription states held by SubscriptionStateMachine, which of four
 * reminders to show, and shows it by starting a fresh activity of the caller's class with title,
 * text, button labels, snooze type, snooze duration and an activation tag as intent extras. A
 * single static snoozeState suppresses only the prompt whose snooze type it equals.
 * initializeSubscriptionReminder loads that state from the persistent store, and snoozeReminder
 * writes it. initializeSubscriptionReminder should run before performReminderCheck; otherwise
 * snoozeState is still 0 and no prompt is suppressed.
 */
package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import android.app.Activity;
import android.content.Intent;

import com.dorneRa.CobraApplication;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;

public class SubscriptionReminderManager
{
	//Local Data
	//------------------------------
	private static final String TAG = "IRtestingVK: SubscriptionReminderManager";
	/**
	 * In-memory copy of the last snoozed prompt type. Because it holds one value, snoozing one
	 * prompt never mutes a different one.
	 */
	private static int snoozeState;
	
	/**
	 * Snooze types, sent to the prompt as the snoozetype extra. SNOOZE_NONE matches none of the
	 * prompt checks, so while it is set every prompt can show.
	 */
	private static final int SNOOZE_NONE							= 0;
	private static final int SNOOZE_FREE_TRIAL						= 1;
	private static final int SNOOZE_PURCHASE_SUBSCRIPTION			= 2;
	private static final int SNOOZE_ACTIVATE_SUBSCRIPTION			= 3;
	private static final int SNOOZE_RENEW_SUBSCRIPTION				= 4;
	
	/**
	 * Sent as the snoozeduration extra; snoozeReminder names its matching parameter in days.
	 */
	private static final int SNOOZE_FREE_TRIAL_DURATION						= 30;
	private static final int SNOOZE_PURCHASE_SUBSCRIPTION_DURATION			= 30;
	private static final int SNOOZE_ACTIVATE_SUBSCRIPTION_DURATION			= 30;
	private static final int SNOOZE_RENEW_SUBSCRIPTION_DURATION				= 30;

	
	//------------------------------
	
	
	public static void initializeSubscriptionReminder()
	{
		// Overwrites the in-memory value with the stored one; until this runs the field holds
		// Java's default 0, which equals SNOOZE_NONE.
		snoozeState = PersistentStoreHelper.getStoredSnoozeType ();
	}
	

	private static void promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse (String activation, Activity activity)
	{
		boolean promptReminderBoolean = false;
	
		// Only an activation snooze blocks this prompt; a snooze of another type, such as 1 for
		// the free trial, still lets it through. Unlike the other three prompts, this one leaves
		// snoozeState unchanged when shown.
		if (snoozeState != SNOOZE_ACTIVATE_SUBSCRIPTION)	
			promptReminderBoolean = true;
			
		if (promptReminderBoolean)
		{
			// Targets the caller's own activity class, so the prompt is another instance of that
			// class that reads these extras. FLAG_ACTIVITY_NEW_TASK is needed because the start
			// goes through the application context rather than an Activity, and
			// EXCLUDE_FROM_RECENTS keeps the prompt out of the recent-apps list.
			Intent reminderIntent = new Intent (CobraApplication.getAppContext(), activity.getClass());
			reminderIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			reminderIntent.putExtra("title", "Activate Subscription");
			reminderIntent.putExtra("text", "You have an active subscription, would you like to activate on this device?");
			reminderIntent.putExtra("postext", "Access Aura Live");
			reminderIntent.putExtra("negtext", "Maybe Later");
			reminderIntent.putExtra("snoozetype", SNOOZE_ACTIVATE_SUBSCRIPTION);
			reminderIntent.putExtra("snoozeduration", SNOOZE_ACTIVATE_SUBSCRIPTION_DURATION);
			// Carries "monthly" or "annual", chosen by performReminderCheck from Google state 4 or
			// 5.
			reminderIntent.putExtra("activation", activation);
			
			CobraApplication.getAppContext().startActivity(reminderIntent);
		}//end if (promptReminderBoolean)
		
	}//end private static void promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse 
	
	
	private static void promptNoTrialNoSubFirstLaunchOrThirtyDayLapse (Activity activity)
	{
		boolean promptReminderBoolean = false;
		
		// Blocked only by a free-trial snooze; any other stored snooze type lets the prompt show.
		if (snoozeState != SNOOZE_FREE_TRIAL)
			promptReminderBoolean = true;
	
		if (promptReminderBoolean)
		{
			Logger.i(TAG, "Free Trial Offer, no snooze");
			// Clears another prompt's snooze in memory only; the persisted value is untouched, so
			// the next initializeSubscriptionReminder reloads it.
			snoozeState = SNOOZE_NONE;
			
			Intent reminderIntent = new Intent (CobraApplication.getAppContext(), activity.getClass());
			reminderIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			reminderIntent.putExtra("title", "Free Trial Offer");
			reminderIntent.putExtra("text", "Cobra iRadar comes with a free 30 day trial of AURA Live, which alerts you to speed and red light cameras and gives you access to the iRadar Community. Would you like to activate your free trial?");
			reminderIntent.putExtra("postext", "Activate Free Trial");
			reminderIntent.putExtra("negtext", "Maybe Later");
			reminderIntent.putExtra("snoozetype", SNOOZE_FREE_TRIAL);
			reminderIntent.putExtra("snoozeduration", SNOOZE_FREE_TRIAL_DURATION);
			reminderIntent.putExtra("activation", "trial");
			
			CobraApplication.getAppContext().startActivity(reminderIntent);
		}//end if (promptReminderBoolean)
		else
		{
			Logger.i(TAG, "Free Trial Offer, snooze active");
		}
		
	}//end private static void promptNoTrialNoSubFirstLaunchOrThirtyDayLapse ()
	
	
	
	
	private static void promptSubExpFirstAppLaunchOrThirtyDaysLapse (Activity activity)
	{
		boolean promptReminderBoolean = false;
	
		// Blocked only by a renewal snooze, type 4.
		if (snoozeState != SNOOZE_RENEW_SUBSCRIPTION)
			promptReminderBoolean = true;
			
		if (promptReminderBoolean)
		{
			// In-memory reset only, as in the free-trial prompt; the stored snooze stays until
			// snoozeReminder is called.
			snoozeState = SNOOZE_NONE;
			Logger.i(TAG, "Renew Subscription Offer, no snooze");

			Intent reminderIntent = new Intent (CobraApplication.getAppContext(), activity.getClass());
			reminderIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			reminderIntent.putExtra("title", "AURA Live Subscription");
			reminderIntent.putExtra("text", "AURA Live provides you alerts to speed and red light cameras and gives you access to the iRadar Community. Would you like to subscribe to this information?");
			reminderIntent.putExtra("postext", "Subscribe now");
			reminderIntent.putExtra("negtext", "Maybe Later");
			reminderIntent.putExtra("snoozetype", SNOOZE_RENEW_SUBSCRIPTION);
			reminderIntent.putExtra("snoozeduration", SNOOZE_RENEW_SUBSCRIPTION_DURATION);
			reminderIntent.putExtra("activation", "subexp");
			
			CobraApplication.getAppContext().startActivity(reminderIntent);
		}//end if (promptReminderBoolean)
		else
		{
			Logger.i(TAG, "Renew Subscription Offer, snooze active");
		}

	}//end private static void promptSubExpFirstAppLaunchOrThirtyDaysLapse ()
	
	
	
	private static void promptTrialExpNoSubFirstLaunchOrThrityDayLapse (Activity activity)
	{
		boolean promptReminderBoolean = false;

		// Blocked only by a purchase snooze, type 2, which is separate from the renewal snooze
		// even though both prompts show the same text.
		if (snoozeState != SNOOZE_PURCHASE_SUBSCRIPTION)
			promptReminderBoolean = true;
		
		if (promptReminderBoolean)
		{
			// In-memory reset only; the persisted snooze is unchanged.
			snoozeState = SNOOZE_NONE;
			Logger.i(TAG, "Purchase Subscription Offer, no snooze");

			Intent reminderIntent = new Intent (CobraApplication.getAppContext(), activity.getClass());
			reminderIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			reminderIntent.putExtra("title", "AURA Live Subscription");
			reminderIntent.putExtra("text", "AURA Live provides you alerts to speed and red light cameras and gives you access to the iRadar Community. Would you like to subscribe to this information?");
			reminderIntent.putExtra("postext", "Subscribe now");
			reminderIntent.putExtra("negtext", "Maybe Later");
			reminderIntent.putExtra("snoozetype", SNOOZE_PURCHASE_SUBSCRIPTION);
			reminderIntent.putExtra("snoozeduration", SNOOZE_PURCHASE_SUBSCRIPTION_DURATION);
			reminderIntent.putExtra("activation", "trialexp");
			
			CobraApplication.getAppContext().startActivity(reminderIntent);
		}//end if (promptReminderBoolean)
		else
		{
			Logger.i(TAG, "Renew Subscription Offer, snooze active");
		}
		
	}//end private static void promptTrialExpNoSubFirstLaunchOrThrityDayLapse ()
	
	
	

	/**
	 * @param activity The activity showing the prompt. 
	 * 
	 */
	public static void performReminderCheck (Activity activity)
	{
		Logger.i(TAG, "Performing Reminder Check");
		
		// The three states are read once and every branch tests these copies. The first matching
		// case wins, and a combination that matches none shows nothing. For example, trial 6, paid
		// 2, Google 0 fails case 3, which needs Google 2, and fails case 4, which needs Google 4
		// or 5.
		int TrialSubsTLTObjectState = SubscriptionStateMachine.getTrialSubscriptionTLTObjectState();
		int PaidSubsTLTObjectState = SubscriptionStateMachine.getPaidSubscriptionTLTObjectState();
		int PaidSubsGoogleObjectState = SubscriptionStateMachine.getPaidSubscriptionGoogleObjectState();
		
		
		//CASE 1 Trial None, Paid None, Google none or unknown =========================================================
		if ((TrialSubsTLTObjectState == 2) && (PaidSubsTLTObjectState == 2) &&
			((PaidSubsGoogleObjectState == 2) || (PaidSubsGoogleObjectState == 0)))
		{
			// Google state 0 is accepted here alongside 2, but not in case 3.
			Logger.i(TAG, "Trial None, Paid None, Google none or unknown");
			promptNoTrialNoSubFirstLaunchOrThirtyDayLapse (activity);
		}//end if ((TrialSubsTLTObjectState == 2) && (PaidSubsTLTObjectState == 2) &&

		//CASE 2 Paid Expired, Google Expired ===========================================================
		else if ((PaidSubsTLTObjectState == 6) && (PaidSubsGoogleObjectState == 6))
		{
			// Tested before case 3, so with paid 6 and Google 6 the renewal prompt is chosen
			// whatever the trial state is.
			Logger.i(TAG, "Paid Expired, Google none or unknown");
			promptSubExpFirstAppLaunchOrThirtyDaysLapse (activity);
		}//end else if ((PaidSubsTLTObjectState == 6) && (PaidSubsGoogleObjectState == 6))		

		//CASE 3 Trial Expired, Paid none, Google None ===========================================================
		else if (((TrialSubsTLTObjectState == 6) && (PaidSubsTLTObjectState == 2) &&
			(PaidSubsGoogleObjectState == 2)))
		{
			Logger.i(TAG, "Trial Expired, Paid None, Google none or unknown");
			promptTrialExpNoSubFirstLaunchOrThrityDayLapse (activity);
		}//end else if (((TrialSubsTLTObjectState == 6) && (PaidSubsTLTObjectState == 2) &&
		
		
		//CASE 4 Google Active, paid TLT none ============================================================================
		else if (((PaidSubsGoogleObjectState == 4) || (PaidSubsGoogleObjectState == 5)) &&
				(PaidSubsTLTObjectState == 2))
		{
			Logger.i(TAG, "Google Active, paid TLT none");
			// Sub 4.1 Google Active, TLT None, Trial active
			if (TrialSubsTLTObjectState == 3)
			{
				Logger.i(TAG, "Google Active, paid TLT none, trial active");

				// With the trial in state 3, the Google subscription is registered with the
				// "trial" tag instead of prompting, so no snooze check applies on this path.
				SubscriptionManager.registerSubscriptionIDwithTLTServerForActiveGoogleSubscription ("trial");
			}
			// Sub 4.2 Google Active TLT None, Trial not active
			else
			{
				// The outer test admits only Google state 4 or 5, so exactly one of the two calls
				// below runs.
				Logger.i(TAG, "Google Active, paid TLT none, trial not active");

				// 4 = monthly, 5 = annual
				if (PaidSubsGoogleObjectState == 4)
					promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse ("monthly", activity);
				else if (PaidSubsGoogleObjectState == 5)
					promptActiveGoogleSubNotActivatedWithTLTFirstLaunchOrThirtyDayLapse ("annual", activity);
			}
		}//end else if  (((PaidSubsGoogleObjectState == 4) || (PaidSubsGoogleObjectState == 5)) &&
		
	}//end public static void performReminderCheck ()

	
	
	
	public static void snoozeReminder (int snoozeType, int snoozeTimeInDays)
	{
		// Takes effect at once for the next performReminderCheck. The type and duration are also
		// persisted, so initializeSubscriptionReminder restores the snooze after a restart.
		snoozeState = snoozeType;
		PersistentStoreHelper.saveReminderSnoozeInformation (snoozeType, snoozeTimeInDays);
	}
}//end public class SubscriptionReminderManager
