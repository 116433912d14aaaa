package com.obrara.imageframework.util.key;

/**
 * 키를 비교하는 클래스.
 * @see Runnable
 *
 */
public class IdentityKey implements Runnable {

	/** 객체의 값. */
	private Object value;

	/**
	 * 생성자.
	 * 
	 * @param value 키 값
	 */
	public IdentityKey(Object value) {
		this.value = value;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		
	}

	/**
	 * 객체의 값의 해쉬 값을 반환.
	 * 
	 * @return 객체의 값의 해쉬 값을 반환
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Keys holding the same instance share its hash, which agrees with the identity test in
		// equals.
		return value.hashCode();
	}

	/**
	 * 두 키가 같은 값 인스턴스를 가지는지 반환.
	 * 
	 * @param o 객체
	 * @return 두 키의 값이 같은 인스턴스인지 여부
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Equality is reference identity of the held value, and a key holding null equals no key,
		// not even itself.
		return value != null && o instanceof IdentityKey
				&& ((IdentityKey) o).value == value;
	}

	/**
	 * 객체의 정보 반환.
	 * 
	 * @return 객체 이름, 밸류값
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Key:").append(value).toString();
	}
}
