// Stand-in for the Doodle Mobile game center SDK (not rebuilt): finds resources by name.
package com.doodlemobile.gamecenter;

public class ResourceFileManager {
    public static int getResourceId(String packageName, String type, String name) {
        return DoodleMobileSettings.get().mContext.getResources().getIdentifier(name, type, packageName);
    }
}
