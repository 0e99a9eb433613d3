// Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), which no registry here
// serves: LocationClient calls it on the main thread with each fix.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
