// Stand-in for the licensing library's policy type: the project only passes one to the checker.
package com.google.android.vending.licensing;

public interface Policy
{
}
