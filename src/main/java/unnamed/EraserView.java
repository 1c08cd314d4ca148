package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The eraser's editor. It shows its own editable copy of the image, laid out as an ImageView like
 * the overlay beside it, and edits that copy's pixels with the tool of its mode: 0 zoom (no
 * edit), 1 erase, 2 auto, 3 lasso, 4 restore. Every edit is one undo step.
 */
public class EraserView extends ImageView {
    /** Bits of the value given to {@link ActionListener#onEvent}. */
    public static final int CAN_UNDO = 1;
    public static final int CAN_REDO = 2;
    private static final PorterDuffXfermode CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private static final PorterDuffXfermode RESTORE = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    public interface ActionListener {
        /** 0 when a finger goes down to draw, 1 when it lifts. */
        void onVisibilityChanged(int mode);

        /** After each edit, undo and redo: CAN_UNDO and CAN_REDO, or-ed. */
        void onEvent(int flags);
    }

    private Bitmap edited;
    private Canvas editCanvas;
    private Bitmap original;
    private BitmapShader originalShader;
    // The pixels after each edit; steps.get(current) is what the image shows.
    private final ArrayList<int[]> steps = new ArrayList<>();
    private int current;
    // The step that the last auto erase made, and its point, for updateThreshold.
    private int autoStep = -1;
    private int autoX;
    private int autoY;

    private int mode;
    private boolean touchEnabled = true;
    private boolean cutInside = true;
    private int offset = 75;
    private int radius = 20;
    private int threshold = 30;
    private ActionListener actionListener;

    private boolean drawing;
    private float brushX;
    private float brushY;
    private final float[] lastPoint = new float[2];
    private final Path lassoViewPath = new Path();
    private final Path lassoBitmapPath = new Path();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // View to bitmap coordinates, made anew from the image matrix on each touch event.
    private final Matrix inverse = new Matrix();

