/*
 * Holds a single compile-time boolean constant, isTestMode, set to false.
 */
package com.lanteno.app.utils;

public class Config
{
    public static final boolean isTestMode = false;
}
