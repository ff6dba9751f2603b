/*
 * Checks and requests the app's runtime permissions through one shared instance bound to an
 * Activity, with static helpers for background location and Bluetooth. For the main set,
 * requestPermissionsIfDenied finds the ungranted permissions and shows an OK/Cancel alert. The
 * alert's OK opens the disclosure dialog from requestProminentrequest, which either launches the
 * system prompt via askPermissions or offers the app settings screen. Background location has its
 * own chain: askbackgroundpermission, then requestProminentrequestBeforeBackground, then
 * askbackpermission. Static dialog references and flags are shared by all callers and keep dialogs
 * from stacking and requests from repeating.
 */
package com.dorneRa.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.R;
import com.dorneRa.utils.Logger;

import java.util.ArrayList;

public class RuntimePermissionHelper {
public static final String PERMISSION_ACCESS_FINE_LOCATION="android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    public static final String PERMISSION_CALL_PHONE="android.permission.CALL_PHONE";
public static final String PERMISSION_BACKGROUND_LOCATION ="android.permission.ACCESS_BACKGROUND_LOCATION";
public static final String PERMISSION_ACCESS_COARSE_LOCATION="android.permission.ACCESS_COARSE_LOCATION";
public static final String PERMISSION_ACCESS_WIFI_STATE="android.permission.ACCESS_WIFI_STATE";
public static final String PERMISSION_CHANGE_WIFI_STATE="android.permission.CHANGE_WIFI_STATE";
public static final String PERMISSION_ACCESS_NETWORK_STATE="android.permission.ACCESS_NETWORK_STATE";
public static final String PERMISSION_WRITE_EXTERNAL_STORAGE="android.permission.WRITE_EXTERNAL_STORAGE";
/**
 * Passed with every requestPermissions call made here, so the activity's result callback receives
 * this one code for all of them.
 */
public static final int START_PERMISSION_REQUEST_CODE=4;

    /**
     * Return values of getPermissionStatus.
     */
    public static final int GRANTED=0,DENIED=1,BLOCKED_OR_NEVER_ASKED=2;

    public static RuntimePermissionHelper runtimePermissionHelper;
    private Activity activity;
private ArrayList<String> requiredPermissions;
/**
 * Recomputed at the start of requestPermissionsIfDenied(); askPermissions requests exactly this
 * list, so it reflects the latest check.
 */
private ArrayList<String> ungrantedPermissions=new ArrayList<>();
    String PERMISSION_MESSAGE ="This application requires certain permissions to be granted.Core features will not work without permissions.Would you like to allow permissions ?";
    /**
     * showProminentDialog is true while the background disclosure is pending. askpermission
     * becomes true once askPermissions has launched the system prompt, and it blocks another
     * launch until the alert's OK or the settings button sets it false. dialogopen is true while
     * the OK/Cancel alert is up.
     */
    public static boolean showProminentDialog = false;
    public static boolean dialogopen = false;
    public static boolean askpermission = false;
    public static String TAG ="RuntimePermissionHelper";
    /**
     * Static so any caller can test isShowing before opening another alert or disclosure dialog.
     */
    public static AlertDialog permissionalert;
    public static Dialog prominentdialog;

private RuntimePermissionHelper(Activity activity){
    this.activity=activity;
}

    /**
     * The first call's activity is kept; later calls return the same instance and ignore their
     * argument, so setActivity is needed to switch to a newer activity.
     */
    public static synchronized RuntimePermissionHelper getInstance(Activity activity){
        if(runtimePermissionHelper==null){
            runtimePermissionHelper=new RuntimePermissionHelper(activity);
        }
        return runtimePermissionHelper;
    }



    /**
     * Shows the disclosure only when background location is not yet granted, and passes along
     * whether a rationale can be shown so that the final step can choose between the system prompt
     * and settings.
     */
    public static void askbackgroundpermission(Activity context){
    int backgroundLocationPermission =
            ActivityCompat.checkSelfPermission(context,
                    PERMISSION_BACKGROUND_LOCATION);
        boolean backgroundlocation = context.shouldShowRequestPermissionRationale(PERMISSION_BACKGROUND_LOCATION);
        Logger.d("BackgroundPermission"," permisson "+backgroundLocationPermission+ " Location Permission "+backgroundlocation);

      if (backgroundLocationPermission != PackageManager.PERMISSION_GRANTED) {
          showProminentDialog=true;
          requestProminentrequestBeforeBackground(context,backgroundlocation);
      }

    }

