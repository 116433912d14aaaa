/*
 * Keeps one shared static instance of each editing item and hands them out as category lists that
 * are rebuilt on every call. The lists are basic, filter, effect, texture and other, and each is a
 * fresh ArrayList of the same instances. Because the instances are shared, state held on a node,
 * such as selected, origin or size, is seen through every list that contains it. allItems joins
 * the five lists in a fixed order. computeRegions searches that combined list for the item whose
 * packId matches a name, then converts control-bar values into filter parameters using the item's
 * Segment frames. averageScale gives a resolution factor on the same 640-length base.
 */
package com.obrara.imageframework.filter2;

import com.obrara.imageframework.filter2.config.Defaults;
import com.obrara.imageframework.filter2.items.basic.AddEffect;
import com.obrara.imageframework.filter2.items.basic.ColorAdjust;
import com.obrara.imageframework.filter2.items.basic.EditStep;
import com.obrara.imageframework.filter2.items.basic.EffectAdjust;
import com.obrara.imageframework.filter2.items.basic.FlipHorizontal;
import com.obrara.imageframework.filter2.items.basic.FlipRotate;
import com.obrara.imageframework.filter2.items.basic.FlipVertical;
import com.obrara.imageframework.filter2.items.basic.RotateLeft;
import com.obrara.imageframework.filter2.items.basic.RotateRight;
import com.obrara.imageframework.filter2.items.basic.TiltShift;
import com.obrara.imageframework.filter2.items.basic.ToneCurve;
import com.obrara.imageframework.filter2.items.effects.CocktailEffect;
import com.obrara.imageframework.filter2.items.effects.DolceEffect;
import com.obrara.imageframework.filter2.items.effects.HotEffect;
import com.obrara.imageframework.filter2.items.effects.JuiceEffect;
import com.obrara.imageframework.filter2.items.effects.JuneEffect;
import com.obrara.imageframework.filter2.items.effects.MintEffect;
import com.obrara.imageframework.filter2.items.effects.MirageEffect;
import com.obrara.imageframework.filter2.items.effects.MuscatEffect;
import com.obrara.imageframework.filter2.items.effects.NarcissusEffect;
import com.obrara.imageframework.filter2.items.effects.OrangeEffect;
import com.obrara.imageframework.filter2.items.effects.PickleEffect;
import com.obrara.imageframework.filter2.items.effects.RainEffect;
import com.obrara.imageframework.filter2.items.effects.RoastEffect;
import com.obrara.imageframework.filter2.items.effects.SoulEffect;
import com.obrara.imageframework.filter2.items.effects.YummyEffect;
import com.obrara.imageframework.filters.BoxBlur;
import com.obrara.imageframework.filters.Dilation;
import com.obrara.imageframework.filters.DirectionalSobel;
import com.obrara.imageframework.filters.Erosion;
import com.obrara.imageframework.filters.GaussianBlur;
import com.obrara.imageframework.filters.GaussianBlurNoParams;
import com.obrara.imageframework.filters.HighPass;
import com.obrara.imageframework.filters.IntensityFilter;
import com.obrara.imageframework.filters.LowPass;
import com.obrara.imageframework.filters.Noise;
import com.obrara.imageframework.filters.RadiusFilter;
import com.obrara.imageframework.filters.RgbDilation;
import com.obrara.imageframework.filters.RgbErosion;
import com.obrara.imageframework.filters.RgbOpening;
import com.obrara.imageframework.filters.SmartBlur;
import com.obrara.imageframework.filters.SobelEdgeDetection;
import com.obrara.imageframework.filters.ThresholdEdgeDetection;
import com.obrara.imageframework.filters.TiltShiftCircle;
import com.obrara.imageframework.filters.TiltShiftLinear;
import com.obrara.imageframework.filter2.items.presets.BigEyePreset;
import com.obrara.imageframework.filter2.items.presets.BokehPreset;
import com.obrara.imageframework.filter2.items.presets.BokehTiltShiftPreset;
import com.obrara.imageframework.filter2.items.presets.BubblePreset;
import com.obrara.imageframework.filter2.items.presets.CartoonPreset;
import com.obrara.imageframework.filter2.items.presets.ErasePreset;
import com.obrara.imageframework.filter2.items.presets.GlassPreset;
import com.obrara.imageframework.filter2.items.presets.GloomyPreset;
import com.obrara.imageframework.filter2.items.presets.LightingPreset;
import com.obrara.imageframework.filter2.items.presets.MeteorPreset;
import com.obrara.imageframework.filter2.items.presets.PastelPreset;
import com.obrara.imageframework.filter2.items.presets.RaindropPreset;
import com.obrara.imageframework.filter2.items.presets.SlopePreset;
import com.obrara.imageframework.filter2.items.presets.SmokePreset;
import com.obrara.imageframework.effect.preset.SoftPreset;
import com.obrara.imageframework.effect.preset.SoftSkinPreset;
import com.obrara.imageframework.effect.preset.SoftToonPreset;
import com.obrara.imageframework.filter2.items.presets.SquishyPreset;
import com.obrara.imageframework.effect.preset.UnsharpMaskPinchDistortionPreset;
import com.obrara.imageframework.effect.preset.UnsharpMaskTiltShiftCirclePreset;
import com.obrara.imageframework.effect.preset.UnsharpMaskTiltShiftPreset;
import com.obrara.imageframework.filter2.items.presets.VintagePreset;
import com.obrara.imageframework.filter2.items.presets.WaterPreset;
import com.obrara.imageframework.filter2.items.textures.BokehTexture;
import com.obrara.imageframework.filter2.items.textures.BubbleTexture;
import com.obrara.imageframework.filter2.items.textures.DrawingTexture;
import com.obrara.imageframework.filter2.items.textures.FilmTexture;
import com.obrara.imageframework.filter2.items.textures.FmTexture;
import com.obrara.imageframework.filter2.items.textures.FogTexture;
import com.obrara.imageframework.filter2.items.textures.GlassTexture;
import com.obrara.imageframework.filter2.items.textures.LightTexture;
import com.obrara.imageframework.filter2.items.textures.MeteorTexture;
import com.obrara.imageframework.filter2.items.textures.PaintTexture;
import com.obrara.imageframework.filter2.items.textures.PaperTexture;
import com.obrara.imageframework.filter2.items.textures.PetalTexture;
import com.obrara.imageframework.filter2.items.textures.RaindropTexture;
import com.obrara.imageframework.filter2.items.textures.SlopeTexture;
import com.obrara.imageframework.filter2.items.textures.SmokeTexture;
import com.obrara.imageframework.filter2.items.textures.SnowTexture;
import com.obrara.imageframework.filter2.items.textures.VintageTexture;
import com.obrara.imageframework.filter2.items.textures.WaterTexture;

