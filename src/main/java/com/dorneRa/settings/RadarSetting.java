/*
 * Models device settings: the Type enum gives each setting a string resource id, a checkbox or
 * list presentation, an optional array resource, an enumeration flag and a one-byte request value.
 * An outer instance records, for one setting, whether it is supported, whether the detector has
 * sent it, and its default and selected values. A separate set of static ints mirrors the enum by
 * name, each holding the ordinal of the matching Type constant, so any code relying on those
 * numbers depends on the enum's declaration order.
 */
package com.dorneRa.settings;

import com.dorneRa.R;

public class RadarSetting {
   public Type type;
   public boolean supported = false;
   public boolean isdetectorsent = false;
   /**
    * Both values start at Integer.MIN_VALUE rather than 0, so a stored 0 differs from never having
    * been assigned.
    */
   public int defaultValue = Integer.MIN_VALUE; // 4 bytes
   public int selectedValue = Integer.MIN_VALUE; // 4 bytes
   /**
    * Stored apart from type, so this class does not keep it equal to type.getPreferenceType();
    * whoever fills the instance sets both.
    */
   public PreferenceType preferenceType;

   /**
    * Also used by RadarBandEnable.Type, which picks between the same two presentations.
    */
   public enum PreferenceType {CHECK, LIST;}

   /**
    * For most constants reqvalue is the ordinal plus one, e.g. SENSITIVITY at ordinal 0 gives 0x01
    * and K_NOTCH_FILTER at ordinal 41 gives 0x2A; Integer.MIN_VALUE is passed where no array
    * resource applies.
    */
   public enum Type {
      SENSITIVITY(R.string.preference_setting_SENSITIVITY, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x01),
      BRIGHTNESS(R.string.preference_setting_BRIGHTNESS, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x02),
      DARK_MODE(R.string.preference_setting_DARK_MODE, PreferenceType.LIST, R.array.radar_preferences_dark_mode_enumeration_entries, false, (byte) 0x03),
      PILOT(R.string.preference_setting_PILOT, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x04),
      POWER_ON_SEQUENCE(R.string.preference_setting_POWER_ON_SEQUENCE, PreferenceType.LIST, R.array.radar_preferences_power_on_sequence_enumeration_entries, false, (byte) 0x05),
      METER_MODE(R.string.preference_setting_METER_MODE, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x06),
      AUTO_MUTE(R.string.preference_setting_AUTO_MUTE, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x07),
      AUDIO_TONES(R.string.preference_setting_AUDIO_TONES, PreferenceType.LIST, R.array.radar_preferences_audio_tones_enumeration_entries, false, (byte) 0x08),
      ZR3_MODE(R.string.preference_setting_ZR3_MODE, PreferenceType.LIST, R.array.radar_preferences_zr3_shifter_enumeration_entries, false, (byte) 0x09),
      VOICE(R.string.preference_setting_VOICE, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x0A),
      SPEED_ALERT(R.string.preference_setting_SPEED_ALERT, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x0B),
      AUTO_VOLUME(R.string.preference_setting_AUTO_VOLUME, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x0C),
      AUTO_POWER(R.string.preference_setting_AUTO_POWER, PreferenceType.LIST, R.array.radar_auto_power_preferences, false, (byte) 0x0D),
      UNITS(R.string.preference_setting_UNITS, PreferenceType.LIST, R.array.radar_preferences_units_enumeration_entries, false, (byte) 0x0E),
      GPS_FILTER(R.string.preference_setting_GPS_FILTER, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x0F),
      AUTO_LEARN(R.string.preference_setting_AUTO_LEARN, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x10),
      ALERT_LAMP(R.string.preference_setting_ALERT_LAMP, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x11),
      DISPLAY_ORIENTATION(R.string.preference_setting_DISPLAY_ORIENTATION, PreferenceType.LIST, R.array.radar_preferences_display_orientation_enumeration_entries, false, (byte) 0x12),
      CRUISE_ALERT(R.string.preference_setting_CRUISE_ALERT, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x13),
      OVER_SPEED_ALERT(R.string.preference_setting_OVER_SPEED_ALERT, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x14),
      LANGUAGE(R.string.preference_setting_LANGUAGE, PreferenceType.LIST, R.array.radar_language_preferences, false, (byte) 0x15),
      COLOR(R.string.preference_setting_COLOR, PreferenceType.LIST, R.array.radar_color_preferences, false, (byte) 0x16),
      /**
       * Unlike most CHECK entries this one also carries an array resource id; the constructor
       * stores both arguments independently.
       */
      VEHICLE_SPEED(R.string.preference_setting_VEHICLE_SPEED, PreferenceType.CHECK, R.array.radar_vehicle_speed_preferences, false, (byte) 0x17),
      /**
       * RES1 and RES2 occupy ordinals 23 and 24; removing or moving them would shift USER_MODE at
       * 25 and every later ordinal out of line with the static ints below.
       */
      RES1(R.string.preference_setting_VEHICLE_SPEED, PreferenceType.CHECK, R.array.radar_vehicle_speed_preferences, false, (byte) 0x17),
      RES2(R.string.preference_setting_VEHICLE_SPEED, PreferenceType.CHECK, R.array.radar_vehicle_speed_preferences, false, (byte) 0x17),
      USER_MODE(R.string.preference_setting_USER_MODE, PreferenceType.LIST, R.array.radar_user_mode_preferences, false, (byte) 0x1A),
      ARROW_MODE(R.string.preference_setting_ARROW_MODE, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x1b),
      OVER_SPEED_LIMIT_ALERT(R.string.overspeed_warning, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x1C),
      BLUETOOTH_ENABLE(R.string.preference_radar_bluetooth_enable, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x1D),
      WIFI_ENABLE(R.string.preference_radar_wifi_enable, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x1E),
      AUTO_UPDATE(R.string.preference_radar_auto_update, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x1F),
      SCANNING_BAR(R.string.preference_scanningbar, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x20),
      FREQUENCY(R.string.preference_frequency, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x21),
      ALERT_RING(R.string.preference_alertring, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x22),
      INTERFACE_MODE(R.string.preference_interfacemode, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x23),
      DETAIL_MODE(R.string.preference_detailmode, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x24),
      SCREEN_SAVER(R.string.screen_saver, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x25),
      SMART_POWER(R.string.smart_power, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x26),
      VEHICLE_VOLTAGE_DISPLAY(R.string.preference_vehicle_voltage, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x27),
      LOW_VOLTAGE_ALERT(R.string.preference_low_voltage_alert, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x28),
      QIUET_DRIVE(R.string.quiet_drive, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x29),
      K_NOTCH_FILTER(R.string.k_notch_filter, PreferenceType.CHECK, Integer.MIN_VALUE, false, (byte) 0x2A),
      /**
       * New constants belong after this one, before the semicolon, so existing ordinals and their
       * static ints keep matching.
       */
      RADAR_UNABLE_DISABLE(R.string.preference_radar_enable_disable, PreferenceType.LIST, Integer.MIN_VALUE, false, (byte) 0x1C),