    /**
     * Final background-location step; its single OK button either requests the permission or opens
     * the app's settings page, and any exception from doing so is printed.
     */
    private static void askbackpermission(final Activity context,final boolean currShouldShowStatus){
        AlertDialog alertDialog = new AlertDialog.Builder(context,5)
                .setTitle(R.string.locationnotgranted)
                .setMessage(R.string.permissionbackground)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        try{
                            // With a rationale available the system prompt is requested; otherwise
                            // the app's details page in system settings is opened instead.
                            if(currShouldShowStatus){
                                ActivityCompat.requestPermissions(context,
                                        new String[]{PERMISSION_BACKGROUND_LOCATION},
                                START_PERMISSION_REQUEST_CODE);
                            }else{
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                })
                .create();
        alertDialog.show();
        // Button styling comes after show() because the dialog's buttons are only available once
        // it is shown; the positive button is stretched across the full width, centered, and given
        // 20sp text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity= Gravity.CENTER;
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(params);


        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);


    }
    //private helper method that adds all the required permissions
        private void initPermissions(){
            // Rebuilt as a fresh list on each call, holding 10 permissions in a fixed order that
            // getUnGrantedPermissionsList keeps.
            requiredPermissions=new ArrayList<>();
            requiredPermissions.add(PERMISSION_ACCESS_FINE_LOCATION);
            requiredPermissions.add("android.permission.BLUETOOTH_CONNECT");
            requiredPermissions.add(PERMISSION_BLUETOOTH_SCAN);
            requiredPermissions.add("android.permission.BLUETOOTH_ADMIN");
            requiredPermissions.add(PERMISSION_ACCESS_COARSE_LOCATION);
            requiredPermissions.add(PERMISSION_ACCESS_WIFI_STATE);
            requiredPermissions.add(PERMISSION_CHANGE_WIFI_STATE);
            requiredPermissions.add(PERMISSION_ACCESS_NETWORK_STATE);
            requiredPermissions.add(PERMISSION_WRITE_EXTERNAL_STORAGE);
            requiredPermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        //checks if permission is granted or not and displays the prompt according to permission status
        public void requestPermissionsIfDenied(){
           try{

               // Refreshed first so that the checks below and a later askPermissions use the
               // current grant state.
               ungrantedPermissions=getUnGrantedPermissionsList();
               // In effect the alert appears only when fine or coarse location is ungranted and
               // neither dialog is already showing. For example, with both location permissions
               // granted and only BLUETOOTH_SCAN ungranted but showing a rationale, this test
               // passes but the next one fails, so nothing is shown.
               if(canShowPermissionRationaleDialog() && (permissionalert==null || !permissionalert.isShowing()) ) {
                    if((prominentdialog==null || !prominentdialog.isShowing()) && ungrantedPermissions.size() > 0 && (ungrantedPermissions.contains(PERMISSION_ACCESS_FINE_LOCATION) || ungrantedPermissions.contains(PERMISSION_ACCESS_COARSE_LOCATION))){

                         showMessageOKCancel(PERMISSION_MESSAGE, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                 // Cleared so that askPermissions will launch the system prompt
                                 // again after the disclosure's OK.
                                 askpermission=false;
                                 requestProminentrequest();
                             }
                         });
                   }
                   }
       }catch (Exception e){
               e.printStackTrace();
           }
           }

    public void requestProminentrequest(){
        try{
           // The fine-location rationale result decides which of the layout's two button panels is
           // shown.
           boolean iscurrentpermission = activity.shouldShowRequestPermissionRationale(PERMISSION_ACCESS_FINE_LOCATION);
            prominentdialog =new Dialog(activity);
            prominentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            prominentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            prominentdialog.setContentView(R.layout.prominent_disclosure);
            Button  prominentcanclebutton,prominentokbutton,setting;
            LinearLayout permissionclicks,appsettings ;
            prominentcanclebutton=(Button) prominentdialog.findViewById(R.id.prominentcancel);
            prominentokbutton=(Button) prominentdialog.findViewById(R.id.prominentok);
            permissionclicks=(LinearLayout) prominentdialog.findViewById(R.id.permissionclicks);
            appsettings=(LinearLayout) prominentdialog.findViewById(R.id.appsettings);
        setting = (Button)prominentdialog.findViewById(R.id.setting);
       // When a rationale is available, only the settings panel is shown. It closes both dialogs,
       // resets askpermission and dialogopen, and opens the app details screen through
       // CobraApplication.currentContext rather than the stored activity.
       if(iscurrentpermission){
           appsettings.setVisibility(View.VISIBLE);
           permissionclicks.setVisibility(View.GONE);
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (prominentdialog != null) {
                        prominentdialog.cancel();
                    }
                    if (permissionalert != null) {
                        permissionalert.cancel();
                    }
                    askpermission=false;
                    dialogopen = false;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            CobraApplication.currentContext.getPackageName(), null);
                    intent.setData(uri);
                    CobraApplication.currentContext.startActivity(intent);
                }
            });
       }else{
           appsettings.setVisibility(View.GONE);
           permissionclicks.setVisibility(View.VISIBLE);

            // In the other panel, cancel finishes the activity and OK goes on to the system
            // prompt.
            prominentcanclebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prominentdialog.cancel();
                    dialogopen = false;
                    activity.finish();
                }
            });
            prominentokbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prominentdialog.cancel();
                    askPermissions();
                }
            });
        }
        prominentdialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Background-location disclosure; it always shows the request panel and passes
     * currShouldShowStatus through to askbackpermission when OK is pressed.
     */
    public static void requestProminentrequestBeforeBackground(final Activity context,final boolean currShouldShowStatus){
        try{
            context.shouldShowRequestPermissionRationale(PERMISSION_ACCESS_FINE_LOCATION);
            prominentdialog =new Dialog(context);
            prominentdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            prominentdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            prominentdialog.setContentView(R.layout.prominent_disclosure);
            Button  prominentcanclebutton,prominentokbutton,setting;
            LinearLayout permissionclicks,appsettings ;
            prominentcanclebutton=(Button) prominentdialog.findViewById(R.id.prominentcancel);
            prominentokbutton=(Button) prominentdialog.findViewById(R.id.prominentok);
            permissionclicks=(LinearLayout) prominentdialog.findViewById(R.id.permissionclicks);
            appsettings=(LinearLayout) prominentdialog.findViewById(R.id.appsettings);
            setting = (Button)prominentdialog.findViewById(R.id.setting);
           appsettings.setVisibility(View.GONE);
           permissionclicks.setVisibility(View.VISIBLE);
            // The cancel button is hidden, which leaves OK as the only button that leads on to
            // askbackpermission.
            prominentcanclebutton.setVisibility(View.GONE);

           prominentcanclebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProminentDialog=false;
                    prominentdialog.cancel();
                }
            });
            prominentokbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    prominentdialog.cancel();
                    showProminentDialog=false;
                    askbackpermission(context,currShouldShowStatus);
                }
            });
        prominentdialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
        //checks the permission status