import java.util.ArrayList;

/** 아이템 레지스트리 (전체 아이템 목록 관리)
 */
public class ItemRegistry {
	/** LogCat 출력을 위한 클래스 명 */
	private static final String TAG = ItemRegistry.class.getSimpleName();
	
	public static boolean enabled = true;
	
	private static Defaults defaults = new Defaults();
	
	/**
	 * Basic items. These exact objects are what basicItems() returns, and basicItem9 is returned
	 * by otherItems() as well.
	 */
	public static FlipHorizontal basicItem1 = new FlipHorizontal();
	public static FlipVertical basicItem2 = new FlipVertical();
	public static RotateLeft basicItem3 = new RotateLeft();
	public static RotateRight basicItem4 = new RotateRight();
	public static EditStep basicItem5 = new EditStep();
	public static ToneCurve basicItem6 = new ToneCurve();
	public static ColorAdjust basicItem7 = new ColorAdjust();
	public static EffectAdjust basicItem8 = new EffectAdjust();
	public static FlipRotate basicItem9 = new FlipRotate();
	public static AddEffect basicItem10 = new AddEffect();
	public static TiltShift basicItem11 = new TiltShift();
	
	/**
	 * Filter items in the order filterItems() lists them. All of these fields except
	 * gaussianBlurNoParams go into that list.
	 */
	public static BoxBlur boxBlur = new BoxBlur();
	public static Dilation dilation = new Dilation();
	public static DirectionalSobel directionalSobel = new DirectionalSobel();
	public static Erosion erosion = new Erosion();
	public static GaussianBlur gaussianBlur = new GaussianBlur();
	/** filterItems() 목록에는 포함되지 않음 */
	public static GaussianBlurNoParams gaussianBlurNoParams = new GaussianBlurNoParams();
	public static RadiusFilter radiusFilter = new RadiusFilter();
	public static RgbDilation rgbDilation = new RgbDilation();
	public static RgbErosion rgbErosion = new RgbErosion();
	public static RgbOpening rgbOpening = new RgbOpening();
	public static SobelEdgeDetection sobelEdgeDetection = new SobelEdgeDetection();
	public static ThresholdEdgeDetection thresholdEdgeDetection = new ThresholdEdgeDetection();
	public static IntensityFilter intensityFilter = new IntensityFilter();
	public static SmartBlur smartBlur = new SmartBlur();
	public static LowPass lowPass = new LowPass();
	public static HighPass highPass = new HighPass();
	public static TiltShiftLinear tiltShiftLinear = new TiltShiftLinear();
	public static TiltShiftCircle tiltShiftCircle = new TiltShiftCircle();
	public static Noise noise = new Noise();
	
