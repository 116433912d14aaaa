package com.obrara.imageframework.filter2;

/**
 * 컨트롤 바 값과 필터 파라미터 값 사이의 변환 정보
 */
public class Segment {
	/** true 이면 변환한 값을 해상도 비율(640 기준)에 맞추어 조정 */
	public boolean scaled = false;
	
	public float start;
	/** 변환 시 더하는 기준 값 */
	public float base;
	/** 컨트롤 바 값이 없을 때 사용하는 값 */
	public float end;
	/** 슬라이더 곱셈 계수 */
	public float factor;
	public String label;
	
	/** start 에 해당하는 슬라이더 위치 */
	public int startPx;
	/** end 에 해당하는 슬라이더 위치 */
	public int endPx;
	
	/**
	 * startPx and endPx invert value = slider / factor + base, and the int cast truncates toward
	 * zero. Example: start 0, base -1, factor 2.5 gives 2.
	 */
	public Segment(float st, float b, float e, float f, String l) {
		this.start = st;
		this.base = b;
		this.end = e;
		this.factor = f;
		this.label = l;
		this.startPx = (int) ((start - base) * factor);
		this.endPx = (int) ((end - base) * factor);
	}
	public Segment(float st, float b, float e, float f, String l, boolean scaled) {
		this(st, b, e, f, l);
		this.scaled = scaled;
	}
}
