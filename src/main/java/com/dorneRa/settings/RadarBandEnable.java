/*
 * Describes radar band options as data only: the enum gives each band or filter a string resource
 * id, a byte index, a bit mask, a checkbox or list presentation and, for lists, an array resource
 * id. An outer instance pairs one Type with a supported flag and a selected value. No method here
 * reads or writes bytes; callers use the index and mask as they need.
 */
package com.dorneRa.settings;

import com.dorneRa.R;

public class RadarBandEnable {
   /**
    * Starts false, so a band counts as unsupported until something sets it.
    */
   public boolean supported = false;
   public Type type;

   /**
    * Starts at Integer.MIN_VALUE rather than 0, so a selection of 0 can be told apart from never
    * being assigned.
    */
   public int selectedValue = Integer.MIN_VALUE;

   /**
    * Constants sharing a byteIndex never share a bit: bytes 0, 1, 2 and 3 each fill 0x7F exactly,
    * byte 4 uses 0x3F and byte 5 uses 0x03. No mask sets 0x80, so every (byte) cast stays
    * positive; a new entry must take a bit still free in its byte.
    */
   public enum Type {
      KU(R.string.preference_band_enumerate_KU, 0, (byte) 64, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      LASER(R.string.preference_band_enumerate_LASER, 0, (byte) 32, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      SWS(R.string.preference_band_enumerate_SWS, 0, (byte) 16, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      POP(R.string.preference_band_enumerate_POP, 0, (byte) 8, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      KA_BAND_SUPERWIDE(R.string.preference_band_enumerate_KA_BAND_SUPERWIDE, 0, (byte) 4, RadarSetting.PreferenceType
                              .CHECK, Integer.MIN_VALUE),
      /**
       * KA_BAND and SHIFTER_MODE are the only LIST entries and the only multi-bit masks: 96 is
       * 0x60, bits 5 and 6 of byte 1, so a byte 0xE3 masked with it gives 0x60. Every CHECK entry
       * has a single-bit mask and passes Integer.MIN_VALUE for the array.
       */
      KA_BAND(R.string.preference_band_enumerate_KA_BAND, 1, (byte) 96, RadarSetting.PreferenceType.LIST, R.array
                      .radar_preferences_ka_band_enumeration_entries),
      K_BAND(R.string.preference_band_enumerate_K_BAND, 0, (byte) 2, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      X_BAND(R.string.preference_band_enumerate_X_BAND, 0, (byte) 1, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      /**
       * Same mask 16 as SWS; only byteIndex 1 versus 0 tells them apart, so masks alone are not
       * unique.
       */
      K_PULSE(R.string.preference_band_enumerate_K_PULSE, 1, (byte) 16, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      /**
       * 12 is 0x0C, bits 2 and 3 of byte 1; a byte 0x09 masked with it gives 0x08.
       */
      SHIFTER_MODE(R.string.preference_band_enumerate_SHIFTER_MODE, 1, (byte) 12, RadarSetting.PreferenceType.LIST, R
                                 .array.radar_preferences_shifter_mode_enumeration_entries),
      TSR(R.string.preference_band_enumerate_TSR, 1, (byte) 2, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      RDR(R.string.preference_band_enumerate_RDR, 1, (byte) 1, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),

      /**
       * Ka narrow 1 to 7 take byte 2 masks 0x01 to 0x40, and 8 to 10 continue in byte 3 at 0x01 to
       * 0x04; declaration order runs highest number first.
       */
      KA_BAND_NARROW_10(R.string.preference_band_enumerate_KA_BAND_NARROW_10, 3, (byte) 4, RadarSetting.PreferenceType
                                  .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_9(R.string.preference_band_enumerate_KA_BAND_NARROW_9, 3, (byte) 2, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_8(R.string.preference_band_enumerate_KA_BAND_NARROW_8, 3, (byte) 1, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_7(R.string.preference_band_enumerate_KA_BAND_NARROW_7, 2, (byte) 64, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_6(R.string.preference_band_enumerate_KA_BAND_NARROW_6, 2, (byte) 32, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_5(R.string.preference_band_enumerate_KA_BAND_NARROW_5, 2, (byte) 16, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_4(R.string.preference_band_enumerate_KA_BAND_NARROW_4, 2, (byte) 8, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_3(R.string.preference_band_enumerate_KA_BAND_NARROW_3, 2, (byte) 4, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_2(R.string.preference_band_enumerate_KA_BAND_NARROW_2, 2, (byte) 2, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),
      KA_BAND_NARROW_1(R.string.preference_band_enumerate_KA_BAND_NARROW_1, 2, (byte) 1, RadarSetting.PreferenceType
                                 .CHECK, Integer.MIN_VALUE),

      /**
       * K narrow 1 to 4 fill bits 0x08 to 0x40 of byte 3 beside Ka narrow 8 to 10, while
       * K_BAND_NARROW_5 sits in byte 4 at 0x10.
       */
      K_BAND_NARROW_4(R.string.preference_band_enumerate_K_BAND_NARROW_4, 3, (byte) 64, RadarSetting.PreferenceType
                                .CHECK, Integer.MIN_VALUE),
      K_BAND_NARROW_3(R.string.preference_band_enumerate_K_BAND_NARROW_3, 3, (byte) 32, RadarSetting.PreferenceType
                                .CHECK, Integer.MIN_VALUE),
      K_BAND_NARROW_2(R.string.preference_band_enumerate_K_BAND_NARROW_2, 3, (byte) 16, RadarSetting.PreferenceType
                                .CHECK, Integer.MIN_VALUE),
      K_BAND_NARROW_1(R.string.preference_band_enumerate_K_BAND_NARROW_1, 3, (byte) 8, RadarSetting.PreferenceType
                                .CHECK, Integer.MIN_VALUE),

      /**
       * Byte 4 entries are declared in rising mask order, 0x01 through 0x20.
       */
      STRELKA(R.string.preference_band_enumerate_STRELKA, 4, (byte) 1, RadarSetting.PreferenceType.CHECK, Integer
                      .MIN_VALUE),
      MULTARADAR_CD(R.string.preference_band_enumerate_MultaRadar_CD, 4, (byte) 2, RadarSetting.PreferenceType.CHECK,
                      Integer.MIN_VALUE),
      MULTARADAR_CT(R.string.preference_band_enumerate_MultaRadar_CT, 4, (byte) 4, RadarSetting.PreferenceType.CHECK,
                      Integer.MIN_VALUE),
      GATSO(R.string.preference_band_enumerate_GATSO, 4, (byte) 8, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      K_BAND_NARROW_5(R.string.preference_band_enumerate_K_BAND_NARROW_5, 4, (byte) 16, RadarSetting.PreferenceType
                                .CHECK, Integer.MIN_VALUE),
      IVT(R.string.preference_band_enumerate_IVT, 4, (byte) 32, RadarSetting.PreferenceType.CHECK, Integer.MIN_VALUE),
      MESTA_FUSION(R.string.preference_band_enumerate_Mesta_Fusion, 5, (byte) 2, RadarSetting.PreferenceType.CHECK,
                      Integer.MIN_VALUE),
      MESTA_210C(R.string.preference_band_enumerate_Mesta_210c, 5, (byte) 1, RadarSetting.PreferenceType.CHECK,
                      Integer.MIN_VALUE);

      /**
       * Holds the R.string resource id each constant passes first.
       */
      private int key;
      private int byteIndex;
      private byte bitmask;
      private RadarSetting.PreferenceType preferenceType;
      /**
       * An R.array resource id for LIST entries; Integer.MIN_VALUE for every CHECK entry.
       */
      private int resourceIdListEntries;

      Type(int key_, int byteIndex_, byte bitmask_, RadarSetting.PreferenceType preferenceType_, int
                   resourceIdListEntries_) {
         key = key_;
         byteIndex = byteIndex_;
         bitmask = bitmask_;
         preferenceType = preferenceType_;
         resourceIdListEntries = resourceIdListEntries_;
      }

      public int getKey() {
         return key;
      }

      public int getByteIndex() {
         return byteIndex;
      }

      public byte getBitmask() {
         return bitmask;
      }

      public RadarSetting.PreferenceType getPreferenceType() {
         return preferenceType;
      }

      public int getResourceIdListEntries() {
         return resourceIdListEntries;
      }
   }
}
