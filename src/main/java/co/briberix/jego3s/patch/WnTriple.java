/*
 * Holds three values of independent types, called front, middle and back, each with a getter and
 * setter; regx uses it to pair a pattern with its operation and handler. Equality compares all
 * three with Objects.equals.
 */
package co.briberix.jego3s.patch;

import java.util.Objects;

public class WnTriple<F,M,B> {

	private F m_front;
	private M m_middle;
	private B m_back;

	public WnTriple( ) {
		m_front = null;
		m_middle = null;
		m_back = null;
	}

	public WnTriple( F pFront, M pMiddle, B pBack ) {
		m_front = pFront;
		m_middle = pMiddle;
		m_back = pBack;
	}

	public F getFront() { return m_front; }
	public void setFront( F pFront ) { m_front = pFront; }

	public M getMiddle() { return m_middle; }
	public void setMiddle( M pMiddle ) { m_middle = pMiddle; }

	public B getBack() { return m_back; }
	public void setBack( B pBack ) { m_back = pBack; }


	@Override
	public boolean equals(Object other) {
		if( other instanceof WnTriple ) {
			WnTriple<F,M,B> co = (WnTriple<F,M,B>)other;
			if(!Objects.equals(m_front, co.m_front)) return false;
			if(!Objects.equals(m_middle, co.m_middle)) return false;
			if(!Objects.equals(m_back, co.m_back)) return false;
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash adds only front and back, so triples that differ only in middle share a hash,
		// which still agrees with equals.
		return Objects.hashCode(m_front) + Objects.hashCode(m_back);
	}

	@Override
	public String toString() {
		return m_front + ":" + m_middle + ":" + m_back;
	}
}
