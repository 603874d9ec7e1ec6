package com.talvorio.vikingsgonewild;

import android.app.Application;

import com.melrerel.Melrerel;

public class VGWApplication extends Application
{
	static final String TAG = "GCMvgw";
	
	@Override
	public void onCreate() 
	{
		super.onCreate();		
		// Application.onCreate runs before any activity, so Melrerel is set up before VGWActivity
		// calls Melrerel.onStart.
		Melrerel.Setup(this,new MelrerelConfiguration());
	}

}
