package best.free.apps.babyphotoeditor.AppUtilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/** What the screens hand on to each other, and their shared styling and setup. */
public class AppUtils {
    public static Uri imageUri;
    public static Bitmap bitmap;

    /** The text in the app's font. */
    public static CharSequence getStyledText(Context context, String text) {
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new TypefaceSpan(AppFont.TEXTSTYLE.family), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    /** Puts the app's font on the toolbar's title. */
    public static void styleToolbar(Activity activity, Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), toolbar.getTitle())) {
                ((TextView) child).setTypeface(AppFont.TEXTSTYLE.getTypeface());
            }
        }
    }

    /** The canvas is sized once from the screen: the screen stays in portrait. */
    public static void setupActivity(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
