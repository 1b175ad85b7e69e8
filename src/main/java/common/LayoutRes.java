package common;

import org.norvanex.lua.R;

public class LayoutRes {

    public static final int faceActivity = R.layout.face_activity;
    public static final int loadingView = R.layout.loading_view;

}
