/*
 * Generic callback: deliver one item, a list, or return one.
 */
package com.calderia.radio.Callbacks;

import java.util.ArrayList;

public interface IParametrizedCallback<T>{
    void Call(T data);
    void Call(ArrayList<T> list);
    T CallWithReturn();
}
