/*
 * Defines the byte and character codes for a framed protocol between a phone app and a radar
 * detector, plus direction codes for a Bluetooth module link. Constants are grouped by direction:
 * detector-to-phone alerts and command replies, phone-to-detector alerts and commands, setting
 * values, threat levels and types, and one-byte record types. The file holds only constants and
 * the DetectorSettings enum, so it has no methods or instance state apart from that enum's field.
 * Many letters repeat across groups and even within a group, so a value alone does not identify
 * which constant produced it.
 */
package com.dorneRa.bluetooth;

public class CommunicationProtocol 
{
	/**
	 * Frame start marker. 0x24 is 36, below the signed byte maximum, so a received byte compares
	 * equal to it without masking.
	 */
	public static final int IRAD_PROTOCOL_START_CHAR = 0x24; //$
	/**
	 * 0x8D is 141, above the signed byte maximum of 127, so a received byte with this value reads
	 * as -115 in Java; compare with (b & 0xFF) rather than b itself.
	 */
	public static final int IRAD_PROTOCOL_END_CHAR = 0x8D;
	public static final int IRAD_PROTOCOL_PCK_INCHECKSUM = 0x13;
	public static final int IRAD_PROTOCOL_PCK_ACK = 0x5A;
	public static final int IRAD_PROTOCOL_PCK_NOTPROCESSED = 0x44;
	/**
	 * 0x000 is simply 0, so a zero byte matches this no-ack status.
	 */
	public static final int IRAD_PROTOCOL_PCK_NOACK = 0x000;
	/**
	 * 0x1B is 27 in decimal.
	 */
	public static final int IRAD_PROTOCOL_DATA_LENGTH = 0x1B;
	
	/* idrad (radar) -> phone (mobile) with ACK */
	public static final int DIR_IRAD_MOB = 0x052;
	/* alert mode */
	public static final int DIR_IRAD_MOB_ALERT_MODE = 0x041;
	/**
	 * Alert codes are written as char literals but typed int, so each holds the character's code
	 * point; for example, 'M' is 77 and 'P' is 80.
	 */
	public static final int DIR_IRAD_MOB_AMATA_ALERT = 'M';
	public static final int DIR_IRAD_MOB_POP_ALERT = 'P';
	public static final int DIR_IRAD_MOB_K_ALERT = 'K';
	/**
	 * 'A' is also DIR_IRAD_S_SERIES_MOB_ABORT_AUDIO and DIR_IRAD_MOB_ACCIDENT_ALERT, so a switch
	 * cannot use two of these as case labels, because Java rejects duplicate case constants at
	 * compile time.
	 */
	public static final int DIR_IRAD_MOB_KA_ALERT = 'A';
	public static final int DIR_IRAD_MOB_KU_ALERT = 'U';
	/**
	 * The S-series audio codes reuse alert letters: 'M', 'A', 'V' and 'B' are also the AMATA, KA,
	 * VG2 and PROLASER alert codes.
	 */
	public static final int DIR_IRAD_S_SERIES_MOB_ABORT_AUDIO = 'A';
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_BEEP = 'B';
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_CHIME = 'C';
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_VOICE = 'V';
	public static final int DIR_IRAD_S_SERIES_MOB_PLAY_MUTED_BEEP = 'M';
	public static final int DIR_IRAD_MOB_ROAD_HAZARD_ALERT = 'O';
	/**
	 * Letter case makes distinct codes: 'k' (107) is K pulse while 'K' (75) is K band, and 'l'
	 * laser differs from 'L' speed laser.
	 */
	public static final int DIR_IRAD_MOB_STROBE_ALERT = 'e';
	public static final int DIR_IRAD_MOB_K_PULSE_ALERT = 'k';
	public static final int DIR_IRAD_MOB_LASER_ALERT = 'l';
	public static final int DIR_IRAD_MOB_X_ALERT = 'X';
	public static final int DIR_IRAD_MOB_ACCIDENT_ALERT = 'A';
	public static final int DIR_IRAD_MOB_STRELKA_ALERT = 's';
	public static final int DIR_IRAD_MOB_STALKER_ALERT = 'Q';
	public static final int DIR_IRAD_MOB_VG2_ALERT = 'V';
	public static final int DIR_IRAD_MOB_SPEED_LASER_ALERT = 'L';
	public static final int DIR_IRAD_MOB_LISD_LASER_ALERT = 'S';
	/**
	 * 'R' is shared with DIR_IRAD_MOB_TRAIN_APPROACHING_ALERT and
	 * DIR_IRAD_MOB_CMD_REPORT_LIVE_POLICE.
	 */
	public static final int DIR_IRAD_MOB_COMMAND_RESPONSE_MODE = 'R';
	public static final int DIR_IRAD_MOB_2020_ALERT = 'I';
	public static final int DIR_IRAD_MOB_SPECTOR_ALERT = 'b';
	public static final int DIR_IRAD_MOB_ULTRALATE_ALERT = 'J';
	public static final int DIR_IRAD_MOB_PROLASER_ALERT = 'B';
	public static final int DIR_IRAD_MOB_PROLASER_III_ALERT = 'G';
	/**
	 * 'r' is the same value as DIR_IRAD_MOB_CMD_REAL below.
	 */
	public static final int DIR_IRAD_MOB_ROBOT_ALERT = 'r';
	public static final int DIR_IRAD_MOB_TRAFFIC_JAM_ALERT = 'T';

