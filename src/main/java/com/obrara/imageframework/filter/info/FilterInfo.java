package com.obrara.imageframework.filter.info;

import java.util.ArrayList;

/**
 * Names a filter the renderer runs and holds its parameters, as text.
 */
public class FilterInfo
{
    public String name;
    public ArrayList<String> params = new ArrayList<String>();
}
