/*
 * Base class that gives each subclass a log TAG equal to its simple class name.
 */
package cn.dorvemex.im;

public class IMBase {
    protected final String TAG = this.getClass().getSimpleName();
}
