/*
 * Static logging helpers around one shared log4j logger. setupLogger configures log4j to write
 * every level to logcat and nothing to a file. The Debug variants are gated on the manager's debug
 * flag.
 */
package com.melrerel.utils;

import com.melrerel.MelrerelManager;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Utils {

	private static final Logger log = Logger.getLogger(Utils.class);
	final LogConfigurator logConfigurator = new LogConfigurator();
	

 	static public void setupLogger() {
		// This local configurator is the one that takes effect; the instance field above is not
		// used by any method here.
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setUseFileAppender(false);
		logConfigurator.setUseLogCatAppender(true);
		logConfigurator.setRootLevel(Level.ALL);
		logConfigurator.configure();		
	}

	/**
	 * Debug output appears only when MelrerelManager.isDebug() is true, while Error, Log and Warn
	 * always write.
	 */
	public static void Debug(String LogTxt) {		
		if (MelrerelManager.isDebug()) {
			log.debug(LogTxt);
		}
	}

	public static void DebugException(Exception e) {		
		if (MelrerelManager.isDebug()) {
			// Only the exception object is passed, so log4j prints its toString and not a stack
			// trace.
			log.debug(e);
		}
	}

	public static void Error(String LogTxt) {		
		log.error(LogTxt);
	}

	public static void Log(String LogTxt) {		
		log.info(LogTxt);
	}

	public static void Warn(String LogTxt) {		
		log.warn(LogTxt);
	}
}
