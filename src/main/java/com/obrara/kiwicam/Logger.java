package com.obrara.kiwicam;

import com.obrara.kiwicam.base.AppLog;

/**
 * The app log under the name some screens import: AppLog's statics, and Logger.BaseShell for
 * base.BaseShell.
 */
public class Logger extends AppLog {

    public static class BaseShell extends com.obrara.kiwicam.base.BaseShell {
    }
}
