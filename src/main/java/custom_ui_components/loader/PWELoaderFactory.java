package custom_ui_components.loader;

/** Makes the loader drawing for a style: 1 a quarter arc, any other style a three-quarter arc. */
public class PWELoaderFactory {

    public static PWELoaderAnimation create(int style) {
        return new PWELoaderAnimation(style == 1 ? 90f : 270f);
    }
}
