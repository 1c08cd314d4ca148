package best.free.apps.babyphotoeditor.AppUtilities;

import android.graphics.Typeface;

/** The app's typefaces: system families, no font file. */
public enum AppFont {
    TEXTSTYLE("sans-serif-condensed");

    final String family;

    AppFont(String family) {
        this.family = family;
    }

    public Typeface getTypeface() {
        return Typeface.create(this.family, Typeface.NORMAL);
    }
}