	/* Commands */
	public static final int DIR_IRAD_MOB_COMMAND_MODE = 'C';
	public static final int DIR_IRAD_MOB_CMD_MUTE = 'm';
	public static final int DIR_IRAD_MOB_CMD_DISMISS = 'd';
	public static final int DIR_IRAD_MOB_CMD_FALSE = 'f';
	public static final int DIR_IRAD_MOB_CMD_REAL = 'r';
	public static final int DIR_IRAD_MOB_CMD_REPORT_SPEED_CAMERA = 'S';
	/**
	 * Same value as DIR_IRAD_MOB_COMMAND_MODE.
	 */
	public static final int DIR_IRAD_MOB_CMD_REPORT_RED_LIGHT_CAMERA = 'C';
	public static final int DIR_IRAD_MOB_CMD_REPORT_LIVE_POLICE = 'R';
	public static final int DIR_IRAD_MOB_CMD_REPORT_CAUTION_AREA = 'A';
	public static final int DIR_IRAD_MOB_CMD_UNSPECIFIED_USER_REPORT = 'u';
	/**
	 * 'V' is shared with DIR_IRAD_MOB_VG2_ALERT and DIR_IRAD_S_SERIES_MOB_PLAY_VOICE.
	 */
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_GET_BATTERY_VOLTAGE = 'V';
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_GET_IDENTIFICATION = 'I';
	/**
	 * 'S' is also DIR_IRAD_MOB_CMD_REPORT_SPEED_CAMERA and DIR_IRAD_MOB_LISD_LASER_ALERT.
	 */
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_GET_ALLSETTINGS = 'S';
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_MUTE_ALERT = 'M';
	public static final int DIR_IRAD_MOB_CMD_UPDATE_DISPLAY_INFORMATION = 'U';
	public static final int DIR_IRAD_MOB_CMD_RESPONSE_PLAY_VOICE = 'P';
	public static final int DIR_IRAD_MOB_DETOUR_ALERT = 'D';
	public static final int DIR_IRAD_MOB_EMER_VEHICLE_ALERT = 'E';
	
	/* Volume related */
	public static final int DIR_IRAD_MOB_VOLUME_CHANGE_ALERT = 'v';
	/* Workzone and train approaching alerts */
	public static final int DIR_IRAD_MOB_WORKZONE_ALERT = 'W';
	/**
	 * 'R' again, matching DIR_IRAD_MOB_COMMAND_RESPONSE_MODE; the workzone 'W' above also matches
	 * the voltage warning below.
	 */
	public static final int DIR_IRAD_MOB_TRAIN_APPROACHING_ALERT = 'R';
	/* Voltage warning */
	public static final int DIR_IRAD_MOB_VOLTAGE_WARNING_ALERT = 'W';
	/* Units: Miles or Kilometers */
	public static final char DIR_IRAD_MOB_MILES_PER_HOUR = 'm';
	/**
	 * These markers are char rather than int; Java widens a char in an int comparison, so 'k'
	 * still equals 107.
	 */
	public static final char DIR_IRAD_MOB_KILOMETERS_PER_HOUR = 'k';
	/* On or Off settings */
	public static final char DIR_IRAD_MOB_SETTING_ON = 'o';
	/**
	 * The same 'o' and 'f' letters serve as on and off in the phone-to-detector settings below.
	 */
	public static final char DIR_IRAD_MOB_SETTING_OFF = 'f';	
	
