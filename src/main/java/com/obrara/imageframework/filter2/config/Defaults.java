package com.obrara.imageframework.filter2.config;

/**
 * Default settings of the item registry; it holds no values of its own.
 */
public class Defaults {
}
