package com.dorneRa.SubscriptionManager.AndroidSubscriptionModule;

import com.dorneRa.ps.PersistentStoreHelper;

/**
 * State machine for subscription purposes. Holds the trial, the TLT paid
 * and the Google paid subscription objects and persists their changes.
 */
public class SubscriptionStateMachine
{
	
	//--------------------------------------------------------------
	private static SubscriptionInfoObject s_TrialSubsInfoObject 	= new SubscriptionInfoObject (0, 1, null);
	/**
	 * Paid objects start at state 0 and the trial at 1. Both are overwritten by
	 * initializeSubscriptionStateMachine from stored values.
	 */
	private static SubscriptionInfoObject s_PaidSubsTLTInfoObject 	= new SubscriptionInfoObject (0, 0, null);
	private static SubscriptionInfoObject s_PaidSubsGoogleInfoObject = new SubscriptionInfoObject (0, 0, null);
	//--------------------------------------------------------------
	
	
	/**
	 * Sets the states of the subscription state-machine from persistent state. 
	 */
	public static void initializeSubscriptionStateMachine ()
	{		
		//Get subscription states 
		int[] storedSubscriptionStates = PersistentStoreHelper.getStoredSubscriptionStates();
		
		// Assumes the stored array has at least three entries in the order trial, TLT paid, Google
		// paid. A shorter array throws ArrayIndexOutOfBoundsException.
		s_TrialSubsInfoObject.subscriptionState			=	storedSubscriptionStates[0];
		s_PaidSubsTLTInfoObject.subscriptionState		=	storedSubscriptionStates[1];
		s_PaidSubsGoogleInfoObject.subscriptionState	=	storedSubscriptionStates[2];
		
		//A stored trial state of 1 is reset to 0
		if (s_TrialSubsInfoObject.subscriptionState == 1)
			s_TrialSubsInfoObject.subscriptionState = 0;
		
		
		//Get subscription type from persistent store
		int typeInt = PersistentStoreHelper.getStoredSubscriptionGoogleType ();
		s_PaidSubsGoogleInfoObject.subscriptionType = typeInt;
		

		
		//If theres an active subscription from google and the TLT paid subscription has expired, lets get the appropriate subscription info
		if ((s_PaidSubsGoogleInfoObject.subscriptionState == 5) || 
			(s_PaidSubsGoogleInfoObject.subscriptionState == 4))
		{
			// Runs only when Google reports state 4 or 5, so the Google server is queried only for
			// a purchase the app already records as active.
			if (SubscriptionManager.isPaidSubscriptionTltExpired() == true)
				SubscriptionManager.ObtainSubscriptionInfoFromGoogleServer ();
		}
	}//end public static void initializeSubscriptionStateMachine ()

	
	
	
	/**
	 * Returns the state of the trial subscription
	 * @return State of the trial subscription
	 */
	public static int getTrialSubscriptionTLTObjectState ()
	{
		return s_TrialSubsInfoObject.subscriptionState;
	}

	
	
	
	/**
	 * Sets the state of the trial subscription. This method is the funnel
	 * to mutate the trial SI object. The state is persisted unless it is 1.
	 * @param state The state of the trial subscription.
	 */
	static void setTrialSubscriptionTLTObjectState (int state)
	{
		// State 1 is set in memory but never saved. Since initialization also turns a stored 1
		// into 0, state 1 never outlasts a restart.
		s_TrialSubsInfoObject.subscriptionState = state;
		
		if (s_TrialSubsInfoObject.subscriptionState != 1)
			PersistentStoreHelper.saveTrialSubscriptionStateInfo (state);
	}
	
	
	
	
	/**
	 * Returns the state of the paid subscription
	 * @return The state of the paid subscription object.
	 */
	public static int getPaidSubscriptionTLTObjectState ()
	{
		return s_PaidSubsTLTInfoObject.subscriptionState;
	}
	
	
	
	
	/**
	 * Sets the paid subscription state by TLT account creation status
	 * @param state The state of the paid subscription as known by TLT server
	 */
	static void setPaidSubscriptionTLTObjectState (int state)
	{
		// Unlike the trial setter, every value is saved, even when it equals the current one.
		s_PaidSubsTLTInfoObject.subscriptionState = state;
		PersistentStoreHelper.savePaidSubscriptionTLTStateInfo(state);
	}
	
	
	
	
	/**
	 * Gets the state of the paid subscription
	 */
	static int getPaidSubscriptionGoogleObjectState ()
	{
		return s_PaidSubsGoogleInfoObject.subscriptionState;
	}
	
	
	
	/**
	 * Sets the state of the paid subscription
	 * @param state
	 */
	static void setPaidSubscriptionGoogleObjectState (int state)
	{
		s_PaidSubsGoogleInfoObject.subscriptionState = state;
		PersistentStoreHelper.savePaidSubscriptionGoogleStateInfo(state);
	}
	
	
	
	
	/**
	 * Gets the type of paid subscription as acquired by Play store.
	 */
	static int getPaidSubscriptionGoogleObjectType ()
	{
		return s_PaidSubsGoogleInfoObject.subscriptionType;
	}
	
	
	
	/**
	 * Sets the type of paid subscription. It is only persisted when it changes.
	 * 
	 * @param type The type of subscription
	 */
	static void setPaidSubscriptionGoogleObjectType (int type)
	{
		// Comparing first avoids a store write when the type is unchanged. The in-memory and
		// stored values stay the same either way.
		if (s_PaidSubsGoogleInfoObject.subscriptionType != type)
		{
			s_PaidSubsGoogleInfoObject.subscriptionType = type;
			PersistentStoreHelper.savePaidSubscriptionGoogleTypeInfo(type);
		}
	}
	
	
	
	
	/**
	 * Gets the latest type of paid subscriptions as acquiered by the TLT server
	 */
	static int getPaidSubscriptionTLTObjectType ()
	{
		return s_PaidSubsTLTInfoObject.subscriptionType;
	}
	
	
	
	/**
	 * Sets the latest type of paid subscription as acquiered by the TLT server
	 * @param type
	 */
	static void setPaidSubscriptionTLTObjectType (int type)
	{
		// Same rule as the Google type: write only when the type changes. This type is not
		// reloaded at initialization, so in memory it starts at 0 after a restart.
		if (s_PaidSubsTLTInfoObject.subscriptionType != type)
		{
			s_PaidSubsTLTInfoObject.subscriptionType = type;
			PersistentStoreHelper.savePaidSubscriptionTLTTypeInfo(type);
		}
	}
	
	
}//end public class SubscriptionStateMachine
