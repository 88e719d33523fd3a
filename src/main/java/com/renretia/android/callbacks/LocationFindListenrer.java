package com.renretia.android.callbacks;

import com.renretia.android.location.AddressBean;

/**
 * Receives a found location, or is told that none was found.
 */
public interface LocationFindListenrer {
    void onLocationFound(AddressBean location);

    void onError();
}
