package com.module.circle.chat.contract;

/**
 * What the chat screens show for their controllers.
 */
public interface ChatContracts {

    /**
     * A chat's settings screen.
     */
    interface SettingView {

        void showTitle(String title);

        /**
         * Asks to confirm a deletion; the screen hands the answer back to its controller.
         */
        void showConfirmDialog(String message);

        boolean isFinishing();

        void finish();
    }
}
