/*
 * Lets the user pick an alert sound from a list dialog and plays a preview of each choice as it is
 * tapped. The constructor picks a voice clip for the generic Voice choice from the preference key.
 * The dialog builder records the starting value, then previews and stores each tap. onDialogClosed
 * then keeps the pick on Ok or restores the starting value on Cancel, after stopping any preview
 * still playing.
 */
package com.dorneRa.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.dorneRa.R;

public class SoundsPreference extends ListPreference {
    private int mClickedDialogEntryIndex;
    private CharSequence[] mSoundTags;
    int audioLoopVal=0;

    private String mKey;
    private String mVoiceFile;
    private String[] audioResourceId = new String[2];
    private AsyncPlayer mNotifyPlayer;
    private String mOriginalValue;

    public SoundsPreference(Context context) {
        super(context);
    }

    public SoundsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Entries double as entry values, so the persisted value is the displayed label text
        // itself, which onDialogClosed relies on when it stores the label.
        super.setEntries(mSoundTags = getEntries());
        super.setEntryValues(mSoundTags);

        mKey = getKey();
        // Maps the preference key to the raw clip played for the Voice choice; any key not listed
        // falls back to voicekalive, the same clip the live-alert and double-beep keys use.
        if (getContext().getString(R.string.key_live_alert_sound).equals(mKey)){
            mVoiceFile = "voicekalive";
        } else if (getContext().getString(R.string.key_speedtrap_sound).equals(mKey)){
            mVoiceFile = "voicespeedtrapdefender";
        } else if (getContext().getString(R.string.key_airpatrol_sound).equals(mKey)){
            mVoiceFile = "voiceairpatroldefenderstart";
        } else if (getContext().getString(R.string.key_speedcamera_sound).equals(mKey)){
            mVoiceFile = "voicespeedcameradefender";
        } else if (getContext().getString(R.string.key_redlight_sound).equals(mKey)){
            mVoiceFile = "voiceredlightcameradefender";
        } else if (getContext().getString(R.string.key_other_sound).equals(mKey)){
            mVoiceFile = "voiceothermarked";
        } else if (getContext().getString(R.string.key_cop_spotted_sound).equals(mKey)){
            mVoiceFile = "voicecopspottedlive";
        } else if (getContext().getString(R.string.key_mobile_camera_sound).equals(mKey)){
            mVoiceFile = "voicemobilecameralive";
        } else if (getContext().getString(R.string.key_double_beep_band_alert).equals(mKey)){
            mVoiceFile = "voicekalive";
        }else if (getContext().getString(R.string.key_k_band_alert).equals(mKey)){
            mVoiceFile = "voicekhit";
        } else if (getContext().getString(R.string.key_ka_band_alert).equals(mKey)){
            mVoiceFile = "voicekahit";
        } else if (getContext().getString(R.string.key_x_band_alert).equals(mKey)){
            mVoiceFile = "voicexhit";
        } else {
            mVoiceFile = "voicekalive";
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        super.onPrepareDialogBuilder(builder);

        // Kept up to date by each tap and read again in onDialogClosed to decide what Ok stores.
        mClickedDialogEntryIndex = findIndexOfValue(getValue());
        // Saved because every tap already persists its choice through setValueIndex, so Cancel
        // needs this copy to roll back.
        mOriginalValue = getValue();

        // The double-beep key shows the radar tone list and every other key the general tone list,
        // while taps still index into mSoundTags, the preference's own entries.
        builder.setSingleChoiceItems(
        		(getContext().getString(R.string.key_double_beep_band_alert).equals(mKey)) ? R.array.radar_tone_entries : R.array.tone_entries,
                 mClickedDialogEntryIndex,
                 new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String voiceAlert = mSoundTags[which].toString();

                        mClickedDialogEntryIndex = which;

                        // Turns the label into a raw resource name; for example "Tone With Voice"
                        // becomes "tonewithvoice".
                        voiceAlert = voiceAlert.toLowerCase().replace(" ", "");
                        // Off plays nothing and returns before setValueIndex, so it is not
                        // persisted here; only the index is recorded for the Ok button.
                        if ("off".equals(voiceAlert)) return;

                        // The generic Voice entry is replaced by the clip the constructor chose
                        // from the key.
                        if ("voice".equals(voiceAlert)) voiceAlert = mVoiceFile;

                        if("tonewithvoice".equals(voiceAlert)){
                            audioResourceId[0]="voicedoublebeepbandalert";
                            audioResourceId[1]="voicekalive";
                        }
                        // getIdentifier returns 0 when no raw resource of that name exists.
                        int resId = getContext().getResources().getIdentifier(voiceAlert, "raw", getContext().getPackageName());


                        // One player reused across taps, so a new tap replaces the sound still playing.
                        if (mNotifyPlayer == null) mNotifyPlayer = new AsyncPlayer("alertPlayer");
                        AsyncPlayer notifyPlayer = mNotifyPlayer;
                        Uri notificationUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId);
                        // Plays once, not looping, on the music stream; AsyncPlayer plays on its
                        // own thread, so the tap handler returns at once.
                        notifyPlayer.play(getContext(), notificationUri, false, AudioManager.STREAM_MUSIC);
                        // Persists the tap right away, which is why Cancel must restore
                        // mOriginalValue.
                        setValueIndex(which);

                    }
                });



        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Forwards to DialogPreference's click handler as the positive button so that,
            	// when the dialog is dismissed, onDialogClosed receives true.
            	SoundsPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

            	dialog.dismiss();
            }
        })
        .setNegativeButton("Cancel",
              new DialogInterface.OnClickListener() {
                  // Closing without a positive click makes onDialogClosed receive false, which
                  // restores the original value.
                  public void onClick(DialogInterface dialog, int which) {}
              }
        );
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Stops any preview still playing, whichever way the dialog closed.
        if (mNotifyPlayer != null) mNotifyPlayer.stop();
        // No entry may be selected when the current value is not one of the entries
        if (positiveResult && mClickedDialogEntryIndex >= 0) {
            // Because entries and values are the same array, the label is stored as the value and
            // also shown as the summary.
            String value = mSoundTags[mClickedDialogEntryIndex].toString();
            setSummary(value);
            setValue(value);

        } else if (!positiveResult) {
            // Undoes the values written by taps during the preview.
            setValue(mOriginalValue);
        }

    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Only defers to ListPreference; the summary is set only after an Ok.
        super.onSetInitialValue(restorePersistedValue, defaultValue);

    }
}
