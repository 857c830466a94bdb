/*
 * Wraps Android runtime permission requests for an activity and reports grants through a
 * PermissionGrant callback. A single request uses the permission's index in mutiPermission as its
 * request code, and a batch request uses CODE_MULTI_PERMISSION. This lets requestPermissionsResult
 * tell the two apart when the activity passes its system result here. When the system suggests a
 * rationale, a dialog appears before the permission is asked for again, and any denial leads to a
 * dialog that opens the app's settings page. keepMessage is shared static state: each request
 * overwrites it and the next result handler reads it, so overlapping requests share one dialog
 * text.
 */
package com.solrodor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CCPermissionUtil {

    private static final String TAG = CCPermissionUtil.class.getSimpleName();

    /**
     * These codes equal each permission's index in mutiPermission, which is the request code
     * GetPermissionCode produces. Camera has no named code but sits at index 0.
     */
    public static final int CODE_READ_PHONE_STATE = 1;
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final int CODE_READ_EXTERNAL_STORAGE = 2;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 3;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    /**
     * 999 lies outside the index range 0..3, so batch results never collide with single-permission
     * codes.
     */
    public static final int CODE_MULTI_PERMISSION = 999;


    /**
     * Dialog text in the form "title|||ok|||cancel". requestMultiPermissions and requestPermission
     * set it, and any denied result reuses it for the settings dialog.
     */
    public static String keepMessage = "";
    /**
     * Receives either a mutiPermission index or CODE_MULTI_PERMISSION, only after the permissions
     * are known to be granted.
     */
    interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * A permission's position here is its request code, so reordering or inserting entries changes
     * the codes that callers compare against the CODE_ constants.
     */
    public static final String[] mutiPermission = {
            PERMISSION_CAMERA,
            PERMISSION_READ_PHONE_STATE,
            PERMISSION_READ_EXTERNAL_STORAGE,
            PERMISSION_WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Linear search for an equal entry. For example, "android.permission.CAMERA" gives 0, and a
     * permission not in the list gives -1.
     */
    public static int GetPermissionCode(final String permission)
    {
        int i;
        for(i=0; i<mutiPermission.length; i++) {
            if(mutiPermission[i].equals(permission)) {
                break;
            }
        }

        if(i < mutiPermission.length) {
            return i;
        }
        return -1;
    }

    /**
     * Inverse of GetPermissionCode. Returns null for any code outside 0..length-1,
     * CODE_MULTI_PERMISSION included.
     */
    public static String GetPermissionName(int permCode)
    {
        if(permCode>=0 && permCode<mutiPermission.length)
        {
            return mutiPermission[permCode];
        }
        return null;
    }
    /**
     * Below Android 6.0 this returns without calling grant. Otherwise it stores the message and
     * gathers the permissions not yet granted. If none remain, it calls grant at once with
     * CODE_MULTI_PERMISSION. If some remain, it asks for all of them in one system request,
     * showing no rationale dialog even for permissions the system flagged.
     */
    public static void requestMultiPermissions(final Activity activity, String[] permissions, String message,  PermissionGrant grant) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Android版本小于6.0
            return;
        }
        else
        {
            keepMessage = message;
            ArrayList<String> resultPermission = new ArrayList<String>();
            ArrayList<String> rationalePermission = new ArrayList<String>();
            getNoGrantedPermission(activity,permissions,resultPermission,rationalePermission);
            if(resultPermission.size() <= 0 && rationalePermission.size() <= 0) {
                grant.onPermissionGranted(CODE_MULTI_PERMISSION);
            }
            else
            {
                // Rationale permissions are appended after the plain ones, so the system request
                // lists them last.
                for(int i=0;i < rationalePermission.size(); i++) {
                    resultPermission.add(rationalePermission.get(i));
                }
                activity.requestPermissions(resultPermission.toArray(new String[resultPermission.size()]), CODE_MULTI_PERMISSION);
            }
        }
    }

    /**
     * Checks one permission and then does one of three things: reports it granted through the
     * callback at once, shows the rationale dialog whose OK button asks again, or asks the system
     * directly. The system's answer arrives at requestPermissionsResult with the permission's
     * index as its request code. keepMessage is set before the version check, so it changes even
     * on devices that return early.
     */
    public static void requestPermission(final Activity activity, final String permission, final String message, PermissionGrant permissionGrant){
        if (activity == null)
        {
            return;
        }
        Log.i(TAG, "requestPermission :" + permission);
        keepMessage = message;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Android版本小于6.0
            return;
        }
        else
        {
            int hasPermission = PackageManager.PERMISSION_DENIED;
            try {
                hasPermission = activity.checkSelfPermission(permission);
            }
            catch(RuntimeException ex) {
                Toast.makeText(activity, "please open this permission", Toast.LENGTH_SHORT).show();
                Log.e(TAG,"RuntimeException:"+ex.getMessage());
                return ;
            }
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG,"Activity.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                // The system returns true after an earlier denial where the user did not choose
                // "don't ask again".
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    Log.i(TAG,"requestPermission shouldShowRequestPermissionRationale");

                    shouldShowRationale(activity,permission,message);
                }
                else  {
                    Log.d(TAG,"requestCameraPermission else");
                    activity.requestPermissions(new String[]{permission},GetPermissionCode(permission));
                }
            } else {
                Log.d(TAG,"Activity.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                Toast.makeText(activity, "opened:"+permission, Toast.LENGTH_SHORT).show();
                permissionGrant.onPermissionGranted(GetPermissionCode(permission));
            }
        }
    }
    /**
     * Sorts the permissions not yet granted: those needing a rationale go into rationalePermission,
     * the rest into resultPermission, and granted ones are dropped. A check that throws stops the
     * scan, leaving both lists partly filled.
     */
    public static void getNoGrantedPermission(Activity activity, String[] permissions, ArrayList<String> resultPermission, ArrayList<String> rationalePermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Android版本小于6.0
            return;
        }

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int hasPermission = PackageManager.PERMISSION_DENIED;
            try {
                hasPermission = activity.checkSelfPermission(permission);
            }catch(RuntimeException ex) {
                ex.printStackTrace();
                return ;
            }
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationalePermission.add(permission);
                } else {
                    resultPermission.add(permission);
                }
            }
        }
    }

    private static void shouldShowRationale(final Activity activity,final String permission, final String message) {
        // Splits the "title|||ok|||cancel" text, escaping the pipes because split takes a regex.
        // For example, "Need camera" alone becomes the body text, and both labels become empty
        // strings, so showMessageOKCancel adds neither button.
        String[] params = message.split("\\|\\|\\|");
        String title = params[0];
        String okmsg = params.length>1?params[1]:"";
        String cancelmsg = params.length>2?params[2]:"";
        showMessageOKCancel(activity, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                // The request is sent only after the user taps OK. The cancel button has no
                // listener, so dismissing the dialog leaves the request unsent and the callback
                // uncalled.
                activity.requestPermissions(new String[]{permission}, GetPermissionCode(permission));
                Log.d(TAG, "showMessageOKCancel requestPermissions:" + permission);
            }
        },okmsg,cancelmsg);
    }

    /**
     * Uses the same text format as the rationale dialog, but here the result handlers supply it
     * from keepMessage. OK opens this app's system details page, where the user can grant
     * permissions by hand.
     */
    public static void openSettingActivity(final Activity activity, String message) {
        String[] params = message.split("\\|\\|\\|");
        String title = params[0];
        String okmsg = params.length>1?params[1]:"";
        String cancelmsg = params.length>2?params[2]:"";
        showMessageOKCancel(activity, title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        },okmsg, cancelmsg);
    }

    /**
     * The message argument is the dialog body, which is the first part of the split. A button is
     * added only when its label is non-empty, so the dialog may have no buttons at all.
     */
    private static void showMessageOKCancel(final Activity context, String message, DialogInterface.OnClickListener okListener,String okmsg, String cancelmsg) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context).setMessage(message);

        if(okmsg != null && okmsg.length()>0)
            alertBuilder = alertBuilder.setPositiveButton(okmsg, okListener);
        if(cancelmsg != null && cancelmsg.length()>0)
            alertBuilder = alertBuilder.setNegativeButton(cancelmsg, null);

        alertBuilder.create().show();
    }

    /**
     * Dispatches on the request code: CODE_MULTI_PERMISSION goes to the batch handler, 0..3 is a
     * single request, and any other code is only logged. A single request succeeds only with
     * exactly one granted result. For example, code 2 with grantResults {PERMISSION_GRANTED} calls
     * the callback with 2, while an empty array opens the settings dialog.
     */
    public static void requestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults,PermissionGrant permissionGrant) {
        if (activity == null)
        {
            return;
        }
        if (requestCode == CODE_MULTI_PERMISSION){
            requestMultiResult(activity,permissions,grantResults,permissionGrant);
        }
        else if((requestCode>=0) && (requestCode < mutiPermission.length)) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionGrant.onPermissionGranted(requestCode);
            } else {
                openSettingActivity(activity, keepMessage);
                return;
            }
        }
        else{
            Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);
        }
    }
    private static void requestMultiResult(Activity activity, String[] permissions, int[] grantResults,PermissionGrant permissionGrant) {
        if (activity == null){
            return;
        }
        Map<String, Integer> perms = new HashMap<>();
        ArrayList<String> noPermission = new ArrayList<String>();

        // Any denied entry leads to the settings dialog, and so do empty arrays (an interrupted
        // request). If all are granted, the callback gets CODE_MULTI_PERMISSION.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                noPermission.add(permissions[i]);
            }
        }

        if (noPermission.size() == 0 && permissions.length > 0){
            permissionGrant.onPermissionGranted(CODE_MULTI_PERMISSION);
        }
        else {
            openSettingActivity(activity, keepMessage);
        }
    }

};
