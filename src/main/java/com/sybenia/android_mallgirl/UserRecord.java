/*
 * Stores per-user counters and timestamps in SharedPreferences. These are the first launch time,
 * purchase and session counts, the last purchase date and the last entry time. The constructor
 * reads every value into fields once. The increase and save methods update a field and write it
 * back with a synchronous commit. getFirstIap and isDayFisrtEnter compare today's calendar day
 * with a stored time and overwrite it on every call, so each result describes the gap since the
 * previous call.
 */
package com.sybenia.android_mallgirl;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class UserRecord
{

	public static final String FIRST_LAUNCH_TIME = "first_launch_time";
	public static final String IAP_TIME = "iap_time";
	public static final String SESSION_TIME = "session_time";
	public static final String ENTER_TIME = "enter_time";
	public static final String RECENT_IAP_TIME= "recent_iap_time";
	private SharedPreferences sp=null;

	
	private long firstLaunchTime;
	private int iapTime;
	private int sessionTime;
	private Long enterTime;
	private int recentIapYear;
	private int recentIapMonth;
	private int recentIapDay;
	
	public UserRecord(SharedPreferences sp)
	{
		this.sp=sp;
		firstLaunchTime=sp.getLong(FIRST_LAUNCH_TIME, 0);
		iapTime=sp.getInt(IAP_TIME, 0);
		sessionTime=sp.getInt(SESSION_TIME, 0);
		enterTime=sp.getLong(ENTER_TIME, 0);
		// A stored 0 decodes to the epoch, which getFirstIap treats as no purchase yet. MONTH is
		// zero-based, and the day is kept as DAY_OF_YEAR.
		long recentIap=sp.getLong(RECENT_IAP_TIME, 0);
		Date date=new Date(recentIap);
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		recentIapYear=calendar.get(Calendar.YEAR);
		recentIapMonth=calendar.get(Calendar.MONTH);
		recentIapDay=calendar.get(Calendar.DAY_OF_YEAR);
	}
	
	public boolean isFirstLaunch()
	{
		boolean isFirstLaunch=false;
		// Zero means no launch has been stored. The first call stamps the current time and saves
		// it, so only that call returns true.
		if(firstLaunchTime==0)
		{
			firstLaunchTime=System.currentTimeMillis();
			saveFirstLaunchTime();
			isFirstLaunch=true;
		}
		return isFirstLaunch;
	}
	
	public int getDayPlayed()
	{
		// Counts whole days by dividing elapsed milliseconds by 86,400,000 with integer division,
		// so 36 hours elapsed gives 1.
		int dayPlayed=(int)((System.currentTimeMillis()-firstLaunchTime)/(1000*60*60*24));
		// The result is negative when the clock now reads earlier than the stored launch time. The
		// start is then reset to now, so later counts begin from zero.
		if(dayPlayed<0)
		{
			dayPlayed=0;
			firstLaunchTime=System.currentTimeMillis();
			saveFirstLaunchTime();
		}
		return dayPlayed;
	}
	
	public void increaseIapTime()
	{
		iapTime++;
		saveIapTime();
	}
	
	public void increaseSessionTime()
	{
		sessionTime++;
		saveSessionTime();
	}
	
	public boolean getEventHappen(String event)
	{
		// The event name itself is the preference key. The first call for a name stores true and
		// returns false, and every later call returns true.
		boolean happen=sp.getBoolean(event, false);
		if(!happen)
		{
			sp.edit().putBoolean(event, true).commit();
		}
		return happen;
	}
	
	public void saveFirstLaunchTime()
	{
		sp.edit().putLong(FIRST_LAUNCH_TIME, firstLaunchTime).commit();
	}

	public void saveIapTime()
	{
		sp.edit().putInt(IAP_TIME, iapTime).commit();
	}
	
	public void saveSessionTime()
	{
		sp.edit().putInt(SESSION_TIME, sessionTime).commit();
	}
	
	public long getFirstLaunchTime()
	{
		return firstLaunchTime;
	}

	public int getIapTime()
	{
		return iapTime;
	}

	public int getSessionTime()
	{
		return sessionTime;
	}
	
	/**
	 * Compares today with the stored last purchase date, then replaces that date with today.
	 * Returns 1 when none was stored, 2 when the day advanced within the same month, 3 when the
	 * month or year advanced, and otherwise 0. For example, last 5 March and now 9 March gives 2,
	 * while now 1 April gives 3.
	 */
	public int getFirstIap()
	{
		int result=0;
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_YEAR);
		if(recentIapYear==1970&&recentIapDay==1)
		{
			result=1;
		}
		else
		{
			if((year==recentIapYear&&day>recentIapDay)||year>recentIapYear)
			{
				result=2;
			}
			if((year==recentIapYear&&month>recentIapMonth)||year>recentIapYear)
			{
				if(result==2)
				{
					result=3;
				}
				else
				{
					result=4;
				}
			}
		}
		// Today becomes the reference both in memory and in preferences, so a second call on the
		// same day returns 0.
		recentIapYear=year;
		recentIapMonth=month;
		recentIapDay=day;
		sp.edit().putLong(RECENT_IAP_TIME, calendar.getTimeInMillis()).commit();
		return result;
	}
	
	
	/**
	 * Returns true when the last stored entry fell on a different calendar day, such as 31
	 * December and then 1 January, and false when none is stored. Every call saves now as the new
	 * entry time.
	 */
	public boolean isDayFisrtEnter() {
		boolean result=false;
		Calendar calendar=Calendar.getInstance();
		// now is read before the calendar is switched to the stored time below.
		long now=calendar.getTimeInMillis();
		if(enterTime!=0)
		{
			int year=calendar.get(Calendar.YEAR);
			int dayOfYear=calendar.get(Calendar.DAY_OF_YEAR);
			Date date=new Date(enterTime);
			calendar.setTime(date);
			int lastYear=calendar.get(Calendar.YEAR);
			int lastDayOfYear=calendar.get(Calendar.DAY_OF_YEAR);
			if((lastYear==year&&lastDayOfYear!=dayOfYear)||(lastYear!=year))
			{
				result=true;
			}
		}
		sp.edit().putLong(ENTER_TIME, now).commit();
		return result;
	}
	


	

}
