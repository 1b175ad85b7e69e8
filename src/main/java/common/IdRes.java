package common;

import org.norvanex.lua.R;

public class IdRes {

    public static final int rootFrame = R.id.rootFrame;
    public static final int loadingImage = R.id.loadingImage;
    public static final int contentContainer = R.id.contentContainer;

}
