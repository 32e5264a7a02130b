// Stand-in for Play services' GooglePlayServicesNotAvailableException: the type only (the stand-in never throws it).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception
{
}
