package com.dorneRa.model;

public class RadarAlertSTR {

    public double latitude = Double.MIN_VALUE;
    public double longitude = Double.MIN_VALUE;

    public byte byte1;
    public byte byte2;
    public byte byte3;
    public byte byte4;
    public byte byte5;

    public static final float ADAPTIVE_LOCKOUT_RADIUS = (float) 214.4016;

    public static final float MAXIMUM_LOCK_DISTANCE_CONSTANT = (float) 804.672;

    public static final float LOCKED_SIGNAL_REMOVAL_DISTANCE = (float) 1287.4752;

    public static final float TRACKED_SIGNAL_REMOVAL_DISTANCE = (float) 3218.688;

    public static final float COMBINE_RECORD_DISTANCE = (float) 563.2704;

    public static final int ADAPTIVE_LOCKOUT_TIME = 4;

    // types of lockouts in byte1
    // test to see if X1 is on
    public static final byte LOCKOUTMASK_BYTE1_X1 = (byte) 0x01;

    // test to see if X2 is on
    public static final byte LOCKOUTMASK_BYTE1_X2 = (byte) 0x02;

    // test to see if X3 is on
    public static final byte LOCKOUTMASK_BYTE1_X3 = (byte) 0x04;

    // test to see if X4 is on
    public static final byte LOCKOUTMASK_BYTE1_X4 = (byte) 0x08;

    // test to see if X5 is on
    public static final byte LOCKOUTMASK_BYTE1_X5 = (byte) 0x10;

    // test to see if X6 is on
    public static final byte LOCKOUTMASK_BYTE1_X6 = (byte) 0x20;

    // test to see if X7 is on
    public static final byte LOCKOUTMASK_BYTE1_X7 = (byte) 0x40;

    // types of lockouts in byte2
    // test to see if X8 is on
    public static final byte LOCKOUTMASK_BYTE2_X8 = (byte) 0x01;

    // test to see if X9 is on
    public static final byte LOCKOUTMASK_BYTE2_X9 = (byte) 0x02;

    // test to see if X10 is on
    public static final byte LOCKOUTMASK_BYTE2_X10 = (byte) 0x04;

    // test to see if K1 is on
    public static final byte LOCKOUTMASK_BYTE2_K1 = (byte) 0x08;

    // test to see if K2 is on
    public static final byte LOCKOUTMASK_BYTE2_K2 = (byte) 0x10;

    // test to see if K3 is on
    public static final byte LOCKOUTMASK_BYTE2_K3 = (byte) 0x20;

    // test to see if K4 is on
    public static final byte LOCKOUTMASK_BYTE2_K4 = (byte) 0x40;

    // types of lockouts in byte3
    // test to see if K5 is on
    public static final byte LOCKOUTMASK_BYTE3_K5 = (byte) 0x01;

    // test to see if K6 is on
    public static final byte LOCKOUTMASK_BYTE3_K6 = (byte) 0x02;

    // test to see if K7 is on
    public static final byte LOCKOUTMASK_BYTE3_K7 = (byte) 0x04;

    // test to see if K8 is on
    public static final byte LOCKOUTMASK_BYTE3_K8 = (byte) 0x08;

    // test to see if K9 is on
    public static final byte LOCKOUTMASK_BYTE3_K9 = (byte) 0x10;

    // test to see if K10 is on
    public static final byte LOCKOUTMASK_BYTE3_K10 = (byte) 0x20;

    // test to see if K11 is on
    public static final byte LOCKOUTMASK_BYTE3_K11 = (byte) 0x40;

    // types of lockouts in byte4
    // test to see if K12 is on
    public static final byte LOCKOUTMASK_BYTE4_K12 = (byte) 0x01;

    // test to see if K13 is on
    public static final byte LOCKOUTMASK_BYTE4_K13 = (byte) 0x02;

    // test to see if K14 is on
    public static final byte LOCKOUTMASK_BYTE4_K14 = (byte) 0x04;

    // test to see if K15 is on
    public static final byte LOCKOUTMASK_BYTE4_K15 = (byte) 0x08;

    // test to see if K16 is on
    public static final byte LOCKOUTMASK_BYTE4_K16 = (byte) 0x10;

    // test to see if K17 is on
    public static final byte LOCKOUTMASK_BYTE4_K17 = (byte) 0x20;

    // test to see if K18 is on
    public static final byte LOCKOUTMASK_BYTE4_K18 = (byte) 0x40;

    // types of lockouts in byte5
    // test to see if K19 is on
    public static final byte LOCKOUTMASK_BYTE5_K19 = (byte) 0x01;

    // test to see if K20 is on
    public static final byte LOCKOUTMASK_BYTE5_K20 = (byte) 0x02;

    // test to see if other is on
    public static final byte LOCKOUTMASK_BYTE5_OTHER = (byte) 0x04;

    // test to see if laser is on
    public static final byte LOCKOUTMASK_BYTE5_LASER = (byte) 0x08;

    // byte5	RESERVED1	RESERVED2	RESERVED3	LASER	OTHER	K20	K19
    // test to see if reserved 1 is on
    public static final byte LOCKOUTMASK_BYTE5_RESERVED1 = (byte) 0x40;

    // test to see if reserved 2 is on
    public static final byte LOCKOUTMASK_BYTE5_RESERVED2 = (byte) 0x20;

    // test to see if reserved 3 is on
    public static final byte LOCKOUTMASK_BYTE5_RESERVED3 = (byte) 0x10;

    //  x band defined constants in mhz
    public static final int LockoutXBandRange2 = 10505;
    public static final int LockoutXBandRange1 = 10500;
    public static final int LockoutXBandRange3 = 10510;
    public static final int LockoutXBandRange4 = 10515;
    public static final int LockoutXBandRange5 = 10520;
    public static final int LockoutXBandRange6 = 10525;
    public static final int LockoutXBandRange7 = 10530;
    public static final int LockoutXBandRange8 = 10535;
    public static final int LockoutXBandRange9 = 10540;
    public static final int LockoutXBandRange10 = 10545;
    public static final int LockoutXBandRange11 = 10550;


    // K band defined constants in mhz
    public static final int LockoutKBandRange1 = 24050;
    public static final int LockoutKBandRange2 = 24060;
    public static final int LockoutKBandRange3 = 24070;
    public static final int LockoutKBandRange4 = 24080;
    public static final int LockoutKBandRange5 = 24090;
    public static final int LockoutKBandRange6 = 24100;
    public static final int LockoutKBandRange7 = 24110;
    public static final int LockoutKBandRange8 = 24120;
    public static final int LockoutKBandRange9 = 24130;
    public static final int LockoutKBandRange10 = 24140;
    public static final int LockoutKBandRange11 = 24150;
    public static final int LockoutKBandRange12 = 24160;
    public static final int LockoutKBandRange13 = 24170;
    public static final int LockoutKBandRange14 = 24180;
    public static final int LockoutKBandRange15 = 24190;
    public static final int LockoutKBandRange16 = 24200;
    public static final int LockoutKBandRange17 = 24210;
    public static final int LockoutKBandRange18 = 24220;
    public static final int LockoutKBandRange19 = 24230;
    public static final int LockoutKBandRange20 = 24240;
    public static final int LockoutKBandRange21 = 24250;
}
