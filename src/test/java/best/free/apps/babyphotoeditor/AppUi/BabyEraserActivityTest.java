/*
 * Robolectric tests, run with native graphics so that pixels can be read, drive the eraser screen
 * through its buttons, seek bars, menu and touch events, then check the pixels the editor shows.
 * Most tests open the screen the way the start hands on a bitmap: through the shared static bitmap
 * and an extra. The import tests instead pass a file URI and wait for the import dialog to close.
 * Edits are checked on a two-colour image, so a colour threshold decides whether auto erase
 * crosses the seam between the halves.
 */
package best.free.apps.babyphotoeditor.AppUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import best.free.apps.babyphotoeditor.AppUtilities.AppUtils;
import best.free.apps.babyphotoeditor.R;
import unnamed.EraserView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyEraserActivityTest {
    /**
     * The two colours differ only in green, by 40, so whether auto erase spreads from one half
     * into the other depends on the threshold.
     */
    private static final int LEFT = Color.rgb(200, 0, 0);
    private static final int RIGHT = Color.rgb(200, 40, 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A 100 x 100 image: LEFT on x < 50, RIGHT on the rest.
    private static Bitmap image(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // eraseColor fills the whole bitmap first, and the loop then repaints the columns from
        // size / 2 onward. For size 100 the seam lies between x 49 and x 50.
        bitmap.eraseColor(LEFT);
        for (int x = size / 2; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, RIGHT);
            }
        }
        return bitmap;
    }

    private static BabyEraserActivity openFromMain(Bitmap bitmap) {
        // The bitmap is put in the shared static field before the activity is built, so it is
        // there when the extra asks the screen to open it rather than import a URI.
        AppUtils.bitmap = bitmap;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyEraserActivity.class).putExtra("isFromMain", true);
        BabyEraserActivity activity = Robolectric.buildActivity(BabyEraserActivity.class, intent).setup().get();
        // Idling runs any work the screen posted to the main looper during setup, so the editor is
        // ready before a test touches it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static EraserView editor(Activity activity) {
        // The editor is taken as the canvas layout's second child, so these tests depend on that
        // child order.
        return (EraserView) ((android.view.ViewGroup) activity.findViewById(R.id.main_rel)).getChildAt(1);
    }

    private static int pixel(ImageView view, int x, int y) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * Builds a single-pointer event with time 0 and no meta state. The return value says whether
     * the view consumed the event, which the tests use to see whether the editor's touch is on.
     */
    private static boolean touch(View view, int action, float x, float y) {
        return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // The finger goes down on the first point, through the others, and lifts on the last.
    private static void drag(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The lift repeats the last point, so a call with two numbers is a tap: down and up at the
        // same point.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Opens a tool and sets its offset bar to 150. Because the offset is the progress minus 150,
     * this makes the offset 0, and touches land at the finger point.
     */
    private static void tool(Activity activity, int button, int offsetBar) {
        activity.findViewById(button).performClick();
        ((SeekBar) activity.findViewById(offsetBar)).setProgress(150);
    }

    // Runs the main looper until the newest dialog, closed by a worker thread, is dismissed.
    private static void settle() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Waits up to 100 rounds of 50 ms, about five seconds, before the assertion fails. Each
        // round gives the worker thread time and then runs whatever it posted back.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    private static int resourceColor(int resId) {
        // Names a background by the colour of its drawable's top-left pixel instead of comparing
        // whole bitmaps.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resId).getPixel(0, 0);
    }

    private static int color(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void openedFromMainShowsTheBitmapInTheEditorAndTheToolbar() {
        BabyEraserActivity activity = openFromMain(image(100));
        EraserView editor = editor(activity);
        // An intrinsic width of 100 shows the handed-on bitmap is used at its own size, not fitted
        // to the screen.
        assertEquals(100, editor.getDrawable().getIntrinsicWidth());
        assertEquals(RIGHT, pixel(editor, 70, 5));
        assertNotNull(activity.getSupportActionBar());
        // At open the editor's touch is off, so the down is not consumed.
        assertFalse(touch(editor, MotionEvent.ACTION_DOWN, 5, 5));
    }

    @Test
    public void offsetBarsReachTheEditorAndEachToolResyncsItsBar() {
        BabyEraserActivity activity = openFromMain(image(100));
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(100);
        // Progress 100 gives offset -50, and progress 180 later gives 30, so the offset is the
        // progress minus 150.
        assertEquals(-50, editor(activity).getOffset());
        activity.findViewById(R.id.auto_btn).performClick();
        // Choosing auto copies the offset bar's progress to its own bar, and lasso does the same
        // with auto's value of 180.
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.offset_seekbar1)).getProgress());
        ((SeekBar) activity.findViewById(R.id.offset_seekbar1)).setProgress(180);
        activity.findViewById(R.id.lasso_btn).performClick();
        assertEquals(180, ((SeekBar) activity.findViewById(R.id.offset_seekbar2)).getProgress());
        assertEquals(30, editor(activity).getOffset());
    }

    @Test
    public void backgroundButtonCyclesTheSixBackgrounds() {
        BabyEraserActivity activity = openFromMain(image(100));
        ImageView background = activity.findViewById(R.id.tbg_img);
        View button = activity.findViewById(R.id.btn_bg);
        // Each click shows the image the button was previewing and moves the button on to the next
        // one, wrapping from tbg5 to tbg and then tbg1. At the start the background is tbg1 and
        // the button shows tbg2.
        int[] order = {R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5, R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3};
        assertEquals(resourceColor(R.drawable.tbg1), pixel(background, 0, 0));
        assertEquals(resourceColor(order[0]), color(button.getBackground()));
        // Seven clicks go once round all six backgrounds and one step further, which checks the
        // wrap.
        for (int i = 0; i < 7; i++) {
            button.performClick();
            assertEquals(resourceColor(order[i]), pixel(background, 0, 0));
            assertEquals(resourceColor(order[i + 1]), color(button.getBackground()));
        }
    }

    @Test
    public void eraseClearsTheBrushAboveTheFingerHidingTheSeekBarsAndRestoreBringsItBack() {
        BabyEraserActivity activity = openFromMain(image(100));
        EraserView editor = editor(activity);
        View seekBars = activity.findViewById(R.id.rel_seek_container);
        activity.findViewById(R.id.erase_btn).performClick();
        ((SeekBar) activity.findViewById(R.id.offset_seekbar)).setProgress(170);
        ((SeekBar) activity.findViewById(R.id.radius_seekbar)).setProgress(8);
        // Offset progress 170 gives an offset of 20, so the brush works 20 px above the finger: a
        // down at y 50 erases around y 30.
        assertTrue(touch(editor, MotionEvent.ACTION_DOWN, 30, 50));
        // The seek bars hide while a finger is down and come back on the lift.
        assertEquals(View.GONE, seekBars.getVisibility());
        touch(editor, MotionEvent.ACTION_MOVE, 70, 50);
        touch(editor, MotionEvent.ACTION_UP, 70, 50);
        assertEquals(View.VISIBLE, seekBars.getVisibility());
        // The stroke from x 30 to x 70 at y 30 crosses the seam and clears both halves. Rows 50
        // and 15 lie outside the brush and keep their colour.
        assertEquals(0, Color.alpha(pixel(editor, 30, 30)));
        assertEquals(0, Color.alpha(pixel(editor, 70, 30)));
        assertEquals(LEFT, pixel(editor, 30, 50));
        assertEquals(LEFT, pixel(editor, 30, 15));

        activity.findViewById(R.id.restore_btn).performClick();
        // Restore replays the same stroke from the kept original, so each half gets its own colour
        // back.
        drag(editor, 30, 50, 70, 50);
        assertEquals(LEFT, pixel(editor, 30, 30));
        assertEquals(RIGHT, pixel(editor, 70, 30));
    }

    @Test
    public void autoErasesTheTouchedColourRegionAndTheThresholdBarReappliesIt() {
        BabyEraserActivity activity = openFromMain(image(100));
        EraserView editor = editor(activity);
        tool(activity, R.id.auto_btn, R.id.offset_seekbar1);
        // A tap at (20, 20) in the left half floods the whole left half, down to (49, 99). It
        // stops at x 50 because the threshold in force is below the 40 that separates the halves.
        drag(editor, 20, 20);
        assertEquals(0, Color.alpha(pixel(editor, 49, 99)));
        assertEquals(RIGHT, pixel(editor, 50, 0));
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(40);
        assertEquals(0, Color.alpha(pixel(editor, 99, 99)));
        // The redone auto step replaces the previous one rather than being undone, so undo stays
        // enabled.
        assertTrue(activity.findViewById(R.id.btn_undo).isEnabled());
    }

    @Test
    public void lassoCutsTheInsideOrTheOutsideOfThePath() {
        BabyEraserActivity activity = openFromMain(image(100));
        EraserView editor = editor(activity);
        tool(activity, R.id.lasso_btn, R.id.offset_seekbar2);
        activity.findViewById(R.id.inside_cut_lay).performClick();
        drag(editor, 10, 10, 40, 10, 40, 40, 10, 40);
        assertEquals(0, Color.alpha(pixel(editor, 25, 25)));
        assertEquals(LEFT, pixel(editor, 45, 45));

        activity.findViewById(R.id.outside_cut_lay).performClick();
        drag(editor, 50, 50, 90, 50, 90, 90, 50, 90);
        assertEquals(RIGHT, pixel(editor, 70, 70));
        assertEquals(0, Color.alpha(pixel(editor, 45, 45)));
        assertEquals(0, Color.alpha(pixel(editor, 95, 95)));
    }

    @Test
    public void undoAndRedoFromTheToolbarAndTheMenuAreEnabledOnlyWithAStep() throws Exception {
        BabyEraserActivity activity = openFromMain(image(100));
        EraserView editor = editor(activity);
        View undo = activity.findViewById(R.id.btn_undo);
        View redo = activity.findViewById(R.id.btn_redo);
        // With only the starting state in history there is nothing to undo.
        assertFalse(undo.isEnabled());
        tool(activity, R.id.erase_btn, R.id.offset_seekbar);
        drag(editor, 20, 20);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        // Undo is expected to show a dialog that a worker thread closes, so the test waits for it
        // before reading pixels.
        settle();
        assertEquals(LEFT, pixel(editor, 20, 20));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        // The options menu items must act like the toolbar buttons and keep the same enabled
        // state.
        shadowOf(activity).clickMenuItem(R.id.menu_redo);
        settle();
        assertEquals(0, Color.alpha(pixel(editor, 20, 20)));
        assertFalse(redo.isEnabled());
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        settle();
        assertEquals(LEFT, pixel(editor, 20, 20));
        redo.performClick();
        settle();
        assertEquals(0, Color.alpha(pixel(editor, 20, 20)));
    }

    @Test
    public void zoomTurnsEditorTouchOffAndDragsAndPinchesTheCanvas() {
        BabyEraserActivity activity = openFromMain(image(100));
        View canvas = activity.findViewById(R.id.main_rel);
        activity.findViewById(R.id.zoom_btn).performClick();
        // Zoom turns the editor's touch off, so the canvas layout's listener gets the touches
        // instead.
        assertFalse(touch(editor(activity), MotionEvent.ACTION_DOWN, 50, 50));
        drag(canvas, 10, 10, 30, 40);
        // Down at (10, 10), then move and lift at (30, 40), so the view moves by 20 and 30.
        assertEquals(20f, canvas.getTranslationX(), 0.01f);
        assertEquals(30f, canvas.getTranslationY(), 0.01f);

        touch(canvas, MotionEvent.ACTION_DOWN, 100, 20);
        // The first finger is at x 100 and the second goes down at x 200, so the start spacing is
        // 100 at scale 1. The pointer index in the action bits marks the second finger as the one
        // going down.
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 50, 250));
        // Moving the fingers to x 50 and x 250 makes the spacing 200, so the scale becomes 1 × 200
        // / 100 = 2. The translation stays at 20 because a pinch does not drag.
        assertEquals(2f, canvas.getScaleX(), 0.01f);
        assertEquals(2f, canvas.getScaleY(), 0.01f);
        assertEquals(20f, canvas.getTranslationX(), 0.01f);
    }

    /**
     * Both fingers are at y 20, so their spacing is just the x distance.
     */
    private static MotionEvent twoFingers(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 20;
        }
        // Two pointers, x and y precision 1, and no meta state, buttons, device, edge flags,
        // source or flags.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void importFitsThePickedImageToTheCanvas() throws Exception {
        File png = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 1600 x 1000 image, which has a 16:10 aspect ratio.
            Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BabyEraserActivity activity = Robolectric.buildActivity(BabyEraserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(png))).setup().get();
        // Before the delayed import has built the editor, Done, undo and the tools do nothing.
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        shadowOf(activity).clickMenuItem(R.id.menu_undo);
        activity.findViewById(R.id.erase_btn).performClick();
        // None of those calls closed the screen before the import finished.
        assertFalse(activity.isFinishing());
        // One second of main-looper time lets the delayed import start and show its progress
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Importing Image", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        settle();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        Drawable image = editor(activity).getDrawable();
        assertEquals(width, image.getIntrinsicWidth());
        // The import is expected to fit the screen width and keep the 16:10 aspect ratio. For
        // example, a 320-pixel-wide screen gives a height of 200.
        assertEquals(width * 1000 / 1600, image.getIntrinsicHeight());
        // After the import the background shows tbg1, the same as when the screen is opened from
        // the start.
        assertEquals(resourceColor(R.drawable.tbg1), pixel(activity.findViewById(R.id.tbg_img), 0, 0));
    }

    @Test
    public void importOfANonImageOrAMissingFileShowsTheErrorAndCloses() throws Exception {
        File text = folder.newFile("notes.png");
        // A text file under a .png name decodes to no bitmap. The second file does not exist, so
        // opening it fails.
        Files.write(text.toPath(), "not an image".getBytes());
        File[] files = {text, new File(folder.getRoot(), "missing.png")};
        for (int i = 0; i < files.length; i++) {
            BabyEraserActivity activity = Robolectric.buildActivity(BabyEraserActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.fromFile(files[i]))).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            // The toast count builds up across the loop, so it must be 1 and then 2: one error
            // toast for each failed import.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void doneHandsTheCutOutToTheNextScreenOrClosesWhenNothingIsLeft() {
        BabyEraserActivity activity = openFromMain(image(100));
        // The URI set here must come back as the next intent's data.
        AppUtils.imageUri = Uri.parse("content://photos/1");
        tool(activity, R.id.erase_btn, R.id.offset_seekbar);
        // A tap at (20, 20) with offset 0 erases a spot and leaves the rest of the image.
        drag(editor(activity), 20, 20);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BabySmoothActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUtils.imageUri, next.getData());
        assertTrue(activity.isFinishing());
        // The smooth screen built from that intent shows the shared static bitmap. That bitmap
        // must be the cut-out, with (20, 20) cleared and (5, 90) still LEFT.
        BabySmoothActivity smooth = Robolectric.buildActivity(BabySmoothActivity.class, next).setup().get();
        ImageView shown = smooth.findViewById(R.id.smooth_img);
        assertEquals(0, Color.alpha(pixel(shown, 20, 20)));
        assertEquals(LEFT, pixel(shown, 5, 90));

        Bitmap plain = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        plain.eraseColor(LEFT);
        activity = openFromMain(plain);
        tool(activity, R.id.auto_btn, R.id.offset_seekbar1);
        // One auto tap takes the whole single-colour 10 x 10 image, so nothing is left. Done then
        // starts nothing and just closes the screen.
        drag(editor(activity), 5, 5);
        shadowOf(activity).clickMenuItem(R.id.menu_done);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingAsksFirstNoStaysAndYesOpensTheStart() {
        BabyEraserActivity activity = openFromMain(image(100));
        // Back asks for confirmation with a dialog instead of leaving at once.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.leave_page_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No keeps the screen open and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The toolbar's up button asks the same question. Yes opens the start screen and closes
        // this one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BabyMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startPicksAPhotoAndOpensTheEraserOnIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent must name the start screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(BabyMainActivity.class.getName(), launch.getComponent().getClassName());
        BabyMainActivity main = Robolectric.buildActivity(BabyMainActivity.class, launch).setup().get();
        main.findViewById(R.id.btn_pick).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri photo = Uri.parse("content://photos/7");
        // Feeds the picked URI back through onActivityResult under the pick's request code.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent eraser = shadowOf(main).getNextStartedActivity();
        assertEquals(BabyEraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(photo, eraser.getData());
    }
}
