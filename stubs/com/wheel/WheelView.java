// Stand-in for the android-wheel widget (com.wheel.WheelView), which is not on a registry: the
// application form only declares fields of this type and never uses them.
package com.wheel;

public class WheelView {
}
