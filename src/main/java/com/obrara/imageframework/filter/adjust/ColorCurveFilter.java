/*
 * Chains three color stages, level range, curve and hue rotation, all acting on the input
 * allocation itself. The level-range child takes this filter's stage index and the hue child
 * starts right after the level-range passes, so their cache slots follow one another. getPassCount
 * sums the two children and adds nothing for the curve script.
 */
package com.obrara.imageframework.filter.adjust;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.obrara.imageframework.CurveScript;
import com.obrara.imageframework.filter.renderscript.AllocationCache;
import com.obrara.imageframework.filter.renderscript.color.HueRotateFilter;
import com.obrara.imageframework.filter.renderscript.color.LevelRangeFilter;

public class ColorCurveFilter extends AllocationCache
{
	private CurveScript curveStage;
	private LevelRangeFilter levelRange;
	private HueRotateFilter hueRotate;

	public ColorCurveFilter(RenderScript renderScript, int stageCount)
	{
		super(renderScript, stageCount);
		curveStage = new CurveScript(renderScript);
		levelRange = new LevelRangeFilter(renderScript, stageCount);
		// Offsetting by levelRange.getPassCount() keeps the hue stage's slots from overlapping the
		// level-range ones.
		hueRotate = new HueRotateFilter(renderScript, stageCount + levelRange.getPassCount());
	}

	public void setCurve(float... point)
	{
		levelRange.setRange(point);
	}

	public void setStrength(float strength)
	{
		// The strength value is wrapped in a one-element array and becomes the hue rotation angle.
		hueRotate.setHueAngle(new float[] { strength });
	}

	public void setIntensity(float intensity)
	{
		curveStage.setIntensity(intensity);
	}
	
	/**
	 * Expects at least five values: the whole array goes to the level range, params[3] is the
	 * curve intensity and params[4] the hue angle.
	 */
	public void setParameters(float... params)
	{
		//Curve
		levelRange.setRange(params);
		//Intensity
		curveStage.setIntensity(params[3]);
		//Strength
		hueRotate.setHueAngle(new float[] { params[4] });
	}

	public void process(Allocation in, Allocation out)
	{
		// The stages run on in, in this fixed order, with null passed where a child takes a second
		// allocation.
		levelRange.apply(in, null);
		curveStage.apply(in);
		hueRotate.apply(in, null);
	}

	@Override
	public int getPassCount()
	{
		return levelRange.getPassCount() + hueRotate.getPassCount();
	}
}
