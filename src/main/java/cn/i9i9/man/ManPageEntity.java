/*
 * Tracks a page's name and the time it spends visible, using SystemClock.uptimeMillis. refreshTime
 * restarts the clock and refreshDuration adds the time since then, so a resume at 1000 and a pause
 * at 4000 adds 3000.
 */
package cn.i9i9.man;

import android.os.SystemClock;

class ManPageEntity {

    public String referPage; // 页面名称

    public Long startTime; // 自动获取
    public Long duration = 0L; // 自动获取

    ManPageEntity() {
        startTime = SystemClock.uptimeMillis();
    }

    ManPageEntity(String referPage) {
        this.referPage = referPage;
        this.startTime = SystemClock.uptimeMillis();
    }

    void refreshTime() {
        startTime = SystemClock.uptimeMillis();
    }

    void refreshDuration() {
        duration += (SystemClock.uptimeMillis() - startTime);
    }
}
