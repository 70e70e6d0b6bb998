/*
 * Converts satellite lists to and from one semicolon-delimited string, and builds a three-line
 * location summary of accuracy, speed and coordinates in metric or imperial units. Each Sat is
 * written with toString and read back through the Sat(String) constructor, so those two must stay
 * compatible.
 */
package com.pellavio.gpslockprime.util;

import android.content.Context;
import android.location.Location;

import com.pellavio.gpslockprime.R;
import com.pellavio.gpslockprime.model.Sat;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class TextUtils {

    private static final String SAT_DELIMETER = ";";

    public static String satsToString(List<Sat> satList){
        StringBuilder buf = new StringBuilder();
        for (Sat satItem: satList) {
            // A delimiter follows every item, including the last: two sats give "a;b;".
            buf.append(satItem.toString()).append(SAT_DELIMETER);
        }
        return buf.toString();
    }

    public static List<Sat> getSatsFromString(String satsString){
        List<Sat> list = new ArrayList<>();
        try {
            // split drops trailing empty strings, so the final ";" adds no empty entry; an empty
            // input still yields one empty element.
            String[] sats = satsString.split(SAT_DELIMETER);
            for (String value : sats) {
                list.add(new Sat(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static String getLocationText(Context context, Location location,
                                         boolean measure_imperial){

        StringBuilder buf = new StringBuilder();
        // Imperial: accuracy is converted to feet and truncated to int; speed goes through
        // convertSpeed, then kmhToMph, then is rounded to two decimals.
        if (measure_imperial) {
            buf.append(context.getString(R.string.acc)).append(" ").append(Integer.toString((int)
                            Utils.meterToFeet(location.getAccuracy()))).append(context.getString(R.string.feet))
                    .append("\n").append(context.getString(R.string.speed))
                    .append(" ").append(Double.toString(Utils.roundDecimal(Utils.kmhToMph(Utils.convertSpeed(location.getSpeed())), 2)))
                    .append(context.getString(R.string.milesh));

        } else {
            // Metric: the int cast truncates accuracy, so 12.9 prints as 12.
            buf.append(context.getString(R.string.acc)).append(" ").append(Integer.toString((int)
                    location.getAccuracy())).append(context.getString(R.string.metr))
                    .append("\n").append(context.getString(R.string.speed))
                    .append(" ").append(Double.toString(Utils.roundDecimal(Utils.convertSpeed(location.getSpeed()), 2)))
                    .append(context.getString(R.string.kmch));
        }
        buf.append("\n");
        // The pattern keeps at most five fraction digits and drops trailing zeros: 51.1234567
        // prints as 51.12346.
        buf.append(new DecimalFormat("##.#####").format(location.getLatitude())).append(" ").append
                (new DecimalFormat("##.#####").format(location.getLongitude()));
        return  buf.toString();
    }
}
