// Stand-in for the umeng update SDK (an outside update service that can't be had here): the
// answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus);
}
