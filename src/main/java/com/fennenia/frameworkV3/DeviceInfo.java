/*
 * Reads app and device facts as plain strings: the app's version name, locale language and
 * country, manufacturer, model, OS release and supported CPU ABIs. The version and locale readers
 * go through the static DDMActivity.instance, so that instance must be set before they are called,
 * while the rest read only android.os.Build. getDeviceType and getAllInfo join the smaller getters
 * into one string.
 */
package com.fennenia.frameworkV3;

import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class DeviceInfo {
    /**
     * 获取APP的版本名
     */
    public static String getVersionName() {
        // Stays empty when the package lookup throws NameNotFoundException, so callers get ""
        // rather than an exception.
        String vname = "";
        try {
            vname = DDMActivity.instance.getPackageManager().getPackageInfo(
                    DDMActivity.instance.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vname;
    }

    /**
     * 获取语言
     */
    public static String getLanguage() {
        Locale loc = DDMActivity.instance.getResources().getConfiguration().locale;
        return loc.getLanguage(); // e.g. en
    }

    /**
     * 国家名字
     */
    public static String getCountry() {
        Locale loc = DDMActivity.instance.getResources().getConfiguration().locale;
        return loc.getCountry(); // e.g. US
    }

    /**
     * 获取本土
     */
    public static String getLocal() {
        // Returns only the country code, the same value as getCountry, not a full locale tag.
        Locale loc = DDMActivity.instance.getResources().getConfiguration().locale;
        return loc.getCountry(); // e.g. US
    }

    /**
     * 生产商
     */
    public static String getManufacture() {
        String manufacturer = Build.MANUFACTURER;

        // An empty or null manufacturer falls back to the brand, and a result that is still null
        // becomes "", so callers such as isAmazonKindleFire can call equals on it.
        if (manufacturer == null || manufacturer.length() == 0)
            manufacturer = Build.BRAND;

        return manufacturer == null ? "" : manufacturer;
    }

    /**
     * 生产
     */
    public static String getProduct() {
        String model = Build.MODEL;

        // An empty or null model is replaced by the product alone; otherwise a differing product
        // is appended in parentheses, so model "M1" with product "p1" gives "M1(p1)".
        if (model == null || model.length() == 0)
            model = Build.PRODUCT;
        else if (Build.PRODUCT != null && !Build.PRODUCT.equals(model))
            model += "(" + Build.PRODUCT + ")";

        return model == null ? "" : model;
    }

    /**
     * 获取设备类型
     */
    public static String getDeviceType() {
        return getManufacture() + "-" + getProduct();
    }

    /**
     * 获取版本
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取CPU的信息
     */
    public static String getCpuInfo() {
        String result = "";

        // API 21 and later report a list of ABIs, joined here with commas and no trailing
        // separator; older releases only have the two single ABI fields.
        if (Build.VERSION.SDK_INT >= 21) {
            String abis[] = Build.SUPPORTED_ABIS;
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < abis.length; i++) {
                if (i == abis.length - 1)
                    sb.append(abis[i]);
                else
                    sb.append(abis[i]).append(",");
            }

            result = sb.toString();
        }
        else {
            if (Build.CPU_ABI != null)
                result += Build.CPU_ABI;

            if (Build.CPU_ABI2 != null)
                result += "," + Build.CPU_ABI2;
        }

        return result;
    }

    public static String getAllInfo() {
        return "" + getOSVersion()
                + ", Manufacture:" + getManufacture()
                + ", Product:" + getProduct();
    }

    /**
     * 是否是Amazon Kindle Fire的设备
     */
    public static boolean isAmazonKindleFire() {
        // Exact, case-sensitive comparison with the manufacturer string from getManufacture.
        return getManufacture().equals("Amazon");
    }
}
