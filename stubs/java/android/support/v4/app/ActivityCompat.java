// Replacement for the support library's ActivityCompat (served only as an AAR): hands on to the
// framework's runtime permission calls, which exist from API 23.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat
{
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			activity.requestPermissions(permissions, requestCode);
	}
}