	/* phone (mobile) -> idrad (radar) */
	public static final int DIR_MOB_IRAD = 0x072;
	/* alert mode */
	public static final int DIR_MOB_IRAD_ENTERING_THREAT_AREA = 0x041;
	/**
	 * 0x54 is also DIR_MOB_IRAD_LBA_DING and DIR_MOB_IRAD_CMD_SET_DATE_TIME.
	 */
	public static final int DIR_MOB_IRAD_SPEED_ALERT = 0x054;
	public static final int DIR_MOB_IRAD_SPEED_CONTROLLED_ZONE = 0x05A;
	public static final int DIR_MOB_IRAD_LBA_PHOTO_ENFORCEMENT = 0x048;
	public static final int DIR_MOB_IRAD_LBA_SPEED_TRAP = 0x04D;
	public static final int DIR_MOB_IRAD_LBA_CAUTION_AREA = 0x043;
	public static final int DIR_MOB_IRAD_LBA_USER_LOCATIONS = 0x044;
	/**
	 * Same 0x44 as the user-locations code above, so both produce an identical byte.
	 */
	public static final int DIR_MOB_IRAD_LBA_POKEMON_USER_LOCATIONS = 0x044;
	public static final int DIR_MOB_IRAD_LBA_DING = 0x054;
	
	/* engineering mode*/
	public static final int DIR_MOB_IRAD_COMMAND_MODE = 0x043;
	/**
	 * 0x4D also appears as DIR_MOB_IRAD_LBA_SPEED_TRAP, DIR_MOB_IRAD_CMD_MUTE_ALERT and two
	 * threat-type codes.
	 */
	public static final int DIR_MOB_IRAD_MENU_MODE = 0x04D;
	
