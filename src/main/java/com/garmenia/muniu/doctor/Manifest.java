/*
 * Exposes the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.garmenia.muniu.doctor;

public final class Manifest { 
    public static final class permission { 
        public static final java.lang.String JPUSH_MESSAGE="com.garmenia.muniu.doctor.permission.JPUSH_MESSAGE";
    } 
}
