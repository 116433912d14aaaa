package com.obrara.kiwicam.util;

import com.obrara.kiwicam.base.AppLog;

/**
 * The app log under the name the view package imports; all its statics are AppLog's.
 */
public class LogUtil extends AppLog {
}