public static int getPermissionStatus(Activity activity,String androidPermissionName){
            // Not granted with no rationale gives BLOCKED_OR_NEVER_ASKED, because this check
            // cannot tell a never-requested permission from a refused one; not granted with a
            // rationale gives DENIED.
            if(ContextCompat.checkSelfPermission(activity,androidPermissionName)!= PackageManager.PERMISSION_GRANTED){
                if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, androidPermissionName)){
                    return BLOCKED_OR_NEVER_ASKED;
                }
                return DENIED;
            }
            return GRANTED;
}

//checks if particular permission is granted or not and displays the manifest prompt according to permission status
    public void requestPermissionsIfDenied(String aPermission){
        // Acts only when a rationale can be shown for this permission, so a permission with no
        // rationale gets no alert or prompt from here.
        if(canShowPermissionRationaleDialog( aPermission)) {
            showMessageOKCancel(PERMISSION_MESSAGE, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    askPermission(new String[]{aPermission});
                }
            });

        }



    }

    //setter method for activity
public void setActivity(Activity activity){
            // Needed because the shared instance otherwise keeps using the activity from the first
            // getInstance call.
            this.activity=activity;
}

//checks if any of the required permission is not granted but its rationale can be displayed
    private boolean canShowPermissionRationaleDialog(){
           // Returns true when any ungranted permission has a rationale, and always true when fine
           // or coarse location is ungranted. For example, with only COARSE ungranted and no
           // rationale, the loop leaves the flag false but the location check returns true.
           boolean flag=false;
           for(String permission:ungrantedPermissions){
               if(ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)){
                   flag=true;
               }
           }
     if(ungrantedPermissions.size() > 0 && (ungrantedPermissions.contains(PERMISSION_ACCESS_FINE_LOCATION) || ungrantedPermissions.contains(PERMISSION_ACCESS_COARSE_LOCATION))) {
return true;
     }
     return  flag;
    }

