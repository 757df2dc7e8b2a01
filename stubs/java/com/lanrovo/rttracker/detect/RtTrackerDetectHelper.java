// Stand-in for the face tracker's detect helper (a native engine, not rebuilt here); the app hands its class to MediaBridgeFactory.
package com.lanrovo.rttracker.detect;

public class RtTrackerDetectHelper {
}
