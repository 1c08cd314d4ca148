/*
 * Lets the user pick any image through a get-content request and starts the eraser screen with the
 * picked URI as the intent's data. The request code links the returned result to the request.
 */
package best.free.apps.babyphotoeditor.AppUi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import best.free.apps.babyphotoeditor.R;

/** The app's start: picks a photo and opens the eraser on it. */
public class BabyMainActivity extends AppCompatActivity {
    /**
     * Request code checked in onActivityResult; a result with any other code is ignored.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no intent or no URI, starts nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, BabyEraserActivity.class).setData(data.getData()));
        }
    }
}
