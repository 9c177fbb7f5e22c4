/*
 * Plain holder for a title, a link and an icon URL, all public fields.
 */
package com.talrono.model;

public class AppInfo {
    public String title;
    public String link;
    public String iconUrl;
}
