package com.module.base.widget.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Guide: the view it points at, its components and how dark the cover is.
 */
public class GuideBuilder {

    private View targetView;
    private final List<Component> components = new ArrayList<>();
    private int alpha = 255;

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    /** 0 (clear) to 255 (black). */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public Guide createGuide() {
        return new Guide(targetView, components, alpha);
    }
}
