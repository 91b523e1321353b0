/*
 * Wraps the app's default SharedPreferences for a set of named settings: use count, rating state,
 * a registration id tied to an app version code, license check failures, the largest keyboard
 * height, a flag for downloaded required resources and a stored eventAnalystic string. Several
 * getters cache their value in a field, using -1 or null to mean not read yet, and the matching
 * savers update that cache and commit at once. GetInstance returns the last constructed instance,
 * creating one from the activity singleton when none exists.
 */
package com.fennenia.frameworkV3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceState
{

    public PreferenceState(Context context)
    {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each construction replaces the shared instance.
        instance = this;
    }

    public static PreferenceState GetInstance()
    {
        if(instance == null)
        {
            instance = new PreferenceState(DDMActivity.instance);
        }

        return instance;
    }

    public String getEventAnalysticData()
    {
        return getString(eventAnalysticKey, "");
    }

    public int getInt(String key, int defValue)
    {
        return preferences.getInt(key, defValue);
    }

    public int getLicenseCheckFailureTimes()
    {
        // Because the default is also -1, an unsaved value is read again on each call until
        // saveLicenseCheckFailureTimes stores one.
        if(licenseCheckFailures == -1)
        {
            licenseCheckFailures = getInt(licenseCheckKey, -1);
        }

        return licenseCheckFailures;
    }

    public int getMaxKeyboardHeight()
    {
        if(maxKeyboardHeightValue == -1)
        {
            maxKeyboardHeightValue = getInt(maxKeyboardHeightKey, 0);
        }

        return maxKeyboardHeightValue;
    }

    public int getRateIt()
    {
        // Any negative cache, including a saved negative rating, triggers a read, and a missing
        // key yields -100, which becomes 1. On a fresh install the read gives -100, so 1 is cached
        // and returned without being saved.
        if(rateItValue < 0)
        {
            rateItValue = getInt(rateItKey, -100);
        }

        if(rateItValue == -100)
        {
            rateItValue = 1;
        }

        return rateItValue;
    }

    public String getRegistrationId()
    {
        if(registrationIdValue == null)
        {
            // When no id is stored, the cache stays null and the lookup repeats on later calls.
            registrationIdValue = getString(registrationIdKey, null);
        }

        return registrationIdValue;
    }

    public String getRegistrationIdForVersion(int appVersionCode)
    {
        // An id saved under another version code is treated as absent: a stored code of 12 with an
        // appVersionCode of 13 returns null.
        return appVersionCode != getRegistrationIdVersionCode() ? null : getRegistrationId();
    }

    public int getRegistrationIdVersionCode()
    {
        if(registrationIdVersion == -1)
        {
            registrationIdVersion = getInt(registrationIdVersionKey, 0);
        }

        return registrationIdVersion;
    }

    public String getString(String key, String defValue)
    {
        return preferences.getString(key, defValue);
    }

    public int getUseCount()
    {
        if(useCountValue == -1)
        {
            useCountValue = getInt(useCountKey, 0);
        }

        return useCountValue;
    }

    public void increaseUseCount()
    {
        // Loads the stored count first, so the increment starts from the persisted value and not
        // from -1.
        if(useCountValue == -1)
        {
            useCountValue = getInt(useCountKey, 0);
        }

        useCountValue++;
        saveInt(useCountKey, useCountValue);
    }

    public boolean isMustHaveResourceDownloaded(int appVersionCode)
    {
        // Not cached; true only when the stored version equals appVersionCode and the flag was
        // saved as true, so a new version code reads as false.
        int resourceVersion = preferences.getInt(mustHaveResourceDownloadedVersionKey, -1);
        return resourceVersion == appVersionCode && preferences.getBoolean(mustHaveResourceDownloadedKey, false);
    }

    public void saveEventAnalysticData(String value)
    {
        saveString(eventAnalysticKey, value);
    }

    public void saveInt(String key, int value)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        // commit writes synchronously before it returns.
        edit.commit();
    }

    public void saveLicenseCheckFailureTimes(int times)
    {
        licenseCheckFailures = times;
        saveInt(licenseCheckKey, licenseCheckFailures);
    }

    public void saveMaxKeyboardHeight(int height)
    {
        // Keeps the largest height seen, compared with the stored one.
        if(height > getMaxKeyboardHeight())
        {
            maxKeyboardHeightValue = height;
            saveInt(maxKeyboardHeightKey, maxKeyboardHeightValue);
        }
    }

    public void saveMustHaveResourceDownloaded(boolean downloaded, int appVersionCode)
    {
        // Both keys go into one commit, so the flag and its version are stored together.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(mustHaveResourceDownloadedVersionKey, appVersionCode);
        edit.putBoolean(mustHaveResourceDownloadedKey, downloaded);
        edit.commit();
    }

    public void saveRateIt(int rateIt)
    {
        rateItValue = rateIt;
        saveInt(rateItKey, rateIt);
    }

    public void saveRegistrationIdForVersion(int appVersionCode, String regId)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(registrationIdVersionKey, appVersionCode);
        edit.putString(registrationIdKey, regId);
        edit.commit();
        // The caches are updated after the commit, so getRegistrationIdForVersion sees the new
        // pair without a read.
        registrationIdVersion = appVersionCode;
        registrationIdValue = regId;
    }

    public void saveString(String key, String value)
    {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public void saveUseCount(int useCount)
    {
        useCountValue = useCount;
        saveInt(useCountKey, useCountValue);
    }

    static final String eventAnalysticKey = "eventAnalysticData";
    static PreferenceState instance;
    static final String licenseCheckKey = "licenseCheck";
    static final String maxKeyboardHeightKey = "maxKeyboardHeight";
    static final String mustHaveResourceDownloadedKey = "mustHaveResourceDownloaded";
    static final String mustHaveResourceDownloadedVersionKey = "mustHaveResourceDownloadedVersion";
    static final String rateItKey = "rateIt";
    static final String registrationIdKey = "registrationId";
    static final String registrationIdVersionKey = "registrationIdVersionCode";
    static final String useCountKey = "useCount";
    Context context;
    private int licenseCheckFailures = -1;
    private int maxKeyboardHeightValue = -1;
    SharedPreferences preferences;
    private int rateItValue = -1;
    private String registrationIdValue;
    private int registrationIdVersion = -1;
    private int useCountValue = -1;
}
