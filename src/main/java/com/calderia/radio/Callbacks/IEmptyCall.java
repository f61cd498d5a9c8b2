/*
 * Argument-free callback, used for back and close actions.
 */
package com.calderia.radio.Callbacks;

public interface IEmptyCall {
    void Call();
}
