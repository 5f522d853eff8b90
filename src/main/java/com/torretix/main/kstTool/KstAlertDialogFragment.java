package com.torretix.main.kstTool;

/**
 * Holder of the OK/Cancel callback used by view.CustomDialog.
 */
public class KstAlertDialogFragment {

    public interface KstDialogOnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
