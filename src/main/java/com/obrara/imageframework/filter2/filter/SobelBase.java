package com.obrara.imageframework.filter2.filter;

/**
 * Base of the Sobel edge filters.
 */
public abstract class SobelBase extends Effect {
}
