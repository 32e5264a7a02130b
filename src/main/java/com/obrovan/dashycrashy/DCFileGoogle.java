/*
 * Makes extra pack files count as ready only once READ_EXTERNAL_STORAGE is held, and asks for that
 * permission when it is missing. When the permission is missing, checkPermission either shows a
 * rationale dialog that leads to the request, or requests directly. Two flags track a pending
 * request: requestPermission sets mRequestingPermissions, permissionResult sets
 * mRequestingPermissionsFinished once a result arrives, and the next resume clears both. A resume
 * with no pending request runs registerExtraPackFiles again, so a later grant is picked up.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class DCFileGoogle extends DCFile
{
    /**
     * Request code passed to requestPermissions so the system's answer can be matched to this
     * request.
     */
    public static final int GOOGLE_REQUEST_READ_EXTERNAL_STORAGE = 19054;

    // No initialisers: the first request is made inside DCFile's constructor, before they would run.
    private boolean mRequestingPermissions;
    private boolean mRequestingPermissionsFinished;

    @Override
    public void registerExtraPackFiles()
    {
        // checkPermission has side effects (a dialog or a request), so it only runs while the
        // packs are not yet marked ready; after that, calls return at once.
        if (!mExtraPackFilesInitialised && checkPermission())
        {
            mExtraPackFilesInitialised = true;
        }
    }

    @Override
    public void resume(Activity activity)
    {
        // While a request is pending, resume does not check again, which avoids starting a second
        // request on top of it.
        if (mRequestingPermissions)
        {
            // Both flags are cleared only after a result has come in. This resume does not call
            // registerExtraPackFiles; the next one does.
            if (mRequestingPermissionsFinished)
            {
                mRequestingPermissions = false;
                mRequestingPermissionsFinished = false;
            }
        }
        else
        {
            registerExtraPackFiles();
        }
    }

    public void permissionResult(String[] permissions, int[] grantResults)
    {
        // An empty grantResults leaves both flags unchanged, so the request still counts as
        // pending.
        if (grantResults.length > 0)
        {
            // General, or Storage permissions
            DCCore core = DCCore.getInstance();
            // Only the first result is checked, because requestPermission asks for just one
            // permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                core.clearError(DCCore.ERROR_STATE_PERMISSIONS_NEEDED);
                // Now that the permission is granted, checkPermission returns true and the flag
                // gets set.
                registerExtraPackFiles();
            }
            else
            {
                core.raiseError(DCCore.ERROR_STATE_PERMISSIONS_NEEDED, "Storage access is required to access additional downloaded data for this app.");
            }
            // Lets the next resume clear the pending-request flags.
            mRequestingPermissionsFinished = true;
        }
    }

    private boolean checkPermission()
    {
        // Returns true only if the permission is already held; otherwise it starts a request and
        // returns false, and the answer arrives later through permissionResult.
        if (isPermissionGranted())
        {
            return true;
        }

        if (shouldShowPermissionRationale())
        {
            showPermissionRationale();
        }
        else
        {
            requestPermission();
        }

        return false;
    }

    private boolean isPermissionGranted()
    {
        // Permissions not available in earlier Android versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            final int hasPermission = ContextCompat.checkSelfPermission(DCCore.getInstance().getActivity(), "android.permission.READ_EXTERNAL_STORAGE");

            return (hasPermission == PackageManager.PERMISSION_GRANTED);
        }

        return true;
    }

    private boolean shouldShowPermissionRationale()
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(DCCore.getInstance().getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void showPermissionRationale()
    {
        final Activity activity = DCCore.getInstance().getActivity();
        // runOnUiThread makes sure the dialog is built and shown on the UI thread, whatever thread
        // called this.
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("Permission Required");
                dialog.setMessage("Storage access is required to access additional downloaded data for this app.");
                // The dialog can't be cancelled, so pressing OK is the only way out, and the
                // request always follows it.
                dialog.setCancelable(false);
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog,int which)
                    {
                        dialog.dismiss();
                        requestPermission();
                    }
                });
                AlertDialog alert = dialog.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            }
        });
    }

    private void requestPermission()
    {
        // Set before asking, so a resume that happens during the system prompt sees a pending
        // request.
        mRequestingPermissions = true;

        Activity activity = DCCore.getInstance().getActivity();
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, GOOGLE_REQUEST_READ_EXTERNAL_STORAGE);
    }
}