	/**
	 * Effect items, all fifteen of which effectItems() returns in numeric order.
	 */
	public static CocktailEffect filter1 = new CocktailEffect();
	public static DolceEffect filter2 = new DolceEffect();
	public static RainEffect filter3 = new RainEffect();
	public static MintEffect filter4 = new MintEffect();
	public static YummyEffect filter5 = new YummyEffect();
	public static MirageEffect filter6 = new MirageEffect();
	public static HotEffect filter7 = new HotEffect();
	public static PickleEffect filter8 = new PickleEffect();
	public static NarcissusEffect filter9 = new NarcissusEffect();
	public static JuneEffect filter10 = new JuneEffect();
	public static OrangeEffect filter11 = new OrangeEffect();
	public static JuiceEffect filter12 = new JuiceEffect();
	public static RoastEffect filter13 = new RoastEffect();
	public static SoulEffect filter14 = new SoulEffect();
	public static MuscatEffect filter15 = new MuscatEffect();
	
	/**
	 * Texture items. extraItem3 gets special slider handling in computeRegions, and extraItem6 is
	 * also listed by otherItems().
	 */
	public static VintageTexture extraItem1 = new VintageTexture();
	public static GlassTexture extraItem2 = new GlassTexture();
	public static MeteorTexture extraItem3 = new MeteorTexture();
	public static BokehTexture extraItem4 = new BokehTexture();
	public static RaindropTexture extraItem5 = new RaindropTexture();
	public static WaterTexture extraItem6 = new WaterTexture();
	public static BubbleTexture extraItem7 = new BubbleTexture();
	public static FmTexture extraItem8 = new FmTexture();
	public static LightTexture extraItem9 = new LightTexture();
	public static PetalTexture extraItem10 = new PetalTexture();
	public static SmokeTexture extraItem11 = new SmokeTexture();
	public static FogTexture extraItem12 = new FogTexture();
	public static SlopeTexture extraItem13 = new SlopeTexture();
	public static FilmTexture extraItem14 = new FilmTexture();
	public static PaperTexture extraItem15 = new PaperTexture();
	public static PaintTexture extraItem16 = new PaintTexture();
	public static SnowTexture extraItem17 = new SnowTexture();
	public static DrawingTexture extraItem18 = new DrawingTexture();
	
