/*
 * Builds the loader dialog when asked, leaving showing and dismissing to the caller. The dialog is
 * built on the context passed to getPWELoader, while the loader colour is read from the context
 * given to the constructor.
 */
package helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.mellalix.payment.kit.R;

import custom_ui_components.loader.PWELoader;
import custom_ui_components.loader.PWELoaderAnimation;
import custom_ui_components.loader.PWELoaderFactory;

/** Builds the kit's loader: a small undecorated dialog with the spinning PWELoader. */
public class PWECustomComponentHelper {

    private final Context context;

    public PWECustomComponentHelper(Context context) {
        this.context = context;
    }

    public Dialog getPWELoader(Context context, int loaderStyle) {
        Dialog dialog = new Dialog(context);
        // A back press cannot close the dialog, so the caller must dismiss it when its work ends.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pwe_loader_dialog);
        // Clears the window's default background so only the layout and its spinning arc show; a
        // dialog without a window simply keeps that background.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PWELoader loader = dialog.findViewById(R.id.pwe_loader_dialog_progress);
        // The style picks the arc: 1 draws a quarter arc, any other value a three-quarter arc.
        PWELoaderAnimation animation = PWELoaderFactory.create(loaderStyle);
        animation.setColor(this.context.getResources().getColor(R.color.pwe_loader_color));
        loader.setIndeterminateDrawable(animation);
        return dialog;
    }
}
