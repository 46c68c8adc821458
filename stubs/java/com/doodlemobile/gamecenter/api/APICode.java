// Stand-in for the Doodle Mobile game center SDK (not rebuilt): request results.
package com.doodlemobile.gamecenter.api;

public class APICode {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    public static final int NETWORK_UNREACHABLE = 2;
}
