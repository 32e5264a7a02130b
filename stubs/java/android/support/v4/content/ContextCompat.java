// Replacement for the support library's ContextCompat (served only as an AAR): hands on to the
// framework's permission check.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat
{
	public static int checkSelfPermission(Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
