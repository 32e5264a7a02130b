// Stand-in for the licensing library's policy: only the constructor the project calls.
package com.google.android.vending.licensing;

import android.content.Context;

public class SuperPolicy implements Policy
{
	public SuperPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
