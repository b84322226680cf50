// Stand-in for the ad network's banner position; there is no ad network here.
package com.taltatec.gidlelyrics.ads;

public enum AdPosition {
    NONE
}
