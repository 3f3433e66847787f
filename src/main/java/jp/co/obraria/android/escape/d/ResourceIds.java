package jp.co.obraria.android.escape.d;

import android.content.Context;

import java.util.Locale;

public class ResourceIds {

    public static int getIdResource(Context context, String buttonName, int puzzleNum) {
        return getResourceId(context, "id", "%s_%02d", buttonName, puzzleNum);
    }

    public static int getDrawableResource(Context context, String format, String buttonName,
                                          int puzzleNum) {
        return getResourceId(context, "drawable", format, buttonName, puzzleNum);
    }

    public static int getResourceId(Context context, String folder, String format,
                                    String buttonName, int puzzleNum) {
        final String str = String.format(Locale.US, format, buttonName, puzzleNum);
        return context.getResources().getIdentifier(str, folder, context.getPackageName());
    }

}
