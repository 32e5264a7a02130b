/*
 * Shows an alert requested by native code on the UI thread. Its positive button ends the app and
 * its negative button only closes the dialog. The first construction becomes the shared instance
 * and runs native initialise; later constructions change nothing.
 */
package com.obrovan.dashycrashy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DCAlertDialog 
{
	private static DCAlertDialog s_instance = null;
	

	public DCAlertDialog()
	{
		if ( null == s_instance )
		{
			s_instance = this;
			initialise();
		}
	}

	public static DCAlertDialog instance()
	{
		return s_instance;
	}
	

	/**
	 * A button text is used only when its flag is set, so the text may be null when the matching
	 * flag is false.
	 */
	public void showAlertDialog(final String titleText, final String messageText, final boolean hasPositiveButton, 
									final boolean hasNegativeButton, final String positiveButtonText, final String negativeButtonText)
	{
		DCCore.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run() 
				{
					AlertDialog.Builder builder = DCAlertDialogBuilderCompat.createBuilder(DCCore.getInstance().getActivity());
					// A null or empty title or message is left off rather than set, so the dialog
					// shows only the parts that were given.
					if ( titleText != null && !titleText.isEmpty() )
					{
						builder.setTitle(titleText);
					}
					if ( messageText != null && !messageText.isEmpty() )
					{
						builder.setMessage(messageText);
					}

					if ( hasPositiveButton )
					{
						// Confirming terminates the app through DCApp, which closes the core.
						builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								DCCore.getInstance().getDCApp().terminate();
							}
						});
					}

					if ( hasNegativeButton )
					{
						builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// Do nothing
							}
						});
					}

					Dialog dialog = builder.create();
					dialog.show();
				} 
			}
		);
	}
	

	public static native void initialise();
	public static native void destroy();
}
