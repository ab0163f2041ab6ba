/*
 * Immutable width and height pair, used for bitmap dimensions and decode limits.
 */
package cn.dorvemex.android.babyplan.Util;

public class Size {
    public final long width;
    public final long height;

    public Size(long width, long height) {
        this.width = width;
        this.height = height;
    }
}
