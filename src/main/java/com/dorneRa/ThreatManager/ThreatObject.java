package com.dorneRa.ThreatManager;

import com.dorneRa.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.util.Date;

/**
 * A threat record with its type, qualifiers, timing, level and certainty plus the map overlays
 * drawn for it. Ordering via compareTo chains types 0x42 and up other than 999; every other
 * type sorts before those and level with each other.
 */
public class ThreatObject implements  Comparable<ThreatObject>{


    public static final int INVALID_THREAT_ID = -1;

    public static final float CERTAINTY_MAX=100.0f;
    public static final int CERTAINTY_MIN=0;

    /**
     * Set to INVALID_THREAT_ID by invalidate(); equality and hashing depend on whether this holds
     * that value.
     */
    public int	m_RecordID;				// Unique identifier.
    /**
     * Always holds five entries after construction; invalidate() zeroes them in place and keeps
     * the array.
     */
    public int	m_GAID[];				// Grid identifiers.


    public ThreatVector m_ThreatVector;	    // Threat vector description.
    public ThreatVector	m_ChainThreatVector ;  // This takes care of multiple Threat Vectors.
    /**
     * Starts at -1 here but both constructors reset it to 0; compareTo sets it to the other
     * record's ID when this vector's end meets that one's start, else -1.
     */
    public int m_ConectThreadId=-1;
    public int	m_HighestFrequencyThreat=0;

    public int m_Threatfrequency=0;

    public int 	m_ThreatType;			// Threat type identifier
    public int 	m_ThreatQualifier1;		// Classification qualifier 1.
    public int 	m_ThreatQualifier2;		// Classification qualifier 2.

    public int	m_PreviousThreatType;		// Previous threat type identifier
    public int	m_PreviousThreatQualifier1;	// Previous classification qualifier 1.
    public long	m_PreviousDateTime;	// Previous date and time of last update, in milliseconds.

    public int	m_Precision;			// Position precision.
    public long	m_DateTime;		    	// Date and time of last update, in milliseconds.

    public int	m_ThreatLevel;			// Threat level (percentage)
    public int	m_ThreatLevelDecayTime;	// Threat level decay time

    public int	m_Certainty;			// Certainty percentage
    public int	m_CertaintyDecayTime;	// Certainty decay time
    public int m_c1;
    public int m_ch;
    public int hs;
    public int ls;
    public int heading;
    public Marker m_Marker=null;
    public Polygon m_ThreatDiamond = null;
    public Polyline m_ThreatLine=null;

    /**
     * Every numeric field starts at zero and both vectors are fresh, so a new object counts as
     * valid with record ID 0.
     */
    public ThreatObject(){

        m_RecordID=0;
        m_GAID = new int[]{0, 0, 0, 0, 0};

        m_ThreatVector = new ThreatVector();
        m_HighestFrequencyThreat = 0;
        m_Threatfrequency=0;
        m_ChainThreatVector = new ThreatVector();


        m_ThreatType = 0;
        m_ThreatQualifier1 = 0;
        m_ThreatQualifier2 = 0;

        m_PreviousThreatType = 0;
        m_PreviousThreatQualifier1 =0;
        m_PreviousDateTime = 0;

        m_Precision		= 0;
        m_DateTime		= 0;
        m_ThreatLevel	= 0;
        m_ThreatLevelDecayTime  = 0;
        m_Certainty		        = 0;
        m_CertaintyDecayTime	= 0;
        m_c1 = 0;
        m_ch=0;
        hs=0;
        ls=0;
        m_ConectThreadId =0;
        heading=0;
    }
    //-----------------------------------------------------------------
    // Constructor with ID
    //-----------------------------------------------------------------
    public ThreatObject(int threatId) {

        m_RecordID = threatId;
        m_GAID = new int[]{0, 0, 0, 0, 0};

        m_ThreatVector = new ThreatVector();
        m_HighestFrequencyThreat = 0;
        m_Threatfrequency=0;
        m_ChainThreatVector = new ThreatVector();


        m_ThreatType = 0;
        m_ThreatQualifier1 = 0;
        m_ThreatQualifier2 = 0;

        m_PreviousThreatType = 0;
        m_PreviousThreatQualifier1 =0;
        m_PreviousDateTime = 0;

        m_Precision		= 0;
        m_DateTime		= 0;
        m_ThreatLevel	= 0;
        m_ThreatLevelDecayTime  = 0;
        m_Certainty		        = 0;
        m_CertaintyDecayTime	= 0;
        m_ConectThreadId = 0;
        m_c1 = 0;
        m_ch=0;
        hs=0;
        ls=0;
        heading=0;

    }

    //-----------------------------------------------------------------
// This sets all threat members to an invalid state.
//-----------------------------------------------------------------
    public void invalidate()
    {
        m_RecordID = ThreatObject.INVALID_THREAT_ID;
        for(int idx = 0; idx < m_GAID.length; ++idx)
            m_GAID[idx] = 0;
        m_ThreatVector.invalidate();
        m_ChainThreatVector.invalidate();

        m_PreviousThreatType =  m_ThreatType;
        m_PreviousThreatQualifier1 =  m_ThreatQualifier1;
        m_PreviousDateTime =  m_DateTime;

        m_ThreatType	= 0;
        m_ThreatQualifier1	= 0;
        m_ThreatQualifier2	= 0;
        m_Precision		= 0;
        m_DateTime		= 0;
        m_ThreatLevel	= 0;
        m_ThreatLevelDecayTime = 0;
        m_Certainty		= 0;
        m_CertaintyDecayTime   = 0;



    }

