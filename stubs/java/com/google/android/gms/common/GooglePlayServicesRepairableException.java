// Stand-in for Play services' GooglePlayServicesRepairableException: the type only (the stand-in never throws it).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception
{
}
