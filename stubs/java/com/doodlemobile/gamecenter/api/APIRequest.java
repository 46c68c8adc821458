// Stand-in for the Doodle Mobile game center SDK (not rebuilt): a request that Client runs.
package com.doodlemobile.gamecenter.api;

public interface APIRequest {
    /** Does the request's work once the network is there; returns an APICode. */
    int execute();
}
