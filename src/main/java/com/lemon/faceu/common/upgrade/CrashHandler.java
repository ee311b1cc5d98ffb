/*
 * Logs uncaught exceptions before the process ends. init records the previous default handler and
 * then installs this singleton in its place, so init must run once, early. On a crash, handleCrash
 * writes the throwable to the log and forces a flush. The saved handler then runs if one exists;
 * otherwise the process is killed. As written, handleCrash returns false whenever it returns, so
 * the kill path runs only when no earlier handler was saved.
 */
package com.lemon.faceu.common.upgrade;

import com.lemon.faceu.sdk.utils.Logger;

/**
 *  异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{	
	Thread.UncaughtExceptionHandler m_defaulthandler;
	static CrashHandler s_instance;
	
	private CrashHandler() {}
	
	static public CrashHandler getInstance() {
		if (s_instance == null)
			s_instance = new CrashHandler();
		return s_instance;
	}
	
	public void init()
	{
		m_defaulthandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
        if (!handleCrash(thread, ex) && m_defaulthandler != null)
        	m_defaulthandler.uncaughtException(thread, ex);
        else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
	}
	
	boolean handleCrash(Thread thread, Throwable ex)
	{
		if (ex == null)
			return false;
		
		try {
			Logger.logThrowable("CrashReport", ex);
			Logger.e("CrashReport", "crashing, finish write log ");
			// Forcing flush mode before the final flush makes the crash entries get written out
			// before the process is stopped.
			Logger.setForceFlush(true);
			Logger.flushLogs();
		} catch (Exception e) {};
		
		return false;
	}
}
