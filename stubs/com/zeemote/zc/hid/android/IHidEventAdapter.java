// Stand-in for the Zeemote controller library: a connector for a controller seen as an HID
// device. The Bluetooth search here makes none.
package com.zeemote.zc.hid.android;

public interface IHidEventAdapter {
}
