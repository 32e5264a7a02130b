/*
 * Serializable holder of one achievement's type and its progress as current and total step counts.
 */
package com.obrovan.dashycrashy;

import java.io.Serializable;

public class AchievementProgress implements Serializable 
{
    private static final long serialVersionUID = 551883428709937745L;
	
	public int mType = 0;
	public int mCurrentStep = 0;
	public int mTotalStep = 0; 
}
