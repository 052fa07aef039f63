package co.briberix.jego3s.device;

import java.io.UnsupportedEncodingException;

/**
 * BufferedStringBuffer
 * <p>
 * 각 프린터의 출력 길이 제한에 따라 스트링을 버퍼에 저장하고 정해진양 만큼 매번 짤라서 쏘준다.
 * 짤라야하는 길이는 길으로 지정 가능 
 */
public class WnBufferedStringBuffer
{
	private StringBuffer m_stringBuffer;
	private OnFlushListener m_listener;
	private int m_cuttingLength = 448;
	
	private String m_encoding;
	private int m_mainCharSize;
	
	public WnBufferedStringBuffer(String a_encoding)
	{
		init(a_encoding, 448);
	}
	public WnBufferedStringBuffer(String a_charsetName,int a_cuttingLength)
	{
		init(a_charsetName, a_cuttingLength);
	}
	private void init(String a_encoding, int a_cuttingLength)
	{
		m_cuttingLength = a_cuttingLength;
		m_encoding = a_encoding;
		
		m_stringBuffer = new StringBuffer();
		
		try
		{
			// The per-character byte estimate is the widest of four sample characters. In utf-8
			// "가" takes 3 bytes, so the estimate is 3.
			int[] temp = new int[4];
			temp[0] = "가".getBytes(m_encoding).length;
			temp[1] = "@".getBytes(m_encoding).length;
			temp[2] = "1".getBytes(m_encoding).length;
			temp[3] = "A".getBytes(m_encoding).length;
			
			m_mainCharSize = temp[0];
			for(int i=1;i<4;i++)
			{
				if(temp[i] > m_mainCharSize) m_mainCharSize = temp[i];
			}			
		}
		catch (UnsupportedEncodingException a_e)
		{
			a_e.printStackTrace();
		}
	}
	
	public void append(String a_text)
	{
	// 버퍼에 추가
		m_stringBuffer.append(a_text);
	// 바이트 사이즈가 한도를 넘었는지 검사하여 넘어갈떄 짤라서 출력 
		
		int byteCount = m_stringBuffer.length() * m_mainCharSize;
		
		while(byteCount > m_cuttingLength)
		{
		// 바이트 사이즈께서 글자 인덱스로 계산
			int charIndex = m_stringBuffer.length() - (byteCount - m_cuttingLength + m_mainCharSize - 1)/m_mainCharSize;
			
		// 크기가 초과된 부분 만큼 뒤에 붙이기 위해 남은것을 떼어 놓는다.
			String shiftData = m_stringBuffer.substring(charIndex);
			
		// 실제 한도 크기만큼 나눔
			String cuttingText = m_stringBuffer.substring(0,charIndex);
			
		// 실제 바이트 계산
			int byteValue = 0;
			try
			{
				// The listener gets the real encoded length of the chunk, not the estimate.
				byteValue = cuttingText.getBytes(m_encoding).length;
			}
			catch (UnsupportedEncodingException a_e)
			{
				a_e.printStackTrace();
			}
			
		// 버퍼 제거
			if(m_listener != null) m_listener.onFlush(cuttingText, byteValue);
			// The chunk is removed even when no listener is set.
			m_stringBuffer.delete(0, m_stringBuffer.length());
			
		// 남은 크기만큼 추가
			m_stringBuffer.append(shiftData);
			
			byteCount = m_stringBuffer.length() * m_mainCharSize;
		}
	}
	
	public void flush()
	{
		// An empty buffer triggers no callback.
		if(m_stringBuffer.toString().length() > 0)
		{
			int byteValue = 0;
			try
			{
				byteValue = m_stringBuffer.toString().getBytes(m_encoding).length;
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			if(m_listener != null) m_listener.onFlush(m_stringBuffer.toString(), byteValue);
			m_stringBuffer.delete(0, m_stringBuffer.length());
		}
	}
	
	public OnFlushListener getOnFlushListener()
	{
		return m_listener;
	}

	public void setOnFlushListener(OnFlushListener a_flushListener)
	{
		m_listener = a_flushListener;
	}

	/**
	 * 버퍼의 내용이 잘려 출력될 때 호출되는 리스너
	 */
	public interface OnFlushListener
	{
		public void onFlush(String a_flushValue, int a_byteLengthOfFlushedValue);
	}
}
