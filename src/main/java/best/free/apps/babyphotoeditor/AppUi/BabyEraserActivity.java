/*
 * Runs the background-eraser screen. It gets a picture either from the bitmap already held in
 * AppUtils.bitmap or by decoding the intent's data URI on a worker thread. It then stacks the
 * picture in an EraserView above a green-tinted copy and a chosen background image. Toolbar
 * buttons switch the editor between auto, erase, lasso, restore and zoom modes, and seekbars feed
 * it offset, radius and threshold. The editor reports undo and redo availability back through its
 * action listener. The done item hands the editor's final bitmap to BabySmoothActivity through
 * AppUtils.bitmap.
 */
package best.free.apps.babyphotoeditor.AppUi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import best.free.apps.babyphotoeditor.AppUtilities.AppFont;
import best.free.apps.babyphotoeditor.AppUtilities.AppUtils;
import best.free.apps.babyphotoeditor.R;
import unnamed.EraserView;
import unnamed.ImageUtils;
import unnamed.ZoomTouchListener;

/**
 * Implements View.OnClickListener so that every tool button and both cut-side layouts go through
 * the single switch in onClick. The views are looked up once in bindViews, and the methods called
 * after it rely on those fields.
 */
@SuppressLint({"NewApi"})
public class BabyEraserActivity extends AppCompatActivity implements View.OnClickListener {
    // Static, so it is shared by every instance and reassigned by each bindViews call; onClick
    // changes its title to the name of the chosen tool.
    static Toolbar toolbar;
    // Set only on the delayed-import path, from the intent's data, and mirrored into
    // AppUtils.imageUri.
    Uri imageUri;
    // Display height minus the value from ImageUtils.dpToPx(this, 120). It is the target height
    // for fitting the imported image and for decoding background bitmaps.
    private int canvasHeight;
    private LinearLayout lassoLayout;
    private ImageButton lassoButton;
    private LinearLayout offsetLayout;
    private ProgressDialog progressDialog;
    private SeekBar offsetSeekBar2;
    private RelativeLayout offsetSeekLayout;
    private ImageButton redoButton;
    private SeekBar offsetSeekBar1;
    // The three offset bars belong to different panels: this one to erase and restore,
    // offsetSeekBar1 to auto, and offsetSeekBar2 to lasso. All of them write the same editor
    // offset, as progress minus 150.
    private SeekBar offsetSeekBar;
    private ImageButton restoreButton;
    private RelativeLayout seekContainer;
    private SeekBar thresholdSeekBar;
    private ImageButton undoButton;
    private ImageButton zoomButton;
    // Null until setupScreen's isFromMain branch or showEditor creates it; onClick and
    // onOptionsItemSelected test for null before using it.
    private EraserView editorView;
    // A green-tinted copy of the picture from createOverlay. It is added below the editor and made
    // visible only by the restore tool.
    private ImageView overlayView;
    private ImageButton eraseButton;
    private RelativeLayout insideCutLayout;
    private RelativeLayout outsideCutLayout;
    private RelativeLayout mainLayout;
    Bitmap finalBitmap = null;
    // Written by the import worker thread and read by showEditor on the UI thread once the
    // progress dialog is dismissed; showEditor recycles it after use.
    private Bitmap workBitmap = null;
    // Set by the worker thread and read by the dismiss listener, which either closes the screen or
    // builds the editor.
    private boolean importFailed = false;
    private LinearLayout thresholdLayout;
    private SeekBar radiusSeekBar;
    private ImageButton autoButton;
    private ImageButton bgButton;
    private ImageView bgImageView;
    // Holds values 1 to 6 and selects which background the next tap of the background button
    // shows; setupScreen resets it.
    public static int backgroundIndex = 6;
    private ImageButton upButton;
    // Width of the display in pixels; used as the width bound for the imported image and the
    // background bitmaps.
    private int screenWidth;
    private TextView autoText, eraseText, offsetText, cutOffsetText, offsetText1, thresholdText, lassoText, zoomText, restoreText, radiusText;

