package com.obrara.imageframework.filter2.render;

/**
 * Renderer that a preset keeps beside its filters; it has no parameters of its own.
 */
public class Renderer {
}
