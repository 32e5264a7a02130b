// Stand-in for the licensing library's obfuscator: only the constructor the project calls. The
// refusing licence checker stores nothing, so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
