// Stand-in for the Point Mobile scanner SDK's DecodeResult (not obtainable): holds the text of one decoded barcode.
package device.common;

public class DecodeResult {

    private String mText = "";

    /** Clears the result and returns this object, so it can be filled again. */
    public DecodeResult recycle() {
        mText = "";
        return this;
    }

    /** Used by ScanManager.aDecodeGetResult. */
    public void setText(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }
}