	/* Commands */
	public static final int DIR_MOB_IRAD_COMMAND_BTM_MODE = 0x045;
	/**
	 * Mute and unmute differ only in this byte: 0x6D versus 0x75.
	 */
	public static final int DIR_MOB_IRAD_CMD_MUTE_ALL_ALERTS = 0x06D;
	public static final int DIR_MOB_IRAD_CMD_UNMUTE_ALL_ALERTS = 0x075;
	public static final int DIR_MOB_IRAD_CMD_GET_BATTERY_VOLTAGE = 0x056;
	public static final int DIR_MOB_IRAD_CMD_GET_IDENTIFICATION = 0x049;
	public static final int DIR_MOB_IRAD_CMD_SET_DATE_TIME = 0x054;
	/**
	 * 0x5A equals DIR_MOB_IRAD_SPEED_CONTROLLED_ZONE and the 90-minute auto power value.
	 */
	public static final int DIR_MOB_IRAD_CMD_SET_TIME_ZONE_DST = 0x05A;
	public static final int DIR_MOB_IRAD_CMD_SET_LOCATION = 0x04C;
	public static final int DIR_MOB_IRAD_CMD_GET_ALLSETTINGS = 0x053;
	public static final int DIR_MOB_IRAD_CMD_MUTE_ALERT = 0x04D;
	public static final int DIR_MOB_IRAD_CMD_PLAY_VOICE = 0x050;
	public static final int DIR_MOB_IRAD_CMD_UPDATE_DISPLAY_INFORMATION = 0x055;
	public static final int DIR_MOB_IRAD_QUIET_DRIVE = 0x071;
	public static final int DIR_MOB_IRAD_FDM = 0x066;
	/* Settings */
	public static final char DIR_MOB_IRAD_SETTING_CITY = 'x';
	public static final char DIR_MOB_IRAD_SETTING_HIGHWAY = 'h';
	public static final char DIR_MOB_IRAD_SETTING_OFF = 'f';
	public static final char DIR_MOB_IRAD_SETTING_ON = 'o';
	/* Hardcoded settings */
	public static final char DIR_MOB_IRAD_SETTING_AUTO_CITY = 'C';
	public static final char DIR_MOB_IRAD_SETTING_AUTO_MEDIUM = 'M';
	public static final char DIR_MOB_IRAD_SETTING_AUTO_HIGHWAY = 'H';
	/**
	 * Auto power timeouts are minute counts in hex: 0x1E is 30, 0x3C is 60 and 0x5A is 90, with 0
	 * meaning off.
	 */
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_OFF = 0x00;
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_30MIN = 0x1E;
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_60MIN = 0x3C;
	public static final int DIR_MOB_IRAD_SETTING_AUTO_POWER_90MIN = 0x5A;
	public static final char DIR_MOB_IRAD_SETTING_CITY_XANDKANDKA = 'a';
	public static final char DIR_MOB_IRAD_SETTING_CITY_XANDK = 'k';
	public static final char DIR_MOB_IRAD_SETTING_CITY_X = 'x';
	public static final char DIR_MOB_IRAD_SETTING_CITY_MAX = 'm';
	/**
	 * 'k' and 'm' are reused here: KPH equals CITY_XANDK, and MPH equals CITY_MAX.
	 */
	public static final char DIR_MOB_IRAD_SETTING_KPH = 'k';
	public static final char DIR_MOB_IRAD_SETTING_MPH = 'm';
	public static final char DIR_MOB_IRAD_SETTING_FDM_ADVANCED = 'a';
	public static final char DIR_MOB_IRAD_SETTING_RESTORED = 'r'; // Restored Default Settings
	public static final char DIR_MOB_IRAD_SETTING_NOT_SET = 'n'; // Setting Not Set
	public static final char DIR_MOB_IRAD_SETTING_TONE = 't'; // Tone
	public static final char DIR_MOB_IRAD_SETTING_VOICE = 'v'; // Voice
	/**
	 * Volume levels are ASCII digits, so level n is (char) ('0' + n); level 7 gives 48 + 7 = 55,
	 * which is '7'. Only 0 to 9 fall in the digit range.
	 */
	public static final char DIR_MOB_IRAD_SETTING_VOL_0 = '0';
	public static final char DIR_MOB_IRAD_SETTING_VOL_1 = '1';
	public static final char DIR_MOB_IRAD_SETTING_VOL_2 = '2';
	public static final char DIR_MOB_IRAD_SETTING_VOL_3 = '3';
	public static final char DIR_MOB_IRAD_SETTING_VOL_4 = '4';
	public static final char DIR_MOB_IRAD_SETTING_VOL_5 = '5';
	public static final char DIR_MOB_IRAD_SETTING_VOL_6 = '6';
	public static final char DIR_MOB_IRAD_SETTING_VOL_7 = '7';
	public static final char DIR_MOB_IRAD_SETTING_VOL_8 = '8';
	public static final char DIR_MOB_IRAD_SETTING_VOL_9= '9';
	/**
	 * '+' and '-' step the volume instead of naming a level.
	 */
	public static final char DIR_MOB_IRAD_SETTING_VOL_UP = '+';
	public static final char DIR_MOB_IRAD_SETTING_VOL_DOWN = '-';
	/* Options/Preferences */
	public static final int DIR_MOB_IRAD_SETTING_THEME_MASK = 0x038;
	public static final int DIR_MOB_IRAD_SETTING_THEME_NONE = 0x000;
	public static final int DIR_MOB_IRAD_SETTING_THEME_RED = 0x001;
	public static final int DIR_MOB_IRAD_SETTING_THEME_ORANGE = 0x002;
	public static final int DIR_MOB_IRAD_SETTING_THEME_GREEN = 0x003;
	public static final int DIR_MOB_IRAD_SETTING_THEME_BLUE = 0x004;
	public static final int DIR_MOB_IRAD_SETTING_THEME_WHITE = 0x005;
	public static final int DIR_MOB_IRAD_SETTING_THEME_MULTI = 0x007;
	/* Screen saver */
	public static final int DIR_MOB_IRAD_SETTING_SCREEN_SAVER_3_MIN = 0x003;
	/**
	 * The codes are not ordered by duration: 1 minute is 5, 3 minutes is 3, and off is 7.
	 */
	public static final int DIR_MOB_IRAD_SETTING_SCREEN_SAVER_1_MIN = 0x005;
	public static final int DIR_MOB_IRAD_SETTING_SCREEN_SAVER_OFF = 0x007;
	/* Display timer */
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_MASK = 0x007;
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_OFF = 0x000;
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_1_MIN = 0x001;
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_3_MIN = 0x002;
	public static final int DIR_MOB_IRAD_SETTING_DISP_TIMER_ALWAYS_ON = 0x003;
	/* Alert detail */
	public static final int DIR_MOB_IRAD_SETTING_ALERT_MORE_DETAIL = 0x001;
	public static final int DIR_MOB_IRAD_SETTING_ALERT_LESS_DETAIL = 0x000;
	/* Threat distance units */
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_METERS = 0x06D;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_KILOMETERS = 0x06B;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_YARDS = 0x079;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_FEET = 0x066;
	public static final int DIR_MOB_IRAD_THREAT_DISTANCE_UNITS_MILES = 0x04D;
	/* Threat level */
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_HIGH = 0x048;
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_MEDIUM = 0x04D;
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_LOW = 0x04C;
	public static final int DIR_MOB_IRAD_THREAT_LEVEL_NONE = 0x04E;
	
