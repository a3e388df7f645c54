/* Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location): not a copy; the callback
   LocationClient reports through. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
