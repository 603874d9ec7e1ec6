package com.talvorio.vikingsgonewild;

import com.melrerel.Configuration;

/**
 * Passed to Melrerel.Setup from VGWApplication.onCreate, so these values are set once per process.
 */
public class MelrerelConfiguration extends Configuration 
{

	public MelrerelConfiguration()
	{
		/* Set Melrerel configuraiton here */
		SetAppSDKKey("YOUR_MELREREL_SDK_KEY");
		SetAppSecretKey("YOUR_MELREREL_SECRET_KEY");
		SetMelrerelInboxEnable(false);
		SetAppDefaultActivityClass("com.talvorio.vikingsgonewild.VGWActivity");
	}

}