	/**
	 * Several types share values: SPECS and SPEED_CAMERA are both 0x53, and MOBILE_CAMERA and
	 * SPEED_TRAP are both 0x4D, so the byte alone does not distinguish those pairs.
	 */
	public static final int DIR_MOB_IRAD_THREAT_TYPE_NONE = 0x000;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_SPECS = 0x053;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_MOBILE_CAMERA = 0x04D;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_RED_LIGHT_CAMERA = 0x04C;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_LIVE_POLICE = 0x050;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_SPEED_TRAP = 0x04D;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_SPEED_CAMERA = 0x053;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_CAUTION_AREA = 0x043;
	public static final int DIR_MOB_IRAD_THREAT_TYPE_AUTODORIA = 0x041;
	
	public static final int DIR_MOB_IRAD_THREAT_TYPE_UNKNOWN_CAMERA = 0x063;
	
	public static final int DIR_MOB_IRAD_PLAY_CHIME = 0x043;
	public static final int DIR_MOB_IRAD_PLAY_VOICE = 0x056;
	/**
	 * 0x43 and 0x56 below are also DIR_MOB_IRAD_PLAY_CHIME and DIR_MOB_IRAD_PLAY_VOICE.
	 */
	public static final int DIR_MOB_IRAD_S_SERIES_ALERT_ACK = 0x041;
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_CHIME_ACK = 0x043;
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_VOICE_ACK = 0x056;
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_BEEP_ACK = 0x042;
	public static final int DIR_MOB_IRAD_S_SERIES_PLAY_MUTED_BEEP_ACK = 0x04D;
	public static final int DIR_MOB_IRAD_S_SERIES_AUDIO_COMPLETE = 0x050;
	
	public static final int DIR_IRAD_MOB_NORMAL_MODE = 'N';
	
	/* btm(bm) -> irad(radar) */
	public static final int DIR_BTM_IRADMP = 0x062;
	
	/* irad(radar) -> btm(bm) with ACK */
	public static final int DIR_IRADMP_BTM = 0x042;
	/* BTM event parameters */
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_PAIRING = 'P';
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_CONNECTED = 'C';
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PARAM_NOT_PAIRED = 'N';
	/**
	 * The pairing event and the pairing parameter are both 'P'.
	 */
	public static final int DIR_MOB_IRAD_CMD_BTM_EVENT_PAIRING = 'P';
	
	/**
	 * Record type codes 0x00 to 0x0B fit in a signed byte without a cast.
	 */
	public static final byte TYPE_CAMERA = 0x00;
	public static final byte TYPE_SPEED_TRAP = 0x01;
	public static final byte TYPE_SPEED_CAMERA = 0x02;
	public static final byte TYPE_REDLIGHT_CAMERA = 0x03;
	public static final byte TYPE_OTHER = 0x04;
	public static final byte TYPE_AVERAGE_SPEED_CAMERA_START = 0x05;
	public static final byte TYPE_AVERAGE_SPEED_CAMERA_END = 0x06;
	
