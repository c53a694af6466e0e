/*
 * Stores the app's settings in one private SharedPreferences file: the current city id and name,
 * the current map id with its base coordinates, a second base point, the all-city id and name
 * strings, and a device-id flag. Every setter writes with commit, which blocks until the value is
 * saved. Every getter returns a fixed default while its key has never been written. getInstance
 * builds one shared instance lazily from the Application given on the first call that passes a
 * non-null one.
 */
package com.seltara.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

public class SettingManager 
{
	/**
	 * Name of the preferences file. It is opened with MODE_PRIVATE, so only this app can read it,
	 * and every key below lives in this one file.
	 */
	private final String SHAREDPREFERENCES_NAME = "ocnmap settings";
	private static final String CURRENT_CITY_ID = "current city Id";
	private static final String CURRENT_CITY_NAME = "current city name";
	private static final String CURRENT_MAP_ID = "CURRENT_MAP_ID";
	private static final String CURRENT_MAP_BASE_X = "CURRENT_MAP_BASE_X";
	private static final String CURRENT_MAP_BASE_Y = "CURRENT_MAP_BASE_Y";

	
	private SharedPreferences mSP;
	
	/**
	 * Shared instance handed out by getInstance. It stays null until a call passes a non-null
	 * Application, so a first call with null gets null back.
	 */
	private static SettingManager _self = null;
	public SettingManager(Application app)
	{
		mSP = app.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	public static SettingManager getInstance(Application app)
	{
		if (_self == null && app != null)
		{
			_self = new SettingManager(app);
		}

		return _self;
	}
	
	/**
	 * 获取Current City Id
	 * @return
	 */
	public String getCurrentCityId()
	{
	    // The literal default is returned only while the key is absent; once a setter commits a
	    // value, the stored one wins.
	    return mSP.getString(CURRENT_CITY_ID, "6");
	}
	
	/**
	 * 获取CurrentCity名字
	 * @return
	 */
	public String getCurrentCityName()
	{
	    return mSP.getString(CURRENT_CITY_NAME, "\ufffd\ufffd\ufffd\ufffd");
	}
	
	/**
	 * 设定当前city
	 * @param cityId
	 * @param name
	 */
	public void setCurrentCityIdAndName(String cityId,String name)
	{
		// Id and name are committed in two separate edits, one after the other.
		setCurrentCityId(cityId);
		setCurrentCityName(name);
	}
	
	private void setCurrentCityId(String cityId)
	{
	    mSP.edit().putString(CURRENT_CITY_ID,cityId).commit();
	}
	
	private void setCurrentCityName(String name)
	{
	    mSP.edit().putString(CURRENT_CITY_NAME,name).commit();
	}
	
	public void setCurrMapInfo(int mapId, int basePtX, int basePtY)
	{
	    // Each value gets its own edit and commit, so the three are saved one after another rather
	    // than in one write.
	    mSP.edit().putInt(CURRENT_MAP_ID, mapId).commit();
	    mSP.edit().putInt(CURRENT_MAP_BASE_X, basePtX).commit();
	    mSP.edit().putInt(CURRENT_MAP_BASE_Y, basePtY).commit();
	}
	
	public int getCurMapId()
	{
	    return mSP.getInt(CURRENT_MAP_ID, 1);
	}
	
	public int getCurBaseX()
	{
	    // The map base coordinates fall back to fixed values when none are stored. They live under
	    // keys apart from the pair that getCurBasePt reads.
	    return mSP.getInt(CURRENT_MAP_BASE_X, 139860);
	}

	public int getCurBaseY()
	{
	    return mSP.getInt(CURRENT_MAP_BASE_Y, 137712);
	}
	
	
	private final static String All_CITY_ID = "All_CITY_ID";
	private final static String All_CITY_NAME = "All_CITY_NAME";
	public void setAllCityId(String allcityId)
	{
	    mSP.edit().putString(All_CITY_ID,allcityId).commit();
	}
	public String getAllCityId()
	{
	    // Returns null until setAllCityId has stored a value.
	    return mSP.getString(All_CITY_ID, null);
	}
	
	
    public void setAllCityName(String allcityName)
    {
        mSP.edit().putString(All_CITY_NAME,allcityName).commit();
    }
    
    public String getAllCityName()
    {
        return mSP.getString(All_CITY_NAME, null);
    }
    
    /**
     * This key pair is separate from CURRENT_MAP_BASE_X/Y, so setCurrMapInfo never changes the
     * point that getCurBasePt returns.
     */
    private static final String CURRENT_BASE_X = "CURRENT_BASE_X";
    private static final String CURRENT_BASE_Y = "CURRENT_BASE_Y";
    
    public void setCurBasePt(Point ptBase)
    {
        mSP.edit().putInt(CURRENT_BASE_X, ptBase.x).commit();
        mSP.edit().putInt(CURRENT_BASE_Y, ptBase.y).commit();
    }
    
    public Point getCurBasePt()
    {
        int x = mSP.getInt(CURRENT_BASE_X, -1);
        int y = mSP.getInt(CURRENT_BASE_Y, -1);
        
        // -1 marks a missing coordinate. If either key is absent or was stored as -1, null comes
        // back; for example, a saved (-1, 5) reads as null.
        if (x != -1 && y != -1)
        {
            return new Point(x, y);
        }
        else
        {
            return null;
        }
    }
    
    private static final String SAVE_DEVICE_ID_STAT = "SAVE_DEVICE_ID_STAT";
    
    public void setSaveDeviceIdStat(boolean saveDeviceIdStat)
    {
        mSP.edit().putBoolean(SAVE_DEVICE_ID_STAT, saveDeviceIdStat).commit();
    }
    
    public boolean getSaveDeviceIdStat()
    {
        // Stays false until setSaveDeviceIdStat stores true.
        return mSP.getBoolean(SAVE_DEVICE_ID_STAT, false);
    }
}
