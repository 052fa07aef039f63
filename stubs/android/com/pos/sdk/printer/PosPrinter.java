// Stand-in for the xPDA printer SDK's PosPrinter (not obtainable): the device's one built-in printer. It takes the
// text and images put in its cache; print() takes the cache and reports the job done to the listener (onInfo type 1,
// state 0).
package com.pos.sdk.printer;

import java.util.ArrayList;
import java.util.List;

public class PosPrinter {

    public interface EventListener {
        void onInfo(PosPrinter printer, int type, int state);

        void onError(PosPrinter printer, int errCode, int arg);

        void onCursorChanged(PosPrinter printer, int x, int y, int lastX, int lastY);
    }

    public static class Parameters {
        private int mFontSize = 24;
        private int mPrintAlign;
        private int mFontEffet;
        private int mFontFlags;
        private int mPrintGray;
        private int mLineSpace;
        private int mCharSpace;
        private int mPrintHeatPoint;
        private int mPrintStep;
        private String mFontName;

        public void setFontSize(int size) {
            mFontSize = size;
        }

        public void setPrintAlign(int align) {
            mPrintAlign = align;
        }

        public void setFontEffet(int effect) {
            mFontEffet = effect;
        }

        public void setFontFlags(int flags) {
            mFontFlags = flags;
        }

        public void setPrintGray(int gray) {
            mPrintGray = gray;
        }

        public void setLineSpace(int space) {
            mLineSpace = space;
        }

        public void setFontName(String name) {
            mFontName = name;
        }

        public int getCharSpace() {
            return mCharSpace;
        }

        public int getPrintHeatPoint() {
            return mPrintHeatPoint;
        }

        public int getPrintStep() {
            return mPrintStep;
        }

        public int getLineSpace() {
            return mLineSpace;
        }
    }

    private static PosPrinter sPrinter;

    private EventListener mListener;
    private Parameters mParameters = new Parameters();
    /** The texts and image file paths waiting to be printed. */
    private final List<String> mCache = new ArrayList<>();

    public static int getNumberOfPrinters() {
        return 1;
    }

    public static PosPrintStateInfo getPrintStateInfo(int id) {
        return new PosPrintStateInfo();
    }

    public static synchronized PosPrinter open() {
        if (sPrinter == null) {
            sPrinter = new PosPrinter();
        }
        return sPrinter;
    }

    public void setOnEventListener(EventListener listener) {
        mListener = listener;
    }

    public synchronized Parameters getParameters() {
        return mParameters;
    }

    public synchronized void setParameters(Parameters parameters) {
        mParameters = parameters;
    }

    public synchronized void cleanCache() {
        mCache.clear();
    }

    public synchronized void addTextToCurCache(String text) {
        mCache.add(text);
    }

    public synchronized void addBmpToCurCache(String path) {
        mCache.add(path);
    }

    public void print() {
        synchronized (this) {
            mCache.clear();
        }
        if (mListener != null) {
            mListener.onInfo(this, 1, 0);
        }
    }
}
