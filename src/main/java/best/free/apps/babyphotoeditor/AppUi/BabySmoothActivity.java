package best.free.apps.babyphotoeditor.AppUi;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import best.free.apps.babyphotoeditor.AppUtilities.AppUtils;
import best.free.apps.babyphotoeditor.R;

/** The screen after the eraser: shows the cut-out that it handed on. */
public class BabySmoothActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_smooth);
        ((ImageView) findViewById(R.id.smooth_img)).setImageBitmap(AppUtils.bitmap);
    }
}