	/**
	 * Preset items. preset4, preset5 and preset13 get special slider handling in computeRegions.
	 * The named presets are placed into otherItems() in their own grouping, not in declaration
	 * order.
	 */
	public static SquishyPreset preset1 = new SquishyPreset();
	public static SoftSkinPreset softSkinPreset = new SoftSkinPreset();
	public static VintagePreset preset2 = new VintagePreset();
	public static GlassPreset preset3 = new GlassPreset();
	public static BokehPreset preset4 = new BokehPreset();
	public static RaindropPreset preset5 = new RaindropPreset();
	public static SlopePreset preset6 = new SlopePreset();
	public static WaterPreset preset7 = new WaterPreset();
	public static BubblePreset preset8 = new BubblePreset();
	public static SmokePreset preset9 = new SmokePreset();
	public static SoftToonPreset softToonPreset = new SoftToonPreset();
	public static PastelPreset preset10 = new PastelPreset();
	public static ErasePreset preset11 = new ErasePreset();
	public static MeteorPreset preset12 = new MeteorPreset();
	public static BokehTiltShiftPreset preset13 = new BokehTiltShiftPreset();
	public static GloomyPreset preset14 = new GloomyPreset();
	public static LightingPreset preset15 = new LightingPreset();
	public static BigEyePreset preset16 = new BigEyePreset();
	public static SoftPreset softPreset = new SoftPreset();
	public static UnsharpMaskTiltShiftPreset unsharpMaskTiltShiftPreset = new UnsharpMaskTiltShiftPreset();
	public static UnsharpMaskTiltShiftCirclePreset unsharpMaskTiltShiftCirclePreset = new UnsharpMaskTiltShiftCirclePreset();
	public static UnsharpMaskPinchDistortionPreset unsharpMaskPinchDistortionPreset = new UnsharpMaskPinchDistortionPreset();
	public static CartoonPreset preset17 = new CartoonPreset();
	
	/** 컨트롤바의 값을 해당 아이템의 필터에 적용하는 값으로 변환하는 메소드
	 * 
	 * @param name 필터의 아이템 ID
	 * @param integers 컨트롤바의 현재 값 배열 (null 이면 각 구간의 기본값 사용)
	 * @param scalableMax 해상도 비율 계산에 사용하는 길이 (640 기준)
	 * @return 변환한 값 배열, 해당 아이템이 없으면 입력 배열 그대로 반환
	 */
	public static float[] computeRegions(String name, float[] integers, int scalableMax) {
		// Becomes true as soon as an item matches, even one with no frames. It decides whether the
		// converted array or the caller's array is returned.
		boolean found = false;
		// Fixed size of six, so a matched item can convert at most six frames. Positions past the
		// item's frame count stay 0.
		float[] values = new float[6];
		
		// The combined list is built anew on each call, and only the first match is used. Items
		// that appear more than once in allItems() therefore resolve the same way as a single
		// entry.
		ArrayList<LayoutNode> nodes = allItems();
		for (LayoutNode node : nodes) {
			if (!node.getLayout().packId.equals(name)) {
				continue;
			}
			
			// With null frames nothing is converted, but the item still counts as found, so six
			// zeros are returned.
			ArrayList<Segment> regions = node.getLayout().frames;
			if (regions != null) {
				// The frame position doubles as the index into both integers and values. When
				// integers is not null, it needs at least as many entries as the item has frames.
				int index = 0;
				for (Segment v : regions) {
					// Slot 0 of extraItem3 and preset13 doubles the slider value before
					// conversion. Example: slider 50, factor 100, base 0 gives 2 * 50 / 100 + 0 =
					// 1.0 rather than 0.5. With null integers, the default end is used unchanged.
					if ((extraItem3.getLayout().packId.equals(name) && index == 0) || (preset13.getLayout().packId.equals(name) && index == 0)) {
						// This is the inverse of Segment's pixel mapping (value - base) * factor.
						// Dividing by factor and adding base turns a slider position back into a
						// parameter value.
						values[index] = integers != null ? (2 * integers[index]) / v.factor + v.base : v.end;
					} else if (((preset4.getLayout().packId.equals(name) || preset5.getLayout().packId.equals(name)) && index == 2)) {
						// Slot 2 of preset4 and preset5 scales the slider by 1.5 first. Example:
						// slider 40, factor 100, base 0.2 gives 60 / 100 + 0.2 = 0.8.
						values[index] = integers != null ? (1.5f * integers[index]) / v.factor + v.base : v.end;
					} else {
						// General case. Example: slider 30, factor 10, base 1 gives 30 / 10 + 1 =
						// 4.
						values[index] = integers != null ? integers[index] / v.factor + v.base : v.end;
					}
					
					// 실제 파라미터를 해상도 비율에 맞추어 자동 변환
					if (v.scaled) {
						// 640.0f keeps the ratio in floating point, so a scalableMax below 640
						// still shrinks the value instead of truncating the ratio to 0. Example: a
						// value of 4 with scalableMax 1280 becomes 4 * 2 = 8. The scaling also
						// applies to the default end value.
						values[index] *= (scalableMax / 640.0f);
					}
					
					++index;
				}
			}
			
			found = true;
			// Stops at the first item whose packId matches, so later entries sharing that id are
			// never read.
			break;
		}
		
		// When nothing matched, the caller's array comes back untouched, and that includes null.
		return found ? values : integers;
	}
	