    //-----------------------------------------------------------------
    // This methods indicates whether or not this threat object is valid.
//-----------------------------------------------------------------
    public boolean isValid() {
        return ThreatObject.INVALID_THREAT_ID != m_RecordID;
    }

    //-----------------------------------------------------------------
    // Returns true when the two threats have different record IDs.
    //-----------------------------------------------------------------
    public boolean AreThreatIDsDifferent(ThreatObject rhs)
    {
        return m_RecordID != rhs.m_RecordID;

    }

    //-----------------------------------------------------------------
    // Hash code calculation is based only on recordID b/c it is the key
    // in our maps.
    //-----------------------------------------------------------------
    @Override
    public int hashCode() {

        // A valid object hashes to its record ID, matching equals; an invalid one falls back to
        // identity so invalidated records never collide as equal.
        return isValid() ? m_RecordID : super.hashCode();
    }

    //-----------------------------------------------------------------
    // Equality is based on the same definition as hash code.
    //-----------------------------------------------------------------
    @Override
    public boolean equals(Object obj) {

        if(this == obj)
            return true;
        if(!(obj instanceof ThreatObject))
            return false;

        boolean result = true;
        // Two valid objects with the same record ID are equal even when every other field differs.
        if(isValid())
        {
            ThreatObject rhs = (ThreatObject)obj;
            result = (this.m_RecordID == rhs.m_RecordID);
        }
        else // invalid objects never equal each other.
            result = super.equals(obj);

        return result;

    }


    //----------------------------------------------------------------------------------
    // This retrieves the threat position.
    //----------------------------------------------------------------------------------
    public LatLng getPosition()
    {
        LatLng pos;

        // Types below 0x42, 999 and 0x45 use the start position.
        if((m_ThreatType < 0x42) || (m_ThreatType == 999) || (m_ThreatType==0x45))
        {
            pos = new  LatLng(m_ThreatVector.startLatitude, m_ThreatVector.startLongitude);
        }
        else
        {  // all other types use the midpoint of the threat vector.
            // A plain average of coordinates, e.g. start 10.0/20.0 and end 10.2/20.4 give
            // 10.1/20.2; it does not handle vectors crossing the antimeridian.
            pos = new LatLng((m_ThreatVector.startLatitude + m_ThreatVector.endLatitude)/2,
                    (m_ThreatVector.startLongitude + m_ThreatVector.endLongitude)/2);
        }
        return pos;


    }

    //---------------------------------------------------------------------
// This method determines the age of this threat in minutes.
//---------------------------------------------------------------------
    public long getAge()
    {
        long age= 0;

        // An unset timestamp of 0 reports age 0 rather than the time since the epoch.
        if(m_DateTime > 0)
        {
           // Milliseconds divided by 60000, truncated, so 119999 ms gives 1 minute.
           age=(new    Date().getTime() - m_DateTime) / 60000;
        }

        return age;

    }


    @Override
    public int compareTo(ThreatObject threatObject) {
        // Compares this vector's end to the other's start rather than like fields, so
        // a.compareTo(b) and b.compareTo(a) are not mirror images for two vector types.
        int value = -2;

        if (this == threatObject) {
            return 0;
        }

        if ((m_ThreatType >= 0x42) && (m_ThreatType != 999)) {

            if ((threatObject.m_ThreatType >= 0x42) && (threatObject.m_ThreatType != 999)) {
                Logger.i("SORTING","m_ThreatVector.endLatitude-"+m_ThreatVector.endLatitude+"  threatObject.m_ThreatVector.startLatitude-"+ threatObject.m_ThreatVector.startLatitude);
                // Only the latitudes decide the order unless they are exactly equal; then
                // longitude decides.
                if (m_ThreatVector.endLatitude < threatObject.m_ThreatVector.startLatitude) {
                    Logger.i("SORTING","-1");
                    return -1;
                } else if (m_ThreatVector.endLatitude > threatObject.m_ThreatVector.startLatitude) {
                    Logger.i("SORTING","1");
                    return 1;
                } else {
                    Logger.i("SORTING","m_ThreatVector.endLongitude-"+m_ThreatVector.endLongitude+"  threatObject.m_ThreatVector.startLongitude-"+ threatObject.m_ThreatVector.startLongitude);
                    int doubleI=Double.compare(m_ThreatVector.endLongitude, threatObject.m_ThreatVector.startLongitude);
                    // A side effect during comparison: the chain link is recorded only when end
                    // and start match exactly.
                    if(doubleI==0){
                        m_ConectThreadId=threatObject.m_RecordID;
                    }else {
                        m_ConectThreadId=-1;
                    }
                    Logger.i("SORTING value",""+doubleI);
                    return doubleI;
                }
            }else {
                return 1;
            }
        }else {
            return ((threatObject.m_ThreatType >= 0x42) && (threatObject.m_ThreatType != 999)) ? -1 : 0;
        }


    }
}
