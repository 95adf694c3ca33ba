/*
 * Plain data holder for an OpenAir file's name, URL, courtesy and description.
 */
package com.ns31.openair;

@SuppressWarnings("UnusedDeclaration")
public class OpenAirFile {

    public String FileName;
    public String URL;
    public String Courtesy;
    public String Description;
}
