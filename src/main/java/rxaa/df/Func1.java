/*
 * Java-callable callback that takes one value and returns nothing.
 */
package rxaa.df;

/** 单参数回调 */
public interface Func1<T> {
    void run(T t);
}
