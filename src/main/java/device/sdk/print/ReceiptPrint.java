/*
 * Draws a receipt onto one fixed 360×6000 ARGB bitmap and tracks where the next item goes. A
 * cursor marks the next draw position, and drawEndPoint records the lowest row drawn so far, so
 * getBitmapDrawEndPoint can return only the used part for Printer.print. Parameters is the
 * TextPaint used for text, lines and bitmaps, and it adds a feed step and a line spacing. Presets
 * set its font size and horizontal scale. Text is laid out with StaticLayout, bitmaps and barcodes
 * are drawn either at the cursor or at given coordinates, and checkRange throws
 * BitmapOutOfRangeException when a position passes the right or bottom edge.
 */
package device.sdk.print;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;

import device.sdk.print.utils.Barcode;
import device.sdk.print.utils.BmpEditor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReceiptPrint{
	
	
	/**
	 * Lowest y known to hold drawn content; init sets it to 10, and setEnd only ever raises it.
	 */
	private int		drawEndPoint;
	
	/**
	 * The height variants scale the text size by 1.5 or 2 and set textScaleX to 2/3 or 1/2, which
	 * keeps glyphs as wide as the matching H100 preset. For example, W40H100 uses size 18 and
	 * W40H200 uses size 36 at scale 0.5.
	 */
	public static final int PRESET_W20H100 = 20100;
	public static final int PRESET_W20H150 = 20150;
	public static final int PRESET_W20H200 = 20200;
	public static final int PRESET_W30H100 = 30100;
	public static final int PRESET_W30H150 = 30150;
	public static final int PRESET_W30H200 = 30200;
	public static final int PRESET_W40H100 = 40100;
	public static final int PRESET_W40H150 = 40150;
	public static final int PRESET_W40H200 = 40200;
	public static final int PRESET_W45H100 = 45100;
	public static final int PRESET_W45H150 = 45150;
	public static final int PRESET_W45H200 = 45200;
	public static final int PRESET_W60H100 = 60100;
	public static final int PRESET_W60H150 = 60150;
	public static final int PRESET_W60H200 = 60200;
	
	/**
	 * Canvas size for every receipt; Printer.print also resizes to this width.
	 */
	public static final int BITMAP_FIX_WIDTH = 360;
	public static final int BITMAP_MAX_HEIGHT = 6000;
	
	public static final int ALIGN_LEFT = 0x00;
	public static final int ALIGN_CENTER = 0x01;
	public static final int ALIGN_RIGHT = 0x02;
	
	private Bitmap bitmap;					// 비트맵
	private Canvas canvas;					// 캔버스
	private Parameters param;				// 텍스트 관련 파라미터
	private Typeface defaultTypeface = null;
	

	private Point cursor;					// 현재 커서의 위치
	private Context mContext = null;
	/**
	 * Classpath resource read by makeDefaultTypeface.
	 */
	private String LIB_FONTFILE_PATH = "res/raw/d2coding.ttc";
	private Point saveCursor;
	/**
	 * Inner, non-static class, so each instance carries its ReceiptPrint; thrown by the range
	 * checks and by addTextAlign.
	 */
	public class BitmapOutOfRangeException extends Exception
	{
		BitmapOutOfRangeException(){}
		BitmapOutOfRangeException(String message)
		{
			super(message);
		}
	}
	
	/**
	 * feedStep is the pixel step used by addFeed. lineSpace is passed as StaticLayout's extra line
	 * spacing and is also added between lines split by addText. Both start at 3.
	 */
	public class Parameters extends TextPaint
	{
		int feedStep;	// 라인 간격
		int lineSpace;	// 텍스트라벨의 줄간격

		public int getFeedStep()
		{
			return feedStep;
		}
		public void setFeedStep(int feedStep)
		{
			this.feedStep = feedStep;
		}	
		public int getLineSpace()
		{
			return lineSpace;
		}
		public void setLineSpace(int lineSpace)
		{
			this.lineSpace = lineSpace;
		}
		public Parameters()
		{
			super();
			feedStep = 3;
			this.lineSpace = 3;
		}

	}
	protected Barcode barcodeMaker = new Barcode();
	protected BmpEditor  bmpEditor= new BmpEditor();
	
	/**
	 * Keeps the maximum, so drawing higher up never shrinks the cropped output.
	 */
	private void setEnd(int y)
	{
		if(y > this.drawEndPoint) this.drawEndPoint = y;
	}
	
	/**
	 * Copies the values into the existing point, so restoreCursor returns to this spot even after
	 * later calls replace cursor with a new Point.
	 */
	public void saveCursor()
	{
		this.saveCursor.x = this.cursor.x;
		this.saveCursor.y = this.cursor.y;
	}
	
	public void restoreCursor()
	{
		this.cursor.x = this.saveCursor.x;
		this.cursor.y = this.saveCursor.y;			
	}
	
	/**
	 * Copies the font from the classpath into a time-stamped temporary file in the cache
	 * directory, because Typeface.createFromFile needs a path, then deletes the file. Returns null
	 * on IOException, and the copy buffer is sized by available().
	 */
	private Typeface makeDefaultTypeface(Context context)
	{
		Typeface tp = null;
		
		InputStream is = null;
		
		try{
	         is = this.getClass().getClassLoader().getResourceAsStream(LIB_FONTFILE_PATH);
		}catch(Resources.NotFoundException ex){
		}
		
		String tmpFilePath =context.getCacheDir() + "/tmp" + System.currentTimeMillis(); 

		try {
			byte[] bytes = new byte[is.available()];
			
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFilePath));
			
			int bytesRead = 0;
			
			while( (bytesRead = is.read(bytes)) > 0) 
			{
				bos.write(bytes, 0, bytesRead);
			}
			bos.close();
			tp = Typeface.createFromFile(tmpFilePath);
			(new File(tmpFilePath)).delete();
			
		} catch (IOException e) {

			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		
		return tp;
		
	}

	/**
	 * Retries creation when the constructor's attempt produced null.
	 */
	public Typeface getDefaultTypeface() {
		if(defaultTypeface ==null )
		{ 
			defaultTypeface = makeDefaultTypeface(mContext);
		}
		return defaultTypeface;
	}
	/**
	 * The typeface must exist before init(), because init applies it to the new Parameters.
	 */
	public ReceiptPrint(Context context) {
		mContext = context;
		defaultTypeface = makeDefaultTypeface(mContext);
		init();
	}	
	
	/**
	 * Discards all previous drawing: a new blank bitmap and canvas, the cursor at (0,0), fresh
	 * Parameters with the W40H100 preset, drawEndPoint 10 and a saved cursor at the origin.
	 */
	public void init()
	{		
		this.bitmap = Bitmap.createBitmap(BITMAP_FIX_WIDTH, BITMAP_MAX_HEIGHT, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
		this.cursor = new Point();
		this.param = new Parameters();
		
		// 디폴트 텍스트값 설정	
		this.param.setTypeface(defaultTypeface);
		
		setPreset(40100);
		
		this.drawEndPoint = 10;
		this.saveCursor = new Point(0,0);
	}
	
	/**
	 * 현재 Canvas를 리턴한다.
	 * @return canvas 캔버스 객체
	 */
	public Canvas getCanvas()
	{
		return canvas;
	}
	
	/**
	 * 현재 Canvas를 설정한다.
	 * @param canvas 캔버스 객체
	 */
	public void setCanvas(Canvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * 현재 커서의 위치 X값을 가져온다.
	 * @return 위치 x
	 */
	public int getCursorX()
	{
		return cursor.x;
	}
	
	/**
	 * 현재 커서 위치의 Y값을 가져온다.
	 * @return 위치 y
	 */
	public int getCursorY()
	{
		return cursor.y;
	}
	
	/**
	 * 현재 커서 위치의 X값을 지정한다.
	 * @param x 위치 x
	 */
	public void setCursorX(int x) throws BitmapOutOfRangeException
	{
		// Only the right and bottom edges are checked, and with zero size, so x equal to the width
		// (360) still passes.
		this.checkRange(x, cursor.y, 0, 0);
		cursor.x = x;
	}
	
	/**
	 * 현재 커서 위치의 Y값을 지정한다.
	 * @param y 위치 y
	 */
	public void setCursorY(int y) throws BitmapOutOfRangeException
	{
		this.checkRange(cursor.x, y, 0, 0);
		cursor.y = y;
	}
	
	public void setCursor(int x, int y) throws BitmapOutOfRangeException
	{
		this.checkRange(x, y, 0, 0);
		cursor.x = x;
		cursor.y = y;
	}
	
	/**
	 * 현재 Bitmap을 리턴한다.
	 * @return bitmap 비트맵 객체
	 */
	public final Bitmap getBitmap()
	{
		return this.bitmap;
	}
	/**
	 * Crops to drawEndPoint rows when that is below the 6000-row height. For example, drawEndPoint
	 * 250 yields a 360×250 image. Otherwise the full bitmap is returned.
	 */
	public final Bitmap getBitmapDrawEndPoint()
	{
		Bitmap cutBitmap = (this.bitmap.getHeight() > this.drawEndPoint)?bmpEditor.cutHeight(this.bitmap, this.drawEndPoint):this.bitmap;
		return cutBitmap;
	}
	
	/**
	 * 현재 Bitmap을 설정한다.
	 * @param bitmap 비트맵 객체
	 */
	public void setBitmap(Bitmap bitmap)
	{
		// Starts a blank canvas, resets the cursor to the origin and draws the given image scaled
		// to 360 wide at the top. drawEndPoint keeps its old value, so cropping follows earlier
		// drawing rather than this image's height.
		this.bitmap = Bitmap.createBitmap(BITMAP_FIX_WIDTH, BITMAP_MAX_HEIGHT, Bitmap.Config.ARGB_8888);
		this.canvas = new Canvas(this.bitmap);
		cursor = new Point();
		bitmap = bmpEditor.resizeWidth(bitmap, 360);
		this.canvas.drawBitmap(bitmap, 0, 0, this.param);
	}
	
	/**
	 * Canvas에 그려지는 Text의 기본적인 속성을 가져온다.
	 * @return param 텍스트 관련 파라미터
	 */
	public Parameters getParam()
	{
		return param;
	}
	
	/**
	 * Canvas에 그려지는 Text의 기본적인 속성을 지정한다.
	 * @param param 텍스트 관련 파라미터
	 */
	public void setParam(Parameters param)
	{
		this.param = param;
	}
	
	
	/**
	 * 프로파일을 적용한다. 
	 * @param preset 프리셋 값 (PRESET_*)
	 */
	public void setPreset(int preset)
	{
		// Feed and line spacing are always reset to 3. A value matching no case leaves size and
		// scale unchanged but still reapplies the default typeface.
		int preset_feedsize =3;
		int preset_linesize =3;
		
		param.setTypeface(defaultTypeface);			
		switch(preset){
		case PRESET_W20H100:	param.setTextSize(36);param.setTextScaleX(1); break;
		case PRESET_W20H150:	param.setTextSize(54);param.setTextScaleX((float) 0.66666666666666666666666666666667); break;
		case PRESET_W20H200:	param.setTextSize(72);param.setTextScaleX((float) 0.5); break;
		case PRESET_W30H100:	param.setTextSize(24);param.setTextScaleX(1); break;
		case PRESET_W30H150:	param.setTextSize(36);param.setTextScaleX((float) 0.66666666666666666666666666666667); break;
		case PRESET_W30H200:	param.setTextSize(48);param.setTextScaleX((float) 0.5); break;
		case PRESET_W40H100:	param.setTextSize(18);param.setTextScaleX(1); break;
		case PRESET_W40H150:	param.setTextSize(27);param.setTextScaleX((float) 0.66666666666666666666666666666667); break;
		case PRESET_W40H200:	param.setTextSize(36);param.setTextScaleX((float) 0.5); break;
		case PRESET_W45H100:	param.setTextSize(15);param.setTextScaleX(1); break;
		case PRESET_W45H150:	param.setTextSize(22.5f);param.setTextScaleX((float) 0.66666666666666666666666666666667); break;
		case PRESET_W45H200:	param.setTextSize(30);param.setTextScaleX((float) 0.5); break;
		case PRESET_W60H100:	param.setTextSize(12);param.setTextScaleX(1); break;
		case PRESET_W60H150:	param.setTextSize(18);param.setTextScaleX((float) 0.66666666666666666666666666666667); break;
		case PRESET_W60H200:	param.setTextSize(24);param.setTextScaleX((float) 0.5); break;
		
		}
		
		
		
		this.param.setFeedStep(preset_feedsize);
		this.param.setLineSpace(preset_linesize);
	}
	
	/**
	 * Compares only the far edges: x=300 with width 80 gives 380 > 360 and throws.
	 */
	private void checkRange(int cur_x, int cur_y, int width, int height) throws BitmapOutOfRangeException
	{
		if((cur_x + width) > this.bitmap.getWidth()) throw new BitmapOutOfRangeException("Bitmap W : " + this.bitmap.getWidth() + " Request : "+ (cur_x + width));
		if((cur_y + height) > this.bitmap.getHeight()) throw new BitmapOutOfRangeException("Bitmap H : " + this.bitmap.getHeight() + " Request : "+ (cur_y + height));
	}
	
	private void checkRangeAtCursor(int width, int height) throws BitmapOutOfRangeException
	{
		if((cursor.x + width) > this.bitmap.getWidth()) throw new BitmapOutOfRangeException("Bitmap W : " + this.bitmap.getWidth() + " Request : "+ (cursor.x + width));
		if((cursor.y + height) > this.bitmap.getHeight()) throw new BitmapOutOfRangeException("Bitmap H : " + this.bitmap.getHeight() + " Request : "+ (cursor.y + height));
	}
	
	/**
	 * 문자열을 그리고, 그려진 문자열의 마지막 줄 끝 좌표를 리턴한다.
	 * @param string 그리고자 하는 문자열
	 * @param x 그리는 위치 x
	 * @param y 그리는 위치 y
	 * @param maxWidth 줄바꿈 기준 폭
	 */
	
	public Point drawTextBase(String string, int x, int y, int maxWidth) throws BitmapOutOfRangeException
	{
		// Wraps at maxWidth with spacing multiplier 1.0 and lineSpace extra; (x,y) is the top-left
		// of the text block.
		StaticLayout layout = new StaticLayout(string, param, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f,param.getLineSpace(), false);
		
		canvas.save();
		canvas.translate(x,y);
		layout.draw(canvas);
		canvas.restore();
		// The one-line layout of "1" gives a single line's height. Subtracting it from the full
		// height gives the top of the last line, for example 72 − 24 = 48 for three 24-pixel
		// lines, or 0 when only one line is drawn.
		StaticLayout sl = new StaticLayout("1", param,100, Layout.Alignment.ALIGN_NORMAL, 1.0f,param.getLineSpace(), false);
		
		int nextY = layout.getLineCount() > 1 ? (layout.getHeight() - sl.getHeight()) : 0;
		
		// The end x is where the last line's text stops, measured from x.
		int nextX = (int)(x+ layout.getLineWidth(layout.getLineCount() -1));
		
		// The check runs after drawing, so text has already been painted when the exception is
		// thrown.
		checkRange(nextX,y+nextY,0,0);

		// The bottom is taken as the top of the last line plus the text size.
		this.setEnd((int)param.getTextSize() + (y + nextY));
		
		return new Point(nextX,y+nextY);
	}
	/**
	 * x is turned into leading spaces and the text is drawn from column 0 at full canvas width.
	 * For example, x=100 with a 9-pixel space gives (105)/9 = 11 spaces, so the start is rounded
	 * to whole spaces.
	 */
	public Point drawTextBase(String string, int x, int y) throws BitmapOutOfRangeException
	{
		
		// x 위치만큼 공백을 앞에 붙여 그린다
		int numberSpace = (int) (( x +5) /param.measureText(" "));		
		// A new char array is all '\0', and the next steps turn it into spaces.
		char[] spaces =new char[numberSpace];
		String spaceString = new String(spaces);
		spaceString = spaceString.replace("\0"," ");
		
		return drawTextBase(spaceString+string,0,y,canvas.getWidth());
	}
	

	
	/**
	 * 보여진 문자열의 끝좌표를 리턴한다.
	 * @return 그려진 문자열의 끝 좌표
	 */
	public Point addText(String string, int x ,int y) throws BitmapOutOfRangeException
	{
		// Each newline-terminated segment is drawn, then y moves to the top of its last line plus
		// textSize and lineSpace, and x returns to 0. For example, y=0 with size 18 and spacing 3
		// gives 21. A two-character backslash-n sequence is removed from each segment. An empty
		// remainder returns (0, y), the start of the next line, which addTextLine relies on.
		while (string.contains("\n")){
			
			int newLinePoint = string.indexOf("\n");
			
			int newY = (int)(drawTextBase(string.substring(0, newLinePoint).replace("\\n",""),x,y).y +(param.getTextSize() + param.lineSpace));
			
			string = string.substring(newLinePoint+1);
			y = newY;
			x = 0;
			
		}
		Point retPoint;
		if(string.length() >0)
			retPoint = drawTextBase(string,x,y);
		else
			retPoint = new Point(0,y);
		
		this.setEnd(retPoint.y + (int)param.getTextSize());
		
		return retPoint;
		
	}
	
	/**
	 * The cursor becomes the end point of the drawn text, so the next call continues on the same
	 * line.
	 */
	public void addText(String string) throws BitmapOutOfRangeException
	{
		cursor = addText(string,cursor.x,cursor.y);
	}
	
	/**
	 * Draws str wrapped to a charwidth-pixel column starting at fromX, then moves the cursor right
	 * by that width while leaving y unchanged. It returns this so columns can be chained.
	 */
	public ReceiptPrint addTextLimit(String str, int fromX, int charwidth) throws BitmapOutOfRangeException
	{
		cursor.x = fromX;
		drawTextBase(str, cursor.x,cursor.y,charwidth);
		cursor.x+= charwidth;
		return this;
	}
	
	/**
	 * 문자열을 그린다
	 * @param string 그리고자 하는 문자열
	 * @param align 정렬방법 (ALIGN_LEFT,ALIGN_CENTER,ALIGN_RIGHT)
	 */
	public void addTextAlign(String string, int align) throws BitmapOutOfRangeException
	{
		// Uses the measured ink width. With width 100, centre starts at 180 − 50 = 130, and right
		// starts at 360 − (100 + 18/2) = 251 at size 18. addText then rounds the start to whole
		// spaces.
		Rect bounds = new Rect();
		param.getTextBounds(string, 0, string.length(), bounds);
		float addLen = bounds.width();
		
		int imageWidth = bitmap.getWidth();
		
		switch(align){
		case ALIGN_CENTER : 	cursor.x = (int)((imageWidth / 2) - (addLen / 2)); break;
		case ALIGN_RIGHT : 		cursor.x = (int)(imageWidth - (addLen + (param.getTextSize() / 2))); break;
		case ALIGN_LEFT :
		default : 		cursor.x = 0; break;
		}
		
		if(cursor.x < 0) throw new BitmapOutOfRangeException("Bitmap W : " + bitmap.getWidth() + " Start : " +cursor.x);

		addText(string);
	}

	
	/**
	 * 한라인의 문자열을 그린다
	 * @param string 그리고자 하는 문자열
	 */
	public void addTextLine(String string) throws BitmapOutOfRangeException
	{
		// The appended newline leaves the cursor at x 0 on the following line.
		addText(string + "\n");
	}
	
	/**
	 * 한줄의 피드
	 */
	
	public void addFeed() throws BitmapOutOfRangeException
	{
		// y좌표가 캔버스를 넘어가면 에러
		checkRangeAtCursor(0, param.feedStep);
		
		// Moves down feedStep pixels (3 by default) to column 0 and extends the drawn area to the
		// new y.
		cursor.x = 0;
		cursor.y += param.feedStep;
		this.setEnd(cursor.y);
	}
	
	/**
	 * N줄의 피드
	 */
	public void addFeed(int repeat) throws BitmapOutOfRangeException
	{
		// y좌표가 캔버스를 넘어가면 에러
		checkRangeAtCursor(0, param.feedStep * repeat);
		
		// Moves repeat × feedStep pixels, for example 5 × 3 = 15.
		cursor.x = 0;
		cursor.y += (repeat * param.feedStep) ;
		this.setEnd(cursor.y);
		
	}
	
	/**
	 * 선을 그린다.
	 * @param startX 시작 좌표 x
	 * @param startY 시작 좌표 y
	 * @param endX 끝 좌표 x
	 * @param endY 끝 좌표 y
	 */
	public void addLine(int startX, int startY, int endX, int endY) throws BitmapOutOfRangeException
	{
		// Uses param's stroke settings and moves neither the cursor nor drawEndPoint.
		checkRange(startX, startY, 0, 0);
		checkRange(endX, endY, 0, 0);
		canvas.drawLine(startX, startY, endX, endY, this.param);
	}
	
	/**
	 * 한줄의 선을 그린다.
	 * @param x 선의 길이(시작은 현재 좌표) x
	 */
	public void addLine(int x) throws BitmapOutOfRangeException
	{
		checkRangeAtCursor(x,0);
		
		// Draws a horizontal segment from the cursor and advances only cursor.x; drawEndPoint is
		// not touched.
		canvas.drawLine(cursor.x, cursor.y, cursor.x + x, cursor.y, this.param);
		cursor.x += x;
	}
	
	/**
	 * 한줄의 선(/너비)을 추가한다.
	 */
	public void addLine() throws BitmapOutOfRangeException
	{
		// Feeds, moves down by the stroke width truncated to int, draws a full-width rule, then
		// feeds again. With defaults this is 3 + stroke + 3 pixels.
		this.addFeed();
		// 현재의 Line은 canvas너비를 넘어가지 않으므로 높이의 에러가 날경우 지금 라인을 그릴 수 없음.
		this.checkRangeAtCursor(0, (int)param.getStrokeWidth());
		
		cursor.y += (int)param.getStrokeWidth();
		canvas.drawLine(0, cursor.y, BITMAP_FIX_WIDTH, cursor.y, param);
		this.addFeed();
	}
	
	/**
	 * Bitmap을 추가한다.
	 * @param bitmap 비트맵 객체
	 * @param x 배치하는 좌표 x
	 * @param y 배치하는 좌표 y
	 */
	public void addBitmap(Bitmap bitmap, int x, int y) throws BitmapOutOfRangeException
	{
		// Draws at fixed coordinates without moving the cursor, but still extends drawEndPoint to
		// the image bottom.
		checkRange(x,y,bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(bitmap, x, y, param);
		this.setEnd(y+bitmap.getHeight());
		
	}
	
	/**
	 * Bitmap을 추가한다.
	 * @param bitmap 비트맵 객체
	 */
	public void addBitmap(Bitmap bitmap) throws BitmapOutOfRangeException
	{
		// 비트맵의 너비가 예정된 [가로*세로]를 벗어나지 않는지 확인요
		checkRangeAtCursor(bitmap.getWidth(),bitmap.getHeight());
		
		// After drawing at the cursor, the cursor goes to column 0 below the image plus one feed
		// step.
		canvas.drawBitmap(bitmap, cursor.x, cursor.y, param);

		cursor.x = 0;
		cursor.y += bitmap.getHeight();
		this.addFeed();
		
	}
	
	/**
	 * Bitmap을 추가한다.
	 * @param bitmap 비트맵 객체
	 */
	public void addBitmapFitWidth(Bitmap bitmap) throws BitmapOutOfRangeException
	{
		// 비트맵의 너비가 예정된 [가로*세로]를 벗어나지 않는지 확인요
		checkRangeAtCursor(0, bitmap.getHeight());
		
		// The height check above uses the image before scaling; the scaled copy is drawn at x 0
		// and the cursor moves below it plus one feed.
		bitmap = bmpEditor.resizeWidth(bitmap, BITMAP_FIX_WIDTH);
		canvas.drawBitmap(bitmap,0,cursor.y, param);

		cursor.y += bitmap.getHeight();
		this.addFeed();
		
	}
	
	public void addBarcode(String content,int width,int height,BarcodeFormat type, int x,int y) throws BitmapOutOfRangeException
	{
		// Barcode builds the image at the requested size and type; it is placed at (x,y) without
		// moving the cursor.
		Bitmap bitmap = barcodeMaker.createBarcode(content,width,height,type);
		
		checkRange(x,y,bitmap.getWidth(),bitmap.getHeight());
		canvas.drawBitmap(bitmap, x, y, param);
		this.setEnd(y+bitmap.getHeight());
	}
	
	public void addBarcode(String content,int width,int height,BarcodeFormat type) throws BitmapOutOfRangeException
	{
		Bitmap bitmap = barcodeMaker.createBarcode(content,width,height,type);
		
		// 비트맵의 너비가 예정된 [가로*세로]를 벗어나지 않는지 확인요
		checkRangeAtCursor(bitmap.getWidth(),bitmap.getHeight());
		
		canvas.drawBitmap(bitmap, cursor.x, cursor.y, param);

		cursor.x = 0;
		cursor.y += bitmap.getHeight();
		this.addFeed();
		
	}
	
	public void addBarcodeFitWidth(String content,BarcodeFormat type) throws BitmapOutOfRangeException
	{
		// Generated at 360×120 and resized to the canvas width, then drawn at x 0 with the cursor
		// moved below it plus one feed.
		Bitmap bitmap = barcodeMaker.createBarcode(content,360, 120,type);
		
		bitmap = bmpEditor.resizeWidth(bitmap, 360);
		
		checkRangeAtCursor(0,bitmap.getHeight());
		
		canvas.drawBitmap(bitmap, 0, cursor.y, param);

		cursor.y += bitmap.getHeight();
		this.addFeed();
	}	
	
	public void addBarcodeFitWidth(String content) throws BitmapOutOfRangeException
	{
		// Same as the typed overload, but the barcode type is left to Barcode's two-argument size
		// method.
		Bitmap bitmap = barcodeMaker.createBarcode(content,360, 120);
		
		bitmap = bmpEditor.resizeWidth(bitmap, 360);
		
		checkRangeAtCursor(0,bitmap.getHeight());
		
		canvas.drawBitmap(bitmap, 0, cursor.y, param);

		cursor.y += bitmap.getHeight();
		this.addFeed();
	}	
}
