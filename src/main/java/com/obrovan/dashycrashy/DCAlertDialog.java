package com.obrovan.dashycrashy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Singleton. Native initialise runs only for the first instance created.
 */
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
	 * The positive button terminates the app, and the negative button only dismisses the dialog. A
	 * title or message that is null or empty is left out.
	 */
	public void showAlertDialog(final String titleText, final String messageText, final boolean hasPositiveButton, 
									final boolean hasNegativeButton, final String positiveButtonText, final String negativeButtonText)
	{
		final String fTitleText = titleText;
		final String fMessageText = messageText;
		final boolean fHasPositiveButton = hasPositiveButton;
		final boolean fHasNegativeButton = hasNegativeButton;
		final String fPositiveButtonText = positiveButtonText;
		final String fNegativeButtonText = negativeButtonText;
		DCCore.runOnUiThread(
			new Runnable()
			{
				@Override
				public void run() 
				{
					AlertDialog.Builder builder = DCAlertDialogBuilderCompat.createBuilder(DCCore.getInstance().getActivity());
					if ( fTitleText != null && !fTitleText.isEmpty() )
					{
						builder.setTitle(fTitleText);
					}
					if ( fMessageText != null && !fMessageText.isEmpty() )
					{
						builder.setMessage(fMessageText);
					}

					if ( fHasPositiveButton )
					{
						builder.setPositiveButton(fPositiveButtonText, new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// terminate closes DCCore.
								DCCore.getInstance().getDCApp().terminate();
							}
						});
					}

					if ( fHasNegativeButton )
					{
						builder.setNegativeButton(fNegativeButtonText, new DialogInterface.OnClickListener() 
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
