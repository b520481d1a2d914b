package com.module.arouter;

/**
 * A module's main tab fragment as the home screen sees it. The home screen hands each tab its
 * events by name (onModuleTabChecked, onModuleTabClicked, isListScrolling, onListScrollChanged,
 * onScrollToDefault, onSkinChanged, setWillShowPage ...); the fragment answers with a result, or
 * null for events it does not take.
 */
public interface IModule {

    Object invoke(String action, Object... args);
}