	/** width, height 의 평균 길이에 기준 길이를 곱하고 640 으로 나눈 비율 계산 메소드
	 * 
	 * @param width 실제 적용할 width 값 
	 * @param height 실제 적용할 height 값
	 * @param baseLength 변환 기준 길이
	 * @return 해당하는 해상도 비율
	 */
	public static float averageScale(int width, int height, float baseLength) {
		// Averages the two sides, multiplies by baseLength and divides by 640. Example: 1280x720
		// with baseLength 10 gives 2000 * 10 / 2 / 640 = 15.625. The int sum is converted to float
		// when it is multiplied by baseLength.
		return (width + height) * baseLength / 2.0f / 640.0f;
	}
	
	/** 전체 아이템 목록
	 * 
	 * @return 기본, 필터, 효과, 텍스처, 기타 아이템을 합친 목록
	 */
	public static ArrayList<LayoutNode> allItems() {
		// The order basic, filter, effect, texture, other sets which entry computeRegions meets
		// first. Nodes listed in two categories appear twice in the result.
		ArrayList<LayoutNode> allItems = new ArrayList<LayoutNode>();
		
		allItems.addAll(basicItems());
		allItems.addAll(filterItems());
		allItems.addAll(effectItems());
		allItems.addAll(textureItems());
		allItems.addAll(otherItems());
		
		return allItems;
	}
	
	/** 기본 아이템 목록
	 * 
	 * @return 기본 아이템 목록
	 */
	public static ArrayList<LayoutNode> basicItems() {
		// Eleven entries, in the same order as the basicItemN fields.
		ArrayList<LayoutNode> basicItems = new ArrayList<LayoutNode>();
		
		basicItems.add(basicItem1);
		basicItems.add(basicItem2);
		basicItems.add(basicItem3);
		basicItems.add(basicItem4);
		
		basicItems.add(basicItem5);
		basicItems.add(basicItem6);
		basicItems.add(basicItem7);
		basicItems.add(basicItem8);
		
		basicItems.add(basicItem9);
		
		basicItems.add(basicItem10);
		basicItems.add(basicItem11);
		
		return basicItems;
	}
	
	/** 필터 아이템 목록
	 * 
	 * @return 필터 아이템 목록
	 */
	public static ArrayList<LayoutNode> filterItems() {
		// Eighteen entries. The order follows the field declarations.
		ArrayList<LayoutNode> filterItems = new ArrayList<LayoutNode>();
		
		filterItems.add(boxBlur);
		filterItems.add(dilation);
		filterItems.add(directionalSobel);
		filterItems.add(erosion);
		filterItems.add(gaussianBlur);
		filterItems.add(radiusFilter);
		filterItems.add(rgbDilation);
		filterItems.add(rgbErosion);
		filterItems.add(rgbOpening);
		filterItems.add(sobelEdgeDetection);
		filterItems.add(thresholdEdgeDetection);
		filterItems.add(intensityFilter);
		filterItems.add(smartBlur);
		filterItems.add(lowPass);
		filterItems.add(highPass);
		filterItems.add(tiltShiftLinear);
		filterItems.add(tiltShiftCircle);
		filterItems.add(noise);
		
		return filterItems;
	}
	
