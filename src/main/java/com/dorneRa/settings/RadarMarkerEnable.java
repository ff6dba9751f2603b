/*
 * Lists marker categories, each with an R.string resource id, a byte index and a single-bit mask,
 * and pairs one category with a supported flag and a selected value. Unlike the band options,
 * entries carry no checkbox or list type and no array resource.
 */
package com.dorneRa.settings;

import com.dorneRa.R;

public class RadarMarkerEnable {
   public boolean supported = false;
   public Type type;

   /**
    * Starts at Integer.MIN_VALUE rather than 0, so a chosen 0 differs from never being set.
    */
   public int selectedValue = Integer.MIN_VALUE;

   public enum Type {
      CAMERA(R.string.preference_marker_enumerate_CAMERA,  0, (byte)32),
      OTHER(R.string.preference_marker_enumerate_OTHER,  0, (byte)16),
      SPEED_TRAP(R.string.preference_marker_enumerate_SPEED_TRAP, 0, (byte)8),
      AVERAGE_SPEED_CAMERA(R.string.preference_marker_enumerate_AVERAGE_SPEED_CAMERA,  0, (byte)4),
      SPEED_CAMERA(R.string.preference_marker_enumerate_SPEED_CAMERA,  0, (byte)2),
      RED_LIGHT_CAMERA(R.string.preference_marker_enumerate_RED_LIGHT_CAMERA,  0, (byte)1),

      AIR_PATROL(R.string.preference_marker_enumerate_AIR_PATROL,    1, (byte)32),
      AVG_SPEED_CAMERAS(R.string.preference_marker_enumerate_AVG_SPEED_CAMERAS,  0, (byte)4),
      HOV_LANE_CAMERAS(R.string.preference_marker_enumerate_HOV_LANE_CAMERAS,  1, (byte)4),
      ;


      private int key;
      private int byteIndex;
      private byte bitmask;

      Type(int key_, int ByteIndex_, byte bitmask_) {
         key = key_;
         byteIndex = ByteIndex_;
         bitmask = bitmask_;
      }

      public int getKey() {
         return key;
      }

      public int getByteIndex() { return byteIndex; }

      public byte getBitmask() {
         return bitmask;
      }
   }
}
