/*
 * Empty subclass of AppLog that adds only a no-argument constructor.
 */
package com.obrara.kiwicam.base;

public class BaseShell extends AppLog {

    public BaseShell() {

    }
}
