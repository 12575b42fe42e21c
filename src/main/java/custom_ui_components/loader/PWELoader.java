package custom_ui_components.loader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The kit's page loader: an indeterminate progress bar drawn by a PWELoaderAnimation. */
public class PWELoader extends ProgressBar {

    public PWELoader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public PWELoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
