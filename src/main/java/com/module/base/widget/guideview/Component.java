package com.module.base.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A piece of a guide overlay, shown by the target view it explains.
 */
public interface Component {

    View getView(LayoutInflater inflater);
}
