// Stand-in for the Umeng share SDK (a share service that can't be had here): only the members this app calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA { SMS, EMAIL, MORE }
