/*
 * Holds the library's version constants; getProperty returns SEQUENCE for property 2 and NAME for
 * property 3.
 */
package com.lanretro.starmobile.beryllium;

/** @exclude */
public class Version
{
    public static final int  MAJOR    = 4;
    public static final int  MINOR    = 0;
    public static final int  MP       = 0;
    public static final int  BUILD    = 40;
    public static final int  SEQUENCE = 2014030601;
    public static final String NAME      = "4.0.0.40";
}