    public EraserView(Context context) {
        super(context);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        this.brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(3f);
        this.cursorPaint.setColor(Color.RED);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The caller may recycle the bitmap once it is handed over: keep copies.
        this.edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.editCanvas = new Canvas(this.edited);
        this.original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.originalShader = new BitmapShader(this.original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.steps.clear();
        this.steps.add(pixels());
        this.current = 0;
        this.autoStep = -1;
        super.setImageBitmap(this.edited);
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setCutInside(boolean inside) {
        this.cutInside = inside;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /** Does the last auto erase again with the new threshold, in its place, if it is the shown step. */
    public void updateThreshold() {
        if (this.autoStep == this.current && this.autoStep > 0) {
            int[] px = this.steps.get(this.current - 1).clone();
            floodErase(px, this.autoX, this.autoY);
            this.steps.set(this.current, px);
            show(px);
        }
        invalidate();
    }

    public void undo() {
        if (this.current > 0) {
            this.current--;
            show(this.steps.get(this.current));
        }
        notifyEvent();
    }

    public void redo() {
        if (this.current < this.steps.size() - 1) {
            this.current++;
            show(this.steps.get(this.current));
        }
        notifyEvent();
    }

    /** A copy of the edited image, or null when every pixel is erased. */
    public Bitmap getFinalBitmap() {
        for (int p : this.steps.get(this.current)) {
            if (Color.alpha(p) != 0) {
                return this.edited.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.touchEnabled || this.edited == null) {
            return false;
        }
        this.brushX = event.getX();
        this.brushY = event.getY() - this.offset;
        float[] point = {this.brushX, this.brushY};
        this.inverse.reset();
        getImageMatrix().invert(this.inverse);
        this.inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.drawing = true;
                if (this.actionListener != null) {
                    this.actionListener.onVisibilityChanged(0);
                }
                this.lassoViewPath.reset();
                this.lassoViewPath.moveTo(this.brushX, this.brushY);
                this.lassoBitmapPath.reset();
                this.lassoBitmapPath.moveTo(point[0], point[1]);
                stroke(point, point);
                break;
            case MotionEvent.ACTION_MOVE:
                this.lassoViewPath.lineTo(this.brushX, this.brushY);
                this.lassoBitmapPath.lineTo(point[0], point[1]);
                stroke(this.lastPoint, point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.drawing = false;
                finishEdit((int) point[0], (int) point[1]);
                if (this.actionListener != null) {
                    this.actionListener.onVisibilityChanged(1);
                }
                break;
            default:
                break;
        }
        this.lastPoint[0] = point[0];
        this.lastPoint[1] = point[1];
        invalidate();
        return true;
    }

    // Erase and restore draw the brush from one bitmap point to the next.
    private void stroke(float[] from, float[] to) {
        if (this.mode != 1 && this.mode != 4) {
            return;
        }
        this.brushPaint.setStrokeWidth(2 * this.inverse.mapRadius(this.radius));
        this.brushPaint.setShader(this.mode == 4 ? this.originalShader : null);
        this.brushPaint.setXfermode(this.mode == 4 ? RESTORE : CLEAR);
        this.editCanvas.drawLine(from[0], from[1], to[0], to[1], this.brushPaint);
    }

    // On lift: auto erases from the brush point, lasso cuts its closed path; each edit is a step.
    private void finishEdit(int x, int y) {
        if (this.mode == 2) {
            if (x < 0 || y < 0 || x >= this.edited.getWidth() || y >= this.edited.getHeight()) {
                return;
            }
            int[] px = this.steps.get(this.current).clone();
            floodErase(px, x, y);
            show(px);
            pushStep(px);
            this.autoStep = this.current;
            this.autoX = x;
            this.autoY = y;
            return;
        }
        if (this.mode == 3) {
            this.lassoBitmapPath.close();
            this.lassoBitmapPath.setFillType(this.cutInside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setXfermode(CLEAR);
            this.editCanvas.drawPath(this.lassoBitmapPath, paint);
        }
        if (this.mode == 1 || this.mode == 3 || this.mode == 4) {
            pushStep(pixels());
        }
    }

    // Makes transparent the 4-connected region around (x, y) whose colours lie within the
    // threshold of that pixel's colour on each of R, G and B. Erased pixels are not crossed.
    private void floodErase(int[] px, int x, int y) {
        int width = this.edited.getWidth();
        int start = y * width + x;
        int color = px[start];
        if (Color.alpha(color) == 0) {
            return;
        }
        int[] stack = new int[px.length];
        int size = 0;
        stack[size++] = start;
        px[start] = 0;
        while (size > 0) {
            int p = stack[--size];
            int px0 = p % width;
            int[] neighbours = {px0 > 0 ? p - 1 : -1, px0 < width - 1 ? p + 1 : -1, p - width, p + width};
            for (int q : neighbours) {
                if (q >= 0 && q < px.length && Color.alpha(px[q]) != 0 && close(px[q], color)) {
                    px[q] = 0;
                    stack[size++] = q;
                }
            }
        }
    }

    private boolean close(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) <= this.threshold
                && Math.abs(Color.green(a) - Color.green(b)) <= this.threshold
                && Math.abs(Color.blue(a) - Color.blue(b)) <= this.threshold;
    }

    private void pushStep(int[] px) {
        while (this.steps.size() > this.current + 1) {
            this.steps.remove(this.steps.size() - 1);
        }
        this.steps.add(px);
        this.current++;
        this.autoStep = -1;
        notifyEvent();
    }

    private void notifyEvent() {
        invalidate();
        if (this.actionListener != null) {
            this.actionListener.onEvent((this.current > 0 ? CAN_UNDO : 0) | (this.current < this.steps.size() - 1 ? CAN_REDO : 0));
        }
    }

    private int[] pixels() {
        int[] px = new int[this.edited.getWidth() * this.edited.getHeight()];
        this.edited.getPixels(px, 0, this.edited.getWidth(), 0, 0, this.edited.getWidth(), this.edited.getHeight());
        return px;
    }

    private void show(int[] px) {
        this.edited.setPixels(px, 0, this.edited.getWidth(), 0, 0, this.edited.getWidth(), this.edited.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.drawing && this.mode != 0) {
            canvas.drawCircle(this.brushX, this.brushY, this.radius, this.cursorPaint);
            if (this.mode == 3) {
                canvas.drawPath(this.lassoViewPath, this.cursorPaint);
            }
        }
    }
}