//checks if particular permission_name generally helper method to check permission
    private boolean canShowPermissionRationaleDialog(String permission_name){
    // Returns the platform's rationale answer for this one permission, checked against the stored
    // activity.
    return ActivityCompat.shouldShowRequestPermissionRationale(activity,permission_name);
    }

// asks the required permissions and displays the manifest prompt
    private void askPermissions(){
        // Sends every ungranted permission in one system request; the askpermission guard stops a
        // second request until it is reset.
        try{

            Logger.d(TAG,"askPermissions()");
        if(ungrantedPermissions.size()>0 && !askpermission){
            ActivityCompat.requestPermissions(activity,ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), START_PERMISSION_REQUEST_CODE);
            askpermission = true;
        }

        }catch (Exception ee){
            ee.printStackTrace();
        }
}

// asks particular permissions and displays the manifest prompt

private void askPermission(String[] aPermission){
            // Unlike askPermissions, this has no askpermission guard, so each call requests again.
            Logger.d(TAG,"askPermission");
            ActivityCompat.requestPermissions(activity,aPermission, START_PERMISSION_REQUEST_CODE);
}


//shows the cancel and ok button dialog message with required message param and click listener
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // The alert cannot be dismissed by back or an outside tap, so the user must pick one of
        // its buttons; CANCEL shows a toast and finishes the activity.
        Logger.d(TAG,"showMessageOKCancel");
        permissionalert = new AlertDialog.Builder(activity)
                .setTitle("Permission")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("CANCEL",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
dialogopen= false;
                      dialog.cancel();
                      Toast.makeText(activity, "Closing app hence not having required permission.", Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                })
                .create();
        permissionalert.show();
                dialogopen= true;
    }

//this method helps to check if all permissions are granted or not
    public boolean isAllPermissionAvailable(){
        // Rebuilds the required list and returns false at the first permission that is not
        // granted.
        initPermissions();
            for(String permission:requiredPermissions){
                if(ContextCompat.checkSelfPermission(activity,permission)!=PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
    }


//getter method for ungrantedPermissions
    private ArrayList<String> getUnGrantedPermissionsList() {
        // Builds the required list lazily and returns its ungranted entries in that list's order,
        // as a new list on each call.
        ArrayList<String> unGrantedPermissionList=new ArrayList<>();
        if(requiredPermissions==null){
            initPermissions();
        }

        for(String permission:requiredPermissions){
            if(ActivityCompat.checkSelfPermission(activity, permission)!=PackageManager.PERMISSION_GRANTED){
                unGrantedPermissionList.add(permission);
            }
        }
        return unGrantedPermissionList;
    }

    // check if permission is available or not
    public boolean isPermissionAvailable(String namePermission){
        // Returns true only when the permission is granted for the stored activity.
        if(ContextCompat.checkSelfPermission(activity,namePermission)!= PackageManager.PERMISSION_GRANTED){
            return false;
        }
        return true;
    }

    /**
     * On Android 12 (S) and later, both scan and connect must be granted, since
     * checkSelfPermission returns only granted or denied; on earlier versions this returns true
     * without checking anything.
     */
    public static boolean btPermissionCheck(){

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(CobraApplication.getAppContext(),PERMISSION_BLUETOOTH_SCAN)!=PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(CobraApplication.getAppContext(),"android.permission.BLUETOOTH_CONNECT")!=PackageManager.PERMISSION_DENIED;

        }else {
            return true;
        }

    }

}
