/*
 * Looks up resource IDs by a name built from a prefix and a number, so numbered resources can be
 * fetched in a loop.
 */
package jp.co.obraria.android.escape.d;

import android.content.Context;

import java.util.Locale;

public class ResourceIds {

    public static int getIdResource(Context context, String prefix, int number) {
        // Prefix "item" with 7 gives "item_07"; numbers of 100 or more keep all their digits.
        return getResourceId(context, "id", "%s_%02d", prefix, number);
    }

    public static int getDrawableResource(Context context, String format, String prefix,
                                          int number) {
        return getResourceId(context, "drawable", format, prefix, number);
    }

    public static int getResourceId(Context context, String type, String format,
                                    String prefix, int number) {
        final String name = String.format(Locale.US, format, prefix, number);
        // Locale.US keeps the digits ASCII, and getIdentifier returns 0 when no resource has that
        // name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}
