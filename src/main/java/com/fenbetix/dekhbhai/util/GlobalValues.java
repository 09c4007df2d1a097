/*
 * Holds four public static string lists shared across the app; each stays null until other code
 * assigns it.
 */
package com.fenbetix.dekhbhai.util;

import java.util.ArrayList;

/**
 * All global data take from here
 */
public class GlobalValues {

    public static ArrayList<String> categoryNameList;
    public static ArrayList<String> photoSetIdList;
    public static ArrayList<String> albumNameList;
    public static ArrayList<String> imageUrlList;
}
