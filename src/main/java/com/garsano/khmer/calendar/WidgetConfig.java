package com.garsano.khmer.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Reads a widget's settings, stored under "<widgetId>_wid" as fields joined by underscores:
 * background colour, number colour, font colour, image name, count option, hour.
 */
class WidgetConfig {

    private String[] values = null;
    public WidgetConfig(Context context, int appWidgetId){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //Get Widgetuser configuration
        String widget = prefs.getString(appWidgetId + "_wid", null);

        if(widget!=null)
        {
            values = widget.split("_", -1);
            // The image name may contain underscores, so it is everything between the first three
            // fields and the last two.
            if (values.length > 6) {
                String imageName = TextUtils.join("_", Arrays.copyOfRange(values, 3, values.length - 2));
                values = new String[]{values[0], values[1], values[2], imageName, values[values.length - 2], values[values.length - 1]};
            }
        }
    }

    public int getBackgroundColor(){
       if(values!=null && values.length>0)
       {
           // A non-numeric field throws NumberFormatException; only a missing field returns 0.
           return Integer.parseInt(values[0]);
       }
       return 0;

    }
    public String getCountOption(){
        // Empty or missing fields fall back to "0" for count option, "" for hour and "na" for
        // image name.
        return values!=null && values.length>4 && values[4]!=null && !values[4].isEmpty()?  values[4]:"0";
    }

    public String getHour(){
        return values!=null && values.length>5 && values[5]!=null && !values[5].isEmpty()?  values[5]:"";
    }
    public String getImageName(){
        return values!=null && values.length>3 && values[3]!=null && !values[3].isEmpty()?  values[3]:"na";
    }
    public int getNumberColor(){
        if(values!=null && values.length>1)
        {
            return Integer.parseInt(values[1]);
        }
        return 0;
    }

    public int getFontColor(){
        if(values!=null && values.length>2)
        {
            return Integer.parseInt(values[2]);
        }
        return 0;
    }
}
