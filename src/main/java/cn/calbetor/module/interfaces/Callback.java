/*
 * Declares a one-method hook that receives a result as an untyped Object.
 */
package cn.calbetor.module.interfaces;

public interface Callback {
    void onResult(Object data);
}
