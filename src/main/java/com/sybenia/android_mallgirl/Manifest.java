/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant.
 */
package com.sybenia.android_mallgirl;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.sybenia.android_mallgirl.permission.C2D_MESSAGE";
    } 
}
