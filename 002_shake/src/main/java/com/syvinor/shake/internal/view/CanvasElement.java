package com.syvinor.shake.internal.view;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One recorded stroke of the screenshot editor: its path and the paint it was drawn with, so it
 * can be replayed on a new canvas.
 */
public class CanvasElement {

    public enum Type {
        PATH
    }

    /**
     * Only the reference is final: InkView keeps adding segments to this path after recording the
     * element.
     */
    public final Path path;
    public final Paint paint;
    public final Type type = Type.PATH;

    public CanvasElement(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