      ;

      private int key;
      private PreferenceType preferenceType;
      private int resourceIdListEntries;
      /**
       * Every constant passes false, so hasEnumeration() returns false for all of them.
       */
      private boolean hasEnumeration;
      /**
       * The largest value given is 0x2A, below 0x80, so each byte stays positive when widened to
       * int.
       */
      private byte reqvalue;

      Type(int key_, PreferenceType preferenceType_, int resourceIdListEntries_, boolean hasEnumeration_, byte reqvaulue_) {
         key = key_;
         preferenceType = preferenceType_;
         resourceIdListEntries = resourceIdListEntries_;
         hasEnumeration = hasEnumeration_;
         reqvalue = reqvaulue_;
      }

      public byte getReqvalue() { return reqvalue; }

      public int getKey() {
         return key;
      }

      public PreferenceType getPreferenceType() {
         return preferenceType;
      }

      public int getResourceIdListEntries() {
         return resourceIdListEntries;
      }

      public boolean hasEnumeration() {
         return hasEnumeration;
      }
   }

   /**
    * Each static int equals the ordinal of the same-named Type constant, one less than its
    * reqvalue in most cases: BRIGHTNESS is 0x01 and Type.BRIGHTNESS.ordinal() is 1. SENSITIVITY
    * has no initializer, so it takes the default 0, matching ordinal 0.
    */
   public static int SENSITIVITY;
   public static int BRIGHTNESS = 0x01;
   public static int DARK_MODE = 0x02;
   public static int PILOT = 0x03;
   public static int POWER_ON_SEQUENCE = 0x04;
   public static int METER_MODE = 0x05;
   public static int AUTO_MUTE = 0x06;
   public static int AUDIO_TONES = 0x07;
   public static int ZR3_MODE = 0x08;
   public static int VOICE = 0x09;
   public static int SPEED_ALERT = 0x0a;
   public static int AUTO_VOLUME = 0x0b;
   public static int AUTO_POWER = 0x0c;
   public static int UNITS = 0x0d;
   public static int GPS_FILTER = 0x0e;
   public static int AUTO_LEARN = 0x0f;
   public static int ALERT_LAMP = 0x10;
   /**
    * Listed out of numeric order; 0x21 is 33, the ordinal of Type.ALERT_RING, so match these
    * fields by name or value, not by position.
    */
   public static int ALERT_RING = 0x21;
   public static int DISPLAY_ORIENTATION = 0x11;
   public static int CRUISE_ALERT = 0x12;
   public static int OVER_SPEED_ALERT = 0x13;
   public static int LANGUAGE = 0x14;
   public static int COLOR = 0x15;
   public static int BLUETOOTH_ENABLE = 0x1c;
   public static int WIFI_ENABLE = 0x1D;
   public static int USER_MODE = 0x19;
   public static int AUTO_UPDATE = 0x1e;
   public static int ARROW_MODE = 0x1a;
   public static int OVER_SPEED_LIMIT_ALERT = 0x1b;
   public static int SCANNING_BAR = 0x1f;
   public static int FREQUENCY = 0x20;
   public static int INTERFACE_MODE = 0x22;
   public static int DETAIL_MODE = 0x23;
   public static int SCREEN_SAVER = 0x24;
   public static int SMART_POWER = 0x25;
   public static int VEHICLE_VOLTAGE_DISPLAY = 0x26;
   public static int LOW_VOLTAGE_ALERT = 0x27;
   public static int QIUET_DRIVE = 0x28;
   public static int K_NOTCH_FILTER = 0x29;

   /**
    * RES1, RES2 and VEHICLE_SPEED are 23, 24 and 22, the ordinals between COLOR at 0x15 and
    * USER_MODE at 0x19.
    */
   public static int RES1 = 0x17;
   public static int RES2 = 0x18;
   public static int VEHICLE_SPEED = 0x16;
   /**
    * 0x2A is 42, the last ordinal; like the other static ints it is an ordinal, not the Type's
    * reqvalue.
    */
   public static int RADAR_UNABLE_DISABLE = 0x2A;
}
