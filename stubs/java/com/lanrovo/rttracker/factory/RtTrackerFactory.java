// Stand-in for the face tracker's factory (a native engine, not rebuilt here); the app hands its class to MediaBridgeFactory.
package com.lanrovo.rttracker.factory;

public class RtTrackerFactory {
}
