// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): the ad that a
// listener's callbacks name.
package com.facebook.ads;

public interface Ad {
}
