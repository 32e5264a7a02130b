// Replacement for the support library's ShareCompat (served only as an AAR): builds a plain
// ACTION_SEND intent with the framework's extras.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class ShareCompat
{
	public static class IntentBuilder
	{
		private final Intent mIntent = new Intent(Intent.ACTION_SEND);

		public static IntentBuilder from(Activity launchingActivity)
		{
			return new IntentBuilder();
		}

		public IntentBuilder setType(String mimeType)
		{
			mIntent.setType(mimeType);
			return this;
		}

		public IntentBuilder setSubject(String subject)
		{
			mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			return this;
		}

		public IntentBuilder setText(CharSequence text)
		{
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public IntentBuilder setStream(Uri streamUri)
		{
			mIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
			return this;
		}

		public Intent getIntent()
		{
			return mIntent;
		}
	}
}
