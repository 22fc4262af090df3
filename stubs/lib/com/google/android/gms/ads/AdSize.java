// A stand-in for Google Mobile Ads' AdSize: only the size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize FLUID = new AdSize(-3, -4);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return this == FLUID ? "fluid" : width + "x" + height;
    }
}