	/** 효과 아이템 목록
	 * 
	 * @return 효과 아이템 목록
	 */
	public static ArrayList<LayoutNode> effectItems() {
		// Fifteen entries, filter1 through filter15.
		ArrayList<LayoutNode> effectItems = new ArrayList<LayoutNode>();
		
		effectItems.add(filter1);
		effectItems.add(filter2);
		effectItems.add(filter3);
		effectItems.add(filter4);
		effectItems.add(filter5);
		effectItems.add(filter6);
		effectItems.add(filter7);
		effectItems.add(filter8);
		effectItems.add(filter9);
		effectItems.add(filter10);
		effectItems.add(filter11);
		effectItems.add(filter12);
		effectItems.add(filter13);
		effectItems.add(filter14);
		effectItems.add(filter15);
		
		return effectItems;
	}
	
	/** 텍스처 아이템 목록
	 * 
	 * @return 텍스처 아이템 목록
	 */
	public static ArrayList<LayoutNode> textureItems() {
		// Eighteen entries, extraItem1 through extraItem18.
		ArrayList<LayoutNode> textureItems = new ArrayList<LayoutNode>();
		
		textureItems.add(extraItem1);
		textureItems.add(extraItem2);
		textureItems.add(extraItem3);
		textureItems.add(extraItem4);
		textureItems.add(extraItem5);
		textureItems.add(extraItem6);
		textureItems.add(extraItem7);
		textureItems.add(extraItem8);
		textureItems.add(extraItem9);
		textureItems.add(extraItem10);
		textureItems.add(extraItem11);
		textureItems.add(extraItem12);
		textureItems.add(extraItem13);
		textureItems.add(extraItem14);
		textureItems.add(extraItem15);
		textureItems.add(extraItem16);
		textureItems.add(extraItem17);
		textureItems.add(extraItem18);
		
		return textureItems;
	}
	
	/** 기타 아이템 목록
	 * 
	 * @return 기타 아이템 목록
	 */
	public static ArrayList<LayoutNode> otherItems() {
		// Mixes presets with nodes that other lists also return. unsharpMaskPinchDistortionPreset
		// is added twice in this list, and basicItem9 and extraItem6 also come back from
		// basicItems() and textureItems(). Callers that walk this list or allItems() will meet
		// those nodes more than once.
		ArrayList<LayoutNode> presetItems = new ArrayList<LayoutNode>();
		
		presetItems.add(softSkinPreset);
		presetItems.add(preset1);
		presetItems.add(softToonPreset);
		
		// The unsharp-mask presets, placed right after the soft skin, squishy and soft toon group.
		presetItems.add(unsharpMaskTiltShiftPreset);
		presetItems.add(unsharpMaskTiltShiftCirclePreset);
		presetItems.add(unsharpMaskPinchDistortionPreset);
		
		// The numbered presets in numeric order, with softPreset following them.
		presetItems.add(preset2);
		presetItems.add(preset3);
		presetItems.add(preset4);
		presetItems.add(preset5);
		presetItems.add(preset6);
		presetItems.add(preset7);
		presetItems.add(preset8);
		presetItems.add(preset9);
		presetItems.add(preset10);
		presetItems.add(preset11);
		presetItems.add(preset12);
		presetItems.add(preset13);
		presetItems.add(preset14);
		presetItems.add(preset15);
		presetItems.add(preset16);
		presetItems.add(softPreset);
		
		// This same instance was already added above, so it occupies two positions in the returned
		// list.
		presetItems.add(unsharpMaskPinchDistortionPreset);
		
		presetItems.add(preset17);
		
		// Nodes that are not presets are appended at the end, after preset17.
		presetItems.add(basicItem9);
		presetItems.add(extraItem6);
		
		return presetItems;
	}
}
