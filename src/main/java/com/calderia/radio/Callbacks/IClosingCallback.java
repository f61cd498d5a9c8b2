/*
 * Argument-free hook, called to signal that something is closing.
 */
package com.calderia.radio.Callbacks;

public interface IClosingCallback {
    void OnClosing();
}
