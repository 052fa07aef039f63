/*
 * Stores bytes in an array with a write cursor: append copies at the cursor and advances it. When
 * data would not fit, the array either grows to the exact needed size or the current contents go
 * to an OnExceptionHandler and the new bytes are dropped. Static helpers resize and concatenate
 * plain arrays.
 */
package co.briberix.jego3s.device;

import co.briberix.jego3s.patch.WnMathUtil;

/**
 * WnBufferedBytes
 * <p>
 * 바이트를 버퍼에 저장한다. 버퍼가 넘칠 때 자동으로 크기를 늘리거나 예외 핸들러를 호출한다.
 */
public class WnBufferedBytes
{	
	private byte[] m_buffer;
	private int m_cursor;
	private boolean m_autoResize;
	private OnExceptionHandler m_handler; 
	
	public WnBufferedBytes(int a_size)
	{
		init(a_size, false);
	}
	public WnBufferedBytes(int a_size, boolean a_autoResize)
	{
		init(a_size, a_autoResize);
	}
	private void init(int a_size, boolean a_autoResize)
	{
		m_buffer = new byte[WnMathUtil.LimitMin(a_size, 1)];
		m_autoResize = a_autoResize;
	}
	
	public static byte[] ResizeWithCopy(byte[] a_bytes,int a_newSize)
	{
		if(a_bytes == null) return null;
		
		a_newSize = WnMathUtil.LimitMin(a_newSize, 1);
		byte[] temp = new byte[a_newSize];
		
		// Copies min(old, new) bytes, so shrinking truncates and growing leaves zeros; 5 bytes
		// resized to 3 keep the first 3.
		System.arraycopy(a_bytes, 0, temp, 0, Math.min(a_bytes.length, a_newSize));
				
		return temp;
	}
	public static byte[] ResizeWithCopy(byte[] a_bytes, int a_newSize, int a_offset, int a_length)
	{
		if(a_bytes == null) return null;
		
		a_newSize = WnMathUtil.LimitMin(a_newSize, 1);
		byte[] temp = new byte[a_newSize];
		
		a_offset = WnMathUtil.LimitMin(a_offset, 0);
		System.arraycopy(a_bytes, a_offset , temp, a_offset ,WnMathUtil.LimitMax(a_length,Math.min(a_bytes.length, a_newSize)));
				
		return temp;
	}
	public static byte[] Concat(byte[] a_bytes1,byte[] a_bytes2)
	{
		// Returns null if either input is null instead of treating it as empty.
		if(a_bytes1 == null || a_bytes2 == null) return null;
		
		byte[] temp = new byte[a_bytes1.length + a_bytes2.length];
		System.arraycopy(a_bytes1, 0, temp, 0, a_bytes1.length);
		System.arraycopy(a_bytes2, 0, temp, a_bytes1.length, a_bytes2.length);
		
		return temp;
	}
	
	public void append(byte[] a_bytes)
	{
	// 전체가 버퍼에 들어가는지 검사하여 넘어갈땐 크기를 늘리거나 핸들러 호출
		if(m_cursor + a_bytes.length > m_buffer.length)
		{
			if(m_autoResize == true)
			{
				// Growth is exact: capacity 4, cursor 3, appending 3 bytes makes the array 6 long,
				// copies 6 - 3 = 3 bytes and moves the cursor to 6.
				m_buffer = ResizeWithCopy(m_buffer, m_cursor + a_bytes.length);
				System.arraycopy(a_bytes, 0, m_buffer, m_cursor, m_buffer.length - m_cursor);
				m_cursor += a_bytes.length;
			}
			else if(m_handler != null)
			{
				// Without auto-resize the new bytes are discarded and the cursor stays put. With
				// no handler set the overflow passes silently.
				m_handler.OnIndexOutOfBounds(toBytes(),null);
			}
			return;
		}
		
		System.arraycopy(a_bytes, 0, m_buffer, m_cursor, a_bytes.length);
		m_cursor += a_bytes.length;
	}
	public void append(byte[] a_bytes,int a_offset, int a_lenth)
	{
		a_offset= WnMathUtil.LimitMin(a_offset, 0);
		a_lenth = WnMathUtil.LimitMax(WnMathUtil.LimitMin(a_lenth, 0),a_bytes.length);
	// 전체가 버퍼에 들어가는지 검사하여 넘어갈땐 크기를 늘리거나 핸들러 호출
		if(m_cursor + a_lenth > m_buffer.length)
		{
			if(m_autoResize == true)
			{
				m_buffer = ResizeWithCopy(m_buffer, m_cursor + a_lenth);
				System.arraycopy(a_bytes, a_offset, m_buffer, m_cursor, a_lenth);
				m_cursor += a_lenth;
			}
			else if(m_handler != null)
			{
				m_handler.OnIndexOutOfBounds(toBytes(),null);
			}
			return;
		}
		
		System.arraycopy(a_bytes, a_offset, m_buffer, m_cursor, a_lenth);
		m_cursor += a_lenth;
	}
	
	public int at(int index)
	{
		// The index is bounded against capacity, not the cursor, so positions past the written
		// data can return zero or old bytes.
		index = WnMathUtil.LimitMax(WnMathUtil.LimitMin(index, 0), m_buffer.length-1);
		return m_buffer[index];
	}
	
	public boolean isEmpty()
	{
		return m_cursor == 0;
	}
	
	public boolean isFull()
	{
		return m_cursor == m_buffer.length;
	}
	
	public void offset(int a_offset)
	{
		// Sets the cursor to any value without checks; later appends write from there.
		m_cursor = a_offset;
	}
	
	public int size()
	{
		return m_cursor;
	}
	
	public void clear()
	{
		// Only the cursor resets. Old bytes stay in the array, but toBytes copies just up to the
		// cursor.
		m_cursor = 0;
	}	
	
	public byte[] toBytes()
	{
		// The result is as long as the capacity, not size(); bytes past the cursor are zero.
		byte[] rtn = new byte[m_buffer.length];
		if(m_buffer.length > 0)
		{
			System.arraycopy(m_buffer, 0, rtn, 0, m_cursor);
		}
		return rtn;
	}
	
	public void setOnErrorHandler(OnExceptionHandler a_handler)
	{
		m_handler = a_handler;
	}
	public OnExceptionHandler getOnErrorHandler()
	{
		return m_handler;
	}
	
	/**
	 * 바이트 버퍼가 예외적인 상황을 처리하기 위한 인터페이스
	 */
	public interface OnExceptionHandler
	{
		public void OnIndexOutOfBounds(byte[] a_recvFlushData,byte[] a_resultData);
	}
}