	public static final byte TYPE_AIR_PATROL_START = 0x09;
	public static final byte TYPE_AIR_PATROL = 0x0a;
	public static final byte TYPE_AIR_PATROL_END = 0x0b;
	/**
	 * Values from 0x80 up need a (byte) cast because Java bytes are signed, range -128 to 127;
	 * (byte) 0x83 stores -125. An int from InputStream.read(), which ranges from 0 to 255, must be
	 * cast to byte before comparing with these.
	 */
	public static final byte TYPE_KA_LIVE = (byte)0x83;
	public static final byte TYPE_K_LIVE = (byte)0x82;
	public static final byte TYPE_KU_LIVE = (byte)0x81;
	public static final byte TYPE_LASER_LIVE = (byte)0x85;
	public static final byte TYPE_POP_LIVE = (byte)0x84;
	public static final byte TYPE_MOBILE_CAMERA = (byte)0x87;
	
	public static final byte TYPE_DETOUR = (byte)0x90;
	public static final byte TYPE_WORK_ZONE = (byte)0x91;
	public static final byte TYPE_ROAD_HAZARD = (byte)0x92;
	public static final byte TYPE_TRAFFIC_JAM = (byte)0x93;
	public static final byte TYPE_STRELKA_ALERT = (byte)0x88;
	public static final byte TYPE_ACCIDENT = (byte)0x8f;
	
	public static final byte TYPE_MULTA_CD_LIVE = (byte)0x89;
	public static final byte TYPE_MULTA_CT_LIVE = (byte)0x8a;
	public static final byte TYPE_X_LIVE = (byte)0x80;
	public static final byte TYPE_GATSO_LIVE = (byte)0x8b;
	public static final byte POLICE_SPOTTED = (byte)0x86;
	
	/**
	 * Enum to hold the different settings on the detector
	 */
	public static enum DetectorSettings{

		/**
		 * Each entry holds the code sent for that setting; CITY_MODE shares 0x43 with
		 * DIR_MOB_IRAD_COMMAND_MODE, and VOICE_MODE shares 0x56 with
		 * DIR_MOB_IRAD_CMD_GET_BATTERY_VOLTAGE.
		 */
		DIR_MOB_IRAD_CITY_MODE(0x043),
		DIR_MOB_IRAD_AUTO_MUTE(0x041),
		DIR_MOB_IRAD_VOICE_MODE(0x056),
        DIR_MOB_IRAD_SMART_POWER(0x53),
        DIR_MOB_IRAD_FACTORY_RESET(0x46),
        DIR_MOB_IRAD_X_BAND(0x058),
        DIR_MOB_IRAD_K_BAND(0x04b),
        DIR_MOB_IRAD_KA_BAND(0x044),
        DIR_MOB_IRAD_POP(0x50),
        DIR_MOB_IRAD_VG2(0x51),
        DIR_MOB_IRAD_SAFETY_ALERT(0x59),
        DIR_MOB_IRAD_VOLTAGE_WARNING(0x57),
        DIR_MOB_IRAD_KU_BAND(0x055),
        DIR_MOB_IRAD_K_PULSE(0x6b),
        DIR_MOB_IRAD_VOLUME(0x76),
        DIR_MOB_IRAD_AUTO_LAUNCH(0x61),
        DIR_MOB_IRAD_STRELKA(0x73),
        DIR_MOB_IRAD_ROBOT(0x72),
        DIR_MOB_IRAD_MIX_INFO(0x62),
        DIR_MOB_IRAD_DETAIL_INFO(0x64);

		/**
		 * Mutable: each enum constant is a single JVM-wide instance, so setSetting changes this
		 * code for every user of that constant for the life of the process.
		 */
		private int settingValue;
		/**
		 * @param settingValue
		 */
		private DetectorSettings(int settingValue) {
			this.settingValue = settingValue;
		}

		/**
		 * @return the setting value
		 */
		public int getSetting() {
			return this.settingValue;
		}

		/**
		 * @param settingValue
		 */
		public void setSetting(int settingValue){
			// The declared value is not stored anywhere else, so the enum cannot recover it after
			// this call.
			this.settingValue = settingValue;
		}
	}
}
