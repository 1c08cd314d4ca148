/*
 * Moves and scales the view it is attached to. One finger shifts the view's translation by the
 * finger's raw screen movement. When a second finger goes down the gesture becomes a pinch: the
 * scale is the scale at that moment times the ratio of the current finger spacing to the spacing
 * when the second finger went down. Any finger lift ends both gestures until a new down.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** The zoom tool on the canvas layout: one finger drags the view, two fingers pinch its scale. */
public class ZoomTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;
    private float startSpacing;
    private float startScale;
    private boolean dragging;
    private boolean pinching;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.dragging = true;
                // Raw coordinates are used because moving the view shifts its local coordinates
                // under the finger, and the drag would then feed back on itself.
                this.lastX = event.getRawX();
                this.lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.dragging = false;
                this.pinching = true;
                this.startSpacing = spacing(view, event);
                this.startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A zero start spacing is skipped so the ratio never divides by zero. For example,
                // a start spacing of 100 at scale 1 that grows to 200 gives scale 2.
                if (this.pinching && event.getPointerCount() > 1 && this.startSpacing > 0) {
                    float scale = this.startScale * spacing(view, event) / this.startSpacing;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (this.dragging) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - this.lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - this.lastY);
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                }
                break;
            // A second finger lifting also stops the drag, so the remaining finger moves nothing
            // until a new down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragging = false;
                this.pinching = false;
                break;
            default:
                break;
        }
        return true;
    }

    // The fingers' distance on screen: the event's coordinates are in the view's scaled space.
    private static float spacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
