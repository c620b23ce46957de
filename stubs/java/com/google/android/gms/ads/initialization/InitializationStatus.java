// Stand-in for AdMob's InitializationStatus (type only).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
