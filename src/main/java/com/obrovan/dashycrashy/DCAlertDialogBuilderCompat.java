/*
 * Creates alert builders that use the Holo light theme on API 11 and later, where
 * AlertDialog.Builder accepts a theme, and the default theme on earlier versions.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

@SuppressWarnings("deprecation")
public class DCAlertDialogBuilderCompat 
{
    public static AlertDialog.Builder createBuilder(Activity activity)
    {
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) 
		{
			return new AlertDialog.Builder(activity);
		}
		else
		{
            return new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		}
    }
}
