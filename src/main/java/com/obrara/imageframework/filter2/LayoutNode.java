package com.obrara.imageframework.filter2;

import com.obrara.imageframework.gpuimage.ShaderUtils;

import java.util.ArrayList;

/** Node 추상 형식 정의 클래스
 *
 */
public abstract class LayoutNode {
	/** 입력 이미지 목록 */
	public ArrayList<ShaderUtils.ImageInput> images = new ArrayList<ShaderUtils.ImageInput>();
	/** 정수 인덱스 목록 */
	public ArrayList<Integer> indices = new ArrayList<Integer>();
	/** 해당 노드가 선택된 상태인지 나타내는 변수 */
	public boolean selected = false;
	/** 해당 노드의 시작 점 */
	public ImageCache.Point2 origin = new ImageCache.Point2(0, 0);
	/** 해당 노드의 크기 */
	public ImageCache.Point2 size = new ImageCache.Point2(0, 0);
	/** 해당 노드의 핸들 */
	public int[] handle = new int[1];
	
	/** 해당 노드의 파라미터 가져오기를 위한 추상 메소드
	 * 
	 * @return 해당 노드의 파라미터
	 */
	public abstract FilterPack getDescriptor();
	
	/** ItemRegistry reads the descriptor under this name. */
	public FilterPack getLayout() {
		return getDescriptor();
	}
}
