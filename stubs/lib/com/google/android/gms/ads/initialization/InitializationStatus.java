// A stand-in for Google Mobile Ads' InitializationStatus: the app only prints it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
