package com.nortetia.roav.parser;

import android.content.Context;

/**
 * Hands out the class loader for the location implementations. The app's own loader holds them
 * (the named asset is not part of the app), so nothing is read or decoded.
 */
public class DexLoader {

    public static DexLoader getInstance() {
        return InnerClass.instance;
    }

    public ClassLoader load(Context context, String assetName) {
        return context.getClassLoader();
    }

    private static class InnerClass {
        static DexLoader instance = new DexLoader();
    }
}
