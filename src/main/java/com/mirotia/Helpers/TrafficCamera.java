package com.mirotia.Helpers;

/**
 * A traffic camera entry; only the type is used (Globals.trafficCameras).
 */
public class TrafficCamera {
}
