// Stand-in for FlycoDialog's OnBtnClickL (com.flyco.dialog.listener), which no registry serves as a
// jar: what a dialog button does when tapped.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
	void onBtnClick();
}