    // Attaches this activity as the click handler and installs the seekbar listeners. It runs last
    // in onCreate, so any seekbar progress set before it does not reach the editor through these
    // listeners.
    private void setupListeners() {
        this.upButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        // Undo and redo stay disabled until the editor's onEvent callback reports the CAN_UNDO or
        // CAN_REDO flags.
        this.undoButton.setEnabled(false);
        this.redoButton.setEnabled(false);
        this.bgButton.setOnClickListener(this);
        this.eraseButton.setOnClickListener(this);
        this.autoButton.setOnClickListener(this);
        this.lassoButton.setOnClickListener(this);
        this.restoreButton.setOnClickListener(this);
        this.zoomButton.setOnClickListener(this);
        this.insideCutLayout.setOnClickListener(this);
        this.outsideCutLayout.setOnClickListener(this);

        // Maps progress to a signed offset as progress minus 150. Progress 150 gives 0, the
        // initial 225 gives 75, and 0 gives -150.
        this.offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The editor does not exist until the image is in place, so a change made earlier
                // is ignored rather than dereferencing null.
                if (BabyEraserActivity.this.editorView != null) {
                    BabyEraserActivity.this.editorView.setOffset(progress - 150);
                    BabyEraserActivity.this.editorView.invalidate();
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The auto panel's bar uses the same mapping as offsetSeekBar, so it edits the same
        // offset.
        this.offsetSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BabyEraserActivity.this.editorView != null) {
                    BabyEraserActivity.this.editorView.setOffset(progress - 150);
                    BabyEraserActivity.this.editorView.invalidate();
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The lasso panel's bar uses the same offset mapping as the other two.
        this.offsetSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BabyEraserActivity.this.editorView != null) {
                    BabyEraserActivity.this.editorView.setOffset(progress - 150);
                    BabyEraserActivity.this.editorView.invalidate();
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The radius is never below 2. Progress 0 gives 2, and the initial progress of 18 gives
        // 20.
        this.radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BabyEraserActivity.this.editorView != null) {
                    BabyEraserActivity.this.editorView.setRadius(progress + 2);
                    BabyEraserActivity.this.editorView.invalidate();
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (BabyEraserActivity.this.editorView != null) {
                    // The same value as progress. The 10 floor means the initial progress of 20
                    // gives threshold 30. updateThreshold is called instead of a plain invalidate.
                    BabyEraserActivity.this.editorView.setThreshold(seekBar.getProgress() + 10);
                    BabyEraserActivity.this.editorView.updateThreshold();
                }
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    // Every field used later is assigned here, so this must run before setupScreen, applyFonts and
    // setupListeners.
    private void bindViews() {
        this.offsetSeekLayout = (RelativeLayout) findViewById(R.id.offset_seekbar_lay);
        this.seekContainer = (RelativeLayout) findViewById(R.id.rel_seek_container);
        this.mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        this.thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        this.offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        this.lassoLayout = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        this.insideCutLayout = (RelativeLayout) findViewById(R.id.inside_cut_lay);
        this.outsideCutLayout = (RelativeLayout) findViewById(R.id.outside_cut_lay);
        this.undoButton = (ImageButton) findViewById(R.id.btn_undo);
        this.redoButton = (ImageButton) findViewById(R.id.btn_redo);
        this.upButton = (ImageButton) findViewById(R.id.btn_up);
        this.autoButton = (ImageButton) findViewById(R.id.auto_btn);
        this.eraseButton = (ImageButton) findViewById(R.id.erase_btn);
        this.restoreButton = (ImageButton) findViewById(R.id.restore_btn);
        this.lassoButton = (ImageButton) findViewById(R.id.lasso_btn);
        this.zoomButton = (ImageButton) findViewById(R.id.zoom_btn);
        this.bgButton = (ImageButton) findViewById(R.id.btn_bg);
        this.bgImageView = (ImageView) findViewById(R.id.tbg_img);
        // Assigns the static toolbar field, replacing whatever an earlier instance stored there.
        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        this.offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        this.offsetSeekBar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
        this.offsetSeekBar2 = (SeekBar) findViewById(R.id.offset_seekbar2);
        this.radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        this.thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        this.autoText = (TextView) findViewById(R.id.txt_auto);
        this.eraseText = (TextView) findViewById(R.id.txt_erase);
        this.restoreText = (TextView) findViewById(R.id.txt_restore);
        this.lassoText = (TextView) findViewById(R.id.txt_lasso);
        this.zoomText = (TextView) findViewById(R.id.txt_zoom);
        this.thresholdText = (TextView) findViewById(R.id.txt_threshold);
        this.offsetText1 = (TextView) findViewById(R.id.txt_offset1);
        this.radiusText = (TextView) findViewById(R.id.txt_radius);
        this.offsetText = (TextView) findViewById(R.id.txt_offset);
        this.cutOffsetText = (TextView) findViewById(R.id.txtcutOffset);
    }

    // Cycles through the transparent-area backgrounds; the button shows the next one.
    private void switchBackground() {
        // A value k from 1 to 5 shows tbgk, and 6 shows tbg. The index then advances, with 6
        // wrapping to 1, and the button shows the image of the new index as a preview. For
        // example, index 5 shows tbg5, becomes 6 and puts tbg on the button. A value outside 1 to
        // 6 matches no branch, and the tap changes nothing.
        if (backgroundIndex == 1) {
            backgroundIndex = 2;
            // Drops the view's current bitmap before the next one is decoded, so the old one is no
            // longer held while the new one loads at full canvas size.
            this.bgImageView.setImageBitmap(null);
            this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(this, R.drawable.tbg1, this.screenWidth, this.canvasHeight));
            this.bgButton.setBackgroundResource(R.drawable.tbg2);
        } else if (backgroundIndex == 2) {
            backgroundIndex = 3;
            this.bgImageView.setImageBitmap(null);
            this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(this, R.drawable.tbg2, this.screenWidth, this.canvasHeight));
            this.bgButton.setBackgroundResource(R.drawable.tbg3);
        } else if (backgroundIndex == 3) {
            backgroundIndex = 4;
            this.bgImageView.setImageBitmap(null);
            this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(this, R.drawable.tbg3, this.screenWidth, this.canvasHeight));
            this.bgButton.setBackgroundResource(R.drawable.tbg4);
        } else if (backgroundIndex == 4) {
            backgroundIndex = 5;
            this.bgImageView.setImageBitmap(null);
            this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(this, R.drawable.tbg4, this.screenWidth, this.canvasHeight));
            this.bgButton.setBackgroundResource(R.drawable.tbg5);
        } else if (backgroundIndex == 5) {
            backgroundIndex = 6;
            this.bgImageView.setImageBitmap(null);
            this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(this, R.drawable.tbg5, this.screenWidth, this.canvasHeight));
            this.bgButton.setBackgroundResource(R.drawable.tbg);
        } else if (backgroundIndex == 6) {
            backgroundIndex = 1;
            this.bgImageView.setImageBitmap(null);
            this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(this, R.drawable.tbg, this.screenWidth, this.canvasHeight));
            this.bgButton.setBackgroundResource(R.drawable.tbg1);
        }
    }

    // Shows a spinner that cannot be cancelled, decodes the image on a new thread, and lets the
    // dialog's dismiss listener decide the outcome on the UI thread. The worker never touches
    // views directly; it only fills workBitmap and importFailed and then dismisses.
    private void importImage(Uri uri) {
        // Stored statically so that finishEditing can pass the same URI on to the next screen.
        AppUtils.imageUri = uri;
        // Cleared first, so a failure from an earlier import cannot close the screen on this one.
        this.importFailed = false;
        // On Lollipop and later the dialog uses the AppAlertDialog theme; older versions use
        // AppDialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(this, R.style.AppAlertDialog);
        } else {
            this.progressDialog = new ProgressDialog(this, R.style.AppDialog);
        }
        this.progressDialog.setMessage(AppUtils.getStyledText(this, "Importing Image"));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        ((TextView) this.progressDialog.findViewById(android.R.id.message)).setTypeface(AppFont.TEXTSTYLE.getTypeface());
        // Decoding runs off the UI thread, and the spinner stays up until this thread dismisses
        // it.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    // The decode size bound is the larger of screen width and canvas height. For
                    // example, 1080 by 1560 gives a bound of 1560.
                    BabyEraserActivity.this.workBitmap = ImageUtils.loadBitmap(AppUtils.imageUri, BabyEraserActivity.this, BabyEraserActivity.this.screenWidth > BabyEraserActivity.this.canvasHeight ? BabyEraserActivity.this.screenWidth : BabyEraserActivity.this.canvasHeight);
                    // Fit the image to the canvas when it is larger, or smaller on both sides
                    if (BabyEraserActivity.this.workBitmap.getWidth() > BabyEraserActivity.this.screenWidth || BabyEraserActivity.this.workBitmap.getHeight() > BabyEraserActivity.this.canvasHeight || (BabyEraserActivity.this.workBitmap.getWidth() < BabyEraserActivity.this.screenWidth && BabyEraserActivity.this.workBitmap.getHeight() < BabyEraserActivity.this.canvasHeight)) {
                        // Only images that overflow either side, or fall short on both sides, are
                        // resized to the screenWidth by canvasHeight box. An image that already
                        // fits exactly on one side is kept as decoded.
                        BabyEraserActivity.this.workBitmap = ImageUtils.resizeBitmap(BabyEraserActivity.this.workBitmap, BabyEraserActivity.this.screenWidth, BabyEraserActivity.this.canvasHeight);
                    }
                    // A null result from resizing marks the import as failed; the dismiss listener
                    // then shows the import error and finishes.
                    if (BabyEraserActivity.this.workBitmap == null) {
                        BabyEraserActivity.this.importFailed = true;
                    }
                    // Keeps the spinner on screen for at least one more second after loading
                    // finishes.
                    Thread.sleep(1000L);
                } catch (Throwable th) {
                    th.printStackTrace();
                    BabyEraserActivity.this.importFailed = true;
                    BabyEraserActivity.this.progressDialog.dismiss();
                }
                // Dismissing the dialog is what triggers the dismiss listener below, so every
                // outcome leaves through that listener.
                BabyEraserActivity.this.progressDialog.dismiss();
            }
        }).start();
        // Runs on the UI thread after the dismiss. On failure it shows a toast and closes the
        // activity; otherwise showEditor builds the editor from workBitmap.
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override // android.content.DialogInterface.OnDismissListener
            public void onDismiss(DialogInterface dialogInterface) {
                if (BabyEraserActivity.this.importFailed) {
                    Toast.makeText(BabyEraserActivity.this, BabyEraserActivity.this.getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                    BabyEraserActivity.this.finish();
                    return;
                }
                BabyEraserActivity.this.showEditor();
            }
        });
    }

    // Measures the display, resets the background cycle, and chooses the image source from the
    // isFromMain extra. That source is either the in-memory AppUtils.bitmap now, or the intent's
    // URI one second later. It then styles the action bar in both cases.
    private void setupScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        // For example, on a 1920-pixel-high display, if dpToPx returns 360, the canvas height
        // becomes 1560.
        this.canvasHeight = displayMetrics.heightPixels - ImageUtils.dpToPx(this, 120);
        // backgroundIndex is static, so it is reset here. Otherwise the cycle would resume from a
        // previous visit while the image shown below is always tbg1. The first tap shows tbg2.
        backgroundIndex = 2;
        // Coming from the main screen, the image is already decoded in AppUtils.bitmap, so the
        // editor is built at once and nothing is imported.
        if (getIntent().getBooleanExtra("isFromMain", false)) {
            this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(this, R.drawable.tbg1, this.screenWidth, this.canvasHeight));
            // Builds the same view stack as showEditor, but from AppUtils.bitmap, and it recycles
            // nothing.
            this.editorView = new EraserView(this);
            this.overlayView = new ImageView(this);
            this.editorView.setImageBitmap(AppUtils.bitmap);
            this.overlayView.setImageBitmap(createOverlay(AppUtils.bitmap));
            // Touch is off and mode is 0 until a tool is chosen, so the picture starts out inert.
            this.editorView.setTouchEnabled(false);
            this.editorView.setMODE(0);
            this.editorView.invalidate();
            // These progress values are set before setupListeners runs, so on this path they do
            // not call setOffset, setRadius or setThreshold on the editor.
            this.offsetSeekBar.setProgress(225);
            this.radiusSeekBar.setProgress(18);
            this.thresholdSeekBar.setProgress(20);
            // The parent's layout params are read here and written back unchanged below. Writing
            // them back with setLayoutParams requests a fresh layout pass after the children are
            // replaced.
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            // Clears any earlier children and resets the scale to 1. The overlay is added first
            // and the editor second, so the editor draws on top.
            this.mainLayout.removeAllViews();
            this.mainLayout.setScaleX(1.0f);
            this.mainLayout.setScaleY(1.0f);
            this.mainLayout.addView(this.overlayView);
            this.mainLayout.addView(this.editorView);
            relativeLayout.setLayoutParams(layoutParams);
            this.editorView.invalidate();
            // The tinted overlay stays hidden until the restore tool makes it visible.
            this.overlayView.setVisibility(View.GONE);
            // Editor callbacks are routed through runOnUiThread, so the view changes run on the UI
            // thread whichever thread the editor calls from.
            this.editorView.setActionListener(new EraserView.ActionListener() {
                @Override // unnamed.EraserView.ActionListener
                public void onVisibilityChanged(final int mode) {
                    BabyEraserActivity.this.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // Mode 0 hides the seekbar container and mode 1 shows it; any other
                            // value leaves it unchanged.
                            if (mode == 0) {
                                BabyEraserActivity.this.seekContainer.setVisibility(View.GONE);
                            }
                            if (mode == 1) {
                                BabyEraserActivity.this.seekContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override // unnamed.EraserView.ActionListener
                public void onEvent(final int flags) {
                    BabyEraserActivity.this.runOnUiThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // The flags are a bit mask: each button is enabled only while its bit
                            // is set, so a value of 0 disables both.
                            BabyEraserActivity.this.undoButton.setEnabled((flags & EraserView.CAN_UNDO) != 0);
                            BabyEraserActivity.this.redoButton.setEnabled((flags & EraserView.CAN_REDO) != 0);
                        }
                    });
                }
            });
        } else {
            // The import is posted one second later on mainLayout; until then editorView stays
            // null and only the background button and up arrow respond.
            this.mainLayout.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    BabyEraserActivity.this.bgImageView.setImageBitmap(ImageUtils.getResourceBitmap(BabyEraserActivity.this, R.drawable.tbg1, BabyEraserActivity.this.screenWidth, BabyEraserActivity.this.canvasHeight));
                    // The intent's data URI is kept in the field and in AppUtils.imageUri before
                    // importImage stores it again.
                    BabyEraserActivity.this.imageUri = BabyEraserActivity.this.getIntent().getData();
                    AppUtils.imageUri = BabyEraserActivity.this.imageUri;
                    BabyEraserActivity.this.importImage(BabyEraserActivity.this.getIntent().getData());
                }
            }, 1000L);
        }
        // Installs the static toolbar as the action bar, with a back icon tinted white through
        // SRC_ATOP.
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        AppUtils.setupActivity(this);
    }

    // Takes the editor's result and, if it is not null, publishes it in AppUtils.bitmap and opens
    // BabySmoothActivity with the same image URI. If the result is null the screen simply closes,
    // and nothing is handed on.
    private void finishEditing() {
        this.finalBitmap = this.editorView.getFinalBitmap();
        if (this.finalBitmap != null) {
            AppUtils.bitmap = this.finalBitmap;
            Intent intent = new Intent(this, BabySmoothActivity.class);
            intent.setData(AppUtils.imageUri);
            startActivity(intent);
            finish();
            return;
        }
        finish();
    }

    // Called only from the import dismiss listener after a successful decode; it builds the same
    // view stack as the isFromMain branch of setupScreen.
    private void showEditor() {
        this.editorView = new EraserView(this);
        this.overlayView = new ImageView(this);
        this.editorView.setImageBitmap(this.workBitmap);
        // createOverlay draws workBitmap into a new bitmap of its own, so the overlay does not
        // depend on workBitmap once this call returns.
        this.overlayView.setImageBitmap(createOverlay(this.workBitmap));
        this.editorView.setTouchEnabled(false);
        this.editorView.setMODE(0);
        this.editorView.invalidate();
        // Listeners are attached by now, so these calls reach the editor: offset 225 minus 150
        // gives 75, radius 18 plus 2 gives 20, and threshold gives 30.
        this.offsetSeekBar.setProgress(225);
        this.radiusSeekBar.setProgress(18);
        this.thresholdSeekBar.setProgress(20);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        this.mainLayout.removeAllViews();
        this.mainLayout.setScaleX(1.0f);
        this.mainLayout.setScaleY(1.0f);
        this.mainLayout.addView(this.overlayView);
        this.mainLayout.addView(this.editorView);
        relativeLayout.setLayoutParams(layoutParams);
        this.editorView.invalidate();
        this.overlayView.setVisibility(View.GONE);
        // The field still refers to the recycled bitmap afterwards, so workBitmap must not be
        // drawn or read again.
        this.workBitmap.recycle();
        // The same listener as in setupScreen: mode 0 or 1 sets the seekbar container's
        // visibility, and the flags set the undo and redo buttons.
        this.editorView.setActionListener(new EraserView.ActionListener() {
            @Override // unnamed.EraserView.ActionListener
            public void onVisibilityChanged(final int mode) {
                BabyEraserActivity.this.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (mode == 0) {
                            BabyEraserActivity.this.seekContainer.setVisibility(View.GONE);
                        }
                        if (mode == 1) {
                            BabyEraserActivity.this.seekContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override // unnamed.EraserView.ActionListener
            public void onEvent(final int flags) {
                BabyEraserActivity.this.runOnUiThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        BabyEraserActivity.this.undoButton.setEnabled((flags & EraserView.CAN_UNDO) != 0);
                        BabyEraserActivity.this.redoButton.setEnabled((flags & EraserView.CAN_REDO) != 0);
                    }
                });
            }
        });
    }

    // Applies the app typeface to every tool label and offset label, then hands the toolbar to
    // AppUtils.styleToolbar.
    private void applyFonts() {
        this.autoText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.eraseText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.restoreText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.lassoText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.zoomText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.thresholdText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.offsetText1.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.radiusText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.offsetText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        this.cutOffsetText.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        AppUtils.styleToolbar(this, toolbar);
    }

    // Returns a new bitmap the same size and config as the input. It holds the input drawn at the
    // origin with green at alpha 80 of 255 (about 31 percent) painted over the whole canvas.
    public Bitmap createOverlay(Bitmap bitmap) {
        Bitmap overlay = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        canvas.drawPaint(paint);
        return overlay;
    }

    // Asks whether to leave. "No" only cancels the dialog; "Yes" opens BabyMainActivity and
    // finishes this screen, discarding the edits.
    public void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogMain);
        builder.setMessage(getResources().getString(R.string.leave_page_msg));
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                BabyEraserActivity.this.startActivity(new Intent(BabyEraserActivity.this, BabyMainActivity.class));
                BabyEraserActivity.this.finish();
                dialogInterface.cancel();
            }
        });
        Dialog dialog = builder.create();
        // The window animation is set before show so that it applies when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
        // The buttons and message view exist only after show, so the fonts are applied afterwards.
        Button button = (Button) dialog.getWindow().findViewById(android.R.id.button1);
        Button button2 = (Button) dialog.getWindow().findViewById(android.R.id.button2);
        TextView textView = (TextView) dialog.getWindow().findViewById(android.R.id.message);
        textView.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        button2.setTypeface(AppFont.TEXTSTYLE.getTypeface());
        button.setTypeface(AppFont.TEXTSTYLE.getTypeface());
    }

    // Back never closes the screen directly; it always goes through the leave dialog.
    @Override // android.app.Activity
    public void onBackPressed() {
        showLeaveDialog();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(final View view) {
        // Each tool selects only its own button. Every tool except zoom enables editor touch and
        // removes the layout's touch listener, so gestures reach the editor. The modes passed to
        // the editor are: auto 2, erase 1, lasso 3, restore 4, zoom 0. Before the delayed import
        // has built the editor, only the background button works.
        if (this.editorView == null && view.getId() != R.id.btn_bg) {
            return;
        }
        switch (view.getId()) {
            // The auto tool shows the threshold panel. It syncs offsetSeekBar1 to the editor's
            // current offset as offset plus 150, the inverse of the listener mapping, so an offset
            // of 75 becomes progress 225, and the listener writes 75 back.
            case R.id.auto_btn:
                this.seekContainer.setVisibility(View.VISIBLE);
                this.autoButton.setSelected(true);
                this.lassoButton.setSelected(false);
                this.restoreButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.zoomButton.setSelected(false);
                this.editorView.setTouchEnabled(true);
                this.overlayView.setVisibility(View.GONE);
                this.offsetSeekBar1.setProgress(this.editorView.getOffset() + 150);
                this.offsetLayout.setVisibility(View.GONE);
                this.thresholdLayout.setVisibility(View.VISIBLE);
                this.lassoLayout.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.auto));
                this.mainLayout.setOnTouchListener(null);
                this.editorView.setMODE(2);
                this.editorView.invalidate();
                return;
            // This is the only case that can run while editorView is still null.
            case R.id.btn_bg:
                switchBackground();
                return;
            // Shows a modal spinner, posts redo to the UI thread, and sleeps 500 ms on the worker,
            // so the spinner stays up about half a second before it is dismissed.
            case R.id.btn_redo:
                final ProgressDialog redoDialog = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
                redoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            BabyEraserActivity.this.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    BabyEraserActivity.this.editorView.redo();
                                }
                            });
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoDialog.dismiss();
                    }
                }).start();
                return;
            // Mirrors redo: the undo itself runs on the UI thread, and the worker only times and
            // dismisses the spinner.
            case R.id.btn_undo:
                final ProgressDialog undoDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
                undoDialog.setCancelable(false);
                new Thread(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            BabyEraserActivity.this.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    BabyEraserActivity.this.editorView.undo();
                                }
                            });
                            Thread.sleep(500L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoDialog.dismiss();
                    }
                }).start();
                return;
            // Shows the offset panel, whose bar is resynced to the editor's offset plus 150, and
            // passes mode 1 to the editor.
            case R.id.erase_btn:
                this.seekContainer.setVisibility(View.VISIBLE);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(true);
                this.restoreButton.setSelected(false);
                this.lassoButton.setSelected(false);
                this.zoomButton.setSelected(false);
                this.editorView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.overlayView.setVisibility(View.GONE);
                this.editorView.setMODE(1);
                this.editorView.invalidate();
                this.offsetSeekBar.setProgress(this.editorView.getOffset() + 150);
                this.offsetLayout.setVisibility(View.VISIBLE);
                this.thresholdLayout.setVisibility(View.GONE);
                this.lassoLayout.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.erase));
                return;
            // Sets the lasso to cut inside, shows the offset seek layout and stops any animation
            // on both side choices.
            case R.id.inside_cut_lay:
                this.offsetSeekLayout.setVisibility(View.VISIBLE);
                this.editorView.setCutInside(true);
                this.insideCutLayout.clearAnimation();
                this.outsideCutLayout.clearAnimation();
                return;
            // Shows the lasso panel, syncs offsetSeekBar2 from the editor's offset, and passes
            // mode 3.
            case R.id.lasso_btn:
                this.seekContainer.setVisibility(View.VISIBLE);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.restoreButton.setSelected(false);
                this.lassoButton.setSelected(true);
                this.zoomButton.setSelected(false);
                this.overlayView.setVisibility(View.GONE);
                this.offsetSeekLayout.setVisibility(View.VISIBLE);
                this.editorView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.editorView.setMODE(3);
                this.editorView.invalidate();
                this.offsetSeekBar2.setProgress(this.editorView.getOffset() + 150);
                this.offsetLayout.setVisibility(View.GONE);
                this.thresholdLayout.setVisibility(View.GONE);
                this.lassoLayout.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.lasso));
                return;
            // Same as the inside choice, but passes false to setCutInside.
            case R.id.outside_cut_lay:
                this.offsetSeekLayout.setVisibility(View.VISIBLE);
                this.editorView.setCutInside(false);
                this.insideCutLayout.clearAnimation();
                this.outsideCutLayout.clearAnimation();
                return;
            // This is the only tool that makes the tinted overlay visible. It also shows the
            // offset panel and passes mode 4.
            case R.id.restore_btn:
                this.seekContainer.setVisibility(View.VISIBLE);
                this.restoreButton.setSelected(true);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.lassoButton.setSelected(false);
                this.zoomButton.setSelected(false);
                this.editorView.setTouchEnabled(true);
                this.mainLayout.setOnTouchListener(null);
                this.editorView.setMODE(4);
                this.editorView.invalidate();
                this.overlayView.setVisibility(View.VISIBLE);
                toolbar.setTitle(getResources().getString(R.string.restore));
                this.offsetLayout.setVisibility(View.VISIBLE);
                this.lassoLayout.setVisibility(View.GONE);
                this.thresholdLayout.setVisibility(View.GONE);
                return;
            // Zoom turns editor touch off and gives mainLayout a ZoomTouchListener, so gestures
            // move the layout instead of editing. It hides every panel and passes mode 0.
            case R.id.zoom_btn:
                this.zoomButton.setSelected(true);
                this.autoButton.setSelected(false);
                this.eraseButton.setSelected(false);
                this.restoreButton.setSelected(false);
                this.lassoButton.setSelected(false);
                this.editorView.setTouchEnabled(false);
                this.overlayView.setVisibility(View.GONE);
                this.mainLayout.setOnTouchListener(new ZoomTouchListener());
                this.editorView.setMODE(0);
                this.editorView.invalidate();
                this.seekContainer.setVisibility(View.GONE);
                this.offsetLayout.setVisibility(View.GONE);
                this.thresholdLayout.setVisibility(View.GONE);
                this.lassoLayout.setVisibility(View.GONE);
                toolbar.setTitle(getResources().getString(R.string.zoom));
                return;
            default:
                return;
        }
    }

    // requestWindowFeature and the fullscreen flags come before setContentView, as the platform
    // requires for window features. The four setup methods then run in the order their field use
    // needs.
    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        bindViews();
        setupScreen();
        applyFonts();
        setupListeners();
    }

    // Inflates the eraser menu, which holds the done, undo and redo items that
    // onOptionsItemSelected handles.
    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_eraser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override // android.app.Activity, android.view.LayoutInflater.Factory2
    public View onCreateView(View view, String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    @Override // android.app.Activity, android.view.LayoutInflater.Factory
    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
    }

    // The up arrow opens the leave dialog and done calls finishEditing. Undo and redo repeat the
    // onClick flow, but they keep their spinner in the shared progressDialog field and give it a
    // styled message.
    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Before the delayed import has built the editor, only the up arrow works.
        if (this.editorView == null && menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        if (menuItem.getItemId() == android.R.id.home) {
            showLeaveDialog();
        }
        if (menuItem.getItemId() == R.id.menu_done) {
            finishEditing();
        }
        if (menuItem.getItemId() == R.id.menu_undo) {
            // The theme choice matches importImage: AppAlertDialog from Lollipop on, AppDialog
            // before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.progressDialog = new ProgressDialog(this, R.style.AppAlertDialog);
            } else {
                this.progressDialog = new ProgressDialog(this, R.style.AppDialog);
            }
            this.progressDialog.setMessage(AppUtils.getStyledText(this, getString(R.string.undoing)));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            this.progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        BabyEraserActivity.this.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                BabyEraserActivity.this.editorView.undo();
                            }
                        });
                        // The editor's undo runs on the UI thread; this sleep only keeps the
                        // spinner visible for about 500 ms.
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    BabyEraserActivity.this.progressDialog.dismiss();
                }
            }).start();
        }
        if (menuItem.getItemId() == R.id.menu_redo) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.progressDialog = new ProgressDialog(this, R.style.AppAlertDialog);
            } else {
                this.progressDialog = new ProgressDialog(this, R.style.AppDialog);
            }
            this.progressDialog.setMessage(AppUtils.getStyledText(this, getString(R.string.redoing)));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        BabyEraserActivity.this.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                BabyEraserActivity.this.editorView.redo();
                            }
                        });
                        Thread.sleep(500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismisses whatever dialog the progressDialog field refers to at this moment.
                    BabyEraserActivity.this.progressDialog.dismiss();
                }
            }).start();
        }
        // Every item falls through to the superclass, so its return value decides whether the
        // selection counts as handled.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override // androidx.appcompat.app.AppCompatActivity, android.app.Activity
    protected void onResume() {
        super.onResume();
    }
}
