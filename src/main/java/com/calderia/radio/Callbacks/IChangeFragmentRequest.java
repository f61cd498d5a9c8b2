/*
 * Lets a fragment ask its host to open or close fragments.
 */
package com.calderia.radio.Callbacks;

import androidx.fragment.app.Fragment;

public interface IChangeFragmentRequest {

    void OpenFragment(Fragment toOpen, boolean toForward);
    void CloseFragment(Fragment toClose);
}
