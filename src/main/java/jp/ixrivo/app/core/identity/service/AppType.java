/*
 * Maps each app type to a short string and an int code; toString gives the string, toInt the int,
 * and fromString looks a type up by its string.
 */
package jp.ixrivo.app.core.identity.service;

import android.text.TextUtils;

public enum AppType {

    APP_TYPE_DXP("dxp", 0),
    APP_TYPE_DMAGAZINE("dm", 1),
    APP_TYPE_DBOOK("db", 2),



    ;

    public final String mAppTypeStr;
    private int mAppTypeInt;
    private AppType(String appTypeStr, int appTypeInt){
        mAppTypeStr = appTypeStr;
        mAppTypeInt = appTypeInt;
    }

    public int toInt()
    {
        return mAppTypeInt;
    }

    @Override
    public String toString(){
        return mAppTypeStr;
    }

    /**
     * Unknown strings and null return null, since no type has a null string.
     */
    public static AppType fromString(String appTypeStr){

        for(AppType type : AppType.values()){
            if(TextUtils.equals(type.toString(), appTypeStr)){
                return type;
            }
        }
        return null;


    }
}
