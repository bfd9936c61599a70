// Stand-in for UMeng's UmengDialogButtonListener: told which button of the update dialog was pressed.
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
